package com.incors.plaf.alloy;

import com.incors.plaf.DualColor;
import com.incors.plaf.PaintableColor;
import com.incors.plaf.PlafUtils;
import com.incors.plaf.alloy.util.ColorUtils;
import com.incors.plaf.alloy.util.StripePaint;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Abstract base class of individual title panes for
 * frames, dialogs and palettes.
 */
public abstract class AbstractTitlePane extends JComponent
{
	/**
	 * Frame type codes passed to setFrameType; only TYPE_FRAME gets a system menu (see
	 * hasSystemMenu).
	 */
	public static final int TYPE_FRAME 		= 1;
	public static final int TYPE_DIALOG 	= 2;
	public static final int TYPE_PALETTE 	= 3;
    public static final int TYPE_INTERNAL	= 4;
    public static final int TYPE_TOOL		= 5;
    public static final int TYPE_UTILITY	= 6;

	// -----------------------------------------------------------------------
	// Protected fields
	// -----------------------------------------------------------------------

    protected int titleGap = 10;

    /**
     * Starts at 0, which matches no TYPE_ constant, so no system menu is shown until setFrameType
     * assigns a type.
     */
    protected int frameType;

    protected boolean dialogMode; 	// Indicate whether we represent a palette instead?

	// Colors
	
    protected Color activeBackground;
	protected Color titleTextColor;
	protected Color textShadowColor;
	protected Color activeShadowColor;
	protected Color activeHighlightColor;

    protected Color inactiveBackground;
    protected Color inactiveTextColor;
    protected Color inactiveShadowColor;
    protected Color inactiveHighlightColor;

    protected JMenuBar  systemMenuBar;
    protected JMenu     systemMenu;

	protected JButton iconifyButton;
	protected JButton maximizeButton;
	protected JButton closeButton;
	protected JButton paletteCloseButton;
	
	protected static int buttonWidth = 16;
	protected static int buttonHeight = 16;

    /**
     * Shared by all instances, so the static icons are read from UIManager only once, on the first
     * installComponents call; nothing in this class resets it.
     */
    private static boolean iconsLoaded = false;

	protected static Icon iconifyIcon;
	protected static Icon iconifyPressedIcon;
	protected static Icon iconifyRolloverIcon;

	protected static Icon maximizeIcon;
	protected static Icon maximizePressedIcon;
	protected static Icon maximizeRolloverIcon;

	protected static Icon restoreIcon;
	protected static Icon restorePressedIcon;
	protected static Icon restoreRolloverIcon;

	protected static Icon closeIcon;
	protected static Icon closePressedIcon;
	protected static Icon closeRolloverIcon;

	protected static Icon paletteCloseIcon;
	protected static Icon paletteClosePressedIcon;
	protected static Icon paletteCloseRolloverIcon;

	protected String closeToolTip;
	protected String iconifyToolTip;
	protected String restoreToolTip;
	protected String maximizeToolTip;

	protected Action restoreAction;
    protected Action iconifyAction;
    protected Action maximizeAction;
    protected Action closeAction;

    protected LayoutManager titleLayout;

    /**
     * Written by paintComponent on every paint; it is empty when no title text was drawn,
     * including in dialog mode and when the title area lies outside the clip.
     */
    protected String displayedTitle = "";
	
    // Title text alignment, taken from the "alloy.titlePaneTextAlignment" property.
    // Defaults to CENTER
    protected static int titleAlignment;

    /**
     * The property is matched case-insensitively; a missing or unrecognised value falls through to
     * CENTER.
     */
    static
    {
        String alignment = PropertyReader.getProperty("alloy.titlePaneTextAlignment");
        if (alignment == null)
            alignment = "";
        else
            alignment = alignment.toLowerCase();

        if (alignment.equals("left"))
            titleAlignment = SwingConstants.LEFT;
        else if (alignment.equals("right"))
            titleAlignment = SwingConstants.RIGHT;
        else if (alignment.equals("leading"))
            titleAlignment = SwingConstants.LEADING;
        else if (alignment.equals("trailing"))
            titleAlignment = SwingConstants.TRAILING;
        else
            titleAlignment = SwingConstants.CENTER;
    }

	// -----------------------------------------------------------------------
	// Abstract protected methods
	// -----------------------------------------------------------------------

