package gui.ati;

import gui.ati.rsc.GenMsgResources;
import gui.ati.rsc.GuiResources;

import java.awt.Toolkit;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements JTextField customizations.
 */
public class UMTextDocument {
    public static final int MAX_FILE_LEN = 255;
    public static final int MAX_SERIAL_LEN = 8;
    
    /**
     * Upgrade Manager GUI resources.
     */
    private static final GuiResources rscGui = new GuiResources();
    /**
     * Upgrade Manager Message Resources.
     */
	private static final GenMsgResources rscMsg = new GenMsgResources();

    /**
     * Constructor for JTextField document class.
     */
    public UMTextDocument() {
    }

    // --------------------------------------------------------------------------------------------
    // Getter methods for obtaining customized documents.

    /**
     * Creates a IP document.
     */
    public IpDocument getIpDocument(boolean isFirstByte, boolean isLastByte) throws Exception {
        return new IpDocument(this, isFirstByte, isLastByte);
    }
    
    /**
     * Creates a bitmask document.
     */
    public BitmaskDocument getBitmaskDocument(boolean isFirstByte, boolean isLastByte) throws Exception {
        return new BitmaskDocument(this, isFirstByte, isLastByte);
    }
    
    /**
     * Creates a file name document.
     */
    public FileDocument getFileDocument(int maxLen, boolean allowSpace) throws Exception {
        return new FileDocument(this, maxLen, allowSpace);
    }
	
	/**
	 * Creates a device group name document.
	 */
	public DeviceGroupDocument getGroupDocument(int maxLen, boolean allowSpace) throws Exception {
		return new DeviceGroupDocument(this, maxLen, allowSpace);
	}
    
    /**
     * Creates a string document with a length limit.
     */
    public StringDocument getStringDocument(int maxLen, boolean allowSpace) throws Exception {
        return new StringDocument(this, maxLen, allowSpace);
    }
    
    /**
     * Creates a number document that accepts only numeric input.
     */
    public NumberDocument getNumberDocument(int maxLen) throws Exception {
        return new NumberDocument(this, maxLen);
    }
    
    // --------------------------------------------------------------------------------------------
    // IP Document
    
    /**
     * A custom document that accepts a valid IP address.  Rules that apply to this document are:
     *  1. "first IP byte" field cannot contain 127 or a Class D or Class E address.
     *  2. "last Ip byte" field cannot contain 0 or 255 (broadcast, etc.).
     *  3. all other fields can contain between 0 and 255.
     */
    static class IpDocument extends PlainDocument {

        /**
         * Each field holds at most three digits. The first byte must be 1 to 223 and not 127, the
         * last byte 1 to 254, and middle bytes 0 to 255.
         */
        final int BYTE_MAX_LEN;
        final int BYTE_MAX_VALUE;
        final int MIN_FIRST_LAST_IP_BYTE;
        final int MAX_FIRST_IP_BYTE;
        final int MAX_LAST_IP_BYTE;
        final int IP_LOOPBACK_VALUE;
        
        boolean isFirstByte;
        boolean isLastByte;
        
        private final UMTextDocument owner;
    
        /**
         * Creates a IPDocument using the given parameters.
         *
         * @param owner instance of UMTextDocument Constructing new IPDocuments.
         * @param isFirstByte whether the call is for the first byte of the IP.
	     * @param isLastByte whether the call is for the last byte of the IP.
         */
        IpDocument(UMTextDocument owner, boolean isFirstByte, boolean isLastByte) {
            super();
            this.owner = owner;
            
            BYTE_MAX_LEN = 3;
            BYTE_MAX_VALUE = 255;
            MIN_FIRST_LAST_IP_BYTE = 1;
            MAX_FIRST_IP_BYTE = 223;
            MAX_LAST_IP_BYTE = 254;
            IP_LOOPBACK_VALUE = 127;
            
            this.isFirstByte = isFirstByte;
            this.isLastByte = isLastByte;
        }
    
