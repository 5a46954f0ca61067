/*
 * Adapts platform back-animation events to four Kotlin handlers given at construction. Started and
 * progressed events are wrapped in a BackEventCompat before they are passed on. Invoked and
 * cancelled events take no argument.
 */
package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import androidx.activity.BackEventCompat;

import kotlin.jvm.functions.Function0;

/**
 * The OnBackAnimationCallback that BackCallbackFactory builds: each platform back event goes to
 * its handler, start and progress wrapped in a BackEventCompat.
 */
public final class BackEventCallback implements OnBackAnimationCallback {
    public final Transformer onBackStarted;
    public final Transformer onBackProgressed;
    public final Function0 onBackInvoked;
    public final Function0 onBackCancelled;

    public BackEventCallback(Transformer onBackStarted, Transformer onBackProgressed,
            Function0 onBackInvoked, Function0 onBackCancelled) {
        this.onBackStarted = onBackStarted;
        this.onBackProgressed = onBackProgressed;
        this.onBackInvoked = onBackInvoked;
        this.onBackCancelled = onBackCancelled;
    }

    /**
     * A new BackEventCompat is made for each event; nothing is kept between calls.
     */
    @Override
    public void onBackStarted(BackEvent backEvent) {
        this.onBackStarted.invoke(new BackEventCompat(backEvent));
    }

    @Override
    public void onBackProgressed(BackEvent backEvent) {
        this.onBackProgressed.invoke(new BackEventCompat(backEvent));
    }

    /**
     * Commit of the back gesture; onBackCancelled ends a gesture without one.
     */
    @Override
    public void onBackInvoked() {
        this.onBackInvoked.invoke();
    }

    @Override
    public void onBackCancelled() {
        this.onBackCancelled.invoke();
    }
}
