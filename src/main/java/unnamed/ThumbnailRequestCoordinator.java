/*
 * Coordinates a primary and a fallback Glide request behind one Request, under a lock the caller
 * supplies. Each request has an integer status: 3 at start and after clear, 1 after begin, 2 after
 * pause, 4 after onRequestFailed and 5 after onRequestSuccess. begin starts the fallback, then the
 * primary. Only the primary may set an image or report status changes, and only its failure or
 * success reaches the parent coordinator. isRunning, isCleared and isComplete look only at the
 * primary's status.
 */
package unnamed;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestCoordinator;

public final class ThumbnailRequestCoordinator implements RequestCoordinator, Request {
    /**
     * isEquivalentTo reads both request fields without the lock, which is why they are volatile.
     */
    public volatile Request fallbackRequest;
    public int fallbackStatus = 3;
    public final RequestCoordinator parent;
    public volatile Request primaryRequest;
    public final Object lock;
    public int primaryStatus = 3;
    /**
     * Set while begin runs. A clear that re-enters on the same thread resets it.
     */
    public boolean deferred;

    public ThumbnailRequestCoordinator(Object lock, RequestCoordinator parent) {
        this.lock = lock;
        this.parent = parent;
    }

    @Override
    public final boolean canNotifyCleared(Request request) {
        boolean z;
        synchronized (this.lock) {
            RequestCoordinator requestCoordinator = this.parent;
            // Allowed for the primary, or for the fallback unless the primary has status 4, and in
            // both cases only if the parent also allows it for this coordinator.
            z = (requestCoordinator == null || requestCoordinator.canNotifyCleared(this)) && (request.equals(this.primaryRequest) || this.primaryStatus != 4);
        }
        return z;
    }

    @Override
    public final boolean canNotifyStatusChanged(Request request) {
        boolean z;
        synchronized (this.lock) {
            RequestCoordinator requestCoordinator = this.parent;
            // Only the primary's status changes are passed upward, and not while its status is 2.
            z = (requestCoordinator == null || requestCoordinator.canNotifyStatusChanged(this)) && request.equals(this.primaryRequest) && this.primaryStatus != 2;
        }
        return z;
    }

    @Override
    public final boolean canSetImage(Request request) {
        boolean z;
        synchronized (this.lock) {
            RequestCoordinator requestCoordinator = this.parent;
            // The fallback never sets an image here. The primary does so only while neither
            // request has a resource set.
            z = (requestCoordinator == null || requestCoordinator.canSetImage(this)) && request.equals(this.primaryRequest) && !isAnyResourceSet();
        }
        return z;
    }

    @Override
    public final void clear() {
        synchronized (this.lock) {
            // Clearing deferred makes a begin that is still running on this thread skip the
            // primary. Status 3 is what isCleared checks.
            this.deferred = false;
            this.primaryStatus = 3;
            this.fallbackStatus = 3;
            // Both requests must be assigned before clear, pause, begin or isAnyResourceSet,
            // which use them without null checks.
            this.fallbackRequest.clear();
            this.primaryRequest.clear();
        }
    }

    @Override
    public final boolean isAnyResourceSet() {
        boolean z;
        synchronized (this.lock) {
            z = this.fallbackRequest.isAnyResourceSet() || this.primaryRequest.isAnyResourceSet();
        }
        return z;
    }

    @Override
    public final boolean isCleared() {
        boolean z;
        synchronized (this.lock) {
            z = this.primaryStatus == 3;
        }
        return z;
    }

    @Override
    public final boolean isEquivalentTo(Request request) {
        if (!(request instanceof ThumbnailRequestCoordinator)) {
            return false;
        }
        ThumbnailRequestCoordinator thumbnailRequestCoordinator = (ThumbnailRequestCoordinator) request;
        // Equivalent when the primaries match pairwise and the fallbacks match pairwise, where
        // null matches only null.
        return (this.primaryRequest == null ? thumbnailRequestCoordinator.primaryRequest == null : this.primaryRequest.isEquivalentTo(thumbnailRequestCoordinator.primaryRequest)) && (this.fallbackRequest == null ? thumbnailRequestCoordinator.fallbackRequest == null : this.fallbackRequest.isEquivalentTo(thumbnailRequestCoordinator.fallbackRequest));
    }

    @Override
    public final boolean isRunning() {
        boolean z;
        synchronized (this.lock) {
            z = this.primaryStatus == 1;
        }
        return z;
    }

    @Override
    public final void onRequestFailed(Request request) {
        synchronized (this.lock) {
            // A fallback failure only records status 4. A primary failure is reported to the
            // parent, and then the fallback is cleared unless isDoneStatus says it has already
            // finished.
            if (request.equals(this.fallbackRequest)) {
                this.fallbackStatus = 4;
            } else {
                this.primaryStatus = 4;
                RequestCoordinator requestCoordinator = this.parent;
                if (requestCoordinator != null) {
                    requestCoordinator.onRequestFailed(this);
                }
                if (!StringUtils.isDoneStatus(this.fallbackStatus)) {
                    this.fallbackRequest.clear();
                }
            }
        }
    }

    @Override
    public final void onRequestSuccess(Request request) {
        synchronized (this.lock) {
            // Anything that is not the primary counts as the fallback and only updates its status.
            if (request.equals(this.primaryRequest)) {
                this.primaryStatus = 5;
                RequestCoordinator requestCoordinator = this.parent;
                if (requestCoordinator != null) {
                    requestCoordinator.onRequestSuccess(this);
                }
            } else {
                this.fallbackStatus = 5;
            }
        }
    }

    @Override
    public final RequestCoordinator getRoot() {
        RequestCoordinator root;
        synchronized (this.lock) {
            RequestCoordinator requestCoordinator = this.parent;
            // Returns the topmost coordinator of the chain, or this coordinator when it has no
            // parent.
            root = requestCoordinator != null ? requestCoordinator.getRoot() : this;
        }
        return root;
    }

    @Override
    public final void pause() {
        synchronized (this.lock) {
            // The fallback pauses before the primary. A request already done per isDoneStatus is
            // not paused.
            if (!StringUtils.isDoneStatus(this.fallbackStatus)) {
                this.fallbackStatus = 2;
                this.fallbackRequest.pause();
            }
            if (!StringUtils.isDoneStatus(this.primaryStatus)) {
                this.primaryStatus = 2;
                this.primaryRequest.pause();
            }
        }
    }

    @Override
    public final boolean isComplete() {
        boolean z;
        synchronized (this.lock) {
            // True only for primary status 4, the value that onRequestFailed assigns.
            z = this.primaryStatus == 4;
        }
        return z;
    }

    @Override
    public final void begin() {
        synchronized (this.lock) {
            this.deferred = true;
            try {
                // The fallback begins only while the primary's status is not 4. deferred is reset
                // in finally even if a begin throws.
                if (this.primaryStatus != 4 && this.fallbackStatus != 1) {
                    this.fallbackStatus = 1;
                    this.fallbackRequest.begin();
                }
                // deferred is false here only if a clear ran re-entrantly during the fallback's
                // begin; in that case the primary is not started. A primary that already has
                // status 1 is not begun again.
                if (this.deferred && this.primaryStatus != 1) {
                    this.primaryStatus = 1;
                    this.primaryRequest.begin();
                }
            } finally {
                this.deferred = false;
            }
        }
    }
}
