/*
 * Runs a profile rollback across a list of devices and shows its progress in a modal dialog. The
 * constructor builds the layout, with one table row per DeviceRollback, then starts the rollback
 * and a 250 ms Swing timer before showing the dialog. Each timer tick reads how many threads are
 * still active in the rollback's thread group, refreshes every status cell, and moves the progress
 * bar and counter forward. When no devices remain running, the dialog writes per-device and
 * summary logs and records audit trails. It then disposes the profile rollback frame and enables
 * Close, which is the only way to dismiss the dialog. TaskManager.isReady stays false from start
 * until the dialog is closed.
 */
package gui.ati;

import com.fenvetec.Device;
import com.fenvetec.DeviceRollback;
import com.fenvetec.OperationStatus;
import com.fenvetec.ProfileRollback;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

public class DialogProfileRollbackProgress extends JDialog {
  /*
  Global Variables
   */
  private static GuiResources rscGui = new GuiResources();
  private static final GenMsgResources rscMsg = new GenMsgResources();

  private JProgressBar progress = new JProgressBar();
  /**
   * Frames of the spinner text that the timer cycles through, one frame per tick.
   */
  private static final String[] ANIMATION_STRINGS = new String[] {" | ", " / ", " - ", " \\ "};
  private JLabel statusInfo = new JLabel(rscGui.getString("rollbackProfile.running"));
  private JLabel progressInfo = new JLabel();
  private JLabel animate = new JLabel(ANIMATION_STRINGS[0]);
  private JButton close = new JButton(rscGui.getString("btnClose"));

  /**
   * Holds the text put in each row's status column when the table is first filled, and is reused
   * as a scratch value by updateDeviceMessage.
   */
  private String tempDeviceStatus = "Idle";

  private JTable tblMonitor = new JTable();
  private static final String[] tblHeader = new String[] {
    rscGui.getString("rollbackProfileProgress.col.0"),
    rscGui.getString("rollbackProfileProgress.col.1")};

  /**
   * Static, so every instance of this dialog shares one model; layoutComponents therefore clears
   * its rows before refilling. Both columns hold strings and no cell can be edited.
   */
  private static DefaultTableModel tblModel = new DefaultTableModel(new Object[][] {}, tblHeader) {
    Class[] types = new Class[] {
      String.class, String.class
    };

    public Class getColumnClass(int columnIndex) {
      return types[columnIndex];
    }

    public boolean isCellEditable(int row, int column) {
      return false;
    }
  };

  /**
   * Position i holds the display text for device state i; for example, index 9 is connection
   * failed, matching the state numbers noted in logDeviceMessage. updateDeviceMessage reads this
   * array directly with the state as the index.
   */
  private static String[] strStatus = new String[] {
          rscGui.getString("progress.status.idle"),
          rscGui.getString("progress.status.connecting"),
          rscGui.getString("progress.status.logging_in"),
          rscGui.getString("progress.status.loading"),
          rscGui.getString("progress.status.enabling"),
          rscGui.getString("progress.status.installing"),
          rscGui.getString("progress.status.rebooting"),
          rscGui.getString("progress.status.successful"),
          rscGui.getString("progress.status.failed"),
          rscGui.getString("progress.status.connection_failed"),
          rscGui.getString("progress.status.login_failed"),
          rscGui.getString("progress.status.aborted"),
          rscGui.getString("progress.status.setting_config"),
          rscGui.getString("progress.status.setting_help"),
          rscGui.getString("progress.status.setting_gui"),
          rscGui.getString("progress.status.flash_compact"),
          rscGui.getString("progress.status.running")};

  /**
   * One DeviceRollback per table row, in the same order, so a vector index is also the table row
   * index.
   */
  private Vector deviceRollbackData;
  private ProfileRollback profileRollback;

  private javax.swing.Timer timer;

