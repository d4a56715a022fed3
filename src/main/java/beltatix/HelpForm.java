/*
 * Read-only screen that shows the text of the /help.txt resource and returns to the editor.
 */
package beltatix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

final class HelpForm extends Form implements CommandListener {
    private Command backCommand;
    private final HelpCommand helpCommand;

    public HelpForm(HelpCommand helpCommand_) {
        super("Help");
        this.helpCommand = helpCommand_;
        this.backCommand = new Command("Back", Command.BACK, 1);
        this.setCommandListener(this);
        this.addCommand(backCommand);
        InputStream helpFile;
        // A missing resource leaves the form empty. A read failure shows the exception text
        // instead.
        if ((helpFile = this.getClass().getResourceAsStream("/help.txt")) != null) {
            try {
                // Read to the end, as available() may give less than the whole length.
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int c; (c = helpFile.read()) != -1; ) {
                    b.write(c);
                }
                // Bytes become text through the platform's default character encoding.
                this.append(new String(b.toByteArray()));
                helpFile.close();
            } catch (Exception ex) {
                this.append(ex.toString());
            }
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Back is the only command added, so any command returns to the editor.
        this.helpCommand.menu.editor.display.setCurrent(this.helpCommand.menu.editor);
    }
}
