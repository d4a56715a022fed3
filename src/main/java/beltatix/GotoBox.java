/*
 * Prompt that moves the editor's cursor to the row whose hex label is typed. Ok converts the text
 * to a row index and returns to the editor, while Cancel just returns.
 */
package beltatix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class GotoBox extends TextBox implements CommandListener {
    private Command okCommand;
    private Command cancelCommand;
    private final GotoCommand gotoCommand;

    public GotoBox(GotoCommand gotoCommand_) {
        super("Go to...", "", 4, TextField.ANY);
        this.gotoCommand = gotoCommand_;

        this.okCommand = new Command("Ok", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.BACK, 1);
        this.setCommandListener(this);
        addCommand(okCommand);
        addCommand(cancelCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {

            Integer val;
            try {
                // The text is read as a row label, so the 0x110 shown on each row is subtracted
                // below. For example, 120 gives cursor 0x10, and 100 gives -0x10, which is clamped
                // to 0.
                val = new Integer(Integer.parseInt(this.getString().toLowerCase(), 16));
            } catch (NumberFormatException ex) {
                val = null;
            }
            if (val != null && val.intValue() >= 0) {
                this.gotoCommand.menu.editor.cursor = val.intValue() - 0x110;
                if (this.gotoCommand.menu.editor.cursor < 0) {
                    this.gotoCommand.menu.editor.cursor = 0;
                }
            } else {
                // Text that is not hex, or is negative, keeps the prompt open.
                return;
            }
        }

        this.gotoCommand.menu.editor.display.setCurrent(this.gotoCommand.menu.editor);
    }
}
