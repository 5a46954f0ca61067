/*
 * Queues and runs enter and exit effects for fragment views in one container, with one controller
 * per container kept in a view tag. enqueueAdd adds operations to pendingOperations and merges
 * repeated requests for the same fragment. executePendingOperations cancels the running work,
 * refreshes final states, moves the pending batch to running and passes it to executeOperations.
 * That method starts Animators or view Animations and then applies the final state directly to
 * each remaining view. completeAllOperations cancels both lists and is also called when the
 * container is not attached. Both lists are changed under the pendingOperations monitor.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.evbevan.mixia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.WeakHashMap;

public final class SpecialEffectsController {
    /**
     * Operations queued by enqueueAdd that have not been started yet.
     */
    public final ArrayList<SpecialEffectsOperation> pendingOperations = new ArrayList();
    /**
     * Operations already handed to executeOperations; they stay here after a cancel if they do not
     * report completion.
     */
    public final ArrayList<SpecialEffectsOperation> runningOperations = new ArrayList();
    /**
     * Direction passed to the next batch; it is reset to false after each run and after the
     * detached path.
     */
    public boolean operationDirectionIsPop = false;
    /**
     * While true, executePendingOperations returns at once and queued operations wait.
     */
    public boolean isContainerPostponed = false;
    public final ViewGroup container;

    /**
     * Returns the controller stored in the container's tag, or creates one and stores it so later
     * calls share it. The factory is not otherwise used here; getClass only throws when it is
     * null.
     */
    public static SpecialEffectsController getOrCreateController(ViewGroup viewGroup, PoolSmall factory) {
        Object tag = viewGroup.getTag(R.id.special_effects_controller_view_tag);
        if (tag instanceof SpecialEffectsController) {
            return (SpecialEffectsController) tag;
        }
        factory.getClass();
        SpecialEffectsController controller = new SpecialEffectsController(viewGroup);
        viewGroup.setTag(R.id.special_effects_controller_view_tag, controller);
        return controller;
    }

    public SpecialEffectsController(ViewGroup viewGroup) {
        this.container = viewGroup;
    }

    public final void enqueueAdd(int finalState, int lifecycleImpact, androidx.fragment.app.a stateManager) {
        // Lookup and insert happen under one lock, so two calls for the same fragment cannot queue
        // two operations.
        synchronized (this.pendingOperations) {
            CancellationSignal2 signal = new CancellationSignal2();
            SpecialEffectsOperation findPendingOperation = findPendingOperation(stateManager.c);
            // A new operation is queued with two completion listeners built with codes 0 and 1. If
            // the fragment already has a pending operation that is not canceled, the new final
            // state and impact are merged into it instead.
            if (findPendingOperation == null) {
                SpecialEffectsOperation specialEffectsOperation = new SpecialEffectsOperation(finalState, lifecycleImpact, stateManager, signal);
                this.pendingOperations.add(specialEffectsOperation);
                OperationCompleteListener firstListener = new OperationCompleteListener(this, specialEffectsOperation, 0);
                specialEffectsOperation.completionListeners.add(firstListener);
                OperationCompleteListener secondListener = new OperationCompleteListener(this, specialEffectsOperation, 1);
                specialEffectsOperation.completionListeners.add(secondListener);
                return;
            }
            findPendingOperation.mergeWith(finalState, lifecycleImpact);
        }
    }

    public final void executeOperations(ArrayList<SpecialEffectsOperation> arrayList, boolean isPop) {
        // The first pass picks edge operations. firstOut is the first operation whose view is in
        // state 2 and whose final-state ordinal is 0, 2 or 3. lastIn is the last one with ordinal
        // 1 whose view is not in state 2. Any other ordinal is skipped.
        SpecialEffectsOperation firstOut = null;
        SpecialEffectsOperation lastIn = null;
        for (SpecialEffectsOperation operation : arrayList) {
            int currentState = StringFormats.stateFromView(operation.fragment.view);
            int finalStateOrdinal = ArchiveTypes.ordinal(operation.finalState);
            if (finalStateOrdinal != 0) {
                if (finalStateOrdinal == 1) {
                    if (currentState != 2) {
                        lastIn = operation;
                    }
                    continue;
                }
                if (finalStateOrdinal != 2 && finalStateOrdinal != 3) {
                    continue;
                }
            }
            if (currentState == 2 && firstOut == null) {
                firstOut = operation;
            }
        }
        ArrayList<TransitionInfo> transitionInfos = new ArrayList<>();
        ArrayList<AnimationInfo> animationInfos = new ArrayList<>();
        // Operations whose final state still has to be applied at the end; hide animations remove
        // their entries below.
        ArrayList<SpecialEffectsOperation> awaitingOperations = new ArrayList<>(arrayList);
        for (SpecialEffectsOperation operation : arrayList) {
            // Each operation gets two cancellation signals, one for its transition effect and one
            // for its animation effect, with onStart called before each is added.
            CancellationSignal2 transitionSignal = new CancellationSignal2();
            operation.onStart();
            operation.specialEffectsSignals.add(transitionSignal);
            TransitionInfo transitionInfo = new TransitionInfo(operation, transitionSignal);
            transitionInfo.isAnimLoaded = false;
            transitionInfo.isPop = isPop;
            transitionInfos.add(transitionInfo);
            CancellationSignal2 animationSignal = new CancellationSignal2();
            operation.onStart();
            operation.specialEffectsSignals.add(animationSignal);
            boolean isEdgeOperation;
            if (isPop ? operation == firstOut : operation == lastIn) {
                isEdgeOperation = true;
            } else {
                isEdgeOperation = false;
            }
            AnimationInfo animationInfo = new AnimationInfo(operation, animationSignal);
            HostFragment fragment = operation.fragment;
            if (operation.finalState == 2) {
                if (isPop) {
                    fragment.getClass();
                } else {
                    fragment.getClass();
                }
                if (isPop) {
                    fragment.getClass();
                } else {
                    fragment.getClass();
                }
            } else if (isPop) {
                fragment.getClass();
            } else {
                fragment.getClass();
            }
            if (isEdgeOperation) {
                if (isPop) {
                    fragment.getClass();
                } else {
                    fragment.getClass();
                }
            }
            animationInfos.add(animationInfo);
            // Each operation gets a listener that holds the shared awaitingOperations list.
            operation.completionListeners.add(new AwaitingOperationListener(this, awaitingOperations, operation));
        }
        HashMap startedTransitions = new HashMap();
        for (AnimationInfo animationInfo : animationInfos) {
            SpecialEffectsOperation operation = (SpecialEffectsOperation) animationInfo.operation;
            StringFormats.stateFromView(operation.fragment.view);
            int finalState = operation.finalState;
        }
        // Every animation effect is recorded as FALSE and completed at once. Since only FALSE is
        // ever stored, containsValue below is false and the TRUE lookup at the Animator branch
        // never matches.
        for (AnimationInfo animationInfo : animationInfos) {
            startedTransitions.put((SpecialEffectsOperation) animationInfo.operation, Boolean.FALSE);
            animationInfo.completeSpecialEffect();
        }
        boolean containsValue = startedTransitions.containsValue(Boolean.TRUE);
        Context context = this.container.getContext();
        ArrayList<TransitionInfo> animationsToRun = new ArrayList<>();
        boolean startedAnyAnimator = false;
        for (TransitionInfo transitionInfo : transitionInfos) {
            SpecialEffectsOperation operation = (SpecialEffectsOperation) transitionInfo.operation;
            int currentState = StringFormats.stateFromView(operation.fragment.view);
            int finalState = operation.finalState;
            // No effect runs when the state does not change, or when neither the current nor the
            // final state is 2. For example, current 2 with final 2 completes at once, while
            // current 1 with final 2 goes on to load an animation.
            if (currentState == finalState || !(currentState == 2 || finalState == 2)) {
                transitionInfo.completeSpecialEffect();
            } else {
                IconSource animationSource = transitionInfo.getAnimation(context);
                if (animationSource == null) {
                    transitionInfo.completeSpecialEffect();
                } else {
                    // The loaded source holds an Animation in primary and an Animator in
                    // secondary. A transition without an Animator is deferred to the
                    // view-animation pass below.
                    Animator animator = (Animator) animationSource.secondary;
                    if (animator == null) {
                        animationsToRun.add(transitionInfo);
                    } else {
                        SpecialEffectsOperation animatedOperation = (SpecialEffectsOperation) transitionInfo.operation;
                        HostFragment fragment = animatedOperation.fragment;
                        if (Boolean.TRUE.equals(startedTransitions.get(animatedOperation))) {
                            if (FragmentLogger.isLoggingEnabled(2)) {
                                Objects.toString(fragment);
                            }
                            transitionInfo.completeSpecialEffect();
                        } else {
                            boolean isHideOperation;
                            // For final state 3, the operation leaves awaitingOperations, so the
                            // final loop does not apply its state; the end listener gets this flag
                            // instead.
                            if (animatedOperation.finalState == 3) {
                                isHideOperation = true;
                            } else {
                                isHideOperation = false;
                            }
                            if (isHideOperation) {
                                awaitingOperations.remove(animatedOperation);
                            }
                            View fragmentView = fragment.view;
                            // startViewTransition keeps the view in the container while it
                            // animates. The signal's cancel listener is tied to this animator, and
                            // startedAnyAnimator suppresses view animations for the rest of the
                            // batch.
                            this.container.startViewTransition(fragmentView);
                            animator.addListener(new AnimatorEndListener(this.container, fragmentView, isHideOperation, animatedOperation, transitionInfo));
                            animator.setTarget(fragmentView);
                            animator.start();
                            ((CancellationSignal2) transitionInfo.signal).setOnCancelListener(new ClipDataBuilderApi31(19, animator));
                            startedAnyAnimator = true;
                        }
                    }
                }
            }
        }
        // Deferred view animations run only if no Animator was started in this batch; otherwise
        // their effects complete at once.
        for (TransitionInfo transitionInfo : animationsToRun) {
            SpecialEffectsOperation operation = (SpecialEffectsOperation) transitionInfo.operation;
            HostFragment fragment = operation.fragment;
            if (containsValue) {
                if (FragmentLogger.isLoggingEnabled(2)) {
                    Objects.toString(fragment);
                }
                transitionInfo.completeSpecialEffect();
            } else if (startedAnyAnimator) {
                if (FragmentLogger.isLoggingEnabled(2)) {
                    Objects.toString(fragment);
                }
                transitionInfo.completeSpecialEffect();
            } else {
                View fragmentView = fragment.view;
                IconSource animationSource = transitionInfo.getAnimation(context);
                animationSource.getClass();
                Animation animation = (Animation) animationSource.primary;
                animation.getClass();
                // For final states other than 1, the animation starts and the effect completes
                // immediately. For state 1, it is wrapped in a TransitionAnimation that keeps the
                // view in the container, and the effect completes from the end listener.
                if (operation.finalState != 1) {
                    fragmentView.startAnimation(animation);
                    transitionInfo.completeSpecialEffect();
                } else {
                    this.container.startViewTransition(fragmentView);
                    Animation transitionAnimation = new TransitionAnimation(animation, this.container, fragmentView);
                    transitionAnimation.setAnimationListener(new AnimationEndListener(this.container, fragmentView, transitionInfo));
                    fragmentView.startAnimation(transitionAnimation);
                }
                ((CancellationSignal2) transitionInfo.signal).setOnCancelListener(new LoadResult(fragmentView, this.container, transitionInfo, 8));
            }
        }
        // Operations still waiting have their final state applied straight to their views, and
        // then the list is emptied.
        for (SpecialEffectsOperation operation : awaitingOperations) {
            StringFormats.applyState(operation.fragment.view, operation.finalState);
        }
        awaitingOperations.clear();
    }

    public final void executePendingOperations() {
        // Does nothing while postponed. A container that is not attached to a window gets all its
        // operations cancelled instead of animated.
        if (!this.isContainerPostponed) {
            ViewGroup viewGroup = this.container;
            WeakHashMap animatorMap = CommitContentSender.viewPropertyAnimatorMap;
            if (!ViewCompatHelper.isAttachedToWindow(viewGroup)) {
                completeAllOperations();
                this.operationDirectionIsPop = false;
                return;
            }
            synchronized (this.pendingOperations) {
                // With an empty queue, the running operations are left alone.
                if (!this.pendingOperations.isEmpty()) {
                    // Running operations are cancelled first, from a copy; those still incomplete
                    // after cancel remain in runningOperations alongside the new batch.
                    ArrayList<SpecialEffectsOperation> currentlyRunning = new ArrayList<>(this.runningOperations);
                    this.runningOperations.clear();
                    Iterator<SpecialEffectsOperation> it = currentlyRunning.iterator();
                    while (it.hasNext()) {
                        SpecialEffectsOperation specialEffectsOperation = it.next();
                        if (FragmentLogger.isLoggingEnabled(2)) {
                            Objects.toString(specialEffectsOperation);
                        }
                        specialEffectsOperation.cancel();
                        if (!specialEffectsOperation.isComplete) {
                            this.runningOperations.add(specialEffectsOperation);
                        }
                    }
                    // Final states are refreshed before the pending batch moves to running.
                    // onStart is called on each operation, and the batch runs with the current
                    // direction, which is then reset.
                    updateFinalStates();
                    ArrayList<SpecialEffectsOperation> newPendingOperations = new ArrayList<>(this.pendingOperations);
                    this.pendingOperations.clear();
                    this.runningOperations.addAll(newPendingOperations);
                    Iterator<SpecialEffectsOperation> it2 = newPendingOperations.iterator();
                    while (it2.hasNext()) {
                        it2.next().onStart();
                    }
                    executeOperations(newPendingOperations, this.operationDirectionIsPop);
                    this.operationDirectionIsPop = false;
                }
            }
        }
    }

    /**
     * Called by enqueueAdd under the pendingOperations lock. Canceled operations are skipped, so a
     * new request is never merged into an operation being cancelled.
     */
    public final SpecialEffectsOperation findPendingOperation(HostFragment fragment) {
        Iterator<SpecialEffectsOperation> it = this.pendingOperations.iterator();
        while (it.hasNext()) {
            SpecialEffectsOperation next = it.next();
            if (next.fragment.equals(fragment) && !next.isCanceled) {
                return next;
            }
        }
        return null;
    }

    public final void completeAllOperations() {
        ViewGroup viewGroup = this.container;
        WeakHashMap animatorMap = CommitContentSender.viewPropertyAnimatorMap;
        // Attachment is checked only to shape the log text. Final states are refreshed and pending
        // operations started before everything is cancelled.
        boolean attached = ViewCompatHelper.isAttachedToWindow(viewGroup);
        synchronized (this.pendingOperations) {
            updateFinalStates();
            Iterator<SpecialEffectsOperation> it = this.pendingOperations.iterator();
            while (it.hasNext()) {
                it.next().onStart();
            }
            // Running and then pending operations are cancelled from copies, so changes to the
            // lists during cancel do not disturb the loops.
            for (SpecialEffectsOperation specialEffectsOperation : new ArrayList<>(this.runningOperations)) {
                if (FragmentLogger.isLoggingEnabled(2)) {
                    if (!attached) {
                        new StringBuilder().append("Container ").append(this.container).append(" is not attached to window. ");
                    }
                    Objects.toString(specialEffectsOperation);
                }
                specialEffectsOperation.cancel();
            }
            for (SpecialEffectsOperation specialEffectsOperation2 : new ArrayList<>(this.pendingOperations)) {
                if (FragmentLogger.isLoggingEnabled(2)) {
                    if (!attached) {
                        new StringBuilder().append("Container ").append(this.container).append(" is not attached to window. ");
                    }
                    Objects.toString(specialEffectsOperation2);
                }
                specialEffectsOperation2.cancel();
            }
        }
    }

    /**
     * For each pending operation with lifecycle impact 2, merges in the state derived from the
     * fragment view's current visibility, with impact 1.
     */
    public final void updateFinalStates() {
        Iterator<SpecialEffectsOperation> it = this.pendingOperations.iterator();
        while (it.hasNext()) {
            SpecialEffectsOperation next = it.next();
            if (next.lifecycleImpact == 2) {
                next.mergeWith(StringFormats.stateFromVisibility(next.fragment.requireView().getVisibility()), 1);
            }
        }
    }
}
