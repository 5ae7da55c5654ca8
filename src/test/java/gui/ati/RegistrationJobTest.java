/*
 * Drives Help, Registration in the running program: keys refused by format or by the key check, an
 * entry written by hand into upgrade.ini and deleted through the dialog, and an entry lacking its
 * type and period. The program is started once for the class without a licence file, and the
 * ordered tests share that INI file on disk, writing it themselves and checking what the dialog
 * leaves in it. Each close of the dialog without an accepted entry shows a message, after which
 * assertMenusDisabled checks the main window's menus.
 */
package gui.ati;

import static gui.ati.DialogDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenvetec.UpgradeManagerDirectory;
import com.fenvetec.license.gui.InputLicenseDialog;
import com.fenvetec.license.gui.LicenseRegistrationDialog;

/** Help, Registration, with the licence check of com.fenvetec.license.AtpAuthentication in force. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RegistrationJobTest {

    /**
     * The tests write this file by hand and check that refused keys never create it.
     */
    static final File INI = new File(UpgradeManagerDirectory.getAbsoluteFolderName("property"), "upgrade.ini");

    @BeforeAll
    static void startProgram() throws Exception {
        // Deleted before the start so the program starts with no licence entry.
        removeFiles();
        DialogDriver.startProgram();
    }

    /** Starts and leaves no licence entry and no group file, for this class and the ones after it. */
    @AfterAll
    static void removeFiles() {
        INI.delete();
        ProfileAndTaskJobsTest.LAB_GROUP_FILE.delete();
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    @Order(1)
    void keysAreRefusedWithTheFormatOrTheInvalidKeyMessageAndNothingIsStored() throws Exception {
        // With no entry the table is empty and only Add is enabled.
        JDialog registration = openRegistration();
        assertEquals(0, table(registration).getRowCount());
        assertTrue(tool(registration, "Add").isEnabled());
        assertFalse(tool(registration, "Delete").isEnabled());

        // invokeLater because doClick opens the modal input dialog and would block the test until
        // it closed.
        SwingUtilities.invokeLater(tool(registration, "Add")::doClick);
        JDialog input = DialogDriver.waitForDialog(d -> d instanceof InputLicenseDialog);
        JTextField key = DialogDriver.all(input, JTextField.class).get(0);
        SwingUtilities.invokeAndWait(() -> key.setText("ABCD-1234"));
        // The button labels are given with their spaces as the dialog shows them.
        DialogDriver.pressLater(input, " OK ");
        // Two groups fail the XXXX-XXXX-XXXX format; three groups pass the format and then fail
        // the key check.
        assertTrue(DialogDriver.answerMessage("OK").contains("Invalid format. Describe in the form of XXXX-XXXX-XXXX."));
        SwingUtilities.invokeAndWait(() -> key.setText("ABCD-1234-WXYZ"));
        DialogDriver.pressLater(input, " OK ");
        assertTrue(DialogDriver.answerMessage("OK").contains("Invalid License Key"));
        DialogDriver.pressLater(input, "Cancel ");

        waitUntil(() -> !input.isShowing());
        assertEquals(0, table(registration).getRowCount());
        // Neither refusal wrote the licence file.
        assertFalse(INI.exists());
        DialogDriver.pressLater(registration, "Close");
        // Closing with no entry brings up a message; test 2 checks its text.
        DialogDriver.answerMessage("OK");
    }

    @Test
    @Order(2)
    void closingWithNoEntryReportsAnInvalidKeyClosesTheGroupsAndKeepsTheMenusDisabled() throws Exception {
        // The lab group is added first so closing can be seen to unload it.
        ProfileAndTaskJobsTest.addLab(ProfileAndTaskJobsTest.labDevice());
        JDialog registration = openRegistration();
        DialogDriver.pressLater(registration, "Close");

        assertTrue(DialogDriver.answerMessage("OK").contains("Invalid License Key"));
        // Closing with no valid key leaves no loaded device.
        waitUntil(() -> !DataCollectionManager.hasLoadedDevice());
        assertMenusDisabled();
    }

    @Test
    @Order(3)
    void anEntryPutByHandIsShownAndDeleteRemovesIt() throws Exception {
        INI.getParentFile().mkdirs();
        // Key, type and period written directly; the dialog shows type and period combined as
        // "Demo License Key (60)".
        Files.writeString(INI.toPath(), "key=ABCD-1234-WXYZ\ntype=demo\nperiod=60\n");
        JDialog registration = openRegistration();
        JTable table = table(registration);
        assertEquals(1, table.getRowCount());
        assertEquals("ABCD-1234-WXYZ", table.getValueAt(0, 0));
        assertEquals("Demo License Key (60)", table.getValueAt(0, 1));
        // Add is disabled while one entry is present.
        assertFalse(tool(registration, "Add").isEnabled());

        SwingUtilities.invokeLater(tool(registration, "Delete")::doClick);
        assertTrue(DialogDriver.answerMessage("Yes").contains("Are you sure?"));
        waitUntil(() -> table.getRowCount() == 0);
        // Deleting removes the key line but keeps the file, since readString would throw on a
        // missing file.
        assertFalse(Files.readString(INI.toPath()).contains("key="));
        assertTrue(tool(registration, "Add").isEnabled());

        DialogDriver.pressLater(registration, "Close");
        assertTrue(DialogDriver.answerMessage("OK").contains("Invalid License Key"));
        // With no entry the program's licence check is not OK.
        assertFalse(FrameMain.getInstance().getAtpAuthentication().isOK());
        assertMenusDisabled();
    }

    @Test
    @Order(4)
    void aStoredEntryThatCannotBeCheckedIsRefused() throws Exception {
        // Only a key line: the dialog shows the type as "Standard License Key", and closing gives
        // a different message from the missing-key case.
        Files.writeString(INI.toPath(), "key=ABCD-1234-WXYZ\n");
        JDialog registration = openRegistration();
        assertEquals("Standard License Key", table(registration).getValueAt(0, 1));
        DialogDriver.pressLater(registration, "Close");

        assertTrue(DialogDriver.answerMessage("OK").contains("Registration information is wrong."));
        assertMenusDisabled();
    }

    static JDialog openRegistration() throws Exception {
        DialogDriver.run("ShowLicenseRegistrationAction");
        return DialogDriver.waitForDialog(d -> d instanceof LicenseRegistrationDialog);
    }

    static JTable table(JDialog registration) {
        // The dialog's first table holds the entries, key in column 0 and type in column 1.
        return DialogDriver.all(registration, JTable.class).get(0);
    }

    /** The dialog's tool buttons show only an icon; they are found by their tool tip. */
    static AbstractButton tool(Container container, String tip) {
        // The first button whose tool tip equals tip exactly; orElseThrow throws
        // NoSuchElementException when none matches.
        return DialogDriver.all(container, AbstractButton.class).stream()
                .filter(button -> tip.equals(button.getToolTipText())).findFirst().orElseThrow();
    }

    /** Menus 1-3 and the File items other than the last stay disabled, as at a start without a licence. */
    static void assertMenusDisabled() throws Exception {
        // Waits for menu 1 first, since the menus change after the message is answered; the checks
        // below then run on the settled menu bar, including menu 4, which stays enabled.
        waitUntil(() -> !FrameMain.getInstance().getJMenuBar().getMenu(1).isEnabled());
        JMenuBar bar = FrameMain.getInstance().getJMenuBar();
        for (int i = 1; i < 4; i++) {
            assertFalse(bar.getMenu(i).isEnabled());
        }
        JMenu file = bar.getMenu(0);
        assertFalse(file.getItem(0).isEnabled());
        assertTrue(file.getItem(file.getItemCount() - 1).isEnabled());
        assertTrue(bar.getMenu(4).isEnabled());
    }
}
