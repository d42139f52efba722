/*
 * Runs the launcher end to end: each test starts it through Main, waits for its Swing window and
 * checks both the visible labels and buttons and the files written in the working folder. setUp
 * clears those files and starts an HttpServer on a free loopback port that serves serverDir and
 * records each request path; its URL goes into the launcher.updateUrl property that UpdateManager
 * reads for every download. publish and publishManifest build the server content, with SHA-256
 * hashes in the form UpdateManager compares. Every component lookup runs on the Swing thread
 * through onEdt, and every wait polls through waitForValue.
 */
package com.welvifen.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welvifen.launcher.ui.BannerPanel;
import com.welvifen.launcher.ui.LauncherFrame;
import com.welvifen.launcher.ui.NewsPanel;
import com.welvifen.launcher.ui.SettingsDialog;
import com.welvifen.launcher.viewmodel.LauncherViewModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the launcher as it starts (Main) in the tests' working folder under target/, against an
 * update server on loopback that serves a temporary folder.
 */
class LauncherTest {
  /**
   * Everything the launcher may create in the working folder; clearing it before each test keeps
   * files from an earlier run from looking up to date, and the data folder goes as a whole tree.
   */
  private static final String[] WORK_FILES = {
    "manifest.json", "manifest_temp.json", "settings.json", "started-game.log", "game.ini", "data"
  };

  @TempDir Path serverDir;
  private HttpServer server;
  /**
   * Copy-on-write, because server threads add paths while the test thread reads and clears the
   * list.
   */
  private final List<String> requests = new CopyOnWriteArrayList<>();
  private String serverUrl;

