/*
 * Runs scheduled operation tasks on a background thread that checks the shared task collection
 * once a second. The constructor loads the collection and marks overdue pending tasks expired. run
 * then returns expired tasks whose time is still ahead to pending, and runs each pending task
 * whose time has passed, one at a time. The public static isReady flag coordinates this thread and
 * the GUI: the thread claims it before running a task, and the panes clear it while they start or
 * schedule operations.
 */
package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.OperationProfile;
import com.fenvetec.OperationTask;
import com.fenvetec.OperationTaskCollection;

import gui.ati.rsc.GenMsgResources;

import java.util.Date;

import javax.swing.JOptionPane;

public class TaskManager extends Thread {
  private final static GenMsgResources
                                rscMsg = new GenMsgResources();

  /**
   * Volatile because end() is called from a thread other than the one looping in run.
   */
  private volatile boolean      stop = false;
  public  static  OperationTaskCollection
                                taskCollection = new OperationTaskCollection();
  private static   DataCollection dataCollection;
  public  static    boolean     isReady = true;
  private static TaskManager    taskManager;
  
  /**
   * If loading or the expiry pass fails, stop is set, so run exits at once without touching any
   * task.
   */
  public TaskManager( DataCollection dataCollection ){
    try{
      taskCollection.load();
      TaskManager.dataCollection = dataCollection;
      initialize();
    }
    catch ( Exception ex ){
      ex.printStackTrace();
      stop = true;
    }
  }
  
  private void initialize() throws Exception{
  
    Date current = new Date();
    OperationTask.DATE_FORMAT.format(current);
    // Runs once, at construction. A pending task due before now, for example five minutes before
    // startup, becomes expired, and the collection is saved after each such change.
    for( int ctr=0; ctr<taskCollection.size(); ctr++ ){
      OperationTask record = (OperationTask)taskCollection.elementAt(ctr);
      if( record.getStatus() == OperationTask.STATUS_PENDING &&
          record.getExecutionTime().before(current) ){
        record.setStatus( OperationTask.STATUS_EXPIRED );
        taskCollection.setElementAt( record, ctr );
        taskCollection.save();
      }
    }
  }
  
  public void run() {
    try{
      while( !stop ){
        Date current = new Date();
        OperationTask.DATE_FORMAT.format(current);
        for( int ctr=0; ctr<taskCollection.size(); ctr++ ){
          OperationTask record = (OperationTask)taskCollection.elementAt(ctr);
          // An expired task whose execution time is still in the future returns to pending, so it
          // runs once its time arrives.
          if ( current.before( record.getExecutionTime() ) && 
               record.getStatus() == OperationTask.STATUS_EXPIRED )
            record.setStatus( OperationTask.STATUS_PENDING );
          if( record.getStatus() == OperationTask.STATUS_PENDING &&
              record.getExecutionTime().before(current) ){
            boolean claimed = false;
            try{
              // wait until no other operation is running
              while(true){
                if(isReady){
                  isReady=false;
                  claimed = true;
                  if( DataCollectionManager.hasLoadedDevice() ){
                    OperationProfile profile = record.getProfile();
                    DialogOperationProgress frameProgress = new DialogOperationProgress( profile, true );
                    // If no matching device is found, the task becomes expired. Otherwise it is
                    // marked done before the progress window is shown, changed to aborted if the
                    // operation status comes back as 11, and the status is then reset to 0.
                    if( frameProgress.isDeviceNotLoaded() ){
                      frameProgress.setDeviceNotLoaded(false);
                      record.setStatus( OperationTask.STATUS_EXPIRED );
                      FrameScheduledTask.updateContents();
                      JOptionPane.showMessageDialog( FrameMain.getInstance(),
                                                     rscMsg.getString("err.taskFailedDeviceNotFound"), 
                                                     rscMsg.getString("title.error"), 
                                                     JOptionPane.ERROR_MESSAGE );
                    }
                    else{
                      record.setStatus( OperationTask.STATUS_DONE );
                      FrameScheduledTask.updateContents();                    
                      FrameMain.getInstance().centerWindow(frameProgress);
                      frameProgress.show();
                      if( frameProgress.getOperationStatus() == 11 )
                        record.setStatus( OperationTask.STATUS_ABORTED );
                      frameProgress.setOperationStatus(0);
                      FrameScheduledTask.updateContents();
                    }
                  }
                  else{
                    // Without loaded devices the task cannot run, so it is marked expired.
                    JOptionPane.showMessageDialog( FrameMain.getInstance(),
                                                   rscMsg.getString("err.taskFailedNoLoadedDevice"), 
                                                   rscMsg.getString("title.error"), 
                                                   JOptionPane.ERROR_MESSAGE );
                    record.setStatus( OperationTask.STATUS_EXPIRED );
                  }
                  isReady=true;
                  break;
                }
                Thread.sleep(500);
              }
            }
            catch( Exception ex ){
              if( claimed )
                isReady=true;

              JOptionPane.showMessageDialog( FrameMain.getInstance(),
                                             ex.getMessage(),
                                             rscMsg.getString("title.error"), 
                                             JOptionPane.ERROR_MESSAGE );
            }
            
            // The collection is saved after each handled task, whatever the outcome, so earlier
            // results are already on disk while the loop continues.
            taskCollection.setElementAt( record, ctr );
            taskCollection.save();
          }
        }
        // Pauses one second between passes. Any exception that escapes a pass, including an
        // interrupt during this sleep, ends the thread.
        Thread.sleep(1000);
      }
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
  }
  
  /**
   * Takes effect at the next check of the loop condition, after the current pass and its sleep.
   */
  public void end(){
    stop = true;
  }
  
  /**
   * Creates the instance lazily from the data collection stored by the most recent constructor
   * call, which is null if none has run. The thread is not started here, so the caller must call
   * start().
   */
  public static TaskManager getInstance(){
    if( taskManager == null )
      taskManager = new TaskManager(dataCollection); 
    return taskManager;
  }
}
