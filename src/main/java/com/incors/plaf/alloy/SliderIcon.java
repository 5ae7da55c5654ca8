/*
 * Paints a slider thumb by stacking image layers that are loaded lazily from PNG resources and
 * recolored with UIManager slider colors. The constructor only records orientation. The first
 * paintIcon call whose area hits the clip triggers loadIcons, which picks a resource prefix, loads
 * six images and replaces each with a colorized copy. paintIcon then draws background, border and
 * tip, plus a rollover layer when AlloySliderUI reports the slider as rolled over; when the
 * component is disabled it draws the two disabled layers instead. Width and height swap with
 * orientation.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.util.ImageColorizer;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

//----------------------------------------------------------------------------
//
// class SliderIcon
//
//----------------------------------------------------------------------------
class SliderIcon implements Icon, Serializable, UIResource
{
    private       Icon  borderIcon;
    private       Icon  borderDisabledIcon;
    private       Icon  backgroundIcon;
    private       Icon  backgroundDisabledIcon;
    private       Icon  tipIcon;
    private       Icon  rolloverIcon;

    /**
     * paintIcon sets this after loadIcons returns; loadIcons itself only reads it.
     */
    private       boolean loaded = false;

    /**
     * Vertical icons are longSize wide and shortSize tall, and horizontal ones the reverse, so a
     * vertical thumb is 17 by 13 pixels.
     */
    private final int shortSize = 13;
    private final int longSize = 17;
    private final int longSizeAlt = 17;
    private final int shortSizeAlt = 13;
        
    private final boolean vertical;
    private final boolean inverted;
        
    public SliderIcon(boolean vertical, boolean inverted)
    {
        //            
        // Construct a slider icon for the specified orientation
        //
        this.vertical = vertical;
        this.inverted = inverted;
    }
        
    private synchronized void loadIcons()
    {                                      
        // With ThemeHolder.fallThrough set, every orientation uses the SliderH prefix. Otherwise
        // vertical inverted icons use SliderV, vertical non-inverted ones use SliderVR2L, and
        // horizontal ones use SliderH.
        boolean rightToLeft = ThemeHolder.fallThrough;
        String orient;
    
        if( loaded )
            return;
            
        if( vertical )
        {
            if( inverted )
            {
                orient = (rightToLeft) ? "icons/SliderH"    : "icons/SliderV";
            } 
            else 
            {
                orient = (rightToLeft) ? "icons/SliderH"    : "icons/SliderVR2L";
            }
        }
        else
        {
            orient = "icons/SliderH";
        }
        
        // Each file name is the prefix plus a suffix, so a vertical inverted icon loads
        // icons/SliderVBorder.png, icons/SliderVBorderDisabled.png and so on.
        borderIcon             = AlloyIconFactory.getImageIcon(orient + "Border.png");
        borderDisabledIcon     = AlloyIconFactory.getImageIcon(orient + "BorderDisabled.png");
        backgroundIcon         = AlloyIconFactory.getImageIcon(orient + "Background.png");
        backgroundDisabledIcon = AlloyIconFactory.getImageIcon(orient + "BackgroundDisabled.png");
        tipIcon                = AlloyIconFactory.getImageIcon(orient + "Tip.png");
        rolloverIcon           = AlloyIconFactory.getImageIcon(orient + "Rollover.png");                                                                
                                
        ImageColorizer t;                                        

        // Each image is recolored with its own UIManager color. The casts need the factory to have
        // returned ImageIcon instances; otherwise a ClassCastException ends loading and leaves
        // loaded false.
        t = new ImageColorizer(UIManager.getColor("Slider.thumbBorderDisabledColor"));
        borderDisabledIcon = new ImageIcon(t.colorize(((ImageIcon)borderDisabledIcon).getImage()));

        t = new ImageColorizer(UIManager.getColor("Slider.thumbBackgroundDisabled"));
        backgroundDisabledIcon = new ImageIcon(t.colorize(((ImageIcon)backgroundDisabledIcon).getImage()));
                                
        t = new ImageColorizer(UIManager.getColor("Slider.thumbBorderColor"));
        borderIcon = new ImageIcon(t.colorize(((ImageIcon)borderIcon).getImage()));

        t = new ImageColorizer(UIManager.getColor("Slider.thumbBackground"));
        backgroundIcon = new ImageIcon(t.colorize(((ImageIcon)backgroundIcon).getImage()));

        t = new ImageColorizer(UIManager.getColor("Slider.select"));
        tipIcon = new ImageIcon(t.colorize(((ImageIcon)tipIcon).getImage()));
                                                                  
        t = new ImageColorizer(UIManager.getColor("Slider.rolloverIndicator"));
        rolloverIcon = new ImageIcon(t.colorize(((ImageIcon)rolloverIcon).getImage()));
    }
      
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // only load icons when we need 'em
        if( (vertical && (g.hitClip(x,y,longSize,shortSize))  == false) ||
            (!vertical && (g.hitClip(x,y,shortSize,longSize)) == false) ) 
        {
            return;
        }

        if ( ! loaded )
        {
            loadIcons();
            loaded = true;            
        }
            
        if( c.isEnabled() )
        {
            // no rollover unless the slider uses AlloySliderUI 
            //  and that UI reports the slider as rolled over
            
            boolean rollover = false;
            
            // The cast requires the component to be a JSlider; under any other UI, rollover stays
            // false.
            if( ((JSlider)c).getUI() instanceof AlloySliderUI )
                rollover = AlloySliderUI.isRolloverComponent(c);
                                                        
            // enabled
            backgroundIcon.paintIcon(c, g, x, y);
            borderIcon.paintIcon(c, g, x, y);
                                        
            tipIcon.paintIcon(c, g, x, y);
            if( rollover )
            {
                rolloverIcon.paintIcon(c, g, x, y);
                // With fallThrough set, the disabled layers are also drawn over the rollover
                // layer.
                if (ThemeHolder.fallThrough)
                {
                    backgroundDisabledIcon.paintIcon(c, g, x, y);
                    borderDisabledIcon.paintIcon(c, g, x, y);
                }
            }                
            
        }
        else
        {
            // disabled                    
            backgroundDisabledIcon.paintIcon(c, g, x, y);
            borderDisabledIcon.paintIcon(c, g, x, y);
        }
    }

    public int getIconWidth()
    {
        if( vertical )
            return longSize;
        else
            return shortSize;
    }

    public int getIconHeight()
    {                            
        if( vertical )
            return shortSize;
        else            
            return longSize;
    }
}
