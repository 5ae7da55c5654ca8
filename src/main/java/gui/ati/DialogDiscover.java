/*
 * Modal Swing dialog that collects networks to scan, checks them, and runs device discovery on a
 * pool of worker threads, then shows a report. Each network the user adds becomes a table row in
 * vRows and a first/last address pair in vRanges. These two static vectors are parallel by index
 * and stay filled across dialog instances. Start Scan sums the checked ranges in getTotalRange,
 * then runs discoverDevices on a SwingWorker. That method queues one DeviceDiscoveryThread per
 * address, waits on the pool, and writes the added, updated and failed devices to the report
 * frame. The login, community and address fields are saved to CacheData on Start Scan and on
 * Cancel.
 */
package gui.ati;

import com.fenvetec.Device;
import com.fenvetec.thread.DeviceDiscoveryThread;
import com.fenvetec.thread.ThreadPool;
import com.fenvetec.util.CacheData;
import com.fenvetec.util.DeviceDiscoveryUtil;
import com.fenvetec.util.Tokenizer;
import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import gui.ati.component.JProgressWindow;
import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;
import gui.ati.util.SwingWorker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public final class DialogDiscover extends JDialog implements ActionListener, ListSelectionListener
{

  /**
   * Resource lookups for widget captions (rscGui) and for error and info message text (rscMsg).
   */
  private static final GuiResources rscGui = new GuiResources();
  private static final GenMsgResources rscMsg = new GenMsgResources();

  /**
   * Collects the discovery report in discoverDevices; it is shown once the scan finishes.
   */
  private transient FrameReport frameReport = new FrameReport();

  /**
   * TAB and CR are separators used when formatting report lines in discoverDevices.
   */
  private static final String TAB = " \t";
  private static final String CR = " \r\n";

  private JButton btnStartScan = new JButton(rscGui.getString("btnStartScan"));
  private JButton btnCancel = new JButton(rscGui.getString("btnCancel"));

  private JButton btnAdd = new JButton(rscGui.getString("btnAdd"));
  private JButton btnModify = new JButton(rscGui.getString("btnModify"));
  private JButton btnDelete = new JButton(rscGui.getString("btnDelete"));

  /**
   * Action command strings that jbInit assigns to the buttons and radio buttons; actionPerformed
   * dispatches on them.
   */
  private final String strOk = "Ok";
  private final String strCancel = "Cancel";
  private final String strAdd = "Add";
  private final String strModify = "Edit";
  private final String strDelete = "Delete";
  private final String strEntireNet = "Entire Network";
  private final String strNodes = "Set of Nodes";

  /**
   * Public so the fields can be read and set from outside the dialog; getIPRange, createNewElement
   * and Cache read them directly.
   */
  public JTextField txtTelnetLogin = new JTextField(20);
  public JTextField txtSNMPReadComm = new JTextField(20);
  public JTextField txtIpAdd = new JTextField(10);
  public JTextField txtStartIpAdd = new JTextField(10);
  public JTextField txtEndIpAdd = new JTextField(10);
  public JTextField txtNetmask = new JTextField(10);

  public JRadioButton btnEntireNetwork = new JRadioButton("Entire Network");
  public JRadioButton btnSetOfNodes = new JRadioButton("Set of Nodes");

  /**
   * Built in layoutComponents; its model holds vRows as its data vector.
   */
  private JTable tblIPList = null;
  /**
   * Static, so every DialogDiscover shares the same network list and it survives dispose. Each
   * element is a row vector laid out as [Boolean discover, IP, netmask, start IP, end IP], as
   * built by createNewElement.
   */
  private static Vector vRows = new Vector();
  /**
   * Parallel to vRows. Element i is the vector from DeviceDiscoveryUtil.discoverRange for row i,
   * holding the first address at index 0 and the last at index 1.
   */
  private static Vector vRanges = new Vector();
  private Vector vColumns = new Vector();

  // Layout Pane
  private JPanel contentPane =
      new JPanel(new VerticalFlowLayout(0, 20, 20, true, false));
  /**
   * Progress window for the running scan; created in discoverDevices and closed at its end or on
   * cancel.
   */
  JProgressWindow g_Progress = null;

  /**
   * Size of the ThreadPool created for each discoverDevices run.
   */
  private int THREAD_COUNT = 10;
  private ThreadPool pool = null;
  /**
   * Holds the most recently queued discovery thread; discoverDevices and the cancel handler call
   * reset on it, and the final add count is read from it.
   */
  private DeviceDiscoveryThread ddThread = null;
  private SwingWorker swProgressBarThread = null;

  public DialogDiscover()
  {
    // Modal child of the main frame. Any exception from building the UI is only printed, so the
    // dialog can still be shown partly built.
    super(FrameMain.getInstance(), rscGui.getString("deviceDiscovery.dialog.title"), true);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /*
   * Get total IP address range in the all AT' for progress bar
   */
  private int getTotalRange() throws Exception
  {
    // Validation errors from every check are collected here, so the user sees them all in one
    // message rather than only the first.
    StringBuffer strbError = new StringBuffer();
    String error = null;

    String strTelnetLogin = txtTelnetLogin.getText().trim();
    String strSNMPReadComm = txtSNMPReadComm.getText().trim();

    Vector vNetwork = null;
    Vector vRow = null;

    String strFirst = null;
    String strLast = null;

    int iRange = 0;

    // The validators return an empty string on success, so a non-empty result means the value was
    // rejected.
    error = DeviceDiscoveryUtil.isValidTelnetLogin(txtTelnetLogin.getText());
    if (error.length() > 0)
    {
      strbError.append(error + "\r\n\r\n");
    }

    error = DataCollectionManager.validateSnmpReadCommunity(txtSNMPReadComm.getText());
    if (error.length() > 0)
    {
      strbError.append(error + "\r\n\r\n");
    }

    // An empty network list and a list whose checked ranges add up to zero both yield the same
    // no-ranges error.
    if (vRows.size() != 0)
    {
      for (int i = 0; i < vRanges.size(); i++)
      {
        vNetwork = (Vector) vRanges.get(i);
        vRow = (Vector) vRows.get(i);

        if (!vRow.get(0).equals(Boolean.FALSE))
        {
          strFirst = (String) vNetwork.get(0);
          strLast = (String) vNetwork.get(1);
          iRange = iRange + DeviceDiscoveryUtil.getRange(strFirst, strLast);
        }
      }

      if (iRange == 0)
      {
        strbError.append(rscMsg.getString("err.noIpRanges") + "\r\n\r\n");
      }
    }
    else
    {
      strbError.append(rscMsg.getString("err.noIpRanges") + "\r\n\r\n");
    }

    // Trimmed, so text that is only whitespace or line breaks does not count as an error.
    if ((strbError.toString().trim()).length() > 0)
    {
      throw new Exception(strbError.toString());
    }

    return iRange;
  }

  /**
   * Get IP Address range
   * 
   * @return - returningVect.elementAt(i): - i=0, 1st IP Address - i=1, last IP Address
   */
  private Vector getIPRange() throws Exception
  {
    // Validates the address, netmask and optional start/end fields, and on success returns the
    // range computed by DeviceDiscoveryUtil.discoverRange. iFlag stays -1 only when no address or
    // start/end validation failed, and it decides whether the range is computed at all. flag marks
    // a failed address or range check and gates the later subnet and order checks. Any collected
    // error text makes the method throw, with all the messages joined.
    StringBuffer strbError = new StringBuffer();
    String error = null;
    Vector vRange = null;
    int iFlag = -1;
    int flag = 0;

    error = DataCollectionManager.validateDeviceIpAddress(txtIpAdd.getText());
    if (txtIpAdd.getText().length() == 0)
    {
      iFlag = 1;
      strbError.append(rscMsg.getString("err.ipAddressEmpty") + "\r\n\r\n");
    }
    else if (error.length() > 0)
    {
      iFlag = 1;
      flag = 1;
      strbError.append(rscMsg.getString("err.ipAddressInvalid") + "\r\n\r\n");
    }

    // A netmask error is added to the message without setting iFlag, yet it still causes the throw
    // at the end.
    error = DataCollectionManager.validateNetmask(txtNetmask.getText());
    strbError.append(error);

    String strNetIP = txtIpAdd.getText();
    String strNetmask = txtNetmask.getText();

    String strStartIP = txtStartIpAdd.getText();
    String strEndIP = txtEndIpAdd.getText();

    // The start/end fields are enabled only in "Set of Nodes" mode, so in "Entire Network" mode
    // all start/end checks are skipped and both strings are empty.
    if (txtStartIpAdd.isEnabled())
    {
      if (strStartIP.length() == 0 && strEndIP.length() == 0)
      {
        error = DataCollectionManager.validateDeviceIpAddress(txtStartIpAdd.getText());
        if (error.length() > 0)
        {
          iFlag = 1;
          strbError.append("Failed. Start IP or End IP required.\r\n\r\n");
        }
      }

      if (strStartIP.length() == 0 && strEndIP.length() > 0)
      {
        error = DataCollectionManager.validateDeviceIpAddress(strEndIP);
        if (error.length() > 0)
        {
          iFlag = 1;
          flag = 1;
          strbError.append("Failed. Invalid End IP Address.\r\n\r\n");
        }
      }

      // The literal "..." is treated like an empty field here and in valueChanged.
      if (strStartIP.length() > 0 && !strStartIP.equals("..."))
      {
        error = DataCollectionManager.validateDeviceIpAddress(strStartIP);
        if (error.length() > 0)
        {
          iFlag = 1;
          flag = 1;
          strbError.append("Failed. Invalid Start IP Address.\r\n\r\n");
        }

        if (strEndIP.length() > 0 && !strEndIP.equals("..."))
        {
          error = DataCollectionManager.validateDeviceIpAddress(strEndIP);
          if (error.length() > 0)
          {
            iFlag = 1;
            flag = 1;
            strbError.append("Failed. Invalid End IP Address.\r\n\r\n");
          }
        }
      }

      if (error.length() <= 0)
      {
        if (strEndIP.length() != 0)
        {
          String[] tempEndIP = Tokenizer.tokenize(strEndIP, ".", false);
          int tempEnd = Integer.parseInt(tempEndIP[3]);

          if (tempEnd == 0)
          {
            flag = 1;
            strbError.append("Failed. Invalid IP address range.\r\n\r\n");
          }
        }
      }

      if (flag == 0 && error.length() <= 0 && (strStartIP.length() != 0 || strEndIP.length() != 0))
      {
        // checking if Start IP and End IP or single network address is within range
        String[] tempIP = Tokenizer.tokenize(strNetIP, ".", false);
        String[] tempStartIP = Tokenizer.tokenize(strStartIP, ".", false);
        String[] tempEndIP = Tokenizer.tokenize(strEndIP, ".", false);

        if (strNetmask.equals("255.0.0.0"))
        {
          if (strStartIP.length() != 0 && strEndIP.length() != 0)
          {
            if (tempIP[0].equals(tempStartIP[0]) && tempIP[0].equals(tempEndIP[0]))
            {
              flag = 0;
            }
            else
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
          }
          else if (strStartIP.length() != 0 && strEndIP.length() == 0)
          {
            if (!tempIP[0].equals(tempStartIP[0]))
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
            else
            {
              flag = 0;
            }
          }
          else if (strEndIP.length() != 0 && strStartIP.length() == 0)
          {
            if (!tempIP[0].equals(tempEndIP[0]))
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
            else
            {
              flag = 0;
            }
          }
        }
        else if (strNetmask.equals("255.255.0.0"))
        {
          if (strStartIP.length() != 0 && strEndIP.length() != 0)
          {
            if (tempIP[0].equals(tempStartIP[0]) && tempIP[0].equals(tempEndIP[0])
                && tempIP[1].equals(tempStartIP[1]) && tempIP[1].equals(tempEndIP[1]))
            {
              flag = 0;
            }
            else
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
          }
          else if (strStartIP.length() != 0 && strEndIP.length() == 0)
          {
            if (tempIP[0].equals(tempStartIP[0]) && tempIP[1].equals(tempStartIP[1]))
            {
              flag = 0;
            }
            else
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
          }
          else if (strStartIP.length() == 0 && strEndIP.length() != 0)
          {
            if (tempIP[0].equals(tempEndIP[0]) && tempIP[1].equals(tempEndIP[1]))
            {
              flag = 0;
            }
            else
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
          }
        }
        else if (strNetmask.equals("255.255.255.0"))
        {
          if (strStartIP.length() != 0 && strEndIP.length() != 0)
          {
            if (tempIP[0].equals(tempStartIP[0]) && tempIP[0].equals(tempEndIP[0])
                && tempIP[1].equals(tempStartIP[1]) && tempIP[1].equals(tempEndIP[1])
                && tempIP[2].equals(tempStartIP[2]) && tempIP[2].equals(tempEndIP[2]))
            {
              flag = 0;
            }
            else
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
          }
          else if (strStartIP.length() != 0 && strEndIP.length() == 0)
          {
            if (tempIP[0].equals(tempStartIP[0]) && tempIP[1].equals(tempStartIP[1])
                && tempIP[2].equals(tempStartIP[2]))
            {
              flag = 0;
            }
            else
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
          }
          else if (strStartIP.length() == 0 && strEndIP.length() != 0)
          {
            if (tempIP[0].equals(tempEndIP[0]) && tempIP[1].equals(tempEndIP[1])
                && tempIP[2].equals(tempEndIP[2]))
            {
              flag = 0;
            }
            else
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
          }
        }
        else if (strNetmask.equals("255.255.255.255"))
        {
          // A host mask allows only the network address itself as start and end.
          if (strStartIP.length() != 0 && strEndIP.length() != 0)
          {
            if (strNetIP.equals(strStartIP) && strNetIP.equals(strEndIP))
            {
              flag = 0;
            }
            else
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
          }
          else if (strStartIP.length() != 0 && strEndIP.length() == 0)
          {
            if (!strNetIP.equals(strStartIP))
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
            else
            {
              flag = 0;
            }
          }
          else if (strStartIP.length() == 0 && strEndIP.length() != 0)
          {
            if (!strNetIP.equals(strEndIP))
            {
              flag = 1;
              strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            }
            else
            {
              flag = 0;
            }
          }
        }
      }

      if (flag == 0 && strStartIP.length() != 0 && strEndIP.length() != 0)
      {
        // checking if Start IP is less or equal than End IP
        String[] tempStartIP = Tokenizer.tokenize(strStartIP, ".", false);
        String[] tempEndIP = Tokenizer.tokenize(strEndIP, ".", false);

        for (int x = 0; x < tempStartIP.length; x++)
        {
          int tempStart = Integer.parseInt(tempStartIP[x]);
          int tempEnd = Integer.parseInt(tempEndIP[x]);

          if (tempStart > tempEnd)
          {
            strbError.append("Failed. Invalid IP address range.\r\n\r\n");
            x = tempStartIP.length;
          }
        }
      }
    }

    // The range is only computed when no address or start/end validation failed. An exception from
    // discoverRange adds no text, so vRange is returned as null unless other errors were
    // collected.
    if (iFlag == -1)
    {
      try
      {
        vRange = DeviceDiscoveryUtil.discoverRange(txtIpAdd.getText(), txtNetmask.getText(),
            strStartIP, strEndIP);
      }
      catch (Exception ex)
      {
        strbError.append("");

      }
    }

    if (strbError.toString().trim().length() > 0)
    {
      throw new Exception(strbError.toString());
    }

    return vRange;
  }

  /**
   * Single handler for all buttons, dispatched on action command. Any exception, including
   * validation messages thrown by getTotalRange and getIPRange, is shown in an error box. Fields
   * are then left as they were so the user can correct them.
   */
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getActionCommand().equals(strOk))
      {
        // startDiscovery throws before its background work starts if validation fails, and in that
        // case Cache is skipped.
        startDiscovery();
        Cache();
      }
      else if (e.getActionCommand().equals(strAdd))
      {
        // Validation runs first, so invalid input never reaches the duplicate check or the table.
        Vector vRange = getIPRange();

        if (isDataExist())
        {
          JOptionPane.showMessageDialog(null, "Network already exists.", "ERROR",
              JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          addRow(createNewElement(), vRange);
        }

        // After an add, the selection and the entry fields are reset so that Edit and Delete need
        // a new row selection.
        btnModify.setEnabled(false);
        btnDelete.setEnabled(false);
        tblIPList.clearSelection();

        txtIpAdd.setText("");
        txtNetmask.setText("");
        txtStartIpAdd.setText("");
        txtEndIpAdd.setText("");
        txtIpAdd.grabFocus();
      }
      else if (e.getActionCommand().equals(strModify))
      {
        // isDataExist compares against every row, including the selected one. Saving a row with no
        // changes therefore reports "Network already exists".
        Vector vRange = getIPRange();

        if (isDataExist())
        {
          JOptionPane.showMessageDialog(null, "Network already exists.", "ERROR",
              JOptionPane.ERROR_MESSAGE);
        }
        else
        {
          editRow(createNewElement(), vRange);
        }

        btnModify.setEnabled(false);
        btnDelete.setEnabled(false);
        tblIPList.clearSelection();

        txtIpAdd.setText("");
        txtNetmask.setText("");
        txtStartIpAdd.setText("");
        txtEndIpAdd.setText("");
        txtIpAdd.grabFocus();
      }
      else if (e.getActionCommand().equals(strDelete))
      {
        // Declining the confirmation leaves the selection and fields untouched.
        int iAns = showConfirmDialog("Delete Network");
        if (iAns == JOptionPane.OK_OPTION)
        {
          deleteRow(tblIPList.getSelectedRow());

          btnModify.setEnabled(false);
          btnDelete.setEnabled(false);
          tblIPList.clearSelection();

          txtIpAdd.setText("");
          txtNetmask.setText("");
          txtStartIpAdd.setText("");
          txtEndIpAdd.setText("");
          txtIpAdd.grabFocus();
        }
      }
      else if (e.getActionCommand().equals(strEntireNet))
      {
        // Entire Network mode clears and disables the start/end fields. createNewElement and
        // getIPRange then treat the range as empty.
        txtStartIpAdd.setEnabled(false);
        txtStartIpAdd.setText("");
        txtEndIpAdd.setEnabled(false);
        txtEndIpAdd.setText("");
      }
      else if (e.getActionCommand().equals(strNodes))
      {
        txtStartIpAdd.setEnabled(true);
        txtEndIpAdd.setEnabled(true);
      }
      else if (e.getActionCommand().equals(strCancel))
      {
        Cache();
        this.dispose();
      }
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(FrameMain.getInstance(), ex.getMessage(),
          rscMsg.getString("title.error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  // Table row selection handler

  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getValueIsAdjusting())
    {
      return;
    }
    String strStartIP = null, strEndIP = null;
    Vector vRow = null;
    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
    if (!lsm.isSelectionEmpty())
    {
      // Find out which indexes are selected.
      int selectedRow = lsm.getMinSelectionIndex();
      if (selectedRow != -1)
      {
        btnModify.setEnabled(true);
        btnDelete.setEnabled(true);

        // The selection index is used directly as an index into vRows; this holds because the
        // table model uses vRows as its data vector.
        vRow = (Vector) vRows.get(selectedRow);
        txtIpAdd.setText((String) vRow.get(1));
        txtNetmask.setText((String) vRow.get(2));

        strStartIP = (String) vRow.get(3);
        strEndIP = (String) vRow.get(4);

        // A row is shown as "Set of Nodes" when either its start or end IP is non-blank and not
        // "...". Otherwise it is shown as "Entire Network" with the start/end fields cleared and
        // disabled.
        if ((!strStartIP.equalsIgnoreCase("...") && (strStartIP.trim().length() != 0))
            || (!strEndIP.equalsIgnoreCase("...") && (strEndIP.trim().length() != 0)))
        {
          btnSetOfNodes.setSelected(true);
          txtStartIpAdd.setEnabled(true);
          txtEndIpAdd.setEnabled(true);
          if (!strStartIP.equalsIgnoreCase("...") && strStartIP.length() != 0)
          {
            txtStartIpAdd.setText(strStartIP);
          }
          else
          {
            txtStartIpAdd.setText("");
          }
          if (!strEndIP.equalsIgnoreCase("...") && strEndIP.length() != 0)
          {
            txtEndIpAdd.setText(strEndIP);
          }
          else
          {
            txtEndIpAdd.setText("");
          }
        }
        else
        {
          btnEntireNetwork.setSelected(true);
          txtStartIpAdd.setText("");
          txtEndIpAdd.setText("");
          txtStartIpAdd.setEnabled(false);
          txtEndIpAdd.setEnabled(false);
        }
      }
    }
  }

  /*
   * Validate IP Range and Discover Devices
   */
  private void startDiscovery() throws Exception
  {
    // Validation and the range total are computed on the calling thread, so errors surface
    // synchronously in actionPerformed. Only the scan itself runs in the SwingWorker.
    final int iRange = getTotalRange();
    SwingWorker thread1 = new SwingWorker()
    {
      public synchronized Object construct()
      {
        discoverDevices(iRange);

        return null;
      }
    };
    thread1.start();
  }

  /**
   * Column order must match the row layout from createNewElement, because valueChanged and the
   * discovery code read row elements by position.
   */
  private void addColumns()
  {
    vColumns.addElement("Discover");
    vColumns.addElement("IP Address");
    vColumns.addElement("Netmask");
    vColumns.addElement("Start IP");
    vColumns.addElement("End IP");
  }

  // Component initialization
  private void jbInit() throws Exception
  {

    // Lays out the components, then ties each button to its command and to this listener. Entire
    // Network is the initial mode, so the start/end fields start disabled.
    this.setContentPane(contentPane);

    layoutComponents();
    btnStartScan.setActionCommand(strOk);
    btnCancel.setActionCommand(strCancel);

    btnAdd.setActionCommand(strAdd);
    btnModify.setActionCommand(strModify);
    btnDelete.setActionCommand(strDelete);
    btnEntireNetwork.setActionCommand(strEntireNet);
    btnSetOfNodes.setActionCommand(strNodes);

    btnStartScan.addActionListener(this);
    btnCancel.addActionListener(this);
    btnAdd.addActionListener(this);
    btnModify.addActionListener(this);
    btnDelete.addActionListener(this);
    btnEntireNetwork.addActionListener(this);
    btnSetOfNodes.addActionListener(this);

    btnEntireNetwork.setSelected(true);

    ButtonGroup group = new ButtonGroup();
    group.add(btnEntireNetwork);
    group.add(btnSetOfNodes);
    txtStartIpAdd.setEnabled(false);
    txtEndIpAdd.setEnabled(false);

    txtTelnetLogin.setPreferredSize(new Dimension(250, 27));
    txtSNMPReadComm.setPreferredSize(new Dimension(250, 27));

    // Default login and read-community values placed in the fields.
    txtTelnetLogin.setText("manager,");
    txtSNMPReadComm.setText("public");

    FrameMain.getInstance().centerWindow(this);

    // Pressing Enter in the dialog fires Start Scan.
    getRootPane().setDefaultButton(btnStartScan);

  }

  /**
   * This method is called from within the constructor to initialize the form.
   */

  private void layoutComponents() throws Exception
  {
    // MyTableModel reports Boolean for column 0, which makes JTable render the Discover column as
    // a check box.
    MyTableModel mdlCustomized = new MyTableModel(); // Table model for
    // customized table

    JPanel pnlButtons = null;

    // Radio Buttons Panel
    JPanel pnlRadButtons = new JPanel();
    pnlRadButtons.add(btnEntireNetwork);
    pnlRadButtons.add(btnSetOfNodes);

    // IP Address & Netmask Panel
    JPanel pnlIPNetmask = new JPanel();
    pnlIPNetmask.add(new GroupDefPanel(this, rscGui.getString("deviceDiscovery.ipAdd"), txtIpAdd));
    pnlIPNetmask.add(new GroupDefPanel(this, "     " + rscGui.getString("deviceDiscovery.netmask"),
        txtNetmask));

    // Start & End Address panel
    JPanel pnlStartEnd = new JPanel();
    pnlStartEnd.add(new GroupDefPanel(this, rscGui.getString("deviceDiscovery.startIP"),
        txtStartIpAdd));
    pnlStartEnd.add(new GroupDefPanel(this, "     " + rscGui.getString("deviceDiscovery.endIP"),
        txtEndIpAdd));

    // Add, Modify, Delete Buttons
    JPanel pnlNetworkButtons = new JPanel();
    pnlNetworkButtons.add(btnAdd);
    pnlNetworkButtons.add(btnModify);
    pnlNetworkButtons.add(btnDelete);

    btnModify.setEnabled(false);
    btnDelete.setEnabled(false);

    addColumns();
    // The model is given vRows itself. addRow, editRow and deleteRow therefore change the table's
    // data directly by editing vRows.
    mdlCustomized.setDataVector(vRows, vColumns);
    tblIPList = new JTable(mdlCustomized);
    // Single selection keeps getSelectedRow and getMinSelectionIndex pointing to the same row for
    // Edit and Delete.
    tblIPList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    tblIPList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Fixed column widths with auto-resize off: 60 for Discover plus 124 for each of the four
    // address columns, 556 in total.
    tblIPList.getColumnModel().getColumn(0).setPreferredWidth(60);
    tblIPList.getColumnModel().getColumn(1).setPreferredWidth(124);
    tblIPList.getColumnModel().getColumn(2).setPreferredWidth(124);
    tblIPList.getColumnModel().getColumn(3).setPreferredWidth(124);
    tblIPList.getColumnModel().getColumn(4).setPreferredWidth(124);

    tblIPList.setRowSelectionAllowed(true);

    ListSelectionModel rowSM = tblIPList.getSelectionModel();
    rowSM.addListSelectionListener(this);

    // Put the network table into a scroll pane
    JScrollPane areaScrollPane = new JScrollPane(tblIPList);
    areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    areaScrollPane.setPreferredSize(new Dimension(600, 250));
    areaScrollPane.setMinimumSize(new Dimension(500, 250));

    areaScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder("Networks"), BorderFactory.createEmptyBorder(5, 5, 5, 5)),
        areaScrollPane.getBorder()));

    JPanel pnlDefSettings = new JPanel(
        new VerticalFlowLayout(0, 10, 10, true, false));

    pnlDefSettings.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder("Default Access Settings"),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)), pnlDefSettings.getBorder()));

    pnlDefSettings.add(new GroupDefPanel(this, rscGui.getString("dd.loginNameOptional.label"),
        txtTelnetLogin, new Dimension(200, 27)));
    pnlDefSettings.add(new GroupDefPanel(this, rscGui.getString("dd.snmpReadCommunity.label"),
        txtSNMPReadComm, new Dimension(200, 27)));

    // put main panel items in group
    JPanel pnlMain = new JPanel(new VerticalFlowLayout(0, 10, 10, true, false));
    pnlMain.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    pnlMain.add(pnlDefSettings);
    pnlMain.add(areaScrollPane);
    pnlMain.add(pnlRadButtons);
    pnlMain.add(pnlIPNetmask);
    pnlMain.add(pnlStartEnd);
    pnlMain.add(pnlNetworkButtons);

    contentPane.add(pnlMain);

    // put Start, Cancel buttons in group
    pnlButtons = new JPanel();

    btnStartScan.setPreferredSize(new Dimension(120, 27));
    pnlButtons.add(btnStartScan);

    btnCancel.setPreferredSize(new Dimension(80, 27));
    pnlButtons.add(btnCancel);

    JPanel pnlAllButtonsTemp = new JPanel(
        new VerticalFlowLayout(0, 10, 10, true, false));
    pnlAllButtonsTemp.add(pnlButtons);

    JPanel buttonPane = new JPanel(new BorderLayout());
    buttonPane.add(pnlAllButtonsTemp, BorderLayout.WEST);

    contentPane.add(buttonPane);

    // pack sizes the dialog from the preferred sizes set above, before jbInit centers it.
    pack();
  }

  /**
   * Lays out a caption label next to an optional component in a horizontal box. The three-argument
   * form fixes the label width at 70 so the captions line up. The four-argument form uses the
   * given size as both preferred and minimum. A null component gives a label-only panel.
   */
  static class GroupDefPanel extends JPanel
  {
    private final DialogDiscover owner;

    GroupDefPanel(DialogDiscover owner, String labelCaption, JComponent c)
    {
      this.owner = owner;

      this.setLayout(new BoxLayout2());

      JLabel label = new JLabel(labelCaption);
      label.setPreferredSize(new Dimension(70, 27));
      this.add(label);

      if (c != null)
      {
        this.add(c);
      }
    }

    GroupDefPanel(DialogDiscover owner, String labelCaption, JComponent c, Dimension dim)
    {
      this.owner = owner;

      this.setLayout(new BoxLayout2());

      JLabel label = new JLabel(labelCaption);
      label.setPreferredSize(dim);
      label.setMinimumSize(dim);
      this.add(label);

      if (c != null)
      {
        this.add(c);
      }
    }
  };

  /**
   * Runs the scan on the SwingWorker thread started by startDiscovery. It resets the shared
   * summary vectors, opens the progress window sized to iRange and queues one
   * DeviceDiscoveryThread per address of each checked network. Once pool.complete() returns, it
   * writes the added, updated and error lists to the report, closes the progress window and this
   * dialog, and shows the report.
   */
  final void discoverDevices(int iRange)
  {
    String[] strIP1 = null;
    String[] strIP2 = null;

    Vector vRow = null;
    String strFirst = null;
    String strLast = null;
    Vector vNetwork = null;

    Vector vAdded = null;
    Vector vUpdated = null;
    Vector vError = null;

    pool = new ThreadPool(THREAD_COUNT);

    // The summary vectors are shared by all discovery threads, so they are cleared before new work
    // is queued.
    DeviceDiscoveryThread.resetSummVectors();

    frameReport.appendInfo(rscMsg.getString("msg.discoverDevices"));

    g_Progress = new JProgressWindow();

    g_Progress.setLabel(1);
    g_Progress.init(iRange, this);

    // The progress window is shown from its own SwingWorker so this method can go on queueing
    // work.
    swProgressBarThread = new SwingWorker()
    {
      public synchronized Object construct()
      {
        g_Progress.showWindow();
        return null;
      }
    };

    // Cancel asks for confirmation, then stops the progress worker, resets the last queued thread,
    // interrupts and completes the pool, and closes the progress window.
    g_Progress.getCancelButton().addActionListener(new java.awt.event.ActionListener()
    {

      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        int iAns = showConfirmDialog("Cancel Discovery");
        if (iAns == JOptionPane.OK_OPTION)
        {
          swProgressBarThread.interrupt();

          ddThread.reset();
          pool.interrupt();
          pool.complete();
          UMActions.getInstance().morphTreeAction();

          g_Progress.closeWindow();
        }
      }
    });

    swProgressBarThread.start();

    frameReport.appendInfo(rscGui.getString("deviceDiscovery.ipRange.label"));
    // vRanges and vRows are walked together by index, and the row's Discover flag decides whether
    // the range is scanned.
    for (int m = 0; m < vRanges.size(); m++)
    {
      vNetwork = (Vector) vRanges.get(m);
      vRow = (Vector) vRows.get(m);

      // Discover selected Networks Only
      if (!vRow.get(0).equals(Boolean.FALSE))
      {
        strFirst = (String) vNetwork.get(0);
        strLast = (String) vNetwork.get(1);

        frameReport.appendInfo(TAB + strFirst + " - " + strLast + CR + CR);

        strIP1 = Tokenizer.tokenize(strFirst, ".", false);
        strIP2 = Tokenizer.tokenize(strLast, ".", false);

        for (int h = Integer.parseInt(strIP1[0]); h <= Integer.parseInt(strIP2[0]); h++)
        {
          for (int i = Integer.parseInt(strIP1[1]); i <= Integer.parseInt(strIP2[1]); i++)
          {
            for (int j = Integer.parseInt(strIP1[2]); j <= Integer.parseInt(strIP2[2]); j++)
            {
              for (int k = Integer.parseInt(strIP1[3]); k <= Integer.parseInt(strIP2[3]); k++)
              {
                // Each address gets its own thread with the current login and community field
                // values. iRange is passed along so the thread can report progress against the
                // total.
                ddThread = new DeviceDiscoveryThread(g_Progress, h + "." + i + "." + j + "." + k,
                    txtTelnetLogin.getText(), 20, 3, txtSNMPReadComm.getText(), iRange);

                pool.assign(ddThread);
              }
            }
          }
        }
      }
    }
    // The summary vectors are read only after this call, so results are collected once all the
    // queued work has been through the pool.
    pool.complete();

    UMActions.getInstance().morphTreeAction();

    System.out.println("*****************ADD COUNT: " + ddThread.getAddCount());

    vAdded = DeviceDiscoveryThread.getAdded();
    vUpdated = DeviceDiscoveryThread.getUpdated();
    vError = DeviceDiscoveryThread.getError();

    for (int i = 0; i < vAdded.size(); i++)
    {
      Device dev = (Device) vAdded.get(i);
      frameReport.appendInfo(dev.getIPAddress() + TAB + rscMsg.getString("info.deviceAdded") + CR
          + CR);

      System.out.println("*****************ADD DEVICE: " + dev.toString());
    }

    for (int i = 0; i < vUpdated.size(); i++)
    {
      Device dev = (Device) vUpdated.get(i);
      frameReport.appendInfo(dev.getIPAddress() + TAB + rscMsg.getString("info.deviceInfoEdited")
          + CR + CR);
      System.out.println("*****************UPDATED DEVICE: " + dev.toString());  
    }

    for (int i = 0; i < vError.size(); i++)
    {
      String strError = (String) vError.get(i);

      frameReport.appendError(strError);
      System.out.println("*****************ERROR: " + strError);
    }

    ddThread.reset();
    g_Progress.closeWindow();

    this.dispose();

    frameReport.show();
  }

  /**
   * Yes/No confirmation owned by this dialog; callers compare the result with OK_OPTION, which has
   * the same value as YES_OPTION.
   */
  private int showConfirmDialog(String strTitle)
  {
    return JOptionPane.showConfirmDialog(this, rscMsg.getString("msg.confirm"), strTitle,
        JOptionPane.YES_NO_OPTION);
  }

  /**
   * Removes row iIndex from vRows and vRanges together to keep the two parallel; the table is
   * refreshed after the vRows removal.
   */
  void deleteRow(int iIndex)
  {
    if (iIndex != -1)
    {
      vRows.removeElementAt(iIndex);
      tblIPList.addNotify();
    }
    vRanges.removeElementAt(iIndex);
  }

  /**
   * Replaces the row at index with a fresh row built from the entry fields, keeping its position.
   * vRanges is not touched, and index -1 does nothing.
   */
  void editRow(int index)
  {
    Vector r;
    Vector vRow = null;

    if (index != -1)
    {
      vRow = (Vector) vRows.get(index);
      vRows.removeElementAt(index);
      tblIPList.addNotify();
      r = createNewElement();
      vRows.insertElementAt(r, index);
      tblIPList.addNotify();
    }
  }

  /**
   * Builds a table row from the entry fields in column order: a checked Discover flag, IP,
   * netmask, start and end. Start and end are empty strings when the start/end fields are
   * disabled.
   */
  public Vector createNewElement()
  {
    Vector t = new Vector();
    String[] astrTokens = null;
    t.addElement(new Boolean(true));
    t.addElement(txtIpAdd.getText());
    t.addElement(txtNetmask.getText());
    if (txtStartIpAdd.isEnabled())
    {
      t.addElement(txtStartIpAdd.getText());
      t.addElement(txtEndIpAdd.getText());
    }
    else
    {
      t.addElement("");
      t.addElement("");
    }

    return t;
  }

  /**
   * Builds a row from the fields the same way createNewElement does and returns true if any
   * existing row matches it on every column except Discover.
   */
  public boolean isDataExist()
  {
    // Compares all columns except the "Discover" check box
    Vector t = new Vector()
    {
      public boolean equals(Object obj)
      {
        if (obj instanceof Vector)
        {
          Vector tTemp = (Vector) obj;

          set(0, tTemp.get(0));

          if (super.equals(tTemp))
          {
            return true;
          }
        }
        return false;
      }
    };

    String[] astrTokens = null;

    t.addElement(new Boolean(true));
    t.addElement(txtIpAdd.getText());
    t.addElement(txtNetmask.getText());
    if (txtStartIpAdd.isEnabled())
    {
      t.addElement(txtStartIpAdd.getText());
      t.addElement(txtEndIpAdd.getText());
    }
    else
    {
      t.addElement("");
      t.addElement("");
    }
    Vector vRow = null;
    for (int x = 0; x < vRows.size(); x++)
    {
      vRow = (Vector) vRows.get(x);
      if (t.equals(vRow))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Saves the field values and the selected mode ("entirenetwork" or "setofnodes") under fixed
   * keys in CacheData; with neither radio selected, no group is written.
   */
  public void Cache()
  {
    CacheData.getInstance().setCacheData("discover.login", txtTelnetLogin.getText());
    CacheData.getInstance().setCacheData("discover.snmp", txtSNMPReadComm.getText());
    CacheData.getInstance().setCacheData("discover.IP", txtIpAdd.getText());
    CacheData.getInstance().setCacheData("discover.startIP", txtStartIpAdd.getText());
    CacheData.getInstance().setCacheData("discover.endIP", txtEndIpAdd.getText());
    CacheData.getInstance().setCacheData("discover.netmask", txtNetmask.getText());

    if (btnEntireNetwork.isSelected())
    {
      CacheData.getInstance().setCacheData("discover.group", "entirenetwork");
    }
    else if (btnSetOfNodes.isSelected())
    {
      CacheData.getInstance().setCacheData("discover.group", "setofnodes");
    }
  }

  /**
   * Rebuilds the selected row from the current field values through editRow(int).
   */
  public void setConfig()
  {

    int index = tblIPList.getSelectedRow();
    editRow(index);
  }

  /**
   * Appends a row and its range together so that vRows and vRanges keep the same index for each
   * network.
   */
  public void addRow(Vector r, Vector vRange)
  {
    vRows.addElement(r);
    vRanges.add(vRange);
    tblIPList.addNotify();

  }

  /**
   * Replaces the selected row and its range in place. The range is updated between the row's
   * removal and its reinsertion, so both vectors keep the same index for the network.
   */
  void editRow(Vector vRow, Vector vRange)
  {
    int index = tblIPList.getSelectedRow();

    vRows.removeElementAt(index);
    tblIPList.addNotify();

    editRange(index, vRange);

    vRows.insertElementAt(vRow, index);
    tblIPList.addNotify();
  }

  /**
   * Replaces the range at iIndex; an index of -1 (no selection) is ignored.
   */
  public void editRange(int iIndex, Vector vRange)
  {
    if (iIndex != -1)
    {
      vRanges.removeElementAt(iIndex);
      vRanges.insertElementAt(vRange, iIndex);
    }
  }

  static class MyTableModel extends DefaultTableModel
  {
    /**
     * The column class is taken from the value in row 0, so the Boolean first column is rendered
     * as a check box.
     */
    public Class getColumnClass(int c)
    {
      return getValueAt(0, c).getClass();
    }

    /**
     * Only the Discover column is editable; the address columns change only through Add and Edit.
     */
    @Override
    public boolean isCellEditable(int row, int col)
    {
      if (col == 0)
      {
        return true;
      }
      else
      {
        return false;
      }

    }
  }
}
