/*
 * Menu entry that ends the MIDlet through notifyDestroyed on the editor's MIDlet.
 */
package beltatix;

final class ExitCommand extends MenuItem {
    private final MenuCanvas menu;

    public ExitCommand(MenuCanvas menu_) {
        super("Exit");
        this.menu = menu_;
    }

    public final void execute() {
        this.menu.editor.midlet.notifyDestroyed();
    }
}
