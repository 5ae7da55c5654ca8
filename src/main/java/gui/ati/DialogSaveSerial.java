/*
 * Builds a modal dialog where the user picks devices and writes their serial numbers to a file.
 * The constructor calls jbInit, which lays out the device selection panel and the buttons, then
 * fills the panel with all families and the current device list from DataCollectionManager. Export
 * runs saveSerialNumbers: it reads the selection, asks for a target through the shared file
 * chooser, confirms any overwrite, exports, and closes. Cancel and the window close button both go
 * through closeWindow.
 */
package gui.ati;

import com.fenvetec.InvalidFileException;
import com.fenvetec.UpgradeManagerDirectory;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DialogSaveSerial extends JDialog
{
  private static final GuiResources rscGui			= new GuiResources();
  private static final GenMsgResources rscMsg		= new GenMsgResources();
  
  private PanelSelectDevice panelSelectDevice		= new PanelSelectDevice();
  
  private JButton btnExport							= new JButton(rscGui.getString("btnExport"));
  private JButton btnCancel							= new JButton(rscGui.getString("btnCancel"));

  /**
   * The export folder plus the platform separator, computed once when the class loads and used as
   * the chooser's starting directory.
   */
  private static final String EXPORT_SERIAL_PATH	= new StringBuffer().
  													  append(UpgradeManagerDirectory.getAbsoluteFolderName("export")).
  													  append(System.getProperty("file.separator")).toString();
  /**
   * Static, so one chooser serves every instance of this dialog and keeps whatever directory the
   * user last browsed to.
   */
  private static JFileChooser fileChooser			= new JFileChooser(EXPORT_SERIAL_PATH);

  public DialogSaveSerial()
  {
    // Modal and owned by the main frame, so while shown it blocks input to that frame; the caller
    // is responsible for making it visible.
    super(FrameMain.getInstance(), rscGui.getString("exportSN.label"), true);
    
    // A failure while building is only printed, and the dialog object is still returned to the
    // caller.
    try
    {
      jbInit();
      FrameMain.getInstance().centerWindow(this);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    getContentPane().setLayout(new VerticalFlowLayout());

    // --- Panel Select Devices ---------------------------+
    getContentPane().add(panelSelectDevice); 

    // --- Button Panel -----------------------------------+
    JPanel panelButtonExport = new JPanel();
    btnExport.setPreferredSize(new Dimension(80, 27));
    btnCancel.setPreferredSize(new Dimension(80, 27));
    panelButtonExport.add(btnExport);
    panelButtonExport.add(btnCancel);

    JPanel panelButton = new JPanel(new BorderLayout());
    panelButton.add(panelButtonExport, BorderLayout.WEST);
    getContentPane().add(panelButton);

    pack();

    setResizable(false);

    // -- set default family and load devices ---------------+
    panelSelectDevice.setFamilyFilter(DataCollectionManager.getAllFamilies());
    // Devices are loaded after the family filter is set, and refresh then runs once both are in
    // place.
    panelSelectDevice.setDevices(DataCollectionManager.getDataCollection().getDeviceList());

    panelSelectDevice.refresh();
    
	// -- create listeners -----------------------------------+

    // export
    btnExport.addActionListener(
        new ActionListener()
    	{
          public void actionPerformed(ActionEvent e)
          {
            saveSerialNumbers();
          }
        });

	// cancel
    btnCancel.addActionListener(
	    new ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        closeWindow();
	      }
	    });

	addWindowListener(
	    new WindowAdapter()
	    {
	        public void windowClosing(WindowEvent e)
	        {
	     		closeWindow();
	        }
	    });

	// Pressing Enter anywhere in the dialog triggers Export.
	getRootPane().setDefaultButton(btnExport);
	          
    return;
  }
  
  final void closeWindow()
  {
	try
	{
	  this.dispose();
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
	  
	return;
  }

  private void saveSerialNumbers()
  {
	try
	{
      Object [] devices =  panelSelectDevice.getSelectedDevices();
      // With nothing selected the click does nothing and the dialog stays open.
      if(devices.length <= 0)
      {
        return;
      }
      
      fileChooser.setDialogTitle(rscGui.getString("fChooser.saveSerial"));
      // Cancelling the chooser leaves this dialog open so the user can change the selection.
      if(fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
      {
        return;
      }
      
      //** Potential replacement of existing file
      if((fileChooser.getSelectedFile().exists()) && (JOptionPane.showConfirmDialog(
      		this,
      		rscMsg.getString("msg.replaceFile"),
      		rscMsg.getString("title.replaceFile"),
      		JOptionPane.YES_NO_OPTION,
      		JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION))
      {
        // Only an explicit Yes goes ahead. No, or closing the prompt without answering, stops here
        // and the file is kept.
        return;
      }
      
      // The dialog closes only when the export returns normally; on an exception it stays open
      // behind the error message.
      DataCollectionManager.exportSerialNumbers(devices, fileChooser.getSelectedFile());
      
      closeWindow();
	}
    catch (InvalidFileException i)
    {
      // A bad target path gets a fixed English message with the chosen path, not a resource
      // string.
      JOptionPane.showMessageDialog(
    		this,
    		fileChooser.getSelectedFile() + " (The filename, directory name, path, or volume level syntax is incorrect.) ",
    		rscMsg.getString("title.error"),
    		JOptionPane.ERROR_MESSAGE);
    }
	catch (Exception ee)
	{
		// Any other failure is printed and its toString shown, so the user sees the exception
		// class and message.
		ee.printStackTrace();
		JOptionPane.showMessageDialog(
			this,
			ee.toString(),
			rscMsg.getString("title.error"),
			JOptionPane.ERROR_MESSAGE);
	}
	  
	return;
  }
}
