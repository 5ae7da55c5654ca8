// Stand-in for com.incors.plaf.alloy.themes.CustomFontTheme; written for this project from its callers.
package com.incors.plaf.alloy.themes;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Fonts of one family for a theme: the first of the given families that is installed, else
 * "Dialog". controlSize is for controls, menus and window titles (bold); textSize for user and
 * system text, with sub text two points smaller.
 */
public class CustomFontTheme extends DefaultMetalTheme
{
    private final FontUIResource controlFont, titleFont, textFont, subFont;

    public CustomFontTheme(String[] families, int controlSize, int textSize)
    {
        String family = Font.DIALOG;
        String[] installed = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        search:
        for (String wanted : families == null ? new String[0] : families)
            for (String name : installed)
                if (name.equalsIgnoreCase(wanted))
                {
                    family = name;
                    break search;
                }
        controlFont = new FontUIResource(family, Font.PLAIN, controlSize);
        titleFont = new FontUIResource(family, Font.BOLD, controlSize);
        textFont = new FontUIResource(family, Font.PLAIN, textSize);
        subFont = new FontUIResource(family, Font.PLAIN, Math.max(textSize - 2, 8));
    }

    public String getName()
    {
        return "Custom fonts";
    }

    public FontUIResource getControlTextFont() { return controlFont; }
    public FontUIResource getMenuTextFont()    { return controlFont; }
    public FontUIResource getWindowTitleFont() { return titleFont; }
    public FontUIResource getSystemTextFont()  { return textFont; }
    public FontUIResource getUserTextFont()    { return textFont; }
    public FontUIResource getSubTextFont()     { return subFont; }
}
