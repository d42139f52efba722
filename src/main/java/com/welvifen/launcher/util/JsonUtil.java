/*
 * Reads and writes the launcher's JSON files with org.json. Settings are loaded with a default for
 * each key and saved as indented JSON. Manifests are parsed into ManifestEntry lists, either as a
 * bare list or inside a Manifest that also carries version data. Every public method catches all
 * exceptions and logs them instead of throwing, so callers always get an object back: one filled
 * with defaults, or with whatever was parsed before the failure. Both private helpers do
 * whole-file text I/O with the default charset.
 */
package com.welvifen.launcher.util;

import com.welvifen.launcher.model.Manifest;
import com.welvifen.launcher.model.ManifestEntry;
import com.welvifen.launcher.model.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {

  /**
   * A missing file yields a fresh Settings. Each key absent from the JSON falls back to its own
   * default, so a file holding only {"language":"German"} still gives 1920x1080, North America and
   * fullscreen on.
   */
  public static Settings loadSettings(File file) {
    Settings settings = new Settings();

    if (!file.exists()) {
      return settings;
    }

    try {
      String content = readFileContent(file);
      JSONObject json = new JSONObject(content);

      settings.setResolution(json.optString("resolution", "1920x1080"));
      settings.setLanguage(json.optString("language", "English"));
      settings.setServer(json.optString("server", "North America"));
      settings.setFullscreen(json.optBoolean("fullscreen", true));

    } catch (Exception e) {
      // On malformed JSON the returned settings keep whatever setters ran before the failure, and
      // nothing is rethrown.
      System.err.println("Error loading settings: " + e.getMessage());
    }

    return settings;
  }

  /**
   * Writes a two-space indented object with the same four keys that loadSettings reads.
   */
  public static void saveSettings(Settings settings, File file) {
    try {
      JSONObject json = new JSONObject();
      json.put("resolution", settings.getResolution());
      json.put("language", settings.getLanguage());
      json.put("server", settings.getServer());
      json.put("fullscreen", settings.isFullscreen());

      // Creates any missing parent directories first, because FileWriter fails when the target
      // directory does not exist.
      file.getParentFile().mkdirs();

      writeFileContent(file, json.toString(2));

    } catch (Exception e) {
      System.err.println("Error saving settings: " + e.getMessage());
    }
  }

  /**
   * Starts from version "0" and an empty file list, so a missing or unreadable file still gives a
   * usable Manifest.
   */
  public static Manifest loadManifestWithVersion(File file) {
    Manifest manifest = new Manifest();
    manifest.setVersion("0");
    manifest.setFiles(new ArrayList<>());

    if (!file.exists()) {
      return manifest;
    }

    try {
      String content = readFileContent(file);
      JSONObject json = new JSONObject(content);

      String version;
      // The version comes from "version" when present, else from the numeric "lastUpdate" turned
      // into text (1700 becomes "1700"), else "0".
      if (json.has("version")) {
        version = json.getString("version");
      } else if (json.has("lastUpdate")) {
        version = String.valueOf(json.getLong("lastUpdate"));
      } else {
        version = "0";
      }

      manifest.setVersion(version);
      // The timestamp prefers "lastUpdate", then "timestamp", then the empty string.
      manifest.setTimestamp(json.optString("lastUpdate", json.optString("timestamp", "")));
      manifest.setDescription(json.optString("description", ""));

      // Entries go into a separate list that is set only after the whole array parses. One bad
      // entry therefore leaves the initial empty list in place, while the version and description
      // set earlier stay.
      List<ManifestEntry> entries = new ArrayList<>();
      // A missing "files" array is allowed here and gives no entries.
      JSONArray files = json.optJSONArray("files");
      if (files != null) {
        for (int i = 0; i < files.length(); i++) {
          JSONObject fileObj = files.getJSONObject(i);
          ManifestEntry entry =
              new ManifestEntry(
                  fileObj.getString("path"), fileObj.getString("hash"), fileObj.getLong("size"));
          entries.add(entry);
        }
      }
      manifest.setFiles(entries);

    } catch (Exception e) {
      System.err.println("Error loading manifest: " + e.getMessage());
      e.printStackTrace();
    }

    return manifest;
  }

  public static List<ManifestEntry> loadManifest(File file) {
    List<ManifestEntry> entries = new ArrayList<>();

    if (!file.exists()) {
      return entries;
    }

    try {
      String content = readFileContent(file);
      JSONObject json = new JSONObject(content);

      // Unlike loadManifestWithVersion, a missing "files" array throws here and is caught, giving
      // an empty list. Entries parsed before a bad one stay in the returned list.
      JSONArray files = json.getJSONArray("files");
      for (int i = 0; i < files.length(); i++) {
        JSONObject fileObj = files.getJSONObject(i);
        ManifestEntry entry =
            new ManifestEntry(
                fileObj.getString("path"), fileObj.getString("hash"), fileObj.getLong("size"));
        entries.add(entry);
      }
    } catch (Exception e) {
      System.err.println("Error loading manifest: " + e.getMessage());
    }

    return entries;
  }

  private static String readFileContent(File file) throws IOException {
    StringBuilder content = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
      String line;
      // Every line gets a "\n" appended, so CRLF files come back with LF endings and a trailing
      // newline.
      while ((line = reader.readLine()) != null) {
        content.append(line).append("\n");
      }
    }
    return content.toString();
  }

  private static void writeFileContent(File file, String content) throws IOException {
    // FileWriter truncates an existing file, so the content fully replaces it.
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
      writer.write(content);
    }
  }
}
