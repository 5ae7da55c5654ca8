// Stand-in for com.incors.plaf.alloy.AlloyTheme; written for this project from its callers.
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ColorUtils;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalTheme;

/**
 * A Metal theme built from a few colours. Border, bevel highlight and shadow are derived from
 * the base colour; fonts come from a font theme, or Metal's defaults when there is none.
 */
public class AlloyTheme extends DefaultMetalTheme
{
    private final ColorUIResource primary, darkPrimary, secondary, accent, base, border, highlight, shadow;
    private final ColorUIResource arrow, desktop, rollover, focus;
    private final MetalTheme fonts;

    /**
     * primary: title bars; secondary: selections and the secondary title colour; accent: scroll
     * bars and default buttons; base: control background; arrow: arrow buttons; rollover: the
     * rollover indicator; focus: the focus mark.
     */
    public AlloyTheme(Color primary, Color secondary, Color accent, Color base, Color arrow,
                      Color desktop, Color rollover, Color focus, MetalTheme fonts)
    {
        this.primary = new ColorUIResource(primary);
        this.darkPrimary = new ColorUIResource(ColorUtils.adjust(primary, 0, 0, 0, 0, 0, -0.3f));
        this.secondary = new ColorUIResource(secondary);
        this.accent = new ColorUIResource(accent);
        this.base = new ColorUIResource(base);
        this.border = new ColorUIResource(ColorUtils.adjust(base, 0, 0, 0, 0, 0, -0.55f));
        this.highlight = new ColorUIResource(ColorUtils.adjust(base, 0, 0, 0, 0, 0, 0.8f));
        this.shadow = new ColorUIResource(ColorUtils.adjust(base, 0, 0, 0, 0, 0, -0.3f));
        this.arrow = new ColorUIResource(arrow);
        this.desktop = new ColorUIResource(desktop);
        this.rollover = new ColorUIResource(rollover);
        this.focus = new ColorUIResource(focus);
        this.fonts = fonts;
    }

    public String getName()
    {
        return "Custom";
    }

    public Color getPrimaryColor()   { return primary; }
    public Color getSecondaryColor() { return secondary; }
    public Color getAccentColor()    { return accent; }
    public Color getBaseColor()      { return base; }
    public Color getBorderColor()    { return border; }
    public Color getHighlightColor() { return highlight; }
    public Color getShadowColor()    { return shadow; }

    // Metal's palette: primaries are the selection/title blues, secondaries the control greys.
    protected ColorUIResource getPrimary1()   { return darkPrimary; }
    protected ColorUIResource getPrimary2()   { return primary; }
    protected ColorUIResource getPrimary3()   { return accent; }
    protected ColorUIResource getSecondary1() { return border; }
    protected ColorUIResource getSecondary2() { return shadow; }
    protected ColorUIResource getSecondary3() { return base; }

    public ColorUIResource getDesktopColor()            { return desktop; }
    public ColorUIResource getTextHighlightColor()      { return secondary; }
    public ColorUIResource getHighlightedTextColor()    { return getWhite(); }
    public ColorUIResource getMenuSelectedBackground()  { return secondary; }
    public ColorUIResource getMenuSelectedForeground()  { return getWhite(); }
    public ColorUIResource getFocusColor()              { return focus; }

    public FontUIResource getControlTextFont() { return fonts != null ? fonts.getControlTextFont() : super.getControlTextFont(); }
    public FontUIResource getSystemTextFont()  { return fonts != null ? fonts.getSystemTextFont() : super.getSystemTextFont(); }
    public FontUIResource getUserTextFont()    { return fonts != null ? fonts.getUserTextFont() : super.getUserTextFont(); }
    public FontUIResource getMenuTextFont()    { return fonts != null ? fonts.getMenuTextFont() : super.getMenuTextFont(); }
    public FontUIResource getWindowTitleFont() { return fonts != null ? fonts.getWindowTitleFont() : super.getWindowTitleFont(); }
    public FontUIResource getSubTextFont()     { return fonts != null ? fonts.getSubTextFont() : super.getSubTextFont(); }

    public void addCustomEntriesToTable(UIDefaults table)
    {
        super.addCustomEntriesToTable(table);
        table.put("Slider.rolloverIndicator", rollover);
        table.put("ComboBox.buttonBackground", arrow);
    }
}
