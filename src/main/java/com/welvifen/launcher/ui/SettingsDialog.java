/*
 * Builds a modal window that shows the launcher's resolution, language, server and fullscreen
 * values from a Settings object. It writes the edited choices back to that same object only when
 * Save is pressed. The constructor fills every control from the current Settings values. Save
 * copies each control's value into Settings, raises the saved flag and closes the window, while
 * Cancel only closes it. Because the dialog is modal, a caller that shows it waits until it closes
 * and can then ask isSaved() whether Settings was changed.
 */
package com.welvifen.launcher.ui;

import com.welvifen.launcher.model.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Settings dialog for launcher configuration
 */
public class SettingsDialog extends JDialog {

    private static final Color BG_COLOR = new Color(28, 31, 38);
    private static final Color PANEL_COLOR = new Color(35, 38, 45);
    private static final Color TEXT_COLOR = Color.WHITE;
    private static final Color GOLD_COLOR = new Color(218, 165, 32);

    /**
     * Shared with the caller and changed in place by saveSettings, so the edits show up in the
     * caller's own Settings object and there is no separate result to fetch.
     */
    private final Settings settings;

    private JComboBox<String> resolutionCombo;
    private JComboBox<String> languageCombo;
    private JComboBox<String> serverCombo;
    private JCheckBox fullscreenCheck;
    /**
     * Stays false after Cancel or after the window is closed from its title bar, since only the
     * Save handler sets it.
     */
    private boolean saved = false;

    public SettingsDialog(JFrame parent, Settings settings) {
        super(parent, "Settings", true);
        this.settings = settings;

        setSize(500, 400);
        setLocationRelativeTo(parent);
        setResizable(false);

        // Runs after the Settings object is stored, because initComponents reads it to preselect
        // each control.
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        getContentPane().setBackground(BG_COLOR);

        // Title
        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.setBackground(PANEL_COLOR);
        titlePanel.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));

        JLabel titleLabel = new JLabel("Launcher Settings");
        titleLabel.setForeground(GOLD_COLOR);
        titleLabel.setFont(new Font("Arial", Font.BOLD, 18));
        titlePanel.add(titleLabel, BorderLayout.WEST);

        add(titlePanel, BorderLayout.NORTH);

        // Settings panel
        JPanel settingsPanel = new JPanel();
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
        settingsPanel.setBackground(BG_COLOR);
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));

        // Resolution
        settingsPanel.add(createSettingRow("Resolution:",
            resolutionCombo = createComboBox(new String[]{"1920x1080", "1680x1050", "1600x900", "1440x900", "1366x768", "1280x720", "2560x1440", "3840x2160"}, settings.getResolution())));
        settingsPanel.add(Box.createVerticalStrut(15));

        // Language
        settingsPanel.add(createSettingRow("Language:",
            languageCombo = createComboBox(new String[]{"English", "Spanish", "French", "German", "Portuguese", "Russian", "Korean", "Japanese"}, settings.getLanguage())));
        settingsPanel.add(Box.createVerticalStrut(15));

        // Server
        settingsPanel.add(createSettingRow("Server:",
            serverCombo = createComboBox(new String[]{"North America", "Europe", "Asia", "South America"}, settings.getServer())));
        settingsPanel.add(Box.createVerticalStrut(15));

        // Fullscreen
        JPanel fullscreenPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Wrapping the checkbox in a left-aligned, transparent FlowLayout panel keeps it at the
        // left edge of the stack and lets the dark background show through.
        fullscreenPanel.setOpaque(false);
        fullscreenCheck = new JCheckBox("Fullscreen Mode");
        fullscreenCheck.setSelected(settings.isFullscreen());
        fullscreenCheck.setForeground(TEXT_COLOR);
        fullscreenCheck.setBackground(BG_COLOR);
        fullscreenCheck.setFont(new Font("Arial", Font.PLAIN, 13));
        fullscreenCheck.setFocusPainted(false);
        fullscreenPanel.add(fullscreenCheck);
        settingsPanel.add(fullscreenPanel);

        add(settingsPanel, BorderLayout.CENTER);

        // Buttons panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.setBackground(BG_COLOR);

        StyledButton saveBtn = new StyledButton("Save", true);
        // Settings are written before the flag is set and before dispose. A caller resumed by the
        // modal window closing therefore sees both the new values and saved == true.
        saveBtn.addActionListener(e -> {
            saveSettings();
            saved = true;
            dispose();
        });

        StyledButton cancelBtn = new StyledButton("Cancel", false);
        // Cancel leaves Settings untouched, because the controls are copied into it only in
        // saveSettings.
        cancelBtn.addActionListener(e -> dispose());

        buttonPanel.add(saveBtn);
        buttonPanel.add(cancelBtn);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Each row puts a label at the west and the control in the centre, and the labels' fixed
     * 120-pixel preferred width makes all controls start in the same column.
     */
    private JPanel createSettingRow(String labelText, JComponent component) {
        JPanel panel = new JPanel(new BorderLayout(10, 0));
        panel.setOpaque(false);
        // The unbounded width lets the row fill the panel. The 35-pixel cap stops the vertical
        // BoxLayout from stretching rows to fill spare height.
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));

        JLabel label = new JLabel(labelText);
        label.setForeground(TEXT_COLOR);
        label.setFont(new Font("Arial", Font.BOLD, 13));
        label.setPreferredSize(new Dimension(120, 30));

        panel.add(label, BorderLayout.WEST);
        panel.add(component, BorderLayout.CENTER);

        return panel;
    }

    private JComboBox<String> createComboBox(String[] items, String selectedItem) {
        JComboBox<String> combo = new JComboBox<>(items);
        // A non-editable JComboBox ignores a value that is not in its list. An unknown stored
        // value such as "800x600" therefore leaves the first entry selected, and pressing Save
        // would write that first entry back.
        combo.setSelectedItem(selectedItem);
        combo.setBackground(PANEL_COLOR);
        combo.setForeground(TEXT_COLOR);
        combo.setFont(new Font("Arial", Font.PLAIN, 12));
        combo.setFocusable(false);
        return combo;
    }

    /**
     * Reads each control's current choice and pushes it into Settings; it is called only from the
     * Save handler.
     */
    private void saveSettings() {
        settings.setResolution((String) resolutionCombo.getSelectedItem());
        settings.setLanguage((String) languageCombo.getSelectedItem());
        settings.setServer((String) serverCombo.getSelectedItem());
        settings.setFullscreen(fullscreenCheck.isSelected());
    }

    public boolean isSaved() {
        return saved;
    }
}
