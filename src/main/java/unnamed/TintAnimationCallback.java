/*
 * Keeps an animated drawable tinted: at the start of an animation it applies the single color the
 * owner's tint list gives for the current state set, or its default color, and at the end it
 * reapplies the whole tint list. With no tint list both callbacks do nothing.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public final class TintAnimationCallback extends Animatable2.AnimationCallback {
    public final DrawableHolder owner;

    public TintAnimationCallback(DrawableHolder drawableHolder) {
        this.owner = drawableHolder;
    }

    @Override // android.graphics.drawable.Animatable2.AnimationCallback
    public final void onAnimationEnd(Drawable drawable) {
        ColorStateList colorStateList = this.owner.tintState.tintList;
        if (colorStateList != null) {
            TintHelper.applyTint(drawable, colorStateList);
        }
    }

    @Override // android.graphics.drawable.Animatable2.AnimationCallback
    public final void onAnimationStart(Drawable drawable) {
        TintState tintState = this.owner.tintState;
        ColorStateList colorStateList = tintState.tintList;
        if (colorStateList != null) {
            TintHelper.applyTintColor(drawable, colorStateList.getColorForState(tintState.stateSet, colorStateList.getDefaultColor()));
        }
    }
}
