/*
 * Immutable value for one news entry: the constructor fixes all five strings and nothing changes
 * them afterwards.
 */
package com.welvifen.launcher.model;

/** One entry of the news list. */
public class NewsItem {
  private final String title;
  private final String description;
  private final String url;
  private final String image;
  private final String date;

  /**
   * Argument order is title, description, url, image, date; since all are strings, a swapped pair
   * still compiles.
   */
  public NewsItem(String title, String description, String url, String image, String date) {
    this.title = title;
    this.description = description;
    this.url = url;
    this.image = image;
    this.date = date;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getUrl() {
    return url;
  }

  public String getDate() {
    return date;
  }
}