    /**
     * Loads the resources of the title pane.
     */
	protected abstract void loadResources();
    /**
     * Releases the resources of the title pane.
     */
	protected abstract void unloadResources();
	/**
	 * Refreshes theme parameters.
	 */
	protected abstract void refreshTheme();
    /**
     * Returns true if the iconify button shows the restore action
     */
    protected abstract boolean isRestoreState();
    /**
     * Returns true if the maximize button shows the restore action
     */
    protected abstract boolean isMaximizeState();
    /**
     * Returns font for title text
     */
    protected abstract Font getTitleFont();
    /**
     * Returns background color of the title
     */
    protected abstract Color getActiveBackground();
    /**
     * Returns title text color
     */
    protected abstract Color getTitleTextColor();
    /**
     * Returns true if Iconify button should be displayed
     */
    protected abstract boolean isIconifiable();
    /**
     * Returns true if Maximize button should be displayed
     */
    protected abstract boolean isMaximizable();
    /**
     * Returns true if Close button should be displayed
     */
    protected abstract boolean isClosable();
    /**
     * Returns title text
     */
    protected abstract String getTitleText();
    /**
     * Returns component orientation of title
     */
    protected abstract ComponentOrientation getTitleOrientation();
    /**
     * Returns true if title pane is active
     */
    protected abstract boolean isActive();
    /**
     * Called on activation
     */
    protected abstract void onActivate();
    /**
     * Called on deactivation
     */
    protected abstract void onDeactivate();
    /**
     * Called on maximize
     */
    protected abstract void onMaximize();
    /**
     * Called on restore
     */
    protected abstract void onRestore();
    /**
     * Called to paint title icon
     */
    protected abstract void paintTitleLogo(Graphics g, int x, int y);
    /**
     * Returns width of title icon
     */
    protected abstract int getTitleIconWidth();

	// -----------------------------------------------------------------------
	// Public methods
	// -----------------------------------------------------------------------

    /**
     * Initializes the TitlePane. Needs to be called when constructing a
     * new instance. This method calls all the "install" methods.
     */
    protected void initialize()
    {
    	// Order matters: installComponents creates the actions, buttons and system menu that
    	// updateButtonState dereferences, and setComponentOrientation must come after them so the
    	// menu tree also gets the orientation.
    	installComponents();
        installDefaults();

        loadResources();

        updateButtonState();

        setComponentOrientation(getTitleOrientation());
    }
    
    /**
     * Builds nothing; the actions, buttons and menu stay null until initialize() runs.
     */
    public AbstractTitlePane()
    {
    }

    /**
     * Instantiate all the components (actions, buttons and menu) that
     * comprise the title pane.
     */
    protected void installComponents()
    {
        // Icons are static, so later instances reuse the first set loaded even if the UIManager
        // defaults have changed since.
        if (!iconsLoaded)
        {
            loadIcons();
            iconsLoaded = true;
        }
    	// The layout manager is installed before any child is added.
    	updateLayout();
        createActions();
        createButtons();
        createSystemMenu();
        // Always added here; updateButtonState removes it again for dialog mode or non-frame
        // types.
        add(systemMenuBar);
    }
    
