/*
 * Builds and edits interim release profiles through one shared pane. The pane combines a software
 * selector, upload parameters and an inherited device list. Choosing a .rez or .pkg file, or
 * pressing Enter in the file field, runs refresh. refresh matches the file against the per-family
 * ID table, then narrows families and device models by the version that fileDef reports, using
 * filterOutFamily and filterOutModel. getProfile turns the panels into an InterimProfile for
 * saving, scheduling or starting, and load maps a stored profile back through displayProfile.
 * schedule and start clear TaskManager.isReady while they run and restore it in finally.
 */
package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.InterimProfile;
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
* Pane that holds the UI components of interim profile.
*/
public class InterimProfilePane extends ProfilePane 
{
    /**
     * IDs for each device family.
     * the IDs are in the order of the families in the data collection.
     * Family IDs that are supported are put together by ",".
     */
    private static final String[] strIDs = new String[]
    	{"8",
    	  "52",
    	  "54",
    	  "52",
    	  "55",
    	  "","","","","","",
    	  "sr",
    	  "87",
    	  "86,86s",
    	  "","","","",
    	  "sb",
    	  "89",
    	  "9924s,x900-24X",
    	  "89",
    	  "86,86s",
    	  "sb"};
    
    /** Panel for selecting a software package */ 
    private PanelSelectSoftware panelSelectSoftware = new PanelSelectSoftware();
    
    /** Panel for uploading parameters */
    private PanelUploadParam panelUploadParam = new PanelUploadParam();
    
    /**
     * Created eagerly when the class is initialized; the private constructor leaves this as the
     * pane that getInstance hands out.
     */
    private static InterimProfilePane interimPane = new InterimProfilePane();

