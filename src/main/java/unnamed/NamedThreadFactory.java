package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Names the threads of a pool. kind 1: APK icon loading, 2: file thumbnails; a name given
 * directly is used as is. Icon and thumbnail threads are daemons at background priority.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final String name;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
        this.name = kind == 1 ? "ApkIconLoader" : kind == 2 ? "FileThumbnailLoader" : "MixiaWorker";
    }

    public NamedThreadFactory(String name) {
        this.kind = 0;
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        if (kind != 0) {
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
        }
        return thread;
    }
}