    /**
     * Handles state transition for title pane and all associated 
     * controls.
     */
    protected void updateButtonState()
    {
		// Every call starts from no buttons and re-adds only the ones that apply; removing a
		// component that is not a child does nothing.
		remove(iconifyButton);
		remove(maximizeButton);
		remove(closeButton);			// Remove the normal close box
		remove(paletteCloseButton);		// Remove the palette close box

		// In dialog mode restore, iconify and maximize are disabled whatever isIconifiable or
		// isMaximizable report.
		if (dialogMode == true)		// Palette/Dialog (no min/max/iconify)?
		{
			restoreAction.setEnabled(false);
			iconifyAction.setEnabled(false);
			maximizeAction.setEnabled(false);

			if (isClosable())               // Show palette close button (if enabled)
            {
				add(paletteCloseButton);
				closeAction.setEnabled(true);
			}
			else
				closeAction.setEnabled(false);

			// This early return skips the hasSystemMenu check, so dialog mode hides the system
			// menu even for TYPE_FRAME.
			remove(systemMenuBar);			// No system menu for palette..

		    revalidate();
		    repaint();
			return;
		}

        // restoreAction is shared by both buttons and is enabled again only if one of the two
        // restore branches below runs.
        restoreAction.setEnabled(false);

        if (isClosable())               // Show normal close button (if enabled)
        {
            add(closeButton);
            closeAction.setEnabled(true);
        }
        else
            closeAction.setEnabled(false);

        if (isIconifiable())
        {
            add(iconifyButton);
            // In maximize state? Display the restore action if it is available
            if (isRestoreState())
            {
                iconifyAction.setEnabled(false);
                restoreAction.setEnabled(true);
                // setAction reconfigures the button from the action's properties, so the icons and
                // tool tip must be set after it or the action's values would stay.
                iconifyButton.setAction(restoreAction);        // To change the action
                iconifyButton.setIcon(restoreIcon);
                iconifyButton.setRolloverIcon(restoreRolloverIcon);
                iconifyButton.setPressedIcon(restorePressedIcon);
                // An empty or missing tool tip leaves whatever the button already had.
                if (restoreToolTip != null && restoreToolTip.length() != 0)
                    iconifyButton.setToolTipText(restoreToolTip);
            }
            else
            {
                iconifyAction.setEnabled(true);
                iconifyButton.setAction(iconifyAction);        // To change the action
                iconifyButton.setIcon(iconifyIcon);
                iconifyButton.setRolloverIcon(iconifyRolloverIcon);
                iconifyButton.setPressedIcon(iconifyPressedIcon);
                if (iconifyToolTip != null && iconifyToolTip.length() != 0)
                    iconifyButton.setToolTipText(iconifyToolTip);
            }
        }
        else
            iconifyAction.setEnabled(false);

        if (isMaximizable())
        {
            add(maximizeButton);
            // In maximize state? Display the restore action if it is available
            if (isMaximizeState())
            {
                maximizeAction.setEnabled(false);
                restoreAction.setEnabled(true);
                maximizeButton.setAction(restoreAction);        // To change the action
                maximizeButton.setIcon(restoreIcon);
                maximizeButton.setRolloverIcon(restoreRolloverIcon);
                maximizeButton.setPressedIcon(restorePressedIcon);
                if (restoreToolTip != null && restoreToolTip.length() != 0)
                    maximizeButton.setToolTipText(restoreToolTip);
            }
            else
            {
                maximizeAction.setEnabled(true);
                maximizeButton.setAction(maximizeAction);        // To change the action
                maximizeButton.setIcon(maximizeIcon);
                maximizeButton.setRolloverIcon(maximizeRolloverIcon);
                maximizeButton.setPressedIcon(maximizePressedIcon);
                if (maximizeToolTip != null && maximizeToolTip.length() != 0)
                    maximizeButton.setToolTipText(maximizeToolTip);
            }
        }
        else
            maximizeAction.setEnabled(false);

        // setAction copies the action's name into the button text; clearing it keeps the buttons
        // icon-only.
        iconifyButton.setText(null);    // Wipe out text..
        maximizeButton.setText(null);

        // Decided on every call, because frameType can change after the menu was first added.
        if (hasSystemMenu())
            add(systemMenuBar);
        else
            remove(systemMenuBar);

        revalidate();
        repaint();
    }

    /**
     * Installs the title font and colors and makes the pane opaque.
     */
    protected void installDefaults()
    {
    	setFont(getTitleFont());
    	
        // Colors are derived after the font so the pane is fully configured before loadResources
        // runs.
        updateColors();

        setOpaque(true);
    }
    
    protected void updateColors()
    {
    	// Set up title colors from attached theme color
        Color activeColor = getActiveBackground();
        Color titleText = getTitleTextColor();

        // If using a two-state color, take the active and inactive colors from it
        if (activeColor instanceof DualColor)
        {
            activeBackground = ((DualColor)activeColor).getActiveColor();
            inactiveBackground = ((DualColor)activeColor).getInactiveColor();
        }
        else
        {
        	activeBackground = activeColor; 
        	inactiveBackground = activeColor; 
        }
        
        titleTextColor = titleText;
        // Inactive text is a blend of the active title text toward the inactive background, so it
        // follows both theme colors.
        inactiveTextColor = ColorUtils.blend(titleText, inactiveBackground, 192);
        // Fixed translucent black, independent of the theme; drawn only under active titles.
        textShadowColor = new Color(0,0,0,24);

        // Shadow and highlight alpha depend on the brightness of the background
        float[] hsb=null;
        // Shadow alpha runs from 104 down to 24 and highlight alpha from 16 up to 120 as hsb[2]
        // goes from 0 to 1; at 0.5 they are 64 and 68.
        hsb=ColorUtils.toHsb(activeBackground.getRGB(),hsb);
        activeShadowColor=ColorUtils.withAlpha(Color.black,(int) (104-80*hsb[2]));
        activeHighlightColor=ColorUtils.withAlpha(Color.white,(int) (                                16+104*hsb[2]));
        hsb=ColorUtils.toHsb(inactiveBackground.getRGB(),null);
        inactiveShadowColor=ColorUtils.withAlpha(Color.black,(int) (104-80*hsb[2]));
        inactiveHighlightColor=ColorUtils.withAlpha(Color.white,(int) (                                16+104*hsb[2]));

        // Only the active color is set here; paintComponent and paintBackground choose active or
        // inactive colors themselves on each paint.
        setBackground(activeBackground);
    }

