/*
 * Builds the tab color set from the theme's base color with the same light and dark offsets and
 * the same two gradients as the menu set. baseColor spans light, color and dark at 0.0, 0.3 and
 * 1.0, and outerColor uses the same colors at 0.1, 0.4 and 1.0. fillColor is a fresh theme lookup
 * of the base color and borderColor the theme border.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ColorUtils;
import com.incors.plaf.ColorSet;
import com.incors.plaf.GradientColor;
import com.incors.plaf.Gradient;

import java.awt.Color;

//----------------------------------------------------------------------------
//
// class TabGradient
//
//----------------------------------------------------------------------------
class TabGradient extends ColorSet
{
    private final ThemeHolder owner;
                              
    public TabGradient(ThemeHolder owner)
    {
        super(owner.theme.getBaseColor());
        this.owner = owner;
            
        Color color = baseColor;
                    
        // Both variants derive from the plain base color, not from each other.
        Color light   = ColorUtils.adjust(color, 0,0,0, 0,0.02f,0.1f);
        Color dark    = ColorUtils.adjust(color, 0,0,0, -0.6f,0,-0.15f);
                
        Gradient topGradient = new Gradient(
            new Color[] { light, color, dark },
            new float[] { 0.0f, 0.3f, 1.0f }
        );   
        baseColor = new GradientColor(color, topGradient);                         
    
        fillColor = owner.theme.getBaseColor();
        borderColor = owner.theme.getBorderColor();
            
        Gradient outerGradient = new Gradient(
            new Color[] { light, color, dark },
            new float[] { 0.1f, 0.4f, 1.0f }
        );   
        outerColor = new GradientColor(color, outerGradient);                         
    }                           
}
