/*
 * Shows a modal dialog that starts an operation on every device of an operation profile and
 * follows it until the operation ends. The constructor picks a localized operation name from the
 * profile's concrete type. jbInit then builds a table with one row per device, starts the profile
 * and starts a Swing timer. Every 500 ms the timer copies device states into the table and
 * advances the progress bar as the profile's thread group loses active threads. When no threads
 * remain it writes logs, audit trails and a rollback record, and turns Cancel into Close. For a
 * scheduled operation the dialog is never shown; a java.util.Timer runs TimerSched 60 s after
 * completion, which counts down 10 s and then closes the dialog unless the button stops it.
 */
package gui.ati;

import com.fenvetec.ConfigProfile;
import com.fenvetec.DataCollection;
import com.fenvetec.Device;
import com.fenvetec.ExecuteScriptProfile;
import com.fenvetec.FeatureProfile;
import com.fenvetec.GuiProfile;
import com.fenvetec.HelpProfile;
import com.fenvetec.InterimProfile;
import com.fenvetec.OperationProfile;
import com.fenvetec.OperationStatus;
import com.fenvetec.PatchProfile;
import com.fenvetec.ProfileRollback;
import com.fenvetec.RebootProfile;
import com.fenvetec.ReleaseL2Profile;
import com.fenvetec.ReleaseProfile;
import com.borland.jbcl.layout.BoxLayout2;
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
import java.util.Date;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * Operation progress monitor dialog, it reflects the status of the operation
   running on the devices.
 */
public class DialogOperationProgress extends JDialog
{
  /**
   * The static strStatus table reads from rscGui during class initialization, so this field has to
   * be declared above it.
   */
  private final static GuiResources rscGui = new GuiResources();
  private final static GenMsgResources rscMsg = new GenMsgResources();

  private OperationProfile profile;
  private String strOperation;
  /**
   * Every device row is resolved by IP address through this one collection.
   */
  private DataCollection dataCollection = DataCollectionManager.getDataCollection();

  // GUI components
  private JProgressBar progress = new JProgressBar();
  /**
   * Its text also records the dialog's state (cancel while running, close when done, the timer
   * label during a countdown), and cancelOperation branches on that text.
   */
  private JButton btnCancel = new JButton(rscGui.getString("btnCancel"));
  private JTable tblMonitor = new JTable();
  private JLabel lblOperation = new JLabel();
  private JLabel lblProgress = new JLabel("");
  private JLabel lblAnimate = new JLabel("|");
  
  private boolean isStopOperation;

  private Timer timer;
  /**
   * Delay in milliseconds between ticks of the Swing timer that polls the device states.
   */
  private final int WAIT = 500; // wait 0.5 seconds before update
  
  /**
   * Number of device threads still active at the last tick; it starts at profile.size() and only
   * falls, so its difference from the current active count is the number of devices finished since
   * then.
   */
  private int runningDeviceCount;
  private static final String[] ANIMATION_STRINGS = {"|", "/", "-", "\\"};
  private int animateIndex;
  private boolean isScheduledOperation;
  /**
   * Set on the event thread by cancelOperation and read by the TimerSched loop on the
   * java.util.Timer thread to end the countdown early.
   */
  private boolean bStopTimer;
  /**
   * Total, success and failure counts kept so TimerSched can restore the summary text after a
   * stopped countdown.
   */
  private Object[] summaryParameter;
  // Runs the countdown of a scheduled operation; closeWindow cancels it.
  private java.util.Timer timerManual;
  
  /**
   * Indexed directly by Device.getState(), so its order must match the OperationStatus codes; the
   * last entry is the starting text of every row.
   */
  private static String[] strStatus =
  {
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
    rscGui.getString("progress.status.executescript"),
    rscGui.getString("progress.status.running")
  };

  /**
   * Set when a profile device cannot be resolved while the table is built; jbInit then returns
   * before anything is started.
   */
  private boolean bNotLoaded = false;
  
