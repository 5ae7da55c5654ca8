/*
 * Lists the task manager's scheduled tasks in a read-only five-column table and lets the user
 * edit, delete or abort the selected one. A single frame is kept in a static field, and
 * getInstance refreshes the shared static table model from TaskManager.taskCollection on every
 * call. During the refresh, each task's profile is rewritten into a display string. Each table row
 * index equals the task's index in the collection, and the button handlers rely on this to find
 * the task. Edit, delete and abort set TaskManager.isReady to false while they work and then back
 * to true.
 */
package gui.ati;

import com.fenvetec.OperationTask;
import com.fenvetec.OperationTaskCollection;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * A <code>JFrame</code> class that displays the scheduled tasks in a 
 * <code>JTable</code> format.  Each row in the table represents a task.
 */
public class FrameScheduledTask extends JFrame 
{
	private static final GuiResources rscGui = new GuiResources();
	private static final GenMsgResources rscMsg = new GenMsgResources();
	JTable tblTask = new JTable();
	private static final String[] tblHeader = {rscGui.getString("task.col.0"),
		  							  		              rscGui.getString("task.col.1"),
										                  rscGui.getString("task.col.2"),
										                  rscGui.getString("task.col.3"),
										                  rscGui.getString("task.col.4")};

	/**
	 * Static, so one model is shared by every FrameScheduledTask and the static updateContents can
	 * refresh it without an instance.
	 */
	private static DefaultTableModel tblModel = new DefaultTableModel(new Object[][] {}, tblHeader)
	{
		//Custom implementation of the DefaultTableModel as it defaults
		//all columns to <code>Object</code> which is not desirable
		Class[] types = new Class[]
			{
			//Column 0, Column 1, Column 2, Column 3, Column 4
			  String.class, String.class, String.class, String.class, String.class 
			};
			
		// columnIndex must be 0 to 4; every column reports String.
		public Class getColumnClass(int columnIndex) { return types[columnIndex]; }
		
		// Cells are never editable in the table; editing goes through DialogSchedule instead.
		public boolean isCellEditable(int row, int column) { return false; }
	};

	private MultiLineTableCellRenderer tblCellRenderer = new MultiLineTableCellRenderer();
	private JButton btnEdit = new JButton(rscGui.getString("btnEdit"));
	private JButton btnDelete = new JButton(rscGui.getString("btnDelete"));
	private JButton btnAbort = new JButton(rscGui.getString("btnAbort"));
	private JButton btnClose = new JButton(rscGui.getString("btnClose"));
	/**
	 * Indexed directly by OperationTask.getStatus(), so status values must be 0 to 3 in the order
	 * done, pending, aborted, expired.
	 */
	private static String[] strStatus = {rscGui.getString("task.status.done"),
	                                     rscGui.getString("task.status.pending"),
	                                     rscGui.getString("task.status.aborted"),
	                                     rscGui.getString("task.status.expired")};
	/**
	 * The single instance handed out by getInstance; it is created lazily, and Close only disposes
	 * it, so the field keeps the same frame.
	 */
	private static FrameScheduledTask frameScheduledTask = null;
	
	public FrameScheduledTask()  
	{ 
		super(rscGui.getString("task.dialog.title")); //the frame's title
		try { jbInit(); } 
		catch (Exception exception) { exception.printStackTrace(); }
	}

