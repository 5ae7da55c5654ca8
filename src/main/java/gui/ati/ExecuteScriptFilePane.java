/*
 * Builds the Swing panel for the execute-script operation and turns its inputs into an
 * ExecuteScriptProfile. A single shared instance is created when the class loads. Its setup adds
 * the file, upload-parameter, device and button panels, and wires the browse and Enter-key actions
 * to refresh. refresh fills the device list from the loaded devices, but only when the chosen file
 * name passes the extension and name checks. getProfile reads the panels into a profile that
 * saveProfile writes to disk and that schedule and start hand to a dialog; load reads a profile
 * back, and displayProfile pushes its values into the panels. Each public action clears
 * TaskManager.isReady while it runs and sets it back in a finally block.
 */
package gui.ati;

import com.fenvetec.Device;
import com.fenvetec.ExecuteScriptProfile;
import com.fenvetec.InvalidFileException;
import com.fenvetec.OperationProfile;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Implements the panel for the execute script file operation
 *
 */
public class ExecuteScriptFilePane
	extends ProfilePane
{
	/** The GUI resource bundle */
	private static final GuiResources		rscGui = new GuiResources ();

	/** The message resource bundle */
	private static final GenMsgResources	rscMsg = new GenMsgResources ();

	/** Panel contains file selection */
	private PanelSelectSoftware
		panelSelectSoftware = new PanelSelectSoftware ();

	/** Panel contains upload parameters */
	private PanelUploadParam
		panelUploadParam = new PanelUploadParam ();

	/** The singleton */
	private static ExecuteScriptFilePane configPane = new ExecuteScriptFilePane ();

//----------------------------------------------------------------------------------------------

	/**
	 * Default constructor
	 */
	private ExecuteScriptFilePane ()
	{
		// Setup failures are only printed, so the singleton is still created, possibly with a
		// partly built panel.
		try
		{
			jbInit ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Get the singleton instance
	 */
	public static ExecuteScriptFilePane getInstance ()
	{
		// The instance exists from class loading on, because configPane is built in a static
		// initializer. That initializer comes after rscGui and rscMsg, which matters because
		// jbInit reads rscGui.
		return configPane;
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Initialize the GUI
	 */
	private void jbInit ()
		throws Exception
	{
		setProfileLabel (rscGui.getString ("operation.5"));

		// Panels are added top to bottom in this order; panelSelectDevice and panelButtons are not
		// declared here and are inherited.
		add (panelSelectSoftware);
		add (panelUploadParam);
		add (panelSelectDevice);
		add (panelButtons);

		panelSelectSoftware.setFile1FieldVisible (true);
		panelSelectSoftware.setEnableFile1 (true);
		panelSelectSoftware.setFile2FieldVisible (false);
		panelSelectSoftware.setTitle("Script File Selection");
		panelSelectSoftware.setLabelFile1("Script Filename");
		// Options 1, 2 and 3 are hidden, leaving 0 and 4, the only two values that getProfile and
		// displayProfile map to an install mode.
		panelSelectSoftware.hideUpdateOption (1);
		panelSelectSoftware.hideUpdateOption (3);
		panelSelectSoftware.hideUpdateOption (2);
		panelSelectSoftware.setRadioButtonLabel(4, rscGui.getString("selectSW.updateOption.5"));
		panelSelectSoftware.addDeleteFileActionListener(
			new ActionListener ()
			{
				public void actionPerformed(ActionEvent e)
				{
				}
			});
		panelSelectSoftware.hideRebootCheck();
		panelSelectSoftware.setDeleteLabel(rscGui.getString("selectSW.chkOverScript.label"), rscGui.getString("selectSW.chkDeleteScript.label"));

		// Starts with every family; the refresh call below narrows it to the families of the
		// devices that qualify.
		panelSelectDevice.setFamilyFilter (DataCollectionManager.getAllFamilies());

		// Runs once at setup so the device list matches the current content of the file name
		// field.
		refresh ();

		panelSelectSoftware.setBrowseAction (
			new ActionListener ()
			{
				public void actionPerformed (ActionEvent e)
				{
					try
					{
						// The browser accepts .cfg and .scp files, the same two extensions that
						// refresh and start accept.
						UMFileFilter cfg = new UMFileFilter(".cfg");
						UMFileFilter scp = new UMFileFilter(".scp");
						UMFileFilter[] both_Types = {cfg, scp};

						// Only the file's name, not its path, goes into the field. A cancelled
						// browser is expected to give null, so getName throws the
						// NullPointerException caught below.
						panelSelectSoftware.setFile1(panelSelectSoftware.showFileBrowser(both_Types, false).getName());

						refresh ();
					}
					catch (NullPointerException ex)
					{
						// do nothing -- user canceled file browser
					}
				}
			}
		);

		panelSelectSoftware.setTxtFile1Action (
			new KeyAdapter ()
			{
				public void keyPressed (KeyEvent e)
				{
					// Typing alone does not refresh the device list; a typed name only takes
					// effect once Enter is pressed.
					if (e.getKeyCode () == KeyEvent.VK_ENTER)
					{
						refresh ();
					}
				}
			}
		);

	}


//----------------------------------------------------------------------------------------------

	/**
	 * Get the operation profile for the operation
	 *
	 * @return the operation profile
	 */
	public OperationProfile getProfile ()
		throws Exception
	{
		ExecuteScriptProfile	profile = new ExecuteScriptProfile ();
		String	strPatch;
		String	strServer;
		Object	devices[];

		// The file name is checked for emptiness without trimming. The server below is trimmed
		// first, so a server of only spaces is rejected.
		strPatch = panelSelectSoftware.getFile1 ();
		if (strPatch.length () == 0)
		{
			throw new Exception (rscMsg.getString("err.noScriptFile"));
		}

		strServer = panelUploadParam.getServer ();
		if (strServer.trim ().length () == 0)
		{
			throw new Exception (rscMsg.getString ("err.noServer"));
		}

		// Option 0 maps to Default and option 4 to Execute; any other value leaves setInstall
		// uncalled.
		if (panelSelectSoftware.getSelectedOperationOption() == 0)
		{
			profile.setInstall("Default");
		}
		else if (panelSelectSoftware.getSelectedOperationOption() == 4)
		{
			profile.setInstall("Execute");
		}

		profile.setDelete(panelSelectSoftware.isDeleteFile());
		profile.setDeleteAll(panelSelectSoftware.isDeleteCurrentFile());
		profile.setFilename (strPatch);

		profile.setServer (strServer);
		profile.setMethod (panelUploadParam.getProtocol ());
		profile.setDestination (panelUploadParam.getDestination ());

		// Each selected device is appended to the profile itself, so profile.size() later counts
		// the chosen devices. An empty selection still yields a profile here; schedule and start
		// reject it.
		devices = panelSelectDevice.getSelectedDevices();
		for (int i=0; i<devices.length; i++)
		{
			profile.addElement (devices[i]);
		}

		return profile;
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Answer whether any of the panels has been edited
	 * @return true if the panels are edited, otherwise, return false
	 */
	public boolean isDirty ()
		throws Exception
	{
		if (	panelSelectSoftware.isDirty ()
			||	panelUploadParam.isDirty ()
			||	panelSelectDevice.isDirty ())
		{
			return true;
		}

		return false;
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Display an operation profile
	 * @param profile the operation profile
	 */
	public void displayProfile (ExecuteScriptProfile profile)
		throws Exception
	{
		panelSelectSoftware.setFile1 (profile.getFilename ());
		panelUploadParam.setServer (profile.getServer ());
		panelUploadParam.setProtocol (profile.getMethod ());
		panelUploadParam.setDestination (profile.getDestination ());


		// Matching ignores case, so a saved value of execute selects option 4 too. A value
		// matching neither leaves the current option unchanged.
		if(profile.getInstall().compareToIgnoreCase("Default") == 0)
			panelSelectSoftware.setOperationOption (0);

		if(profile.getInstall().compareToIgnoreCase("Execute") == 0)
			panelSelectSoftware.setOperationOption (4);

		panelSelectSoftware.setDeleteFile(profile.getDelete());
		panelSelectSoftware.setDeleteCurrentFile(profile.getDeleteAll());

		panelSelectSoftware.addDeleteFileActionListener(
			new ActionListener ()
			{
				public void actionPerformed(ActionEvent e)
				{
				}
			});
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Refresh selection of devices for selection list to the SelectSoftware panel which shows this panel
	 */
	public void refresh()
	{
		try
		{
			int		i, j;
			Vector	devices = DataCollectionManager.getDataCollection().getDevices();
			Vector	deviceSelectionList = new Vector();
			Vector	vFamily = new Vector();
			Vector	vScript = new Vector();
			boolean	isExist = false;

			// The placeholder is removed at the end, so it never reaches the family filter; until
			// then it takes part in the duplicate search like any other entry.
			vFamily.addElement("---");

			for (i=0; i<devices.size(); i++)
			{
				// Devices whose l2Family() is true are never listed.
				if(!((Device) devices.elementAt(i)).l2Family())
				{
					// The test uses only the file name, not the device, so either every
					// non-l2Family device is listed or none is. For example, 'ab.scp' passes the
					// extension and length checks (6 >= 5), and then 'ab', the text before the
					// first dot, must pass validateDeviceConfigFilename. The extension check
					// guarantees a dot, so indexOf never returns -1 here.
					if((panelSelectSoftware.getFile1().toUpperCase().endsWith(".CFG") || panelSelectSoftware.getFile1().toUpperCase().endsWith(".SCP"))
						&& panelSelectSoftware.getFile1().trim().length() >= 5
						&& DataCollectionManager.validateDeviceConfigFilename(panelSelectSoftware.getFile1().substring(0, panelSelectSoftware.getFile1().indexOf("."))))
					{
						deviceSelectionList.addElement(devices.elementAt(i).toString());

						// The linear search keeps each family once, in first-seen order; isExist
						// is reset after each qualifying device.
						for(j=0; j<vFamily.size(); j++)
						{
							if(vFamily.get(j).toString().equals(((Device)devices.elementAt(i)).getFamily()))
							{
								isExist = true;
								break;
							}
						}
						if(!isExist)
							vFamily.addElement(((Device)devices.elementAt(i)).getFamily());

						isExist = false;
					}
				}
			}
			vFamily.remove(0);

			panelSelectDevice.setFamilyFilter(vFamily.toArray());
			panelSelectDevice.setDevices (deviceSelectionList);
			panelSelectDevice.refresh();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Load an profile
	 */
	public void loadProfile()
	{
		// Only what load rethrows reaches this dialog, which is an invalid profile file. The flag
		// is cleared again while the message is shown.
		try
		{
			load ();
		}
		catch (Exception ex)
		{
			TaskManager.isReady = false;

			JOptionPane.showMessageDialog(FrameMain.getInstance(), ex.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);

			TaskManager.isReady = true;
		}
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Load an operation profile
	 */
	private void load ()
		throws Exception
	{
		FrameReport				frameReport;
		ExecuteScriptProfile			profile;

		try
		{
			// The flag is set back to true in finally on every exit, including the early return
			// when the user declines.
			TaskManager.isReady = false;

			if (!DataCollectionManager.hasLoadedDevice())
			{
				throw new Exception (rscMsg.getString ("err.noLoadedDevice"));
			}

			// displayProfile would overwrite unsaved panel edits, so the user must confirm first.
			if (isDirty())
			{
				if (JOptionPane.showConfirmDialog (
						FrameMain.getInstance(),
						rscMsg.getString ("msg.confirmLoadProfile"),
						rscGui.getString ("confirm.loadProfile"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE)
					!= JOptionPane.YES_OPTION)
				{
					// user choose not to load file
					return;
				}
			}

			fileOpenChooser.setDialogTitle (rscGui.getString ("fChooser.loadExecuteScriptProfile"));
			if (fileOpenChooser.showOpenDialog (FrameMain.getInstance ()) == JFileChooser.APPROVE_OPTION)
			{
				frameReport = new FrameReport ();
				frameReport.appendInfo (rscMsg.getString ("msg.loadExecuteScriptProfile"));
				frameReport.appendInfo (MessageFormat.format (rscMsg.getString ("msg.profileFile"), fileOpenChooser.getSelectedFile ().toString ()));

				// The profile is shown in the panels before verifyProfileDevice runs with the same
				// file name and the report frame.
				profile = (ExecuteScriptProfile) ExecuteScriptProfile.load (fileOpenChooser.getSelectedFile ().toString ());
				displayProfile (profile);

				verifyProfileDevice(profile, fileOpenChooser.getSelectedFile().toString(), frameReport);

				frameReport.showFrame();
			}
		}
		catch (InvalidFileException e)
		{
			// An invalid profile file is turned into a plain message and rethrown. The sibling
			// catch below does not catch it, so it reaches loadProfile, which shows it.
			throw new Exception (rscMsg.getString ("err.fileInvalid"));
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			TaskManager.isReady = true;
		}
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Save the operation profile
	 */
	public void saveProfile ()
	{
		ExecuteScriptProfile	profile;

		try
		{
			TaskManager.isReady = false;

			// getProfile runs before the save dialog, so a missing file name or server is reported
			// without the dialog ever opening.
			profile = (ExecuteScriptProfile) getProfile ();

			fileSaveChooser.setDialogTitle (rscGui.getString ("fChooser.saveExecuteScriptProfile"));
			if (fileSaveChooser.showSaveDialog (FrameMain.getInstance ()) == JFileChooser.APPROVE_OPTION)
			{
				// An existing file is only overwritten after a Yes; No returns without saving and
				// without any message.
				if (fileSaveChooser.getSelectedFile ().exists () == true)
				{
					// confirm whether to replace this file
					if (JOptionPane.showConfirmDialog (
							FrameMain.getInstance (),
							rscMsg.getString ("msg.replaceFile"),
							rscMsg.getString ("title.replaceFile"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
					{
						// we are OK to rewrite this file
						try
						{
							profile.save (fileSaveChooser.getSelectedFile ().toString ());
						}
						catch (FileNotFoundException ex)
						{
							// A FileNotFoundException from save is reported with a file, folder or
							// volume message instead of the raw exception text.
							throw new Exception (rscMsg.getString ("err.inCorrectFileDirVol"));
						}
					}
				}
				else
				{
					try
					{
						profile.save (fileSaveChooser.getSelectedFile ().toString ());
					}
					catch (FileNotFoundException ex)
					{
						throw new Exception (rscMsg.getString ("err.inCorrectFileDirVol"));
					}
				}
			}
			return;
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			TaskManager.isReady = true;
		}
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Schedule the operation to be done on the devices
	 * You should check if they are valid profile at first
	 */
	public void schedule()
	{
		ExecuteScriptProfile	profile;

 		try
		{
			TaskManager.isReady = false;

			profile = (ExecuteScriptProfile) getProfile();
			// profile.size() counts the devices added by getProfile; zero means none were
			// selected.
			if (profile.size() == 0)
			{
				throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			}

			new DialogSchedule(rscGui.getString("operation.5"), profile);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			TaskManager.isReady = true;
		}
	}

//----------------------------------------------------------------------------------------------

	/**
	 * Start the operation now for the devices
	 * You should check if they are valid profile at first
	 */
	public void start()
	{
		ExecuteScriptProfile	profile;

		try
		{
			TaskManager.isReady = false;

			profile = (ExecuteScriptProfile) getProfile();
			if (profile.size() == 0)
			{
				throw new Exception(rscMsg.getString("err.noSelectedDevice"));
			}

			// Unlike refresh, this check trims the name before testing the extension, and it has
			// no minimum-length test.
			if (!profile.getFilename().toUpperCase().trim().endsWith(".SCP") && !profile.getFilename().toUpperCase().trim().endsWith(".CFG"))
			{
				throw new Exception(rscMsg.getString("err.invalidScriptName"));
			}

			// The name is checked again here because the field can be edited after the last
			// refresh. The extension check above ensures indexOf finds a dot.
			if (!DataCollectionManager.validateDeviceConfigFilename(panelSelectSoftware.getFile1().substring(0, panelSelectSoftware.getFile1().indexOf("."))))
			{
				throw new Exception(rscMsg.getString("err.invalidScriptName"));
			}

			// pop up the dialog for show progress bar
			new DialogOperationProgress(profile, false);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			TaskManager.isReady = true;
		}
	}

//----------------------------------------------------------------------------------------------

}
