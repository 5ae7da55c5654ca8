/*
 * Tests device rollback and profile rollback against routers started by StandInDevice at A and B,
 * with C and D at addresses where nothing answers. Setup loads A and B into GROUP the way Retrieve
 * Info reads them, adds C to GROUP without contacting it and puts D alone in OTHER. The ordered
 * tests build one history on these devices: test 1 runs two help updates and rolls A back, test 2
 * runs a third update on all four and rolls back the whole profile, test 3 checks refusals on the
 * state these leave, and test 4 deletes the history file. The two unordered tests check AuditTrail
 * bookkeeping and the status texts without touching the program's devices.
 */
package gui.ati;

import static gui.ati.DeviceGroupJobsTest.loaded;
import static gui.ati.DialogDriver.onEdt;
import static gui.ati.DialogDriver.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenvetec.AuditTrail;
import com.fenvetec.Device;
import com.fenvetec.DeviceRollback;
import com.fenvetec.GuiProfile;
import com.fenvetec.HelpProfile;
import com.fenvetec.OperationProfile;
import com.fenvetec.RebootProfile;
import com.fenvetec.UpgradeManagerDirectory;
import com.fenvetec.util.DeviceDAO;

import standin.StandInDevice;

/** Device rollback and profile rollback, on stand-in routers. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RollbackJobsTest {

    static final String FAMILY = "AT-AR400S", GROUP = "Rollback Lab", OTHER = "Rollback Other";
    /** A and B answer as stand-in routers; nothing answers at C and D, so operations on them fail at once. */
    static final String A = "127.0.0.31", B = "127.0.0.32", C = "127.0.0.38", D = "127.0.0.39";
    static StandInDevice[] standIns;

    @BeforeAll
    static void startDevicesAndProgram() throws Exception {
        // Started before the program so A and B answer when addDevices reads them.
        standIns = new StandInDevice[] { StandInDevice.start(A, StandInDevice.ROUTER),
                StandInDevice.start(B, StandInDevice.ROUTER) };
        DialogDriver.startProgram();
        addDevices(GROUP, A, B);
        // C is built directly, not read from a router, because nothing answers at its address.
        onEdt(() -> DataCollectionManager.addDevice(DeviceGroupJobsTest.device(FAMILY, GROUP, C)));
        // D sits in a separate group so test 2 can unload it by closing that group alone.
        DeviceGroupJobsTest.addGroupWithDevices(FAMILY, OTHER, D);
    }

    @AfterAll
    static void stopDevices() throws Exception {
        DialogDriver.stop(standIns);
    }

    @Test
    @Order(1)
    void rollbackLastOperationReRunsTheEarlierHelpUpdateOnTheDevice() throws Exception {
        // first.hlp on A and B, then second.hlp on A only: A has two help entries, B one.
        runOperation(help("first.hlp", A, B));
        runOperation(help("second.hlp", A));
        assertTrue(systemReport(A).contains("Help file: second.hlp"));

        // Selecting A in the tree makes it the device ShowDeviceRollbackAction acts on.
        select(A);
        run("ShowDeviceRollbackAction");
        JDialog frame = DialogDriver.waitForDialog(d -> d instanceof FrameDeviceRollback);
        JTable table = DialogDriver.all(frame, JTable.class).get(0);
        // One row for A's last operation: column 1 is the current state (second.hlp), column 2 the
        // rollback target (first.hlp).
        assertEquals(1, table.getRowCount());
        assertEquals("Help File Update", table.getValueAt(0, 0));
        assertTrue(table.getValueAt(0, 1).toString().startsWith("Filename=second.hlp "));
        assertTrue(table.getValueAt(0, 2).toString().startsWith("Filename=first.hlp "));
        DialogDriver.press("Start");
        assertTrue(DialogDriver.answer("OK").contains("Rollback successful."));

        assertTrue(systemReport(A).contains("Help file: first.hlp"));
        AuditTrail last = loaded(A).getLastAuditTrail();
        assertEquals("Rollback", last.getOperation());
        assertTrue(last.getResult().contains("Operation is successful."));
        // The rollback entry cannot itself be rolled back, which test 3 relies on for A.
        assertFalse(last.isRollbackPossible());
        Device saved = DeviceGroupJobsTest.saved(FAMILY, GROUP, A);
        // Three entries on disk for A: first.hlp, second.hlp, then the rollback.
        assertEquals(3, saved.getAuditTrails().size());
        assertEquals("Rollback", saved.getLastAuditTrail().getOperation());
    }

    @Test
    @Order(2)
    void rollbackLastProfileRollsBackEachDeviceOfTheLastOperationToItsEarlierHelpUpdate() throws Exception {
        // third.hlp on all four devices; C and D fail at once since nothing answers there.
        runOperation(help("third.hlp", A, B, C, D));
        // Closing OTHER unloads D, so the profile rollback reports D as not loaded.
        onEdt(() -> DataCollectionManager.closeGroups(FAMILY, new Object[] { OTHER }));

        run("ShowRollbackProfileAction");
        JDialog frame = DialogDriver.waitForDialog(d -> d instanceof FrameProfileRollback);
        assertTrue(DialogDriver.text(frame).contains("Help File Update"));
        JTable table = DialogDriver.all(frame, JTable.class).get(0);
        assertEquals(4, table.getRowCount());
        // Expected start of each row's target, in the order A, B, C, D: A back to second.hlp, B to
        // first.hlp, C cannot be rolled back, D not loaded.
        String[] targets = { "Filename=second.hlp ", "Filename=first.hlp ", "Cannot be rolled back.",
                "The Device is not loaded in the collection." };
        for (int row = 0; row < 4; row++) {
            assertEquals(new String[] { A, B, C, D }[row], table.getValueAt(row, 0));
            assertTrue(table.getValueAt(row, 1).toString().startsWith(targets[row]), table.getValueAt(row, 1).toString());
        }
        DialogDriver.pressLater(frame, "Start");
        JDialog progress = DialogDriver.waitForDialog(d -> d instanceof DialogProfileRollbackProgress);
        // The progress dialog reads each device's status on the event thread while the devices roll back.
        while (!DialogDriver.button(progress, "Close").isEnabled()) {
            long asked = System.nanoTime();
            onEdt(() -> { });
            assertTrue(System.nanoTime() - asked < 1_000_000_000L, "the event thread waited for a rollback");
        }
        JTable status = DialogDriver.all(progress, JTable.class).get(0);
        // Only A and B appear, the two devices that can be rolled back.
        assertEquals(2, status.getRowCount());
        assertEquals("Rollback successful.", status.getValueAt(0, 1));
        assertEquals("Rollback successful.", status.getValueAt(1, 1));
        SwingUtilities.invokeAndWait(DialogDriver.button(progress, "Close")::doClick);

        // Each device went back to its own earlier help file: A to second.hlp, B to first.hlp.
        assertTrue(systemReport(A).contains("Help file: second.hlp"));
        assertTrue(systemReport(B).contains("Help file: first.hlp"));
        for (String ip : new String[] { A, B }) {
            assertEquals("Rollback", loaded(ip).getLastAuditTrail().getOperation());
            assertEquals("Rollback", DeviceGroupJobsTest.saved(FAMILY, GROUP, ip).getLastAuditTrail().getOperation());
        }
    }

    @Test
    @Order(3)
    void deviceRollbackIsRefusedAfterAFirstOperationOfItsKindAndAfterARollback() throws Exception {
        // C has nothing to roll back, and A's last entry is a rollback from test 2, so both are
        // refused.
        for (String ip : new String[] { C, A }) {
            select(ip);
            run("ShowDeviceRollbackAction");
            assertTrue(DialogDriver.answerMessage("OK").contains("It is not possible to perform a rollback."), ip);
        }
        // Neither refusal left a device rollback window open.
        assertFalse(FrameDeviceRollback.isFrameDeviceRollbackVisible());
    }

    @Test
    void theRollbackTargetIsTheEarlierEntryOfTheSameKindAndARebootKeepsIt() throws Exception {
        // Built only for its audit trails and never added to the program or contacted.
        Device device = DeviceGroupJobsTest.device(FAMILY, GROUP, "192.0.2.5");
        device.addNewAuditTrail("Help File Update", "ok", help("x.hlp"));
        GuiProfile gui = new GuiProfile();
        gui.setFilename("y.rsc");
        device.addNewAuditTrail("GUI Resource File Update", "ok", gui);
        device.addNewAuditTrail("Help File Update", "ok", help("z.hlp"));
        device.addNewAuditTrail("Reboot Device", "ok", new RebootProfile());

        // Entries: 0 help x, 1 GUI y, 2 help z, 3 reboot. Entries 0 and 1 are the first of their
        // kind, so neither can be rolled back; entry 2 points back to entry 0 for help, and the
        // reboot takes the same rollback map as entry 2.
        Vector<?> trails = device.getAuditTrails();
        assertFalse(((AuditTrail) trails.get(0)).isRollbackPossible());
        assertFalse(((AuditTrail) trails.get(1)).isRollbackPossible());
        AuditTrail help = (AuditTrail) trails.get(2), reboot = (AuditTrail) trails.get(3);
        assertTrue(help.isRollbackPossible());
        assertEquals(0, help.getRollbackMap()[AuditTrail.INDEX_HELP]);
        assertEquals(2, device.getLastTrailMap()[AuditTrail.INDEX_HELP]);
        assertEquals(1, device.getLastTrailMap()[AuditTrail.INDEX_GUI]);
        assertTrue(reboot.isRollbackPossible());
        assertArrayEquals(help.getRollbackMap(), reboot.getRollbackMap());

        // The first rollback row holds the operation, the current state and the target: help z
        // rolled back to x, past the reboot.
        String[] row = (String[]) new DeviceRollback(device).getRollbackData().get(0);
        assertEquals("Help File Update", row[0]);
        assertTrue(row[1].startsWith("Filename=z.hlp "));
        assertTrue(row[2].startsWith("Filename=x.hlp "));
    }

    @Test
    void everyRollbackStatusCodeHasItsText() {
        // Steps through every status code from the first rollback constant to the last, inclusive,
        // so the codes must be consecutive integers.
        for (int status = DeviceRollback.STATUS_RELEASE_ROLLBACK_PROCESSING; status <= DeviceRollback.STATUS_RELEASEL2_ROLLBACK_FAILED; status++) {
            assertTrue(FrameDeviceRollback.getStatus(status).contains("rollback") || FrameDeviceRollback.getStatus(status).startsWith("Rolling back"));
        }
    }

    @Test
    @Order(4)
    void profileRollbackWithoutARecordedOperationSaysSo() throws Exception {
        // With the history file deleted, no operation profile is on record.
        new File(UpgradeManagerDirectory.getAbsoluteFolderName("history"), "history").delete();
        run("ShowRollbackProfileAction");
        assertTrue(DialogDriver.answerMessage("OK").contains("There is no recorded operation profile performed."));
    }

    // --- set-up through the program's own classes ---

    /** Devices read from their stand-ins as the Add Device dialog's Retrieve Info does, then added. */
    static void addDevices(String group, String... ips) throws Exception {
        // The group must exist before its devices are added.
        onEdt(() -> DataCollectionManager.addGroup(FAMILY, group));
        for (String ip : ips) {
            // Reads the device's details from the router at ip over the network, as Retrieve Info
            // does.
            Device device = new DeviceDAO().retrieveInfo(ip, "manager", "friend", 20, 3, "public");
            device.setGroup(group);
            device.setAssignedConfig("");
            onEdt(() -> DataCollectionManager.addDevice(device));
        }
    }

    /** A Help File Update profile as the pane builds it: upload, delete old, set as help file. */
    static HelpProfile help(String file, String... ips) {
        HelpProfile profile = new HelpProfile();
        profile.setFilename(file);
        profile.setDelete(true);
        profile.setServer("tftphost");
        profile.setMethod("TFTP");
        profile.setDestination("FLASH");
        profile.setSetFlag(true);
        for (String ip : ips) {
            profile.addElement(ip);
        }
        return profile;
    }

    /** Runs the profile as a pane's Start button does and closes the progress dialog at its end; returns the logs. */
    static String runOperation(OperationProfile profile) throws Exception {
        // invokeLater because the progress dialog runs the operation while it is up; closeProgress
        // waits for it from the test thread.
        SwingUtilities.invokeLater(() -> new DialogOperationProgress(profile, false));
        return closeProgress();
    }

    /** Waits for the progress dialog to offer Close, reads the Operation Logs and closes it. */
    static String closeProgress() throws Exception {
        // Matches only a progress dialog whose Close button exists and is enabled, which marks the
        // end of the run.
        JDialog dialog = DialogDriver.waitForDialog(d -> d instanceof DialogOperationProgress
                && DialogDriver.button(d, "Close") != null && DialogDriver.button(d, "Close").isEnabled());
        // The logs are read on the event thread before Close is pressed.
        String logs = onEdt(() -> DialogDriver.text(PanelLogs.getInstance()));
        SwingUtilities.invokeAndWait(DialogDriver.button(dialog, "Close")::doClick);
        return logs;
    }

    /** What the device reports to "show system", asked through the program's own Device. */
    static String systemReport(String ip) throws Exception {
        Device probe = new Device();
        probe.setIPAddress(ip);
        probe.setLoginName("manager");
        probe.setPassword("friend");
        // login is tried only if connect succeeds; the assertion fails if either fails.
        assertTrue(probe.connect() && probe.login());
        probe.setSystemInformation();
        probe.logoff();
        // The device's reply lines are joined with newlines so callers can search them as one
        // string.
        return String.join("\n", probe.getMessage());
    }

    static void select(String ip) throws Exception {
        // Selects the device in GROUP only; C and A are both in that group.
        onEdt(() -> TreeView.getInstance().selectDevice(FAMILY, GROUP, ip));
    }
}
