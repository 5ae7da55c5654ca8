/*
 * Tests the licence-list job on the running program, from pasted enabling commands to the saved
 * XML file. openRawDialog runs the action, types the text and picks release or feature parsing. OK
 * then leads to the parsed-table dialog, and save stores the table under the license folder
 * through the file chooser. Each test reads that file back with a new LicenseCollection to check
 * what was stored. parse and parseError call the same parsing directly, without showing any
 * window, to pin its error messages and how it filters lines. The three file names are shared with
 * removeFiles, which deletes them before the program starts and again after the last test.
 */
package gui.ati;

import static gui.ati.DialogDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvetec.License;
import com.fenvetec.LicenseCollection;
import com.fenvetec.UpgradeManagerDirectory;

/** Pasted enabling commands become license/&lt;name&gt;.xml, read back by LicenseCollection. */
class LicenceListJobTest {

    /**
     * The folder that save writes into and that removeFiles clears of the three names these tests
     * use.
     */
    static final File LICENSE = new File(UpgradeManagerDirectory.getAbsoluteFolderName("license"));

    @BeforeAll
    static void startProgram() throws Exception {
        // The files are cleared before the program starts, so what each test reads back can only
        // be what it saved in this run.
        removeFiles();
        DialogDriver.startProgram();
    }

    /** Starts and leaves no licence list of this class, for this class and the ones after it. */
    @AfterAll
    static void removeFiles() {
        // Only these three names are deleted and other licence files stay. File.delete returns
        // false for a missing file instead of throwing, so a first run with nothing to remove
        // still passes.
        for (String name : List.of("rel.xml", "feat.xml", "any.xml")) {
            new File(LICENSE, name).delete();
        }
    }

    @AfterEach
    void closeLeftWindows() throws Exception {
        // A dialog left open by a failed test would otherwise still match the next test's
        // waitForDialog predicate.
        DialogDriver.closeLeftWindows();
    }

    @Test
    void releaseCommandsAreSavedAsALicenceListThatLicenseCollectionReads() throws Exception {
        // Both lines name the same release file, and false keeps the default release parsing.
        JDialog raw = openRawDialog("A1234567 enable rel=8-291.rez num=2.9 pass=ABC123\n"
                + "B7654321 enable rel=8-291.rez num=2.9 pass=XYZ789", false);
        // pressLater does not wait, because OK raises a modal note that answerMessage has to
        // answer next.
        DialogDriver.pressLater(raw, "OK");
        String note = DialogDriver.answerMessage("OK");
        assertTrue(note.contains("Release filename specified on the first line"), note);
        save("rel");
        // Answering No to the offer to go on to the release upgrade ends the job once the file is
        // saved.
        assertTrue(DialogDriver.answerMessage("No").contains("Proceed to Release Upgrade"));

        LicenseCollection licences = new LicenseCollection();
        licences.setSourceFile(new File(LICENSE, "rel.xml").getPath());
        // Entries are keyed by serial number, so get("B7654321") returns the second pasted line.
        licences.importReleaseLicenses();
        assertEquals(2, licences.size());
        License second = licences.get("B7654321");
        assertEquals("8-291.rez", second.getFilename());
        // The pasted num=2.9 comes back as the three-part 2.9.1.
        assertEquals("2.9.1", second.getNumber());
        assertEquals("XYZ789", second.getPassword());
        // A named release file is stored as SPECIFIC, while rel=any in the later test is stored as
        // ANY.
        assertEquals("SPECIFIC", second.getType());
    }

    @Test
    void featureCommandsAreSavedAndOpenedInTheEnableFeaturesPane() throws Exception {
        // The quotes keep the space inside the feature name, and true clicks btnFeature so the
        // text is read as feature commands.
        JDialog raw = openRawDialog("A1234567 enable feature=\"multi word\" pass=ABC123", true);
        DialogDriver.pressLater(raw, "OK");
        save("feat");
        // Yes opens the saved list in the Enable Features pane. The pane then shows the file's
        // path, which the next line polls for.
        DialogDriver.answerMessage("Yes");

        File xml = new File(LICENSE, "feat.xml");
        waitUntil(() -> DialogDriver.text(FeatureProfilePane.getInstance()).contains(xml.getPath()));
        LicenseCollection licences = new LicenseCollection();
        licences.setSourceFile(xml.getPath());
        licences.importFeatureLicenses();
        assertEquals("multi word", licences.get("A1234567").getFeatureName());
        assertEquals("ABC123", licences.get("A1234567").getFeaturePassword());
    }

