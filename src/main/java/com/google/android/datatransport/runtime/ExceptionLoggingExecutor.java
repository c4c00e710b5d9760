/*
 * Hands each task to a delegate Executor inside a LoggingRunnable. That wrapper catches an
 * Exception from the task and logs it under the tag Executor, so the failure ends there.
 */
package com.google.android.datatransport.runtime;

import java.util.concurrent.Executor;

/** Wraps a {@code Runnable} in another {@code Runnable} that logs any exception. */
class ExceptionLoggingExecutor implements Executor {

  private final Executor delegate;

  ExceptionLoggingExecutor(Executor delegate) {
    this.delegate = delegate;
  }

  @Override
  public void execute(Runnable task) {
    // Each task is wrapped before being handed over, so its exception is logged instead of
    // reaching the delegate's thread.
    delegate.execute(new LoggingRunnable(task));
  }

  /** Runs a task and logs any exception it throws. */
  static class LoggingRunnable implements Runnable {
    private final Runnable task;

    LoggingRunnable(Runnable task) {
      this.task = task;
    }

    @Override
    public void run() {
      // Only Exception is caught; an Error thrown by the task still propagates to the delegate's
      // thread.
      try {
        task.run();
      } catch (Exception ex) {
        com.google.android.datatransport.runtime.logging.Logging.e("Executor", "Background execution failure.", ex);
      }
    }
  }
}
