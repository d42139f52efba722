package com.welvifen.launcher;

import com.welvifen.launcher.ui.LauncherFrame;

import javax.swing.SwingUtilities;

/** Starts the launcher. The folder it is started in is the game folder. */
public class Main {
  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> new LauncherFrame().setVisible(true));
  }
}