    /**
     * Set the value of the title pane frame type.
     * One of the TYPE_ constants.
     * 
     */
    protected void setFrameType(int type)
    {
        // Repeated calls with the same type do nothing; a change refreshes colors and buttons,
        // since the system menu depends on the type.
        if (type != frameType)
        {
            frameType = type;
            updateColors();
            updateButtonState();
        }
    }

    /**
     * Turn palette header mode on/off. In palette (dialog) mode, only the
     * palette close button is shown.
     * 
     */
    protected void setDialogMode(boolean mode)
    {
        if (dialogMode != mode)
        {
            dialogMode = mode;

            // The layout is replaced before the buttons are rebuilt so the new button set is laid
            // out by the matching layout class.
            updateLayout();
            updateButtonState();
        }
    }

	/**
	 * Open the system menu associated with the frame or internal frame.
	 * In case no system menu is present, the method returns silently.
	 * 
	 */
    public void openSystemMenu()
    {
        // Returns silently unless the menu is on screen, which it never is in dialog mode or for
        // non-frame types.
        if(systemMenu == null || !systemMenu.isShowing())
            return;

        systemMenu.doClick();
    }

    /**
     * Create appropriate layout class for this title pane. Dialog title panes
     * differs from other title panes.
     */
    protected void updateLayout()
    {
        // Palette mode?
        if (dialogMode)
        {
            titleLayout = new DialogTitlePaneLayout(this);
            setLayout(titleLayout);
        }
        else
        {
            titleLayout = new TitlePaneLayout(this);
            setLayout(titleLayout);
        }
    }
    
    /**
     * Create all buttons plus set up their icons and tool tips
     */
    protected void createButtons()
    {
        iconifyButton = new TitlePaneButton();
        iconifyButton.setAction(iconifyAction);
        iconifyButton.setText(null);    // Wipe out text..
        // Tool tips for iconify, maximize and restore are only stored here; updateButtonState
        // applies them when it picks each button's action.
        iconifyToolTip = (String)UIManager.getString("AlloyTitlePane.iconifyButtonToolTipText");

        maximizeButton = new TitlePaneButton();
        maximizeButton.setAction(maximizeAction);
        maximizeButton.setText(null);   // Wipe out text..
        maximizeToolTip = (String)UIManager.getString("AlloyTitlePane.maximizeButtonToolTipText");

        closeButton = new TitlePaneButton();
        closeButton.setAction(closeAction);
        closeButton.setText(null);   // Wipe out text..
        // The close buttons never switch actions, so their tool tip can be applied once here.
        closeToolTip = (String)UIManager.getString("AlloyTitlePane.closeButtonToolTipText");
        if (closeToolTip != null && closeToolTip.length() != 0)
            closeButton.setToolTipText(closeToolTip);
        closeButton.setIcon(closeIcon);
        closeButton.setRolloverIcon(closeRolloverIcon);
        closeButton.setPressedIcon(closePressedIcon);

        paletteCloseButton = new TitlePaneButton();
        // Both close buttons share closeAction, so enabling or disabling it affects both.
        paletteCloseButton.setAction(closeAction);
        paletteCloseButton.setText(null);   // Wipe out text..
        if (closeToolTip != null && closeToolTip.length() != 0)
            paletteCloseButton.setToolTipText(closeToolTip);
        paletteCloseButton.setIcon(paletteCloseIcon);
        paletteCloseButton.setRolloverIcon(paletteCloseRolloverIcon);
        paletteCloseButton.setPressedIcon(paletteClosePressedIcon);

        restoreToolTip = (String)UIManager.getString("AlloyTitlePane.restoreButtonToolTipText");
    }

