package unnamed;

import com.evbevan.mixia.MiXiaApplication;

/**
 * The process-wide uncaught-exception handler: saves a crash report, then hands the exception on
 * to the handler that was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final MiXiaApplication app;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(MiXiaApplication app, Thread.UncaughtExceptionHandler previous) {
        this.app = app;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        app.saveCrashLog(throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
