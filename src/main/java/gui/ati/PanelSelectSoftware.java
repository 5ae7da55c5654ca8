package gui.ati;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;


/**
 * Panel for choosing a software file, an optional second file and one of five upload options. The
 * reboot and delete check boxes are enabled or disabled to follow the chosen option.
 */
public class PanelSelectSoftware extends JPanel
{
  // for file update software
  private static final  GuiResources rscGui = new GuiResources();    //Gui resources
  private JPanel        panelFile1          = new JPanel(new BoxLayout2());
  private JTextField    txtFile1            = new JTextField(15);
  private JPanel        panelFile2          = new JPanel(new BoxLayout2());
  private JTextArea     txtFile2            = new JTextArea(0,(15));
  private JButton       btnBrowse           = new JButton("...");
  private JButton       btnBrowse2          = new JButton("...");
  private JTextField    txtFile2_txtfield   = new JTextField(15);
  private JLabel        lblFile1            = new JLabel();
  private JLabel        lblFile2            = new JLabel();
  private JScrollPane scrollFile2         ;

  private JCheckBox     chkReboot           = new JCheckBox(rscGui.getString("selectSW.chkReboot.label"));
  private JCheckBox     chkDeleteFile       = new JCheckBox();
  private JCheckBox     chkDelCurrentFile   = new JCheckBox();
  /**
   * These values are also indices into rdoUploadOption, so UPLOAD_TEMP is button 2 and UPLOAD_PREF
   * is button 3. Reordering the buttons or the constants breaks that mapping.
   */
  public static final int UPLOAD        = 0;
  public static final int UPLOAD_ENABLE = 1;
  public static final int UPLOAD_TEMP   = 2;
  public static final int UPLOAD_PREF   = 3;
  public static final int UPLOAD_SET    = 4;

  private JRadioButton[] rdoUploadOption = {
    new JRadioButton( rscGui.getString("selectSW.updateOption.0")),
    new JRadioButton( rscGui.getString("selectSW.updateOption.1")),
    new JRadioButton( rscGui.getString("selectSW.updateOption.2")),
    new JRadioButton( rscGui.getString("selectSW.updateOption.3")),
    new JRadioButton( rscGui.getString("selectSW.updateOption.4"))
  };
  private ButtonGroup uploadOptions = new ButtonGroup();
  private static UMTextDocument inputVerifier = new UMTextDocument();
  // only approves a selection that is an existing file
  private JFileChooser fileOpenChooser = new JFileChooser() {
    public void approveSelection() {
      // Returning without calling super keeps the dialog open, so a typed name of a nonexistent
      // file cannot be approved.
      if(getSelectedFile() == null || !getSelectedFile().exists()){
          return;
      }
      else {
        super.approveSelection();
      }
    }
  };