        /**
         * Is invoked in all text component editing methods that insert.
         * This version tests for numeric data.
         */
        public void insertString(int offs, String text, AttributeSet attributes)
            throws BadLocationException {
            
            // Text that would push the field past three characters is dropped silently, with no
            // beep and no dialog.
            if ((getLength() + text.length()) <= BYTE_MAX_LEN) {
                try {
                    // parseInt throws an exception if not a number
                    int num = Integer.parseInt(text) * 1;
                    if (text.charAt(0) == '-' || text.charAt(0) == '+') {
                        throw new NumberFormatException();
                    }
                    // The digits are inserted before the range check, so the check sees the whole
                    // field with the new text at its offset. For example, "12" with "5" inserted
                    // at offset 0 is read as 512.
                    super.insertString(offs, text, attributes);    
                    
                    // When both flags are true, only the first-byte rules apply, because the
                    // last-byte checks sit in the else branch.
                    if (isFirstByte) {
                        // Makes sure user does not input the loopback value or a Class D/E address.
                        int firstIPByte = Integer.parseInt(getText(0, getLength()));
                        if ((firstIPByte < MIN_FIRST_LAST_IP_BYTE) | 
                            (firstIPByte == IP_LOOPBACK_VALUE)) {
                            // isReady is false only while the modal dialog is open and is set back
                            // once it closes.
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidFirstIPByte"),
                                Integer.toString(firstIPByte)), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            if (firstIPByte == IP_LOOPBACK_VALUE) {
                                // replace removes the text and re-enters this method with the new
                                // value, so every replacement must pass these checks itself or the
                                // dialog would show again. 127 becomes 126, and 0 or 00 becomes 1.
                                replace(0, getLength(), Integer.toString(firstIPByte - 1), attributes);
                            } else {
                                replace(0, getLength(), Integer.toString(MIN_FIRST_LAST_IP_BYTE), attributes);
                            }
                            Toolkit.getDefaultToolkit().beep();
                        } else if (firstIPByte > MAX_FIRST_IP_BYTE) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidFirstIPByte"),
                                Integer.toString(firstIPByte)), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            // Anything above 223 becomes 223; this also covers 224 to 255. For
                            // example, 300 becomes 223.
                            replace(0, getLength(), Integer.toString(MAX_FIRST_IP_BYTE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        }
                    } else if (isLastByte) {
                        // Accepts numbers for the lastByte field.
                        int lastIPByte = Integer.parseInt(getText(0, getLength()));
                        // 0 becomes 1, and 255 to 999 become 254. Both replacements pass these
                        // checks on re-entry.
                        if (lastIPByte < 1) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidLastIPByte"),
                                Integer.toString(lastIPByte)), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            replace(0, getLength(), Integer.toString(MIN_FIRST_LAST_IP_BYTE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        } else if (lastIPByte > MAX_LAST_IP_BYTE) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidLastIPByte"),
                                Integer.toString(lastIPByte)), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            replace(0, getLength(), Integer.toString(MAX_LAST_IP_BYTE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        }
                    } else {
                        // Accepts numbers for the middle ip bytes.
                        if (Integer.parseInt(getText(0, getLength())) > BYTE_MAX_VALUE) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidIPByte"),
                                Integer.toString(Integer.parseInt(getText(0, getLength())))), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            // Middle fields keep 0 to 255 as typed, including leading zeros such
                            // as 010. Values from 256 to 999 become 255.
                            replace(0, getLength(), Integer.toString(BYTE_MAX_VALUE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                } catch (NumberFormatException nfe) {
                    // This is reached only when the inserted text itself is not an unsigned number, so
                    // nothing was inserted.
                    Toolkit.getDefaultToolkit().beep();
                }
            }    
        }
    }
    
    // --------------------------------------------------------------------------------------------
    // Bitmask Document
    
    /**
     * A custom document that accepts a bitmask.  Rules are:
     *  1. all fields can contain a value less than or equal to 255.
     */
    static class BitmaskDocument extends PlainDocument {

        /**
         * The layout matches IpDocument, but every field accepts 0 to 255, so 0 is kept. Only 256
         * to 999 are clamped, to 255; for example, 300 becomes 255.
         */
        final int BYTE_MAX_LEN;
        final int BYTE_MAX_VALUE;
        final int MIN_FIRST_LAST_IP_BYTE;
        final int MAX_FIRST_IP_BYTE;
        final int MAX_LAST_IP_BYTE;
        
        boolean isFirstByte;
        boolean isLastByte;
        
        private final UMTextDocument owner;
    
        /**
         * Creates a BitmaskDocument using the given parameters.
         *
         * @param owner instance of UMTextDocument Constructing new BitmaskDocuments.
         * @param isFirstByte whether the call is for the first byte of the mask.
	     * @param isLastByte whether the call is for the last byte of the mask.
         */
        BitmaskDocument(UMTextDocument owner, boolean isFirstByte, boolean isLastByte) {
            super();
            this.owner = owner;
            
            BYTE_MAX_LEN = 3;
            BYTE_MAX_VALUE = 255;
            MIN_FIRST_LAST_IP_BYTE = 0;
            MAX_FIRST_IP_BYTE = 255;
            MAX_LAST_IP_BYTE = 255;
            
            this.isFirstByte = isFirstByte;
            this.isLastByte = isLastByte;
        }
    