    @Test
    void anyReleaseIsSavedOnlyAfterAKnownReleaseFilenameIsSet() throws Exception {
        // rel=any gives no release file, so the parsed table has nothing to save yet.
        JDialog raw = openRawDialog("A1234567 enable rel=any num=2.9 pass=ABC123", false);
        DialogDriver.pressLater(raw, "OK");
        JDialog parsed = DialogDriver.waitForDialog(d -> d instanceof DialogParsedSNPass);
        assertFalse(DialogDriver.button(parsed, "Save").isEnabled());

        // The release filename field is the first JTextField found in the parsed dialog.
        JTextField release = DialogDriver.all(parsed, JTextField.class).get(0);
        // invokeAndWait makes sure the text is in the field before the button press reads it.
        SwingUtilities.invokeAndWait(() -> release.setText("unknown-291.rez"));
        DialogDriver.pressLater(parsed, "Set Release Filename");
        // A filename the program does not know is refused with a message, and Save stays disabled.
        assertTrue(DialogDriver.answerMessage("OK").contains("The specified file is invalid."));
        assertFalse(DialogDriver.button(parsed, "Save").isEnabled());

        SwingUtilities.invokeAndWait(() -> release.setText("86s-291.rez"));
        DialogDriver.pressLater(parsed, "Set Release Filename");
        // The press runs later on the event thread, so the enabled Save button is polled for
        // instead of checked once.
        waitUntil(() -> DialogDriver.button(parsed, "Save").isEnabled());
        save("any");
        DialogDriver.answerMessage("No");

        LicenseCollection licences = new LicenseCollection();
        licences.setSourceFile(new File(LICENSE, "any.xml").getPath());
        licences.importReleaseLicenses();
        assertEquals("86s-291.rez", licences.get("A1234567").getFilename());
        assertEquals("2.9.1", licences.get("A1234567").getNumber());
        // The filename set for the row is stored, but the licence type stays ANY.
        assertEquals("ANY", licences.get("A1234567").getType());
    }

    @Test
    void emptyTextAndLinesNotMatchingTheCommandFormAreRefused() {
        // Empty text fails before any line is examined.
        assertEquals("Failed. Enabling Commands Text Area is empty.", parseError(""));
        assertEquals("Failed. Error in line 2:\nB7654321 enable rel=8-291.rez pass=XYZ789",
                parseError("A1234567 enable rel=8-291.rez num=2.9 pass=ABC123\n"
                        + "B7654321 enable rel=8-291.rez pass=XYZ789"));
        // A line that matches the command form can still fail when its release file is unknown.
        assertEquals("Failed. The specified file in line 1 is invalid.",
                parseError("A1234567 enable rel=9-999.rez num=2.9 pass=ABC123"));
    }

    @Test
    void linesForAnotherReleaseThanTheFirstAreLeftOut() throws Exception {
        // AtomicReference carries the parsed rows out of the lambda that answerWhile runs.
        AtomicReference<Vector> rows = new AtomicReference<>();
        // The parse may show a message, so it runs inside answerWhile, which answers with OK.
        DialogDriver.answerWhile(() -> rows.set(parse("A1234567 enable rel=8-291.rez num=2.9 pass=ABC123\n"
                + "B7654321 enable rel=52-291.rez num=2.9 pass=XYZ789")), "OK");
        // The second line names 52-291.rez rather than the first line's 8-291.rez, so it is
        // dropped and only one row remains.
        assertEquals(1, rows.get().size());
        // Each row holds the serial, the release file, the number and the password, in that order.
        assertEquals(List.of("A1234567", "8-291.rez", "2.9.1", "ABC123"), rows.get().get(0));
    }

    /** Opens the paste dialog through its action with the text typed in and the licence kind chosen. */
    static JDialog openRawDialog(String text, boolean feature) throws Exception {
        DialogDriver.run("GenLicenseListAction");
        // The cast is safe only because the predicate accepts nothing but a DialogRawSNPass.
        DialogRawSNPass raw = (DialogRawSNPass) DialogDriver.waitForDialog(d -> d instanceof DialogRawSNPass);
        // The text and the kind are set together on the event thread before the test presses OK.
        SwingUtilities.invokeAndWait(() -> {
            raw.getTextArea().setText(text);
            if (feature) {
                raw.btnFeature.doClick();
            }
        });
        return raw;
    }

    /** Presses Save in the parsed table and saves under license/ with the given name. */
    static void save(String name) throws Exception {
        JDialog parsed = DialogDriver.waitForDialog(d -> d instanceof DialogParsedSNPass);
        DialogDriver.pressLater(parsed, "Save");
        DialogDriver.chooseFiles(new File(LICENSE, name));
    }

    /** Parses the text as release commands, the way the paste dialog's OK does. */
    static Vector parse(String text) {
        // The dialog is built but never shown, so parsing runs with no window on screen.
        DialogRawSNPass raw = new DialogRawSNPass("");
        raw.getTextArea().setText(text);
        try {
            return raw.getLicenseListTable();
        } catch (Exception e) {
            // Every failure is rethrown as one unchecked type that carries only the message, so
            // parseError can compare the text alone.
            throw new IllegalStateException(e.getMessage());
        }
    }

    static String parseError(String text) {
        // assertThrows fails the test if the text parses without error.
        return assertThrows(IllegalStateException.class, () -> parse(text)).getMessage();
    }
}