  @BeforeEach
  void setUp() throws Exception {
    for (String name : WORK_FILES) {
      deleteTree(new File(name));
    }
    // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(
        "/",
        exchange -> {
          String path = exchange.getRequestURI().getPath();
          requests.add(path);
          // Drops the leading slash, so /data/items.dat resolves to data/items.dat under
          // serverDir.
          Path file = serverDir.resolve(path.substring(1));
          boolean found = Files.isRegularFile(file);
          byte[] body = found ? Files.readAllBytes(file) : new byte[0];
          // A length of -1 means no body, whereas 0 would mean chunked; a missing file answers
          // 404, which the launcher reports as HTTP 404.
          exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
          exchange.getResponseBody().write(body);
          exchange.close();
        });
    server.start();
    // The trailing slash matters because UpdateManager appends the file path directly to this URL.
    serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    System.setProperty("launcher.updateUrl", serverUrl);
  }

  @AfterEach
  void tearDown() throws Exception {
    server.stop(0);
    disposeWindows();
  }

  /**
   * Three starts against one server: the first downloads both files, the second, after game.ini
   * changes, fetches only the manifest and game.ini, and the third fetches only the manifest.
   */
  @Test
  void startOpensWindowAndDownloadsOnlyMissingOrChangedFiles() throws Exception {
    publish("game.ini", "v1");
    publish("data/items.dat", "items");
    publishManifest("game.ini", "data/items.dat");

    LauncherFrame frame = start();
    assertEquals(new Dimension(1100, 640), frame.getSize());
    assertTrue(frame.isUndecorated());
    waitForStartEnabled(frame);
    Point before = frame.getLocation();
    // Pressing at (10,10) and dragging to (15,17) on the banner must move the frame by (5,7).
    onEdt(() -> {
      BannerPanel banner = find(frame, BannerPanel.class, p -> true);
      banner.dispatchEvent(mouse(banner, MouseEvent.MOUSE_PRESSED, 10, 10));
      banner.dispatchEvent(mouse(banner, MouseEvent.MOUSE_DRAGGED, 15, 17));
      return null;
    });
    assertEquals(new Point(before.x + 5, before.y + 7), frame.getLocation());
    assertEquals("v1", Files.readString(Path.of("game.ini")));
    assertEquals("items", Files.readString(Path.of("data/items.dat")));
    assertEquals(
        Files.readString(serverDir.resolve("manifest.json")),
        Files.readString(Path.of("manifest.json")));
    assertFalse(new File("manifest_temp.json").exists());
    assertLabel(frame, "completed successfully");

    // Only the hash of game.ini changes in the new manifest; data/items.dat keeps its size and
    // hash, so it must not be fetched again.
    publish("game.ini", "v2");
    publishManifest("game.ini", "data/items.dat");
    requests.clear();
    waitForStartEnabled(start());
    assertEquals(List.of("/manifest.json", "/game.ini"), requests);
    assertEquals("v2", Files.readString(Path.of("game.ini")));

    requests.clear();
    LauncherFrame upToDate = start();
    waitForStartEnabled(upToDate);
    assertEquals(List.of("/manifest.json"), requests);
    assertLabel(upToDate, "up to date");
  }

  @Test
  void updateFailsWithoutServerOnMissingFileAndOnWrongHash() throws Exception {
    int closedPort;
    // Opening and closing a socket yields a port with nothing listening, so the launcher's
    // connection is refused.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    System.setProperty("launcher.updateUrl", "http://localhost:" + closedPort + "/");
    assertUpdateFails("Update failed: ");

    System.setProperty("launcher.updateUrl", serverUrl);
    publish("game.ini", "v1");
    publishManifest("game.ini");
    // The manifest still lists game.ini, but the server now answers 404 for it.
    Files.delete(serverDir.resolve("game.ini"));
    assertUpdateFails("Update failed: HTTP 404");

    publish("game.ini", "v1");
    publishManifest("game.ini");
    // The manifest holds the hash of v1 while the server serves v2, so the downloaded hash
    // differs.
    publish("game.ini", "v2");
    assertUpdateFails("Update failed: Hash mismatch for game.ini");
  }

  @Test
  void repairButtonRestoresDeletedAndAlteredFiles() throws Exception {
    publish("game.ini", "v1");
    publish("data/items.dat", "items");
    publishManifest("game.ini", "data/items.dat");
    LauncherFrame frame = start();
    AbstractButton startButton = waitForStartEnabled(frame);

    Files.delete(Path.of("data/items.dat"));
    // xx has the same two-byte size as v1, so only the SHA-256 check of repair can find this
    // change.
    Files.writeString(Path.of("game.ini"), "xx");
    onEdt(() -> {
      button(frame, "Repair").doClick();
      return null;
    });
    waitFor(startButton::isEnabled);
    assertEquals("v1", Files.readString(Path.of("game.ini")));
    assertEquals("items", Files.readString(Path.of("data/items.dat")));
    assertLabel(frame, "Repair completed: 2 files repaired");
  }

  @Test
  void settingsAreWrittenOnSaveAndKeptOnCancel() throws Exception {
    LauncherFrame frame = start();
    changeLanguageInSettings(frame, "German", "Save");
    JSONObject saved = new JSONObject(Files.readString(Path.of("settings.json")));
    assertEquals("German", saved.getString("language"));

    changeLanguageInSettings(frame, "French", "Cancel");
    JSONObject afterCancel = new JSONObject(Files.readString(Path.of("settings.json")));
    assertEquals(saved.toString(), afterCancel.toString());
    assertEquals("German", new LauncherViewModel().getSettings().getLanguage());
  }

  @Test
  void clickingNewsItemShowsItsUrl() throws Exception {
    LauncherFrame frame = start();
    Component item =
        onEdt(() -> find(find(frame, NewsPanel.class, p -> true), JLabel.class,
            l -> "Major Update v2.5 Released!".equals(l.getText())).getParent().getParent());
    MouseEvent click = new MouseEvent(item, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false);
    // Sent with invokeLater rather than onEdt, because the click opens a message dialog that could
    // keep invokeAndWait from returning until it is closed.
    SwingUtilities.invokeLater(() -> item.dispatchEvent(click));
    JOptionPane pane = waitForWindowWith(JOptionPane.class);
    assertEquals("Opening: https://example.com/news/1", pane.getMessage());
  }

  /**
   * Start must run the game and call System.exit; the removal warning comes from SecurityManager
   * being deprecated for removal.
   */
  @Test
  @SuppressWarnings("removal")
  void startGameRunsGameThroughShellAndExits() throws Exception {
    publish("game.ini", "v1");
    publishManifest("game.ini");
    LauncherFrame frame = start();
    AbstractButton startButton = waitForStartEnabled(frame);

    CountDownLatch exitCalled = new CountDownLatch(1);
    // Allows every permission but turns System.exit into an exception, so the test JVM keeps
    // running and the latch records that exit was called.
    System.setSecurityManager(
        new SecurityManager() {
          @Override
          public void checkPermission(Permission perm) {}

          @Override
          public void checkExit(int status) {
            exitCalled.countDown();
            throw new SecurityException("exit blocked by the test");
          }
        });
    try {
      onEdt(() -> {
        startButton.doClick();
        return null;
      });
      assertTrue(exitCalled.await(10, TimeUnit.SECONDS));
    } finally {
      // Restored in finally so that no later code is stopped from exiting.
      System.setSecurityManager(null);
    }
    List<String> started = Files.readAllLines(Path.of("started-game.log"));
    assertEquals(1, started.size());
    // One line: a name with no spaces ending in .exe, followed by husky.
    assertTrue(started.get(0).matches("\\S+\\.exe husky"), started.get(0));
    assertLabel(frame, "Game started - Closing launcher");
  }

  /**
   * A failed update must leave Start disabled and never write manifest.json, which setUp removed.
   */
  private void assertUpdateFails(String status) throws Exception {
    LauncherFrame frame = start();
    waitFor(() -> label(frame, status) != null);
    assertFalse(onEdt(() -> button(frame, "Start GAME").isEnabled()));
    assertFalse(new File("manifest.json").exists());
  }

  private static MouseEvent mouse(Component source, int id, int x, int y) {
    // getLocationOnScreen needs the component to be showing; the screen point is its on-screen
    // origin plus (x, y).
    Point screen = source.getLocationOnScreen();
    return new MouseEvent(
        source, id, 0, 0, x, y, screen.x + x, screen.y + y, 1, false, MouseEvent.BUTTON1);
  }

  private void changeLanguageInSettings(LauncherFrame frame, String language, String close)
      throws Exception {
    SwingUtilities.invokeLater(() -> button(frame, "Settings").doClick());
    // The language box is told apart from other combo boxes by Spanish as its second item.
    JComboBox<?> languages =
        waitForWindowWith(JComboBox.class, c -> "Spanish".equals(c.getItemAt(1)));
    onEdt(() -> {
      languages.setSelectedItem(language);
      SettingsDialog dialog = (SettingsDialog) SwingUtilities.getWindowAncestor(languages);
      button(dialog, close).doClick();
      return null;
    });
    // Waits for the dialog to hide, so settings.json is read only after Save or Cancel has run.
    waitFor(() -> !SwingUtilities.getWindowAncestor(languages).isShowing());
  }

  /** Closes the windows of an earlier start, then starts the launcher as its users do. */
  private LauncherFrame start() throws Exception {
    // Frame.getFrames also lists disposed frames, hence disposing first and then looking only for
    // a showing LauncherFrame.
    disposeWindows();
    Main.main(new String[0]);
    return waitForValue(() -> {
      for (Frame frame : Frame.getFrames()) {
        if (frame instanceof LauncherFrame && frame.isShowing()) {
          return (LauncherFrame) frame;
        }
      }
      return null;
    });
  }

  private AbstractButton waitForStartEnabled(LauncherFrame frame) throws Exception {
    AbstractButton startButton = onEdt(() -> button(frame, "Start GAME"));
    waitFor(startButton::isEnabled);
    return startButton;
  }

  private static void disposeWindows() throws Exception {
    onEdt(() -> {
      for (Window window : Window.getWindows()) {
        window.dispose();
      }
      return null;
    });
  }

  private static void assertLabel(Container root, String text) throws Exception {
    assertNotNull(onEdt(() -> label(root, text)), text);
  }

  /**
   * Matches on contained text, so a fragment such as up to date finds the full status.
   */
  private static JLabel label(Container root, String text) {
    return find(root, JLabel.class, l -> l.getText() != null && l.getText().contains(text));
  }

  private static AbstractButton button(Container root, String text) {
    return find(root, AbstractButton.class, b -> text.equals(b.getText()));
  }

  private <T extends Component> T waitForWindowWith(Class<T> type) throws Exception {
    return waitForWindowWith(type, c -> true);
  }

  private <T extends Component> T waitForWindowWith(Class<T> type, Predicate<T> test)
      throws Exception {
    return waitForValue(() -> {
      for (Window window : Window.getWindows()) {
        // Hidden windows are skipped, since disposed dialogs stay in Window.getWindows.
        T found = window.isShowing() ? find(window, type, test) : null;
        if (found != null) {
          return found;
        }
      }
      return null;
    });
  }

  /**
   * Depth-first search in component order; a match is returned before its own children are
   * searched, and null means none was found.
   */
  private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    for (Component child : root.getComponents()) {
      if (type.isInstance(child) && test.test(type.cast(child))) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = find((Container) child, type, test);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static <T> T onEdt(Callable<T> task) throws Exception {
    // One-element arrays let the lambda pass its result and exception out to this thread.
    Object[] result = new Object[1];
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = task.call();
      } catch (Exception e) {
        // Exceptions are rethrown unwrapped on the caller's thread; errors such as failed
        // assertions reach invokeAndWait, which wraps them in InvocationTargetException.
        failure[0] = e;
      }
    });
    if (failure[0] != null) {
      throw failure[0];
    }
    @SuppressWarnings("unchecked")
    T value = (T) result[0];
    return value;
  }

  /** Polls on the Swing thread until the condition holds. */
  private static void waitFor(Callable<Boolean> condition) throws Exception {
    waitForValue(() -> condition.call() ? Boolean.TRUE : null);
  }

  private static <T> T waitForValue(Callable<T> probe) throws Exception {
    // Ten seconds with a 50 ms sleep gives roughly 200 probes; sleeping off the Swing thread lets
    // the launcher keep updating.
    long deadline = System.currentTimeMillis() + 10_000;
    while (System.currentTimeMillis() < deadline) {
      T value = onEdt(probe);
      if (value != null) {
        return value;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting");
  }

  private void publish(String path, String content) throws Exception {
    Path file = serverDir.resolve(path);
    // Creates nested folders such as data; for a top-level file the parent is serverDir itself.
    Files.createDirectories(file.getParent());
    Files.writeString(file, content);
  }

  /**
   * Hashes the content published at the time of the call, so a later publish leaves the manifest
   * stale, as the hash-mismatch case needs; HexFormat.of() gives lowercase hex, the form
   * UpdateManager compares with equals.
   */
  private void publishManifest(String... paths) throws Exception {
    JSONArray files = new JSONArray();
    for (String path : paths) {
      byte[] content = Files.readAllBytes(serverDir.resolve(path));
      String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content));
      files.put(new JSONObject().put("path", path).put("hash", hash).put("size", content.length));
    }
    // Indented text; the first test compares the launcher's manifest.json with it as strings.
    Files.writeString(
        serverDir.resolve("manifest.json"),
        new JSONObject().put("version", "1").put("files", files).toString(2));
  }

  private static void deleteTree(File file) {
    // listFiles is null for a plain or missing file, so one call handles files and folders alike.
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        deleteTree(child);
      }
    }
    // Children go first because File.delete fails on a non-empty folder; a failed delete is
    // ignored.
    file.delete();
  }
}
