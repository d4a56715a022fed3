/*
 * Save entry, enabled only while the editor has unsaved changes; it starts a SaveThread.
 */
package beltatix;

final class SaveCommand extends MenuItem {
    private final MenuCanvas menu;

    public SaveCommand(MenuCanvas menu_) {
        super("Save");
        menu = menu_;
    }

    public final void execute() {
        new SaveThread(menu.editor).start();
    }

    public final boolean isEnabled() {
        return !this.menu.editor.changed.isEmpty();
    }
}
