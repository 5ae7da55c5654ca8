/*
 * Builds a modal dialog that creates or edits a scheduled operation task kept in
 * TaskManager.taskCollection. The first constructor is for a new task: the operation type and
 * device profile are given, and Start Now is hidden. The second edits the task at a given
 * collection index, fills the fields from it, and shows Start Now. Both constructors make the
 * dialog visible themselves, so they return only after it is disposed. OK calls addNewTask or
 * editTask. Both validate first, then write the collection and save it. Start Now runs the task at
 * once through DialogOperationProgress and stores its final status.
 */
package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.Device;
import com.fenvetec.OperationProfile;
import com.fenvetec.OperationTask;
import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.border.BevelBorder;

public class DialogSchedule extends JDialog
{
  private static final GuiResources rscGui =  new GuiResources();
  private static final GenMsgResources rscMsg = new GenMsgResources();
  private JTextField operationType    = new JTextField(30);
  private JTextField taskName         = new JTextField(50);
  private JSpinner   spinDate         = new JSpinner();
  private JButton btnOK               = new JButton(rscGui.getString("btnOkay"));
  private JButton btnCancel           = new JButton(rscGui.getString("btnCancel"));
  private JButton btnStart            = new JButton(rscGui.getString("btnStartNow"));
  /**
   * Chooses what OK does; it is set before jbInit installs the OK listener.
   */
  private boolean isEdit;
  /**
   * Position of the edited task in TaskManager.taskCollection. It is set only by the edit
   * constructor and read only by editTask and startTask, which add mode never reaches because OK
   * goes to addNewTask and Start Now is hidden.
   */
  private int index;
  private OperationProfile profile;
  private int taskStatus;

