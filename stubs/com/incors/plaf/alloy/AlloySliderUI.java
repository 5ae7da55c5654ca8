// Stand-in for com.incors.plaf.alloy.AlloySliderUI; written for this project from its callers.
package com.incors.plaf.alloy;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.metal.MetalSliderUI;

/** Metal's slider UI that also tracks whether the mouse is over the slider. */
public class AlloySliderUI extends MetalSliderUI
{
    private static final String ROLLOVER = "AlloySliderUI.rollover";

    private final MouseAdapter rolloverTracker = new MouseAdapter()
    {
        public void mouseEntered(MouseEvent e)
        {
            setRollover(e.getComponent(), true);
        }

        public void mouseExited(MouseEvent e)
        {
            setRollover(e.getComponent(), false);
        }
    };

    protected void installListeners(JSlider slider)
    {
        super.installListeners(slider);
        slider.addMouseListener(rolloverTracker);
    }

    protected void uninstallListeners(JSlider slider)
    {
        super.uninstallListeners(slider);
        slider.removeMouseListener(rolloverTracker);
        setRollover(slider, false);
    }

    public static boolean isRolloverComponent(Component c)
    {
        return c instanceof JComponent && Boolean.TRUE.equals(((JComponent)c).getClientProperty(ROLLOVER));
    }

    private static void setRollover(Component c, boolean rollover)
    {
        ((JComponent)c).putClientProperty(ROLLOVER, rollover);
        c.repaint();
    }
}
