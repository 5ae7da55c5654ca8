// Stand-in for com.incors.plaf.alloy.AlloyIconFactory; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons by resource name, relative to this package. A missing image is replaced by a blank
 * (transparent) one of the size its icon expects: 18x18 for the tree icons, 13x17 for the
 * horizontal slider images and 17x13 for the vertical ones, 16x16 otherwise.
 */
final class AlloyIconFactory
{
    private AlloyIconFactory()
    {
    }

    static Icon getIcon(String name)
    {
        return getImageIcon(name);
    }

    static ImageIcon getImageIcon(String name)
    {
        URL url = AlloyIconFactory.class.getResource(name);
        if (url != null)
            return new ImageIcon(url);
        int w = 16, h = 16;
        if (name.contains("Tree"))
            w = h = 18;
        else if (name.contains("SliderH"))
        {
            w = 13;
            h = 17;
        }
        else if (name.contains("SliderV"))
        {
            w = 17;
            h = 13;
        }
        return new ImageIcon(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB));
    }
}
