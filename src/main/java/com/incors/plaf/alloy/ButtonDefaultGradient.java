/*
 * Builds the color set for a default button from the theme's accent color: two variants of that
 * color are derived and combined into a three-stop top-to-bottom gradient that replaces baseColor,
 * and the border comes from the theme. All the work happens in the constructor.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ColorUtils;
import com.incors.plaf.ColorSet;
import com.incors.plaf.GradientColor;
import com.incors.plaf.Gradient;

import java.awt.Color;

//----------------------------------------------------------------------------
//
// class ButtonDefaultGradient
//
//----------------------------------------------------------------------------
class ButtonDefaultGradient extends ColorSet
{
    private final ThemeHolder owner;
                              
    public ButtonDefaultGradient(ThemeHolder owner)
    {
        super(owner.theme.getAccentColor());
        this.owner = owner;
                
        Color color = baseColor;
        // Both dark and light are derived from the plain accent color read back from baseColor,
        // before baseColor is replaced below.
        Color dark  = ColorUtils.adjust(color, 0,0,0, -0.2f,0,-0.17f); 
        Color light = ColorUtils.adjust(color, 0,0,0, 0,0,0.03f); 
                
        Gradient topBottomGradient = new Gradient(
            new Color[] { color, light, dark },
            new float[] { 0.0f, 0.3f, 1.0f }
        );   
        baseColor = new GradientColor(color, topBottomGradient);                         
        
        borderColor = owner.theme.getBorderColor();
    }                           
}