  public DialogSchedule(String operationType, OperationProfile profile)
  {
    super(FrameMain.getInstance(), rscGui.getString("schedule.dialog.label"), true);
    try
    {
      isEdit = false;
      btnStart.setVisible(false);
      // The operation type must be set before jbInit, because layoutComponents builds the default
      // task name from it.
      this.operationType.setText(operationType);
      this.profile = profile;
      jbInit();
      FrameMain.getInstance().centerWindow(this);
      // Because the dialog is modal, this call blocks until the dialog is disposed.
      setVisible(true);
        }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

/**
 * Names of 50 characters or fewer come back unchanged, and so does null. A longer name containing
 * "Release" has every occurrence replaced by "Rel", which saves four characters each, and gets no
 * further cut. A longer name without it keeps its first 49 characters; a 55-character name, for
 * example, becomes 49.
 */
private String truncateExcessString(String strTaskName)
{
	if ( strTaskName == null )
		return( strTaskName );
		
	if ( strTaskName.length() > 50 )
	{
		if ( strTaskName.indexOf("Release") != -1)
			strTaskName = strTaskName.replaceAll("Release", "Rel");
		else
			strTaskName = strTaskName.substring(0, 49);
	}
	
	return( strTaskName );
}

  public DialogSchedule(JFrame owner, OperationTask task, int index)
  {
    super(owner, rscGui.getString("schedule.dialog.edit"), true);
    try
    {
      isEdit = true;
      btnStart.setVisible(true);
      profile = task.getProfile();
      this.index = index;
      // jbInit runs before the fields are filled, so the default name and date it sets up are then
      // replaced by the task's stored values.
      jbInit();
      this.operationType.setText(task.getOperationType());
      this.taskName.setText(truncateExcessString(task.getTaskName()));
      this.spinDate.setValue(task.getExecutionTime());
      taskStatus = task.getStatus();
      FrameMain.getInstance().centerWindow(this);
      setVisible(true);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //                                     ADD ACTION LISTENERS
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
    btnOK.addActionListener(
        new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(isEdit)
        {
          editTask();
        }
        else
        {
          addNewTask();
        }
      }
    });
    
    btnCancel.addActionListener(
    new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        closeWindow();
      }
    });
    
    btnStart.addActionListener(
    new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        startTask();
      }
    });

    //**** Task name validation to a maximum length of 60 characters ****
    final int TASK_LENGTH = 60;
    UMTextDocument inputVerifier = new UMTextDocument();

    // Limits what can be typed into the task name field to TASK_LENGTH characters.
    taskName.setDocument(inputVerifier.getStringDocument(TASK_LENGTH, true));
    layoutComponents();    
  }
  private void layoutComponents() throws Exception
  {
    JPanel contentPane = (JPanel)getContentPane();
    
    contentPane.setLayout(new VerticalFlowLayout(0, 5, 5, true, false));
    
    JLabel lblTaskInfo = new JLabel(rscGui.getString("schedule.taskInfoPane.label"));
    lblTaskInfo.setFont(new Font("", Font.BOLD, 20));
    contentPane.add(lblTaskInfo);

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //                                     TASK INFORMATION PANEL
    //////////////////////////////////////////////////////////////////////////////////////////////////
    JPanel taskInfoPane = new JPanel(new VerticalFlowLayout());
    taskInfoPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    
    //**** Operation Type ****//
    JPanel operationPane = new JPanel(new BoxLayout2());
    JLabel lblOperation = new JLabel(rscGui.getString("schedule.operationType.label"));
    lblOperation.setPreferredSize(new Dimension(130, 27));
    
    operationPane.add(lblOperation);
    operationPane.add(operationType);
    operationType.setEditable(false);
    
    taskInfoPane.add(operationPane);
    
    //**** Task Name ****//
    JPanel taskNamePane = new JPanel(new BoxLayout2());
    JLabel lblTaskName = new JLabel(rscGui.getString("schedule.taskName.label"));
    lblTaskName.setPreferredSize(new Dimension(130, 27));

    taskNamePane.add(lblTaskName);
    taskNamePane.add(taskName);
    
    taskInfoPane.add(taskNamePane);
    
    //**** Time Schedule ****//
    JPanel timeSchedulePane = new JPanel(new BoxLayout2());
    JLabel lblTimeSchedule = new JLabel(rscGui.getString("schedule.timeSchedulePane.label"));
    lblTimeSchedule.setPreferredSize(new Dimension(130, 27));

    Date now = new Date();
    // Starts at the current time with no lower or upper bound, so past dates can be entered here
    // and are only rejected later by validateFields.
    SpinnerDateModel model = new SpinnerDateModel(now, null, null, Calendar.DAY_OF_WEEK_IN_MONTH);
    spinDate.setModel(model);
    // Uses a 12-hour clock with an AM/PM marker, down to seconds.
    spinDate.setEditor(new JSpinner.DateEditor(spinDate, "dd MMM yyyy hh:mm:ss a"));

    timeSchedulePane.add(lblTimeSchedule);
    timeSchedulePane.add(spinDate);

    taskInfoPane.add(timeSchedulePane);

    contentPane.add(taskInfoPane);
    
    JPanel addButtonPane = new JPanel();
    btnOK.setPreferredSize(new Dimension(80, 27));
    btnCancel.setPreferredSize(new Dimension(80, 27));
    btnStart.setPreferredSize(new Dimension(100, 27));

    addButtonPane.add(btnOK);
    addButtonPane.add(btnCancel);
    
    JPanel startButtonPane = new JPanel();
    startButtonPane.add(btnStart);
    
    JPanel buttonPane = new JPanel(new BorderLayout());
    buttonPane.add(addButtonPane, BorderLayout.WEST);
    buttonPane.add(startButtonPane, BorderLayout.EAST);
    contentPane.add(buttonPane);
////////////////////////////////////
    
    // Config File Update operations get their own task name prefix
    String strTaskName = operationType.getText() + " Task " + OperationTask.DATE_FORMAT_NO_SEC.format(spinDate.getValue());
    if (operationType.getText().indexOf("Configuration") >= 0)
    	strTaskName = rscGui.getString("configFileUpdate") + " Task " + OperationTask.DATE_FORMAT_NO_SEC.format(spinDate.getValue());

    // Keeps the default name within the same length rule applied to names loaded for editing.
    strTaskName = truncateExcessString(strTaskName);
    
    taskName.setText(strTaskName);
    
    pack();

    setResizable(false);  
  }
  private void closeWindow()
  {
    dispose();
  }
  
  /**
   * Walks the task's profile entries and looks each one up as an IP address. At the first device
   * whose l2Family() is false, it returns the whole profile's toString. If none qualifies it
   * returns an empty string. A lookup exception is printed, and whatever was found before it is
   * returned.
   */
  private String checkATRDevices( OperationTask task ) {
      DataCollection dc = DataCollectionManager.getDataCollection();
      ArrayList deviceList = new ArrayList();
      String atrdevice = "";
      try
         {
             for( int i = 0 ; i < task.getProfile().size(); i++ )
             {
               Device device = dc.getDeviceByIPAddress( 
                               task.getProfile().elementAt( i ).toString() );
               if( !device.l2Family() )
               {
                  atrdevice = task.getProfile().toString();
                  break;  
               }
            }           
         }
         catch ( Exception eX )
         {
            eX.printStackTrace();
         }
         deviceList = null;
         return atrdevice;
   }
   
   private void addNewTask()
   {
      try
      {
         validateFields();
         // A new task starts pending, with an empty ATR device string that is filled in after the
         // first save.
         OperationTask task = new OperationTask();
         task.setTaskName(taskName.getText());
         task.setOperationType(operationType.getText());
          task.setExecutionTime((Date)spinDate.getValue());
         task.setStatus(OperationTask.STATUS_PENDING);
         task.setATRDevice( "" );
         task.setOperationProfile(profile);
         // The task joins the collection before saving. If a save throws, it is removed again, the
         // error is shown, and the exception is rethrown. The outer catch then prints it, and the
         // dialog stays open.
         TaskManager.taskCollection.addElement(task);
         try
         {
            TaskManager.taskCollection.save();
            OperationTask newtask = (OperationTask)TaskManager.taskCollection.lastElement();
            // The ATR string is worked out from the task's profile and written with a second save.
            task.setATRDevice( checkATRDevices( task ) );
            TaskManager.taskCollection.save();
         }
         catch(Exception saveEx)
         {
            TaskManager.taskCollection.removeElement(task);
            JOptionPane.showMessageDialog(
                this,
                saveEx.toString(),
                rscMsg.getString("title.error"),
                JOptionPane.ERROR_MESSAGE);
            throw saveEx;
         }
         // Reached only when validation and both saves succeeded.
         dispose();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   private void editTask()
   {
      try
      {
         validateFields();
         // Edits the stored object in place, so its fields change even if the later save fails.
         OperationTask task = (OperationTask)TaskManager.taskCollection.elementAt(index);
         task.setTaskName(taskName.getText());
         task.setOperationType(operationType.getText());
         task.setExecutionTime((Date)spinDate.getValue());
         // The status goes back to pending only if the new execution time is still in the future;
         // otherwise the previous status is kept.
         if (new Date().before( task.getExecutionTime() ) )
            task.setStatus(OperationTask.STATUS_PENDING);
         task.setOperationProfile(profile);
         TaskManager.taskCollection.setElementAt(task, index);
         try
         {
            TaskManager.taskCollection.save();
         }
         catch(Exception saveEx)
         {
            JOptionPane.showMessageDialog(this, saveEx.toString(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
            // The rethrow skips updateContents and dispose, so the dialog stays open after a
            // failed save.
            throw saveEx;
         }
         // Refreshes the scheduled task view only after a successful save.
         FrameScheduledTask.updateContents();
         dispose();
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Runs only after the user confirms. It first requires a loaded device in
    * DataCollectionManager, then branches on the stored task's time and status.
    */
   private void startTask()
   {
      if (JOptionPane.showConfirmDialog(this,
          rscMsg.getString("msg.confirm"),
          rscMsg.getString("title.confirm"),
          JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
      {
         try
         {
              // No upgrade or restore operation can ever be run in an unloaded or incomplete database state.  Such a state
              // can also never be stored by Upgrade Manager, so it should be impossible for a scheduled task to exist out
              // there in such a state.  But just in case!
              if (!DataCollectionManager.hasLoadedDevice())
              {
                  JOptionPane.showMessageDialog(
                      this,
                      rscMsg.getString("err.noLoadedDevice"), 
                      rscMsg.getString("title.error"), 
                      JOptionPane.ERROR_MESSAGE);
                  
                  return;
              }
              
              OperationTask task = (OperationTask)TaskManager.taskCollection.elementAt(index);
              // When the stored time has already passed and the task is not expired, the code only
              // checks that every profile address resolves to a device, then closes without
              // running the operation. A failed lookup shows device-not-found and leaves the
              // dialog open.
              if ( new Date().after(task.getExecutionTime()) && task.getStatus() != OperationTask.STATUS_EXPIRED  )
              {
                  try
                  {
                      for(int deviceIndex = 0; deviceIndex < profile.size(); deviceIndex++)
                      {
                          DataCollectionManager.getDataCollection().getDeviceByIPAddress(profile.elementAt(deviceIndex).toString());
                      }
                      dispose();
                      return;
                  }
                  catch (Exception eX)
                  {
                      JOptionPane.showMessageDialog(
                          this,
                          rscMsg.getString("err.deviceNotFound"),
                          rscMsg.getString("title.error"),
                          JOptionPane.ERROR_MESSAGE);
                      return;
                  }
              }
              task.setTaskName(task.getTaskName());
              task.setOperationType(operationType.getText());
              // The task is stamped with the current time as its execution time before the
              // progress dialog is built.
              task.setExecutionTime(new Date());
              task.setOperationProfile(profile);
              DialogOperationProgress frameProgress  = new DialogOperationProgress(profile, true);
              // DialogOperationProgress reports this before it is shown. In that case the task is
              // marked expired if its time is earlier than now, the error is shown, and the flag
              // is reset on the progress dialog.
              if (frameProgress.isDeviceNotLoaded())
              {
                  // Device not loaded: past-due task is marked as expired
                  task.setExecutionTime(task.getExecutionTime());
                  Date now = new Date();
                  if ( task.getExecutionTime().before( now ) )
                      task.setStatus(OperationTask.STATUS_EXPIRED);
                  JOptionPane.showMessageDialog(
                      this,
                      rscMsg.getString("err.deviceNotFound"), 
                      rscMsg.getString("title.error"), 
                      JOptionPane.ERROR_MESSAGE);
                  frameProgress.setDeviceNotLoaded(false);
                  return;
              }
              // The schedule dialog closes, and the task is saved as done and the view refreshed,
              // before the operation runs in the progress dialog.
              dispose();
              task.setStatus(OperationTask.STATUS_DONE);
              TaskManager.taskCollection.setElementAt(task, index);
              TaskManager.taskCollection.save();
              FrameScheduledTask.updateContents();
              FrameMain.getInstance().centerWindow(frameProgress);
              frameProgress.show();
              // After show returns, an operation status of 11 switches the task to aborted. The
              // status is then reset to 0 on the progress dialog, and the task is saved and the
              // view refreshed a second time.
              if (frameProgress.getOperationStatus() == 11)
                  task.setStatus(OperationTask.STATUS_ABORTED);
              frameProgress.setOperationStatus(0);
              TaskManager.taskCollection.setElementAt(task, index);
              TaskManager.taskCollection.save();
              FrameScheduledTask.updateContents();
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
      }
   }
   /**
    * Rejects an empty or all-whitespace task name, and any spinner time earlier than now. Each
    * case shows its own message and then throws, so addNewTask and editTask stop before touching
    * the collection and only print the exception.
    */
   private void validateFields() throws Exception
   {
      if (taskName.getText().trim().length()==0)
      {
         JOptionPane.showMessageDialog(
             this,
            rscMsg.getString("info.enterTaskName"), 
            rscMsg.getString("title.information"), 
            JOptionPane.INFORMATION_MESSAGE);
         throw new Exception(rscMsg.getString("info.enterTaskName"));
      }
        else if (new Date().after((Date)spinDate.getValue()))
      {
         JOptionPane.showMessageDialog(
             this,
            rscMsg.getString("err.invalidDate"), 
            rscMsg.getString("title.error"), 
            JOptionPane.ERROR_MESSAGE);
         throw new Exception(rscMsg.getString("err.invalidDate"));
      }
   }
}
