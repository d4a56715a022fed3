/*
 * Starts a PatchLoader thread; the menu returns to the editor, which repaints once the patch is
 * applied.
 */
package beltatix;

final class PatchCommand extends MenuItem {
    private final MenuCanvas menu;

    public PatchCommand(MenuCanvas menu_) {
        super("Patch");
        menu = menu_;
    }

    public final void execute() {
        new PatchLoader(menu.editor).start();
    }
}
