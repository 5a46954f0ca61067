package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Lock-free queue of tasks (kotlinx.coroutines' LockFreeTaskQueue), first in, first out.
 */
public final class TaskQueue {
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

    public boolean addLast(Object element) {
        return this.queue.add(element);
    }

    /** The first element, removed, or null when the queue is empty. */
    public Object removeFirstOrNull() {
        return this.queue.poll();
    }

    public int getSize() {
        return this.queue.size();
    }
}
