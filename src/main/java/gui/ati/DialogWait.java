/*
 * Provides one shared, modal "please wait" dialog with an indeterminate progress bar. It is shown
 * from its own worker thread so that the modal show does not block the caller. getInstance creates
 * the dialog on the first call and sets the title on every call. start launches the thread; run
 * shows the dialog and then waits on sync while active is true. stop clears active, hides the
 * dialog and notifies sync so the thread can finish. TaskManager.isReady is false from start until
 * the matching stop.
 */
package gui.ati;

import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class DialogWait implements Runnable
{
  /**
   * Created once, so its owner is fixed by the first getInstance call and later owners are
   * ignored.
   */
  private static DialogWait waitDialog;
  
  private static final int SCREEN_WIDTH = 300;
  private static final int SCREEN_HEIGHT = 40;
  
  private static GuiResources rscGui = new GuiResources();
  
  private JDialog dialog = null;
  private volatile JLabel message  = new JLabel();
  private JProgressBar progress = new JProgressBar();

  private Thread thread = null;
  private Object sync = new Object();
  private volatile boolean active = false;

  /**
   * Static and applied only in run, so the title from the last getInstance call before start is
   * the one shown.
   */
  private static String dialogTitle;
  
  private DialogWait(JFrame owner) 
  {
	dialog = new JDialog(owner, true);
	
	try 
	{
	  init();
	} 
	catch (Exception e) 
	{ 
		e.printStackTrace(); 
	}
  }

  private DialogWait(Dialog owner) 
  {
	dialog = new JDialog(owner, true);
	
	try 
	{
	  init();
	  dialog.pack();  
	} 
	catch (Exception e) 
	{ 
		e.printStackTrace(); 
	}
  }
  
  public static DialogWait getInstance(JFrame owner)
  {
	if (waitDialog == null)
	  waitDialog = new DialogWait(owner);
		  
	// Each call without a title resets it to the default resource string.
	dialogTitle = rscGui.getString("WaitDialog.Title");
	  
	return waitDialog;
  }

  public static DialogWait getInstance(JFrame owner, String title)
  {
	if (waitDialog == null)
	  waitDialog = new DialogWait(owner);
		  
	dialogTitle = title;
	  
	return waitDialog;
  }
  
  public static DialogWait getInstance(JDialog owner)
  {
	if (waitDialog == null)
	  waitDialog = new DialogWait(owner);
		  
	dialogTitle = rscGui.getString("WaitDialog.Title");
	  
	return waitDialog;
  }

  private void init() throws Exception
  {
    progress.setIndeterminate(true);
	
	JPanel contentPanel = new JPanel(new GridLayout(2, 1));
	contentPanel.add(message);
	contentPanel.add(progress);
	
	JPanel etchedPanel = new JPanel();
	etchedPanel.setBorder(BorderFactory.createEtchedBorder());
	etchedPanel.add(contentPanel);
		
	JPanel borderPanel = new JPanel();
	borderPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	borderPanel.add(etchedPanel);
		
	dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	dialog.getContentPane().add(borderPanel, BorderLayout.CENTER);
	// The user cannot close the dialog; only stop hides it.
	dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	dialog.addComponentListener(new ComponentAdapter()
	{
	  public void componentShown(ComponentEvent e)
	  {
	    // Covers a stop that runs before the show event arrives: the dialog hides itself instead
	    // of staying up.
	    if (!active)
	      dialog.hide();
	  }
	});
	  
	contentPanel.setPreferredSize(new Dimension(SCREEN_WIDTH, SCREEN_HEIGHT));
	  
	dialog.setResizable(false); 

	dialog.pack();
	  
	dialog.validate();
	
    FrameMain.centerScreen(dialog);
  }

  public synchronized void setMessage(String strMessage)
  {
	message.setText(strMessage);
  }

  public void start()
  {
    // A new thread is made only when none is held. stop clears it, so each start after a stop gets
    // a fresh thread. A second start without a stop makes Thread.start throw, and the exception is
    // only printed.
    if (thread == null)
      thread = new Thread(this);

    active = true;
    TaskManager.isReady = false;

    try
    {
      thread.start();
    }
    catch (IllegalThreadStateException illegalThreadStateException)
    {
      illegalThreadStateException.printStackTrace(); 
    }
  }

  public void stop()
  {
    // Does nothing, including leaving isReady unchanged, when no worker thread is alive.
    if (thread != null && thread.isAlive())
    {
      active = false;
      dialog.hide();
      thread = null;
      synchronized (sync)
      {
        // The notify happens under the same lock that run waits on, which wakes the worker so it
        // can leave its loop.
        sync.notify();
      }
          
      // TaskManager.isReady stays false from start() until stop().
      TaskManager.isReady = true;
    }
  }
  
  public void run()
  {
	dialog.setTitle(dialogTitle);
    // On the modal dialog, show blocks this worker thread until stop hides it.
    dialog.show();
  
    // keep the thread alive until stop() clears the flag and notifies
    while (active)
    {
      synchronized (sync)
      {
        try
        {
          // active is checked again inside the lock, so a stop that ran before the lock was taken
          // prevents the wait instead of being missed.
          if (active)
            sync.wait();
        }
        catch (InterruptedException interruptedException)
        {
          interruptedException.printStackTrace();
        }
      }
    }
  }
}