    protected static void loadIcons()
    {
        // UIManager.getIcon returns null for a missing key, leaving that icon unset on the
        // buttons.
        iconifyIcon =           (Icon)UIManager.getIcon("InternalFrame.iconifyIcon");
        iconifyRolloverIcon =   (Icon)UIManager.getIcon("InternalFrame.iconifyRolloverIcon");
        iconifyPressedIcon =    (Icon)UIManager.getIcon("InternalFrame.iconifyPressedIcon");

        maximizeIcon =          (Icon)UIManager.getIcon("InternalFrame.maximizeIcon");
        maximizeRolloverIcon =  (Icon)UIManager.getIcon("InternalFrame.maximizeRolloverIcon");
        maximizePressedIcon =   (Icon)UIManager.getIcon("InternalFrame.maximizePressedIcon");

        restoreIcon =           (Icon)UIManager.getIcon("InternalFrame.restoreIcon");
        restoreRolloverIcon =   (Icon)UIManager.getIcon("InternalFrame.restoreRolloverIcon");
        restorePressedIcon =    (Icon)UIManager.getIcon("InternalFrame.restorePressedIcon");

        closeIcon =             (Icon)UIManager.getIcon("InternalFrame.closeIcon");
        closeRolloverIcon =     (Icon)UIManager.getIcon("InternalFrame.closeRolloverIcon");
        closePressedIcon =      (Icon)UIManager.getIcon("InternalFrame.closePressedIcon");

        paletteCloseIcon =          (Icon)UIManager.getIcon("InternalFrame.paletteCloseIcon");
        paletteCloseRolloverIcon =  (Icon)UIManager.getIcon("InternalFrame.paletteCloseRolloverIcon");
        paletteClosePressedIcon =   (Icon)UIManager.getIcon("InternalFrame.paletteClosePressedIcon");
    }
    
    protected void createActions()
    {
        // Must run before createButtons and createSystemMenu, which both bind these action
        // objects.
        restoreAction = new RestoreAction(this);
        maximizeAction = new MaximizeAction(this);
        iconifyAction = new IconifyAction(this);
        closeAction = new CloseAction(this);
    }

    /**
     * Returns the title text as it was last painted
     */
    protected String getDisplayedTitle()
    {
        return displayedTitle;
    }
    
    /**
     * Returns true if the title bar has a system menu (we only support system
     * menus in the case of frame windows)
     */
    protected boolean hasSystemMenu()
    {
        // Only frames get a system menu; dialogs, palettes, internal, tool and utility panes do
        // not.
        if(frameType == TYPE_FRAME)
            return true;
        else
            return false;
    }
    
    /**
     * Installs the system menu with restore, iconify, maximize and close
     * items and sets their mnemonics.
     */
    protected void createSystemMenu()
    {
        systemMenuBar = new SystemMenuBar(this,null);
        systemMenuBar.setBorderPainted(true);
        // Non-opaque so the title background painted by this pane shows through the menu bar.
        systemMenuBar.setOpaque(false);

        systemMenu = new SystemMenu(this,null);
        systemMenuBar.add(systemMenu);

		// JMenu.add(Action) returns the created item, kept here to set its mnemonic below.
		JMenuItem restoreItem = systemMenu.add(restoreAction);
		JMenuItem iconifyItem = systemMenu.add(iconifyAction);
		JMenuItem maximizeItem = systemMenu.add(maximizeAction);

		systemMenu.add(new JSeparator());

		JMenuItem closeItem = systemMenu.add(closeAction);

		// Set mnemonics
		Object mnemonic;
		
		// The value is parsed from its string form, so an Integer or a numeric String both work;
		// any other value throws NumberFormatException.
		mnemonic = UIManager.get("AlloyTitlePane.restoreMnemonic");
		if (mnemonic != null)
			restoreItem.setMnemonic(Integer.parseInt(mnemonic.toString()));
	
		mnemonic = UIManager.get("AlloyTitlePane.iconifyMnemonic");
		if (mnemonic != null)
			iconifyItem.setMnemonic(Integer.parseInt(mnemonic.toString()));
	
		mnemonic = UIManager.get("AlloyTitlePane.maximizeMnemonic");
		if (mnemonic != null)
			maximizeItem.setMnemonic(Integer.parseInt(mnemonic.toString()));
	
		mnemonic = UIManager.get("AlloyTitlePane.closeMnemonic");
		if (mnemonic != null)
			closeItem.setMnemonic(Integer.parseInt(mnemonic.toString()));
    }

	/**
	 * The system menu's items live in a popup that is not a child of this pane, so the orientation
	 * is pushed down explicitly; the menu bar is null when this runs before installComponents.
	 */
	public void setComponentOrientation(ComponentOrientation orientation)
	{
		super.setComponentOrientation(orientation);
		if (systemMenuBar != null)
			applyOrientation(systemMenuBar, orientation); 
	}

