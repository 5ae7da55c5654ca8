/*
 * Drives the Add Device and Edit Device jobs of the running program through DialogDevice. Retrieve
 * Info talks to a StandInDevice that DialogDriver starts on this machine's own address; each test
 * stops it in a finally block, so the next test finds nothing listening. Devices that are only
 * edited are added directly with addRouters and never connected to. Results are read back through
 * DeviceGroupJobsTest's helpers, with the family fixed to FAMILY, so the same program instance,
 * files and tree are checked.
 */
package gui.ati;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import com.fenvetec.Group;

import standin.StandInDevice;

/**
 * Add device and Edit device, through DialogDevice. Retrieve Info reads a stand-in on this
 * machine's own address, as the program refuses loopback addresses (127.x) in the IP field and in
 * every device check; devices that are only edited have documentation addresses (192.0.2.x) that
 * nothing connects to.
 */
class DeviceJobsTest {

    /**
     * The family and model that Retrieve Info fills in for the router kind; devices added directly
     * get the same pair so they sit where retrieved ones would.
     */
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
    void addDeviceRetrievesTheRouterAndSavesItInItsGroupFileAndTree() throws Exception {
        String own = DialogDriver.ownAddress();
        // Started before the dialog opens and stopped in finally even when an assertion fails, so
        // a later test's refused-connection check stays true.
        StandInDevice router = DialogDriver.standIn(StandInDevice.ROUTER);
        try {
            DialogDevice dialog = openDialog("ShowAddDeviceDialogAction");
            // The fields are filled on the event thread, and the call waits until they are set
            // before Retrieve Info is pressed.
            SwingUtilities.invokeAndWait(() -> fill(dialog, own, "manager", "friend"));
            retrieveInfo(dialog, routerName(own));
            assertEquals(FAMILY, dialog.txtFamily.getText());
            assertEquals(MODEL, dialog.txtModel.getText());
            // No group of this name existed beforehand, yet the device is saved in it below, so
            // choosing a new name makes Add create the group.
            SwingUtilities.invokeAndWait(() -> dialog.cmbGroup.setSelectedItem("Lab Add"));
            DialogDriver.press("Add");

            assertFalse(dialog.isShowing());
            Device saved = saved("Lab Add", own);
            assertEquals(MODEL, saved.getModelName());
            // The serial number comes from the device, not from the form.
            assertTrue(saved.getSerialNumber().startsWith("SI"), saved.getSerialNumber());
            assertEquals(routerName(own), saved.getSystemName());
            // The test never set the configuration file or the SNMP fields: the file is what the
            // device reports, and the SNMP values are the dialog's own defaults.
            assertEquals("boot.cfg", saved.getAssignedConfig());
            assertEquals(20, saved.getSnmpTimeout().intValue());
            assertEquals(3, saved.getSnmpRetries().intValue());
            assertEquals("public", saved.getSnmpReadCommunity());
            assertEquals(List.of(own), children("Lab Add"));
        } finally {
            DialogDriver.stop(router);
        }
    }

    @Test
    void editDeviceWithANewAddressRetrievesItAndClearsTheAuditTrailOnYes() throws Exception {
        String own = DialogDriver.ownAddress();
        StandInDevice router = DialogDriver.standIn(StandInDevice.ROUTER);
        try {
            addRouters("Lab Edit", "192.0.2.20");
            DialogDevice dialog = openEditDialog("Lab Edit", "192.0.2.20");
            // toString of the address panel gives the dotted address shown in the form.
            assertEquals("192.0.2.20", dialog.panelIpAddress.toString());
            assertEquals("sys-20", dialog.txtSystemName.getText());
            SwingUtilities.invokeAndWait(() -> dialog.panelIpAddress.setIpAddress(own));
            retrieveInfo(dialog, routerName(own));
            SwingUtilities.invokeAndWait(() -> dialog.cmbGroup.setSelectedItem("Lab Edit new"));
            // invokeLater because Apply opens a modal question, which is then answered from this
            // thread.
            SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Apply").doClick());
            assertTrue(DialogDriver.answer("Yes").contains("Do you wish to clear the Audit Trail?"));
            DialogDriver.waitUntil(() -> !dialog.isShowing());

            // The device moved to the new group, leaving the old group's file and tree node empty.
            assertTrue(readGroup("Lab Edit").isEmpty());
            Device saved = saved("Lab Edit new", own);
            assertEquals(routerName(own), saved.getSystemName());
            assertTrue(saved.getSerialNumber().startsWith("SI"), saved.getSerialNumber());
            assertEquals("Lab Edit new", saved.getGroup());
            // The Yes answer cleared the one audit trail entry addRouters gave the device.
            assertTrue(saved.getAuditTrails().isEmpty());
            assertTrue(children("Lab Edit").isEmpty());
            assertEquals(List.of(own), children("Lab Edit new"));
        } finally {
            DialogDriver.stop(router);
        }
    }

