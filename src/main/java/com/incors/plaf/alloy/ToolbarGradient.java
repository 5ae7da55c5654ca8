/*
 * Builds the toolbar color set from the theme's base color. That color is first adjusted once and
 * then anchors light and dark variants and a three-stop gradient stored in baseColor; borderColor
 * comes from the theme.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ColorUtils;
import com.incors.plaf.ColorSet;
import com.incors.plaf.GradientColor;
import com.incors.plaf.Gradient;

import java.awt.Color;

//----------------------------------------------------------------------------
//
// class ToolbarGradient
//
//----------------------------------------------------------------------------
class ToolbarGradient extends ColorSet
{
    private final ThemeHolder owner;
                              
    public ToolbarGradient(ThemeHolder owner)
    {
        super(owner.theme.getBaseColor());
        this.owner = owner;

        Color color = baseColor;
        // Light, dark and the GradientColor are all built from this adjusted color, not the theme
        // color, so changing this offset shifts the whole gradient.
        color = ColorUtils.adjust(color, 0,0,0, 0,0,0.5f); 
        
        Color light = ColorUtils.adjust(color, 0,0,0, 0,0,0.08f); 
        Color dark  = ColorUtils.adjust(color, 0,0,0, -0.3f,0,-0.08f); 
                
        Gradient topBottomGradient = new Gradient(
            new Color[] { dark, light, color },
            new float[] { 0.0f, 0.7f, 1.0f }
        );   
        baseColor = new GradientColor(color, topBottomGradient);                         
    
        borderColor = owner.theme.getBorderColor();
    }                           
}
