package com.welvifen.launcher.service;

import com.welvifen.launcher.model.Manifest;
import com.welvifen.launcher.model.ManifestEntry;
import com.welvifen.launcher.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.LongConsumer;

/**
 * Keeps the game files in the working folder (the game folder) in step with the update server: a
 * plain HTTP folder holding manifest.json and each file at its path. The server's base URL is the
 * system property launcher.updateUrl and ends with a slash.
 */
public class UpdateManager {
  private static final String DEFAULT_UPDATE_URL = "https://updates.example.com/launcher/";
  private static final File LOCAL_MANIFEST = new File("manifest.json");
  private static final File TEMP_MANIFEST = new File("manifest_temp.json");

  /** Reports the file being worked on, counted from 1. */
  public interface FileProgressCallback {
    void onFile(int currentFileIndex, int totalFiles, String fileName);
  }

  /**
   * Downloads the server's manifest to manifest_temp.json and returns its entries whose local file
   * is missing, has another size, or has a hash that the local manifest.json does not list.
   */
  public List<ManifestEntry> checkForUpdates(
      IntConsumer progress, Consumer<String> status, FileProgressCallback fileProgress)
      throws IOException {
    download("manifest.json", TEMP_MANIFEST, null);
    Manifest remote = JsonUtil.loadManifestWithVersion(TEMP_MANIFEST);
    Map<String, String> localHashes = new HashMap<>();
    for (ManifestEntry entry : JsonUtil.loadManifestWithVersion(LOCAL_MANIFEST).getFiles()) {
      localHashes.put(entry.getPath(), entry.getHash());
    }

    List<ManifestEntry> changed =
        verify(
            remote.getFiles(),
            (entry, file) ->
                !file.exists()
                    || file.length() != entry.getSize()
                    || !entry.getHash().equals(localHashes.get(entry.getPath())),
            progress,
            status,
            fileProgress);
    status.accept(
        changed.isEmpty()
            ? "Game is up to date"
            : changed.size() + " files need updating");
    return changed;
  }

  /** Downloads the entries, then runs onSuccess. Throws when a file fails its hash check. */
  public void downloadFiles(
      List<ManifestEntry> entries,
      IntConsumer progress,
      Consumer<String> status,
      LongConsumer totalBytes,
      FileProgressCallback fileProgress,
      Runnable onSuccess)
      throws IOException {
    totalBytes.accept(entries.stream().mapToLong(ManifestEntry::getSize).sum());
    downloadAll(entries, progress, status, fileProgress);
    status.accept("Download completed successfully");
    onSuccess.run();
  }

  /**
   * Checks every file of the local manifest.json by SHA-256 and downloads again each one that is
   * missing or differs. Returns at once: the work runs on a thread of its own.
   */
  public void repair(
      IntConsumer progress, Consumer<String> status, FileProgressCallback fileProgress) {
    new Thread(
            () -> {
              try {
                List<ManifestEntry> broken =
                    verify(
                        JsonUtil.loadManifest(LOCAL_MANIFEST),
                        (entry, file) -> !file.exists() || !entry.getHash().equals(sha256(file)),
                        progress,
                        status,
                        fileProgress);
                downloadAll(broken, progress, status, fileProgress);
                status.accept("Repair completed: " + broken.size() + " files repaired");
              } catch (Exception e) {
                status.accept("Repair failed: " + e.getMessage());
              }
            },
            "repair")
        .start();
  }

  private interface FileCheck {
    boolean differs(ManifestEntry entry, File file) throws IOException;
  }

  /** Reports each entry as it checks it, and returns those whose local file differs. */
  private List<ManifestEntry> verify(
      List<ManifestEntry> entries,
      FileCheck check,
      IntConsumer progress,
      Consumer<String> status,
      FileProgressCallback fileProgress)
      throws IOException {
    List<ManifestEntry> differing = new ArrayList<>();
    for (int i = 0; i < entries.size(); i++) {
      ManifestEntry entry = entries.get(i);
      status.accept("Verifying " + entry.getPath());
      fileProgress.onFile(i + 1, entries.size(), entry.getPath());
      if (check.differs(entry, new File(entry.getPath()))) {
        differing.add(entry);
      }
      progress.accept((i + 1) * 100 / entries.size());
    }
    return differing;
  }

  private void downloadAll(
      List<ManifestEntry> entries,
      IntConsumer progress,
      Consumer<String> status,
      FileProgressCallback fileProgress)
      throws IOException {
    long total = entries.stream().mapToLong(ManifestEntry::getSize).sum();
    long[] done = {0};
    int[] reported = {-1};
    // Reports only when the percentage changes, not for every buffer read.
    LongConsumer onBytes =
        bytes -> {
          done[0] += bytes;
          int percent = total == 0 ? 100 : (int) (done[0] * 100 / total);
          if (percent != reported[0]) {
            reported[0] = percent;
            progress.accept(percent);
          }
        };
    for (int i = 0; i < entries.size(); i++) {
      ManifestEntry entry = entries.get(i);
      status.accept("Downloading " + entry.getPath());
      fileProgress.onFile(i + 1, entries.size(), entry.getPath());
      File target = new File(entry.getPath());
      target.getAbsoluteFile().getParentFile().mkdirs();
      String hash = download(entry.getPath(), target, onBytes);
      if (!hash.equals(entry.getHash())) {
        throw new IOException("Hash mismatch for " + entry.getPath());
      }
    }
  }

  /** Copies the file at path on the server to target and returns its SHA-256. */
  private String download(String path, File target, LongConsumer onBytes) throws IOException {
    URL url = new URL(System.getProperty("launcher.updateUrl", DEFAULT_UPDATE_URL) + path);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
      }
      try (InputStream in = connection.getInputStream();
          OutputStream out = Files.newOutputStream(target.toPath())) {
        return copyAndHash(in, out, onBytes);
      }
    } finally {
      connection.disconnect();
    }
  }

  private static String sha256(File file) throws IOException {
    try (InputStream in = new FileInputStream(file)) {
      return copyAndHash(in, OutputStream.nullOutputStream(), null);
    }
  }

  private static String copyAndHash(InputStream in, OutputStream out, LongConsumer onBytes)
      throws IOException {
    MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
    byte[] buffer = new byte[64 * 1024];
    try (DigestInputStream digestIn = new DigestInputStream(in, digest)) {
      int read;
      while ((read = digestIn.read(buffer)) != -1) {
        out.write(buffer, 0, read);
        if (onBytes != null) {
          onBytes.accept(read);
        }
      }
    }
    return HexFormat.of().formatHex(digest.digest());
  }
}