  public PanelSelectSoftware()
  {
    try
    {
      // If building fails, the exception is only printed and the panel stays partly laid out.
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    layoutComponents();
    // Option 0 defers to refresh, option 1 always disables reboot and options 2 to 4 always enable
    // it. These listeners run only on a user click or doClick, never on setSelected.
    rdoUploadOption[UPLOAD].addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            refresh();
          }
          catch(Exception err) {
            err.printStackTrace();
          }
        }
      });
    rdoUploadOption[UPLOAD_ENABLE].addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            chkReboot.setEnabled(false);
          }
          catch(Exception err) {
            err.printStackTrace();
          }
        }
      });
    rdoUploadOption[UPLOAD_PREF].addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            chkReboot.setEnabled(true);
          }
          catch(Exception err) {
            err.printStackTrace();
          }
        }
      });
    rdoUploadOption[UPLOAD_TEMP].addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            chkReboot.setEnabled(true);
          }
          catch(Exception err) {
            err.printStackTrace();
          }
        }
      });
    rdoUploadOption[UPLOAD_SET].addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            chkReboot.setEnabled(true);
          }
          catch(Exception err) {
            err.printStackTrace();
          }
        }
      });


    chkDeleteFile.addActionListener(
      new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // The second delete box is usable only while the first is ticked.
            // addDeleteFileActionListener removes this link.
            if(chkDeleteFile.isSelected()){
              chkDelCurrentFile.setEnabled( true);
            }
            else {
              chkDelCurrentFile.setEnabled( false);
            }
          }
          catch(Exception err) {
            err.printStackTrace();
          }
        }
      });



  }

  private void layoutComponents() throws Exception
  {
    this.setDoubleBuffered(true);
    this.setLayout(new BoxLayout2());
    this.setBorder(
        new TitledBorder(
            BorderFactory.createBevelBorder(
                BevelBorder.RAISED,     //bevel type
                Color.white,            //outer highlight color
                Color.white,            //inner highlight color
                //outer shadow color
                new Color(109,109,110),
                //inner shadow color
                new Color(156,156,158)),
                 rscGui.getString("selectSW.label1")));
    fileOpenChooser.setDialogTitle(rscGui.getString("fChooser.browse"));

    this.add(new JLabel());    // put a gap for label's space;

    // Option 0 is selected below with setSelected, which fires no action listener, so reboot must
    // start disabled here.
    chkReboot.setEnabled(false);
    chkDelCurrentFile.setEnabled(false);
    JPanel panelOptionCol = new JPanel (new VerticalFlowLayout(
                      VerticalFlowLayout.TOP,5,0,true,false));
    for(int i=0;i<rdoUploadOption.length; i++){
      uploadOptions.add(rdoUploadOption[i]);
      panelOptionCol.add(rdoUploadOption[i]);
    }

    JPanel panelFileCol = new JPanel (new BorderLayout());
    JPanel panelFiles = new JPanel (new VerticalFlowLayout(
                      VerticalFlowLayout.TOP,10,5,true,false));
    panelFile1.add(lblFile1);
    panelFile1.add(txtFile1);
    panelFile1.add(btnBrowse);
    panelFiles.add(panelFile1);
    txtFile1.setEditable(false);


    panelFile2.add(lblFile2);
    txtFile2.setLineWrap(true);
    txtFile2.setWrapStyleWord(true);
    // 20 and 31 are the ScrollPaneConstants for a vertical bar as needed and no horizontal bar,
    // which matches the word wrap set above.
    scrollFile2 = new JScrollPane(txtFile2,20,31);
    // Keeps Tab from stopping on the scroll bar.
    scrollFile2.getVerticalScrollBar().setFocusable(false);
    panelFile2.add(scrollFile2);
    // A text area normally takes Tab as input. Making Tab and Shift+Tab its traversal keys moves
    // focus out of it instead.
    Set forwardTraversalKeys = new HashSet();
    forwardTraversalKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0 ) );
    txtFile2.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardTraversalKeys );
    Set backwardTraversalKeys= new HashSet();
    backwardTraversalKeys.add( KeyStroke.getKeyStroke( KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK ) );
    txtFile2.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardTraversalKeys);

    panelFiles.add(panelFile2);
    txtFile2.setEditable(false);

    JPanel panelCheck = new JPanel (new VerticalFlowLayout(
                      VerticalFlowLayout.TOP,5,0,true,false));
    panelCheck.add(chkDeleteFile);
    panelCheck.add(chkDelCurrentFile);
    panelCheck.add(chkReboot);

    panelFileCol.add(panelFiles,BorderLayout.NORTH);
    panelFileCol.add(panelCheck,BorderLayout.SOUTH);

    this.add(panelFileCol);
    this.add(panelOptionCol);
    // From here on the ButtonGroup keeps exactly one option selected.
    rdoUploadOption[UPLOAD].setSelected(true);

  }

// for file update software
/**
 *
 * @param label : set the label above file's selection
 */
  public void setLabelFile1(String label) {
    lblFile1.setText(label);
  }

/**
 *
 * @param index : index to the Array of JRadioButtons
 */
  public void hideUpdateOption(int index) {
    // index must be 0 to 4, otherwise an ArrayIndexOutOfBoundsException is thrown.
    rdoUploadOption[index].setVisible(false);
  }

