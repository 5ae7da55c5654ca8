/*
 * Builds a dotted-quad entry widget from four small text fields separated by three bold dot
 * labels, and converts its contents to and from a single string. The constructor lays the fields
 * out once. toString joins the trimmed field texts with dots, and setIpAddress splits a string
 * back into the four fields. Each field gets its own key listener of the same kind, which moves
 * focus forward when the field reaches three characters or when a dot is pressed in a non-empty
 * field, so typing an address flows across the fields.
 */
package gui.ati;

import com.borland.jbcl.layout.BoxLayout2;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelIpAddress extends JPanel {
  /**
   * Serves as the character width of each field, the auto-advance length and the number of dot
   * labels, with one more field than labels; the layout and setters below address fields 0 to 3
   * directly, so they assume it stays 3.
   */
  public static final int BYTE_LEN = 3;
  final static String dot = ".";

  private JLabel lblDot[] = new JLabel[BYTE_LEN];
  private JTextField[] txtByte = new JTextField[BYTE_LEN + 1];

  public PanelIpAddress() {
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

      // Only the first and last fields are built with a flag set, so their input rules can differ
      // from those of the two middle fields.
      if (i == 0) {
        txtByte[i].setDocument(inputVerifier.getIpDocument(true, false));
      } 
      else if (i == 3) {
        txtByte[i].setDocument(inputVerifier.getIpDocument(false, true));
      } 
      else {
        txtByte[i].setDocument(inputVerifier.getIpDocument(false, false));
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
   * Get ipAddress.
   *
   * @return String. Return 4 txtByte[] value complete as string
   */
  public String toString() {
    String strByte1 = txtByte[0].getText().trim();
    String strByte2 = txtByte[1].getText().trim();
    String strByte3 = txtByte[2].getText().trim();
    String strByte4 = txtByte[3].getText().trim();
    // Blank fields stay as empty parts, so fields 192, 168, blank and 1 give "192.168..1"; nothing
    // is validated here.
    return strByte1 + dot + strByte2 + dot + strByte3 + dot + strByte4;
  }

  /**
   * Only the four fields change state and the panel's own enabled flag is left alone, which is why
   * isEnabled reads the first field instead.
   */
  public void setEnabled(boolean isEnabled) {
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
   *
   * Checks if text field is enabled
   *
   */
  public boolean isEnabled() {
    return txtByte[0].isEnabled();
  }

  /**
   * Whitespace-only input leaves the fields untouched, and a null argument fails at trim with a
   * NullPointerException. StringTokenizer drops empty pieces, so "10..0.1" yields three tokens and
   * is ignored like any input that does not have exactly four parts.
   */
  public void setIpAddress(String strIPAdress) {
    if (strIPAdress.trim().length() > 0) {
      StringTokenizer token = new StringTokenizer(strIPAdress, dot);
      int ctr = token.countTokens();

      if (ctr != txtByte.length) {
        return;
      }

      for (int i = 0; i < ctr; i++) {
        int num = 0;
        String strByte = token.nextToken().trim();

        // The first part that is not an int clears all four fields, including those already filled
        // by this loop, so "10.0.x.1" ends with every field empty; no 0 to 255 range check is made
        // here.
        try {
          num = Integer.parseInt(strByte) * 1;
        } 
        catch (NumberFormatException nfe) {
          clear();
          return;
        }

        if (strByte.length() == 0) {
          setIpAddress("");
        }

        // Parts are trimmed before they are written in order, so " 10 . 0.0.1" fills the fields
        // with 10, 0, 0 and 1.
        txtByte[i].setText(strByte);
      }
    }
  }


  /**
   * Key Listener
   */
  class IpKeyListener implements KeyListener {
    public void keyPressed(KeyEvent k) {
      JTextField t = (JTextField)k.getSource();

      // A main or keypad dot moves on only when the field already has text, so an empty part
      // cannot be skipped this way.
      if (((k.getKeyCode() == KeyEvent.VK_DECIMAL) |
        (k.getKeyCode() == KeyEvent.VK_PERIOD)) &&
        (t.getText().length() > 0)) {
        t.transferFocus();
      }
    }

    /**
     * Runs on release, after the typed character is in the field, so the length test sees the new
     * text; modifier and arrow keys are ignored so that moving the caret inside a full field does
     * not jump focus.
     */
    public void keyReleased(KeyEvent k) {
      // shift, ctrl, alt and arrow keys not included
      if ((k.getKeyCode() != KeyEvent.VK_SHIFT) &
        (k.getKeyCode() != KeyEvent.VK_LEFT) &
        (k.getKeyCode() != KeyEvent.VK_RIGHT) &
        (k.getKeyCode() != KeyEvent.VK_UP) &
        (k.getKeyCode() != KeyEvent.VK_DOWN) &
        (k.getKeyCode() != KeyEvent.VK_CONTROL) &
        (k.getKeyCode() != KeyEvent.VK_ALT)
       ) {
        JTextField t = (JTextField)k.getSource();

        // Three characters, such as "192", move focus to the next focusable component, which from
        // the last field leaves the widget.
        if ((t.getText().length() == BYTE_LEN) &&
          (t.getText().length() > 0)) {
          t.transferFocus();
        }
      }
    }

    public void keyTyped(KeyEvent k) {
    }
  }
}
