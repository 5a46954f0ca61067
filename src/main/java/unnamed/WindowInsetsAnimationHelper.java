/*
 * Static helpers walk a view tree and act on the InsetsAnimationCallback states stored in each
 * view's insets-animation tag. Most walks stop descending at the first view that carries a state,
 * but captureInsets visits every view. captureInsets records the insets and a start Y on screen.
 * updateAnimationOffset then sets translationY so the view stays at that start position while
 * layout moves it, and resetTranslation clears it; dispatchAnimationStep forwards each animation
 * step to the states.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Interpolator;

import androidx.core.view.WindowInsetsAnimationCompat;

import com.evbevan.mixia.R;

import java.util.List;

/*
 * 窗口插图动画辅助
 * 负责窗口插图动画相关的工具方法和状态管理
 */
public final class WindowInsetsAnimationHelper extends InsetsAnimationBase {

    public static WindowInsets dispatchApplyWindowInsets(View view, WindowInsets windowInsets) {
        if (view.getTag(R.id.tag_on_apply_window_listener) != null) {
            // a listener is attached, so the insets are returned untouched
            return windowInsets;
        }
        // Without such a listener tag, the view's own handling produces the result.
        return view.onApplyWindowInsets(windowInsets);
    }

    // 获取插图动画状态
    public static InsetsAnimationCallback getAnimationState(View view) {
        // Returns null when the tag is absent or of another type, so the walks treat that view as
        // a plain container.
        Object tag = view.getTag(R.id.tag_window_insets_animation_callback);
        if (tag instanceof InsetsAnimationTag) {
            return ((InsetsAnimationTag) tag).state;
        }
        return null;
    }

    // 捕获窗口插图
    public static void captureInsets(View view, WindowInsets windowInsets, boolean captured) {
        InsetsAnimationCallback state = getAnimationState(view);
        if (state != null) {
            state.windowInsets = windowInsets;
            if (!captured) {
                // Only the top-most state records its start position; the flag is then
                // passed down so that descendants skip it.
                state.view.getLocationOnScreen(state.location);
                // The start Y is the screen-space top of the state's view, taken from location[1].
                state.startY = state.location[1];
                captured = true;
            }
        }

        // Recursion continues into children even after a state is found, unlike the other walks.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                captureInsets(viewGroup.getChildAt(i), windowInsets, captured);
            }
        }
    }

    // 调度动画步骤
    public static void dispatchAnimationStep(View view, WindowInsetsCompat2 windowInsets, List allAnimations) {
        InsetsAnimationCallback state = getAnimationState(view);
        if (state != null) {
            state.dispatchStep(windowInsets, allAnimations);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                dispatchAnimationStep(viewGroup.getChildAt(i), windowInsets, allAnimations);
            }
        }
    }

    // 更新动画偏移
    public static void updateAnimationOffset(View view, WindowInsetsAnimationCompat fraction) {
        InsetsAnimationCallback state = getAnimationState(view);
        if (state != null) {
            View stateView = state.view;
            stateView.getLocationOnScreen(state.location);
            int currentY = state.location[1];
            // For example, a view captured at screen Y 800 and now laid out at 500 gets offsetY
            // 300, which shifts it back to 800 on screen.
            state.offsetY = state.startY - currentY;
            stateView.setTranslationY(state.offsetY);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                updateAnimationOffset(viewGroup.getChildAt(i), fraction);
            }
        }
    }

    // 重置平移
    public static void resetTranslation(View view) {
        InsetsAnimationCallback state = getAnimationState(view);
        if (state != null) {
            // Only the state's own view is reset; its descendants are not visited.
            state.view.setTranslationY(0f);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                resetTranslation(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * The type mask, interpolator and duration are passed unchanged to the base class.
     */
    public WindowInsetsAnimationHelper(int typeMask, Interpolator interpolator, long durationMillis) {
        super(typeMask, interpolator, durationMillis);
    }
}