  /*
  Class Constructors
   */
  public DialogProfileRollbackProgress(ProfileRollback profileRollback, Vector deviceRollbackData) {
    // Modal and owned by the main frame, so show() at the end of the constructor blocks until
    // dispose() is called.
    super(FrameMain.getInstance(), rscGui.getString("rollbackProfile.dialog.title"), true);

    try {
      this.deviceRollbackData = deviceRollbackData;
      this.profileRollback = profileRollback;

      // init starts the rollback and the timer before show(); because show() blocks on a modal
      // dialog, anything placed after it would run only once the dialog closes.
      init();

      show();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /*
  Private Methods
   */
  private void init() throws Exception {
    layoutComponents();

    // The window close box does nothing and Close starts disabled, so the dialog cannot be
    // dismissed until the timer sees every device finish.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    close.setEnabled(false);
    close.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    });

    addWindowListener(new WindowAdapter() {
      // respond to window shut down
      public void windowClosing(WindowEvent e) {
        closeWindow();
      }
    });

    timer = new javax.swing.Timer(250, new ActionListener() {
      // Devices still counted as running; it starts at the full device count and only decreases,
      // when a tick sees fewer active threads.
      int runningDeviceCount = deviceRollbackData.size();
      int animateIndex = 0;

      public void actionPerformed(ActionEvent e) {
        int activeCount = profileRollback.getThreadGroup().activeCount();

        /**
         * When the thread group reports more threads than there are devices,
         * the device count is subtracted to get the number of running devices.
         */
        if(activeCount > deviceRollbackData.size()) {
          // Example: with 4 devices and 6 active threads, 2 devices are taken as still running.
          activeCount -= deviceRollbackData.size();
        }

        // The table is refreshed on every tick, including the last one, so final states are in
        // place before logging.
        updateDeviceMessage();

        if(runningDeviceCount == 0) {
          timer.stop();

          animate.setText("");
          statusInfo.setText(MessageFormat.format(rscGui.getString("progress.done"), getTitle()));
          progress.setVisible(false);
          close.setEnabled(true);

          // Also replaces progressInfo with the success and failure summary.
          logDeviceMessage();

          /**
           * Close the profile rollback frame.
           */
          try {
            FrameProfileRollback.getInstance().dispose();
          }
          catch(Exception ex) {
            ex.printStackTrace();
          }
          return;
        }
        else if(runningDeviceCount > activeCount) {
          progressInfo.setText(MessageFormat.format(rscGui.getString("rollbackProfile.progress"),
            String.valueOf(deviceRollbackData.size() - activeCount), String.valueOf(deviceRollbackData.size())));
          progress.setValue(progress.getValue() + runningDeviceCount - activeCount);

          runningDeviceCount = activeCount;
        }

        // Indexes 0 to 3 show a frame; at 4 the tick only resets the index, so the last frame
        // stays on screen for two ticks.
        if(animateIndex < ANIMATION_STRINGS.length) {
          animate.setText(ANIMATION_STRINGS[animateIndex++]);
        }
        else {
          animateIndex = 0;
        }
      }
    });

    progressInfo.setText(MessageFormat.format(rscGui.getString("rollbackProfile.progress"), "0",
      String.valueOf(deviceRollbackData.size())));
    // The rollback runs on its own threads; the timer only watches them through the thread group.
    profileRollback.start(deviceRollbackData);

    timer.start();

    // Set back to true only by closeWindow, after the run has finished.
    TaskManager.isReady = false;

    setResizable(false);
    pack();
    validate();
    FrameMain.getInstance().centerWindow(this);
  }

  private void layoutComponents() throws Exception {
    JPanel labelPane;
    JPanel contentPane;
    JPanel closeButtonPane;
    JPanel buttonPane;

    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());

    animate.setFont(new Font("", Font.BOLD, 20));
    animate.setOpaque(true);

    labelPane = new JPanel(new VerticalFlowLayout(0, 0, 5, true, false));
    labelPane.add(statusInfo);
    labelPane.add(progressInfo);
    labelPane.add(animate);
    labelPane.add(progress);
    
