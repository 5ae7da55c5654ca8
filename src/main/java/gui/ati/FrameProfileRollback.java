/*
 * Shows a modal dialog, owned by the main frame, that lists the devices of the last saved
 * operation profile and starts rolling back those whose last audit trail allows it. One dialog
 * instance is built lazily and reused. Each getInstance call reloads the saved ProfileRollback,
 * refills the shared static table model and text fields, and rebuilds the list of DeviceRollback
 * objects. The Start button hands that list and the profile to DialogProfileRollbackProgress, with
 * TaskManager.isReady set false until the hand-off returns or fails.
 */
package gui.ati;

import com.fenvetec.AuditTrail;
import com.fenvetec.DataCollection;
import com.fenvetec.Device;
import com.fenvetec.DeviceRollback;
import com.fenvetec.ProfileRollback;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

/**
 * This class represents the dialog for rolling back the last operation profile
 * 
 */
public class FrameProfileRollback extends JDialog {
    private static final GuiResources rscGui = new GuiResources();

    private static final GenMsgResources rscMsg = new GenMsgResources();

    JTable tblRollback = new JTable();

    /**
     * Column titles are read once, when the class loads, and become the header of the model below.
     */
    private static final String[] tblHeader = {
            FrameProfileRollback.rscGui.getString("rollbackProfile.col.0"),
            FrameProfileRollback.rscGui.getString("rollbackProfile.col.1") };

