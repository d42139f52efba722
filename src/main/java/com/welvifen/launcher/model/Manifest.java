/*
 * Mutable holder filled through setters; only the entry list can be read back, by getFiles, which
 * returns the stored list itself rather than a copy.
 */
package com.welvifen.launcher.model;

import java.util.List;

/** A manifest file: its version and the game files it lists. */
public class Manifest {
  private String version;
  private String timestamp;
  private String description;
  private List<ManifestEntry> files;

  public void setVersion(String version) {
    this.version = version;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Null until setFiles runs.
   */
  public List<ManifestEntry> getFiles() {
    return files;
  }

  public void setFiles(List<ManifestEntry> files) {
    this.files = files;
  }
}
