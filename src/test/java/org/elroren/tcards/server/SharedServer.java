package org.elroren.tcards.server;

import java.io.IOException;

/**
 * The one stand-in server of a test JVM. Its package is not loaded into Robolectric's sandbox
 * (TcardsTestRunner), so the runner and the tests see the same instance.
 */
public final class SharedServer {
  private static StandInServer server;

  private SharedServer() {}

  /** Starts the server on a free port of 127.0.0.1 once, and points the app at it. */
  public static synchronized StandInServer get() {
    if (server == null) {
      try {
        server = StandInServer.start(0);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      System.setProperty("tcards.server", server.hostPort());
    }
    return server;
  }

  /** A new server on the same port, back at its seed data: each test class starts from the seed. */
  public static synchronized StandInServer fresh() {
    if (server != null) {
      int port = server.port();
      server.stop();
      try {
        server = StandInServer.start(port);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return get();
  }
}
