/*
 * Builds and edits help-file upload profiles through one shared pane. The pane combines a software
 * selector, upload parameters and a device list inherited from ProfilePane. Choosing or typing a
 * help file runs refresh, which matches the file against the per-family ID table and fills the
 * device list with the devices of each matching family. getProfile turns the panel state into a
 * HelpProfile, checking the file and server first; saveProfile, schedule and start all begin with
 * it. load reads a stored profile back into the panels through displayProfile. schedule and start
 * clear TaskManager.isReady while they run and set it again in a finally block.
 */
package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.HelpProfile;
import com.fenvetec.InvalidFileException;
import com.fenvetec.OperationProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
* Pane that holds the UI components of help profile.
*/
public class HelpProfilePane extends ProfilePane
{	
	/**
	 *  IDs for each device family, in the order of the families in the data collection.
	 *  Several supported IDs of one family are separated by ",".
	 */
    private static final String[] strIDs = new String[]
        {"AR,231,222",
        "410,400,232",
        "54,400,440,450,400",
        "231,232,222,AR,700",
        "700,55",
        "","","","","","",
        "sr,86",
        "8700,87",
        "8800,88",
        "","","","",
        "9800,98",
        "89,99",
        "99s,9-",
        "89,9-",
        "RP,","SB,"};
    
    /**
     * Supplies the file name, the operation option and the two delete flags that getProfile and
     * displayProfile exchange with a HelpProfile.
     */
    private PanelSelectSoftware panelSelectSoftware = new PanelSelectSoftware();
    
    /**
     * Holds server, protocol and destination; a server of only blanks makes getProfile fail with
     * err.noServer.
     */
    private PanelUploadParam panelUploadParam = new PanelUploadParam();
    
    /**
     * Created eagerly when the class is initialized, so jbInit runs for this one instance and
     * getInstance keeps returning the same pane.
     */
    private static HelpProfilePane helpPane = new HelpProfilePane();
    
