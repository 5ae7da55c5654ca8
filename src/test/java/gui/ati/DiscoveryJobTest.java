package gui.ati;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.fenvetec.Device;

import standin.StandInDevice;

/**
 * Device discovery through DialogDiscover (ThreadPool, DeviceDiscoveryThread, DeviceDAO, the
 * Summary Report), over a range of this machine's own address, where a stand-in answers, and the
 * address next to it, where nothing does. The scan runs after the checks, which expect no network
 * in the dialog's list yet.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class DiscoveryJobTest {

    @BeforeAll
    static void startProgram() throws Exception {
        DialogDriver.startProgram();
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        DialogDriver.closeLeftWindows();
    }

    @Test
    void scanTriesEveryAccountOnEachAddressAndFilesWhatAnswersUnderItsFamily() throws Exception {
        String own = DialogDriver.ownAddress();
        String prefix = own.substring(0, own.lastIndexOf('.') + 1);
        int last = Integer.parseInt(own.substring(prefix.length()));
        // Normally the neighbour is one above, but at 254 it is one below (253), so the range
        // 253..254 stays inside the /24 and never reaches .255.
        int next = last < 254 ? last + 1 : last - 1;
        String nobody = prefix + next;
        StandInDevice router = DialogDriver.standIn(StandInDevice.ROUTER);
        String report;
        try {
            DialogDriver.run("DiscoverDevicesAction");
            DialogDiscover dialog = (DialogDiscover) DialogDriver.waitForDialog(d -> d instanceof DialogDiscover);
            // Every field is set inside one event-thread task, so Add sees the whole range at
            // once. The login field holds comma-separated entries that the scan will try on each
            // address.
            SwingUtilities.invokeAndWait(() -> {
                dialog.btnSetOfNodes.doClick();
                dialog.txtIpAdd.setText(prefix + "0");
                dialog.txtNetmask.setText("255.255.255.0");
                dialog.txtStartIpAdd.setText(prefix + Math.min(last, next));
                dialog.txtEndIpAdd.setText(prefix + Math.max(last, next));
                DialogDriver.button(dialog, "Add").doClick();
                dialog.txtTelnetLogin.setText("manager,wrong manager,friend");
                dialog.txtSNMPReadComm.setText("public");
            });
            report = scan(dialog);
        } finally {
            router.stop();
        }
        assertTrue(report.contains(own + " \tThe device has been successfully added."), report);
        assertTrue(report.contains(nobody + " \tFailed. Unable to connect."), report);
        Device found = DeviceGroupJobsTest.saved("AT-AR400S", "AT-AR400S", own);
        assertEquals("AT-AR450S", found.getModelName());
        assertEquals("router-" + last, found.getSystemName());
        assertEquals("boot.cfg", found.getAssignedConfig());
        assertTrue(found.getSerialNumber().startsWith("SI"), found.getSerialNumber());
        // Only the answering address is filed; the neighbour that failed to connect adds nothing
        // to the group.
        assertEquals(List.of(own), DeviceGroupJobsTest.children("AT-AR400S", "AT-AR400S"));

        // the dialog keeps the network and the accounts: scan again with a layer-2 switch there
        StandInDevice l2 = DialogDriver.standIn(StandInDevice.L2);
        try {
            DialogDriver.run("DiscoverDevicesAction");
            report = scan((DialogDiscover) DialogDriver.waitForDialog(d -> d instanceof DialogDiscover));
            assertTrue(report.contains(own + " \tThe device has been successfully added."), report);
            assertEquals("AT-8524M", DeviceGroupJobsTest.saved("AT-8500", "AT-8500", own).getModelName());
            assertEquals("l2-" + last, DeviceGroupJobsTest.saved("AT-8500", "AT-8500", own).getSystemName());
        } finally {
            // DialogDriver.stop also deletes the device at the own address, so the next test finds
            // none there.
            DialogDriver.stop(l2);
        }
    }

    /** Presses Start Scan and returns the text of the Summary Report that ends the discovery. */
    static String scan(DialogDiscover dialog) throws Exception {
        // invokeLater keeps the test thread free to poll while the click's handler runs.
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Start Scan").doClick());
        // Polls for up to 30 s until the report frame is found.
        DialogDriver.waitUntil(() -> DeviceGroupJobsTest.report() != null);
        FrameReport frame = DeviceGroupJobsTest.report();
        String text = DialogDriver.text(frame);
        // The frame is disposed on the event thread before returning, so no report stays showing
        // for a later scan.
        DialogDriver.onEdt(frame::dispose);
        return text;
    }

    @Test
    void discoverDialogChecksLoginsAndNetworksBeforeAnyScan() throws Exception {
        DialogDriver.run("DiscoverDevicesAction");
        DialogDiscover dialog = (DialogDiscover) DialogDriver.waitForDialog(d -> d instanceof DialogDiscover);
        // The first table in the dialog lists the added networks, and its row count stays 0 while
        // Add is refused.
        JTable networks = DialogDriver.all(dialog, JTable.class).get(0);

        SwingUtilities.invokeAndWait(() -> {
            dialog.btnSetOfNodes.doClick();
            // Addresses in 127.x are refused, so both the network and its start address are
            // reported in one message.
            dialog.txtIpAdd.setText("127.0.0.0");
            dialog.txtNetmask.setText("255.255.255.0");
            dialog.txtStartIpAdd.setText("127.0.0.16");
            dialog.txtEndIpAdd.setText("127.0.0.18");
        });
        // Add shows a modal message. Clicking it with invokeAndWait would block the test thread,
        // which is the thread that must press OK.
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Add").doClick());
        String loopback = DialogDriver.answer("OK");
        assertTrue(loopback.contains("Failed. Invalid IP Address."), loopback);
        assertTrue(loopback.contains("Failed. Invalid Start IP Address."), loopback);
        assertEquals(0, networks.getRowCount());

        SwingUtilities.invokeAndWait(() -> {
            dialog.txtIpAdd.setText("192.0.2.0");
            // A start address above the end address, for example 12 against 10, is refused as a
            // range.
            dialog.txtStartIpAdd.setText("192.0.2.12");
            dialog.txtEndIpAdd.setText("192.0.2.10");
        });
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Add").doClick());
        assertTrue(DialogDriver.answer("OK").contains("Failed. Invalid IP address range."));
        assertEquals(0, networks.getRowCount());

        SwingUtilities.invokeAndWait(() -> {
            dialog.txtTelnetLogin.setText("manager");
            dialog.txtSNMPReadComm.setText("private");
        });
        // With the network table still empty, a single login gives both the login and the
        // missing-range messages, and the dialog stays open.
        SwingUtilities.invokeLater(() -> DialogDriver.button(dialog, "Start Scan").doClick());
        String scan = DialogDriver.answer("OK");
        assertTrue(scan.contains("Failed. Telnet Login is invalid."), scan);
        assertTrue(scan.contains("Failed. No IP ranges to scan."), scan);
        assertTrue(dialog.isShowing());

        // Cancel keeps the access settings for the next discovery
        SwingUtilities.invokeAndWait(() -> dialog.txtTelnetLogin.setText("admin,secret"));
        DialogDriver.press("Cancel");
        DialogDriver.run("DiscoverDevicesAction");
        DialogDiscover again = (DialogDiscover) DialogDriver.waitForDialog(d -> d instanceof DialogDiscover);
        assertEquals("admin,secret", again.txtTelnetLogin.getText());
        assertEquals("private", again.txtSNMPReadComm.getText());
    }
}
