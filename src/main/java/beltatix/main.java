package beltatix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet {
    private Display display = Display.getDisplay(this);
    private HexCanvas canvas;

    public void startApp() {
        // The canvas is built on the first startApp only, so resuming keeps unsaved edits.
        if (canvas == null) {
            canvas = new HexCanvas(display, this);
        }
        display.setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
