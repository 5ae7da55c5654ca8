// Stand-in for com.incors.plaf.alloy.AlloyLookAndFeel; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The Metal look and feel with a theme and properties that are kept statically, so they are set
 * on one instance (or before any exists) and used by the instance installed later.
 * Properties are plain key/value settings. Read here: "alloy.isLookAndFeelFrameDecoration"
 * ("true" lets frames and dialogs take decorations from the look and feel). Read by the title
 * pane: "alloy.titlePaneTextAlignment". Any other key, e.g. "alloy.frameButtonStyle", is only
 * stored and has no effect.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel
{
    static final Properties properties = new Properties();

    private static AlloyTheme theme;

    public AlloyLookAndFeel()
    {
    }

    /** A null value removes the property. */
    public static void setProperty(String key, String value)
    {
        if (value == null)
            properties.remove(key);
        else
            properties.setProperty(key, value);
    }

    /**
     * Keeps the theme for every instance installed from now on. With applyNow it also becomes
     * Metal's current theme at once, so the static font and colour getters report it.
     */
    public void setTheme(AlloyTheme newTheme, boolean applyNow)
    {
        theme = newTheme;
        if (applyNow && newTheme != null)
            setCurrentTheme(newTheme);
    }

    /**
     * Title text is antialiased when the system property "swing.aatext" says so, or else when the
     * desktop's font hints ask for it.
     */
    public static boolean isTextAntialiasingEnabled()
    {
        String aa = PropertyReader.getProperty("swing.aatext");
        if (aa != null)
            return Boolean.parseBoolean(aa);
        Object hints = Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        Object value = hints instanceof Map ? ((Map<?, ?>)hints).get(RenderingHints.KEY_TEXT_ANTIALIASING) : null;
        return value != null && value != RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
               && value != RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT;
    }

    public String getName()
    {
        return "Alloy";
    }

    public String getID()
    {
        return "Alloy";
    }

    public String getDescription()
    {
        return "Metal with the project's theme and title pane settings";
    }

    public boolean getSupportsWindowDecorations()
    {
        return Boolean.parseBoolean(PropertyReader.getProperty("alloy.isLookAndFeelFrameDecoration"));
    }

    public void initialize()
    {
        super.initialize();
        JFrame.setDefaultLookAndFeelDecorated(getSupportsWindowDecorations());
        JDialog.setDefaultLookAndFeelDecorated(getSupportsWindowDecorations());
    }

    /** Metal calls this when it builds its defaults: the kept theme goes in first. */
    protected void createDefaultTheme()
    {
        if (theme != null)
            setCurrentTheme(theme);
        super.createDefaultTheme();
    }

    /** Keys the title pane and slider icons read that Metal lacks, each taken from a Metal key. */
    protected void initComponentDefaults(UIDefaults table)
    {
        super.initComponentDefaults(table);
        String[] alias = {
            "InternalFrame.restoreIcon", "InternalFrame.minimizeIcon",
            "AlloyTitlePane.iconifyButtonToolTipText", "InternalFrame.iconButtonToolTip",
            "AlloyTitlePane.maximizeButtonToolTipText", "InternalFrame.maxButtonToolTip",
            "AlloyTitlePane.restoreButtonToolTipText", "InternalFrame.restoreButtonToolTip",
            "AlloyTitlePane.closeButtonToolTipText", "InternalFrame.closeButtonToolTip",
            "AlloyTitlePane.restoreMnemonic", "InternalFrameTitlePane.restoreButton.mnemonic",
            "AlloyTitlePane.iconifyMnemonic", "InternalFrameTitlePane.minimizeButton.mnemonic",
            "AlloyTitlePane.maximizeMnemonic", "InternalFrameTitlePane.maximizeButton.mnemonic",
            "AlloyTitlePane.closeMnemonic", "InternalFrameTitlePane.closeButton.mnemonic",
            "Slider.thumbBorderColor", "controlDkShadow",
            "Slider.thumbBorderDisabledColor", "controlShadow",
            "Slider.thumbBackground", "control",
            "Slider.thumbBackgroundDisabled", "control",
            "Slider.select", "textHighlight",
            "Slider.rolloverIndicator", "Slider.focus",
        };
        for (int i = 0; i < alias.length; i += 2)
            putAlias(table, alias[i], alias[i + 1]);
        for (String name : new String[] { "iconify", "maximize", "restore", "close", "paletteClose" })
        {
            putAlias(table, "InternalFrame." + name + "RolloverIcon", "InternalFrame." + name + "Icon");
            putAlias(table, "InternalFrame." + name + "PressedIcon", "InternalFrame." + name + "Icon");
        }
    }

    /** The value is looked up when asked for, so it follows the locale and later changes. */
    private static void putAlias(UIDefaults table, String key, String source)
    {
        table.put(key, (UIDefaults.ActiveValue)t -> t.get(source));
    }
}
