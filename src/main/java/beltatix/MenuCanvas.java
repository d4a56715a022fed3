/*
 * Pop-up menu drawn over the editor's table in the lower-left corner, listing Go to, Save, Patch,
 * Help and Exit. Keys move a selection that wraps around and skips disabled items, run the
 * selected item, or close the menu. After an item that is not important runs, the editor is shown
 * again, while important items leave their own screen up.
 */
package beltatix;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas {
    HexCanvas editor;
    /**
     * Index of the selected item, or -1 when the last search found no enabled item.
     */
    private int selected = 0;
    private Vector items = new Vector();

    public MenuCanvas(HexCanvas hexCanvas) {
        this.setFullScreenMode(true);
        this.editor = hexCanvas;

        this.addItem(new GotoCommand(this));
        this.addItem(new SaveCommand(this));
        this.addItem(new PatchCommand(this));
        this.addItem(new HelpCommand(this));
        this.addItem(new ExitCommand(this));
    }

    protected final void paint(Graphics g) {
        // The editor's table is painted first so the menu sits on top of it. This also updates the
        // editor's scroll position.
        this.editor.paint(g);

        Font font = g.getFont();
        int height = font.getHeight();
        int boxWidth = 0;
        Enumeration iter = items.elements();
        while (iter.hasMoreElements()) {
            int labelWidth;
            if ((labelWidth = font.stringWidth(((MenuItem) iter.nextElement()).getLabel())) > boxWidth) {
                boxWidth = labelWidth;
            }
        }
        // The box is the widest label plus 6 wide, and 6 plus one font height per item tall. With
        // five items and a 12-pixel font, it is 66 high.
        boxWidth += 6;
        int boxHeight = height * items.size() + 6;
        g.setColor(0xFFFFFF);
        // The white fill is a pixel larger than the outline and clears the table beneath it. The
        // grey lines draw an edge along the top and right.
        g.fillRect(0, editor.getHeight() - boxHeight - 1, boxWidth + 1, boxHeight + 1);
        g.setColor(0);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRect(0, editor.getHeight() - boxHeight, boxWidth, boxHeight);
        g.setColor(0x555555);
        g.drawLine(0, editor.getHeight() - boxHeight - 1, boxWidth + 1, editor.getHeight() - boxHeight - 1);
        g.drawLine(boxWidth + 1, editor.getHeight() - boxHeight - 1, boxWidth + 1, editor.getHeight());
        for (int i = 0; i < items.size(); ++i) {
            MenuItem item = (MenuItem) items.elementAt(i);
            int y = editor.getHeight() - boxHeight + i * height + 3;
            // Disabled items are drawn in grey.
            if (item.isEnabled()) {
                g.setColor(0);
            } else {
                g.setColor(0x999999);
            }
            g.drawString(item.getLabel(), 3, y, 0);
            if (this.selected == i) {
                g.drawRect(1, y, boxWidth - 2, height);
            }
        }
    }

    protected final void keyPressed(int i) {
        this.handleKey(i);
    }

    protected final void keyRepeated(int i) {
        this.handleKey(i);
    }

    private void handleKey(int i) {
        switch (i) {
        // Either key closes the menu without running anything.
        case -11:
        case -6:
            showEditor();
            break;

        case -5:
        case KEY_NUM5:
            // Nothing runs while no item is enabled. The selection returns to the first item after
            // each run.
            if (this.selected >= 0) {
                MenuItem selectedItem = (MenuItem) items.elementAt(this.selected);
                selectedItem.execute();
                if (!selectedItem.isImportant()) {
                    showEditor();
                }
                this.selected = 0;
            }
            return;

        case -1:
        case KEY_NUM2:
            // Searches upward from the item above for an enabled one, wrapping from the first item
            // to the last. If items.size() tries find none, the selection becomes -1. From Go to,
            // this lands on Exit.
            int i1 = this.selected - 1;
            for (int j = 0; j <= items.size(); j++) {
                if (j == items.size()) {
                    this.selected = -1;
                    break;
                }
                if (i1 < 0) {
                    i1 = items.size() - 1;
                }
                MenuItem item2 = (MenuItem) items.elementAt(i1);
                if (item2.isEnabled()) {
                    this.selected = i1;
                    break;
                }
                i1--;
            }
            this.repaint();
            return;

        case -2:
        case KEY_NUM8:
            // Same search downward, wrapping to the first item. From Go to with no unsaved
            // changes, it skips the disabled Save and lands on Patch.
            int i2 = this.selected + 1;
            for (int k = 0; k <= items.size(); k++) {
                if (k == items.size()) {
                    this.selected = -1;
                    break;
                }
                if (i2 == items.size()) {
                    i2 = 0;
                }
                MenuItem item3 = (MenuItem) items.elementAt(i2);
                if (item3.isEnabled()) {
                    this.selected = i2;
                    break;
                }
                i2++;
            }
            this.repaint();
            return;

        default:
            break;
        }
    }

    private void showEditor() {
        this.editor.display.setCurrent(this.editor);
    }

    private void addItem(MenuItem item) {
        items.addElement(item);
    }
}
