/*
 * Shows a titled, scrollable column of news cards built once from the list passed to the
 * constructor. Each card stacks a bold title, a description cut to 60 characters and a date.
 * Hovering a card changes its shade, and clicking it shows the item's URL in a message dialog.
 */
package com.welvifen.launcher.ui;

import com.welvifen.launcher.model.NewsItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * News panel displaying news and update information.
 */
public class NewsPanel extends JPanel {
    private static final Color BG_COLOR = new Color(28, 31, 38);
    private static final Color PANEL_COLOR = new Color(35, 38, 45);
    private static final Color TEXT_COLOR = Color.WHITE;
    private static final Color MUTED_COLOR = new Color(168, 179, 199);
    private static final Color HOVER_COLOR = new Color(45, 48, 55);
    private static final Color GOLD_COLOR = new Color(218, 165, 32);
    
    /**
     * The cards are built from the list once. Later changes to the list are not reflected, and an
     * empty list leaves the scroll area blank.
     */
    public NewsPanel(List<NewsItem> newsItems) {
        setLayout(new BorderLayout());
        setBackground(BG_COLOR);
        
        // Title
        JLabel titleLabel = new JLabel("NEWS & UPDATES");
        titleLabel.setForeground(GOLD_COLOR);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 14));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(titleLabel, BorderLayout.NORTH);
        
        // News items panel
        JPanel newsListPanel = new JPanel();
        newsListPanel.setLayout(new BoxLayout(newsListPanel, BoxLayout.Y_AXIS));
        newsListPanel.setBackground(BG_COLOR);
        
        for (NewsItem item : newsItems) {
            newsListPanel.add(createNewsItemPanel(item));
            // A 5 px gap follows every card, including the last one.
            newsListPanel.add(Box.createVerticalStrut(5));
        }
        
        // Scroll pane
        JScrollPane scrollPane = new JScrollPane(newsListPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setBackground(BG_COLOR);
        scrollPane.getViewport().setBackground(BG_COLOR);
        // Each wheel notch or arrow click scrolls 16 px instead of the default single pixel.
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        
        add(scrollPane, BorderLayout.CENTER);
    }
    
    private JPanel createNewsItemPanel(NewsItem item) {
        JPanel panel = new JPanel(new BorderLayout(10, 5));
        panel.setBackground(PANEL_COLOR);
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(50, 53, 60), 1),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)
        ));
        // BoxLayout stretches each card to the full width but stops its height at 80 px, so cards
        // don't grow to fill the column.
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 80));
        panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        // Content
        JPanel textPanel = new JPanel();
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        textPanel.setOpaque(false);
        
        JLabel titleLabel = new JLabel(item.getTitle());
        titleLabel.setForeground(TEXT_COLOR);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 12));
        textPanel.add(titleLabel);
        
        textPanel.add(Box.createVerticalStrut(3));
        
        // Wrapping the text in html lets the label break it over several lines within the card's
        // width.
        JLabel descLabel = new JLabel("<html>" + truncate(item.getDescription(), 60) + "</html>");
        descLabel.setForeground(MUTED_COLOR);
        descLabel.setFont(new Font("Arial", Font.PLAIN, 10));
        textPanel.add(descLabel);
        
        textPanel.add(Box.createVerticalStrut(3));
        
        JLabel dateLabel = new JLabel(item.getDate());
        dateLabel.setForeground(MUTED_COLOR);
        dateLabel.setFont(new Font("Arial", Font.ITALIC, 9));
        textPanel.add(dateLabel);
        
        panel.add(textPanel, BorderLayout.CENTER);
        
        // Hover effect and click handler
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                panel.setBackground(HOVER_COLOR);
            }
            
            @Override
            public void mouseExited(MouseEvent e) {
                panel.setBackground(PANEL_COLOR);
            }
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // Handle click - show the news link
                JOptionPane.showMessageDialog(panel, 
                    "Opening: " + item.getUrl(), 
                    "News Link", 
                    JOptionPane.INFORMATION_MESSAGE);
            }
        });
        
        return panel;
    }
    
    /**
     * Text of up to maxLength characters is returned unchanged. Longer text is cut and marked; for
     * example, a 75-character description becomes its first 60 characters plus "...", 63 in total.
     */
    private String truncate(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "...";
    }
}
