// Stand-in for com.incors.plaf.alloy.themes.custom.CustomThemeFactory; written for this project from its callers.
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.CustomFontTheme;

import java.awt.Color;

public final class CustomThemeFactory
{
    private CustomThemeFactory()
    {
    }

    /**
     * contrast: accent (scroll bars, default buttons, light title shade); standard: control
     * background; arrow: arrow buttons; frame: title bars; desktop: desktop; selection:
     * selections; rollover: rollover indicator; highlight: focus mark.
     */
    public static AlloyTheme createTheme(Color contrast, Color standard, Color arrow, Color frame, Color desktop,
                                         Color selection, Color rollover, Color highlight, CustomFontTheme fonts)
    {
        return new AlloyTheme(frame, selection, contrast, standard, arrow, desktop, rollover, highlight, fonts);
    }
}