    @Test
    void editDeviceKeepsTheAuditTrailOnNoAndChangesNothingOnCancel() throws Exception {
        addRouters("Lab Edit b", "192.0.2.30");
        DialogDevice dialog = openEditDialog("Lab Edit b", "192.0.2.30");
        // The new address answers nothing, and no Retrieve Info is pressed, so Apply saves it
        // without connecting.
        SwingUtilities.invokeAndWait(() -> dialog.panelIpAddress.setIpAddress("192.0.2.31"));
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Apply").doClick());
        DialogDriver.press("No");
        DialogDriver.waitUntil(() -> !dialog.isShowing());
        // No kept the single audit trail entry.
        assertEquals(1, saved("Lab Edit b", "192.0.2.31").getAuditTrails().size());

        DialogDevice again = openEditDialog("Lab Edit b", "192.0.2.31");
        SwingUtilities.invokeAndWait(() -> again.panelIpAddress.setIpAddress("192.0.2.32"));
        SwingUtilities.invokeLater(() -> DialogDriver.button(again, "Apply").doClick());
        // The edit dialog itself has a Cancel button, so it is excluded when waiting for the
        // question.
        JDialog confirm = DialogDriver.waitForDialog(d -> d != again && DialogDriver.button(d, "Cancel") != null);
        SwingUtilities.invokeAndWait(() -> DialogDriver.button(confirm, "Cancel").doClick());
        // Cancel on the question returns to the edit dialog and saves nothing: the file and tree
        // keep the previous address.
        assertTrue(again.isShowing());
        assertEquals("192.0.2.31", readGroup("Lab Edit b").get(0).toString());
        assertEquals(List.of("192.0.2.31"), children("Lab Edit b"));
    }

    @Test
    void ipFieldTurnsLoopbackAndOutOfRangeFirstBytesIntoAllowedOnes() throws Exception {
        DialogDevice dialog = openDialog("ShowAddDeviceDialogAction");
        JTextField first = DialogDriver.all(dialog.panelIpAddress, JTextField.class).get(0);
        // Each pair is the first byte typed and what the field holds after the message: 127
        // becomes 126, 0 becomes 1, 224 becomes 223.
        for (String[] typed : new String[][] { { "127", "126" }, { "0", "1" }, { "224", "223" } }) {
            SwingUtilities.invokeLater(() -> first.setText(typed[0]));
            assertTrue(DialogDriver.answer("OK").contains(typed[0] + " is not a valid entry"));
            // Waits until the event thread has finished handling the refusal before the field is
            // read.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(typed[1], first.getText());
        }
    }

    @Test
    void retrieveInfoAndAddReportEveryInvalidFieldAndSaveNothing() throws Exception {
        DialogDevice dialog = openDialog("ShowAddDeviceDialogAction");
        DialogDriver.press("Retrieve Info");
        // One message lists every fault of the empty form, not only the first.
        String retrieve = DialogDriver.answer("OK");
        assertTrue(retrieve.contains("Failed. The device IP Address is empty."), retrieve);
        assertTrue(retrieve.contains("Failed. Missing Login Name."), retrieve);

        SwingUtilities.invokeAndWait(() -> {
            fill(dialog, "192.0.2.40", "manager", "friend");
            dialog.txtFamily.setText(FAMILY);
            dialog.txtModel.setText(MODEL);
            dialog.txtSerialNumber.setText("SI4");
            dialog.cmbGroup.setSelectedItem("Lab Add bad");
            // Both SNMP values are refused by Add, and so is the serial number; all three faults
            // come in one message.
            dialog.snmpTimeout.setValue(4);
            dialog.snmpRetryCount.setValue(31);
        });
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Add").doClick());
        String add = DialogDriver.answer("OK");
        assertTrue(add.contains("Failed. The device SNMP Timeout is invalid."), add);
        assertTrue(add.contains("Failed. The device SNMP Retry Count is invalid."), add);
        assertTrue(add.contains("Serial Number"), add);
        assertTrue(dialog.isShowing());
        // Nothing was saved: not even the new group's file exists.
        assertFalse(groupFile(FAMILY, "Lab Add bad").exists());
    }