/**
 * hides the reboot check box
 */
  public void hideRebootCheck() {
    chkReboot.setVisible(false);
  }

/**
 * hides both delete file check boxes
 */
  public void hideDeleteFileCheck() {
    chkDeleteFile.setVisible(false);
    chkDelCurrentFile.setVisible(false);

  }

/**
 *
 * @return String firm file name of the file selection
 */
  public String getFile1() {
    return txtFile1.getText();
  }

/**
 *
 * @return boolean true is reboot is selected
 */
  public boolean isReboot() {
    // A disabled box reports false even if it is still ticked, because disabling does not clear
    // the tick.
    if(chkReboot.isEnabled()){
      return chkReboot.isSelected();
    }
    else {
      return false;
    }
  }

/**
 *
 * @return boolean true if delete file is selected
 */
  public boolean isDeleteFile() {
    // Same rule as isReboot: only an enabled box counts.
    if(chkDeleteFile.isEnabled()){
      return chkDeleteFile.isSelected();
    }
    else {
      return false;
    }
  }

/**
 *
 * @return boolean true if delete the current file is selected
 */
  public boolean isDeleteCurrentFile() {
    if(chkDelCurrentFile.isEnabled()){
      return chkDelCurrentFile.isSelected();
    }
    else {
      return false;
    }

  }

/**
 *
 * @return boolean true to enable the file
 */
  public boolean isEnable() {
    // Uses non-short-circuit OR. The result is true for options 1, 2 and 3 and false for 0 and 4.
    if( rdoUploadOption[UPLOAD_ENABLE].isSelected() |
        rdoUploadOption[UPLOAD_PREF].isSelected()   |
        rdoUploadOption[UPLOAD_TEMP].isSelected()
      ){
      return true;
    } else {
      return false;
    }
  }

/**
 *
 * @return int UPLOAD | UPLOAD_ENABLE | UPLOAD_TEMP | UPLOAD_PREF | UPLOAD_SET
 */
  public int getSelectedOperationOption() {

    // Falls back to UPLOAD when button 0 or no button is selected.
    if (rdoUploadOption[UPLOAD_ENABLE].isSelected()) {
      return UPLOAD_ENABLE;
    } else
    if (rdoUploadOption[UPLOAD_PREF].isSelected()) {
      return UPLOAD_PREF;
    } else
    if (rdoUploadOption[UPLOAD_TEMP].isSelected()) {
      return UPLOAD_TEMP;
    } else
    if (rdoUploadOption[UPLOAD_SET].isSelected()) {
      return UPLOAD_SET;
    } else {
      return UPLOAD;
    }
  }

/**
 *
 * @param isVisible true to show the second file panel
 */
  public void setFile2FieldVisible(boolean isVisible){
    panelFile2.setVisible(isVisible);
  }

/**
 *
 * @param isVisible true to show the first file panel
 */
  public void setFile1FieldVisible(boolean isVisible){
    panelFile1.setVisible(isVisible);
  }


/**
 *
 * @return String the document file 4 the doc file
 */
  public String getFile2(){
    return txtFile2.getText();
  }

/**
 *
 * @parm actionListener a action listener object
 */
  public void setBrowseAction( ActionListener actionListener){
    btnBrowse.addActionListener(actionListener);
  }

/**
 *
 * @parm actionListener a action listener object
 */
  public void setBrowse2Action( ActionListener actionListener){
    btnBrowse2.addActionListener(actionListener);
  }

/**
 * replaces the text area of the second file panel by a text field and a browse button
 */
  public void updatePanelFile2(){
    // Does nothing while the panel is hidden, so call it after setFile2FieldVisible(true). The new
    // field starts disabled until setEnablePanelFile2(true) is called.
    if(panelFile2.isVisible()){
      panelFile2.remove(scrollFile2);
      panelFile2.add(txtFile2_txtfield);
      txtFile2_txtfield.setEnabled(false);
      txtFile2_txtfield.setEditable(false);
      panelFile2.add(btnBrowse2);
    }
  }