	private void jbInit() throws Exception 
	{		
		layoutComponents();
  		// Runs after layoutComponents has packed the frame, so the frame already has its final
  		// size.
  		FrameMain.getInstance().centerWindow(this);
			  	
		//Add action listeners
		btnAbort.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelTask();	
			}
		});
		
		btnEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editTask();	
			}
		});
		
		btnDelete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteTask();	
			}
		});
		
		btnClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		
	  addComponentListener(new ComponentAdapter()
		{
		  public void componentResized(ComponentEvent e)
		  {
		  	// The row height is set back to 16 pixels whenever the frame is resized or a click or
		  	// drag on the header is released, such as after a column resize.
		  	tblTask.setRowHeight(16);
		  }
		});
		
	  tblTask.getTableHeader().addMouseListener(new MouseAdapter()
		{
		  public void mouseReleased(MouseEvent e)
		  {
		  	tblTask.setRowHeight(16);
		  }
		});		  
	}

	private void layoutComponents()
	{
    // Set the icon image
    this.setIconImage(Toolkit.getDefaultToolkit().createImage(FrameMain.class
													  .getResource("images/um_small.gif")));
	  
		tblTask.setModel(tblModel);
		tblTask.setRowSelectionAllowed(true);
		tblTask.setColumnSelectionAllowed(false);
		tblTask.setPreferredScrollableViewportSize(new Dimension(600, 400));		
		tblTask.getTableHeader().setReorderingAllowed(false);
		tblTask.getTableHeader().setResizingAllowed(true);
		// Single selection means getSelectedRow names exactly one task for Edit, Delete and Abort.
		tblTask.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblTask.getSelectionModel().addListSelectionListener(new CustomListSelectionListener());
		
		// These buttons stay disabled until CustomListSelectionListener sees a selected row.
		btnEdit.setEnabled(false);
		btnDelete.setEnabled(false);
		btnAbort.setEnabled(false);
		
		// The same renderer instance draws every column.
		for (int i = 0; i < tblTask.getColumnCount(); i++)
			tblTask.getColumnModel().getColumn(i).setCellRenderer(tblCellRenderer);
		
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(new BorderLayout());		
		
		JPanel buttonPane = new JPanel(new BorderLayout());
		JPanel editButtonPane = new JPanel();
		
		btnEdit.setPreferredSize(new Dimension(80, 27));
		btnDelete.setPreferredSize(new Dimension(80, 27));
		btnAbort.setPreferredSize(new Dimension(80, 27));
		btnClose.setPreferredSize(new Dimension(80, 27));
		
		editButtonPane.add(btnEdit);		
		editButtonPane.add(btnDelete);
		editButtonPane.add(btnAbort);
		
		JPanel closeButtonPane = new JPanel();		
		closeButtonPane.add(btnClose);

		buttonPane.add(editButtonPane, BorderLayout.WEST);
		buttonPane.add(closeButtonPane, BorderLayout.EAST);
				
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		contentPane.add(new JScrollPane(tblTask), BorderLayout.CENTER);
		
		this.pack();
    
    contentPane.setMinimumSize(contentPane.getPreferredSize());
	}

	public static FrameScheduledTask getInstance()
	{
		// The frame is created on the first call, and every call reloads the table so the frame
		// reflects the current collection.
		if (frameScheduledTask == null)
		  frameScheduledTask = new FrameScheduledTask();

		frameScheduledTask.updateContents();
						
		return frameScheduledTask;
	}
	
	/**
	 * Update the information in the <code>JTable</code> with the contents
	 */
	public static void updateContents()
	{
		// Clearing and re-adding every row in collection order keeps row i matched to collection
		// element i.
		tblModel.setRowCount(0);	
		
		OperationTaskCollection taskCollection = TaskManager.taskCollection;
		String strProp = "";

		for (int ctr = 0; ctr < taskCollection.size(); ctr++)
		{
			OperationTask task = (OperationTask)taskCollection.elementAt(ctr);
			
			strProp = com.fenvetec.AuditTrail.getDisplayableOperationProperties(task.getProfile().toString());
			
			// For script tasks whose AuditTrail script name ends in cfg, that name is shown first
			// as a Filename line.
			if (task.getOperationType().equals("Execute Script File") && com.fenvetec.AuditTrail.getForScript().endsWith("cfg"))
        strProp = "Filename=" + com.fenvetec.AuditTrail.getForScript() + "\n" + strProp;

			// Install=Preferred becomes Install=Execute and Install=Default becomes
			// Install=Upload, dropping everything after the Install key; then " Reboot=" and the
			// two characters after it are cut. E.g. "Server=h Reboot=No Install=Default" becomes
			// "Server=h Reboot=No Install=Upload", then "Server=h Install=Upload".
			if (task.getOperationType().equals("Execute Script File"))
			{
				if (strProp.indexOf("Install=Preferred") >= 0)
			    strProp = strProp.substring(0, strProp.indexOf("Install=Preferred")) + "Install=Execute";
			  if (strProp.indexOf("Install=Default") >= 0)
			    strProp = strProp.substring(0, strProp.indexOf("Install=Default")) + "Install=Upload";
			  strProp = strProp.substring(0, strProp.indexOf(" Reboot=")) + strProp.substring(strProp.indexOf(" Reboot=") + 10);
			}
			
			// The first literal "null" is replaced by an action taken from the ATR device string:
			// Set if it contains Set, otherwise Enable if it contains Enable, otherwise Upload.
			if (strProp.indexOf("null") >= 0 && task.getATRDevice().length() != 0)
			{
				String strAction = task.getATRDevice().indexOf("Set") >= 0 ? "Set" : task.getATRDevice().indexOf("Enable") >= 0 ? "Enable" : "Upload";
				strProp = strProp.replaceFirst("null", strAction);
			}
			
			// For configuration tasks without an ATR device, only the first Server entry is kept,
			// cut at the next space, and a fixed protocol is appended; e.g. "Mode=a Server=h
			// Port=p" becomes "Server=h Protocol=TFTP".
			if (task.getOperationType().indexOf("Configuration") >= 0 && task.getATRDevice().length() == 0)
      {
      	strProp = strProp.substring(strProp.indexOf("Server"));
      	int idx = strProp.indexOf(" ");
      	strProp = strProp.substring(0, idx); // trim the extra
      	strProp += " Protocol=TFTP";
      }

			// Columns are the name, the operation type, the rewritten properties, the execution
			// time in OperationTask.DATE_FORMAT, and the status text.
			tblModel.addRow(new String[] {task.getTaskName(),
	  	  							  		      task.getOperationType(),
						                          strProp,
						                          OperationTask.DATE_FORMAT.format(task.getExecutionTime()),
						                          strStatus[task.getStatus()]});
		}
	}
	
	/**
	 * Delete a selected task from the <code>JTable</code> and <code>TaskCollection</code>
	 */
	private void deleteTask()
	{
		// Set before the confirm dialog, so tasks stay paused while the user decides; it is reset
		// below whether the user confirms or declines, or the delete fails.
		TaskManager.isReady = false; // temporarily disable the running of tasks
		
		if (JOptionPane.showConfirmDialog(this, rscMsg.getString("msg.confirmDeleteTask"),
    								      rscMsg.getString("title.confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			try
			{
				int index = tblTask.getSelectedRow();
				// The selected row is used as the collection index; the collection is saved before
				// the table is rebuilt from it.
				OperationTask deleteTask = (OperationTask)TaskManager.taskCollection.elementAt(index);
				TaskManager.taskCollection.removeElement(deleteTask);
				TaskManager.taskCollection.save();
				updateContents();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				JOptionPane.showMessageDialog(this, exception.toString(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		
		TaskManager.isReady = true; // re-enable the running of tasks
	}

	/**
	 * Cancel a task (Status = pending) from running
	 */
	private void cancelTask()
	{
		try
		{
			TaskManager.isReady = false; // temporarily disable the running of tasks
			
			int index = tblTask.getSelectedRow();
			OperationTask task = (OperationTask)TaskManager.taskCollection.elementAt(index);

			// Only pending tasks can be aborted; any other status just shows an information
			// message.
			if (task.getStatus() == OperationTask.STATUS_PENDING)
			{
				if (JOptionPane.showConfirmDialog(this, rscMsg.getString("msg.confirmCancelTask"),
					  							  rscMsg.getString("title.confirm"), 
					  							  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					// Marks the task aborted rather than removing it, saves the collection, and
					// rebuilds the table so the status column shows the aborted text.
					task.setStatus(OperationTask.STATUS_ABORTED);
					TaskManager.taskCollection.save();
					updateContents();
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, rscMsg.getString("info.cancelPendingTask"), 
											  rscMsg.getString("title.information"),
											  JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			JOptionPane.showMessageDialog(this, exception.toString(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			TaskManager.isReady = true; // re-enable the running of tasks
		}
	}

	/**
	 * Editing a selected task only if the task is pending or expired
	 */
	private void editTask()
	{
		try
		{
			int index = tblTask.getSelectedRow();
			OperationTask task = (OperationTask)TaskManager.taskCollection.elementAt(index);
			
			TaskManager.isReady = false; // temporarily disable the running of tasks

			// Pending and expired tasks open DialogSchedule with the task and its collection
			// index; done or aborted tasks get an information message instead.
			if (task.getStatus() == OperationTask.STATUS_PENDING || task.getStatus() == OperationTask.STATUS_EXPIRED)
				new DialogSchedule(this, task, index);
			else
			{
				JOptionPane.showMessageDialog(this, rscMsg.getString("info.editTask"), 
											  rscMsg.getString("title.information"),
											  JOptionPane.INFORMATION_MESSAGE);
			}
			
			TaskManager.isReady = true; // re-enable the running of tasks
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	/**
	 * Enables Edit, Delete and Abort together only while a row is selected; when the selection is
	 * cleared (row -1), all three are disabled.
	 */
	private class CustomListSelectionListener implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent listSelectionEvent) 
		{
			if (tblTask.getSelectedRow() == -1)
			{
				btnEdit.setEnabled(false);
				btnDelete.setEnabled(false);
				btnAbort.setEnabled(false);
			}
			else
			{
				btnEdit.setEnabled(true);
				btnDelete.setEnabled(true);
				btnAbort.setEnabled(true);
			}
		}
	}
}
