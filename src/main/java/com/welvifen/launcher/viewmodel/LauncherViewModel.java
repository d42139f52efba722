/*
 * Holds the launcher screen state: settings, a news list, a banner index and one shared
 * UpdateProgress. Views learn of changes through PropertyChangeSupport. Update checks and game
 * start run in SwingWorkers. Every callback from UpdateManager is posted back with
 * SwingUtilities.invokeLater before updateProgress is changed and an "updateProgress" event is
 * fired, so listeners handle it on the event thread. Those events pass null as the old value, so
 * they fire each time even though the same instance is sent. After a successful download, the
 * temporary manifest is copied over the local one and then removed.
 */
package com.welvifen.launcher.viewmodel;

import com.welvifen.launcher.model.ManifestEntry;
import com.welvifen.launcher.model.NewsItem;
import com.welvifen.launcher.model.Settings;
import com.welvifen.launcher.model.UpdateProgress;
import com.welvifen.launcher.service.UpdateManager;
import com.welvifen.launcher.util.JsonUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class LauncherViewModel {
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  private final UpdateManager updateManager = new UpdateManager();

  /**
   * One instance is changed in place and sent as the new value of every updateProgress event, so
   * listeners see its current fields rather than a snapshot.
   */
  private UpdateProgress updateProgress = new UpdateProgress();
  private Settings settings;
  private List<NewsItem> newsItems;
  private int currentBannerIndex = 0;

  /**
   * Resolved against the working directory, the same directory the game process is started in.
   */
  private static final File SETTINGS_FILE = new File("./settings.json");

  /**
   * Settings are loaded once here. Later changes live only in memory until saveSettings writes
   * them back.
   */
  public LauncherViewModel() {
    this.settings = JsonUtil.loadSettings(SETTINGS_FILE);
    this.newsItems = createDummyNews();
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }

  public UpdateProgress getUpdateProgress() {
    return updateProgress;
  }

  public Settings getSettings() {
    return settings;
  }

  public List<NewsItem> getNewsItems() {
    return newsItems;
  }

  public int getCurrentBannerIndex() {
    return currentBannerIndex;
  }

  /**
   * No range check is done. PropertyChangeSupport skips the event when old and new are equal, so
   * setting 2 while the index is already 2 notifies nobody.
   */
  public void setCurrentBannerIndex(int index) {
    int oldValue = currentBannerIndex;
    this.currentBannerIndex = index;
    support.firePropertyChange("currentBannerIndex", oldValue, index);
  }

  public void saveSettings() {
    JsonUtil.saveSettings(settings, SETTINGS_FILE);
  }

  /**
   * Runs the launch in a SwingWorker so the one-second wait below does not freeze the UI.
   */
  public void startGame() {
    SwingWorker<Void, Void> worker =
        new SwingWorker<Void, Void>() {
          @Override
          protected Void doInBackground() throws Exception {
            try {
              ProcessBuilder pb =
                  new ProcessBuilder("cmd.exe", "/c", "start", "CabalMain.exe", "husky");
              pb.directory(new File("."));

              Process process = pb.start();

              // Waits so the cmd process has time to finish before its state is checked. exitValue
              // is reached only when the process is no longer alive, so it cannot throw
              // IllegalThreadStateException.
              Thread.sleep(1000);

              // Close the launcher shortly after the game has been launched; "start" exits with a
              // non-zero code when the game could not be started
              if (process.isAlive() || process.exitValue() == 0) {
                // The status update and exit are scheduled on the event thread. The non-repeating
                // 500 ms timer leaves time for the closing message to be shown before System.exit
                // ends the JVM.
                SwingUtilities.invokeLater(
                    () -> {
                      updateProgress.setStatus("Game started - Closing launcher");
                      support.firePropertyChange("updateProgress", null, updateProgress);

                      Timer closeTimer =
                          new Timer(
                              500,
                              e -> {
                                System.exit(0);
                              });
                      closeTimer.setRepeats(false);
                      closeTimer.start();
                    });
              }

            } catch (IOException | InterruptedException e) {
              // A failed launch or an interrupted wait is reported in a modal dialog on the event
              // thread, with no parent window.
              SwingUtilities.invokeLater(
                  () -> {
                    JOptionPane.showMessageDialog(
                        null,
                        "Failed to start game: " + e.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                  });
            }
            return null;
          }
        };

    worker.execute();
  }

  /**
   * Resets the shared progress and fires once before handing three callbacks to
   * UpdateManager.repair. Each callback hops to the event thread before touching updateProgress,
   * so they work from whatever thread repair calls them on.
   */
  public void repair() {
    updateProgress.setCompleted(false);
    updateProgress.setStatus("Repairing files...");
    updateProgress.setTotalFiles(0);
    updateProgress.setCurrentFileIndex(0);
    support.firePropertyChange("updateProgress", null, updateProgress);

    updateManager.repair(
        progress -> {
          SwingUtilities.invokeLater(
              () -> {
                updateProgress.setPercentage(progress);
                support.firePropertyChange("updateProgress", null, updateProgress);
              });
        },
        status -> {
          SwingUtilities.invokeLater(
              () -> {
                updateProgress.setStatus(status);

                // Any status text containing "completed" marks the run finished and forces 100
                // percent, whatever percentage was last reported.
                if (status.contains("completed")) {
                  updateProgress.setCompleted(true);
                  updateProgress.setPercentage(100);
                }

                support.firePropertyChange("updateProgress", null, updateProgress);
              });
        },
        (currentFileIndex, totalFiles, fileName) -> {
          SwingUtilities.invokeLater(
              () -> {
                // Index, total and name are set together before one event, so listeners never see
                // a file position mixed from two callbacks.
                updateProgress.setCurrentFileIndex(currentFileIndex);
                updateProgress.setTotalFiles(totalFiles);
                updateProgress.setCurrentFileName(fileName);
                support.firePropertyChange("updateProgress", null, updateProgress);
              });
        });
  }

  /**
   * The check and any download run on the worker thread. UI steps are posted to the event thread,
   * which runs them in order, so the reset below is applied before any update posted by the check.
   */
  public void checkForUpdates() {
    SwingWorker<Void, Void> worker =
        new SwingWorker<Void, Void>() {
          @Override
          protected Void doInBackground() throws Exception {
            try {
              SwingUtilities.invokeLater(
                  () -> {
                    updateProgress.setStatus("Checking for updates...");
                    updateProgress.setPercentage(0);
                    updateProgress.setCompleted(false);
                    updateProgress.setTotalFiles(0);
                    updateProgress.setCurrentFileIndex(0);
                    support.firePropertyChange("updateProgress", null, updateProgress);
                  });

              // The returned list drives the branch below: non-empty means download, empty means
              // the files are already current.
              List<ManifestEntry> filesToUpdate =
                  updateManager.checkForUpdates(
                      progress -> {
                        SwingUtilities.invokeLater(
                            () -> {
                              updateProgress.setPercentage(progress);
                              support.firePropertyChange("updateProgress", null, updateProgress);
                            });
                      },
                      status -> {
                        SwingUtilities.invokeLater(
                            () -> {
                              updateProgress.setStatus(status);
                              support.firePropertyChange("updateProgress", null, updateProgress);
                            });
                      },
                      (currentFileIndex, totalFiles, fileName) -> {
                        SwingUtilities.invokeLater(
                            () -> {
                              updateProgress.setCurrentFileIndex(currentFileIndex);
                              updateProgress.setTotalFiles(totalFiles);
                              updateProgress.setCurrentFileName(fileName);
                              support.firePropertyChange("updateProgress", null, updateProgress);
                            });
                      });

              if (!filesToUpdate.isEmpty()) {
                SwingUtilities.invokeLater(
                    () -> {
                      updateProgress.setStatus("Starting download...");
                      updateProgress.setPercentage(0);
                      support.firePropertyChange("updateProgress", null, updateProgress);
                    });

                // Takes five callbacks: percentage, status, total byte count, per-file position,
                // and a success callback that finalizes the manifest.
                updateManager.downloadFiles(
                    filesToUpdate,
                    progress -> {
                      SwingUtilities.invokeLater(
                          () -> {
                            updateProgress.setPercentage(progress);
                            support.firePropertyChange("updateProgress", null, updateProgress);
                          });
                    },
                    status -> {
                      SwingUtilities.invokeLater(
                          () -> {
                            updateProgress.setStatus(status);
                            // Only the substring "completed successfully" marks completion here, a
                            // stricter test than the one in repair.
                            if (status.contains("completed successfully")) {
                              updateProgress.setCompleted(true);
                              updateProgress.setPercentage(100);
                            }
                            support.firePropertyChange("updateProgress", null, updateProgress);
                          });
                    },
                    totalBytes -> {
                      SwingUtilities.invokeLater(
                          () -> {
                            // Total bytes are stored separately from the percentage, so a view can
                            // show sizes alongside progress.
                            updateProgress.setTotalBytes(totalBytes);
                            support.firePropertyChange("updateProgress", null, updateProgress);
                          });
                    },
                    (currentFileIndex, totalFiles, fileName) -> {
                      SwingUtilities.invokeLater(
                          () -> {
                            updateProgress.setCurrentFileIndex(currentFileIndex);
                            updateProgress.setTotalFiles(totalFiles);
                            updateProgress.setCurrentFileName(fileName);
                            support.firePropertyChange("updateProgress", null, updateProgress);
                          });
                    },
                    () -> {
                      System.out.println("[DEBUG] ========================================");
                      System.out.println("[DEBUG] SUCCESS CALLBACK TRIGGERED");
                      System.out.println("[DEBUG] ========================================");
                      // The manifest copy runs on the event thread, after any progress updates
                      // already queued there.
                      SwingUtilities.invokeLater(
                          () -> {
                            try {
                              File tempManifest = new File("manifest_temp.json");
                              File localManifest = new File("manifest.json");

                              System.out.println(
                                  "[DEBUG] Temp manifest exists: " + tempManifest.exists());
                              System.out.println(
                                  "[DEBUG] Temp manifest path: " + tempManifest.getAbsolutePath());
                              System.out.println(
                                  "[DEBUG] Local manifest path: "
                                      + localManifest.getAbsolutePath());

                              // manifest.json is replaced only when the temp file exists.
                              // Otherwise the local manifest is left as it is and an error is
                              // logged.
                              if (tempManifest.exists()) {
                                System.out.println(
                                    "[DEBUG] Copying temp manifest to local manifest...");
                                Files.copy(
                                    tempManifest.toPath(),
                                    localManifest.toPath(),
                                    StandardCopyOption.REPLACE_EXISTING);
                                System.out.println("[DEBUG] Manifest updated successfully!");

                                // The delete follows the copy, so a failed copy, caught below,
                                // leaves the temp file in place.
                                boolean deleted = tempManifest.delete();
                                System.out.println("[DEBUG] Temp manifest deleted: " + deleted);
                              } else {
                                System.err.println("[ERROR] Temp manifest doesn't exist!");
                              }
                            } catch (Exception e) {
                              System.err.println(
                                  "[ERROR] Failed to update manifest: " + e.getMessage());
                              e.printStackTrace();
                            }
                          });
                    });
              } else {
                // With nothing to download, the temp manifest is discarded and progress is marked
                // complete without touching manifest.json.
                File tempManifest = new File("manifest_temp.json");
                if (tempManifest.exists()) {
                  tempManifest.delete();
                }

                SwingUtilities.invokeLater(
                    () -> {
                      updateProgress.setCompleted(true);
                      updateProgress.setPercentage(100);
                      support.firePropertyChange("updateProgress", null, updateProgress);
                    });
              }

            } catch (Exception e) {
              // Any exception from the check or the download lands here. The temp manifest is
              // removed, the status shows the exception message, and completion is cleared.
              File tempManifest = new File("./manifest_temp.json");
              if (tempManifest.exists()) {
                tempManifest.delete();
              }

              SwingUtilities.invokeLater(
                  () -> {
                    updateProgress.setStatus("Update failed: " + e.getMessage());
                    updateProgress.setCompleted(false);
                    support.firePropertyChange("updateProgress", null, updateProgress);
                  });
              e.printStackTrace();
            }
            return null;
          }
        };

    worker.execute();
  }

  /**
   * Builds a fixed list of four news items in memory; nothing is fetched or read from disk.
   */
  private List<NewsItem> createDummyNews() {
    List<NewsItem> items = new ArrayList<>();
    items.add(
        new NewsItem(
            "Major Update v2.5 Released!",
            "New dungeon, raid content, and class balance changes.",
            "https://example.com/news/1",
            "/assets/images/news1.jpg",
            "2025-10-14"));
    items.add(
        new NewsItem(
            "Halloween Event Starting Soon",
            "Participate in special events for exclusive rewards.",
            "https://example.com/news/2",
            "/assets/images/news2.jpg",
            "2025-10-13"));
    items.add(
        new NewsItem(
            "Server Maintenance Schedule",
            "Scheduled maintenance on October 16th, 2AM - 6AM PST.",
            "https://example.com/news/3",
            "/assets/images/news3.jpg",
            "2025-10-12"));
    items.add(
        new NewsItem(
            "New Character Customization",
            "Enhanced character creation with more options.",
            "https://example.com/news/4",
            "/assets/images/news4.jpg",
            "2025-10-11"));
    return items;
  }
}
