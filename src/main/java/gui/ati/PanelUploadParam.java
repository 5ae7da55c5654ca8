package gui.ati;

import com.fenvetec.Destination;
import com.fenvetec.Method;
import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel for the server, protocol and destination of an upload.
 */
public class PanelUploadParam extends JPanel implements Destination, Method
{
  private static final GuiResources rscGui = new GuiResources();    //Gui resources
  private static final int          SERVER_LEN = 40;
  private JTextField     txtServer            = new JTextField(40);
  private JComboBox      cmbProtocol          = new JComboBox();
  private JComboBox      cmbDestination       = new JComboBox();
  private UMTextDocument doc                  = new UMTextDocument();
  JPanel panelDestination  = new JPanel(new BoxLayout2());
  JLabel labelServer       = new JLabel();
  JLabel labelDestination  = new JLabel();
  JPanel panelProtocol     = new JPanel(new BoxLayout2());

  JPanel panelBottom       = new JPanel(new BorderLayout());


  public PanelUploadParam()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    this.setLayout(new VerticalFlowLayout( VerticalFlowLayout.TOP,10,5,true,false));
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
                 rscGui.getString("uploadParam.label")));


    JPanel panelTop = new JPanel(new BoxLayout2());
    labelServer.setText(rscGui.getString("uploadParam.server.label"));
    panelTop.add(labelServer);
    panelTop.add(txtServer);

    this.add(panelTop);

    panelProtocol.add(new JLabel(rscGui.getString("uploadParam.protocol.label")));
    panelProtocol.add(cmbProtocol);

    labelDestination.setText(rscGui.getString("uploadParam.destination.label"));

    panelDestination.add(labelDestination);
    panelDestination.add(cmbDestination);

    panelBottom.add(panelProtocol, BorderLayout.EAST);
    panelBottom.add(panelDestination, BorderLayout.WEST);
    this.add(panelBottom);

    // The document is built with SERVER_LEN; the 40 columns given above only size the field.
    txtServer.setDocument(doc.getStringDocument(SERVER_LEN, true));

    // The first item added becomes the default selection. isDirty treats index 0 as unchanged, so
    // keep the default first.
    cmbProtocol.addItem("TFTP");
    cmbProtocol.addItem("HTTP");

    cmbDestination.addItem("FLASH");
    cmbDestination.addItem("NVS");

    cmbProtocol.setPreferredSize(new Dimension(150,25));
    cmbDestination.setPreferredSize(new Dimension(150,25));
  }

/**
 *
 * @param JTextField to modify the destination component
 */
  public void modifyPanelDestinationComponents( JTextField textField ) {
    // After the swap, getDestination, setDestination and isDirty still use the combo box, which is
    // no longer shown.
    panelDestination.remove(cmbDestination);
    panelDestination.add(textField);
  }

/**
 *
 * @param label - set the label of destination field
 */
  public void setDestinationLabel(String label){
    labelDestination.setText(label);
  }

/**
 *
 * @param label set the server Lable
 */
  public void setServerLabel( String label){
    labelServer.setText( label);
  }

/**
 * removes the protocol panel, leaving only the destination panel at the bottom
 */
  public void hideProtocolPanel(){
    // Re-adding moves panelBottom to the end of this panel. panelDestination lands in the CENTER
    // area, because BorderLayout uses CENTER when no constraint is given. getProtocol still reads
    // the removed combo box.
    panelBottom.remove( panelProtocol);
    remove( panelBottom);
    panelBottom.add( panelDestination);
    add( panelBottom);
  }



/**
 *
 * @return server name or IP address
 */
  public String getServer() throws  Exception{
    return txtServer.getText();
  }

/**
 *
 * @return string protocol of the file transfer
 */
  public String getProtocol() throws Exception {
    // Not null while the combo keeps its items, because the first addItem selects one.
    return cmbProtocol.getSelectedItem().toString();
  }


/**
 *
 * @return string destination of the file
 */
  public String getDestination() throws Exception {
    return cmbDestination.getSelectedItem().toString();
  }


/**
 *
 * @param strServer : string to set Server to
 */
  public void setServer(String strServer) throws Exception{
    txtServer.setText(strServer);
  }

/**
 *
 * @param strProtocol : string to set protocol to
 */
  public void setProtocol(String strProtocol) throws Exception{
    // The combo is not editable, so a value not in the list, including one that differs only in
    // case, leaves the selection unchanged.
    cmbProtocol.setSelectedItem(strProtocol);

  }

/**
 *
 * @param strDest : string to set destination to
 */
  public void setDestination(String strDest) throws Exception {
    cmbDestination.setSelectedItem(strDest);
  }

/**
 *
 * @return boolean true if items are changes
 */
  public boolean isDirty() throws Exception {
    // Uses non-short-circuit OR. Any server text, or a combo choice other than the first item,
    // counts as a change.
    if( txtServer.getText().trim().length() > 0 |
        cmbDestination.getSelectedIndex() != 0  |
        cmbProtocol.getSelectedIndex() !=0
    ){
      return true;
    } else {
      return false;
    }
  }
}
