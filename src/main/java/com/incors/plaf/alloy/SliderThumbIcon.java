/*
 * Chooses between two vertical SliderIcon instances by the component's orientation: the inverted
 * one for left-to-right components and the non-inverted one otherwise. Size is always reported
 * from the left-to-right icon; both are vertical, so both measure 17 by 13.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.OrientationUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

//----------------------------------------------------------------------------
//
// class SliderThumbIcon
//
//----------------------------------------------------------------------------
class SliderThumbIcon implements Icon, Serializable, UIResource
{
    private final Icon sliderIcon;
    private final Icon sliderIconR2L;
    
    private SliderThumbIcon()
    {
        //            
        // Construct the slider icons for both orientations
        //

        this.sliderIcon    = new SliderIcon(true, true);
        this.sliderIconR2L = new SliderIcon(true, false);
    }
      
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        boolean leftToRight = OrientationUtils.isLeftToRight( c );
        if (leftToRight)
        {
            this.sliderIcon.paintIcon(c, g, x, y);
            // Without ThemeHolder.fallThrough, a left-to-right component gets only sliderIcon;
            // with it, sliderIconR2L is painted over it as well.
            if (!ThemeHolder.fallThrough) return;
        }
        this.sliderIconR2L.paintIcon(c, g, x, y);
    }

    public int getIconWidth()
    {                  
        return sliderIcon.getIconWidth();
    }

    public int getIconHeight()
    {                               
        return sliderIcon.getIconHeight();
    }
}
