/*
 * Shows a device's audit trail records in a read-only four-column table, in a window whose title
 * ends with the IP address. The constructor first builds and lays out the window through jbInit
 * and layoutComponents. It then sorts the given records newest first and rewrites the third field
 * of script and configuration records. Finally it adds each record's data array as a table row.
 * The Close button disposes the window, and row height is reset to 16 after resizes and header
 * mouse releases.
 */
package gui.ati;

import com.fenvetec.AuditTrail;
import com.fenvetec.Device;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FrameAuditTrail extends JFrame
{
  private static final GuiResources rscGui = new GuiResources();
  private static final GenMsgResources rscMsg = new GenMsgResources();

  /**
   * Orders trails newest first: an earlier date sorts after a later one. Equal dates keep their
   * order.
   */
  private static Comparator dateComparator = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      AuditTrail trail1 = (AuditTrail) obj1;
      AuditTrail trail2 = (AuditTrail) obj2;
      
      if (trail1.getDate().before(trail2.getDate()))
      {
        return 1;
      }
      
      // Reached only when trail1 is not before trail2, so unequal dates here mean trail1 is later
      // and gets -1, placing it first.
      if (trail1.getDate().equals(trail2.getDate()))
      {
        return 0;
      }
      
      return -1;
    }
  }; 

  //table
  JTable tblAuditTrail = new JTable();
  //table header
  private static final String[] tblHeader = {
    rscGui.getString("trail.col.0"), rscGui.getString("trail.col.1"), 
    rscGui.getString("trail.col.2"), rscGui.getString("trail.col.3") };

  private DefaultTableModel tblModel = new DefaultTableModel(new Object[][]{},
      tblHeader)
  {
    // Every column reports String; the class is looked up once through loadClass and cached in
    // stringClass.
    Class[] types = new Class[]
        {
        stringClass == null ? (stringClass = FrameAuditTrail.loadClass(
        "java.lang.String")) : stringClass,
        stringClass == null ? (stringClass = FrameAuditTrail.loadClass(
        "java.lang.String")) : stringClass,
        stringClass == null ? (stringClass = FrameAuditTrail.loadClass(
        "java.lang.String")) : stringClass,
        stringClass == null ? (stringClass = FrameAuditTrail.loadClass(
        "java.lang.String")) : stringClass, };

    public Class getColumnClass(int columnIndex)
    {
      // Valid indices are 0 to 3, matching the four header entries.
      return types[columnIndex];
    }

    public boolean isCellEditable(int row, int column)
    {
      //make all cells uneditable
      return false;
    }
  };

  /**little renderer to handle individual table cell */
  private MultiLineTableCellRenderer tblCellRenderer = new
      MultiLineTableCellRenderer();

  //Close button
  private JButton btnClose = new JButton(rscGui.getString("btnClose"));

  /**
   * Class constructor
   */
  public FrameAuditTrail(String ipAddress, Vector auditTrails)
  {
    // The resource text is joined directly to the IP address, with no separator added here.
    super(rscGui.getString("trail.dialog.title") + ipAddress);

    try
    {
      // Runs first so the table has its model and renderers before any rows arrive.
      jbInit();
      if (auditTrails != null)
      {
        // Sorts the caller's vector in place; Collections.sort is stable, so records with equal
        // dates keep their input order.
        Collections.sort(auditTrails, dateComparator);
      }

      for (int ctr = 0; ctr < auditTrails.size(); ctr++)
      {
        AuditTrail trail = (AuditTrail) auditTrails.elementAt(ctr);
        String[] trailData = trail.getData();
        String trailStr = "";

        // For script executions, a trailing "Default " becomes "Upload " and a trailing "Preferred
        // " becomes "Execute ", each cut at its first occurrence.
        if (trailData[1].indexOf("Execute Script") >= 0)
        {
          String s = trailData[2];

          if (s.endsWith("Default "))
          {
            s = s.substring(0, s.indexOf("Default ")) + "Upload ";
          }

          if (s.endsWith("Preferred "))
          {
            s = s.substring(0, s.indexOf("Preferred ")) + "Execute ";
          }

          // Records whose filename ends in "cfg" get a "Filename=..." line ahead of the rest,
          // split off by the newline.
          if (trail.getFilename().endsWith("cfg"))
          {
            s = "Filename=" + trail.getFilename() + "\n" + s;
          }

          // Removes "Reboot=" and the two characters after it: for "A Reboot=1 B" the text is cut
          // at index 2 and resumes at 11, giving "A B".
          s = s.substring(0, s.indexOf("Reboot=")) +
              s.substring(s.indexOf("Reboot=") + 9);

          trailData[2] = s;
          System.out.println(s);
        }
        if (trail.getOperation().indexOf("Configuration") >= 0)
        {
          Device dev = DataCollectionManager.getSelectedDevice();
          if (dev.l2Family())
          {
            trailStr = trailData[2].substring(trailData[2].indexOf("Server"));
            int indexOfBlank = trailStr.indexOf(" ");
            trailStr = trailStr.substring(0, indexOfBlank) +
                " Protocol=TFTP";
            trailData[2] = trailStr;
          }
        }
        tblModel.addRow(trailData);
      }
    }
    catch (Exception e)
    {
      // Any exception stops row loading; rows already added stay and the frame is still built.
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception
  {
    layoutComponents();
    // Centering comes after layoutComponents has packed the frame, so the final size is used.
    FrameMain.getInstance().centerWindow(this);

    btnClose.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
    
    addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        // Resets every row to height 16, undoing any row heights set since.
        tblAuditTrail.setRowHeight(16);
      }
    });
    
    tblAuditTrail.getTableHeader().addMouseListener(new MouseAdapter()
    {
      public void mouseReleased(MouseEvent e)
      {
        tblAuditTrail.setRowHeight(16);
      }
    });
  }

  private void layoutComponents()
  {
    //set the title bar icon
    this.setIconImage(Toolkit.getDefaultToolkit().createImage(
        (frameMainClass == null ? (frameMainClass = loadClass(
        "gui.ati.FrameMain")) : frameMainClass).getResource(
        "images/um_small.gif")));

    /**
     * components of the audit trail table
     */
    tblAuditTrail.setModel(tblModel);
    tblAuditTrail.setRowSelectionAllowed(true);
    tblAuditTrail.setColumnSelectionAllowed(false);
    tblAuditTrail.setPreferredScrollableViewportSize(new Dimension(600, 400));
    // With reordering off, view column order always matches model column order.
    tblAuditTrail.getTableHeader().setReorderingAllowed(false);
    tblAuditTrail.getTableHeader().setResizingAllowed(true);

    // One renderer instance is shared by all four columns.
    for (int i = 0; i < tblAuditTrail.getColumnCount(); i++)
    {
      tblAuditTrail.getColumnModel().getColumn(i).setCellRenderer(tblCellRenderer);
    }

    JPanel contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(new BorderLayout());

    //South: for Button
    JPanel panelButton = new JPanel();
    btnClose.setPreferredSize(new Dimension(80, 27));
    panelButton.add(btnClose);

    //buttonPane
    JPanel buttonPane = new JPanel(new BorderLayout());
    buttonPane.add(panelButton, BorderLayout.WEST);

    contentPane.add(buttonPane, BorderLayout.SOUTH);

    //Center: for audit trail table
    contentPane.add(new JScrollPane(tblAuditTrail), BorderLayout.CENTER);

    // Sizes the frame to the 600x400 viewport plus the button row, then fixes that packed size as
    // the minimum.
    pack();
    contentPane.setMinimumSize(contentPane.getPreferredSize());
  }

    /**
     * Lazily filled cache of the String class, used by the model's types array.
     */
    static Class stringClass;

    /**
     * Lazily filled cache of the FrameMain class, used to locate the title bar icon.
     */
    static Class frameMainClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so field
     * initializers can call it without a try block.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
