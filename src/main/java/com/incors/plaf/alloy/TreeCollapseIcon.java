/*
 * Paints an 18 by 18 collapsed-node tree icon, choosing a left-to-right or right-to-left image
 * from the component's orientation. Both images are loaded through AlloyIconFactory on the first
 * paint whose area hits the clip. The loaded flag stops later paints from loading them again.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.OrientationUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.plaf.UIResource;

//---------------------------------------------------------------------------
//
// TreeCollapseIcon
//
// This class supports RTL orientations
//
//----------------------------------------------------------------------------
class TreeCollapseIcon implements Icon, Serializable, UIResource
{
    private Icon  collapsedIcon; 
    private Icon  collapsedR2LIcon; 

    private final int width  = 18;
    private final int height = 18;

    private boolean loaded = false;
    
    /**
     * Private with no body; the images are read on first paint, not here.
     */
    private TreeCollapseIcon()
    {                                   
    }
            
    private synchronized void loadIcons()
    {
        if( loaded )
            return;

        this.collapsedIcon = AlloyIconFactory.getIcon("icons/TreeCollapsed.png");
        this.collapsedR2LIcon = AlloyIconFactory.getIcon("icons/TreeCollapsedR2L.png");
    }      

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // only load icons when we need 'em
        if( g.hitClip(x,y,width,height) == false )
            return;

        if( ! loaded )
        {
            loadIcons();
            loaded = true;            
        }
                     
        boolean leftToRight = OrientationUtils.isLeftToRight( c );
        if (leftToRight)
        {
            this.collapsedIcon.paintIcon(c, g, x, y);
            // With ThemeHolder.fallThrough set, the right-to-left image is drawn over the
            // left-to-right one.
            if (!ThemeHolder.fallThrough) return;
        }
        this.collapsedR2LIcon.paintIcon(c, g, x, y);
    }

    public int getIconWidth()
    {
        return width;
    }

    public int getIconHeight()
    {
        return height;
    }
}
