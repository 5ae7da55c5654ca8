/*
 * Builds the scroll bar color set by blending the theme's accent color with the theme's highlight
 * and shadow colors. It then fills three gradient fields, baseColor, bottomColor and outerColor,
 * each a GradientColor keyed on the plain accent color. borderColor comes straight from the theme.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ColorUtils;
import com.incors.plaf.ColorSet;
import com.incors.plaf.GradientColor;
import com.incors.plaf.Gradient;

import java.awt.Color;

//----------------------------------------------------------------------------
//
// class ScrollBarGradient
//
//----------------------------------------------------------------------------
class ScrollBarGradient extends ColorSet
{
    private final ThemeHolder owner;
                              
    public ScrollBarGradient(ThemeHolder owner)
    {
        super(owner.theme.getAccentColor());
        this.owner = owner;        
        
        Color color = baseColor;
        // The three blends pass weights 48, 32 and 80 to ColorUtils.blend; outgrad differs from
        // light only in its weight.
        Color light   = ColorUtils.blend(owner.theme.getHighlightColor(), color, 48);
        Color stroke  = ColorUtils.blend(owner.theme.getShadowColor(), color, 32);
        Color outgrad = ColorUtils.blend(owner.theme.getHighlightColor(), color, 80);
                
        Gradient topGradient = new Gradient(
            new Color[] { color, light, stroke },
            new float[] { 0.0f, 0.2f, 1.0f }
        );   
        baseColor = new GradientColor(color, topGradient);                         
                
        // Mirrors topGradient: the colors are reversed and the 0.2 stop becomes 1.0 - 0.2 = 0.8,
        // so stroke sits at 0.0 and color at 1.0.
        Gradient bottomGradient = new Gradient(
            new Color[] { stroke, light, color },
            new float[] { 0.0f, 0.8f, 1.0f }
        );  
        bottomColor = new GradientColor(color, bottomGradient);                         
    
        borderColor = owner.theme.getBorderColor();
            
        Gradient outerGradient = new Gradient(
            new Color[] { color, outgrad, stroke },
            new float[] { 0.0f, 0.2f, 1.0f }
        );   
        outerColor = new GradientColor(color, outerGradient);                         
    }                           
}
