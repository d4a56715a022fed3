/*
 * Base for menu entries: a label, an enabled flag that subclasses may compute by overriding
 * isEnabled, and an important flag telling MenuCanvas not to return to the editor after execute.
 * The execute here does nothing.
 */
package beltatix;

public class MenuItem {
    private String label;
    private boolean enabled = true;
    private boolean important = false;

    public MenuItem() {}

    public MenuItem(String label_) {
        label = label_;
    }

    public MenuItem(String label_, boolean enabled_, boolean important_) {
        label = label_;
        enabled = enabled_;
        important = important_;
    }

    public void execute() {
    }

    public final String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public final boolean isImportant() {
        return important;
    }
}