        /**
         * Is invoked in all text component editing methods that insert.
         * This version tests for numeric data.
         */
        public void insertString(int offs, String text, AttributeSet attributes)
            throws BadLocationException {
            
            if ((getLength() + text.length()) <= BYTE_MAX_LEN) {
                try {
                    // parseInt throws an exception if not a number
                    int num = Integer.parseInt(text) * 1;
                    if (text.charAt(0) == '-' || text.charAt(0) == '+') {
                        throw new NumberFormatException();
                    }
                    // As in IpDocument, the text goes in first and the whole field is checked
                    // afterwards. The replacements 0 and 255 pass the checks when replace
                    // re-enters.
                    super.insertString(offs, text, attributes);    
                    
                    if (isFirstByte) {
                        // Keeps the first byte between 0 and 255.
                        int firstIPByte = Integer.parseInt(getText(0, getLength()));
                        if (firstIPByte < MIN_FIRST_LAST_IP_BYTE) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidIPByte"),
                                Integer.toString(firstIPByte)), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            replace(0, getLength(), Integer.toString(MIN_FIRST_LAST_IP_BYTE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        } else if (firstIPByte > MAX_FIRST_IP_BYTE) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidIPByte"),
                                Integer.toString(firstIPByte)), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            replace(0, getLength(), Integer.toString(MAX_FIRST_IP_BYTE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        }
                    } else if (isLastByte) {
                        // Accepts numbers for the lastByte field.
                        int lastIPByte = Integer.parseInt(getText(0, getLength()));
                        if (lastIPByte < 0) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidIPByte"),
                                Integer.toString(lastIPByte)), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            replace(0, getLength(), Integer.toString(MIN_FIRST_LAST_IP_BYTE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        } else if (lastIPByte > MAX_LAST_IP_BYTE) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidIPByte"),
                                Integer.toString(lastIPByte)), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            replace(0, getLength(), Integer.toString(MAX_LAST_IP_BYTE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        }
                    } else {
                        // Accepts numbers for the middle bytes.
                        if (Integer.parseInt(getText(0, getLength())) > BYTE_MAX_VALUE) {
                            TaskManager.isReady = false;
                            JOptionPane.showMessageDialog(
                                FrameMain.getInstance(),
                                MessageFormat.format(rscMsg.getString("info.invalidIPByte"),
                                Integer.toString(Integer.parseInt(getText(0, getLength())))), 
                                rscMsg.getString("title.information"), 
                                JOptionPane.INFORMATION_MESSAGE);
                            TaskManager.isReady = true;
                            replace(0, getLength(), Integer.toString(BYTE_MAX_VALUE), attributes);
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                } catch (NumberFormatException nfe) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }    
        }
    }
    
    // --------------------------------------------------------------------------------------------
    // File Document
    
    /**
     * A custom document that accepts a valid file name.  Rules that apply to this document are:
     *  1. restricts characters that are invalid.
     *  2. number of characters cannot exceed maxLen.
     *  3. restricts spaces depending on the allowSpace parameter.
     */
    static class FileDocument extends PlainDocument {

        boolean allowSpace;
        int maxLen;
        
        /**
         * Each entry is searched for in the whole inserted string, so both typed characters and
         * pastes of several characters are checked.
         */
        final String[] invalidChars = {"*", "+", "=", "\"", "|", "\\", "[", "]", ";", ":", "?", 
			"/", ",", "<", ">"};
        
        private final UMTextDocument owner;
    
        /**
         * Creates a FileDocument using the given parameters.
         *
         * @param maxLen the number of maximum characters allowed.
         * @param allowSpace whether the file name allows spaces or not.
         */  
        FileDocument(UMTextDocument owner, int maxLen, boolean allowSpace) {
            super();
            this.owner = owner;
            this.maxLen = maxLen;
            this.allowSpace = allowSpace;
        }
    
        /**
         * Is invoked in all text component editing methods that insert.
         * This version rejects invalid file name characters.
         */
        public void insertString(int offs, String text, AttributeSet attributes)
            throws BadLocationException {
            
            // The length check comes first, so text over maxLen beeps before spaces or forbidden
            // characters are looked at.
            if ((getLength() + text.length()) <= maxLen) {
            
                if (allowSpace == false) {
                    // Text containing " " is refused with a beep but no dialog.
                    if (text.contains(" ")) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
                
                for (int i = 0; i < invalidChars.length; i++) {
                    if (text.contains(invalidChars[i])) {
                        // A forbidden character gets a dialog but no beep, and the text is not
                        // inserted.
                        TaskManager.isReady = false;
                        JOptionPane.showMessageDialog(
                            FrameMain.getInstance(),
                            rscMsg.getString("info.fileInvalidChars"),
                            rscMsg.getString("title.information"), 
                            JOptionPane.INFORMATION_MESSAGE);
                        TaskManager.isReady = true;
                        return;
                    }
                }
                super.insertString(offs, text, attributes);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
    
    // --------------------------------------------------------------------------------------------
    // String Document
    
    /**
     * A custom document that accepts a string.  Rules that apply to this document are:
     *  1. number of characters cannot exceed maxLen.
     *  2. restricts spaces depending on the allowSpace parameter.
     */
    static class StringDocument extends PlainDocument {

        boolean allowSpace;
        int maxLen;
                
        private final UMTextDocument owner;
    
        /**
         * Creates a StringDocument using the given parameters.
         *
         * @param maxLen the number of maximum characters allowed.
         * @param allowSpace whether the string allows spaces or not.
         */  
        StringDocument(UMTextDocument owner, int maxLen, boolean allowSpace) {
            super();
            this.owner = owner;
            this.maxLen = maxLen;
            this.allowSpace = allowSpace;
        }
    
        /**
         * Is invoked in all text component editing methods that insert.
         * This version limits the length and optionally rejects spaces.
         */
        public void insertString(int offs, String text, AttributeSet attributes)
            throws BadLocationException {
            
            // Length is the only limit besides the optional space check. Any other character is
            // accepted.
            if ((getLength() + text.length()) <= maxLen) {
            
                if (allowSpace == false) {
                    if (text.equals(" ")) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
                super.insertString(offs, text, attributes);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
    
    // --------------------------------------------------------------------------------------------
    // Number Document
    
    /**
     * A custom document that accepts only numeric numbers.  Rules that apply to this
     * document are:
     *  1. accepts only numeric input.
     *  2. number of characters cannot exceed maxLen.
     */
    static class NumberDocument extends PlainDocument {

        int maxLen;
        
        private final UMTextDocument owner;
    
        /**
         * Creates a NumberDocument using the given parameters.
         *
         * @param maxLen the number of maximum characters allowed.
         */
        NumberDocument(UMTextDocument owner, int maxLen) {
            super();
            this.owner = owner;
            this.maxLen = maxLen;
        }
    
        /**
         * Is invoked in all text component editing methods that insert.
         * This version tests for numeric data.
         */
        public void insertString(int offs, String text, AttributeSet attributes)
            throws BadLocationException {
            
            if ((getLength() + text.length()) <= maxLen) {
                try {
                    // parseInt throws an exception if not a number
                    int num = Integer.parseInt(text) * 1;
                    if (text.charAt(0) == '-' || text.charAt(0) == '+') {
                        throw new NumberFormatException();
                    }
                    // Only unsigned text that Integer.parseInt accepts is inserted. With maxLen 3, "12"
                    // followed by "3" is accepted, while an "a" typed after "12" is refused with a
                    // beep.
                    super.insertString(offs, text, attributes);
                } catch (NumberFormatException nfe) {
                    // If not a number, reject it
                    Toolkit.getDefaultToolkit().beep();
                }
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
	
	// --------------------------------------------------------------------------------------------
	// Device Group Name Document
	
	/**
	 * A custom document that accepts a valid device group name.  Rules that apply to this 
	 * document are:
	 *  1. all characters are acceptable, except for:
	 *      * + = " | \ [ ] ; : ? / , < >
	 *  2. number of characters cannot exceed maxLen.
	 *  3. restricts spaces depending on the allowSpace parameter.
	 */
	static class DeviceGroupDocument extends PlainDocument {
		
		boolean allowSpace;
		int maxLen;
		
		/**
		 * This list matches FileDocument's but is a separate array, so changing one list does not
		 * change the other.
		 */
		final String[] invalidChars = {"*", "+", "=", "\"", "|", "\\", "[", "]", ";", ":", "?", 
			"/", ",", "<", ">"};
		
		private final UMTextDocument owner;
    
        /**
         * Creates a DeviceGroupDocument using the given parameters.
         *
         * @param maxLen the number of maximum characters allowed.
         * @param allowSpace whether the group name allows spaces or not.
         */  
		DeviceGroupDocument(UMTextDocument owner, int maxLen, boolean allowSpace) {
			super();
			this.owner = owner;
			this.maxLen = maxLen;
			this.allowSpace = allowSpace;
		}
    
        /**
         * Is invoked in all text component editing methods that insert.
         * This version rejects invalid group name characters.
         */
		public void insertString(int offs, String text, AttributeSet attributes)
            throws BadLocationException {
            
            if ((getLength() + text.length()) <= maxLen) {
            
                if (allowSpace == false) {
                    if (text.contains(" ")) {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }
                
                for (int i = 0; i < invalidChars.length; i++) {
                    // A forbidden character is refused with a dialog and no beep. An oversized
                    // insert beeps and shows no dialog.
                    if (text.contains(invalidChars[i])) {
                        TaskManager.isReady = false;
                        JOptionPane.showMessageDialog(
                            FrameMain.getInstance(),
                            rscMsg.getString("info.groupInvalidChars"),
                            rscMsg.getString("title.information"), 
                            JOptionPane.INFORMATION_MESSAGE);
                        TaskManager.isReady = true;
                        return;
                    }
                }
                super.insertString(offs, text, attributes);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
	}
}
