/*
 * Boots beltatix.main in headless MicroEmulator with user.home pointed at a fresh temporary
 * folder, so the emulated file system holds only the lib.bin and upd.vkp a test writes. Each test
 * then drives the HexCanvas editor through key presses, menu keys and TextBox commands, and checks
 * its pages, cursor, changed set and the file on disk. start must run first, because keys,
 * current, answer and word all use the editor field it sets. current waits on the display's serial
 * queue, so each key or command sees the screen the previous one left.
 */
package beltatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator, headless, on a file system in a temporary folder, and drives it
 * with the keys and commands a user has.
 */
public class MainTest {
    private static final String CONFIG = "c:/other/ZBin/Config";
    /**
     * Fourteen bytes that read as three little-endian words, 0x12345678, 0x80000000 and 0; the two
     * trailing bytes do not fill a fourth word and are dropped.
     */
    private static final byte[] LIB = {0x78, 0x56, 0x34, 0x12, 0, 0, 0, (byte) 0x80, 0, 0, 0, 0, 1, 2};

    private File folder;
    private HexCanvas editor;

    /** Starts beltatix.main with lib.bin and upd.vkp (each left out when null) in the given folder. */
    private void start(String dir, byte[] lib, String vkp) throws Exception {
        // A fresh home on each call, so a second start in the same test sees only its own files.
        File home = Files.createTempDirectory("beltatix").toFile();
        folder = new File(home, ".microemulator/filesystem/" + dir);
        assertTrue(folder.mkdirs());
        if (lib != null) {
            Files.write(new File(folder, "lib.bin").toPath(), lib);
        }
        if (vkp != null) {
            Files.write(new File(folder, "upd.vkp").toPath(), vkp.getBytes("ISO-8859-1"));
        }
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "beltatix.main"});
        // The MIDlet starts asynchronously, so wait until its editor is on screen before keeping a
        // reference to it.
        until(() -> Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof HexCanvas);
        editor = (HexCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        editor.serviceRepaints();
    }

    private void start() throws Exception {
        start(CONFIG, LIB, null);
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 500 tries, about five seconds, then fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen shown once the events queued so far have run. */
    private Displayable current() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so once the latch opens, getCurrent
        // reflects every earlier key and command.
        editor.display.callSerially(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return editor.display.getCurrent();
    }

    private void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            // Each key goes to whichever screen is current after the previous key, because a key
            // can open or close the menu.
            Displayable screen = current();
            if (screen instanceof HexCanvas) {
                ((HexCanvas) screen).keyPressed(code);
            } else {
                ((MenuCanvas) screen).keyPressed(code);
            }
        }
    }

    /** Answers the current screen with its command of that label, as the phone's soft keys do. */
    private Displayable answer(String label) throws InterruptedException {
        Displayable screen = current();
        // The commands are read through the emulator's UI for the displayed screen, since
        // Displayable has no getter for them.
        for (Object ui : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                ((CommandListener) screen).commandAction(command, screen);
                // The action can switch screens, so the screen is read again after its events have
                // run.
                return current();
            }
        }
        fail("no command " + label);
        // Never reached, because fail throws; it only satisfies the return type.
        return null;
    }

    private Displayable type(String text, String label) throws InterruptedException {
        ((TextBox) current()).setString(text);
        return answer(label);
    }

    private long word(int index) {
        // pages maps an Integer word index to a Long value; an index with no entry throws here.
        return ((Long) editor.pages.get(new Integer(index))).longValue();
    }

    /**
     * Pausing and resuming keeps the same editor and the value set before the pause, so resuming
     * does not reread lib.bin.
     */
    @Test
    public void startReadsLittleEndianWordsAndDropsTheRemainder() throws Exception {
        start();
        assertEquals("file:///c:/other/ZBin/Config/", editor.basePath);
        assertEquals(3, editor.pages.size());
        assertEquals(0x12345678L, word(0));
        assertEquals(0x80000000L, word(1));
        assertEquals(0L, word(2));

        editor.setValue(1, 5);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(editor, current());
        assertEquals(5L, word(1));
    }

    /**
     * The second start boots a new emulator in a new home with no lib.bin; pages stays null, and
     * menu, movement and edit keys leave the editor showing with the cursor at 0.
     */
    @Test
    public void startFallsBackToRootCAndWithoutLibBinIgnoresKeys() throws Exception {
        start("c", LIB, null);
        assertEquals("file:///c/", editor.basePath);
        assertEquals(3, editor.pages.size());

        start(CONFIG, null, null);
        assertNull(editor.pages);
        keys(-6, 56, 53);
        assertSame(editor, current());
        assertEquals(0, editor.cursor);
    }

    @Test
    public void keysMoveTheCursor() throws Exception {
        start();
        // page is the number of default-font rows that fit the canvas height; the keys 49 then 57
        // land exactly on that row.
        int page = editor.getHeight() / Font.getDefaultFont().getHeight();
        keys(56, -2);
        assertEquals(2, editor.cursor);
        keys(50, -1, -1, 50);
        assertEquals(0, editor.cursor);
        keys(55);
        assertEquals(2, editor.cursor);
        keys(56);
        assertEquals(3, editor.cursor);
        keys(49, 57);
        assertEquals(page, editor.cursor);
        keys(57, 51);
        assertEquals(page, editor.cursor);
        keys(51);
        assertEquals(0, editor.cursor);
    }

    /**
     * Edit titles are hex labels equal to 0x110 plus the word index, so word 0 is 110 and word 4
     * is 114; the box shows the value as hex digits.
     */
    @Test
    public void editStoresHexPadsPastTheEndAndReverts() throws Exception {
        start();
        keys(53);
        TextBox box = (TextBox) current();
        assertEquals("110", box.getTitle());
        assertEquals("12345678", box.getString());
        answer("Revert");
        // Revert shows the word's bytes in file order, 78 56 34 12, rather than as a number.
        assertEquals("78563412", box.getString());
        assertSame(box, type("xyz", "Ok"));
        assertEquals(0x12345678L, word(0));
        assertSame(editor, type("abc", "Ok"));
        assertEquals(0xABCL, word(0));
        assertTrue(editor.changed.contains(new Integer(0)));

        // From word 0 these keys reach index 4, two past the last word; its box starts empty, and
        // storing 5 pads word 3 with 0.
        keys(55, 56, 56, 53);
        assertEquals("114", ((TextBox) current()).getTitle());
        assertEquals("", ((TextBox) current()).getString());
        type("5", "Ok");
        assertEquals(5, editor.pages.size());
        assertEquals(0L, word(3));
        assertEquals(5L, word(4));

        keys(53);
        assertSame(editor, type("7", "Cancel"));
        assertEquals(5L, word(4));
        keys(53);
        assertSame(editor, type("", "Ok"));
        assertEquals(0L, word(4));
    }

    /**
     * Zero written past the end does not extend pages, and writing a word's current value does not
     * mark it changed.
     */
    @Test
    public void setValueIgnoresZeroPastTheEndAndUnchangedWords() throws Exception {
        start();
        editor.setValue(7, 0);
        editor.setValue(0, 0x12345678L);
        assertEquals(3, editor.pages.size());
        assertTrue(editor.changed.isEmpty());
    }

    /**
     * -6 toggles the menu and -11 closes it; with nothing changed Save is skipped, so 56 then -2
     * step from the first item to Help.
     */
    @Test
    public void menuClosesAndMovesPastDisabledSave() throws Exception {
        start();
        keys(-6);
        assertTrue(current() instanceof MenuCanvas);
        keys(-11);
        assertSame(editor, current());
        keys(-6, -6);
        assertSame(editor, current());
        keys(-6, 56, -2, -5);
        assertTrue(current() instanceof HelpForm);
    }

    /**
     * Goto takes the same hex labels as the edit titles: 112 is index 2. Non-hex text keeps the
     * box open, 10 moves the cursor to 0, and Cancel leaves it where it was.
     */
    @Test
    public void gotoMovesToTheLabelledRow() throws Exception {
        start();
        keys(-6, 53);
        assertSame(current(), type("zz", "Ok"));
        assertSame(editor, type("112", "Ok"));
        assertEquals(2, editor.cursor);
        keys(-6, 53);
        type("10", "Ok");
        assertEquals(0, editor.cursor);
        keys(-6, 53);
        assertSame(editor, type("111", "Cancel"));
        assertEquals(0, editor.cursor);
    }

    @Test
    public void saveWritesEveryWordLittleEndian() throws Exception {
        start();
        keys(56, 53);
        type("A1B2C3D4", "Ok");
        keys(-6, 56, 53);
        // After an edit, Save is the second menu item; the save empties changed when it finishes,
        // so the test polls for that before reading the file.
        until(() -> editor.changed.isEmpty());
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12, (byte) 0xD4, (byte) 0xC3, (byte) 0xB2, (byte) 0xA1, 0, 0, 0, 0},
                Files.readAllBytes(new File(folder, "lib.bin").toPath()));
    }

    @Test
    public void patchStoresTurnedRoundBytesAndMarksChangedWords() throws Exception {
        // Lines starting with ;, + or - and blank lines are skipped. Each other line holds a hex
        // byte offset and two hex fields, the second stored in file order. The word index is
        // (offset - 0x440) / 4: 444 is word 1, 44C pads out to word 3, 43C lies before word 0 and
        // is dropped, and 440 writes an unchanged value.
        start(CONFIG, LIB, "; comment\r\n+ header\r\n- old\r\n\r\n00000440: 78563412 78563412\r\n43C: 00 11111111\r\n444: 00000080 11223344\n0000044C: 00 DDCCBBAA\n");
        // With nothing changed, Save is skipped, so 56 lands on the next item, the patch.
        keys(-6, 56, 53);
        until(() -> editor.changed.size() == 2);
        assertEquals(0x12345678L, word(0));
        assertEquals(0x44332211L, word(1));
        assertEquals(0L, word(2));
        assertEquals(0xAABBCCDDL, word(3));
        assertTrue(editor.changed.contains(new Integer(1)) && editor.changed.contains(new Integer(3)));
    }

    /**
     * Without upd.vkp nothing changes; an unparsable line such as zz cancels the whole patch, even
     * the valid 444 line before it.
     */
    @Test
    public void patchWithoutUpdVkpOrWithABadLineChangesNothing() throws Exception {
        start();
        new PatchLoader(editor).run();
        Files.write(new File(folder, "upd.vkp").toPath(), "444: 00 11223344\n- old\nzz\n".getBytes("ISO-8859-1"));
        new PatchLoader(editor).run();
        assertEquals(0x80000000L, word(1));
        assertTrue(editor.changed.isEmpty());
    }

    @Test
    public void helpShowsHelpTxtAndBackReturns() throws Exception {
        start();
        keys(-6, -1, 50, 53);
        HelpForm help = (HelpForm) current();
        // Read from the working directory with the platform charset, which must match how the
        // MIDlet's help text decodes.
        String text = new String(Files.readAllBytes(new File("src/main/resources/help.txt").toPath()));
        assertEquals(text, ((StringItem) help.get(0)).getText());
        assertSame(editor, answer("Back"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // From the first menu item, -1 reaches Exit and 53 selects it; afterwards the emulator's
        // current MIDlet is no longer this one.
        keys(-6, -1, 53);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