  /**
   * Creates the dialog and starts the operation.
   * @param profile OperationProfile the operation profile.
   * @param isScheduledOperation boolean scheduling of operations.
   */
  public DialogOperationProgress(OperationProfile profile, boolean isScheduledOperation)
  {
    super(FrameMain.getInstance(), rscGui.getString("progress.title"), true);
    this.isScheduledOperation = isScheduledOperation;
    // Each branch stores the profile and its localized operation name, which later goes into
    // lblOperation, the logs, the audit trails and the rollback record.
    try
    {
      if (profile instanceof ReleaseProfile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.0");
      }
      else if (profile instanceof ReleaseL2Profile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.1");
      }
      else if (profile instanceof InterimProfile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.2");
      }
      else if (profile instanceof PatchProfile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.3");
      }
      else if (profile instanceof ConfigProfile)
      {        
        this.profile = profile;
        strOperation = rscGui.getString("operation.4");
      }
      else if (profile instanceof ExecuteScriptProfile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.5");
      }
      else if (profile instanceof GuiProfile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.6");
      }
      else if (profile instanceof FeatureProfile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.7");
      }
      else if (profile instanceof HelpProfile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.8");
      }
      else if (profile instanceof RebootProfile)
      {
        this.profile = profile;
        strOperation = rscGui.getString("operation.9");
      }

      lblOperation.setText(MessageFormat.format(rscGui.getString("progress.running"),
                                                new Object[]{strOperation}));
      jbInit();
      // A scheduled operation runs with the dialog hidden, but jbInit has already started it.
      if(!isScheduledOperation)
      {
        FrameMain.getInstance().centerWindow(this);
        // The dialog is modal, so show blocks here until the dialog is disposed, while the Swing
        // timer keeps updating it on the event thread.
        this.show();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  // initialize data
  private void jbInit() throws Exception
  {
    // Layout comes first because it also resolves every device, and a lookup failure sets the flag
    // checked next.
    layoutComponents();
    if (this.isDeviceNotLoaded())
    {
      // Returns without listeners, timer or profile.start, so nothing runs for a device list that
      // could not be resolved.
      return;
    }
    
    // A title-bar close goes to cancelOperation instead, so a running operation is stopped rather
    // than left without a monitor.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    
    btnCancel.addActionListener(new ActionListener()
    {
      // cancel button action listener
      public void actionPerformed(ActionEvent e)
      {
        cancelOperation();
      }
    });

    addWindowListener(new WindowAdapter()
    {
      // window close event listener
      public void windowClosing(WindowEvent e)
      {
        cancelOperation();
      }
    });

    // All devices count as running at the start.
    runningDeviceCount = profile.size();
    timer = new Timer(WAIT, new java.awt.event.ActionListener()
    {
      // listener to monitor status of devices
      public void actionPerformed(ActionEvent e)
      {
        // Status comes first so the last tick shows the final states before the summary is logged.
        updateStatus();  

        // The block below updates the count after this check, so this branch runs on the tick
        // after the active count reaches zero; the timer is stopped, so the log is written once.
        if(runningDeviceCount == 0)
        {
          // stop listener
          timer.stop();
          lblAnimate.setText("");
          lblOperation.setText(MessageFormat.format(rscGui.getString("progress.done"),
                                                  new Object[]{strOperation}));
          progress.setVisible(false);
          // Re-enabled because a cancel request disables the button.
          btnCancel.setText(rscGui.getString("btnClose"));
          btnCancel.setEnabled(true);
          logDeviceMessage();
          return;
        }

        if (runningDeviceCount > profile.getThreadGroup().activeCount())
        {
          // update monitor values if needed
          lblProgress.setText(MessageFormat.format(rscGui.getString("progress.lblProgress"),
                                new Object[]{ String.valueOf(profile.size() - profile.getThreadGroup().activeCount()),
                                              String.valueOf(profile.size())}));
          // Example: with 5 devices, runningDeviceCount 5 and 3 active threads, the bar goes up by
          // 2, the label shows 2 of 5 done, and the count becomes 3.
          progress.setValue(progress.getValue() + runningDeviceCount - profile.getThreadGroup().activeCount());
          runningDeviceCount = profile.getThreadGroup().activeCount();
        }
        // Frames 0 to 3 are shown in turn; when the index reaches 4, that tick only resets it to 0
        // and leaves the label unchanged.
        if(animateIndex < ANIMATION_STRINGS.length)
        {
          lblAnimate.setText(ANIMATION_STRINGS[animateIndex++]);
        }
        else
        {
          animateIndex = 0;
        }
      }
    });
    
    
    
    // Any visible rollback frame is hidden before the operation begins.
    if (FrameDeviceRollback.isFrameDeviceRollbackVisible())
    {
      FrameDeviceRollback.hideFrame();
    }
    // The timer measures progress by the active count of the profile's thread group, so the
    // profile is started before the timer.
    profile.start(dataCollection);
    timer.start();

    // Cleared while the operation runs; closeWindow sets it back.
    TaskManager.isReady = false;
  }

  /**
   * Sets whether the devices of the profile could not be loaded.
   * @param bNotLoaded boolean
   */
  public void setDeviceNotLoaded(boolean bNotLoaded)
  {
    this.bNotLoaded = bNotLoaded;
  }

  /**
   * Returns whether the devices of the profile could not be loaded.
   * @return boolean
   */
  public boolean isDeviceNotLoaded()
  {
    return bNotLoaded;
  }

  // Layout the attributes
  private void layoutComponents() throws Exception
  {
    JPanel panel =  new JPanel(new BorderLayout());
    setContentPane(panel);

    JPanel panelProgress = new JPanel(new VerticalFlowLayout(0, 10, 10, true, false));
    lblAnimate.setFont(new Font("", Font.BOLD, 20));
    lblAnimate.setOpaque(true);
    // Starts as 0 of N, and the bar maximum equals the device count, so each finished device adds
    // one step.
    lblProgress.setText(MessageFormat.format(rscGui.getString("progress.lblProgress"),
                                             new Object[]{"0", String.valueOf(profile.size())}));
    progress.setValue(0);
    progress.setStringPainted(true);
    progress.setMaximum(profile.size());
    progress.setMaximumSize(new Dimension(250, 20));
    progress.setSize(new Dimension(250, 20));

    JPanel panelProgressBar = new JPanel(new BoxLayout2());
    panelProgressBar.add(progress);
    
    panelProgress.add(lblOperation);
    panelProgress.add(lblProgress);
    panelProgress.add(lblAnimate);
    panelProgress.add(panelProgressBar);
    panel.add(panelProgress, BorderLayout.NORTH);

    String[] tableHeaders =
    {
      rscGui.getString("progress.tableHeader.0"),
      rscGui.getString("progress.tableHeader.1")
    };

    // Two read-only string columns: the device and its status text.
    tblMonitor.setModel(new DefaultTableModel(new Object[][] {}, tableHeaders)
    {
      Class[] types = {String.class, String.class};

      // Determines what type of object should display the data
      public Class getColumnClass(int columnIndex)
      {
        return types[columnIndex];
      }

      // Cells are not editable
      public boolean isCellEditable(int row, int column)
      {
        return false;
      }
    });
    // Add devices of profile
    try
    {
      
      // Row i belongs to profile element i, and updateStatus and logDeviceMessage rely on that
      // same order.
      for (int i = 0; i < profile.size(); i++)
      {
        Device device = dataCollection.getDeviceByIPAddress(profile.elementAt(i).toString());
        ((DefaultTableModel) tblMonitor.getModel()).addRow(new Object[]{device, strStatus[strStatus.length - 1]});
      }
    }
    catch (Exception eX)
    {
      // Any lookup exception marks the whole profile as not loaded; rows added before the failure
      // remain.
      setDeviceNotLoaded(true);
    }

    tblMonitor.setCellSelectionEnabled(false);
    tblMonitor.setColumnSelectionAllowed(false);
    tblMonitor.setRowSelectionAllowed(false);
    tblMonitor.getTableHeader().setReorderingAllowed(false);
    tblMonitor.setPreferredScrollableViewportSize(new Dimension(450, 200));
    tblMonitor.setSize(450,200);
    tblMonitor.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    JPanel panelTable = new JPanel(new BorderLayout());
    panelTable.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    panelTable.add(new JScrollPane(tblMonitor), BorderLayout.CENTER);
  
    JPanel panelBtn = new JPanel(new BoxLayout2());
    panelBtn.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    btnCancel.setPreferredSize(new Dimension(80, 27));
    panelBtn.add(btnCancel);
    panel.add(panelBtn, BorderLayout.SOUTH); 
    panel.add(panelTable, BorderLayout.CENTER);

    // The packed size also becomes the panel's minimum size.
    pack();
    panel.setMinimumSize(panel.getSize());

  }

  // Update devices status via table
  private synchronized void updateStatus()
  {
    final int STATUS_COL = 1;
    try
    {
      // For each device, column 1 of row i gets the text for its state, or the privilege-violation
      // text when login failed and checkUserPrivilege holds. operationStatus ends each pass as the
      // last device's state, except that it stays fixed once it is 11. Example: states 7, 11, 7
      // leave it at 11.
      for (int i = 0; i < profile.size(); i++)
      {
        Device device = dataCollection.getDeviceByIPAddress(profile.elementAt(i).toString());
        // 10: login failed
        if (device.getState() == OperationStatus.DONE_LOGIN_FAILED && device.checkUserPrivilege())
          tblMonitor.setValueAt(rscGui.getString("progress.status.privilege_violation"), i, STATUS_COL);
        else
          tblMonitor.setValueAt(strStatus[device.getState()], i, STATUS_COL);
        // 11: aborted
        if (getOperationStatus() != 11)
          setOperationStatus(device.getState());
      }
    }
    catch (Exception e)
    {
      // A failure, such as an unresolved device, ends the pass here; later rows keep their old
      // text until the next tick.
      e.printStackTrace();
    }
  }

  /**
   * Latest device state recorded by updateStatus.
   */
  private int operationStatus = 0;

  /**
   * Function used to set the operation status
   * @param operationStatus int operation status.
   */
  public void setOperationStatus(int operationStatus)
  {
    this.operationStatus = operationStatus;

  }

  /**
   * Function used to determine the operation status
   * @return int operation status.
   */
  public int getOperationStatus()
  {
    return operationStatus;
  }

  
  // Displays device logs per operation
  private void logDeviceMessage()
  {  
    // Clears the log panel, then for each device appends its messages and a status line and
    // records an audit trail. Only DONE_SUCCEED counts as success; every other state counts as
    // failure. Example: 4 devices with 3 succeeded and 1 aborted give summary values 4, 3, 1.
    try
    {
      PanelLogs panelLogs = PanelLogs.getInstance();
      int success = 0;
      int fail = 0;
      panelLogs.clearLogs();
      panelLogs.appendLog(MessageFormat.format(rscMsg.getString("log.begin"),
                                                         new Object[]{strOperation}));
  
      for (int i = 0; i < profile.size(); i++)
      {
        Device device = dataCollection.getDeviceByIPAddress(profile.elementAt(i).toString());
          
        String[] msg = device.getMessage();
        for (int j = 0; j < msg.length; j++)
        {
          panelLogs.appendLog(msg[j]);
        }
        //write device operation audit trail
        String auditOperationName = strOperation;
        // Reboot operations use their own audit operation name.
        if (profile instanceof RebootProfile)
          auditOperationName = rscGui.getString("operation.reboot");
        String status = "";
        // 7: successful
        if (device.getState() == OperationStatus.DONE_SUCCEED)
        {
          success++;
          status = rscMsg.getString("log.deviceSuccess");
          device.addNewAuditTrail(auditOperationName, status, profile);
        }
        else
        {
          fail++;
          // 11: aborted
          if (device.getState() == OperationStatus.DONE_ABORTED) 
          {
            status = rscMsg.getString("log.deviceAbort");
            device.addNewAuditTrail(auditOperationName, status, profile);
          }
          else
          {
            // 10: login failed
            if (device.getState() == OperationStatus.DONE_LOGIN_FAILED)
            {
              status = rscMsg.getString("log.deviceLoginFail");
              if (device.checkUserPrivilege())
              {
                status = rscMsg.getString("log.devicePrivilegeViolation");
              }
            }
            // 9: connection failed
            else if (device.getState() == OperationStatus.DONE_CONNECT_FAILED)
            {
              status = rscMsg.getString("log.deviceConnectFail");
            }
            else 
            {
              status = rscMsg.getString("log.deviceFail");
            }
             
            device.addNewAuditTrail(auditOperationName, rscMsg.getString("log.deviceFail"), profile);
            
          }
        }
        panelLogs.appendLog(status);
        // Each device is passed to editSelectedDevice after its log lines are written.
        DataCollectionManager.editSelectedDevice(device);
      }
      // Holds total, success and failure counts; the same array formats the log summary and the
      // label, and is kept for TimerSched.
      Object[] sumParam = {new Integer(profile.size()),
                                             new Integer(success), new Integer(fail)};
      panelLogs.appendLog(rscMsg.getString("log.summaryTitle"));
      panelLogs.appendLog(MessageFormat.format(rscMsg.getString("log.summary"), sumParam));
      panelLogs.appendLog(rscMsg.getString("log.end"));
      
      this.lblProgress.setText(MessageFormat.format(rscGui.getString("progress.summary"),
                                          sumParam));
      
      //Add operation to Rollback feature except for reboot operations
      if (!(profile instanceof RebootProfile))
      {
        ProfileRollback profileRollback = new ProfileRollback();
        profileRollback.setOperationProfile(strOperation);
        profileRollback.setOperationProperties(profile.toString());
        profileRollback.setDateTime(new Date(System.currentTimeMillis()).toString());
        profileRollback.setDevices(profile);
        profileRollback.setATRDevice(OperationProfile.getDeviceATR());
        profileRollback.save();
      }

      // An open rollback frame is disposed once the operation has ended.
      if (FrameProfileRollback.isFrameOperationRollbackVisible())
      {
        FrameProfileRollback.getInstance().dispose();
      }
      if(isScheduledOperation)
      {
           // close the dialog automatically after a countdown
           this.summaryParameter = sumParam;                 
           // initializeProgress must run before the task fires because run closes the dialog
           // through that reference.
           TimerSched timerSched = new TimerSched(this);
           timerManual = new java.util.Timer();                 
           timerSched.initializeProgress(this);
           // Fires 60 000 ms later on its own timer thread; closeWindow cancels it if the dialog
           // closes first.
           timerManual.schedule(timerSched,60000);
                  
      }      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

 
  /**
   * Handles the button and the window close in three cases by button text. Close disposes the
   * dialog. The timer text sets bStopTimer so the countdown ends, then shows the done text and
   * relabels the button Close. Otherwise the first click disables the button and asks the profile
   * to stop; later clicks do nothing until the Swing timer sees the threads end and re-enables the
   * button as Close.
   */
  final void cancelOperation()
  {
    try
    {
      if(btnCancel.getText() == rscGui.getString("btnClose"))
      {
        closeWindow();
      }
      else
      {
        if(btnCancel.getText() == rscGui.getString("timer.btnTimer"))
        {
          bStopTimer = true;
          lblOperation.setText(MessageFormat.format(rscGui.getString("progress.done"),
                                                  new Object[]{strOperation}));
          btnCancel.setText(rscGui.getString("btnClose"));
        }
        else
        {
          if(btnCancel.isEnabled() == true)
          {
              btnCancel.setEnabled(false);
              profile.stopOperation();
      
          }
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Cancels any pending countdown, marks the task manager ready and disposes the dialog, which
   * also returns the modal show call in the constructor.
   */
  private void closeWindow()
  {
    if (timerManual != null)
      timerManual.cancel();
    TaskManager.isReady = true;
    dispose();
  }
  
  /**
   * Countdown shown after a scheduled operation. run fixes an end time 10 s after its scheduled
   * execution time, then loops until that time passes or bStopTimer is set, showing whole seconds
   * left and an animation frame. It then closes the dialog or, if stopped, restores the summary.
   */
  static class TimerSched extends TimerTask
  {
       DialogOperationProgress progress;
       int timerTime;
       final int timerMillis;
       final int timerSeconds;
       private final DialogOperationProgress owner;
      
      TimerSched(DialogOperationProgress owner)
      {
           this.owner = owner;
           // A 10 s countdown, with 1000 ms per displayed second.
           this.timerTime = 10;         
           this.timerMillis = 10000;
           this.timerSeconds = 1000;
      }
      
      public void run() 
      {
           long absoluteScheduledTime = this.scheduledExecutionTime() + timerMillis;                      
            
           long currentTime = System.currentTimeMillis(); 
           // This first value is in milliseconds and only decides whether the loop is entered;
           // inside the loop it holds whole seconds.
           timerTime = (int)(absoluteScheduledTime - currentTime);
           int index = 0;
            
           owner.lblOperation.setText("");
           owner.btnCancel.setText(rscGui.getString("timer.btnTimer"));
        
           while( timerTime > 0 && ! owner.bStopTimer)               
           {
               // Example: with 3400 ms left, integer division gives 3.
               timerTime = (int)(( absoluteScheduledTime - System.currentTimeMillis() ) / timerSeconds);
               owner.lblProgress.setText(MessageFormat.format(rscGui.getString("timer.lblTimer"),
                                                                   new Object[]{String.valueOf(timerTime)}));
                            
               // Example: 10 seconds left gives frame 0, 9 gives 1, and 3 gives (10-3)%4 = 3.
               index = (10 - timerTime) % 4;
               owner.lblAnimate.setText(ANIMATION_STRINGS[index]); 
           } 
                              
           if(! owner.bStopTimer)
           {              
               // Reached only when the countdown ran out without a stop request.
               progress.closeWindow();
           }                 
           else
           {                  
               // After a stop, the label shows the saved summary counts instead of the countdown.
               owner.lblProgress.setText(MessageFormat.format(rscGui.getString("progress.summary"),
                                                                  owner.summaryParameter));        
               owner.lblAnimate.setText("");         
           }                     
      }
      
      /**
       * Sets the dialog that run closes when the countdown ends.
       */
      public void initializeProgress(DialogOperationProgress progress)
      {
          this.progress = progress;
      }
  }
}
