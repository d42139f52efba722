package com.welvifen.launcher.ui;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Centre panel: paints the banner image scaled to its size. Its BorderLayout lets other panels be
 * placed on the banner.
 */
public class BannerPanel extends JPanel {
    private final Image banner;

    public BannerPanel() {
        super(new BorderLayout());
        URL bannerURL = getClass().getResource("/assets/images/banner.png");
        banner = bannerURL == null ? null : new ImageIcon(bannerURL).getImage();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (banner != null) {
            g.drawImage(banner, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