	/**
	 *  Constructor
	 */    
    private InterimProfilePane()
    {
        try
        {
            // An exception from jbInit is only printed, so a partly built pane can still be
            // returned.
            jbInit();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    public static InterimProfilePane getInstance()
    {
        return interimPane;
    }
    
	/**
	 * Initialize the UI components of this pane
	 */    
    private void jbInit() throws Exception
    {
        setProfileLabel(rscGui.getString("operation.2"));
        add(panelSelectSoftware);
        add(panelUploadParam);
        add(panelSelectDevice);
        add(panelButtons);
        
        panelSelectSoftware.setTitle(rscGui.getString("selectSW.label1"));
        panelSelectSoftware.setLabelFile1(rscGui.getString("selectSW.label.interim"));
        // Only option 4 is hidden here; getProfile and displayProfile work with options 0 to 3.
        panelSelectSoftware.hideUpdateOption(4);
        panelSelectSoftware.setEnableFile1(true);
        panelSelectSoftware.setFile2FieldVisible(false);
        panelSelectSoftware.setFile1Document();
        panelSelectSoftware.setDeleteLabel(
        	rscGui.getString("selectSW.chkDeleteRelease.label"),
        	rscGui.getString("selectSW.chkDelCurrentRelease.label"));

        panelSelectSoftware.setBrowseAction(new ActionListener(){
            public void actionPerformed(ActionEvent e){
		        try{
		            UMFileFilter[] filter = new UMFileFilter[2];
		            filter[0] = new UMFileFilter(".rez");
		            filter[1] = new UMFileFilter(".pkg");
		            // If showFileBrowser returns null, getName throws NullPointerException before
		            // setFile1; the empty catch absorbs it and refresh is skipped, leaving field
		            // and devices unchanged.
		            panelSelectSoftware.setFile1(panelSelectSoftware.showFileBrowser(filter, false).getName());
		            refresh();
		        }
		        catch(NullPointerException ex){}
            }
        });
        
	    panelSelectSoftware.setTxtFile1Action(new KeyAdapter(){
	        public void keyPressed(KeyEvent e){
	            if (e.getKeyCode() == KeyEvent.VK_ENTER)
	            {
	            	// Enter lets a typed file name take effect without using the browser.
	            	refresh();
	            }
	        }
	    });
    }
    
	/**
	 * Get the options of an interim profile
	 * @return the options of an interim profile
	 */    
    public OperationProfile getProfile() throws Exception
    {     
        InterimProfile interimProfile = new InterimProfile();     

        //release file
        String strInterim = panelSelectSoftware.getFile1();
        // The file is tested before the server, so with both empty only err.noInterimFile is
        // shown.
        if (strInterim.length() == 0)
        {
            throw new Exception(rscMsg.getString("err.noInterimFile"));
        }
        
        //server
        String strServer = panelUploadParam.getServer();
        if (strServer.trim().length() == 0)
        {
            throw new Exception(rscMsg.getString("err.noServer"));
        }
           	    		
        interimProfile.setFilename(strInterim);
        
        // Option 3 stores install "Preferred" and option 2 "Temporary"; options 0 and 1 leave
        // install unset and differ only through the enable value.
        if( panelSelectSoftware.getSelectedOperationOption() == 3 ){
        	interimProfile.setInstall("Preferred");        	
        }
        else if( panelSelectSoftware.getSelectedOperationOption() == 2 ){
        	interimProfile.setInstall("Temporary");        	
        }
        
        // Enable is copied from the panel whatever option is chosen, not only for option 1.
        interimProfile.setEnable(panelSelectSoftware.isEnable());
        	        
        interimProfile.setDelete(panelSelectSoftware.isDeleteFile());
        interimProfile.setDeleteAll(panelSelectSoftware.isDeleteCurrentFile()); 

        interimProfile.setReboot(panelSelectSoftware.isReboot());

        interimProfile.setServer(strServer);
        interimProfile.setMethod(panelUploadParam.getProtocol());
        interimProfile.setDestination(panelUploadParam.getDestination());
       
        Object[] devices = panelSelectDevice.getSelectedDevices();
        // Devices are appended in the order returned; an empty selection is allowed here and
        // rejected later by schedule and start.
        for (int i=0; i<devices.length;i++){
            interimProfile.addElement(devices[i]);
        }
            
        return interimProfile;
    }
    
	/**
	 * Display the profile from a given file
	 * @param profile interim profile to display
	 */    	
    private void displayProfile(InterimProfile profile) throws Exception{
        panelSelectSoftware.setFile1(profile.getFilename()); 
           
        panelUploadParam.setServer(profile.getServer());
        panelUploadParam.setProtocol(profile.getMethod());
        panelUploadParam.setDestination(profile.getDestination());
        
        // Install wins over enable: a profile with install "Preferred" and enable true reopens as
        // option 3. Matching ignores case, so "preferred" also maps to 3, and an unrecognized
        // install falls through to the enable test.
        if("Preferred".equalsIgnoreCase(profile.getInstall()))
	        panelSelectSoftware.setOperationOption(3);
	    else if("Temporary".equalsIgnoreCase(profile.getInstall()))
	        panelSelectSoftware.setOperationOption(2);	    
	    else if(profile.getEnable())
	    	panelSelectSoftware.setOperationOption(1);
	    else
	    	panelSelectSoftware.setOperationOption(0);
	        
        panelSelectSoftware.setReboot(profile.getReboot());
        panelSelectSoftware.setDeleteFile(profile.getDelete());
        panelSelectSoftware.setDeleteCurrentFile(profile.getDeleteAll());
    }
    
	/**
	 * Check if modified after last saved
	 * @return true if modified, false otherwise
	 */	
    public boolean isDirty() throws Exception
    {
        // The non-short-circuit | calls isDirty on all three panels even when the first already
        // reports a change; the result is true if any of them does.
        if (panelSelectSoftware.isDirty() | panelUploadParam.isDirty() | panelSelectDevice.isDirty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
	/**
	 * Refresh the Interim Profile tab by the selected software package
	 */	
    public void refresh(){
        try
        {
            String strFile = panelSelectSoftware.getFile1();
            
            Vector vData = new Vector();
            Vector vFamily = new Vector();
            // Any non-empty name is tested; the extension is not checked here, so matching is left
            // to isReleaseSupported.
            if (strFile.length()>0)
            {
                UMFileDefinition fileDef = new UMFileDefinition(strIDs);
                DataCollection dataCollection = DataCollectionManager.getDataCollection();
                String model = "";
                
                for (int i=0; i<strIDs.length; i++)
                {
                    // Index i of strIDs is paired with element i of the data collection, so both
                    // must list families in the same order.
                    if (fileDef.isReleaseSupported(strFile, i))
                    {
                    	String family = dataCollection.elementAt(i).toString();
                    	// The version is taken from fileDef after isReleaseSupported has run for
                    	// this file and family.
                    	int version = fileDef.getVersion();
                    	// A name without "-" forces version -1, which both filters treat as a case
                    	// of its own: AT-9800 is dropped, and in AT-AR400S only AT-AR442S stays.
                    	if(strFile.indexOf("-")<0)
                    		version = -1;
                    	// A family rejected here adds neither itself to the filter nor any of its
                    	// devices.
                    	if(!filterOutFamily(family, version)){
                        	vFamily.addElement(dataCollection.elementAt(i));
                	    
                	    	Vector vDevice = DataCollectionManager.getDevicesByFamily(family);
                	    	for (int j=0; j<vDevice.size(); j++){
                	    		// Each device entry's string form is used as an IP address to look
                	    		// up the model name passed to filterOutModel.
                	    		model = dataCollection.getDeviceByIPAddress(vDevice.elementAt(j).toString()).getModelName();
	                	    	if(!filterOutModel(family, model, version))	                	    	
	                	    		vData.addElement(vDevice.elementAt(j));
                	    	}
                    	}
                    }
                }                
            }
            
	        // Filter and devices are set only after the whole loop, so a failure inside it leaves
	        // the panel unchanged.
	        panelSelectDevice.setFamilyFilter(vFamily.toArray());	            
            
            panelSelectDevice.setDevices(vData);
            panelSelectDevice.refresh();
        }
        catch(Exception e){
        	// Errors, including one thrown by filterOutModel, are printed and the refresh is
        	// abandoned.
        	e.printStackTrace();
        }
    }
    
	/**
	 * Load profile
	 */	
    public void loadProfile(){
    	try
    	{
    		load();
    	}
        catch(Exception ex)
        {
        	// Only the err.fileInvalid exception rethrown by load reaches this dialog; load shows
        	// other errors itself.
        	JOptionPane.showMessageDialog(FrameMain.getInstance(),ex.getMessage(), rscMsg.getString("title.error"),
				JOptionPane.ERROR_MESSAGE);
        }
    }

	/**
	 * Load an interim profile
	 */    
    private void load() throws Exception
    {	        
        try
        {
            if (!DataCollectionManager.hasLoadedDevice())
            {
                // Thrown inside the try, so load's generic catch shows this message.
                throw new Exception(rscMsg.getString("err.noLoadedDevice"));
            }
            
            // Any answer but Yes cancels, closing the dialog too.
            if (isDirty())
            {
                if (JOptionPane.showConfirmDialog(FrameMain.getInstance(), rscMsg.getString("msg.confirmLoadProfile"), 
                    rscGui.getString("confirm.loadProfile"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                {
                    return;
                }
            }
        	
		    fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadInterimProfile"));
		    if (fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION)
        	{
				// The report is shown only after the profile loads and its devices are checked; if
				// loading throws, no report frame appears.
				FrameReport	frameReport = new FrameReport();
                frameReport.appendInfo(rscMsg.getString("msg.loadInterimProfile"));
                frameReport.appendInfo(MessageFormat.format(rscMsg.getString("msg.profileFile"),
                    fileOpenChooser.getSelectedFile().toString()));
                	    									
                // The cast expects an InterimProfile; any other type throws ClassCastException,
                // which the generic catch shows.
                InterimProfile profile = (InterimProfile)InterimProfile.load(fileOpenChooser.getSelectedFile().toString());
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
	 * Save the options of an interim profile to a file
	 */	
    public void saveProfile(){
        try
        {
            // getProfile runs before the save dialog, so missing file or server errors appear
            // first.
            InterimProfile interimProfile = (InterimProfile)getProfile();

            fileSaveChooser.setDialogTitle(rscGui.getString("fChooser.saveInterimProfile"));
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
	           
            interimProfile.save(fileSaveChooser.getSelectedFile().toString());
        }
        catch(Exception e)
        {
           	JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"),
           	JOptionPane.ERROR_MESSAGE);
        }
    }

	/**
	 * Schedule the operations of an interim profile
	 */
    public void schedule(){
        try 
        {
        	// isReady is false while the profile is built and the dialog is created; the finally
        	// restores it on every exit path.
        	TaskManager.isReady = false;
        	
            InterimProfile interimProfile = (InterimProfile)getProfile();
        
            // An empty device selection is rejected here rather than in getProfile, so saving
            // still works without devices.
            if (interimProfile.size() == 0)
            {
           		throw new Exception(rscMsg.getString("err.noSelectedDevice"));
            }
	
            new DialogSchedule(rscGui.getString("operation.2"), interimProfile);
        }
        catch(Exception e){
           	JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"),
           	JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
        	TaskManager.isReady = true;
        }
    }
 
	/**
	 * Start the operations of an interim profile
	 */   
    public void start(){
        try
        {
        	// Same isReady bracket as schedule; the finally also covers the early return below.
        	TaskManager.isReady = false;

        	InterimProfile interimProfile = (InterimProfile)getProfile();
        	
            if (interimProfile.size() == 0)
            {
           		throw new Exception(rscMsg.getString("err.noSelectedDevice"));
            }
            
            // When deleting the current release is chosen, a second confirmation is needed; any
            // answer but Yes returns without starting, and the finally still sets isReady.
            if ( panelSelectSoftware.isDeleteCurrentFile() && 
                JOptionPane.showConfirmDialog(FrameMain.getInstance(), rscMsg.getString("msg.confirmStartWithDel"), 
                rscMsg.getString("title.confirm"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
            {
                return;
            }
            
        	new DialogOperationProgress(interimProfile, false);	
        }
        catch(Exception e){
           	JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(), rscMsg.getString("title.error"),
           	JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
        	TaskManager.isReady = true;
        }

    }

	/**
	 * Returns true to drop a whole family. SwitchBlade is dropped above version 274 (275 dropped,
	 * 274 kept), and AT-9800 at version 241 or -1; every other family passes.
	 */
	private boolean filterOutFamily(String family, int version){
		if(family.equals("SwitchBlade") && version>274)
			return true;
		else if(family.equals("AT-9800") && (version==-1 || version==241))
			return true;
		
		return false;
	}
	
	/**
	 * Returns true to hide one device of a family that passed filterOutFamily; families not named
	 * below keep every model.
	 */
	private boolean filterOutModel(String family, String model, int version){
		if(family.equals("AT-AR400")){
			// AT-AR400 keeps devices only for versions 232 to 271 inclusive, so -1 always drops
			// them.
			if(version<232 || version>271)
				return true;
		}
		else if(family.equals("AT-AR400S")){
			// Any matching rule drops the model. Example at 270: AT-AR415S and AT-AR442S fail the
			// first rule and every other model except AT-AR450S fails the second, so only
			// AT-AR450S stays. At 266 only AT-AR440S and AT-AR441S stay, below 266 only AT-AR450S,
			// and at 281 or above none are dropped.
			if(version<281 && version>266 && (model.equals("AT-AR415S") || model.equals("AT-AR442S")))
				return true;
			if(version==270 && !model.equals("AT-AR450S"))
				return true;
			if(version==266 && (!model.equals("AT-AR440S") && !model.equals("AT-AR441S")))
				return true;
			if(version<266 && version!=-1 && !model.equals("AT-AR450S"))
				return true;
			if(version==-1 && !model.equals("AT-AR442S"))
				return true;
		}
		else if(family.equals("AT-AR700")){
			// indexOf(...) > 0 counts a digit only after the first character. Below 241, models
			// containing "5" are dropped; above 264, models containing "0" are; versions 241 to
			// 264 keep every model.
			if((version<241) && model.indexOf("5")>0)
				return true;
			if(version>264 && model.indexOf("0")>0)
				return true;
		}
		else if(family.equals("AT-8600")){
			// Below 276, models containing "8648" after the first character are dropped; below
			// 274, every model except exactly "AT-8624T/2M" is dropped. At 275 only the "8648"
			// models go.
			if(version<276 && model.indexOf("8648")>0)
				return true;
			
			if(version<274 && !model.equals("AT-8624T/2M"))
				return true;
		}
		else if(family.equals("AT-8800")){
			// AT-8800 needs version 261 or more, so -1 drops every device.
			if(version<261){
				return true;			
			}
		}
		else if(family.equals("Rapier")){
			// The first seven characters are cut off before testing; a model name shorter than
			// seven throws StringIndexOutOfBoundsException, which ends refresh through its catch.
			// Above 273 the rest must contain "i"; at 273 it must contain "i" or "G6"; below 273
			// all are kept.
			model = model.substring(7);
			if(version>273 && model.indexOf("i")<0)
				return true;
			
			if(version==273 && (model.indexOf("i")<0 && model.indexOf("G6")<0) )
				return true;
		}	

		return false;
	}	
}
