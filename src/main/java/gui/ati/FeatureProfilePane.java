/*
 * A singleton Swing pane that builds feature-license profiles. The user picks a license file, its
 * licenses are imported into a shared static LicenseCollection, and each license's serial number
 * is checked against the loaded devices to fill the device list. refresh then narrows the device
 * panel to the families whose rows in allFeatures match the loaded feature names. getProfile packs
 * the file fields, the license collection and the selected devices into a FeatureProfile, which
 * saveProfile writes to disk and schedule or start pass to a dialog. loadProfile reads a saved
 * profile back, rebinds the shared license collection to it and re-verifies its devices in a
 * report window.
 */
package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.Device;
import com.fenvetec.FeatureProfile;
import com.fenvetec.InvalidFileException;
import com.fenvetec.License;
import com.fenvetec.LicenseCollection;
import com.fenvetec.ObjectNotFoundException;
import com.fenvetec.OperationProfile;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;
import gui.ati.util.XMLVerifier;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Reached only through getInstance; every method works on the one static license collection, so
 * the licenses loaded by a browse or a profile load stay in use until the next browse or load
 * replaces them.
 */
public class FeatureProfilePane extends ProfilePane {
  // resource bundle
  private static final GuiResources rscGui = new GuiResources();
  private static final GenMsgResources rscMsg = new GenMsgResources();

  private PanelSelectSoftware panelSelectSoftware = new PanelSelectSoftware();
  /**
   * Static and shared by all methods; displayProfile swaps in the collection of a loaded profile,
   * while a browse re-imports into whatever collection is current.
   */
  private static LicenseCollection licenseCollection = new LicenseCollection();

  /**
   * Row i holds the feature names for the family at position i of the data collection, because
   * refresh uses the row index to fetch the family; rows must stay in that order. An empty row
   * never matches, so its family is offered only when no row matches at all.
   */
  private String[][] allFeatures = {
                                   {"AT-AR300SecPk-00","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-FL-15","AT-FL-17","AT-AR-SMTP-Proxy","AT-SW-QOS","AT-SW-QOS-Tunnel"},
                                   {"AT-AR400-ADVL3UPGRD","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-FL-15","AT-FL-17","AT-AR-SMTP-Proxy","AT-SW-QOS","AT-SW-QOS-Tunnel"},
                                   {"AT-AR400sSecPk-00","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-FL-15","AT-FL-17","AT-FL-19a","AT-FL-19b","AT-FL-19c","AT-FL-19d","AT-FL-19e","AT-AR-SMTP-Proxy","AT-SW-QOS","AT-SW-QOS-Tunnel"},
                                   {"AT-AR700-ADVL3UPGRD","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-FL-15","AT-FL-17","AT-AR-SMTP-Proxy","AT-SW-QOS","AT-SW-QOS-Tunnel"},
                                   {"AT-AR-SMTP-Proxy","AT-AR700sSecPk-00","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-FL-15","AT-FL-17","AT-SW-QOS","AT-SW-QOS-Tunnel"},
                                   new String[0],
                                   new String[0],
                                   new String[0],
                                   new String[0],
                                   new String[0],
                                   new String[0],
                                   {"AT-AR-Stacking","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-8600PIM"},
                                   {"AT-AR-Stacking","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12"},
                                   {"AT-RPADVL3UPGRD","AT-RPSecPk-00","AT-AR-RPFL3UPGRD","AT-AR-Stacking","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-AR-SMTP-Proxy"},
                                   new String[0],
                                   new String[0],
                                   new String[0],
                                   new String[0],
                                   {"AT-9800ADVL3UPGRD","AT-AR-9800FL3UPGRD","AT-9800SecPk-00","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-AR-SMTP-Proxy"},
                                   {"AT-9900ADVL3UPGRD","AT-9900FL3UPGRD","AT-AR-Stacking","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-AR-SMTP-Proxy"},
                                   {"AT-9900ADVL3UPGRD","AT-9900FL3UPGRD","AT-AR-Stacking","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-AR-SMTP-Proxy"},
                                   {"AT-8900ADVL3UPGRD","AT-AR-8900FL3UPGRD","AT-8900SecPk-00","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-AR-SMTP-Proxy","AT-AR-VLANDTAG-00"},
                                   {"AT-RPADVL3UPGRD","AT-RPSecPk-00","AT-AR-RPFL3UPGRD","AT-AR-Stacking","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-AR-SMTP-Proxy","AT-SW-QOS","AT-SW-QOS-Tunnel"},
                                   {"AT-AR-SBFL3UPGRD","AT-SB4000SecPk-00","AT-SB4000ADVL3UPGRD","AT-AR-3DES","AT-AR-AES","AT-FL-01","AT-FL-12","AT-AR-SMTP-Proxy","AT-SB4000BGP-150"}
                                   };
                                   
