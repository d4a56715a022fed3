/*
 * Full-screen table of 32-bit words read from lib.bin, one row per word, each labelled with its
 * index plus 0x110 in hex. The constructor finds the directory holding the file, loads its words
 * into pages and paints. Keys move the cursor, open an EditBox on the current row, or open the
 * MenuCanvas. EditBox writes back through setValue, PatchLoader writes into pages and changed
 * directly, and SaveThread writes pages back to path. Rows listed in changed are highlighted until
 * a load or a save clears the list.
 */
package beltatix;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class HexCanvas extends Canvas {
    MIDlet midlet;
    /**
     * Word values by row index, Integer to Long. The keys run from 0 to size()-1 with no gap,
     * which setValue and PatchLoader keep by padding with zeros and which paint and SaveThread
     * rely on. The map is null until a file is read, and paint and handleKey check for that.
     */
    public Hashtable pages = null;
    /**
     * Row indexes edited since the last load or save. An index may appear more than once, since
     * only membership is tested. Save is enabled only while this list is non-empty.
     */
    public Vector changed = new Vector();
    /**
     * Number of rows to draw, set on the first paint from the font height.
     */
    private int rows = 0;
    /**
     * Cursor row. It never goes below 0, but it may go past the last stored word, where rows read
     * as zero.
     */
    int cursor = 0;
    /**
     * First row drawn, adjusted by paint so the cursor stays inside the visible rows.
     */
    private int top = 0;
    public Display display;
    private ScrollBar scrollBar;
    private MenuCanvas menuCanvas;
    private String fileName = "lib.bin";
    /**
     * Full URL of lib.bin. basePath is its directory and is also used by PatchLoader to find
     * upd.vkp.
     */
    String path;
    String basePath;
    private String message = "";

    public HexCanvas(Display d, MIDlet m) {
        this.setFullScreenMode(true);
        // Full-screen mode is set first because ScrollBar fixes its size from this canvas when it
        // is built.
        scrollBar = new ScrollBar(this, 0, 0, 0);
        menuCanvas = new MenuCanvas(this);
        midlet = m;
        display = d;
        // basePath must be found before path is formed and loadPages opens it.
        basePath = findConfigDir();
        path = basePath + fileName;
        loadPages();
        repaint();
    }

    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        // Without a loaded file, only a centred notice is drawn.
        if (pages == null) {
            g.drawString("No " + fileName + " found.", getWidth() / 2 - g.getFont().stringWidth("No " + fileName + " found.") / 2, getHeight() / 2 - g.getFont().getHeight() / 2, 0);
        } else {
            int pg = pages.size();
            int h = g.getFont().getHeight();
            if (rows == 0) {
                // One more than the rows that fit fully, so the last row may be cut off.
                rows = getHeight() / h + 1;
            }

            // Keeps at least one row below the cursor. With rows 10, cursor 9 and top 0, 9 > 8, so
            // top becomes 1.
            if (cursor > this.top + rows - 2) {
                this.top = cursor - rows + 2;
            }

            // Keeps one row above the cursor once scrolled. Cursor 4 with top 4 gives top 3, while
            // top 0 stays put.
            if (cursor < this.top + 1 && top > 0) {
                this.top = cursor - 1 >= 0 ? cursor - 1 : 0;
            }

            scrollBar.total = pg;
            scrollBar.position = cursor;

            scrollBar.paint(g);
            g.setStrokeStyle(Graphics.DOTTED);
            int mw = g.getFont().stringWidth("XXX: ");
            int i;
            int row = 0;
            // Draws stored words from top until rows are used up or the stored words run out. A
            // zero word reads "Add new".
            for (i = top; row < (pg - top >= rows ? rows : pg - top); row++, i++) {
                Long l = (Long) pages.get(new Integer(i));

                if (cursor == i) {
                    g.drawRect(0, row * h, getWidth() - 5, h);
                }

                // Changed rows get a green fill behind their text.
                if (changed.contains(new Integer(i))) {
                    int c = g.getColor();
                    g.setColor(0xA5FF7A);
                    g.fillRect(1, row * h + 1, getWidth() - 6, h - 1);
                    g.setColor(c);
                }
                g.drawString(Integer.toHexString(i + 0x110).toUpperCase() + ": ", 2, row * h, 0);
                if (l.longValue() != 0) {
                    g.drawString(Long.toString(l.longValue(), 16).toUpperCase(), mw + 2, row * h, 0);
                } else {
                    g.drawString("Add new", mw + 2, row * h, 0);
                }
            }
            // Rows past the last stored word are drawn as "Add new", continuing the index, so the
            // cursor can sit there.
            for (; row < rows; row++, i++) {
                g.drawString(Integer.toHexString(i + 0x110).toUpperCase() + ": ", 2, row * h, 0);
                g.drawString("Add new", mw + 2, row * h, 0);
                if (cursor == i) {
                    g.drawRect(0, row * h, getWidth() - 5, h);
                }
            }
        }

        if (message != null && message.length() > 0) {
            g.drawString(message, 100, 0, 0);
        }
    }

    protected final void keyPressed(int i) {
        handleKey(i);
    }

    protected final void keyRepeated(int i) {
        handleKey(i);
    }

    /**
     * Keys do nothing until a file is loaded. Moves fall through to the repaint, and cases that
     * switch screens return without one.
     */
    private void handleKey(int i) {
        if (this.pages == null) {
            return;
        }
        switch (i) {
        // Down has no upper limit, so the cursor may pass the stored words.
        case -2:
        case KEY_NUM8:
            cursor++;
            break;

        case -1:
        case KEY_NUM2:
            if (cursor > 0) {
                cursor--;
            }
            break;

        case -5:
        case KEY_NUM5:
            // At or past the end of pages, the row is edited as zero.
            this.display.setCurrent(new EditBox(cursor, cursor >= pages.size() ? 0 : ((Long) pages.get(new Integer(cursor))).longValue(), this));
            return;

        case -6:
            this.display.setCurrent(this.menuCanvas);
            return;

        case KEY_NUM1:
            cursor = 0;
            break;

        case KEY_NUM3:
            // Pages up by rows-1, clamped at 0. KEY_NUM9 pages down by the same step with no
            // limit.
            cursor = cursor - rows + 1 >= 0 ? cursor - rows + 1 : 0;
            break;

        case KEY_NUM7:
            // Jumps to the last stored word, or to 0 if the file held none.
            cursor = pages.size() - 1 >= 0 ? pages.size() - 1 : 0;
            break;

        case KEY_NUM9:
            cursor = cursor + rows - 1;
            break;

        default:
            return;
        }

        this.repaint();
    }

    /**
     * Reads lib.bin as 4-byte words, skipping a trailing partial word; a 10-byte file gives 2
     * words. If the file cannot be opened, pages keeps its earlier value, which is null at
     * startup. changed is cleared in every case.
     */
    private void loadPages() {
        FileConnection connection = null;
        DataInputStream in = null;
        try {
            connection = (FileConnection) Connector.open(path);
            in = connection.openDataInputStream();
            int l = (int) connection.fileSize();
            pages = new Hashtable();
            for (int i = 0; i < l / 4; i++) {
                // readInt reads big-endian, so file bytes 78 56 34 12 give 0x78563412, which the
                // swap below turns into 0x12345678. The masks keep only the low 32 bits, so each
                // stored value lies between 0 and 0xFFFFFFFF.
                long t = in.readInt();
                if (t < 0) {
                    t ^= 0xC000000000000000L;
                }
                // words are stored little-endian in the file
                pages.put(new Integer(i), new Long(t >>> 24 & 0xff | t >>> 8 & 0xff00 | t << 8 & 0xff0000 | t << 24 & 0xff000000L));
            }
            in.close();
            connection.close();
        } catch (IOException e) {
            // What was opened before the failure is closed too.
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e2) {
            }
        }
        changed.removeAllElements();
        this.repaint();
    }

    /**
     * Probes four fixed directories in order for lib.bin and returns the first one holding it,
     * ending in a slash so a file name can be appended. If none holds it, or the file API throws,
     * it returns the last, shorter base path.
     */
    private String findConfigDir() {
        FileConnection c = null;
        try {
            if ((c = (FileConnection) Connector.open("file:///c:/other/ZBin/Config/" + fileName)).exists()) {
                return "file:///c:/other/ZBin/Config/";
            } else if ((c = (FileConnection) Connector.open("file:///c:/tpa/user/other/ZBin/Config/" + fileName)).exists()) {
                return "file:///c:/tpa/user/other/ZBin/Config/";
            } else if ((c = (FileConnection) Connector.open("file:///c:/usb/other/ZBin/Config/" + fileName)).exists()) {
                return "file:///c:/usb/other/ZBin/Config/";
            } else if ((c = (FileConnection) Connector.open("file:///c:/other/other/ZBin/Config/" + fileName)).exists()) {
                return "file:///c:/other/other/ZBin/Config/";
            } else {
                return "file:///c/";
            }
        } catch (IOException e) {
            return "file:///c/";
        }
    }

    public final void setValue(int i, long val) {
        // The canvas is shown first, so the caller's text box closes even when nothing changes.
        this.display.setCurrent(this);
        // Past the end, a zero is ignored, and any other value first pads the gap with zero words.
        // For example, with size 5 and i 7, rows 5, 6 and 7 are added before 7 takes the value.
        if (i >= pages.size()) {
            if (val == 0) {
                return;
            } else {
                for (int j = pages.size(); j <= i; j++) {
                    pages.put(new Integer(j), new Long(0));
                }
            }
        } else if (((Long) pages.get(new Integer(i))).longValue() == val) {
            return;
        }

        pages.remove(new Integer(i));
        pages.put(new Integer(i), new Long(val));
        changed.addElement(new Integer(i));
    }

    /**
     * Returns the longest prefix of s made only of characters in digits, so "1a2b: 00" gives
     * "1a2b". It returns an empty string when the first character is not one of them.
     */
    private static String takeHexDigits(String s, String digits) {
        int j = 0;
        String s1 = "";
        do {
            if (j >= s.length()) {
                break;
            }
            char c1 = s.charAt(j);
            if (digits.indexOf(c1) == -1) {
                break;
            }
            s1 += c1;
            j++;
        } while (true);

        return s1;
    }

    /**
     * Maps byte offsets to new word values taken from patch text. Each pass takes the text from
     * index2 up to the next newline, and ++index steps past that newline.
     */
    public final Hashtable parsePatch(String patch) {
        Hashtable ht = new Hashtable();
        String digits = "0123456789abcdef";
        // The added newline lets the last line be processed like the others.
        patch = patch + "\n";

        int index2 = 0;
        int index = -1;

        while (++index >= 0) {
            index2 = index;
            if ((index = patch.indexOf("\n", index)) == -1) {
                break;
            }
            String line = patch.substring(index2, index).toLowerCase().trim();
            // Blank lines and lines starting with ;, + or - are skipped.
            if (!line.startsWith(";") && !line.startsWith("+") && !line.startsWith("-") && line.length() != 0) {
                // line format: offset, old bytes, new bytes
                String offsetText = takeHexDigits(line, digits);
                // Skips the offset and one separator, and trim drops the spaces. For "440:
                // 00000000 11223344", the offset is 440 and k1 is 4, the old bytes give l1 = 9,
                // and the new bytes read from index 13 are 11223344.
                int k1 = offsetText.length() + 1;
                long offset = Long.parseLong(offsetText, 16);
                int l1 = takeHexDigits(line.substring(k1).trim(), digits).length() + 1;
                String newBytes = takeHexDigits(line.substring(k1 + l1).trim(), digits);
                // reverse the byte order of the new bytes
                String reversed = "";
                // Reverses by two-digit pairs, so 11223344 becomes 44332211.
                for (int j = newBytes.length() - 2; j >= 0; j -= 2) {
                    reversed += newBytes.substring(j, j + 2);
                }

                // A line with no new bytes, or with a non-hex offset, throws NumberFormatException
                // out of this method.
                long val = Long.parseLong(reversed, 16);
                ht.put(new Integer((int) offset), new Long(val));
            }
        }
        return ht;
    }
}
