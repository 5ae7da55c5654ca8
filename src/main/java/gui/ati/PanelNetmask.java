package gui.ati;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelNetmask extends JPanel {
  /**
   * Serves as the field width, the auto-advance length and the number of dot labels, with one more
   * field than labels; the layout and setters address fields 0 to 3 directly.
   */
  public static final int BYTE_LEN = 3;
  final static String dot = ".";

  private JLabel lblDot[] = new JLabel[BYTE_LEN];
  private JTextField[] txtByte = new JTextField[BYTE_LEN + 1];

  public PanelNetmask() {
    try {
      layoutIPAddressField();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void grabFocus() {
    txtByte[0].grabFocus();
  }

  /**
   *
   * Lays out the four byte fields separated by dot labels.
   *
   */
  void layoutIPAddressField() throws Exception {
    UMTextDocument inputVerifier = new UMTextDocument();

    for (int i = 0; i < txtByte.length; i++) {
      txtByte[i] = new JTextField(BYTE_LEN);

      // The first and last fields are created with their own flag combinations, so their input
      // rules may differ from those of the middle pair.
      if (i == 0) {
        txtByte[i].setDocument(inputVerifier.getBitmaskDocument(true, false));
      }
      else if (i == 3) {
        txtByte[i].setDocument(inputVerifier.getBitmaskDocument(false, true));
      }
      else {
        txtByte[i].setDocument(inputVerifier.getBitmaskDocument(false, false));
      }

      txtByte[i].setHorizontalAlignment(JTextField.CENTER);
      txtByte[i].addKeyListener(new IpKeyListener());
    }

    for (int i = 0; i < lblDot.length; i++) {
      lblDot[i] = new JLabel(dot, JLabel.CENTER);
      lblDot[i].setFont(new Font("SansSerif", Font.BOLD, 16));
    }

    this.setLayout(new BoxLayout2());

    this.add(txtByte[0]);
    this.add(lblDot[0]);
    this.add(txtByte[1]);
    this.add(lblDot[1]);
    this.add(txtByte[2]);
    this.add(lblDot[2]);
    this.add(txtByte[3]);
  }

  /**
   *
   * Get netmask.
   *
   * @return String. Return 4 txtByte[] value complete as string
   */
  public String toString() {
    String strByte1 = txtByte[0].getText().trim();
    String strByte2 = txtByte[1].getText().trim();
    String strByte3 = txtByte[2].getText().trim();
    String strByte4 = txtByte[3].getText().trim();
    // Blank fields stay as empty parts, so fields 255, 255, blank and 0 give "255.255..0", with no
    // check that the result is a valid mask.
    return strByte1 + dot + strByte2 + dot + strByte3 + dot + strByte4;
  }

  /**
   * There is no isEnabled override here, so isEnabled reports the panel's own state, which this
   * method keeps in step with the fields.
   */
  public void setEnabled(boolean isEnabled) {
    super.setEnabled(isEnabled);
    txtByte[0].setEnabled(isEnabled);
    txtByte[1].setEnabled(isEnabled);
    txtByte[2].setEnabled(isEnabled);
    txtByte[3].setEnabled(isEnabled);
  }

  public void clear() {
    txtByte[0].setText("");
    txtByte[1].setText("");
    txtByte[2].setText("");
    txtByte[3].setText("");
  }

  /**
   * Blank input is ignored without clearing, and null fails at trim. The input must split into
   * exactly four non-empty pieces; StringTokenizer skips empty ones, so "255..255.0" counts three
   * and changes nothing.
   */
  public void setBitmask(String strIPAdress) {
    if (strIPAdress.trim().length() > 0) {
      StringTokenizer token = new StringTokenizer(strIPAdress, dot);
      int ctr = token.countTokens();

      if (ctr != txtByte.length) {
        return;
      }

      for (int i = 0; i < ctr; i++) {
        int num = 0;
        String strByte = token.nextToken().trim();

        // A part that is not an int, as in "255.255.x.0", clears all four fields and stops,
        // undoing any parts already written; values are not range-checked here.
        try {
          num = Integer.parseInt(strByte) * 1;
        }
        catch (NumberFormatException nfe) {
          clear();
          return;
        }

        if (strByte.length() == 0) {
          setBitmask("");
        }

        // Parts are trimmed before being written, so "255. 255 .0.0" fills the fields with 255,
        // 255, 0 and 0.
        txtByte[i].setText(strByte);
      }
    }
  }


  /**
   * Key Listener
   */
  class IpKeyListener
    implements KeyListener {
    public void keyPressed(KeyEvent k) {
      JTextField t = (JTextField) k.getSource();

      // A main or keypad dot in a non-empty field jumps to the next component; in an empty field
      // it does nothing.
      if (((k.getKeyCode() == KeyEvent.VK_DECIMAL) |
           (k.getKeyCode() == KeyEvent.VK_PERIOD)) &&
          (t.getText().length() > 0)) {
        t.transferFocus();
      }
    }

    /**
     * Checked on release, so the typed character is already in the field; modifier and arrow keys
     * are excluded so that caret moves in a full field do not jump away.
     */
    public void keyReleased(KeyEvent k) {
      // shift, ctrl, alt and arrow keys not included
      if ( (k.getKeyCode() != KeyEvent.VK_SHIFT) &
          (k.getKeyCode() != KeyEvent.VK_LEFT) &
          (k.getKeyCode() != KeyEvent.VK_RIGHT) &
          (k.getKeyCode() != KeyEvent.VK_UP) &
          (k.getKeyCode() != KeyEvent.VK_DOWN) &
          (k.getKeyCode() != KeyEvent.VK_CONTROL) &
          (k.getKeyCode() != KeyEvent.VK_ALT)
          ) {
        JTextField t = (JTextField) k.getSource();

        // Reaching three characters, as in "255", transfers focus, which from the last field moves
        // out of the widget.
        if ( (t.getText().length() == BYTE_LEN) &&
            (t.getText().length() > 0)) {
          t.transferFocus();
        }
      }
    }

    public void keyTyped(KeyEvent k) {
    }
  }
}
