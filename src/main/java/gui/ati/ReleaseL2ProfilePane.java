/*
 * Builds the Swing pane for an image-release operation profile and acts as a single shared
 * instance. The pane stacks a software-selection panel, a TFTP upload panel, the inherited device
 * panel and buttons. Choosing an image file triggers refresh, which matches the file to device
 * families, filters devices and derives the destination file name. getProfile then checks the
 * fields and builds a ReleaseL2Profile, which load, save, schedule and start all go through.
 * getProfile reads the destination name that refresh stored, so refresh has to run after the image
 * is chosen.
 */
package gui.ati;

import com.fenvetec.DataCollection;
import com.fenvetec.InvalidFileException;
import com.fenvetec.OperationProfile;
import com.fenvetec.ReleaseL2Profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ReleaseL2ProfilePane extends ProfilePane
{
  /**
   * Software Image IDs
   */
  private static final String strIDs[] =
      {"",
       "",
       "",
       "",
       "",
       "s39",
       "at8000",
       "ros",
       "s41",
       "s60",
       "s62",
       "",
       "",
       "",
       "9000",
       "S63",
       "S45",
       "atkk_px",
       "",
       "",
       "",
       "",
       "",
       ""
      };

  /**
   * Supplies the release image (file 1) and the optional boot file (file 2).
   */
  private PanelSelectSoftware panelSelectSoftware = new PanelSelectSoftware();
  private PanelUploadParam    panelUploadParam    = new PanelUploadParam();

  /**
   * Created eagerly when the class loads; getInstance always returns this object, though the
   * public constructor can still make others.
   */
  private static ReleaseL2ProfilePane releaseL2Pane = new ReleaseL2ProfilePane();
  /**
   * Read-only display of the derived destination name, written only by refresh and displayProfile.
   */
  private JTextField uploadDestinationText;
  /**
   * Set by refresh and read by getProfile; it stays empty until refresh has run at least once.
   */
  private String     destinationFilename = "";

  public ReleaseL2ProfilePane()
  {
    // Setup failures are printed rather than thrown, so a partly built pane can still be returned.
    try { jbInit(); }
    catch(Exception e) { e.printStackTrace();  }
  }

  /**
   * getInstance
   *
   * @return ReleaseL2ProfilePane
   */
  public static ReleaseL2ProfilePane getInstance() { return releaseL2Pane; }

  private void jbInit() throws Exception
    {
        setProfileLabel(rscGui.getString("operation.1"));
        add(panelSelectSoftware);
        add(panelUploadParam);
        // panelSelectDevice and panelButtons are inherited fields; adding them last puts them
        // below the software and upload panels.
        add(panelSelectDevice);
        add(panelButtons);

        // Setup Panel Select Software
        panelSelectSoftware.setTitle(rscGui.getString("selectSW.label1"));
        panelSelectSoftware.setLabelFile1(rscGui.getString("selectSW.label.release"));
        panelSelectSoftware.setEnableFile1(true);
        panelSelectSoftware.setLabelFile2(rscGui.getString("selectSW.label.boot"));
        panelSelectSoftware.setFile2FieldVisible(true);
        panelSelectSoftware.updatePanelFile2();
        panelSelectSoftware.setFile2Document();
        panelSelectSoftware.setBrowse2Action(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            try
            {
              // Prepare Boot File Filter Array
              UMFileFilter rfbFilter = new UMFileFilter(".rfb");
              UMFileFilter binFilter = new UMFileFilter(".bin");
              UMFileFilter[] umFilters = { rfbFilter, binFilter };

              // Get SW File
              File fileBinary = panelSelectSoftware.showFileBrowser(umFilters, false);
              // If showFileBrowser returns null, getName throws NullPointerException, and the
              // empty catch below leaves the boot field unchanged.
              panelSelectSoftware.setFile2Textfield(fileBinary.getName());
            }
            catch(NullPointerException ex) { }
          }
        });
        panelSelectSoftware.setFile1Document();

        // Hide unnecessary update options
        panelSelectSoftware.hideUpdateOption(0);
        // Indices 0 through 4 are all hidden, in the order 0, 1, 3, 2, 4.
        panelSelectSoftware.hideUpdateOption(1);
        panelSelectSoftware.hideUpdateOption(3);
        panelSelectSoftware.hideUpdateOption(2);
        panelSelectSoftware.hideUpdateOption(4);

        // Hide unnecessary components
        panelSelectSoftware.hideDeleteFileCheck();
        panelSelectSoftware.hideRebootCheck();

        panelSelectSoftware.setBrowseAction(new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                try
                {
                  // Prepare File Filter Array
                  UMFileFilter imgFilter = new UMFileFilter(".img");
                  UMFileFilter hadFilter = new UMFileFilter(".had");
                  UMFileFilter romFilter = new UMFileFilter(".rom");
                  UMFileFilter rosFilter = new UMFileFilter(".ros");
                  UMFileFilter[] umFilters = { imgFilter, hadFilter, romFilter, rosFilter };

                  // Get SW File
                  File fileBinary = panelSelectSoftware.showFileBrowser(umFilters, false);
                  // A null result from the browser throws here before refresh runs, so the device
                  // list and destination are left as they were.
                  panelSelectSoftware.setFile1(fileBinary.getName());
                  refresh();
                }
                catch(NullPointerException ex) { }
              }
            });

        panelSelectSoftware.setTxtFile1Action(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // React only on a [Enter]
                if(e.getKeyCode() == e.VK_ENTER)
                  refresh();
            }
        });

        // Setup Upload Param Panel
        uploadDestinationText = new JTextField(40);
        // Not editable, so the user cannot override the name derived in refresh.
        uploadDestinationText.setEditable(false);
        panelUploadParam.setServerLabel(rscGui.getString("uploadParam.tftpserver.label"));
        panelUploadParam.setDestinationLabel(rscGui.getString("uploadParam.destinationfile.label"));
        panelUploadParam.hideProtocolPanel();
        panelUploadParam.modifyPanelDestinationComponents(uploadDestinationText);
    }

    /**
     * Get the Profile from the pane
     *
     * @return ReleaseL2Profile
     * @exception Exception
     */
    public OperationProfile getProfile() throws Exception
    {
        ReleaseL2Profile profile = new ReleaseL2Profile();

        // SET Panel Selected Software --------------------------------------
        String strReleaseL2 = panelSelectSoftware.getFile1();
        // An empty release file rejects the profile; its message becomes the error dialog in
        // saveProfile, schedule or start.
        if(strReleaseL2.length() == 0)
          throw new Exception(rscMsg.getString("err.noReleaseL2File"));
        profile.setFilename(strReleaseL2);

        String strBootFile = panelSelectSoftware.getFile2Textfield();
        // An empty boot name is allowed, but any other must end in lowercase ".rfb" or ".bin";
        // "BOOT.RFB" is rejected because endsWith is case-sensitive.
        if(!(strBootFile.length() == 0 || strBootFile.endsWith(".rfb") || strBootFile.endsWith(".bin")))
          throw new Exception(rscMsg.getString("err.invalidBootName"));
        profile.setBootFilename(strBootFile);

        //----------------------------------------------------------------------

        String strServer = panelUploadParam.getServer();
        // The check trims the server, but the stored value keeps its original whitespace.
        if(strServer.trim().length() == 0)
          throw new Exception(rscMsg.getString("err.noServer"));
        profile.setServer(strServer);
        profile.setDestinationFilename(destinationFilename);
        profile.setMethod("TFTP");

        Object[] devices = panelSelectDevice.getSelectedDevices();
        // The devices ticked in the device panel become the profile's elements, so size() counts
        // them for the checks in schedule and start.
        for(int i=0; i<devices.length; i++)
            profile.addElement((Object) devices[i]);

        return profile;
    }

    //display Profile on to Pane
    private void displayProfile(ReleaseL2Profile profile) throws Exception
    {
      // SET Selected Software Panel --------------------------------------------
      panelSelectSoftware.setFile1(profile.getFilename());
      panelSelectSoftware.setFile2Textfield(profile.getBootFilename());
      //-------------------------------------------------------------------------


      // SET Upload Params Panel -------------------------------------------------
      panelUploadParam.setServer(profile.getServer());

      // Only the text field is updated; destinationFilename keeps whatever refresh last set.
      uploadDestinationText.setText(profile.getDestinationFilename());
    }

    public boolean isDirty() throws Exception
    {
      // Check Selected Software
      if(panelSelectSoftware.isDirty() |        // Selected Software
         panelUploadParam.isDirty() |          // Upload Parameters
         panelSelectDevice.isDirty())           // Devices
        return true;
      return false;
    }

    public void refresh()
    {
      try
      {
        String strFile = panelSelectSoftware.getFile1();

        // Both vectors stay empty when no file is chosen, which clears the family filter and the
        // device list below.
        Vector vData = new Vector();
        Vector vFamily = new Vector();

        if(strFile.length() > 0)
        {
          UMFileDefinition fileDef = new UMFileDefinition(strIDs);
          DataCollection dataCollection = DataCollectionManager.getDataCollection();
          for(int i=0; i<strIDs.length; i++)
          {
              // Each supported index adds one family, and that family's devices are then looked up
              // by IP address to read their model names.
              if(fileDef.isImageSupported(strFile, i))
              {
                vFamily.addElement(dataCollection.elementAt(i));
                Vector vDevice = DataCollectionManager.getDevicesByFamily(dataCollection.elementAt(i).toString());
                for(int j=0; j<vDevice.size(); j++)
                {
                  String strDeviceModel = DataCollectionManager.getDataCollection()
                      .getDeviceByIPAddress(vDevice.elementAt(j).toString()).getModelName();
                  // Skip device models that do not accept the selected release version
                  if((strDeviceModel.indexOf("9408") < 0 || (strFile.indexOf("1.0.0") < 0 && strFile.indexOf("100") < 0))
                      && ((strDeviceModel.indexOf("9408") < 0 && strDeviceModel.indexOf("9424T/GB") < 0 && strDeviceModel.indexOf("9424T/SP") < 0) ||
                      (strFile.indexOf("3.0.0") < 0 && strFile.indexOf("300") < 0 && strFile.indexOf("3.1.0") < 0 && strFile.indexOf("310") < 0 &&
                       strFile.indexOf("3.2.0") < 0 && strFile.indexOf("320") < 0 && strFile.indexOf("3.3.0") < 0 && strFile.indexOf("330") < 0)))
                     vData.addElement(vDevice.elementAt(j));
                  }
               }
            }
          }
          // The file name is matched case-insensitively and the first match wins.
          // "img_s41_s60.img" becomes "ATS41.IMG" because S41 is tested before S60. A name
          // containing none of the listed substrings is used unchanged, and an empty file gives an
          // empty destination.
          if(strFile.toUpperCase().indexOf("S39") >= 0)
              destinationFilename = "ATS39.IMG";
          else if(strFile.toUpperCase().indexOf("S41") >= 0)
              destinationFilename = "ATS41.IMG";
          else if(strFile.toUpperCase().indexOf("S60") >= 0)
              destinationFilename = "ATS60.IMG";
          else if(strFile.toUpperCase().indexOf("S45") >= 0)
              destinationFilename = "ATS45.IMG";
          else if (strFile.toUpperCase().indexOf("2.03") >= 0 ||
                   strFile.toUpperCase().indexOf("3.03") >= 0)
              destinationFilename = strFile;
          else
              destinationFilename = strFile;
          // The family filter is set before the device list, and the panel's refresh then shows
          // the result.
          panelSelectDevice.setFamilyFilter(vFamily.toArray());
          panelSelectDevice.setDevices(vData);
          panelSelectDevice.refresh();

          uploadDestinationText.setText(destinationFilename);

          // The boot-file panel is enabled only for images ending in ".ros", in any case.
          if(strFile.toUpperCase().endsWith(".ROS"))
            panelSelectSoftware.setEnablePanelFile2(true);
          else
            panelSelectSoftware.setEnablePanelFile2(false);
      }
      catch(Exception e) { e.printStackTrace(); }
    }

    public void loadProfile()
    {
      try
      {
        load();
      }
      catch(Exception ex)
      {
        // This catches the file-invalid exception that load rethrows from its catch clause. Other
        // errors are already shown inside load and never reach here.
        JOptionPane.showMessageDialog(FrameMain.getInstance(), ex.getMessage(),
                                      rscMsg.getString("title.error"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }

    private void load() throws Exception
    {
      try
      {
          // Loading needs loaded devices, because verifyProfileDevice checks the profile's devices
          // against them.
          if(!DataCollectionManager.hasLoadedDevice())
              throw new Exception(rscMsg.getString("err.noLoadedDevice"));
          // Only unsaved edits trigger the confirmation; any answer but Yes leaves the pane
          // untouched.
          if(isDirty())
              if(JOptionPane.showConfirmDialog(FrameMain.getInstance(),
                           rscMsg.getString("msg.confirmLoadProfile"),rscGui.getString("confirm.loadProfile"),
                           JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                  return;
          fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.loadReleaseL2Profile"));
          if(fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION)
          {
              FrameReport frameReport = new FrameReport();
              frameReport.appendInfo(rscMsg.getString("msg.loadReleaseL2Profile"));
              frameReport.appendInfo(MessageFormat.format(rscMsg.getString("msg.profileFile"),
                    fileOpenChooser.getSelectedFile().toString()));
              // The profile is shown first and then its devices are checked, with the results
              // going to the report frame that opens last.
              ReleaseL2Profile profile = (ReleaseL2Profile)ReleaseL2Profile.load(fileOpenChooser.getSelectedFile().toString());
              displayProfile(profile);
              super.verifyProfileDevice(profile, fileOpenChooser.getSelectedFile().toString(), frameReport);
              frameReport.showFrame();
          }
      }
      catch (InvalidFileException e)
      {
          // Turns a malformed profile file into a readable message; it is thrown from a catch
          // clause, so the next catch does not see it and loadProfile shows it.
          throw new Exception(rscMsg.getString("err.fileInvalid"));
      }
      catch(Exception e)
      {
          JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(),
                                       rscMsg.getString("title.error"),
                                       JOptionPane.ERROR_MESSAGE);
      }
    }

    public void saveProfile()
    {
      try
      {
        // Validation runs before the save dialog opens, so an incomplete pane fails without asking
        // for a file.
        ReleaseL2Profile profile = (ReleaseL2Profile)getProfile();
        fileSaveChooser.setDialogTitle(rscGui.getString("fChooser.saveReleaseL2Profile"));

        if(fileSaveChooser.showSaveDialog(FrameMain.getInstance()) != JFileChooser.APPROVE_OPTION)
            return;
        // Replacing an existing file needs confirmation, and any answer but Yes cancels the save.
        if(fileSaveChooser.getSelectedFile().exists())
        {
            if(JOptionPane.showConfirmDialog(FrameMain.getInstance(),
                     rscMsg.getString("msg.replaceFile"),rscMsg.getString("title.replaceFile"),
                     JOptionPane.YES_NO_OPTION,  JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
                    return;
           }
        profile.save(fileSaveChooser.getSelectedFile().toString());
      }
      catch(Exception e)
      {
        JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(),
                                      rscMsg.getString("title.error"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }

    public void schedule()
    {
        try
        {
            // The flag is cleared while the profile is built and reset in finally, whether the
            // dialog opened or an error was shown.
            TaskManager.isReady = false;

            ReleaseL2Profile profile = (ReleaseL2Profile) getProfile();
            // A valid profile with no ticked devices is still refused for scheduling.
            if (profile.size() == 0)
                throw new Exception(rscMsg.getString("err.noSelectedDevice"));

            // The operation label from rscGui names the task in the schedule dialog.
            new DialogSchedule(rscGui.getString("operation.1"), profile);

        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(),
                                          rscMsg.getString("title.error"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            TaskManager.isReady = true;
        }
    }

    public void start()
    {
        try
        {
            // Same guard as schedule: isReady is false during validation and always reset to true
            // by finally.
            TaskManager.isReady = false;

            ReleaseL2Profile profile = (ReleaseL2Profile)getProfile();
            if(profile.size() == 0)
                throw new Exception(rscMsg.getString("err.noSelectedDevice"));

            // Runs the operation immediately instead of scheduling it; the second argument is
            // passed as false.
            new DialogOperationProgress(profile, false);
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(FrameMain.getInstance(), e.getMessage(),
                                          rscMsg.getString("title.error"),
                                          JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            TaskManager.isReady = true;
        }
    }
}