/**
 *
 * @parm bEnable true if the Rel Doc field is enable
 */
  public void setEnablePanelFile2( boolean bEnable ){
    lblFile2.setEnabled( bEnable);
    txtFile2_txtfield.setEnabled( bEnable);
    txtFile2_txtfield.setEditable( bEnable);
    btnBrowse2.setEnabled( bEnable);
    if(!bEnable){
      // Disabling also discards the path, so getFile2Textfield no longer returns the old value.
      txtFile2_txtfield.setText("");
    }
  }

/**
 *
 * @parm strFile the file of the second text field
 */
  public void setFile2Textfield(String strFile){
    txtFile2_txtfield.setText(strFile);
  }

/**
 *
 * @return String - the file of the second text field
 */
  public String getFile2Textfield(){
   return  txtFile2_txtfield.getText();
  }
  
  

/**
 *
 * @param strFile the file name or file path.
 */
  public void setFile1( String strFile){
    txtFile1.setText(strFile);
  }


/**
 *
 * @param choice the option to select
 */
  public void setOperationOption(int choice){
    if(choice==UPLOAD){
      // doClick fires the listeners, so the reboot box is updated as for a user click. An unknown
      // choice selects nothing.
      rdoUploadOption[UPLOAD].doClick();
    }else
    if(choice==UPLOAD_ENABLE){
      rdoUploadOption[UPLOAD_ENABLE].doClick();
    }else
    if(choice==UPLOAD_PREF){
      rdoUploadOption[UPLOAD_PREF].doClick();
    }else
    if(choice==UPLOAD_TEMP){
      rdoUploadOption[UPLOAD_TEMP].doClick();
    }else
    if(choice==UPLOAD_SET){
      rdoUploadOption[UPLOAD_SET].doClick();
    }
  }



/**
 *
 * @param boolean to select reboot
 */

  public void setReboot(boolean isReboot){
    chkReboot.setSelected(isReboot);
  }

/**
 *
 * @param boolean to select delete the original software picked
 */
  public void setDeleteFile(boolean isDeleteFile){
    // setSelected fires no action listener, so the second box is enabled here directly.
    chkDeleteFile.setSelected(isDeleteFile);
    chkDelCurrentFile.setEnabled(isDeleteFile);
  }

/**
 *
 * @param boolean to select if delete the current file
 */
  public void setDeleteCurrentFile(boolean isDeleteCurrentFile){
    chkDelCurrentFile.setSelected(isDeleteCurrentFile);
  }

/**
 *
 * @param the content of the panel field2, which is document file
 */
  public void setFile2( String strRelease ) {
    txtFile2.setText(strRelease);
  }

/**
 *
 * @param checkboxes for delete different types file from the target
 */
  public void setDeleteLabel(String strDelFile, String strCurrentFile){
    chkDeleteFile.setText(strDelFile);
    chkDelCurrentFile.setText(strCurrentFile);
  }

/**
 *
 * @param strRadio the label of JRadioButton, indexed to the Array of JRadioButtons
 */
  public void setRadioButtonLabel(int radioIndex, String strRadio) {
    rdoUploadOption[radioIndex].setText( strRadio );
  }

/**
 *
 * @return boolean true if the status of the objects are changed
 */
  public boolean isDirty() {
    // A non-blank file, an option other than 0, or a ticked reboot or delete box counts as a
    // change, even when that box is disabled.
    if(txtFile1.getText().trim().length() > 0 |
       !rdoUploadOption[UPLOAD].isSelected()      |
        chkReboot.isSelected()               |
        chkDeleteFile.isSelected()
      ){
      return true;
    } else {
      return false;
    }
  }

/**
 *
 * @param set the file input field editable
 */
  public void setEnableFile1(boolean isEnable){
    txtFile1.setEditable(isEnable);
  }
  
  public void setFile1Document() throws Exception
  {
    // Replacing the document replaces the field's text as well, so call this before setFile1.
    txtFile1.setDocument(inputVerifier.getFileDocument(255, false));
  }
  
  public void setFile2Document() throws Exception
  {
    
     txtFile2_txtfield.setDocument(inputVerifier.getFileDocument(255, false));
  }
  
  /**
  *
  * @param KeyAdapter makes to the txtFile1
  */
 public void setTxtFile1Action(KeyAdapter key){
    txtFile1.addKeyListener(key);
  }

