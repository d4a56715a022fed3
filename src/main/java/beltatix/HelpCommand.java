/*
 * Important menu entry showing a HelpForm built once with the menu, so help.txt is read at
 * startup.
 */
package beltatix;

final class HelpCommand extends MenuItem {
    private HelpForm helpForm;
    final MenuCanvas menu;

    public HelpCommand(MenuCanvas menu_) {
        super("Help", true, true);
        this.menu = menu_;
        helpForm = new HelpForm(this);
    }

    public final void execute() {
        this.menu.editor.display.setCurrent(this.helpForm);
    }
}
