/*
 * Background thread that reads upd.vkp from the editor's base directory and parses it with
 * HexCanvas.parsePatch. It then writes each new word into the editor's pages and marks that row
 * changed. Any failure while reading or parsing leaves the editor untouched, since patch stays
 * null.
 */
package beltatix;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class PatchLoader extends Thread {
    private final HexCanvas editor;

    PatchLoader(HexCanvas editor_) {
        this.editor = editor_;
    }

    public final void run() {
        Hashtable patch = null;
        FileConnection connection = null;
        DataInputStream in = null;
        try {
            connection = (FileConnection) Connector.open(editor.basePath + "upd.vkp");
            in = connection.openDataInputStream();
            // The whole file is read at once into a buffer of its reported size.
            byte[] b = new byte[(int) connection.fileSize()];
            in.readFully(b);
            in.close();
            connection.close();
            // Carriage-return bytes are counted in a first pass to size the copy, then dropped, so
            // lines split on newline alone and CRLF text parses like LF text.
            int l = 0;
            for (int i = 0; i < b.length; i++) if (b[i] != 0x0d) {
                    l++;
                }
            byte[] b2 = new byte[l];
            int i = 0;
            for (int j = 0; j < b.length; j++) if (b[j] != 0x0d) {
                    b2[i++] = b[j];
                }

            // Bytes become text through the platform's default character encoding.
            patch = editor.parsePatch(new String(b2));
        } catch (Exception ex) {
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

        if (patch != null) {
            Enumeration en = patch.keys();
            while (en.hasMoreElements()) {
                Integer index = (Integer) en.nextElement();
                // Converts the byte offset to a row index: divide by 4, then remove 0x110. So
                // 0x440 and 0x443 both map to row 0.
                int i2 = index.intValue() / 4 - 0x110;
                // Past the end, pads with zero words up to i2, as setValue does; offsets below 0x440 are
                // skipped.
                if (i2 >= editor.pages.size()) {
                    for (int j = editor.pages.size(); j <= i2; j ++) {
                        editor.pages.put(new Integer(j), new Long(0));
                    }
                } else if (i2 < 0 || ((Long) editor.pages.get(new Integer(i2))).longValue() == ((Long) patch.get(index)).longValue()) {
                    continue;
                }
                editor.pages.remove(new Integer(i2));
                // The whole word is replaced by the parsed value.
                editor.pages.put(new Integer(i2), patch.get(index));
                editor.changed.addElement(new Integer(i2));
            }
            // The canvas is repainted once, after all entries are applied.
            editor.repaint();
        }
    }
}