    /**
     * Walks the whole menu tree recursively; for a JMenu, getMenuComponents is used because its
     * items are not returned by getComponents.
     */
    protected static void applyOrientation(Component menu, ComponentOrientation orientation)
    {
    	menu.setComponentOrientation(orientation);
    	
    	Component comps[] = null;
    	if (menu instanceof JMenu)
    	{
    		// Menu items of a JMenu live in its popup menu
    		comps = ((JMenu)menu).getMenuComponents();
    	}
    	else if (menu instanceof Container)
    		comps = ((Container)menu).getComponents();

    	if (comps != null)
    	{
			for (int i = 0; i < comps.length; i++)
				applyOrientation(comps[i], orientation); 
    	}
    }
    
	// -----------------------------------------------------------------------
	// JComponent Overrides
	// -----------------------------------------------------------------------

    /**
     * Draws the title pane background, the title text and the stripes
     * beside it.
     */
	public void paintComponent(Graphics g)
	{
        // Dialog mode paints background and stripes only, never title text.
        if (dialogMode)
		{
			paintBackground(g);
			displayedTitle = "";
			return;
		}
        
        // Fetch color based on state
        Color backCol, shadowCol, hiliteCol;

        if (isActive())
        {
            backCol = activeBackground;
            shadowCol = activeShadowColor;
            hiliteCol = activeHighlightColor;
        }
        else
        {
            backCol = inactiveBackground;
            shadowCol = inactiveShadowColor;
            hiliteCol = inactiveHighlightColor;
        }

        // Paint background for this title bar
        int width = getWidth();
        int height = getHeight();
        
        if (backCol instanceof PaintableColor)
            ((PaintableColor)backCol).paintArea(g,0,0,width,height);
        else
        {
            g.setColor(backCol); 
            g.fillRect(0,0,width,height);
        }
        
        // The edge shadow and highlight are drawn only in maximize state.
        boolean maximized = isMaximizeState();

        // Paint a shadow at the bottom of the title bar
        AlloyUtils.fillRect(g,shadowCol,0,height-1,width,1);

        // Paint a shadow at the right edge of the title bar (in maximize state)
        if (maximized)
            AlloyUtils.fillRect(g,shadowCol,width-1,0,1,height);

        // Paint a highlight at the left edge of the title bar (in maximize state)
        if (maximized)
            AlloyUtils.fillRect(g,hiliteCol,0,0,1,height-1);
        
        // Determine white space on left/right edge (from existing menu etc)
        int lSpace = 0;
        if (hasSystemMenu())
        {
            // With a 20-pixel menu bar lSpace becomes 20 + 2 + 4 = 26; with no system menu it is
            // 4.
            lSpace = this.systemMenuBar.getWidth();
            if ( lSpace > 0 )
            {
                lSpace += 2;  // If the menu width is > 0...add an additional 2 to make up space around button
            }
        }
        lSpace += 4;               // Add 4 pixel offset from edge of window
        
        // Reserves 18 pixels per visible button plus 4 for the edge; with all three buttons rSpace
        // is 58.
        int rSpace = 4;
        
        if (isMaximizable())
            rSpace += 18;
        
        if (isIconifiable())
            rSpace += 18;
        
        if (isClosable())
            rSpace += 18;

		int minSpace;
		int maxSpace;

		// In right-to-left orientation the menu sits on the right and the buttons on the left, so
		// the two reserves swap sides.
		if (PlafUtils.isLeftToRight(this))
		{
			minSpace = lSpace;
			maxSpace = rSpace;
		}
		else		// Right to left
		{
			minSpace = rSpace;
			maxSpace = lSpace; 
		}

		// Nothing to paint outside of the clip
		if (!g.hitClip(minSpace, 0, width - minSpace - maxSpace, height))
		{
            displayedTitle = "";
            return;
        }

		int titleWidth = 0;
		int titleLeft = 0;
        String title = getTitleText();
        
        // Display empty title pane if given title is null or "" or if
        // insufficient width is left to display text at all
		if (title == null ||
		    title.equals("") ||
			width - minSpace - maxSpace - 8 <= 0)
		{
			displayedTitle = "";
		}
		else
		{
	    	// Ellipsis BEGIN
	    
			g.setFont(getFont());
			
			FontMetrics fontMetrics = g.getFontMetrics();
			// 8 pixels are kept free for padding around the clipped title.
			int availableWidth = width - minSpace - maxSpace - 8;
			displayedTitle = AlloyUtils.clipString(title, fontMetrics, availableWidth);
			
			titleWidth = fontMetrics.stringWidth(displayedTitle);
	
	        // Centers the font's line height vertically and raises the baseline by 1; for height
	        // 20, font height 14 and ascent 11, textY is 3 + 11 - 1 = 13.
	        int textY = (height-fontMetrics.getHeight())/2 + fontMetrics.getAscent()-1;
	    
	    	// Ellipsis END
	
			// Determine title correct position
			titleLeft = 0;
	
	        if (titleAlignment == SwingConstants.CENTER)
	        {
	        	titleLeft = Math.round((width - titleWidth)/2);
	        	
	        	// Keep the centered title clear of the space reserved on either side
	        	if (titleWidth/2 > width/2-maxSpace)
	        	{
	        		// Pulls a wide centered title left so its right end meets the reserved space;
	        		// for width 300, maxSpace 58 and titleWidth 220, titleLeft moves from 40 to
	        		// 22, ending at 242.
	        		titleLeft -= (titleWidth/2 - (width/2-maxSpace));
	        	}
	        	else if (titleWidth/2 > width/2-minSpace)
	        	{
	        		titleLeft += (titleWidth/2 - (width/2-minSpace));
	        	}	        		
	        }
	        if (titleAlignment == SwingConstants.LEFT)
	        {
	        	titleLeft = minSpace;
	        }
	        if (titleAlignment == SwingConstants.RIGHT)
	        {
	        	titleLeft = width - maxSpace - titleWidth;
	        }
	        if (titleAlignment == SwingConstants.LEADING)
	        {
	        	if (PlafUtils.isLeftToRight(this))
	        		titleLeft = minSpace;
	        	else
	        		titleLeft = width - maxSpace - titleWidth;
	        }
	        if (titleAlignment == SwingConstants.TRAILING)
	        {
	        	if (PlafUtils.isLeftToRight(this))
	        	{
	        		titleLeft = width - maxSpace - titleWidth;
	        	}
	        	else
	        		titleLeft = minSpace;
	        }
	        
			// The extra pixel covers the shadow drawn one pixel right of the text.
			if (g.hitClip(titleLeft, 0, titleWidth + 1, height))
            {
				// Enable text antialiasing in selected frames?
				Object saveAntialiasingHint = null;
		        if (AlloyLookAndFeel.isTextAntialiasingEnabled() && g instanceof Graphics2D)
		        {
	        		Graphics2D ga = (Graphics2D)g;
		        	
		        	// The old hint is kept only when it is actually changed, so the shared
		        	// Graphics is put back afterwards; a null saved value means nothing to
		        	// restore.
		        	saveAntialiasingHint = ga.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		        	if (saveAntialiasingHint != RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
		        		ga.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		        	else
		        		saveAntialiasingHint = null;
		        }

		        if (isActive())
	            {
		            g.setColor(textShadowColor);
		            // The shadow is drawn first, offset one pixel down and right, so the text
		            // paints over it.
		            g.drawString(displayedTitle,titleLeft+1,textY+1);
		
		            g.setColor(titleTextColor);
		            g.drawString(displayedTitle,titleLeft,textY);
	            }
	            else
	            {
		            g.setColor(inactiveTextColor);
		            g.drawString(displayedTitle,titleLeft,textY);
	            }
		        
		        // Restore settings?
		        if (saveAntialiasingHint != null)
		        {
	        		Graphics2D ga = (Graphics2D)g;
	        		ga.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, saveAntialiasingHint);
		        }
            }
		}

		// If there is no title text draw all space available
		if (displayedTitle.equals(""))
		{
	        // Without text one stripe band fills the whole gap between the reserved spaces, inset
	        // 4 pixels at each end and 2 pixels top and bottom.
	        int left  = minSpace + 4;
	        int width2 = width - minSpace - maxSpace - 8;
	        if (width2 <= 2)
	        	return;			// (Corner case)
	        
	        paintStripes(g, left, 2, width2, height-4);
		    return;
		}
		
		// 8: Padding between text and stripe
        int left  = minSpace + 4;
        // The left band ends 8 pixels before the text; for minSpace 26 and titleLeft 100 it starts
        // at x 30 and is 62 wide, ending at 92.
        int width2 = titleLeft-minSpace - 12;
        
        // If there is at least two pixels available for drawing stripes next
        // to title text, draw one at left and one at right side of title
        if (width2 > 2)
        	paintStripes(g, left, 2, width2, height-4);
        
        // Right of title
        left = titleLeft+titleWidth+8;
        // The right band starts 8 pixels after the text and ends 4 pixels before the reserved
        // right space.
        width2 = width-(titleLeft+titleWidth)-maxSpace-12;
        
        if (width2 <= 2)
        	return;		// (Corner case)

        paintStripes(g, left, 2, width2, height-4);
	}

