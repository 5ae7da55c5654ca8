// Stand-in for com.incors.plaf.alloy.ThemeHolder; written for this project from its callers.
package com.incors.plaf.alloy;

/** Gives the colour sets their theme. */
class ThemeHolder
{
    /** When set, orientation-dependent icons also paint their right-to-left layers. */
    static boolean fallThrough = false;

    final AlloyTheme theme;

    ThemeHolder(AlloyTheme theme)
    {
        this.theme = theme;
    }
}
