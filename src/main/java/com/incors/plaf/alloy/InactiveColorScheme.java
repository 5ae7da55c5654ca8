/*
 * Builds the inactive-state scheme: the theme's primary color becomes a two-stop gradient running
 * from shade _2 to shade _1, and the secondary color is taken unchanged from the theme.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.ColorScheme;
import com.incors.plaf.Gradient;
import com.incors.plaf.GradientColor;
import com.incors.plaf.alloy.util.ColorUtils;

import java.awt.Color;

class InactiveColorScheme extends ColorScheme
{
    private final ColorSchemeProvider owner;

    public InactiveColorScheme(ColorSchemeProvider owner)
    {
	super(owner.theme.getPrimaryColor());

        this.owner = owner;

        Color _0 = this.primaryColor;

        Color _1 = ColorUtils.adjust(_0, 0, 0, 0, -0.1f, +0.0f, -0.05f);
        Color _2 = ColorUtils.adjust(_0, 0, 0, 0, +0.0f, +0.0f, +0.07f);

        Gradient gp1 = new Gradient(new Color[] {_2,_1}, new float[] {0, 1});
        this.primaryColor = new GradientColor(_0, gp1);

        this.secondaryColor = owner.theme.getSecondaryColor();
    }
}
