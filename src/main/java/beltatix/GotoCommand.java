package beltatix;

final class GotoCommand extends MenuItem {
    private GotoBox gotoBox;
    private final MenuCanvas editor;

    public GotoCommand(MenuCanvas editor_) {
        // Marked important, so the menu does not switch back to the editor over the GotoBox.
        super("Go to", true, true);
        editor = editor_;
    }

    public final void execute() {
        gotoBox = new GotoBox(this);
        this.editor.editor.display.setCurrent(gotoBox);
    }

    /**
     * Accessor used by GotoBox to reach the menu.
     */
    static MenuCanvas getEditor(GotoCommand gotoCommand) {
        return gotoCommand.editor;
    }
}
