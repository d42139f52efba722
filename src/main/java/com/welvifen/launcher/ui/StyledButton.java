/*
 * Draws a Swing button in one of two looks chosen once at construction. A primary button is
 * painted by a custom UI as a rounded gold-to-orange gradient with shine, shadow and hover
 * highlights. A secondary button is drawn by the standard UI on a flat grey background with a thin
 * border. A mouse listener keeps the isHovered flag and the text or background colours in step
 * with the pointer, and the primary painter reads that flag on every repaint. Overriding
 * setEnabled swaps in greyed colours and a default cursor while disabled and restores the normal
 * ones when re-enabled.
 */
package com.welvifen.launcher.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Styled button with hover effects and custom appearance
 * Primary buttons have a gold-to-orange gradient
 */
public class StyledButton extends JButton {

    private static final Color PRIMARY_COLOR = new Color(10, 97, 255);
    private static final Color PRIMARY_HOVER = new Color(51, 136, 255);
    private static final Color SECONDARY_COLOR = new Color(60, 63, 70);
    private static final Color SECONDARY_HOVER = new Color(80, 83, 90);
    private static final Color DISABLED_COLOR = new Color(40, 43, 50);

    private static final Color TEXT_COLOR = Color.WHITE;
    private static final Color DISABLED_TEXT_COLOR = new Color(100, 100, 100);

    /**
     * Fixed at construction; it decides both the painting path in setupButton and which colours
     * the hover and enable handlers apply.
     */
    private final boolean isPrimary;
    private Color normalColor;
    private Color hoverColor;
    /**
     * Written by the mouse listener and read by the primary painter, which checks it together with
     * isEnabled() before drawing the hover look.
     */
    private boolean isHovered = false;

    public StyledButton(String text, boolean isPrimary) {
        super(text);
        this.isPrimary = isPrimary;

        if (isPrimary) {
            this.normalColor = PRIMARY_COLOR;
            this.hoverColor = PRIMARY_HOVER;
        } else {
            this.normalColor = SECONDARY_COLOR;
            this.hoverColor = SECONDARY_HOVER;
        }

        setupButton();
    }

    public StyledButton(String text) {
        this(text, false);
    }

