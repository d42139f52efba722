/*
 * Mutable set of four launcher choices whose field initialisers give the defaults, so a new
 * Settings is complete before anything is loaded or saved.
 */
package com.welvifen.launcher.model;

/** Launcher settings, stored in settings.json by JsonUtil. */
public class Settings {
  /**
   * Kept as width-x-height text; nothing here parses or checks it.
   */
  private String resolution = "1920x1080";
  private String language = "English";
  private String server = "North America";
  private boolean fullscreen = true;

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getServer() {
    return server;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public boolean isFullscreen() {
    return fullscreen;
  }

  public void setFullscreen(boolean fullscreen) {
    this.fullscreen = fullscreen;
  }
}
