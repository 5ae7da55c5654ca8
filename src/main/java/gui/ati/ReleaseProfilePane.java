/*
 * Edits a release operation profile in one shared pane: the user picks a license file, upload
 * settings and target devices, and the pane turns them into a ReleaseProfile to save, schedule or
 * start at once. Importing a license file fills the static licenseCollection. That collection then
 * drives the selectable device list through setDeviceSelectionListByLicense and is attached to
 * every profile getProfile builds. displayProfile works the other way, pushing a loaded profile
 * back into the panels and replacing licenseCollection. schedule and start clear
 * TaskManager.isReady while they build and hand off a profile, so the scheduler thread waits
 * before running a due task.
 */
package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.Device;
import com.fenvetec.InvalidFileException;
import com.fenvetec.License;
import com.fenvetec.LicenseCollection;
import com.fenvetec.ObjectNotFoundException;
import com.fenvetec.OperationProfile;
import com.fenvetec.ReleaseProfile;

import gui.ati.util.XMLVerifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ReleaseProfilePane extends ProfilePane {
  /**
   * Indexed in step with the elements of the loaded DataCollection.
   * setDeviceSelectionListByLicense passes this table to UMFileDefinition and adds
   * dataCollection.elementAt(i) to the family filter for each index i that supports the release
   * file. Its 24 entries set how many collection elements are checked.
   */
  private static final String[] strIDs = {"8", "52", "54", "52", "55", "", "", "", "", 
                                          "", "", "sr", "87", "86s", "", "", "", "", "sb", "89", 
                                          "9924s,x900-24X", "89", "86s", "sb"};                                        
  
  /**
   * Static, so every profile the pane builds shares one collection. getLicenseFile fills it,
   * displayProfile replaces it outright, and getProfile, refresh and the device filter read it.
   */
  private static LicenseCollection licenseCollection = new LicenseCollection();
  private PanelSelectSoftware   panelSelectSoftware = new PanelSelectSoftware();
  private PanelUploadParam      panelUploadParam = new PanelUploadParam();  
  /**
   * Eagerly created singleton. The constructor is private, so getInstance is the only way to reach
   * the pane.
   */
  private static ReleaseProfilePane releasePane = new ReleaseProfilePane();
  
  private ReleaseProfilePane() {
    try {
      // Layout failures are printed and swallowed, so class initialization completes even if the
      // pane is only partly built.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static ReleaseProfilePane getInstance(){
    return releasePane;
  }
  
  /**
   * Adds the four panels top to bottom in this order and sets their captions from the GUI resource
   * bundle. The browse button is wired to getLicenseFile, so picking a file both imports licenses
   * and rebuilds the device list.
   */
  private void jbInit() throws Exception {
    setProfileLabel(rscGui.getString("operation.0"));
    this.add(panelSelectSoftware);
    this.add(panelUploadParam);
    this.add(panelSelectDevice);
    this.add(panelButtons);
    panelSelectSoftware.setTitle(rscGui.getString("selectSW.label1"));
    panelSelectSoftware.setLabelFile1(rscGui.getString("selectSW.label.license"));
    panelSelectSoftware.setLabelFile2(rscGui.getString("selectSW.label.release"));
    panelSelectSoftware.hideUpdateOption(4);
    panelSelectSoftware.setDeleteLabel( rscGui.getString("selectSW.chkDeleteRelease.label"), rscGui.getString("selectSW.chkDelCurrentRelease.label"));
    panelSelectSoftware.setBrowseAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) { 
        try{
          System.out.println("ReleaseProfilePane.jbinit() : TRACE, btnBrowse is clicked from PanelSelectSoftware");
          // Any failure, including the generic invalid-file exception getLicenseFile raises, ends
          // here as an error dialog instead of propagating out of the listener.
          getLicenseFile();
        }
        catch(Exception ex){
          JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                        ex.getMessage(), 
                                        rscMsg.getString("title.error"),
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    });                                        
  }
  
  public void setReleaseFile( String strRelease ) throws Exception{
    panelSelectSoftware.setFile2( strRelease );
  }
  
  /**
   * Builds a fresh ReleaseProfile on each call from the current panel state and the shared
   * licenseCollection. It fails with the no-server message before any field is set when the server
   * text is empty or only whitespace.
   */
  public OperationProfile getProfile() throws Exception{
    ReleaseProfile  profile = new ReleaseProfile();
    panelSelectSoftware.getFile1();
    String          strServer = panelUploadParam.getServer();
    if (strServer.trim().length() == 0)
      throw new Exception(rscMsg.getString("err.noServer"));
    profile.setFilename(panelSelectSoftware.getFile2()); 
    profile.setLicenses(licenseCollection);    
    // Option 3 maps to Preferred and option 2 to Temporary. For any other option the install mode
    // stays unset, and displayProfile later turns that back into option 1 or 0 from the enable
    // flag.
    if( panelSelectSoftware.getSelectedOperationOption() == 3 )
      profile.setInstall("Preferred");
    else if( panelSelectSoftware.getSelectedOperationOption() == 2 )
      profile.setInstall("Temporary");
    profile.setEnable(panelSelectSoftware.isEnable());
    profile.setDelete(panelSelectSoftware.isDeleteFile());
    profile.setDeleteAll(panelSelectSoftware.isDeleteCurrentFile());
    profile.setReboot(panelSelectSoftware.isReboot());
    profile.setServer(strServer);
    profile.setMethod(panelUploadParam.getProtocol());
    profile.setDestination(panelUploadParam.getDestination());
    // get selected devices from panelSelectDevice.
    Object[] strDevices = panelSelectDevice.getSelectedDevices();
    for( int i = 0; i < strDevices.length; i++ )
      profile.addElement( strDevices[i] );
    return profile;
  }
  
  /**
   * Expects a ReleaseProfile; any other OperationProfile fails this cast with ClassCastException.
   */
  public void displayProfile( OperationProfile operationProfile )throws Exception{
    ReleaseProfile  releaseProfile = (ReleaseProfile)operationProfile;    
    panelSelectSoftware.setFile1(releaseProfile.getLicenses().getSourceFile());
    panelSelectSoftware.setFile2(releaseProfile.getFilename());
    panelUploadParam.setServer(releaseProfile.getServer());
    panelUploadParam.setProtocol(releaseProfile.getMethod());
    panelUploadParam.setDestination(releaseProfile.getDestination());    
    // Overwrites the release file set a few lines up with the first license's filename, so the
    // license data decides what the panel shows.
    setReleaseFile( ((License)(releaseProfile.getLicenses().firstElement())).getFilename() );
    // Reverse of the mapping in getProfile, compared ignoring case: Preferred gives option 3 and
    // Temporary gives option 2. With neither, the enable flag picks option 1 or 0.
    if( "Preferred".equalsIgnoreCase(releaseProfile.getInstall()) )
      panelSelectSoftware.setOperationOption(3);
    else if( "Temporary".equalsIgnoreCase(releaseProfile.getInstall()) )
      panelSelectSoftware.setOperationOption(2);
    else{
      if(releaseProfile.getEnable())
        panelSelectSoftware.setOperationOption(1);
      else
        panelSelectSoftware.setOperationOption(0);
    }
    panelSelectSoftware.setReboot(releaseProfile.getReboot());
    panelSelectSoftware.setDeleteFile(releaseProfile.getDelete());
    panelSelectSoftware.setDeleteCurrentFile(releaseProfile.getDeleteAll());
    // Replaces the shared collection, so later getProfile and refresh calls use the loaded
    // profile's licenses.
    licenseCollection = releaseProfile.getLicenses();
  }  
  
  /**
   * True as soon as any of the three panels reports unsaved changes. load uses it to ask before
   * discarding edits.
   */
  public boolean isDirty() throws Exception{
    if( panelSelectSoftware.isDirty() ||
        panelUploadParam.isDirty() ||
        panelSelectDevice.isDirty() )
      return true;
    return false;
  }
  
  public void getLicenseFile() throws Exception{
    try{
      // Only .ull and .xml files are offered. A cancelled chooser returns null, and the method
      // then leaves everything unchanged.
      UMFileFilter[] filter = { new UMFileFilter(".ull"),
                                new UMFileFilter(".xml") };
      File   file = panelSelectSoftware.showFileBrowser(filter, true);
      if( file == null )
        return;
      XMLVerifier.correctXmlFile(file);
      // The source file is recorded before the import, and getSourceFile later feeds the first
      // file field.
      licenseCollection.setSourceFile(file.toString());
      licenseCollection.importReleaseLicenses();
      // The report collects the per-license verification lines written by
      // setDeviceSelectionListByLicense and is shown before the device panel refreshes.
      FrameReport frmReport = new FrameReport();
      setDeviceSelectionListByLicense(frmReport);  
      frmReport.showFrame();
      System.out.println("This is just a trace after frameReport.showFrame" );
      panelSelectDevice.refresh();
      panelSelectSoftware.setFile1(licenseCollection.getSourceFile());
      // The release file shown is the first imported license's filename.
      panelSelectSoftware.setFile2(((License)(licenseCollection.firstElement())).getFilename());
    }
    catch(FileNotFoundException ex){
      throw ex;
    }
    catch(Exception ex ){
      ex.printStackTrace();
      throw new Exception( rscMsg.getString("err.fileInvalid") );
    }
  }

  /**
   * Same import sequence as the chooser version, but for a path the caller supplies.
   */
  public void getLicenseFile( String strFile ) throws Exception{
    try{
      File   file = new File( strFile );
      if( file == null )
        return;
      XMLVerifier.correctXmlFile(file);
      licenseCollection.setSourceFile(file.toString());
      licenseCollection.importReleaseLicenses();
      FrameReport frmReport = new FrameReport();
      setDeviceSelectionListByLicense(frmReport);  
      frmReport.showFrame();
      System.out.println("This is just a trace after frameReport.showFrame" );
      panelSelectDevice.refresh();
      panelSelectSoftware.setFile1(licenseCollection.getSourceFile());
      panelSelectSoftware.setFile2(((License)(licenseCollection.firstElement())).getFilename());
    }
    catch(FileNotFoundException ex){
      throw ex;
    }
    catch(Exception ex ){
      ex.printStackTrace();
      throw new Exception( rscMsg.getString("err.fileInvalid") );
    }
  }  
  
  /**
   * Shows any exception load lets through, which is the invalid-file message; load reports every
   * other error itself.
   */
  public void loadProfile() {
    try{
      load();
    }
    catch(Exception ex){
      JOptionPane.showMessageDialog( FrameMain.getInstance(),
                                     ex.getMessage(),
                                     rscMsg.getString("title.error"), 
                                     JOptionPane.ERROR_MESSAGE );
    }  
  }
  
  // internal method
  private void load() throws Exception{
    try{
      // Loading needs devices in memory, because the profile's licenses and devices are checked
      // against them below.
      if( !DataCollectionManager.hasLoadedDevice() )
        throw new Exception( rscMsg.getString("err.noLoadedDevice"));    
      // Asks only when there are unsaved edits. Any answer but yes leaves the pane untouched.
      if( isDirty() ){
        if( JOptionPane.showConfirmDialog( FrameMain.getInstance(), rscMsg.getString("msg.confirmLoadProfile") ,
                                           rscGui.getString("confirm.loadProfile"), 
                                           JOptionPane.YES_NO_OPTION,
                                           JOptionPane.WARNING_MESSAGE ) != JOptionPane.YES_OPTION )
          return;
      }
      fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadReleaseProfile") );
      if( fileOpenChooser.showOpenDialog(FrameMain.getInstance()) != JFileChooser.APPROVE_OPTION )
        return;
      FrameReport frmReport = new FrameReport();
      frmReport.appendInfo(rscMsg.getString("msg.loadReleaseProfile"));
      frmReport.appendInfo( MessageFormat.format(
                            rscMsg.getString("msg.profileFile"), fileOpenChooser.getSelectedFile().toString() ));
      // Order matters here. displayProfile installs the profile's licenses as licenseCollection
      // before setDeviceSelectionListByLicense reads them, and all steps write into the same
      // report, which is shown last.
      ReleaseProfile  profile = (ReleaseProfile)ReleaseProfile.load( fileOpenChooser.getSelectedFile().toString() );
      displayProfile( profile ) ;
      setDeviceSelectionListByLicense( frmReport );
      verifyProfileDevice( profile, fileOpenChooser.getSelectedFile().toString(), frmReport );
      frmReport.showFrame();
    }
    catch( InvalidFileException ex ){
      // Rethrown with the generic message, so it skips the catch below and reaches loadProfile's
      // dialog.
      throw new Exception( rscMsg.getString("err.fileInvalid"));
    }
    catch( Exception ex ){
      JOptionPane.showMessageDialog( FrameMain.getInstance(),
                                     ex.getMessage(),
                                     rscMsg.getString("title.error"), 
                                     JOptionPane.ERROR_MESSAGE );
    }  
  }

  public void saveProfile() {
    try{
      // The profile is built before the save dialog opens, so a blank server is reported without
      // prompting for a file. An existing file is overwritten only after a yes to the replace
      // prompt.
      ReleaseProfile profile = (ReleaseProfile)getProfile();
      fileSaveChooser.setDialogTitle( rscGui.getString("fChooser.saveReleaseProfile"));
      if( fileSaveChooser.showSaveDialog(FrameMain.getInstance()) != JFileChooser.APPROVE_OPTION )
        return;    
      if(  fileSaveChooser.getSelectedFile().exists() &&
           JOptionPane.showConfirmDialog(FrameMain.getInstance(),
                                         rscMsg.getString( "msg.replaceFile" ),
                                         rscMsg.getString( "title.replaceFile" ),
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE ) != JOptionPane.YES_OPTION )
        return;
      profile.save(fileSaveChooser.getSelectedFile().toString());
    }
    catch(Exception ex){
      JOptionPane.showMessageDialog( FrameMain.getInstance(),
                                     ex.getMessage(),
                                     rscMsg.getString("title.error"), 
                                     JOptionPane.ERROR_MESSAGE );
    }
  }
  
  public void schedule() {
    try{
      // Cleared while the profile is built and DialogSchedule is created, so TaskManager does not
      // start a due task in between. The finally block restores it on every path, including after
      // the error dialog.
      TaskManager.isReady=false;
      ReleaseProfile profile = (ReleaseProfile)getProfile(); 
      // A profile with no selected devices is refused before any dialog opens.
      if( profile.size() == 0 )
        throw new Exception(rscMsg.getString("err.noSelectedDevice"));
      new DialogSchedule( rscGui.getString("operation.0"), profile );
    }
    catch(Exception ex){
      JOptionPane.showMessageDialog( FrameMain.getInstance(),
                                     ex.getMessage(),
                                     rscMsg.getString("title.error"), 
                                     JOptionPane.ERROR_MESSAGE );
    }
    finally{
      TaskManager.isReady=true;
    }
  }

  public void start() {
    System.out.println("ReleasProfilePane.start () : s t a r t" );    
    try{
      // Same guard as in schedule. The early return after a declined delete confirmation still
      // passes through finally, which releases the flag.
      TaskManager.isReady=false;
      ReleaseProfile profile = (ReleaseProfile)getProfile();    
      if( profile.size() == 0 )
        throw new Exception(rscMsg.getString("err.noSelectedDevice"));
      if( panelSelectSoftware.isDeleteCurrentFile() &&
          JOptionPane.showConfirmDialog( FrameMain.getInstance(), rscMsg.getString("msg.confirmStartWithDel") ,
                                         rscMsg.getString("title.confirm"), 
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.WARNING_MESSAGE ) != JOptionPane.YES_OPTION )
        return;
      new DialogOperationProgress(profile,false);
    }
    catch(Exception ex){
      JOptionPane.showMessageDialog( FrameMain.getInstance(),
                                     ex.getMessage(),
                                     rscMsg.getString("title.error"), 
                                     JOptionPane.ERROR_MESSAGE );
    }
    finally{
      TaskManager.isReady=true;
    }
    System.out.println("ReleasProfilePane.start () : e n d" );    
  }
  
  // internal method
  private void setDeviceSelectionListByLicense( FrameReport frameReport ) throws Exception{
    // Checks each license against the loaded devices by serial number. A match adds the device's
    // string form to the selectable list. An unknown serial, or a second license for a device
    // already listed, is logged as an error and skipped, so each device appears at most once.
    frameReport.appendInfo(rscMsg.getString("msg.verifyLicenses"));
    Vector  devices = new Vector();
    DataCollection dataCollection = DataCollectionManager.getDataCollection();
    for( int i=0; i<licenseCollection.size(); i++ ){
      License   license = (License)licenseCollection.elementAt(i);
      try{
        Device device = dataCollection.getDeviceBySerialNumber(license.getSerialNumber());
        if( devices.contains(device.toString()) )
          throw new Exception(rscMsg.getString("err.deviceLicenseExist"));
        devices.addElement( device.toString() );
        frameReport.appendInfo(license.getSerialNumber() + ":\t" + rscMsg.getString("info.deviceVerified") + "\r\n\r\n");
      }
      catch( ObjectNotFoundException ex ){
        frameReport.appendError(license.getSerialNumber() + ":\t" + rscMsg.getString("err.deviceNotFound") + "\r\n\r\n");
      }
      catch( Exception ex ){
        frameReport.appendError(license.getSerialNumber() + ":\t" + ex.getMessage() + "\r\n\r\n");
      }
    }
    // The family filter comes from the first license's release file only. For example, if
    // UMFileDefinition reports only indexes 11 and 18 as supporting it, the filter holds
    // collection elements 11 and 18.
    String strRelease = ((License)licenseCollection.firstElement()).getFilename();
    UMFileDefinition  fileDef = new UMFileDefinition(strIDs);
    Vector vFamily = new Vector();
    for( int i=0; i<strIDs.length; i++ )    
      if( fileDef.isReleaseSupported(strRelease, i))  
        vFamily.addElement(dataCollection.elementAt(i));
    
    panelSelectDevice.setFamilyFilter( vFamily.toArray() );
    panelSelectDevice.setDevices( devices );
  }
  
  /**
   * Rebuilds the device list from licenses whose filename matches the release file field, ignoring
   * case; a field of APP.REL matches a license naming app.rel. Unknown serials are skipped
   * silently and duplicates dropped, with no report. An empty field leaves the list as it is.
   */
  public void refresh() {
    try{
      String  strFile = panelSelectSoftware.getFile2();
      if (strFile.length() > 0 ) {
        Vector  devices = new Vector();
        DataCollection dataCollection = DataCollectionManager.getDataCollection();
        for( int i=0; i<licenseCollection.size(); i++ ){
          License license = (License)licenseCollection.elementAt(i);
          if(license.getFilename().compareToIgnoreCase(panelSelectSoftware.getFile2()) == 0){
            try{
              Device device = dataCollection.getDeviceBySerialNumber(license.getSerialNumber());
              if( !devices.contains(device.toString()) )
                devices.addElement( device.toString() );                
            }
            catch( ObjectNotFoundException ex ){              
            }
          }
        }
        panelSelectDevice.setDevices( devices );
        panelSelectDevice.refresh();
    }
    }
    catch (Exception ex){
      // Errors are only printed, so refresh never fails for its caller.
      ex.printStackTrace();
    }
  }
}
