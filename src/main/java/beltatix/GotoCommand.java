/*
 * Important menu entry, so the menu leaves a freshly built, empty GotoBox showing.
 */
package beltatix;

final class GotoCommand extends MenuItem {
    private GotoBox gotoBox;
    final MenuCanvas menu;

    public GotoCommand(MenuCanvas menu_) {
        super("Go to", true, true);
        menu = menu_;
    }

    public final void execute() {
        gotoBox = new GotoBox(this);
        this.menu.editor.display.setCurrent(gotoBox);
    }
}
