package beltatix;

final class HelpCommand extends MenuItem {
    private HelpForm helpForm;
    private final MenuCanvas editor;

    public HelpCommand(MenuCanvas editor_) {
        super("Help", true, true);
        this.editor = editor_;
        // Built once with the menu, so help.txt is read only at startup.
        helpForm = new HelpForm(this);
    }

    public final void execute() {
        this.editor.editor.display.setCurrent(this.helpForm);
    }

    /**
     * Accessor used by HelpForm to reach the menu.
     */
    static MenuCanvas getEditor(HelpCommand helpCommand) {
        return helpCommand.editor;
    }
}
