/*
 * Plain mutable record of the update or repair state; the two formatted-size methods derive
 * gigabyte strings from totalBytes and percentage.
 */
package com.welvifen.launcher.model;

/** State of the running update or repair, shown by the launcher window. */
public class UpdateProgress {
  /**
   * Binary gigabyte: 1024 cubed bytes.
   */
  private static final double BYTES_PER_GB = 1024.0 * 1024.0 * 1024.0;

  private String status;
  private int percentage;
  private boolean completed;
  private int totalFiles;
  private int currentFileIndex;
  private String currentFileName;
  private long totalBytes;

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public int getPercentage() {
    return percentage;
  }

  public void setPercentage(int percentage) {
    this.percentage = percentage;
  }

  public boolean isCompleted() {
    return completed;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public int getTotalFiles() {
    return totalFiles;
  }

  public void setTotalFiles(int totalFiles) {
    this.totalFiles = totalFiles;
  }

  public int getCurrentFileIndex() {
    return currentFileIndex;
  }

  public void setCurrentFileIndex(int currentFileIndex) {
    this.currentFileIndex = currentFileIndex;
  }

  public void setCurrentFileName(String currentFileName) {
    this.currentFileName = currentFileName;
  }

  public void setTotalBytes(long totalBytes) {
    this.totalBytes = totalBytes;
  }

  /** The bytes done so far, as the percentage of the total. */
  public String getCurrentSizeFormatted() {
    // Multiplies before dividing, in long arithmetic, so small percentages keep their precision,
    // and the result is floored to whole bytes; 2147483648 total bytes at 50 percent gives
    // 1073741824, shown as 1.00 GB.
    return formatGb(totalBytes * percentage / 100);
  }

  public String getTotalSizeFormatted() {
    return formatGb(totalBytes);
  }

  /**
   * Formats with the default locale, so the decimal separator can be a comma.
   */
  private static String formatGb(long bytes) {
    return String.format("%.2f GB", bytes / BYTES_PER_GB);
  }
}
