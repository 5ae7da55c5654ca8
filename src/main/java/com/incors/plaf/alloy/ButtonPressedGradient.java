/*
 * Builds the color set for a pressed button from the theme's base color, turning baseColor into a
 * three-stop gradient and taking the border from the theme. Its stops run dark, light, color at
 * 0.0, 0.7 and 1.0, the reverse of the default-button gradient, which puts color first and dark
 * last.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ColorUtils;
import com.incors.plaf.ColorSet;
import com.incors.plaf.GradientColor;
import com.incors.plaf.Gradient;

import java.awt.Color;

//----------------------------------------------------------------------------
//
// class ButtonPressedGradient
//
//----------------------------------------------------------------------------
class ButtonPressedGradient extends ColorSet
{
    private final ThemeHolder owner;
                              
    public ButtonPressedGradient(ThemeHolder owner)
    {
        super(owner.theme.getBaseColor());
        this.owner = owner;
                
        // Captures baseColor as the ColorSet constructor left it, before it is overwritten below.
        Color color = baseColor;
        Color light = ColorUtils.adjust(color, 0,0,0, 0,0,0.15f); 
        Color dark  = ColorUtils.adjust(color, 0,0,0, -0.3f,0,-0.05f); 
                
        Gradient topBottomGradient = new Gradient(
            new Color[] { dark, light, color },
            new float[] { 0.0f, 0.7f, 1.0f }
        );   
        baseColor = new GradientColor(color, topBottomGradient);                         
    
        borderColor = owner.theme.getBorderColor();
    }                           
}
