/*
 * Paints a full-width track, then a fill whose width is proportional to the value, then a
 * half-height white gradient over that fill.
 */
package com.welvifen.launcher.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JProgressBar;

/**
 * Progress bar painted as a rounded dark track with a glossy blue fill.
 */
public class GlassyProgressBar extends JProgressBar {
    private static final Color TRACK_COLOR = new Color(40, 44, 52);
    private static final Color FILL_COLOR = new Color(10, 97, 255); // #0a61ff

    public GlassyProgressBar(int min, int max) {
        super(min, max);
        setOpaque(false);
        setBorderPainted(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy so the antialiasing hint and gradient paint stay out of later painting;
        // the copy is released at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int width = getWidth();
        int height = getHeight();

        g2d.setColor(TRACK_COLOR);
        // An arc equal to the height gives fully rounded ends.
        g2d.fillRoundRect(0, 0, width, height, height, height);

        int range = getMaximum() - getMinimum();
        // The long cast keeps width times value from overflowing int, and an empty range gives no
        // fill; width 300, range 0 to 100 and value 40 give a 120-pixel fill.
        int fillWidth = range == 0 ? 0 : (int) ((long) width * (getValue() - getMinimum()) / range);
        if (fillWidth > 0) {
            g2d.setColor(FILL_COLOR);
            g2d.fillRoundRect(0, 0, fillWidth, height, height, height);
            // Gloss: a white highlight fading out towards the middle of the bar.
            g2d.setPaint(new GradientPaint(0, 0, new Color(255, 255, 255, 110),
                    0, height / 2f, new Color(255, 255, 255, 0)));
            g2d.fillRoundRect(0, 0, fillWidth, height / 2, height, height);
        }
        g2d.dispose();
    }
}
