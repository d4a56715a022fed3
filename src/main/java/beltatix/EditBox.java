/*
 * A text box for editing one word of the HexCanvas table as hex text. Ok passes the parsed number
 * to HexCanvas.setValue, which also shows the canvas again. Cancel returns to the canvas
 * unchanged.
 */
package beltatix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class EditBox extends TextBox implements CommandListener {
    private HexCanvas editor;
    private int index;
    private Command okCommand;
    private Command cancelCommand;
    private Command revertCommand;

    public EditBox (int index, long value, HexCanvas hexCanvas) {
        // The title is the row label, index plus 0x110 in upper-case hex, so index 0 is titled
        // 110. A zero value starts as an empty field, and the eight-character limit fits any
        // 32-bit word in hex.
        super(Integer.toHexString(index + 0x110).toUpperCase(), value == 0 ? "" : Long.toString(value, 16).toUpperCase(), 8, TextField.ANY);

        this.okCommand = new Command("Ok", Command.OK, 1);
        this.cancelCommand = new Command("Cancel", Command.BACK, 1);
        this.revertCommand = new Command("Revert", Command.ITEM, 2);
        this.editor = hexCanvas;
        this.index = index;
        this.setCommandListener(this);
        addCommand(okCommand);
        addCommand(cancelCommand);
        addCommand(revertCommand);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // An empty field stores zero. The parse below then fails on the empty text, so nothing
            // further happens.
            if (size() == 0) {
                editor.setValue(index, 0);
            }
            Long val;
            try {
                val = new Long(Long.parseLong(getString().toLowerCase(), 16));
            } catch (NumberFormatException ex) {
                val = null;
            }
            // Text that is not hex, or that parses negative, leaves the box open so it can be
            // corrected.
            if (val != null && val.longValue() >= 0) {
                editor.setValue(index, val.longValue());
                return;
            }
        } else if (command == cancelCommand) {
            editor.display.setCurrent(editor);
            return;
        } else if (command == revertCommand) {
            // Only a full eight-digit entry has its byte pairs reversed, so 12345678 becomes
            // 78563412.
            if (size() == 8) {
                String s = getString();
                setString(s.substring(6, 8) + s.substring(4, 6) + s.substring(2, 4) + s.substring(0, 2));
            }
        }
    }
}
