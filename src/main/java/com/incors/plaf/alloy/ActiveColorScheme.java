/*
 * Derives the active-state color scheme from the owner's theme: shades of the theme's primary
 * color, made with ColorUtils.adjust, become the stops of gradients that replace primaryColor and
 * fill the bright, reverse, shadow and secondary gradients, while the secondary gradient comes
 * from the theme's secondary color.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.ColorScheme;
import com.incors.plaf.Gradient;
import com.incors.plaf.GradientColor;
import com.incors.plaf.alloy.util.ColorUtils;

import java.awt.Color;

class ActiveColorScheme extends ColorScheme
{
    private final ColorSchemeProvider owner;

    public ActiveColorScheme(ColorSchemeProvider owner)
    {
	super(owner.theme.getPrimaryColor());

        this.owner = owner;

        // Captured before primaryColor is replaced by a gradient below, so every shade and every
        // gradient base uses the plain color set by the superclass constructor.
        Color _0 = this.primaryColor;
        Color _1 = ColorUtils.adjust(_0, 0, 0, 0, +0.0f, +0.06f, +0);
        Color _2 = ColorUtils.adjust(_0, 0, 0, 0, +0.0f, +0.12f, +0);
        Color _3 = ColorUtils.adjust(_0, 0, 0, 0, +0.0f, +0.08f, +0);
        Color _4 = ColorUtils.adjust(_0, 0, 0, 0, +0.0f, +0.14f, +0);
        Color _5 = ColorUtils.adjust(_0, 0, 0, 0, -0.4f, -0.1f, +0);
        Color _29 = ColorUtils.adjust(_0, 0, 0, 0, -0.5f, -0.12f, +0);

        Color _30 = ColorUtils.adjust(_0, 0, 0, 0, -0.4f, +0.0f, -0.15f);

        Color _31 = ColorUtils.adjust(_0, 0, 0, 0, -0.7f, +0.0f, -0.3f);

        // Four stops at 0, 25%, 60% and the end: _2, then _1, the plain color, and _5 last.
        Gradient gp1 = new Gradient(new Color[] {_2,_1,_0,_5}, new float[] {0, .25f, .6f, 1});
        this.primaryColor = new GradientColor(_0, gp1);

        gp1 = new Gradient(new Color[] {_4,_3,_0,_29}, new float[] {0, .25f, .6f, 1});
        brightGradient = new GradientColor(_0, gp1);

        gp1 = new Gradient(new Color[] {_5,_0,_1}, new float[] {0, .7f, 1});
        reverseGradient = new GradientColor(_0,gp1);

       	gp1 = new Gradient(new Color[] {_31,_30}, new float[] {0, 1});
        shadowGradient = new GradientColor(_0,gp1);

        this.secondaryColor = owner.theme.getSecondaryColor();
        Color _226 = ColorUtils.adjust(secondaryColor, 0, 0, 0, -0.3f, 0, -0.1f);
        Gradient gp = new Gradient(new Color[] {_226,secondaryColor}, new float[] {0, .7f});
        this.secondaryGradient = new GradientColor(secondaryColor, gp);
    }
}
