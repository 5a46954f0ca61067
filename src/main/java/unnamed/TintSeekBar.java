/*
 * A SeekBar that applies theme attributes and hands its tick-mark drawable to TintedSeekBarHelper.
 * Drawable state changes and state jumps are forwarded to the tick mark, and the ticks are drawn
 * after the bar itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.evbevan.mixia.R;

public final class TintSeekBar extends SeekBar {
    public final TintedSeekBarHelper drawableHelper;

    public TintSeekBar(Context context, AttributeSet attributeSet) {
        // The same default style attribute is used for the view and for loading the helper's
        // attributes, so both read from one style.
        super(context, attributeSet, R.attr.seekBarStyle);
        ThemeAttrs.apply(this, getContext());
        this.drawableHelper = new TintedSeekBarHelper(this);
        this.drawableHelper.loadFromAttributes(attributeSet, R.attr.seekBarStyle);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        TintedSeekBarHelper helper = this.drawableHelper;
        View view = helper.seekBar;
        Drawable drawable = helper.tickMark;
        // setState returns true only when the drawable's appearance changed, so the view redraws
        // only then.
        if (drawable != null && drawable.isStateful() && drawable.setState(view.getDrawableState())) {
            view.invalidateDrawable(drawable);
        }
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.drawableHelper.tickMark;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        // Tick marks are drawn after the track and thumb, so they appear on top of them.
        super.onDraw(canvas);
        this.drawableHelper.drawTickMarks(canvas);
    }
}