	/**
	 *  Constructor
	 */	
    private HelpProfilePane(){
        try
        {
            // An exception from jbInit is only printed, so a partly built pane can still be handed
            // out by getInstance.
            jbInit();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
    
  	/**
  	 *  Get an instance of this pane
  	 */	
    public static HelpProfilePane getInstance(){
        return helpPane;
    }
    
	/**
	 *  Initialize the UI components of this pane
	 */	
    private void jbInit() throws Exception{
        setProfileLabel(rscGui.getString("operation.8"));
        add(panelSelectSoftware);
        add(panelUploadParam);
        add(panelSelectDevice);
        add(panelButtons);
        
        panelSelectSoftware.setTitle(rscGui.getString("selectSW.label1"));
        panelSelectSoftware.setLabelFile1(rscGui.getString("selectSW.label.help"));
        panelSelectSoftware.setEnableFile1(true);
        panelSelectSoftware.setFile2FieldVisible(false);
        panelSelectSoftware.hideRebootCheck();
        // hideUpdateOption is called for 1, 2 and 3, while getProfile and displayProfile use only
        // option 4, for the set flag, and option 0.
        panelSelectSoftware.hideUpdateOption(1);
        panelSelectSoftware.hideUpdateOption(3);
        panelSelectSoftware.hideUpdateOption(2);
        
        panelSelectSoftware.setDeleteLabel(
        	rscGui.getString("selectSW.chkDeleteHelp.label"),
        	rscGui.getString("selectSW.chkDelCurrentHelp.label"));
        
        panelSelectSoftware.setFile1Document();
        
        // The browser lists only .hlp files and keeps just the chosen file's name, without its
        // path, before rebuilding the device list.
        panelSelectSoftware.setBrowseAction(new ActionListener(){
            public void actionPerformed(ActionEvent e){
		        try{	
		            // If showFileBrowser returns null, getName throws NullPointerException before
		            // setFile1 runs; the empty catch absorbs it, so the field and device list stay
		            // unchanged.
		            panelSelectSoftware.setFile1(panelSelectSoftware.showFileBrowser(new UMFileFilter(".hlp"), false).getName());
		            refresh();
		        }
		        catch(NullPointerException ex){}
            }
        });
        
	    // Enter in the file field rebuilds the device list, so a typed name takes effect without
	    // using the browser.
	    panelSelectSoftware.setTxtFile1Action(new KeyAdapter(){
	        public void keyPressed(KeyEvent e){
	            if (e.getKeyCode() == KeyEvent.VK_ENTER)
	            {
	            	refresh();
	            }
	        }
	    });  
    }
    
	/**
	 *  Get the options of a help profile
	 *  @return the options of a help profile
	 */	    
    public OperationProfile getProfile() throws Exception{    
    	HelpProfile helpProfile = new HelpProfile();
    
        //help file
        String strHelp = panelSelectSoftware.getFile1();
        // The file is tested before the server, so with both empty only err.noHelpFile is shown;
        // this test rejects length zero only, whereas the server test trims first.
        if (strHelp.length() == 0)
        {
            throw new Exception(rscMsg.getString("err.noHelpFile"));
        }
        
        // Only option 4 turns the set flag on; any other option leaves it at whatever a new
        // HelpProfile holds.
        if (panelSelectSoftware.getSelectedOperationOption() == 4){
    	    helpProfile.setSetFlag(true);
        }
        
        //server
        String strServer = panelUploadParam.getServer();
        if (strServer.trim().length() == 0)
        {
            throw new Exception(rscMsg.getString("err.noServer"));
        }
            	    		
               
        helpProfile.setFilename(strHelp);	  
        helpProfile.setDelete(panelSelectSoftware.isDeleteFile());
        helpProfile.setDeleteAll(panelSelectSoftware.isDeleteCurrentFile()); 

        helpProfile.setServer(strServer);
        helpProfile.setMethod(panelUploadParam.getProtocol());
        helpProfile.setDestination(panelUploadParam.getDestination());

        //selected devices     
        Object[] strDevices = panelSelectDevice.getSelectedDevices();
        // Selected devices are appended in the order returned; with none selected the profile is
        // empty, which schedule and start reject but saveProfile accepts.
        for (int i=0; i<strDevices.length;i++){
            helpProfile.addElement(strDevices[i]);
        }
            
        return helpProfile;
    }
    
	/**
	 *  Check if modified after last saved
	 *  @return true if modified, false otherwise
	 */	    
    public boolean isDirty() throws Exception{  
    	// The && chain stops at the first panel reporting a change, so later isDirty calls may not
    	// run; false comes back only when all three report no change.
    	if (panelSelectSoftware.isDirty() == false &&
    	    panelUploadParam.isDirty() == false &&
    	    panelSelectDevice.isDirty() == false)
    	{
    		return false;
    	}
    	else
    	{
    		return true;
    	}
    }
        
	/**
	 *  Display the profile from a given file
	 *  @param profile help profile to display
	 */	
	public void displayProfile(HelpProfile profile) throws Exception{
	    // Only the software and upload panels are restored; the device panel is left as it is.
	    panelUploadParam.setServer(profile.getServer());
	    panelUploadParam.setProtocol(profile.getMethod());
	    panelUploadParam.setDestination(profile.getDestination());
	    
	    // A set flag reopens as option 4 and a clear one as option 0, mirroring getProfile.
	    if(profile.getSetFlag()){
	        panelSelectSoftware.setOperationOption(4);
	    }
	    else{
	        panelSelectSoftware.setOperationOption(0);	    
	    }

	    panelSelectSoftware.setFile1(profile.getFilename());	    
	    panelSelectSoftware.setDeleteFile(profile.getDelete());
	    panelSelectSoftware.setDeleteCurrentFile(profile.getDeleteAll());
	}
	
	/**
	 *  Refresh the Help Profile tab by the selected software package
	 */	
    public void refresh(){
        try
        {
            String strFile = panelSelectSoftware.getFile1();            
            Vector vData = new Vector();
            Vector vFamily = new Vector();

            // Example: "fw.hlp" upper-cases to "FW.HLP" and passes; case is ignored and no dot is
            // required. For an empty or non-matching name both vectors stay empty and the device
            // panel is cleared below.
            if (strFile.length() > 0 && strFile.toUpperCase().endsWith("HLP"))
            {
                UMFileDefinition fileDef = new UMFileDefinition(strIDs);
                DataCollection dataCollection = DataCollectionManager.getDataCollection();
                // Index i of strIDs is paired with element i of the data collection; each
                // supported family adds itself to the filter and all its devices to vData.
                for (int i=0; i<strIDs.length; i++)
                {
                    if (fileDef.isHelpSupported(strFile, i))
                    {
                        vFamily.addElement(dataCollection.elementAt(i));
                	    Vector vDevice = DataCollectionManager.getDevicesByFamily(dataCollection.elementAt(i).toString());
                	    for (int j=0; j<vDevice.size(); j++)
                	    {
                	        vData.addElement(vDevice.elementAt(j));
                	    }
                    }
                }
            }
            
            // Filter and devices are set before the panel's own refresh is called.
            panelSelectDevice.setFamilyFilter(vFamily.toArray());            
            panelSelectDevice.setDevices(vData);
            panelSelectDevice.refresh();
        }
        catch(Exception e)
        {
            // A failure inside the loop skips the three set calls, so the panel keeps its previous
            // devices and the error is only printed.
            e.printStackTrace();
        }
    }

	/**
	 *  Load profile
	*/	    
    public void loadProfile(){
    	try
    	{
    		load();
    	}
        catch(Exception ex)
        {
        	// Only the err.fileInvalid exception that load rethrows reaches this dialog; load
        	// shows every other error itself.
        	JOptionPane.showMessageDialog(FrameMain.getInstance(),ex.getMessage(), rscMsg.getString("title.error"),
			JOptionPane.ERROR_MESSAGE);
        }
    }

	/**
	 *  Load a help profile
	 */	
    private void load() throws Exception{    
        try
        {
            // Thrown inside the try, so this message is shown by load's generic catch rather than
            // by loadProfile.
            if (!DataCollectionManager.hasLoadedDevice())
            {
                throw new Exception(rscMsg.getString("err.noLoadedDevice"));
            }
            
            if (isDirty())
            {
                // Any answer but Yes cancels, closing the dialog too.
                if (JOptionPane.showConfirmDialog(FrameMain.getInstance(), rscMsg.getString("msg.confirmLoadProfile"), 
                    rscGui.getString("confirm.loadProfile"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                {
                    return;
                }
            }
        	
		    // The open chooser is shared, inherited state; its title is reset before each use.
		    fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadHelpProfile"));
		    if (fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION)
        	{
				// The report gathers the file name and the device check and is shown only after
				// loading succeeds; if HelpProfile.load throws, no report frame appears.
				FrameReport	frameReport = new FrameReport();
                frameReport.appendInfo(rscMsg.getString("msg.loadHelpProfile"));
                frameReport.appendInfo(MessageFormat.format(rscMsg.getString("msg.profileFile"),
                    fileOpenChooser.getSelectedFile().toString()));
                		    	
                // The cast expects a HelpProfile; any other type throws ClassCastException, which
                // the generic catch shows as an error.
                HelpProfile profile = (HelpProfile)HelpProfile.load(fileOpenChooser.getSelectedFile().toString());
                displayProfile(profile);
                
                verifyProfileDevice(profile, fileOpenChooser.getSelectedFile().toString(), frameReport);
                frameReport.showFrame();
        	}
        }
        catch(InvalidFileException e)
        {
            throw new Exception(rscMsg.getString("err.fileInvalid"));
        }
        catch(Exception e)
        {
           	JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"),
           	JOptionPane.ERROR_MESSAGE);
        }
    }
    
	/**
	 *  Save the options of a help profile to a file
	 */	
    public void saveProfile(){
        try
        {
            // getProfile runs first, so a missing file or server is reported before any save
            // dialog opens.
            HelpProfile helpProfile = (HelpProfile)getProfile();

            fileSaveChooser.setDialogTitle(rscGui.getString("fChooser.saveHelpProfile"));
            if (fileSaveChooser.showSaveDialog(FrameMain.getInstance()) != JFileChooser.APPROVE_OPTION)
            {
                return;
            }
            
	        // Overwriting an existing file needs an explicit Yes; any other answer ends without
	        // saving.
	        if (fileSaveChooser.getSelectedFile().exists()){
                if (JOptionPane.showConfirmDialog(FrameMain.getInstance(), rscMsg.getString("msg.replaceFile"), 
                    rscMsg.getString("title.replaceFile"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                {
                    return;
                }
	        }     
	           
            helpProfile.save(fileSaveChooser.getSelectedFile().toString());
        }
        catch(Exception e)
        {
           	JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"),
           	JOptionPane.ERROR_MESSAGE);
        }
    }
    
	/**
	 *  Schedule a help profile
	 */	
    public void schedule(){
        try 
        {
        	// isReady stays false while the profile is built and the dialog is created; the
        	// finally sets it back on every exit, including thrown validation errors.
        	TaskManager.isReady = false;
        	
            HelpProfile helpProfile = (HelpProfile)getProfile();
        
            // An empty device selection is rejected here rather than in getProfile, so saving
            // still works without devices.
            if (helpProfile.size() == 0)
            {
           		throw new Exception(rscMsg.getString("err.noSelectedDevice"));
            
            }
	
            // Only the constructor is called; the new dialog object is not kept here.
            new DialogSchedule(rscGui.getString("operation.8"),helpProfile);
        }
        catch(Exception e)
        {
           	JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"),
           	JOptionPane.ERROR_MESSAGE);            
        }
        finally
        {
        	TaskManager.isReady = true;
        }
    }
    
	/**
	 *  Start a help profile
	 */	
    public void start(){
        try
        {	
        	// Same isReady bracket as schedule, with no extra confirmation before the progress
        	// dialog.
        	TaskManager.isReady = false;

        	HelpProfile helpProfile = (HelpProfile)getProfile();
        	
            if (helpProfile.size() == 0)
            {
           		throw new Exception(rscMsg.getString("err.noSelectedDevice"));
            }
            
        	new DialogOperationProgress(helpProfile, false);	
        }
        catch(Exception e)
        {
           	JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"),
           	JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
        	TaskManager.isReady = true;
        }

    }
}
