package beltatix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet {
    private Display display = Display.getDisplay(this);
    private HexCanvas canvas;

    public void startApp() {
        // A new canvas is built on every startApp, so resuming reloads lib.bin and drops unsaved
        // edits.
        canvas = new HexCanvas(display, this);
        display.setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
