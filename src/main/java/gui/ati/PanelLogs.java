/*
 * Shows a read-only, word-wrapped log area that the rest of the program feeds through one shared
 * instance, and copies each appended entry to a log file. appendLog updates the screen first and
 * then writes the same text to the file supplied by LogFileChecker. A right-click popup offers
 * clearing the display or saving its whole text to a file the user picks, and its items are
 * enabled only while there is text. While a save is in progress, the static TaskManager.isReady
 * flag is held false, and it is set back to true on every way out.
 */
package gui.ati;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;
import gui.ati.util.LogFileChecker;
import gui.ati.util.Writer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class PanelLogs
  extends JPanel {

  private static final GuiResources rscGui = new GuiResources();
  private static final GenMsgResources rscMsg = new GenMsgResources();

  private JTextArea txtLogs;
  private JPopupMenu popup;
  private JMenuItem mnuClear, mnuSave;

  private LogFileChecker checker;

  /**
   * One chooser is shared by all saves, so each dialog opens with the folder and settings left by
   * the previous one.
   */
  private static JFileChooser fileChooser = new JFileChooser();
  /**
   * Static fields initialise in textual order, so the resource bundles above exist before this
   * constructor reads menu labels from them; moving this line above them would leave rscGui null
   * during construction.
   */
  private static PanelLogs panelLogs = new PanelLogs();

  /**
   *
   * Private Constructor
   *
   */
  private PanelLogs() {
    txtLogs = new JTextArea();
    popup = new JPopupMenu();
    mnuClear = new JMenuItem(rscGui.getString("log.mnuClear"));
    mnuSave = new JMenuItem(rscGui.getString("log.mnuSaveAs"));
    checker = new LogFileChecker();

    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   *
   * Returns the single instance of this class
   *
   * @return PanelLogs
   *
   */
  public static PanelLogs getInstance() {
    return panelLogs;
  }

  /**
   *
   * UI Initialization
   *
   */
  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    this.setBorder(new TitledBorder(
      BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white, Color.white,
        new java.awt.Color(109, 109, 110),
        new java.awt.Color(156, 156, 158)), rscGui.getString("log.title")));

    // Log Editor
    txtLogs.setLineWrap(true);
    txtLogs.setWrapStyleWord(true);
    // The user cannot type into the log; only appendLog, clearLogs and the Clear item change its
    // text.
    txtLogs.setEditable(false);
    txtLogs.setBackground(Color.white);

    JScrollPane scrollLog = new JScrollPane(txtLogs,
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    this.add(scrollLog, BorderLayout.CENTER);

    // Popup menu
    popup.add(mnuClear);
    popup.add(mnuSave);

    mnuClear.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        txtLogs.setText("");
      }
    });

    mnuSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveLogs();
      }
    });

    // mouseClicked fires for any button, so showContextMenu filters for the right button itself.
    txtLogs.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        showContextMenu(e);
      }
    });

    this.setMinimumSize(new Dimension(660, 143));
  }

  /**
   *
   * Clears the logs
   *
   */
  public void clearLogs()
    throws Exception {
    // Only the on-screen text is cleared; the log file written by appendLog keeps its contents.
    txtLogs.setText("");
  }

  public void appendLog(String log)
    throws Exception {
    // The area is updated before the file write, so if opening or writing the file throws, the
    // entry is already on screen and the exception reaches the caller.
    txtLogs.append(log);

    // A new writer is opened and closed for every entry, with true as its second argument where
    // saveLogs passes false; the finally block closes it even when the write fails.
    Writer writer = new Writer(checker.getLogFile(), true);
    try {
      writer.write(log);
    } finally {
      writer.close();
    }
  }

  private void enableMenus(boolean isEnable) {
    mnuClear.setEnabled(isEnable);
    mnuSave.setEnabled(isEnable);
  }

  final void showContextMenu(MouseEvent event) {
    try {
      if (event.getButton() == MouseEvent.BUTTON3) {
        popup.show(event.getComponent(), event.getX(), event.getY());

        // Items are enabled or disabled after the menu is shown, depending on whether the log is
        // empty at that moment.
        if (txtLogs.getText().length() == 0) {
          enableMenus(false);
        }
        else {
          enableMenus(true);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void saveLogs() {
    Writer writer = null;

    try {
      // Cleared before any dialog opens; the finally block restores true on every return below,
      // including a cancelled dialog and the empty-log case.
      TaskManager.isReady = false;

      // Whitespace-only text counts as empty and produces an error message instead of a file.
      if (txtLogs.getText().trim().length() <= 0) {
        JOptionPane.showMessageDialog(this,
          rscMsg.getString("msg.logsClear"),
          rscMsg.getString("title.error"),
          JOptionPane.ERROR_MESSAGE);
        return;
      }

      int status = fileChooser.showSaveDialog(this);

      if (status != JFileChooser.APPROVE_OPTION) {
        return;
      }

      // Confirm file replacement
      if (fileChooser.getSelectedFile().exists()) {
        int selection = JOptionPane.showConfirmDialog(this,
          rscMsg.getString("msg.replaceFile"),
          rscMsg.getString("title.confirm"),
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE);
        // Any answer but Yes aborts, closing the dialog too.
        if (selection != JOptionPane.YES_OPTION) {
          return;
        }
      }

      // The second argument is false here and true in appendLog. The whole visible text is written
      // in one call, and the writer is closed even if that write fails.
      writer = new Writer(fileChooser.getSelectedFile(), false);
      try {
        writer.write(txtLogs.getText());
      } finally {
        writer.close();
      }
    }
    catch (Exception e) {
      // Any failure, from the chooser to the write, ends here and is shown with its message rather
      // than thrown.
      JOptionPane.showMessageDialog(this,
        e.getMessage(),
        rscMsg.getString("title.error"),
        JOptionPane.ERROR_MESSAGE);
    }
    finally {
      TaskManager.isReady = true;
    }
  }
}
