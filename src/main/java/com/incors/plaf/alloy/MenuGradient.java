/*
 * Builds the menu color set from the theme's base color. Light and dark variants feed two
 * gradients that use the same colors at different positions, one stored in baseColor and one in
 * outerColor. fillColor keeps the plain color and borderColor comes from the theme.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ColorUtils;
import com.incors.plaf.ColorSet;
import com.incors.plaf.GradientColor;
import com.incors.plaf.Gradient;

import java.awt.Color;

//----------------------------------------------------------------------------
//
// class MenuGradient
//
//----------------------------------------------------------------------------
class MenuGradient extends ColorSet
{
    private final ThemeHolder owner;
                              
    public MenuGradient(ThemeHolder owner)
    {
        super(owner.theme.getBaseColor());
        this.owner = owner;        
                    
        Color color   = baseColor;
        Color light   = ColorUtils.adjust(color, 0,0,0, 0,0.02f,0.1f);
        Color dark    = ColorUtils.adjust(color, 0,0,0, -0.6f,0,-0.15f);

        Gradient topGradient = new Gradient(
            new Color[] { light, color, dark },
            new float[] { 0.0f, 0.3f, 1.0f }
        );   
        baseColor = new GradientColor(color, topGradient);                         

        fillColor = color;
    
        borderColor = owner.theme.getBorderColor();

        // Uses the same three colors as topGradient, but the first two stops move from 0.0 and 0.3
        // to 0.1 and 0.4.
        Gradient outerGradient = new Gradient(
            new Color[] { light, color, dark },
            new float[] { 0.1f, 0.4f, 1.0f }
        );   
        outerColor = new GradientColor(color, outerGradient);                         
    }                           
}
