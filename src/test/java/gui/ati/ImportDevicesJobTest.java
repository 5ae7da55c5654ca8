/*
 * Imports CSV files through ImportDevicesAction, choosing each file in the file chooser and then
 * reading the FrameReport text and the saved devices. The csv helper writes its lines to a
 * temporary file with CRLF line ends. importFile waits both for the report and for
 * TaskManager.isReady before it reads and disposes the report, so every test starts with no report
 * showing and tasks idle. The assertions expect devices added by addRouters to carry login
 * manager, password friend, system name "sys-" plus the last octet, and serial "SN0000" plus the
 * address.
 */
package gui.ati;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvetec.Device;

import standin.StandInDevice;

/**
 * Import/update devices from a CSV file (ImportDevicesAction, DataCollectionManager.importDevice,
 * DialogImportDeviceProgress, FrameReport). Known devices are updated without being contacted;
 * new ones are fetched from a stand-in on this machine's own address, as the program refuses
 * loopback addresses before any probe.
 */
class ImportDevicesJobTest {

    @BeforeAll
    static void startProgram() throws Exception {
        DialogDriver.startProgram();
    }

    @AfterEach
    void closeLeftWindows() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    void importUpdatesKnownDevicesReportsTheRestAndLeavesTasksReady() throws Exception {
        DeviceJobsTest.addRouters("Lab Import", "192.0.2.50", "192.0.2.51");
        // The first line gives 8 fields with spaces after the commas, and the assertions expect
        // the values trimmed. The second line has only 2 fields, so everything after the login
        // stays as it was.
        File csv = csv("update", "192.0.2.50, admin, secret, core-50, Core switch, private, 25, 5",
                "192.0.2.51,manager", "127.0.0.13,manager,friend");

        String report = importFile(csv);

        assertTrue(TaskManager.isReady);
        assertTrue(report.contains("Source File: " + csv), report);
        assertTrue(report.contains("192.0.2.50 \tThe device information has been successfully updated."), report);
        assertTrue(report.contains("192.0.2.51 \tThe device information has been successfully updated."), report);
        assertTrue(report.contains("127.0.0.13\tFailed. The device IP Address is invalid."), report);
        Device updated = device("Lab Import", "192.0.2.50");
        assertEquals("admin", updated.getLoginName());
        assertEquals("secret", updated.getPassword());
        assertEquals("core-50", updated.getSystemName());
        assertEquals("Core switch", updated.getSystemDescription());
        assertEquals("private", updated.getSnmpReadCommunity());
        assertEquals(25, updated.getSnmpTimeout().intValue());
        assertEquals(5, updated.getSnmpRetries().intValue());
        // The serial number is not one of the CSV fields and survives the update.
        assertEquals("SN0000192.0.2.50", updated.getSerialNumber());
        Device kept = device("Lab Import", "192.0.2.51");
        assertEquals("friend", kept.getPassword());
        assertEquals("sys-51", kept.getSystemName());
        // The loopback line adds nothing, so the group still holds exactly the two routers.
        assertEquals(2, DeviceJobsTest.readGroup("Lab Import").size());
    }

    @Test
    void aLineWithTooFewOrTooManyFieldsRejectsTheWholeFile() throws Exception {
        DeviceJobsTest.addRouters("Lab Import b", "192.0.2.60");
        // A line with 1 field or with 11 fields is refused. The valid first line before it is then
        // not applied either, so the login stays "manager".
        for (String bad : new String[] { "192.0.2.60", "192.0.2.60,a,b,c,d,e,5,3,g,h.cfg,extra" }) {
            File csv = csv("bad", "192.0.2.60,admin,secret", bad);
            runImport(csv);
            assertTrue(DialogDriver.answer("OK").startsWith("The specified file is invalid."));
            // Waiting for idle tasks means the next import starts only after this job has ended.
            waitUntilReady();
            assertEquals("manager", device("Lab Import b", "192.0.2.60").getLoginName());
        }
        // A file with no lines is written as zero bytes and is refused the same way.
        runImport(csv("empty"));
        assertTrue(DialogDriver.answer("OK").startsWith("The specified file is invalid."));
        waitUntilReady();
    }

