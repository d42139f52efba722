package com.welvifen.launcher.model;

/** One game file of a manifest: its path under the game folder, SHA-256 in hex and size. */
public class ManifestEntry {
  private final String path;
  private final String hash;
  private final long size;

  public ManifestEntry(String path, String hash, long size) {
    this.path = path;
    this.hash = hash;
    this.size = size;
  }

  public String getPath() {
    return path;
  }

  public String getHash() {
    return hash;
  }

  public long getSize() {
    return size;
  }
}
