// Stand-in for com.incors.plaf.ColorScheme; written for this project from its callers.
package com.incors.plaf;

import java.awt.Color;

/** Title colours; subclasses derive them from the primary colour. */
public class ColorScheme
{
    protected Color primaryColor;
    protected Color secondaryColor;
    protected Color brightGradient;
    protected Color reverseGradient;
    protected Color shadowGradient;
    protected Color secondaryGradient;

    public ColorScheme(Color primaryColor)
    {
        this.primaryColor = primaryColor;
    }
}