/**
 *
 * @param filter the filter for file browser
 * @return File the selected file, null is not selected
 */
  public File showFileBrowser(UMFileFilter filter, boolean isAcceptAllFilesFilter) {
    fileOpenChooser.resetChoosableFileFilters();
    // Replaces the previous choice so the dialog does not reopen on the last file.
    fileOpenChooser.setSelectedFile(new File(""));
    fileOpenChooser.setFileFilter(filter);
    fileOpenChooser.setAcceptAllFileFilterUsed(isAcceptAllFilesFilter);
    if( fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION){
      return fileOpenChooser.getSelectedFile();
    }else{
      return null;
    }
  }


/**
 *
 * @return File the selected file, null is not selected
 */
  public File showFileBrowser(UMFileFilter filter[], boolean isAcceptAllFilesFilter) {

    fileOpenChooser.resetChoosableFileFilters();
    fileOpenChooser.setSelectedFile(new File(""));
    for(int filterLength= 0; filterLength < filter.length; filterLength++){
      fileOpenChooser.addChoosableFileFilter(filter[filterLength]);
    }
    // filter must hold at least one element, and the first one becomes the active filter. A null
    // or empty array throws.
    fileOpenChooser.setFileFilter(filter[0]);
    fileOpenChooser.setAcceptAllFileFilterUsed(isAcceptAllFilesFilter);
    if( fileOpenChooser.showOpenDialog(FrameMain.getInstance()) == JFileChooser.APPROVE_OPTION){
      return fileOpenChooser.getSelectedFile();
    }else{
      return null;
    }
  }


  /**
  * this is to set the titled border
  * for file upload and downloading.
  * @param title the title of the border
  */
  public void setTitle( String title ) {
    ((TitledBorder)this.getBorder()).setTitle(title);
  }

/**
 *
 * @param label the label of the second file field
 */
  public void setLabelFile2(String label) {
    lblFile2.setText(label);
  }


/**
 *
 * @param index selected radio button
 * @param isEnabled boolean to enable the button
 */
  public void setEnableUpdateOption(int index, boolean isEnabled){
    rdoUploadOption[index].setEnabled(isEnabled);
  }

/**
 *
 * @parm index
 */

  public void removeUpdateOptionListener(int index){
    // Removes the first listener returned. Throws ArrayIndexOutOfBoundsException if the button has
    // none left, for example on a second call.
    rdoUploadOption[index].removeActionListener(rdoUploadOption[index].getActionListeners()[0]);
  }

/**
 *
 * @parm enabled true to enable the reboot Option
 */
  public void setEnableRebootOption(boolean isEnabled){
    chkReboot.setEnabled(isEnabled);
  }

  /**
   * If the preference option is enabled and the upload option
   * is selected, the reboot option is disabled; otherwise the
   * reboot option is enabled.
   *
   */
  public void refresh() {
    // Reboot is disabled only for option 0 while option 3 is enabled. With option 3 disabled,
    // option 0 allows reboot too.
    if (rdoUploadOption[UPLOAD_PREF].isEnabled() && rdoUploadOption[UPLOAD].isSelected()) {
      chkReboot.setEnabled(false);
    } else {
      chkReboot.setEnabled(true);
    }
  }

/**
 *
 * PanelSelectSoftware:addDeleteFileActionListener(ActionListener e)
 *
 * @param e the listener replacing the default one of the delete file check box
 */
  public void addDeleteFileActionListener(ActionListener e) {
    // Drops the first registered listener, the one that links the two delete boxes, and leaves
    // both boxes enabled. A second call removes a listener passed in earlier instead.
    chkDeleteFile.removeActionListener(chkDeleteFile.getActionListeners()[0]);
    chkDeleteFile.setEnabled(true);
    chkDelCurrentFile.setEnabled(true);
    chkDeleteFile.addActionListener(e);
  }
}