  /**
   * Created eagerly when the class loads; it is declared after rscGui, rscMsg and
   * licenseCollection, so those statics are already set when the constructor runs, and moving it
   * above them would let jbInit see nulls.
   */
  private static FeatureProfilePane featurePane = new FeatureProfilePane();
  /**
   * Setup errors are only printed, so the instance always exists even if jbInit fails partway
   * through.
   */
  private FeatureProfilePane() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  public static FeatureProfilePane getInstance() {
    return featurePane;
  }

  private void jbInit() throws Exception {
    setProfileLabel(rscGui.getString("operation.7"));

    this.add(panelSelectSoftware);
    this.add(panelSelectDevice);
    this.add(panelButtons);

    panelSelectSoftware.setTitle(rscGui.getString("selectSW.label1"));
    panelSelectSoftware.setLabelFile1(rscGui.getString("selectSW.label.license"));
    panelSelectSoftware.setLabelFile2(rscGui.getString("selectSW.label.feature"));
    
    // hide update options
    panelSelectSoftware.hideUpdateOption(0);
    // Update options 0 through 4 are all hidden, leaving only the license and feature file fields
    // visible for this operation.
    panelSelectSoftware.hideUpdateOption(1);
    panelSelectSoftware.hideUpdateOption(3);
    panelSelectSoftware.hideUpdateOption(2);
    panelSelectSoftware.hideUpdateOption(4);
    // hide delete file check
    panelSelectSoftware.hideDeleteFileCheck();
    // hide reboot check
    panelSelectSoftware.hideRebootCheck();
    
    // Any failure while loading a license file is shown as an error dialog carrying the
    // exception's message, so the user sees either the file-not-found text or the generic
    // invalid-file message.
    panelSelectSoftware.setBrowseAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          FeatureProfilePane.this.getLicenseFile();
        }
        catch(Exception ex) {
          JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                        ex.getMessage(),
                                        rscMsg.getString("title.error"),
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    });
  }
  /**
   * Asks for a .ull or .xml file, corrects it, imports its licenses, verifies them against the
   * loaded devices in a report window, then fills both file fields and calls refresh. A
   * FileNotFoundException passes through unchanged; any other failure is replaced by the generic
   * invalid-file message, so its cause is not shown.
   */
  public void getLicenseFile() throws Exception {
    try {
      UMFileFilter[] filter = {new UMFileFilter(".ull"),new UMFileFilter(".xml")};
      File file = panelSelectSoftware.showFileBrowser(filter,true);

      // A null file means the chooser was dismissed; nothing changes.
      if(file == null) {
        return;
      }

      // Call the XML corrector here
      XMLVerifier.correctXmlFile(file);
      
      licenseCollection.setSourceFile(file.toString());
      
      licenseCollection.importFeatureLicenses();

      FrameReport frameReport = new FrameReport();
      setDeviceSelectionListByLicense(frameReport);
      frameReport.showFrame();

      panelSelectSoftware.setFile1(licenseCollection.getSourceFile());
      // The second field holds the first license's feature name; refresh compares every license's
      // feature name against it.
      panelSelectSoftware.setFile2(((License)licenseCollection.firstElement()).getFeatureName());
      this.refresh();
    }
    catch(FileNotFoundException e) {
      throw e;
    }
    catch(Exception e) {
      throw new Exception(rscMsg.getString("err.fileInvalid"));
    }
  }

  /**
   * Runs the same import, verification and refresh as the browse version, but for a path given as
   * text, with no file chooser.
   */
  public void getLicenseFile(String strFile) throws Exception {
    try {
      File file = new File(strFile);

      if(file == null) {
        return;
      }

      // Call the XML corrector here
      XMLVerifier.correctXmlFile(file);
    
      licenseCollection.setSourceFile(file.toString());
      
      licenseCollection.importFeatureLicenses();

      FrameReport frameReport = new FrameReport();
      setDeviceSelectionListByLicense(frameReport);
      frameReport.showFrame();

      panelSelectSoftware.setFile1(licenseCollection.getSourceFile());
      panelSelectSoftware.setFile2(((License)licenseCollection.firstElement()).getFeatureName());
      this.refresh();
    }
    catch(FileNotFoundException e) {
      throw e;
    }
    catch(Exception e) {
      throw new Exception(rscMsg.getString("err.fileInvalid"));
    }
  }
  
  /**
   * For each license, looks up the device with its serial number; the first license for a device
   * adds it to the list, and later ones are reported as errors. For example, serials A, B, A with
   * B unknown give a list of one device (A) and a report with A verified, B not found, and A as a
   * duplicate.
   */
  private void setDeviceSelectionListByLicense(FrameReport frameReport) throws Exception {
    frameReport.appendInfo(rscMsg.getString("msg.verifyLicenses"));

    Vector vData = new Vector();
    Device device = null;
    License license = null;
    DataCollection dataCollection = DataCollectionManager.getDataCollection();

    for(int i = 0; i < licenseCollection.size(); i++) {
      license = (License)licenseCollection.elementAt(i);
      try {
        device = (Device)dataCollection.getDeviceBySerialNumber(license.getSerialNumber());
        // Duplicates are detected by the device's toString text, not by the serial number itself.
        if(vData.contains(device.toString()) == true) {
          throw new Exception(rscMsg.getString("err.deviceLicenseExist"));
        }
        vData.addElement(device.toString());
        frameReport.appendInfo(license.getSerialNumber() + ":\t" + 
                               rscMsg.getString("info.deviceVerified") + "\r\n\r\n");
      }
      catch(ObjectNotFoundException e) {
        frameReport.appendError(license.getSerialNumber() + ":\t" + 
                                rscMsg.getString("err.deviceNotFound") + "\r\n\r\n");
      }
      catch(Exception e) {
        frameReport.appendError(license.getSerialNumber() + ":\t" + 
                                e.getMessage() + "\r\n\r\n");
      }
    }
    // Replaces the device list with only the verified devices; licenses that failed lookup add
    // nothing.
    panelSelectDevice.setDevices(vData);
  }

  /**
   * A license file must be chosen before a profile can be built; the feature name comes from the
   * second field, and each selected device is added to the profile.
   */
  public OperationProfile getProfile() throws Exception {
    FeatureProfile profile = new FeatureProfile();

    String strLicenseFile = panelSelectSoftware.getFile1();
    if(strLicenseFile.length() == 0) {
      throw new Exception(rscMsg.getString("err.noLicenseFile"));
    }

    profile.setFilename(panelSelectSoftware.getFile2());
    profile.setLicenses(licenseCollection);

    Object[] strDevices = panelSelectDevice.getSelectedDevices();
    for(int i = 0; i < strDevices.length; i++) {
      profile.addElement(strDevices[i]);
    }

    return profile;
  }

  /**
   * The pane is dirty when either the software panel or the device panel has unsaved changes.
   */
  public boolean isDirty() throws Exception {
    if(panelSelectSoftware.isDirty() == false &&
       panelSelectDevice.isDirty() == false) {
      return false;
    }
    return true;
  }
  /**
   * Does nothing until the second file field is filled. It narrows the family filter to the
   * families whose feature rows match a loaded license, then lists the devices of the qualifying
   * licenses; any failure is only printed, leaving the panel as it was.
   */
  public void refresh() {
    try {
      String strFile = panelSelectSoftware.getFile2();
      if(strFile.length() > 0) {
        Vector vFamily = new Vector();
        Vector features = new Vector();
        License lic;

        // Add the feature names of all loaded licenses to vector of features
        for(int i = 0; i < licenseCollection.size(); i++) {
          lic = (License)licenseCollection.get(i);
          features.addElement(lic.getFeatureName());
        }
        
        // Find which device families support the specified features
        boolean hasFeature = false;
        for (int allFeaturesCtr = 0; allFeaturesCtr < allFeatures.length; allFeaturesCtr++) {
          String[] featureKey = allFeatures[allFeaturesCtr];
          for (int featureKeyCtr = 0; featureKeyCtr < featureKey.length; featureKeyCtr++) {
            for (int i = 0; i < features.size(); i++) {
              String strLookingForFeature = features.elementAt(i).toString().toUpperCase();
              String strCurrentFeature = featureKey[featureKeyCtr].toUpperCase();
              // The match is by case-insensitive substring in either direction, so a loaded name
              // AT-FL-1 matches both AT-FL-12 and AT-FL-15, and AT-FL-12-X matches AT-FL-12.
              if (strCurrentFeature.indexOf(strLookingForFeature) >= 0 ||
                  strLookingForFeature.indexOf(strCurrentFeature) >= 0) {
                hasFeature = true;
                // The break leaves only the innermost loop; the rest of the row is still scanned,
                // but hasFeature stays true.
                break;
              }
            }
          }
          if (hasFeature == true) {
              // The row index picks the family from the data collection, which is why allFeatures
              // must follow the collection's order.
              vFamily.addElement(DataCollectionManager.getDataCollection().elementAt(allFeaturesCtr));
          }
          // Reset so that a match in one row does not carry over to the next family.
          hasFeature = false;
        }
        
        // No family matches these features, so show all families
        if(vFamily.size() == 0) {
          // Falls back to the first allFeatures.length families of the data collection.
          for(int i = 0; i < allFeatures.length; i++) {
            vFamily.addElement(DataCollectionManager.getDataCollection().elementAt(i));
          }
        }

        // Filter devices by necessary features
        panelSelectDevice.setFamilyFilter(vFamily.toArray());

        Vector devices = new Vector();
        Device device = null;
        License license = null;
        DataCollection dataCollection = DataCollectionManager.getDataCollection();

        for(int i = 0; i < licenseCollection.size(); i++) {
          license = (License) licenseCollection.elementAt(i);
          // Only licenses whose feature name sorts at or after the second field, by case-sensitive
          // String.compareTo, contribute devices; with AT-FL-12 there, AT-FL-15 counts and
          // AT-FL-01 does not.
          if(license.getFeatureName().compareTo(strFile) >= 0) {
            try {
              // Unknown serials are skipped silently here, because setDeviceSelectionListByLicense
              // has already reported them.
              device = (Device) dataCollection.getDeviceBySerialNumber(license.getSerialNumber());
              if(devices.contains(device.toString()) == false) {
                devices.addElement(device.toString());
              }
            } catch (ObjectNotFoundException e) { }
          }
        }
        panelSelectDevice.setDevices(devices);
        panelSelectDevice.refresh();
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void loadProfile() {
    try {
      load();
    }
    catch(Exception ex) {
      JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                    ex.getMessage(),
                                    rscMsg.getString("title.error"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Needs loaded devices, and asks before discarding unsaved changes. It then loads the chosen
   * profile, shows its file fields, re-verifies its licenses and devices in one report, and shows
   * that report. An invalid file is rethrown as the invalid-file message to loadProfile; any other
   * error is shown here.
   */
  private void load() throws Exception {
    try {
      if(DataCollectionManager.hasLoadedDevice() == false) {
        throw new Exception(rscMsg.getString("err.noLoadedDevice"));
      }

      if(this.isDirty() == true) {
        int iResult = JOptionPane.showConfirmDialog(
                                                   FrameMain.getInstance(),
                                                   rscMsg.getString("msg.confirmLoadProfile"),
                                                   rscGui.getString("confirm.loadProfile"),
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.WARNING_MESSAGE);

        // Any answer but Yes cancels, closing the dialog too.
        if(iResult != JOptionPane.YES_OPTION) {
          return;
        }
      }

      fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadFeatureProfile"));
      if(fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION) {
        FrameReport frameReport = new FrameReport();
        frameReport.appendInfo(rscMsg.getString("msg.loadFeatureProfile"));
        frameReport.appendInfo(MessageFormat.format(rscMsg.getString("msg.profileFile"),
                                                   new Object[]{((File) fileOpenChooser.getSelectedFile()).toString()}));

        // A file holding any other profile type fails this cast, and the catch below shows the
        // error.
        FeatureProfile profile = (FeatureProfile) FeatureProfile.load(fileOpenChooser.getSelectedFile().toString());
        this.displayProfile(profile);

        // Must follow displayProfile, which replaced the shared license collection that this
        // verification reads.
        setDeviceSelectionListByLicense(frameReport);

        verifyProfileDevice(profile,fileOpenChooser.getSelectedFile().toString(),frameReport);
        frameReport.showFrame();
      }
    }
    catch(InvalidFileException e) {
      throw new Exception(rscMsg.getString("err.fileInvalid"));
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                    e.getMessage(),
                                    rscMsg.getString("title.error"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Sets both file fields and rebinds the shared license collection to the profile's own. It does
   * not call refresh, so the family filter is left as it was.
   */
  public void displayProfile(OperationProfile operationProfile) throws Exception {
    FeatureProfile featureProfile = (FeatureProfile) operationProfile;

    panelSelectSoftware.setFile1(featureProfile.getLicenses().getSourceFile());
    panelSelectSoftware.setFile2(featureProfile.getFilename());
    licenseCollection = featureProfile.getLicenses();
  }
  /**
   * The profile is built before the save dialog opens, so a missing license file is reported
   * without asking for a target file.
   */
  public void saveProfile() {
    try {
      FeatureProfile profile = (FeatureProfile) getProfile();

      fileSaveChooser.setDialogTitle(rscGui.getString("fChooser.saveFeatureProfile"));
      if(fileSaveChooser.showSaveDialog(FrameMain.getInstance()) != JFileChooser.APPROVE_OPTION) {
        return;
      }

      // An existing file is overwritten only after the user answers Yes.
      if(fileSaveChooser.getSelectedFile().exists()) {
        if(JOptionPane.showConfirmDialog(FrameMain.getInstance(),
                                         rscMsg.getString("msg.replaceFile"),
                                         rscMsg.getString("title.replaceFile"),
                                         JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE) !=
           JOptionPane.YES_OPTION) {
          return;
        }
      }
      profile.save(fileSaveChooser.getSelectedFile().toString());
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                    e.getMessage(),
                                    rscMsg.getString("title.error"),
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * TaskManager.isReady is false while the profile is checked and the dialog is built, and the
   * finally block sets it back to true even when an error is shown.
   */
  public void schedule() {
    try {
      TaskManager.isReady = false;

      FeatureProfile profile = (FeatureProfile) this.getProfile();
      // At least one device must be selected before scheduling.
      if(profile.size() == 0) {
        throw new Exception(rscMsg.getString("err.noSelectedDevice"));
      }

      DialogSchedule dlg = new DialogSchedule(rscGui.getString("operation.7"), profile);
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                    e.getMessage(),
                                    rscMsg.getString("title.error"),
                                    JOptionPane.ERROR_MESSAGE);
    } finally {
      TaskManager.isReady = true;
    }
  }
  /**
   * Same guard on TaskManager.isReady and same device check as schedule, but the profile goes
   * straight to the progress dialog.
   */
  public void start() {
    try {
      TaskManager.isReady = false;

      FeatureProfile profile = (FeatureProfile) this.getProfile();
      if(profile.size() == 0) {
        throw new Exception(rscMsg.getString("err.noSelectedDevice"));
      }

      DialogOperationProgress dlg = new DialogOperationProgress(profile,false);
    }
    catch(Exception e) {
      JOptionPane.showMessageDialog(FrameMain.getInstance(),
                                    e.getMessage(),
                                    rscMsg.getString("title.error"),
                                    JOptionPane.ERROR_MESSAGE);
    } finally {
      TaskManager.isReady = true;
    }
  }
}
