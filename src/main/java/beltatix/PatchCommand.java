package beltatix;

final class PatchCommand extends MenuItem {
    private final MenuCanvas editor;

    public PatchCommand(MenuCanvas editor_) {
        super("Patch");
        editor = editor_;
    }

    /**
     * The menu returns to the editor at once while the patch loads in the background.
     */
    public final void execute() {
        (new PatchLoader(editor.editor)).start();
    }
}
