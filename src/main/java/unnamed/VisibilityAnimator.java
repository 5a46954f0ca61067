/*
 * Serves two kinds of animation listener. Kind 0 drives one view: start makes it visible, and
 * advance then applies the visibility stored in position unless onViewClick has armed it first.
 * Kind 1 tracks an AnimatorGroup: start forwards to the group's listener once per run. Each
 * advance counts one finished animator until all have ended, then notifies the listener and resets
 * for the next run.
 */
package unnamed;

import android.view.View;

public final class VisibilityAnimator implements AnimationStepListener {

    public final int kind;         // animation type kind
    public final Object target;    // target animator object
    public int position;           // current state index
    public boolean armed;      // set on cancel (kind 0) or on start (kind 1)

    public VisibilityAnimator(ViewWrapper wrapper, int position) {
        this.kind = 0;
        this.target = wrapper;
        this.position = position;
        this.armed = false;
    }

    @Override
    public final void advance() {
        int kind1 = this.kind;
        
        switch (kind1) {
            case 0:
                if (!this.armed) {
                    ViewWrapper viewTarget = (ViewWrapper) this.target;
                    View targetView = viewTarget.view;
                    targetView.setVisibility(this.position);
                }
                return;

            default:
            case 1:
                // the group is done once every animator has ended
                int currentState = ++this.position;
                AnimatorGroup animatorHolder = (AnimatorGroup) this.target;
                int listCount = animatorHolder.animators.size();

                if (currentState == listCount) {
                    AnimationStepListener listener = animatorHolder.listener;

                    if (listener != null) {
                        listener.advance();
                    }

                    this.position = 0;
                    this.armed = false;
                    animatorHolder.started = false;
                }

                return;
        }
    }

    @Override
    public void onViewClick(View view) {
        int kind1 = this.kind;

        // Only kind 0 reacts; once armed, a kind-0 listener no longer changes the view's
        // visibility in advance.
        if (kind1 == 0) {
            this.armed = true;
        }
    }

    @Override
    public final void start() {
        int n;
        Object targetObj = this.target;

        n = this.kind;

        switch (n) {
            case 0:
                ViewWrapper typedTarget = (ViewWrapper) targetObj;
                View viewRef = typedTarget.view;
                viewRef.setVisibility(View.VISIBLE);
                return;

            default:
                // armed keeps repeated start calls from reaching the group listener more than once
                // per run.
                if (!this.armed) {
                    AnimatorGroup applierObj = (AnimatorGroup) targetObj;
                    this.armed = true;

                    AnimationStepListener callbackRef = applierObj.listener;

                    if (callbackRef != null) {
                        callbackRef.start();
                    }
                }

                return;
        }
    }

    /*
     * Constructor for animator holder
     */
    public VisibilityAnimator(AnimatorGroup target) {
        this.kind = 1;
        this.target = target;
        this.armed = false;
        this.position = 0;
    }
}