    private void setupButton() {
        // Primary text starts black to stand out on the light gradient and turns white only while
        // hovered.
        setForeground(isPrimary ? Color.BLACK : TEXT_COLOR);
        setBackground(normalColor);
        setFont(new Font("Arial", Font.BOLD, 20));
        setFocusPainted(false);
        setBorderPainted(false);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setPreferredSize(new Dimension(120, 80));

        if (isPrimary) {
            // With the content area unfilled and the button non-opaque, the standard UI paints no
            // background, so the gradient from the custom paint method is the only fill.
            setContentAreaFilled(false);
            setOpaque(false);
            setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
            setUI(new BasicButtonUI() {
                @Override
                public void paint(Graphics g, JComponent c) {
                    // Works on a copy of the graphics so the hints, paint and stroke set here do
                    // not carry over into super.paint, which draws the text with the original
                    // context.
                    Graphics2D g2d = (Graphics2D) g.create();
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                    g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

                    int width = c.getWidth();
                    int height = c.getHeight();
                    int arc = 12;
                    // At the default 120 by 80 size, an inset of 1 gives a filled shape at (1, 1)
                    // of 118 by 78 with 12-pixel rounded corners. The colour gradient runs
                    // diagonally from the top-left corner to (118, 78).
                    int inset = 1;

                    // Default: gold gradient
                    Color gold = new Color(251, 191, 36);
                    Color orange = new Color(245, 158, 11);

                    if (isHovered && isEnabled()) {
                        // Glow effect on hover - outer glow layers
                        for (int i = 6; i > 0; i--) {
                            // i = 6 gives inset 7 and alpha 0, while i = 1 gives inset 2 and alpha
                            // 0.15, which becomes 38 out of 255 after truncation.
                            float alpha = 0.03f * (6 - i);
                            g2d.setColor(new Color(255, 255, 255, (int)(alpha * 255)));
                            int glowInset = inset + i;
                            g2d.drawRoundRect(glowInset, glowInset, width - glowInset * 2 - 1, height - glowInset * 2 - 1, arc + 2, arc + 2);
                        }

                        // Brighter gradient on hover
                        GradientPaint hoverGradient = new GradientPaint(
                            0, 0, new Color(255, 215, 70),
                            width - inset * 2, height - inset * 2, new Color(255, 180, 50)
                        );
                        g2d.setPaint(hoverGradient);
                        g2d.fillRoundRect(inset, inset, width - inset * 2, height - inset * 2, arc, arc);
                    } else {
                        // Normal gold gradient
                        GradientPaint gradient = new GradientPaint(
                            0, 0, gold,
                            width - inset * 2, height - inset * 2, orange
                        );
                        g2d.setPaint(gradient);
                        g2d.fillRoundRect(inset, inset, width - inset * 2, height - inset * 2, arc, arc);
                    }

                    // Inner shine effect - top highlight
                    GradientPaint topShine = new GradientPaint(
                        0, inset, new Color(255, 255, 255, isHovered ? 120 : 70),
                        0, height / 2, new Color(255, 255, 255, 0)
                    );
                    // The shine covers the top half, fading from white at alpha 70 (120 when
                    // hovered) at the top to fully transparent at the middle; on an 80-pixel
                    // button it fills rows 1 to 39.
                    g2d.setPaint(topShine);
                    g2d.fillRoundRect(inset, inset, width - inset * 2, height / 2 - inset, arc, arc);

                    // Bottom shadow for 3D effect
                    GradientPaint bottomShadow = new GradientPaint(
                        0, height / 2, new Color(0, 0, 0, 0),
                        0, height - inset, new Color(0, 0, 0, isHovered ? 50 : 30)
                    );
                    g2d.setPaint(bottomShadow);
                    // The shadow mirrors the shine on the lower half, starting at y = height / 2
                    // and darkening toward the bottom to alpha 30, or 50 when hovered.
                    g2d.fillRoundRect(inset, height / 2, width - inset * 2, height / 2 - inset, arc, arc);

                    // Outer glow border on hover
                    if (isHovered && isEnabled()) {
                        g2d.setColor(new Color(255, 255, 255, 150));
                        g2d.setStroke(new BasicStroke(2f));
                        // Drawn last with a 2-pixel stroke so it sits over the fills, two pixels
                        // inside the gradient edge. At 120 by 80 it spans 114 by 74 with a corner
                        // arc of 10.
                        g2d.drawRoundRect(inset + 2, inset + 2, width - inset * 2 - 4, height - inset * 2 - 4, arc - 2, arc - 2);
                    }

                    g2d.dispose();
                    // Runs after the custom layers so the button text lands on top of them in the
                    // current foreground colour.
                    super.paint(g, c);
                }
            });
        } else {
            // Secondary buttons keep the standard background fill. They get a one-pixel border a
            // shade darker than the fill, plus 5 by 15 pixels of padding.
            setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(normalColor.darker(), 1),
                BorderFactory.createEmptyBorder(5, 15, 5, 15)
            ));
        }

        // Hover effect
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // A disabled button ignores the pointer, so the greyed colours set by setEnabled
                // stay in place.
                if (isEnabled()) {
                    isHovered = true;
                    if (isPrimary) {
                        // Brighten text on hover for gold gradient
                        setForeground(Color.WHITE);
                    } else {
                        // The border is rebuilt from the hover colour so its darker outline
                        // follows the lighter fill.
                        setBackground(hoverColor);
                        setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(hoverColor.darker(), 1),
                            BorderFactory.createEmptyBorder(5, 15, 5, 15)
                        ));
                    }
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Reset the hover state whether or not the button is enabled, so a button disabled
                // while hovered does not keep it. The colours are reset only when enabled, so the
                // disabled ones that setEnabled(false) set stay.
                isHovered = false;
                if (!isEnabled()) {
                    return;
                }
                if (isPrimary) {
                    setForeground(Color.BLACK);
                } else {
                    setBackground(normalColor);
                    setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(normalColor.darker(), 1),
                        BorderFactory.createEmptyBorder(5, 15, 5, 15)
                    ));
                }
                repaint();
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Both kinds of button share one grey look while disabled, and the mouse listener
            // leaves it alone until the button is enabled again.
            setBackground(DISABLED_COLOR);
            setForeground(DISABLED_TEXT_COLOR);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(DISABLED_COLOR.darker(), 1),
                BorderFactory.createEmptyBorder(5, 15, 5, 15)
            ));
        } else {
            // Re-enabling restores the normal fill, the starting text colour and the hand cursor,
            // with a compound border built from the normal colour.
            setBackground(normalColor);
            setForeground(isPrimary ? Color.BLACK : TEXT_COLOR);
            setCursor(new Cursor(Cursor.HAND_CURSOR));
            setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(normalColor.darker(), 1),
                BorderFactory.createEmptyBorder(5, 15, 5, 15)
            ));
        }
    }
}
