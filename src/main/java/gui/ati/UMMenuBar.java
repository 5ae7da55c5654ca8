package gui.ati;

import com.fenvetec.UpgradeManagerDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Subclass of JMenuBar. The constructor accepts no parameter but builds the
 * menu items from the information contain in the Menu properties Resource using
 * the local resource bundle. The constructor assumes the resource is a flat
 * hierarchy, with each successive item representing a menu in the menubar, so
 * if there are two items in the resource (item[0] and item[1]), there will be
 * two menu in the resulting menubar. Furthermore, each menu may contain multiple
 * menu items, as well as none.
 */
public final class UMMenuBar extends JMenuBar {

    /**
     * The resource from which to extract the menu bar contents.
     */
    private static final ResourceBundle rscMenu = ResourceBundle
        .getBundle("gui.ati.rsc.menu");
    
    /**
     * The local hash table which stores the JMenuItems.  Used for easy lookup
     * when enabling and disabling.
     */
    private static final Hashtable hashMenuItems = new Hashtable(); 

    /**
     * The dispatch station for all actions assigned to menu items
     * contained by this menu bar.
     */
    private static UMActions umActions = UMActions.getInstance();
    
    /**
     * The main menubar.
     */
	private static UMMenuBar menubar = new UMMenuBar();
    
    /**
     * The boolean status flag is activated whenever user selects the "Sort
     * devices by name" option in the option menu.
     */
    private static boolean sortByNameStatus;
    
    /**
     * The boolean status flag is activated whenever user selects the "Show all
     * devices" option in the option menu.
     */
    private static boolean showSystemStatus;
    
    /**
     * The vector to hold JCheckBoxMenuItems.
     */
    private static Vector checkBoxTraceData = new Vector();
    
    /**
     * The file path for the option settings.
     */
    public static final String OPTION_PATH = UpgradeManagerDirectory
        .getAbsoluteFolderName("options") + System.getProperty("file.separator")
        + "options.dat";
    
