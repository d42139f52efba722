/*
 * Builds the launcher's borderless window and connects it to a LauncherViewModel that it creates
 * itself. The constructor lays out a draggable top bar with Settings, Repair, Minimize and Close
 * buttons, a central banner holding the news column, and a bottom bar with percentage, status,
 * progress bar and start button. It then subscribes to the view model's "updateProgress" events
 * and asks it to check for updates. Each event is moved onto the Swing event thread and rendered
 * by updateProgress, which also enables the start button when progress reports completion.
 */
package com.welvifen.launcher.ui;

import com.welvifen.launcher.model.UpdateProgress;
import com.welvifen.launcher.viewmodel.LauncherViewModel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class LauncherFrame extends JFrame {
    private static final Color BOTTOM_BAR_COLOR = new Color(22, 26, 32);
    private static final Color PRIMARY_BLUE = new Color(10, 97, 255); // #0a61ff
    private static final Color BUTTON_HOVER = new Color(44, 50, 62);
    private static final int WINDOW_WIDTH = 1100;
    private static final int WINDOW_HEIGHT = 640;
    /**
     * BANNER_HEIGHT and BOTTOM_BAR_HEIGHT add up to WINDOW_HEIGHT (560 + 80 = 640), but the 35 px
     * top bar also takes space, and BorderLayout gives the center whatever the north and south
     * bars leave: 640 - 35 - 80 = 525 px.
     */
    private static final int BANNER_HEIGHT = 560;
    private static final int BOTTOM_BAR_HEIGHT = 80;
    private final LauncherViewModel viewModel;
    private BannerPanel bannerPanel;
    private GlassyProgressBar progressBar;
    private JLabel statusLabel;
    private JLabel percentageLabel;
    /**
     * Window-relative point of the last press on the banner or the top bar. Both drag handlers
     * subtract it from the cursor's screen position, so the window keeps the same spot under the
     * cursor while it moves.
     */
    private Point mouseDownPoint;
    private StyledButton startButton;

    /**
     * The order of steps matters. The view model must exist before initComponents reads its news
     * items. The listener is registered before checkForUpdates, so progress events raised by that
     * call reach the frame.
     */
    public LauncherFrame() {
        this.viewModel = new LauncherViewModel();
        initFrame();
        initComponents();
        bindViewModel();
        viewModel.checkForUpdates();
    }

    private void initFrame() {
        setTitle("CABAL MAX Launcher");
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Runs after setSize, so the window is centered on screen using its 1100 x 640 size.
        setLocationRelativeTo(null);
        setUndecorated(true); // Custom window frame implementation
        setResizable(false);

        // Set icon
        try {
            // The icon is looked up on the classpath. A missing resource gives null, and the frame
            // then keeps the platform's default icon.
            URL iconURL = getClass().getResource("/assets/images/icon.png");
            if (iconURL != null) {
                ImageIcon icon = new ImageIcon(iconURL);
                setIconImage(icon.getImage());
            }
        } catch(Exception e) {
            System.err.println("Could not load application icon: " + e.getMessage());
        }

        // A fully transparent background on an undecorated frame turns on per-pixel translucency
        // where the platform supports it; elsewhere the frame keeps its opaque default.
        if (getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(
                GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
            setBackground(new Color(0, 0, 0, 0));
            getContentPane().setBackground(new Color(0, 0, 0, 0));
        }
    }

    private void initComponents() {
        setLayout(new BorderLayout());

        // Top control bar (Close / Minimize buttons)
        JPanel topBar = createTopControlBar();
        add(topBar, BorderLayout.NORTH);

        // Center banner panel
        bannerPanel = new BannerPanel();
        bannerPanel.setPreferredSize(new Dimension(WINDOW_WIDTH, BANNER_HEIGHT));
        add(bannerPanel, BorderLayout.CENTER);

        // News on the right side of the banner
        NewsPanel newsPanel = new NewsPanel(viewModel.getNewsItems());
        // The news column is 320 px wide and is added to the banner with the EAST constraint.
        newsPanel.setPreferredSize(new Dimension(320, BANNER_HEIGHT));
        bannerPanel.add(newsPanel, BorderLayout.EAST);

        // Window dragging for the undecorated frame
        bannerPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Remember where inside the window the press landed; the banner sits below the top
                // bar, so its point is converted to the window's. Every drag on this component
                // follows a press on it, so this is set before mouseDragged reads it.
                mouseDownPoint = SwingUtilities.convertPoint(bannerPanel, e.getPoint(), LauncherFrame.this);
            }
        });
        bannerPanel.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point currentPoint = e.getLocationOnScreen();
                // The new top-left corner is the screen position minus the press offset. For
                // example, a press at (200, 50) inside the window followed by a drag to screen
                // (900, 400) moves the window to (700, 350).
                setLocation(currentPoint.x - mouseDownPoint.x, currentPoint.y - mouseDownPoint.y);
            }
        });

        // Bottom bar
        JPanel bottomBar = createBottomBar();
        add(bottomBar, BorderLayout.SOUTH);
    }

    private JPanel createTopControlBar() {
        // Transparent top bar overlay
        JPanel topBar = new JPanel(new BorderLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                // Completely translucent from background
            }
        };
        topBar.setOpaque(false);
        topBar.setPreferredSize(new Dimension(WINDOW_WIDTH, 35));

        // Right side for Minimize and Close buttons
        JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 5));
        wrapper.setOpaque(false);

        // Dark semi-transparent rounded box behind the buttons
        JPanel controlsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 2)) {
            @Override
            protected void paintComponent(Graphics g) {
                // Painting happens on a copy of the Graphics, so the antialiasing hint and color
                // don't carry over into the painting of the child buttons. Disposing releases the
                // copy.
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // An alpha of 200 out of 255 makes the box about 78% opaque, with 6 px rounded
                // corners.
                g2d.setColor(new Color(15, 18, 23, 200));
                g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 6, 6);
                g2d.dispose();
            }
        };
        controlsPanel.setOpaque(false);

        JButton settingsBtn = createTextButton("Settings");
        settingsBtn.addActionListener(e -> {
            SettingsDialog dialog = new SettingsDialog(this, viewModel.getSettings());
            // Modal: returns once Save or Cancel closed it. The dialog only fills in the Settings
            // object, so writing settings.json is done here.
            dialog.setVisible(true);
            if (dialog.isSaved()) {
                viewModel.saveSettings();
            }
        });

        JButton repairBtn = createTextButton("Repair");
        repairBtn.addActionListener(e -> viewModel.repair());

        JButton minimizeBtn = createMinimizeButton();
        minimizeBtn.setPreferredSize(new Dimension(40, 30));
        minimizeBtn.setToolTipText("Minimize");
        // Iconifies the frame. This button is the only way to minimize it, because the undecorated
        // window has no title bar.
        minimizeBtn.addActionListener(e -> setState(JFrame.ICONIFIED));

        JButton closeBtn = createCloseButton();
        closeBtn.setPreferredSize(new Dimension(40, 30));
        closeBtn.setToolTipText("Close");
        closeBtn.addActionListener(e -> {
            // Exits only on YES. Choosing NO or dismissing the dialog leaves the launcher open.
            int confirm = JOptionPane.showConfirmDialog(this,
                    "Are you sure you want to exit?",
                    "Confirm Exit",
                    JOptionPane.YES_NO_OPTION);
            if (confirm == JOptionPane.YES_OPTION) {
                System.exit(0);
            }
        });

        controlsPanel.add(settingsBtn);
        controlsPanel.add(repairBtn);
        controlsPanel.add(minimizeBtn);
        controlsPanel.add(closeBtn);
        wrapper.add(controlsPanel);

        topBar.add(wrapper, BorderLayout.EAST);

        // Make top bar also draggable
        topBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The top bar sits at the window's top-left corner, so its own press point already
                // equals the window-relative offset and needs no conversion.
                mouseDownPoint = e.getPoint();
            }
        });
        topBar.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point currentPoint = e.getLocationOnScreen();
                setLocation(currentPoint.x - mouseDownPoint.x, currentPoint.y - mouseDownPoint.y);
            }
        });

        return topBar;
    }

    private JButton createTextButton(String text) {
        StyledButton btn = new StyledButton(text);
        // Sized to the 30 px high window controls beside it.
        btn.setPreferredSize(new Dimension(100, 30));
        btn.setFont(new Font("Arial", Font.BOLD, 12));
        return btn;
    }

    private JButton createMinimizeButton() {
        JButton btn = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {
                // The superclass paints the hover fill when the content area is filled, and the
                // dash is then drawn on top of it.
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setColor(Color.WHITE);
                g2d.setStroke(new BasicStroke(2));
                int y = getHeight()  / 2 + 3;
                // For the 40 x 30 button, y = 30 / 2 + 3 = 18, so the dash runs from x 10 to x 30,
                // slightly below center.
                g2d.drawLine(10, y, getWidth() - 10, y);
                g2d.dispose();
            }
        };
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setContentAreaFilled(false);
        btn.setOpaque(false);
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));

        // Entering sets the hover color and turns filling on. Leaving turns filling off again, so
        // the stored background stays set but is no longer painted.
        btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                btn.setBackground(BUTTON_HOVER);
                btn.setContentAreaFilled(true);
                btn.setOpaque(true);
            }
            @Override
            public void mouseExited(MouseEvent e) {
                btn.setContentAreaFilled(false);
                btn.setOpaque(false);
            }
        });

        return btn;
    }

    private JButton createCloseButton() {
        JButton btn = new JButton() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D) g.create();
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setColor(Color.WHITE);
                g2d.setStroke(new BasicStroke(2));
                // For the 40 x 30 button, size = min(40, 30) - 16 = 14 and half = 7. The two
                // strokes run from (13, 8) to (27, 22) and from (27, 8) to (13, 22), forming an X
                // around the center (20, 15).
                int size = Math.min(getWidth(), getHeight()) - 16;
                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;
                int half = size / 2;
                g2d.drawLine(centerX - half, centerY - half, centerX + half, centerY + half);
                g2d.drawLine(centerX + half, centerY - half, centerX - half, centerY + half);
                g2d.dispose();
            }
        };
        btn.setFocusPainted(false);
        btn.setBorderPainted(false);
        btn.setContentAreaFilled(false);
        btn.setOpaque(false);
        btn.setCursor(new Cursor(Cursor.HAND_CURSOR));

        btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                btn.setBackground(new Color(200, 50, 50));
                btn.setContentAreaFilled(true);
                btn.setOpaque(true);
            }
            @Override
            public void mouseExited(MouseEvent e) {
                btn.setContentAreaFilled(false);
                btn.setOpaque(false);
            }
        });

        return btn;
    }

    private JPanel createBottomBar() {
        JPanel bottomBar = new JPanel(new BorderLayout());
        bottomBar.setBackground(BOTTOM_BAR_COLOR);
        bottomBar.setPreferredSize(new Dimension(WINDOW_WIDTH, BOTTOM_BAR_HEIGHT));
        // The 8 px top and bottom insets leave 80 - 16 = 64 px of height, which matches the
        // percentage column's BOTTOM_BAR_HEIGHT - 16.
        bottomBar.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

        // 1. West column for large percentage text
        JPanel leftColumn = createPercentageColumn();
        bottomBar.add(leftColumn, BorderLayout.WEST);

        // 2. Center column for progress bar and status labels
        JPanel centerColumn = createProgressColumn();
        bottomBar.add(centerColumn, BorderLayout.CENTER);

        // 3. East column for the start button
        JPanel rightColumn = createAllButtonsSection();
        bottomBar.add(rightColumn, BorderLayout.EAST);

        return bottomBar;
    }

    private JPanel createPercentageColumn() {
        // A null layout places children only by their setBounds values, so the label keeps its
        // fixed 100 x 40 box at y 12.
        JPanel panel = new JPanel(null);
        panel.setBackground(BOTTOM_BAR_COLOR);
        panel.setPreferredSize(new Dimension(100, BOTTOM_BAR_HEIGHT - 16));

        // Percentage label in large bold blue characters
        percentageLabel = new JLabel("25 %");
        percentageLabel.setForeground(PRIMARY_BLUE);
        percentageLabel.setFont(new Font("Arial", Font.BOLD, 32));
        percentageLabel.setBounds(0, 12, 100, 40);
        percentageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(percentageLabel);

        return panel;
    }

    private JPanel createProgressColumn() {
        // The null layout keeps the status text at y 8 and the 600 px wide bar at y 38, both
        // indented 10 px.
        JPanel panel = new JPanel(null);
        panel.setBackground(BOTTOM_BAR_COLOR);

        // Status Label
        statusLabel = new JLabel("Ready");
        statusLabel.setForeground(Color.WHITE);
        statusLabel.setFont(new Font("Arial", Font.PLAIN, 13));
        statusLabel.setBounds(10, 8, 600, 18);
        panel.add(statusLabel);

        // Progress bar
        progressBar = new GlassyProgressBar(0, 100);
        progressBar.setValue(25);
        progressBar.setBounds(10, 38, 600, 14);
        progressBar.setVisible(true);
        panel.add(progressBar);

        return panel;
    }

    private JPanel createAllButtonsSection() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBackground(BOTTOM_BAR_COLOR);

        // Top Row: "Start GAME" button
        JPanel topRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        topRow.setBackground(BOTTOM_BAR_COLOR);
        topRow.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Primary Action button
        startButton = new StyledButton("Start GAME", true);
        startButton.setPreferredSize(new Dimension(250, 65));
        // The button starts disabled and is enabled by updateProgress only when progress reports
        // completion.
        startButton.setEnabled(false);
        startButton.addActionListener(e -> viewModel.startGame());
        topRow.add(startButton);

        panel.add(topRow);

        return panel;
    }

    private void bindViewModel() {
        // Events with any other property name are ignored.
        viewModel.addPropertyChangeListener(evt -> {
            if ("updateProgress".equals(evt.getPropertyName())) {
                // The listener may be called on whichever thread fires the event, so label and bar
                // updates are posted to the event thread. Progress is read from the view model
                // when the task runs, so each queued task shows the latest state.
                SwingUtilities.invokeLater(() -> {
                    UpdateProgress progress = viewModel.getUpdateProgress();
                    updateProgress(progress);
                });
            }
        });
    }

    /**
     * Null progress changes nothing. Otherwise the method rewrites the status, sets the bar and
     * the percentage text to the same value, and sets the start button's enabled state.
     */
    private void updateProgress(UpdateProgress progress) {
        if (progress == null) {
            return;
        }

        // Update status label
        String status = progress.getStatus();
        if (status != null) {
            String displayStatus = status;
            // The file counter is added only when files are counted and the status doesn't already
            // carry "File:" or a parenthesis. For example, with 3 of 10 files, "Downloading patch"
            // becomes "File 3/10: Downloading patch".
            if (progress.getTotalFiles() > 0 && !status.contains("File:") && !status.contains("(")) {
                displayStatus = String.format("File %d/%d: %s",
                        progress.getCurrentFileIndex(),
                        progress.getTotalFiles(),
                        status);
            }

            // The checks run on the composed text in this order. "File 10/10: Completed" is shown
            // as just "Completed", any "Verifying" status collapses to "Verifying...", and all
            // other text is shown in full.
            if (displayStatus.contains("Downloading")) {
                statusLabel.setText(displayStatus);
            } else if (displayStatus.contains("Completed")) {
                statusLabel.setText("Completed");
            } else if (displayStatus.contains("Verifying")) {
                statusLabel.setText("Verifying...");
            } else if (displayStatus.contains("Repairing")) {
                statusLabel.setText(displayStatus);
            } else {
                statusLabel.setText(displayStatus);
            }
        }

        // Update progress bar and percentage Label
        int percent = progress.getPercentage();
        progressBar.setValue(percent);
        percentageLabel.setText(percent + " %");

        if (startButton != null) {
            // This follows isCompleted on every update, so a later run that isn't complete
            // disables the button again.
            startButton.setEnabled(progress.isCompleted());
        }
    }
}