    @Test
    void retrieveInfoReportsARefusedConnectionAndAWrongPasswordAndFillsNothing() throws Exception {
        String own = DialogDriver.ownAddress();
        DialogDevice dialog = openDialog("ShowAddDeviceDialogAction");
        SwingUtilities.invokeAndWait(() -> fill(dialog, own, "manager", "wrong"));
        // nothing listens on this machine's own address yet: the probe is refused at once
        DialogDriver.press("Retrieve Info");
        String refused = DialogDriver.answer("OK");
        assertTrue(refused.contains("Failed. Unable to connect."), refused);

        // Both device kinds must report the wrong password in the same words and leave family and
        // model empty.
        for (String kind : new String[] { StandInDevice.ROUTER, StandInDevice.L2 }) {
            StandInDevice device = DialogDriver.standIn(kind);
            try {
                DialogDriver.press("Retrieve Info");
                String wrong = DialogDriver.answer("OK");
                assertTrue(wrong.contains("Invalid Login Name or Password."), kind + ": " + wrong);
                assertEquals("", dialog.txtFamily.getText());
                assertEquals("", dialog.txtModel.getText());
            } finally {
                DialogDriver.stop(device);
            }
        }
    }

    @Test
    void retrieveInfoReadsAScriptBootConfiguration() throws Exception {
        String own = DialogDriver.ownAddress();
        StandInDevice router = DialogDriver.standIn(StandInDevice.ROUTER);
        try {
            // The device is prepared through the program's own Device class: a script
            // configuration file is created and set as the boot configuration.
            Device device = new Device(own);
            device.setLoginName("manager");
            device.setPassword("friend");
            device.setFamily(FAMILY);
            assertTrue(device.connect() && device.login());
            device.createConfigFile("run.scp");
            device.setConfigFile("run.scp");
            // Logs off before the dialog opens its own session to the same device.
            device.logoff();

            DialogDevice dialog = openDialog("ShowAddDeviceDialogAction");
            SwingUtilities.invokeAndWait(() -> fill(dialog, own, "manager", "friend"));
            retrieveInfo(dialog, routerName(own));
            // Retrieve Info shows the script file name the device now reports.
            assertEquals("run.scp", dialog.txtConfigFile.getText());
        } finally {
            DialogDriver.stop(router);
        }
    }

    // --- set-up through the program's own classes (DeviceGroupJobsTest's helpers), and reading its results ---

    static void fill(DialogDevice dialog, String ip, String login, String password) {
        dialog.panelIpAddress.setIpAddress(ip);
        dialog.txtLogin.setText(login);
        dialog.txtPassword.setText(password);
    }

    /** Presses Retrieve Info and waits until the device's system name is in the form and the wait box is gone. */
    static void retrieveInfo(DialogDevice dialog, String systemName) throws Exception {
        DialogDriver.press("Retrieve Info");
        DialogDriver.waitUntil(() -> TaskManager.isReady && systemName.equals(dialog.txtSystemName.getText()));
    }

    /** The system name a stand-in router gives itself: router-, then the last byte of its address. */
    static String routerName(String address) {
        // An address ending in .7 gives "router-7".
        return "router-" + address.substring(address.lastIndexOf('.') + 1);
    }

    static DialogDevice openDialog(String key) throws Exception {
        DialogDriver.run(key);
        // Waits for the DialogDevice itself, not for any other dialog that may open first.
        return (DialogDevice) DialogDriver.waitForDialog(d -> d instanceof DialogDevice);
    }

    static DialogDevice openEditDialog(String group, String ip) throws Exception {
        // Edit Device works on the device selected in the tree.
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
                // One entry, so the two outcomes differ: Yes empties the trail, No leaves one
                // entry.
                trails.add(new AuditTrail());
                device.setAuditTrail(trails);
                DataCollectionManager.addDevice(device);
            }
        });
    }

    static File groupFile(String family, String group) {
        // The same file naming as DeviceGroupJobsTest; FAMILY has no "/" to replace.
        return DeviceGroupJobsTest.groupFile(family, group);
    }

    static Group readGroup(String group) throws Exception {
        // Always reads from the FAMILY family, the one every device in this class belongs to.
        return DeviceGroupJobsTest.readGroup(groupFile(FAMILY, group));
    }

    static Device saved(String group, String ip) throws Exception {
        return DeviceGroupJobsTest.saved(FAMILY, group, ip);
    }

    static List<String> children(String group) throws Exception {
        // An empty list for a missing group as well as for an empty one, as
        // DeviceGroupJobsTest.children returns.
        return DeviceGroupJobsTest.children(FAMILY, group);
    }
}
