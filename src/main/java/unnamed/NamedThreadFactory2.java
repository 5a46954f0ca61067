/*
 * Thread factory that names each thread according to kind. Kind 2 gives a normal thread; every
 * other kind gives a daemon thread, which does not keep the JVM alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory2 implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory2(int kind) {
        this.kind = kind;
    }

    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "ArchivePasswordCacheSave");
                thread.setDaemon(true);
                return thread;
            case 1:
                Thread thread2 = new Thread(runnable, "PasswordVaultLoad");
                thread2.setDaemon(true);
                return thread2;
            case 2:
                // Left non-daemon, so this loader keeps the JVM from exiting while it runs.
                return new Thread(runnable, "OpenTargetLoader");
            default:
                Thread thread3 = new Thread(runnable, "TempArtifactPersist");
                thread3.setDaemon(true);
                return thread3;
        }
    }
}
