/*
 * Background thread that writes every word of the editor's pages back to its path, creating the
 * file if needed. It then clears changed and repaints, which disables Save. On an I/O error,
 * changed is kept, so Save stays available.
 */
package beltatix;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class SaveThread extends Thread {
    private final HexCanvas editor;
    SaveThread(HexCanvas editor_) {
        this.editor = editor_;
    }

    public final void run() {
        FileConnection connection = null;
        DataOutputStream out = null;
        try {
            // Nothing is written if no file was loaded.
            if (editor.pages != null) {
                connection = (FileConnection) Connector.open(editor.path);
                if (!connection.exists()) {
                    connection.create();
                }
                out = connection.openDataOutputStream();
                int pg = editor.pages.size();
                // Keys 0 to size-1 are read in order, relying on pages having no gaps.
                for (int i = 0; i < pg; i++) {
                    // Only the low 32 bits are written. 0x12345678 goes out as bytes 78 56 34 12,
                    // the reverse of loading.
                    int w = ((Long) editor.pages.get(new Integer(i))).intValue();
                    // write each word back little-endian
                    out.writeInt(w >>> 24 | w >>> 8 & 0xff00 | w << 8 & 0xff0000 | w << 24 & 0xff000000);
                }
                out.close();
                connection.close();
                editor.changed.removeAllElements();
                editor.repaint();
            }
        } catch (IOException ex) {
            // What was opened before the failure is closed too.
            try {
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e2) {
            }
        }
    }
}
