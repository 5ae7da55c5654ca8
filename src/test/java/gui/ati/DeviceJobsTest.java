package gui.ati;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenvetec.AuditTrail;
import com.fenvetec.Device;
import com.fenvetec.DeviceInfoExtractor;
import com.fenvetec.Group;
import com.fenvetec.L2DeviceInfoExtractor;

import standin.StandInDevice;

/**
 * J8 Add device and J9 Edit device, through DialogDevice. The program refuses loopback addresses
 * (127.x) in the IP field and in every device check, so the dialog itself is driven with
 * documentation addresses (192.0.2.x) that nothing connects to; the device dialogue of Retrieve
 * Info is run from its extractors against stand-ins on 127.0.0.1x.
 */
class DeviceJobsTest {

    static final String FAMILY = "AT-AR400S", MODEL = "AT-AR450S";

    @BeforeAll
    static void startProgram() throws Exception {
        DialogDriver.startProgram();
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    void addDeviceSavesItInItsGroupFileAndTree() throws Exception {
        DialogDevice dialog = openDialog("ShowAddDeviceDialogAction");
        SwingUtilities.invokeAndWait(() -> {
            fill(dialog, "192.0.2.10", "manager", "friend");
            // the read-only fields as Retrieve Info leaves them for a router
            dialog.txtFamily.setText(FAMILY);
            dialog.txtModel.setText(MODEL);
            dialog.txtSerialNumber.setText("SI00000010");
            dialog.txtSystemName.setText("router-10");
            dialog.cmbGroup.setSelectedItem("Lab J8");
        });
        DialogDriver.press("Add");

        assertFalse(dialog.isShowing());
        Device saved = saved("Lab J8", "192.0.2.10");
        assertEquals(MODEL, saved.getModelName());
        assertEquals("SI00000010", saved.getSerialNumber());
        assertEquals("router-10", saved.getSystemName());
        assertEquals(20, saved.getSnmpTimeout().intValue());
        assertEquals(3, saved.getSnmpRetries().intValue());
        assertEquals("public", saved.getSnmpReadCommunity());
        assertEquals(List.of("192.0.2.10"), children("Lab J8"));
    }

    @Test
    void editDeviceWithANewAddressClearsTheAuditTrailOnYes() throws Exception {
        addRouters("Lab J9", "192.0.2.20");
        DialogDevice dialog = openEditDialog("Lab J9", "192.0.2.20");
        assertEquals("192.0.2.20", dialog.panelIpAddress.toString());
        assertEquals("sys-20", dialog.txtSystemName.getText());
        SwingUtilities.invokeAndWait(() -> {
            dialog.panelIpAddress.setIpAddress("192.0.2.21");
            dialog.txtSystemName.setText("renamed");
            dialog.cmbGroup.setSelectedItem("Lab J9 new");
        });
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Apply").doClick());
        assertTrue(DialogDriver.answer("Yes").contains("Do you wish to clear the Audit Trail?"));
        DialogDriver.waitUntil(() -> !dialog.isShowing());

        assertTrue(readGroup("Lab J9").isEmpty());
        Device saved = saved("Lab J9 new", "192.0.2.21");
        assertEquals("renamed", saved.getSystemName());
        assertEquals("Lab J9 new", saved.getGroup());
        assertTrue(saved.getAuditTrails().isEmpty());
        assertTrue(children("Lab J9").isEmpty());
        assertEquals(List.of("192.0.2.21"), children("Lab J9 new"));
    }

    @Test
    void editDeviceKeepsTheAuditTrailOnNoAndChangesNothingOnCancel() throws Exception {
        addRouters("Lab J9b", "192.0.2.30");
        DialogDevice dialog = openEditDialog("Lab J9b", "192.0.2.30");
        SwingUtilities.invokeAndWait(() -> dialog.panelIpAddress.setIpAddress("192.0.2.31"));
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Apply").doClick());
        DialogDriver.press("No");
        DialogDriver.waitUntil(() -> !dialog.isShowing());
        assertEquals(1, saved("Lab J9b", "192.0.2.31").getAuditTrails().size());

        DialogDevice again = openEditDialog("Lab J9b", "192.0.2.31");
        SwingUtilities.invokeAndWait(() -> again.panelIpAddress.setIpAddress("192.0.2.32"));
        SwingUtilities.invokeLater(() -> DialogDriver.button(again, "Apply").doClick());
        JDialog confirm = DialogDriver.waitForDialog(d -> d != again && DialogDriver.button(d, "Cancel") != null);
        SwingUtilities.invokeAndWait(() -> DialogDriver.button(confirm, "Cancel").doClick());
        assertTrue(again.isShowing());
        assertEquals("192.0.2.31", readGroup("Lab J9b").get(0).toString());
        assertEquals(List.of("192.0.2.31"), children("Lab J9b"));
    }

    @Test
    void ipFieldTurnsLoopbackAndOutOfRangeFirstBytesIntoAllowedOnes() throws Exception {
        DialogDevice dialog = openDialog("ShowAddDeviceDialogAction");
        JTextField first = DialogDriver.all(dialog.panelIpAddress, JTextField.class).get(0);
        for (String[] typed : new String[][] { { "127", "126" }, { "0", "1" }, { "224", "223" } }) {
            SwingUtilities.invokeLater(() -> first.setText(typed[0]));
            assertTrue(DialogDriver.answer("OK").contains(typed[0] + " is not a valid entry"));
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(typed[1], first.getText());
        }
    }

    @Test
    void retrieveInfoAndAddReportEveryInvalidFieldAndSaveNothing() throws Exception {
        DialogDevice dialog = openDialog("ShowAddDeviceDialogAction");
        DialogDriver.press("Retrieve Info");
        String retrieve = DialogDriver.answer("OK");
        assertTrue(retrieve.contains("Failed. The device IP Address is empty."), retrieve);
        assertTrue(retrieve.contains("Failed. Missing Login Name."), retrieve);

        SwingUtilities.invokeAndWait(() -> {
            fill(dialog, "192.0.2.40", "manager", "friend");
            dialog.txtFamily.setText(FAMILY);
            dialog.txtModel.setText(MODEL);
            dialog.txtSerialNumber.setText("SI4");
            dialog.cmbGroup.setSelectedItem("Lab J8 bad");
            dialog.snmpTimeout.setValue(4);
            dialog.snmpRetryCount.setValue(31);
        });
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Add").doClick());
        String add = DialogDriver.answer("OK");
        assertTrue(add.contains("Failed. The device SNMP Timeout is invalid."), add);
        assertTrue(add.contains("Failed. The device SNMP Retry Count is invalid."), add);
        assertTrue(add.contains("Serial Number"), add);
        assertTrue(dialog.isShowing());
        assertFalse(groupFile(FAMILY, "Lab J8 bad").exists());
    }

    @Test
    void retrieveInfoFailsFastOnARefusedConnectionAndOnAWrongPassword() throws Exception {
        // nothing listens on .19: both probes are refused at once
        Exception refused = assertThrows(Exception.class,
                () -> new L2DeviceInfoExtractor("127.0.0.19").getLayer2DeviceModel("manager", "friend"));
        assertEquals("Failed. Unable to connect. Check if the device's telnet server is enabled.", refused.getMessage());
        DeviceInfoExtractor none = new DeviceInfoExtractor("127.0.0.19");
        assertEquals("Failed. Unable to connect. Check if the network is functional.",
                assertThrows(Exception.class, none::connect).getMessage());

        StandInDevice router = StandInDevice.start("127.0.0.11", StandInDevice.ROUTER);
        StandInDevice l2 = StandInDevice.start("127.0.0.12", StandInDevice.L2);
        try {
            DeviceInfoExtractor extractor = new DeviceInfoExtractor("127.0.0.11");
            extractor.connect();
            Exception wrong = assertThrows(Exception.class, () -> extractor.login("manager", "wrong"));
            extractor.disconnect();
            assertTrue(wrong.getMessage().contains("Invalid Login Name or Password."), wrong.getMessage());

            L2DeviceInfoExtractor l2Extractor = new L2DeviceInfoExtractor("127.0.0.12");
            Exception l2Wrong = assertThrows(Exception.class, () -> l2Extractor.getLayer2DeviceModel("manager", "wrong"));
            assertTrue(l2Wrong.getMessage().contains("Invalid Login Name or Password."), l2Wrong.getMessage());
        } finally {
            router.stop();
            l2.stop();
        }
    }

    @Test
    void retrieveInfoReadsAScriptBootConfiguration() throws Exception {
        StandInDevice router = StandInDevice.start("127.0.0.13", StandInDevice.ROUTER);
        try {
            Device device = new Device("127.0.0.13");
            device.setLoginName("manager");
            device.setPassword("friend");
            device.setFamily(FAMILY);
            assertTrue(device.connect() && device.login());
            device.createConfigFile("run.scp");
            device.setConfigFile("run.scp");
            device.logoff();

            DeviceInfoExtractor extractor = new DeviceInfoExtractor("127.0.0.13");
            extractor.connect();
            extractor.login("manager", "friend");
            assertEquals("run.scp", extractor.getSysInfo()[1]);
            extractor.disconnect();
        } finally {
            router.stop();
        }
    }

    // --- set-up through the program's own classes (DeviceGroupJobsTest's helpers), and reading its results ---

    static void fill(DialogDevice dialog, String ip, String login, String password) {
        dialog.panelIpAddress.setIpAddress(ip);
        dialog.txtLogin.setText(login);
        dialog.txtPassword.setText(password);
    }

    static DialogDevice openDialog(String key) throws Exception {
        DialogDriver.run(key);
        return (DialogDevice) DialogDriver.waitForDialog(d -> d instanceof DialogDevice);
    }

    static DialogDevice openEditDialog(String group, String ip) throws Exception {
        DialogDriver.onEdt(() -> TreeView.getInstance().selectDevice(FAMILY, group, ip));
        return openDialog("ShowEditDeviceDialogAction");
    }

    /** A new group of routers as Add Device saves them, each with one audit trail entry. */
    static void addRouters(String group, String... ips) throws Exception {
        DialogDriver.onEdt(() -> {
            DataCollectionManager.addGroup(FAMILY, group);
            for (String ip : ips) {
                Device device = DeviceGroupJobsTest.device(FAMILY, group, ip);
                device.setModelName(MODEL);
                Vector<AuditTrail> trails = new Vector<>();
                trails.add(new AuditTrail());
                device.setAuditTrail(trails);
                DataCollectionManager.addDevice(device);
            }
        });
    }

    static File groupFile(String family, String group) {
        return DeviceGroupJobsTest.groupFile(family, group);
    }

    static Group readGroup(String group) throws Exception {
        return DeviceGroupJobsTest.readGroup(groupFile(FAMILY, group));
    }

    static Device saved(String group, String ip) throws Exception {
        return DeviceGroupJobsTest.saved(FAMILY, group, ip);
    }

    static List<String> children(String group) throws Exception {
        return DeviceGroupJobsTest.children(FAMILY, group);
    }
}
