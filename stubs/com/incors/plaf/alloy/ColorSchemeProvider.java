// Stand-in for com.incors.plaf.alloy.ColorSchemeProvider; written for this project from its callers.
package com.incors.plaf.alloy;

/** Gives the title colour schemes their theme. */
class ColorSchemeProvider extends ThemeHolder
{
    ColorSchemeProvider(AlloyTheme theme)
    {
        super(theme);
    }
}