	/*
	** Paints the stripes texture
	** in the titlebar.
	** Note: The width is usually always much
	** wider than height so some speedups are
	** possible.
	*/
	private static void paintStripes(Graphics g, int left, int top, int width, int height)
	{
		// Skips all work when the band lies outside the clip.
		if (!g.hitClip(left, top, width, height))
			return;
		
		// The shared StripePaint is used only for on-screen raster devices and when legacy
		// painting is off; anything else takes the row-by-row loop.
		if (!PlafUtils.legacyPainting &&
			g instanceof Graphics2D && 
			((Graphics2D)g).getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_RASTER_SCREEN) 
		{
		    ((Graphics2D)g).setPaint(stripePaint);
		    g.fillRect(left,top, width, height);
		    return;
		}
		
		// Otherwise paint the stripes line by line
		
		for (int y=0; y<height; y++)
		{
			// The pattern repeats every stripeColors.length rows, counted from the band's top;
			// rows whose alpha byte is 0 are not drawn.
			int ev = stripeColors[y % stripeColors.length];
	
			if (((ev >> 24) & 0xFF) != 0)
			{
				g.setColor(new Color(ev, true));
				g.fillRect(left, top+y, width, 1);
			}
		}
	}

    /**
     * Draws the background of the title pane in dialog mode.
     */
    protected void paintBackground(Graphics g)
    {
        boolean active = isActive();
        
        // Fetch color based on state
        Color backCol, shadowCol, hiliteCol;
        
        boolean ltr = PlafUtils.isLeftToRight((Component)this);

        if (active)
        {
    	    backCol = activeBackground;
            shadowCol = activeShadowColor;
            hiliteCol = activeHighlightColor;
        }
        else
        {
            backCol       = inactiveBackground;
            shadowCol     = inactiveShadowColor;
            hiliteCol     = inactiveHighlightColor;
        }

        // Paint background for this title bar
        int width = getWidth();
        int height = getHeight();
        
        if (backCol instanceof PaintableColor)
            ((PaintableColor)backCol).paintArea(g,0,0,width,height);
        else
        {
            g.setColor(backCol); 
            g.fillRect(0,0,width,height);
        }
            
        // Paint a shadow at the bottom of the title bar
        AlloyUtils.fillRect(g,shadowCol,0,height-1,width,1);

        if (!isClosable())
	{
		// When closable, the band is shortened by 11 pixels at the right in left-to-right, or
		// starts at x 13 in right-to-left, so it stays clear of the close button.
		StripePainter.paintStripes(g, null, shadowCol, hiliteCol, 2, 3, width-4, height-6, false);
	}
	else if (ltr)
	{
		StripePainter.paintStripes(g, null, shadowCol, hiliteCol, 2, 3, width-4-9-2, height-6, false);
	}
	else
    {
      		StripePainter.paintStripes(g, null, shadowCol, hiliteCol, 13, 3, width-4-9-2, height-6, false);
    	}
    }

	// -----------------------------------------------------------------------
	// Private methods
	// -----------------------------------------------------------------------

	
	private static final int[] stripeColors = new int[] {0x14FFFFFF,0x10000000,0x00000000,0x00000000};	// Alpha style colors
	/**
	 * Built once and shared by every title pane.
	 */
	private static final StripePaint stripePaint = new StripePaint(stripeColors, true);

	private static final Insets emptyInsets = new Insets(0, 0, 0, 0);
	/**
	 * For null the shared emptyInsets object is returned, so callers must not modify what they get
	 * back.
	 */
	private static Insets copyInsets(Insets insets)
	{
		if (insets == null)
			return emptyInsets;
		AlloyUtils.setInsets(insets, emptyInsets);
		return insets;
	}

	static Insets getEmptyInsets()
	{
		// Shared instance; callers must not modify it.
		return emptyInsets;
	}

	static Insets applyEmptyInsets(Insets insets)
	{
		return copyInsets(insets);
	}
	
}
