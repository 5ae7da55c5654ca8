// Stand-in for com.incors.plaf.GradientColor; written for this project from its callers.
package com.incors.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;

/**
 * A colour that acts as its plain colour wherever a Color is used, and paints its gradient from
 * top to bottom when asked to paint an area.
 */
public class GradientColor extends Color implements PaintableColor
{
    private final Gradient gradient;

    public GradientColor(Color plain, Gradient gradient)
    {
        super(plain.getRGB(), true);
        this.gradient = gradient;
    }

    public void paintArea(Graphics g, int x, int y, int w, int h)
    {
        if (w <= 0 || h <= 0)
            return;
        if (h < 2 || !(g instanceof Graphics2D))
        {
            Color old = g.getColor();
            g.setColor(this);
            g.fillRect(x, y, w, h);
            g.setColor(old);
            return;
        }
        Graphics2D g2 = (Graphics2D)g;
        Paint old = g2.getPaint();
        g2.setPaint(new LinearGradientPaint(x, y, x, y + h, gradient.getFractions(), gradient.getColors()));
        g2.fillRect(x, y, w, h);
        g2.setPaint(old);
    }
}
