/*
 * Builds a separator color set from caller-supplied fill and border colors rather than theme
 * lookups, though borderColor is still taken from the theme. Each input gets an adjusted partner
 * and a two-stop gradient that ends at 0.9. baseColor becomes a gradient from the border color to
 * its light variant, and fillColor one from fill to fillDark.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ColorUtils;
import com.incors.plaf.ColorSet;
import com.incors.plaf.GradientColor;
import com.incors.plaf.Gradient;

import java.awt.Color;

//----------------------------------------------------------------------------
//
// class SeparatorGradient
//
//----------------------------------------------------------------------------
class SeparatorGradient extends ColorSet
{
    private final ThemeHolder owner;
                              
    public SeparatorGradient(ThemeHolder owner, Color fill, Color border)
    {
        super(border);
        this.owner = owner;
                
        Color color = baseColor;
        Color light = ColorUtils.adjust(color, 0,0,0, -0.1f,0,-0.15f);
        Color fillLight = fill;
        Color fillDark  = ColorUtils.adjust(fill, 0,0,0, -0.2f,0,-0.25f);
        
        Gradient topGradient = new Gradient(
            new Color[] { color, light },
            new float[] { 0.0f, 0.9f }
        );   
        // Unlike the other sets, the plain color of this GradientColor is the derived light
        // variant, not the input color; fillColor likewise uses fillDark.
        baseColor = new GradientColor(light, topGradient);                         


        Gradient outerGradient = new Gradient(
            new Color[] { fillLight, fillDark },
            new float[] { 0.0f, 0.9f }
        );   
        fillColor = new GradientColor(fillDark, outerGradient);                         
    
        borderColor = owner.theme.getBorderColor();
    }                           
}
