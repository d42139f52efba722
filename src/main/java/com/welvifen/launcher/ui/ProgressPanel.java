/*
 * A panel that shows one update run: a status line with a file counter, a percentage bar, and a
 * current-size / total-size line. Every field is set in the constructor. A caller then pushes
 * UpdateProgress snapshots through updateProgress, which applies them on the Swing event thread.
 */
package com.welvifen.launcher.ui;

import com.welvifen.launcher.model.UpdateProgress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Reusable progress panel for displaying update progress.
 */
public class ProgressPanel extends JPanel {
    private static final Color BG_COLOR = new Color(28, 31, 38);
    private static final Color TEXT_COLOR = Color.WHITE;
    private static final Color GOLD_COLOR = new Color(218, 165, 32);
    private static final Color PROGRESS_BG = new Color(60, 63, 70);
    private static final Color PROGRESS_FG = new Color(0, 102, 255);
    
    private final JProgressBar progressBar;
    private final JLabel statusLabel;
    private final JLabel sizeLabel;
    private final JLabel fileCountLabel;
    
    public ProgressPanel() {
        setLayout(new BorderLayout(10, 5));
        setBackground(BG_COLOR);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // Top panel for status and file info
        JPanel topPanel = new JPanel(new BorderLayout(5, 0));
        topPanel.setBackground(BG_COLOR);
        
        statusLabel = new JLabel("Ready");
        statusLabel.setForeground(GOLD_COLOR);
        statusLabel.setFont(new Font("Arial", Font.BOLD, 12));
        topPanel.add(statusLabel, BorderLayout.WEST);
        
        fileCountLabel = new JLabel("");
        fileCountLabel.setForeground(TEXT_COLOR);
        fileCountLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        fileCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        topPanel.add(fileCountLabel, BorderLayout.EAST);
        
        add(topPanel, BorderLayout.NORTH);
        
        // Progress bar (main)
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        // String painting draws text over the bar, which updateProgress sets to the percentage
        // with a "%" suffix.
        progressBar.setStringPainted(true);
        progressBar.setForeground(PROGRESS_FG);
        progressBar.setBackground(PROGRESS_BG);
        progressBar.setBorderPainted(false);
        // A preferred width of 0 means BorderLayout's center area sets the bar's width; only the
        // 25 px height is used.
        progressBar.setPreferredSize(new Dimension(0, 25));
        progressBar.setFont(new Font("Arial", Font.BOLD, 11));
        add(progressBar, BorderLayout.CENTER);
        
        // Bottom panel for size info
        sizeLabel = new JLabel("0.00 GB / 0.00 GB");
        sizeLabel.setForeground(TEXT_COLOR);
        sizeLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        add(sizeLabel, BorderLayout.SOUTH);
    }
    
    public void updateProgress(UpdateProgress progress) {
        // All changes are posted to the event thread, so this can be called from a worker thread.
        // The progress values are read when the task runs, not when it is queued.
        SwingUtilities.invokeLater(() -> {
            progressBar.setValue(progress.getPercentage());
            progressBar.setString(progress.getPercentage() + "%");
            statusLabel.setText(progress.getStatus());
            sizeLabel.setText(progress.getCurrentSizeFormatted() + " / " + progress.getTotalSizeFormatted());
            
            // With files counted, the counter reads, for example, "File: 3 / 10". With none
            // counted it is cleared, so an earlier count doesn't linger.
            if (progress.getTotalFiles() > 0) {
                fileCountLabel.setText("File: " + progress.getCurrentFileIndex() + " / " + progress.getTotalFiles());
            } else {
                fileCountLabel.setText("");
            }
            
            // Update colors based on status
            if (progress.isCompleted()) {
                statusLabel.setForeground(Color.GREEN);
            } else {
                statusLabel.setForeground(GOLD_COLOR);
            }
        });
    }
}
