package beltatix;

final class SaveCommand extends MenuItem {
    private final MenuCanvas editor;

    public SaveCommand(MenuCanvas editor_) {
        super("Save");
        editor = editor_;
    }

    /**
     * Saving runs on its own thread, so file I/O does not hold up the UI.
     */
    public final void execute() {
        (new SaveThread(editor.editor)).start();
    }

    /**
     * Enabled only while there are unsaved edits.
     */
    public final boolean isEnabled() {
        if (!this.editor.editor.changed.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
}