    /**
     * The model is static, so it is shared by every opening of the dialog. getInstance empties it
     * with setRowCount(0) before adding rows; without that, rows from an earlier opening would
     * remain.
     */
    private static DefaultTableModel tblModel = new DefaultTableModel(new Object[0][],
            tblHeader) {
        // Both columns report String. The class object is looked up once through classForName and
        // cached in stringClass, so the second element reuses the first lookup.
        Class types[] = { stringClass == null ? (stringClass = classForName("java.lang.String"))
                : stringClass,
                stringClass == null ? (stringClass = classForName("java.lang.String"))
                        : stringClass };

        public Class getColumnClass(int columnIndex) {
            return types[columnIndex];
        }

        // Every cell is read-only; the table only displays device addresses and rollback details.
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private MultiLineTableCellRenderer tblCellRenderer = new MultiLineTableCellRenderer();

    private JButton btnStart = new JButton(rscGui.getString("btnStart"));

    private JButton btnCancel = new JButton(rscGui.getString("btnCancel"));

    // The TextFields that will contain the information for the rollback
    private static JTextField operationProfile = new JTextField(40);

    /**
     * Three rows by 40 columns; wrapping is turned on in layoutComponents, and a vertical scroll
     * bar always shows for longer text.
     */
    private static JTextArea operationProperties = new JTextArea(3, 40);

    private static JTextField dateTime = new JTextField(40);

    /**
     * Holds only the devices that can be rolled back, so its indices do not match table rows. A
     * device shown as not loaded or not rollbackable has a row but no element here. start uses
     * this vector, not the table.
     */
    private static Vector deviceRollbackData;

    /**
     * Profile loaded by the latest getInstance call; start passes it on to the progress dialog.
     */
    private static ProfileRollback profileRollback;

    /**
     * Single dialog instance. It stays null until the first getInstance call, which
     * isFrameOperationRollbackVisible relies on.
     */
    private static FrameProfileRollback frameOperationRollback;

    static Class stringClass;

    /**
     * Default constructor.
     */
    private FrameProfileRollback() {
        // The third argument true makes the dialog modal over the main frame.
        super(FrameMain.getInstance(), rscGui.getString("rollbackProfile.dialog.title"),
                true);

        try {
            jbInit();
        } catch (Exception e) {
            // Layout errors are only printed; the instance is still created and returned.
            e.printStackTrace();
        }
    }

    /**
     * Returns the instance of FrameProfileRollback, refreshed with the saved
     * rollback profile
     * 
     * @throws Exception all possible exceptions
     * @return frameOperationRollback : instance of the class
     */
    public static FrameProfileRollback getInstance() throws Exception {
        // if an instance has not yet been made
        if (frameOperationRollback == null) {
            // create an instance of the class
            frameOperationRollback = new FrameProfileRollback();
        }

        // created the instance of ProfileRollback
        profileRollback = new ProfileRollback();

        // load the saved rollback profile
        profileRollback.load();

        // sets the values for the Field Operation
        operationProfile.setText(profileRollback.getOperationProfile());

        // setValues for the field displaying date and time of the profile
        dateTime.setText(profileRollback.getDateTime());

        // get the device rollback list
        Vector strDevices = profileRollback.getDevices();
        AuditTrail audit;
        // Rebuilt on each call so devices from an earlier load never carry over.
        deviceRollbackData = new Vector();
        DataCollection dc = DataCollectionManager.getDataCollection();
        tblModel.setRowCount(0);

        // loop through the devices saved for rollback
        for (int ctr = 0; ctr < strDevices.size(); ctr++) {
            // Any exception while finding a device or reading its audit trail marks only that row
            // as not loaded; the loop goes on with the next address.
            try {
                // gets the device from the DataCollection
                Device device = dc.getDeviceByIPAddress(strDevices.elementAt(ctr)
                        .toString());

                // get the last audit trail
                audit = device.getLastAuditTrail();

                // A device gets a DeviceRollback and a details row only if it has a last audit
                // trail that reports rollback as possible; otherwise its row says it cannot be
                // rolled back.
                if ((audit != null) && (audit.isRollbackPossible())) {
                    DeviceRollback deviceRollback = new DeviceRollback(profileRollback
                            .getThreadGroup(), device);

                    // add to the table
                    tblModel.addRow(new String[] { strDevices.elementAt(ctr).toString(),
                            deviceRollback.getRollbackDetails() });

                    // add the device to deviceRollbackData so that we could easily
                    // retrieve the device rollbacks
                    deviceRollbackData.addElement(deviceRollback);
                } else {
                    tblModel.addRow(new String[] {
                            strDevices.elementAt(ctr).toString(),
                            rscGui.getString("rollbackProfile.cannotRollback") });
                }
            } catch (Exception exception) {
                tblModel.addRow(new String[] {
                        strDevices.elementAt(ctr).toString(),
                        rscGui.getString("rollbackProfile.deviceNotLoaded") });
                exception.printStackTrace();
            }
        }

        // The displayed text starts from the audit trail's readable form of the saved properties
        // and is then reshaped for some profile types below.
        String displayableProp = AuditTrail.getDisplayableOperationProperties(profileRollback
                .getOperationProperties());

        // For a Configuration profile with no ATR device, only the text from "Server" up to the
        // next blank is kept, and " Protocol=TFTP" is appended. For example, "Mode=Get
        // Server=host1 File=a" is cut to "Server=host1 File=a"; the blank at 12 leaves
        // "Server=host1", giving "Server=host1 Protocol=TFTP".
        if ((profileRollback.getOperationProfile().indexOf("Configuration") >= 0)
                && (profileRollback.getATRDevice().length() == 0)) {
            displayableProp = displayableProp.substring(displayableProp.indexOf("Server"));

            int indexOfBlank = displayableProp.indexOf(" ");
            displayableProp = displayableProp.substring(0, indexOfBlank) + " Protocol=TFTP";
        }

        // When the profile is operation.5 and the audit trail's script name ends in "cfg",
        // "Filename=" plus that name is put in front, with no separator before the existing text.
        if (profileRollback.getOperationProfile().equals(rscGui.getString("operation.5"))
                && AuditTrail.getForScript().endsWith("cfg")) {
            displayableProp = "Filename=" + AuditTrail.getForScript() + displayableProp;
        }

        if (profileRollback.getOperationProfile().equals(rscGui.getString("operation.5"))) {
            // Everything from "Install=Preferred" to the end is replaced by "Install=Execute"; any
            // text after that marker is dropped.
            if (displayableProp.indexOf("Install=Preferred") >= 0) {
                displayableProp = displayableProp.substring(0, displayableProp
                        .indexOf("Install=Preferred"))
                        + "Install=Execute";
            }

            // Likewise "Install=Default" and all that follows it become "Install=Upload".
            if (displayableProp.indexOf("Install=Default") >= 0) {
                displayableProp = displayableProp.substring(0, displayableProp
                        .indexOf("Install=Default"))
                        + "Install=Upload";
            }

            // Cuts out " Reboot=" (8 characters) plus the 2 characters after it. For example, in
            // "A=1 Reboot=No X=2" the marker is at 3, so "A=1" is kept and joined to the text from
            // 13, " X=2", giving "A=1 X=2".
            displayableProp = displayableProp.substring(0, displayableProp
                    .indexOf(" Reboot="))
                    + displayableProp.substring(displayableProp.indexOf(" Reboot=") + 10);
        }

        // sets the value for the Field Operation Properties
        operationProperties.setText(displayableProp);

        // The same instance is returned on every call; this method does not make it visible.
        return frameOperationRollback;
    }

    /**
     * This method lays out the components and adds the listeners.
     */
    private void jbInit() throws Exception {
        layoutComponents();

        // Centering comes after layoutComponents because centerWindow needs the size that pack has
        // already set.
        FrameMain.getInstance().centerWindow(this);

        // Adds listener for start button.
        btnStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                start();
            }
        });

        // Adds listener for cancel button.
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // Resizing the dialog, or releasing the mouse on the table header, resets every row to 16
        // pixels high.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                tblRollback.setRowHeight(16);
            }
        });

        tblRollback.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                tblRollback.setRowHeight(16);
            }
        });
    }

    /**
     * Places all components to appropriate panels.
     */
    private void layoutComponents() {
        tblRollback.setModel(tblModel);
        tblRollback.setRowSelectionAllowed(true);
        tblRollback.setColumnSelectionAllowed(false);
        tblRollback.setPreferredScrollableViewportSize(new Dimension(400, 250));

        // Disables the reordering of columns, allows their resizing.
        tblRollback.getTableHeader().setReorderingAllowed(false);
        tblRollback.getTableHeader().setResizingAllowed(true);

        // Runs after setModel, so the column model already holds both columns when each is given
        // the multi-line renderer.
        for (int i = 0; i < tblRollback.getColumnCount(); i++) {
            tblRollback.getColumnModel().getColumn(i).setCellRenderer(tblCellRenderer);
        }

        operationProperties.setLineWrap(true);
        operationProperties.setWrapStyleWord(true);

        // A JTextArea would otherwise take Tab as input. Making plain Tab and Shift+Tab its
        // traversal keys lets the keyboard move focus into and out of the read-only text area.
        Set forwardTraversalKeys = new HashSet();
        forwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));

        operationProperties.setFocusTraversalKeys(
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardTraversalKeys);

        Set backwardTraversalKeys = new HashSet();
        backwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
                KeyEvent.SHIFT_MASK));

        operationProperties.setFocusTraversalKeys(
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardTraversalKeys);

        // disable these boxes so that the user can't make any changes in them
        operationProfile.setEditable(false);
        operationProfile.setBackground(Color.lightGray);

        operationProperties.setEditable(false);
        operationProperties.setBackground(Color.lightGray);

        dateTime.setEditable(false);
        dateTime.setBackground(Color.lightGray);

        // Constructs the panels.
        JPanel panelButtonStart = new JPanel();
        btnStart.setPreferredSize(new Dimension(80, 27));
        btnCancel.setPreferredSize(new Dimension(80, 27));
        panelButtonStart.add(btnStart);
        panelButtonStart.add(btnCancel);

        // Puts the button in the west position.
        JPanel panelButton = new JPanel(new BorderLayout());
        panelButton.add(panelButtonStart, BorderLayout.WEST);

        // Sets all components in the content pane.
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel panelOperationProfile = new JPanel(new VerticalFlowLayout(0, 0, 5, true,
                false));
        panelOperationProfile.add(new JLabel(rscGui
                .getString("rollbackProfile.operationProfile.label")));
        panelOperationProfile.add(operationProfile);

        JPanel panelOperationProperties = new JPanel(new VerticalFlowLayout(0, 0, 5,
                true, false));
        panelOperationProperties.add(new JLabel(rscGui
                .getString("rollbackProfile.operationProperties.label")));

        JScrollPane scrollOperationProperties = new JScrollPane(operationProperties,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Keeps the always-shown scroll bar out of the Tab order.
        scrollOperationProperties.getVerticalScrollBar().setFocusable(false);
        panelOperationProperties.add(scrollOperationProperties);

        JPanel panelDateTime = new JPanel(new VerticalFlowLayout(0, 0, 5, true, false));
        panelDateTime.add(new JLabel(rscGui.getString("rollbackProfile.dateTime.label")));
        panelDateTime.add(dateTime);

        JPanel panelOperation = new JPanel(new VerticalFlowLayout(0, 0, 5, true, false));
        panelOperation.add(panelOperationProfile);
        panelOperation.add(panelOperationProperties);
        panelOperation.add(panelDateTime);

        contentPane.add(panelOperation, BorderLayout.NORTH);
        contentPane.add(panelButton, BorderLayout.SOUTH);
        contentPane.add(new JScrollPane(tblRollback), BorderLayout.CENTER);
        // pack sizes the dialog from the preferred sizes of its parts before jbInit centers it.
        pack();

        // The content pane's minimum size is pinned to its packed preferred size.
        contentPane.setMinimumSize(contentPane.getPreferredSize());
    }

    /**
     * Checkes if this frame is visible.
     * 
     * @return <code>true</code> if visible; <code>false</code> otherwise.
     */
    public static boolean isFrameOperationRollbackVisible() {
        // Answers without creating the dialog; before the first getInstance call the result is
        // false.
        if (frameOperationRollback == null) {
            return false;
        } else {
            return frameOperationRollback.isVisible();
        }
    }

    /**
     * Starts the rollback of the devices that can be rolled back.
     */
    private void start() {
        try {
            // Cleared while the progress dialog is opened; the finally block sets it true again
            // whether that succeeds or throws.
            TaskManager.isReady = false;
            // get devices with audit trail
            if (deviceRollbackData.size() > 0) {
                // deviceRollbackData holds only rollbackable devices, so an empty vector means
                // nothing can be rolled back, and an error message is shown instead.
                new DialogProfileRollbackProgress(profileRollback, deviceRollbackData);
            } else {
                JOptionPane.showMessageDialog(this, rscMsg
                        .getString("info.noRollbackDevices"), rscMsg
                        .getString("title.error"), JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            // Any failure is reported with the exception's message in an error box.
            JOptionPane.showMessageDialog(this, e.getMessage(), rscMsg
                    .getString("title.error"), JOptionPane.ERROR_MESSAGE);
        } finally {
            TaskManager.isReady = true;
        }
    }

    /** Calls Class.forName and throws NoClassDefFoundError on error */
    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the method can
        // be called from field initializers such as the model's column types.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