    progress.setValue(0);
    progress.setStringPainted(true);
    // The maximum equals the device count, so each finished device moves the bar one step.
    progress.setMaximum(deviceRollbackData.size());
    progress.setMaximumSize(new Dimension(250, 20));
    progress.setSize(new Dimension(250, 20));
    
    /**
     * Table for displaying the result
     */
    tblMonitor.setModel(tblModel);
    tblMonitor.setRowSelectionAllowed(true);
    tblMonitor.setColumnSelectionAllowed(false);
    tblMonitor.setPreferredScrollableViewportSize(new Dimension(600, 400));
    tblMonitor.getTableHeader().setReorderingAllowed(false);
    tblMonitor.getTableHeader().setResizingAllowed(true);
    // The shared static model may still hold rows from an earlier dialog, so it is emptied before
    // one row per device is added in vector order.
    tblModel.setRowCount(0);
    
    for (int ctr = 0; ctr < deviceRollbackData.size(); ctr++) {
      DeviceRollback deviceRollback = (DeviceRollback) deviceRollbackData.elementAt(ctr);

      tblModel.addRow(new String[] {deviceRollback.getDevice().toString(), tempDeviceStatus});
    }

    close.setPreferredSize(new Dimension(80, 27));
    closeButtonPane = new JPanel(new BorderLayout());
    closeButtonPane.add(close, BorderLayout.CENTER);

    buttonPane = new JPanel();
    buttonPane.add(closeButtonPane);