    /**
     * Constructs the menu bar for main applcation screen.
     */
    private UMMenuBar() {
        // Any failure while reading the resource is printed and swallowed. The bar then keeps
        // whatever menus were added before the failure.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds menu.
     * 
     * @throws Exception if an exception occurs when reading
     *         the menu properties file.
     */
    private void jbInit() throws Exception {
        // The constructor runs from the static menubar initializer, which comes before the
        // vector's own initializer. The vector is assigned here so that it exists while check
        // items are built.
        checkBoxTraceData = new Vector();
        // The "menu" string initiates a Menu construction.
        String keyMenu = "menu";

        // The menu count comes from the "menu" key and is re-read on every pass. With menu=2,
        // menu.0.var=file and menu.file=3, the first menu gets items menu.file.0 through
        // menu.file.2. A missing key throws, and the build stops in the constructor's catch.
        for (int i = 0; i < Integer.parseInt(rscMenu.getString(keyMenu)); i++) {
            String strMenu = rscMenu.getString(keyMenu + "." 
                + i + ".label");
            String mnemonics = rscMenu
                .getString(keyMenu + "." + i + ".mnemonic").trim();
            String var = rscMenu.getString(keyMenu + "." + i
                + ".var").trim();

            JMenu menu = new JMenu(strMenu);

            if (mnemonics.length() > 0) {
                menu.setMnemonic(mnemonics.charAt(0));
            }
        
            // The menu is added inside the item loop, so a menu whose item count is 0 never
            // reaches the bar. Adding the same menu again on each pass still leaves it on the bar
            // only once.
            for (int j = 0; j < Integer.parseInt(rscMenu.getString(keyMenu + "." 
                + var)); j++) {
                createMenuItem(keyMenu + "." + var, j, menu);
                
                // builds the current menubar.
	            add(menu);
            }
        }
    }

    /**
     * Constructs the menu item and its context.
     * 
     * @param key global part of the resource reference
     * @param index local part of the resource reference
     * @param menu the parent JMenu to attach to
     * 
     * @throws  Exception if an exception occurs when reading the properties file.
     */
    private void createMenuItem(String key, int index, JMenu menu)
        throws Exception {
        
        // Directives for menu construction.
        final String MENU = "menu";
        final String CHECKBOX = "check";
        final String RADIO = "radio";
        final String MENUITEM = "item";
        // The JMenuItem.
        JMenuItem item = null;
        
        // A blank label String means the purpose of this index is to draw a
        // seperator.
        String label = rscMenu.getString(key + "." + index + ".label");
        
        // A blank label makes a separator, and no other keys are read for that index. Every other
        // index needs all six keys below, even if they are empty, or getString throws.
        if (label.compareTo("") == 0) {
            menu.add(new JSeparator());
		} else {
            String type = rscMenu.getString(key + "." + index + ".type");
            String mnemonics = rscMenu.getString(key + "." + index
                + ".mnemonic").trim();
            String accelerator = rscMenu.getString(key + "." + index
                + ".accelerator").trim();
            String modifier = rscMenu.getString(key + "." + index
                + ".modifier").trim();
            String icon = rscMenu.getString(key + "." + index + ".icon").trim();
            String action = rscMenu.getString(key + "." + index + ".action").trim();
  
            // For each type, construct the proper JMenuItem-based object.
            if (type.compareToIgnoreCase(MENU) == 0) {
                item = new JMenu(label);
            
                String var = rscMenu.getString(key + "." + index
                    + ".var").trim();
                
                menu.add(item);
                    
                // Recursive call to build submenu.              
	            for (int i = 0; i < 
	                Integer.parseInt(rscMenu.getString(key + "." + var)); i++) {
	                // The key path grows with each level. If menu.file.2.var=recent, the submenu's
	                // items are read from menu.file.recent.0 onward, with the count taken from
	                // menu.file.recent.
	                createMenuItem(key + "." + var, i, (JMenu) item);
	            }
	        } else if (type.compareToIgnoreCase(CHECKBOX) == 0) {
	            item = new JCheckBoxMenuItem(label);
                checkBoxTraceData.add((JCheckBoxMenuItem) item);
	        } else if (type.compareToIgnoreCase(RADIO) == 0) {
	           item = new JRadioButtonMenuItem(label);
	        } else {
                // Type: menuitem
	            item = new JMenuItem(label);
	        }
	        
	        if (mnemonics.length() > 0) {
	            item.setMnemonic(mnemonics.charAt(0));
	        }
    
	        if (accelerator.length() > 0) {
	            if (modifier.length() > 0) {  
	                // The char widens to a key code, so the letter must be upper case. 'S' is 83,
	                // which matches VK_S, while 's' is 115, which is VK_F4. The modifier is a
	                // decimal mask: "2" (Ctrl) with "S" gives Ctrl+S.
	                item.setAccelerator(KeyStroke.getKeyStroke(
	                   accelerator.charAt(0), Integer.parseInt(modifier)));
	            } else {
	                // Without a modifier, the whole string goes to KeyStroke's parser, for example
	                // "control S". Text it cannot parse yields null, and the item gets no
	                // accelerator.
	                item.setAccelerator(KeyStroke.getKeyStroke(accelerator));
	            }
	        }
	            
	        if (icon.length() > 0) {
	            // The path resolves against this class's package unless it starts with "/". A
	            // missing image gives a null URL, the ImageIcon constructor throws, and the rest
	            // of the menu build is abandoned.
	            item.setIcon(new ImageIcon(this.getClass()
	                .getResource(icon)));
	        }
	        
            // If there is no action associated with the current item, it will 
            // be disabled. Otherwise, the proper action is added as a listener
            // of the item and the action command of the item is set.
	        if (action.length() > 0) {
	            // The action string is both the command and the table key. A second item with the
	            // same action replaces the first in the table, so only the later one can be
	            // reached by key.
	            item.addActionListener(umActions.getAction(action));
	            item.setActionCommand(action);
                hashMenuItems.put(action, item);
            } else {
				// Items without an action are never put in the table, so setEnableMenuItem can
				// never enable them.
				item.setEnabled(false);
            }
	        
	        menu.add(item);
	    }
    }
    
    /**
     * Enables or disables a menu item.
     * 
     * @param key the ActionCommand string assigned to the menu item.
     * @param isEnable true of false.
     */
    public void setEnableMenuItem(String key, boolean isEnable) {
        try {
            // An unknown key yields null here, and the resulting exception is only printed.
            JMenuItem item = (JMenuItem) hashMenuItems.get(key);
            item.setEnabled(isEnable);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public static UMMenuBar getInstance() {
        return menubar;
    }
    
    /**
     * Triggers the corresponding menu item based on the given key.
     */
    public void triggerMenuItem(String key) throws Exception {
        // An unknown key throws a NullPointerException to the caller.
        JMenuItem menuItem = (JMenuItem) hashMenuItems.get(key);
        menuItem.doClick();
    }
    
    /**
     * @return true if the user has checked "Sort devices by name" option; 
     *          false otherwise.
     */
    public boolean getSortByNameStatus() {
        return sortByNameStatus;
    }
    
    /**
     * Sets status flag for sort by name.
     */
    public void setSortByNameStatus(boolean bol) {
        sortByNameStatus = bol;
    }
    
    /**
     * @return true if the user has checked "Show all devices" option; 
     *              false if "Show managed device" option is selected.
     */
    public boolean getShowSystemStatus() {
        return showSystemStatus;
    }
    
    /**
     * Sets status flag for show all device list.
     */
    public void setShowSystemStatus(boolean b) {
        showSystemStatus = b;
    }
    
    /**
     * @return a new, empty JCheckBoxMenuItem.
     */
    public JCheckBoxMenuItem getCheckbox(String name) {
        return new JCheckBoxMenuItem();
    }
    
    /**
     * Saves the option settings to the options file.
     */
    public void saveOptionSettings() throws Exception {
        try {
            Vector data = new Vector();
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            File file = new File(OPTION_PATH);
            
            // The order is fixed: index 0 holds show-all and index 1 holds sort-by-name.
            // retrieveOptionSettings reads them back in that order.
            data.add(new Boolean(UMMenuBar.getInstance().getShowSystemStatus()));
            data.add(new Boolean(UMMenuBar.getInstance().getSortByNameStatus()));
            
            fos = new FileOutputStream(file);
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(data);
                oos.flush();
                oos.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();        
        }
    }
    
    /**
     * Retrieves the previously saved option settings and populates them into
     * the option menu.
     * 
     * @throws Exception if an exception occurs while reading the related file.
     */
    public void retrieveOptionSettings() throws Exception {
        // The fourth menu's components 0 and 1 must be the show-all and sort-by-name check items,
        // and separators count as components. Sort-by-name starts disabled, and any failure below
        // is swallowed, so a missing or unreadable file leaves that item disabled and both flags
        // unchanged.
        try {
            ((JCheckBoxMenuItem) UMMenuBar.getInstance().getMenu(3)
                .getMenuComponent(1)).setEnabled(false);
            Vector data = new Vector();
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            File file = new File(OPTION_PATH);
            
            // canWrite is also false when the file does not exist. In that case delete does
            // nothing and the throw jumps straight to the empty catch.
            if (!file.canWrite()) {
                file.delete();
                throw new Exception();
            }
            
            fis = new FileInputStream(file);
            try {
                ois = new ObjectInputStream(fis);
                
                // The file must hold a Vector whose first two entries are Booleans, in the order
                // saveOptionSettings writes them.
                data = ((Vector) ois.readObject());
                ois.close();
            } finally {
                fis.close();
            }
            
            ((JCheckBoxMenuItem) UMMenuBar.getInstance().getMenu(3)
            	.getMenuComponent(0)).setState(((Boolean) data.get(0)).booleanValue());
            // setState fires no action event, so the status flags are set directly to match the
            // boxes.
            UMMenuBar.getInstance().setShowSystemStatus(((Boolean) data.get(0)).booleanValue());
            ((JCheckBoxMenuItem) UMMenuBar.getInstance().getMenu(3)
            	.getMenuComponent(1)).setState(((Boolean) data.get(1)).booleanValue());
            UMMenuBar.getInstance().setSortByNameStatus(((Boolean) data.get(1)).booleanValue());
            
            // Sort-by-name is enabled only while show-all is checked.
            if (((JCheckBoxMenuItem) UMMenuBar.getInstance().getMenu(3)
                	.getMenuComponent(0)).getState()) {
                ((JCheckBoxMenuItem) UMMenuBar.getInstance().getMenu(3)
                    	.getMenuComponent(1)).setEnabled(true);
            } else {
                ((JCheckBoxMenuItem) UMMenuBar.getInstance().getMenu(3)
                    	.getMenuComponent(1)).setEnabled(false);
            }
            
        } catch (Exception e) {
        }
    }
}
