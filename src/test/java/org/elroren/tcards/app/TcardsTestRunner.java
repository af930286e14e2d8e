package org.elroren.tcards.app;

import org.elroren.tcards.server.SharedServer;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric with the stand-in server started, and the app pointed at it, before the app's classes load. */
public class TcardsTestRunner extends RobolectricTestRunner {
  public TcardsTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
    SharedServer.get();
  }

  /** Each test class starts from the seed data, whatever the classes before it changed. */
  @Override
  public void run(RunNotifier notifier) {
    SharedServer.fresh();
    super.run(notifier);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.elroren.tcards.server")
        .build();
  }
}