    contentPane.add(labelPane, BorderLayout.NORTH);
    contentPane.add(buttonPane, BorderLayout.SOUTH);
    contentPane.add(new JScrollPane(tblMonitor), BorderLayout.CENTER);
  }

  /**
   * Acts only once Close is enabled, which happens after the run ends; earlier calls from the
   * window close box do nothing.
   */
  final void closeWindow() {
    try {
      if(close.isEnabled()) {
        dispose();

        TaskManager.isReady = true;
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds the log panel from scratch: each device's own messages are logged, followed by a
   * status line chosen from its final state, an audit trail entry and a device update. A summary
   * block follows at the end. Aborted devices are counted as failures.
   */
  private void logDeviceMessage() {
    try {
      PanelLogs panelLogs = PanelLogs.getInstance();
      int success = 0;
      int fail = 0;

      panelLogs.clearLogs();
      panelLogs.appendLog(MessageFormat.format(rscMsg.getString("log.begin"), getTitle()));

      for(int ctr = 0; ctr < deviceRollbackData.size(); ctr++) {
        DeviceRollback deviceRollback = (DeviceRollback) deviceRollbackData.elementAt(ctr);
        
        // Let's get the corresponding message from the device object
        Device device = deviceRollback.getDevice();
        String[] msg = device.getMessage();
        // Left empty until one of the state branches below sets it.
        String status = "";

        /**
         * Log messages that will be displayed at the console
         */
        for (int j = 0; j < msg.length; j++)
          panelLogs.appendLog(msg[j]);

        // 7: successful
        if(device.getState() == OperationStatus.DONE_SUCCEED) {
          success++;
          status = rscMsg.getString("log.deviceSuccess");
          device.addNewAuditTrail(rscGui.getString("rollback.operationTitle"), status,
            device.getDateLastProfileStarted(), deviceRollback.getRollbackDetails());
        }
        else {
          fail++;

          // 11: aborted
          if(device.getState() == OperationStatus.DONE_ABORTED) {
            status = rscMsg.getString("log.deviceAbort");
            device.addNewAuditTrail(rscGui.getString("rollback.operationTitle"), status,
              device.getDateLastProfileStarted(), deviceRollback.getRollbackDetails());
          }
          else {
            // 9: connection failed
            if(device.getState() == OperationStatus.DONE_CONNECT_FAILED) {
              status = rscMsg.getString("log.deviceConnectFail");
            }
            // 10: login failed
            else if(device.getState() == OperationStatus.DONE_LOGIN_FAILED) {
              status = rscMsg.getString("log.deviceLoginFail");
              
              // Special handling to catch privilege violations
              if(device.checkUserPrivilege()) {
                // Replaces the login-failure text when the device reports a privilege problem.
                status = rscMsg.getString("log.devicePrivilegeViolation");
              }
            }
            else {
              status = rscMsg.getString("log.deviceFail");
            }

            // For connection, login and other failures, the audit trail records the generic
            // failure text, while the log line gets the more specific status chosen above.
            device.addNewAuditTrail(rscGui.getString("rollback.operationTitle"),
              rscMsg.getString("log.deviceFail"), device.getDateLastProfileStarted(),
              deviceRollback.getRollbackDetails());
          }
        }

        panelLogs.appendLog(status);
        DataCollectionManager.editSelectedDevice(device);
        panelLogs.appendLog(rscMsg.getString("log.end"));
      }

      // Log the summary of connection status
      Object[] sumParam = {
        new Integer(deviceRollbackData.size()),
        new Integer(success),
        new Integer(fail)
      };

      panelLogs.appendLog(rscMsg.getString("log.summaryTitle"));
      panelLogs.appendLog(MessageFormat.format(rscMsg.getString("log.summary"), sumParam));
      panelLogs.appendLog(rscMsg.getString("log.end"));

      /**
       * Display the progress status summary in the dialog
       */
      progressInfo.setText(MessageFormat.format(rscGui.getString("progress.summary"), sumParam));
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Maps each device to its status cell. Success is checked first, then states 9 to 11 (failure
   * with a reason), then 8 (plain failure); anything else shows the live status.
   */
  private synchronized void updateDeviceMessage() {
    final int STATUS_COL = 1;

    for (int ctr = 0; ctr < deviceRollbackData.size(); ctr++) {
      DeviceRollback deviceRollback = (DeviceRollback) deviceRollbackData.elementAt(ctr);

      // Success comes from the DeviceRollback itself rather than from the device state, so it
      // takes precedence over any state.
      if (deviceRollback.isSuccess())
        tblMonitor.setValueAt(rscMsg.getString("msg.rollbackSuccessful"), ctr, STATUS_COL);
      else if (deviceRollback.getDevice().getState() > 8 && deviceRollback.getDevice().getState() < 12) {

        /**
         * Special handling to catch privilege violations
         */
        if(deviceRollback.getDevice().getState() == OperationStatus.DONE_LOGIN_FAILED
          && deviceRollback.getDevice().checkUserPrivilege()) {
          tblMonitor.setValueAt(rscMsg.getString("msg.rollbackFailed") + " - " +
            rscGui.getString("progress.status.privilege_violation") + ".", ctr, STATUS_COL);
        }
        else {
          // State values 9 to 11 fall inside the 17-entry strStatus array, so the lookup stays in
          // range.
          tblMonitor.setValueAt(rscMsg.getString("msg.rollbackFailed") + " - " +
              strStatus[deviceRollback.getDevice().getState()] + ".", ctr,  STATUS_COL);
        }
      } else if (deviceRollback.getDevice().getState() == OperationStatus.DONE_FAILED) {
        tblMonitor.setValueAt(rscMsg.getString("msg.rollbackFailed") + ".", ctr, STATUS_COL);
      } else {
        // Reset on each pass so a row at IDLE shows the literal "Idle"; other live states get
        // their text from FrameDeviceRollback.
        tempDeviceStatus = "Idle";

        if(deviceRollback.getDevice().getState() != OperationStatus.IDLE)
          tempDeviceStatus = FrameDeviceRollback.getStatus(deviceRollback.getStatus());

        tblMonitor.setValueAt(tempDeviceStatus, ctr, STATUS_COL);
      }
    }
  }
}