    @Test
    void aNewGroupMovesAKnownDeviceAndTenFieldsAreRead() throws Exception {
        DeviceJobsTest.addRouters("Lab Import c", "192.0.2.70");
        // Fields 4 to 8 left empty keep the old values, the ninth names the group and the tenth
        // the assigned config, so the device moves from group c to group d.
        String report = importFile(csv("move", "192.0.2.70,manager,friend,,,,,,Lab Import d,boot70.cfg"));

        assertTrue(report.contains("192.0.2.70 \tThe device information has been successfully updated."), report);
        Device moved = device("Lab Import d", "192.0.2.70");
        assertEquals("boot70.cfg", moved.getAssignedConfig());
        assertEquals("sys-70", moved.getSystemName());
        assertTrue(DeviceJobsTest.readGroup("Lab Import c").isEmpty());
        assertEquals(List.of("192.0.2.70"), DeviceJobsTest.children("Lab Import d"));
    }

    @Test
    void aNewLayer2DeviceIsFetchedFromTheDeviceAndAKnownLoopbackOneIsRefusedBeforeAnyProbe() throws Exception {
        DeviceJobsTest.addRouters("Lab Import e", "127.0.0.14");
        String own = DialogDriver.ownAddress();
        StandInDevice l2 = DialogDriver.standIn(StandInDevice.L2);
        try {
            String report = importFile(csv("star", own + ",manager,friend,*,*,public,20,3,imported",
                    "127.0.0.14,manager,friend,*"));

            assertTrue(report.contains(own + " \tThe device has been successfully added."), report);
            assertTrue(report.contains("127.0.0.14\tFailed. The device IP Address is invalid.\r\n"), report);
            assertTrue(TaskManager.isReady);
            Device added = DeviceGroupJobsTest.saved("AT-8500", "imported", own);
            assertEquals("AT-8524M", added.getModelName());
            assertEquals("N/A", added.getSerialNumber());
            assertEquals("l2-" + own.substring(own.lastIndexOf('.') + 1), added.getSystemName());
            assertTrue(added.getSystemDescription().contains("AT-8524M"), added.getSystemDescription());
            assertEquals(List.of(own), DeviceGroupJobsTest.children("AT-8500", "imported"));
            // The known loopback device is refused before any probe, so its stored system name is
            // unchanged.
            assertEquals("sys-14", device("Lab Import e", "127.0.0.14").getSystemName());
        } finally {
            DialogDriver.stop(l2);
        }
    }

    // --- helpers ---

    static File csv(String name, String... lines) throws Exception {
        File file = File.createTempFile("import-" + name, ".csv");
        file.deleteOnExit();
        // Lines are joined with CRLF, and a trailing CRLF is added only when there is at least one
        // line, so csv("empty") gives an empty file.
        Files.write(file.toPath(), (String.join("\r\n", lines) + (lines.length > 0 ? "\r\n" : "")).getBytes());
        return file;
    }

    static void runImport(File csv) throws Exception {
        DialogDriver.run("ImportDevicesAction");
        DialogDriver.chooseFiles(csv);
    }

    /** Imports the file and returns the text of the report that ends the job. */
    static String importFile(File csv) throws Exception {
        runImport(csv);
        // The report can appear before the job has ended, so readiness is awaited as well.
        DialogDriver.waitUntil(() -> DeviceGroupJobsTest.report() != null);
        waitUntilReady();
        FrameReport report = DeviceGroupJobsTest.report();
        String text = DialogDriver.text(report);
        DialogDriver.onEdt(report::dispose);
        return text;
    }

    static void waitUntilReady() throws Exception {
        DialogDriver.waitUntil(() -> TaskManager.isReady);
    }

    static Device device(String group, String ip) throws Exception {
        return DeviceJobsTest.saved(group, ip);
    }
}
