/*
 * Adds the seek bar's attributes to ProgressBarHelper. It reads the thumb, the tick mark and the
 * tick tint from the AppCompatSeekBar styleable, tints the tick mark and draws one mark per step.
 * loadFromAttributes sets tickMark, and drawTickMarks draws nothing while it is null.
 * applyTickTint runs once after the new drawable is attached and again after the tint values are
 * read, so the tint that ends up on the drawable is the one just read.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.evbevan.mixia.R;

public final class TintedSeekBarHelper extends ProgressBarHelper {
    public final TintSeekBar seekBar;
    public Drawable tickMark;
    /**
     * The two flags record whether a tint list or mode was set at all, so an unset value is not
     * applied.
     */
    public ColorStateList tickTintList = null;
    public PorterDuff.Mode tickTintMode = null;
    public boolean hasTickTintList = false;
    public boolean hasTickTintMode = false;

    public TintedSeekBarHelper(TintSeekBar tintSeekBar) {
        super(tintSeekBar);
        this.seekBar = tintSeekBar;
    }

    @Override
    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        // The parent's attributes are also read with seekBarStyle; the argument i is not used.
        super.loadFromAttributes(attributeSet, R.attr.seekBarStyle);
        TintSeekBar tintSeekBar = this.seekBar;
        Context context = tintSeekBar.getContext();
        int[] iArr = R.styleable.AppCompatSeekBar;
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attributeSet, iArr, R.attr.seekBarStyle, 0);
        TypedArray typedArray = attributes.getWrappedTypeArray();
        ViewCompat.saveAttributeDataForStyleable(tintSeekBar, tintSeekBar.getContext(), iArr, attributeSet, attributes.getWrappedTypeArray(), R.attr.seekBarStyle, 0);
        Drawable thumb = attributes.getDrawableIfKnown(0);
        if (thumb != null) {
            tintSeekBar.setThumb(thumb);
        }
        Drawable tickDrawable = attributes.getDrawable(1);
        // Detaches the old tick mark's callback so it no longer invalidates the seek bar once it
        // is replaced.
        Drawable drawable = this.tickMark;
        if (drawable != null) {
            drawable.setCallback(null);
        }
        this.tickMark = tickDrawable;
        if (tickDrawable != null) {
            // With the seek bar as the callback, invalidating the drawable redraws the bar; the
            // layout direction and state are matched to the bar as well.
            tickDrawable.setCallback(tintSeekBar);
            DrawableCompat.setLayoutDirection(tickDrawable, ViewCompat.getLayoutDirection(tintSeekBar));
            if (tickDrawable.isStateful()) {
                tickDrawable.setState(tintSeekBar.getDrawableState());
            }
            applyTickTint();
        }
        tintSeekBar.invalidate();
        if (typedArray.hasValue(3)) {
            // The current mode is passed as the fallback for the value read from the attributes.
            this.tickTintMode = ColorPalette.parseTintMode(typedArray.getInt(3, -1), this.tickTintMode);
            this.hasTickTintMode = true;
        }
        if (typedArray.hasValue(2)) {
            this.tickTintList = attributes.getColorStateList(2);
            this.hasTickTintList = true;
        }
        attributes.recycle();
        applyTickTint();
    }

    public final void applyTickTint() {
        Drawable drawable = this.tickMark;
        if (drawable != null && (this.hasTickTintList || this.hasTickTintMode)) {
            // Mutates the drawable first, so the tint does not change other users of the same
            // drawable state.
            Drawable mutate = drawable.mutate();
            this.tickMark = mutate;
            if (this.hasTickTintList) {
                DrawableCompat.setTintList(mutate, this.tickTintList);
            }
            if (this.hasTickTintMode) {
                DrawableCompat.setTintMode(this.tickMark, this.tickTintMode);
            }
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }

    // Draws one tick mark per step, evenly spaced across the padded width and centred vertically.
    public final void drawTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            TintSeekBar tintSeekBar = this.seekBar;
            int max = tintSeekBar.getMax();
            // With a max of 0 or 1, no tick marks are drawn.
            if (max > 1) {
                int intrinsicWidth = this.tickMark.getIntrinsicWidth();
                int intrinsicHeight = this.tickMark.getIntrinsicHeight();
                int i = 1;
                // Uses half the intrinsic size; a negative intrinsic size falls back to 1. For
                // example, a 10×6 drawable gets bounds (-5,-3,5,3).
                int i2 = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
                if (intrinsicHeight >= 0) {
                    i = intrinsicHeight / 2;
                }
                this.tickMark.setBounds(-i2, -i, i2, i);
                float width = (tintSeekBar.getWidth() - tintSeekBar.getPaddingLeft()) - tintSeekBar.getPaddingRight();
                // Spaces the marks evenly. For example, a width of 200 with padding of 10 on each
                // side leaves 180, and a max of 4 gives 45, so five marks are drawn at 0, 45, 90,
                // 135 and 180.
                float f = width / max;
                int save = canvas.save();
                canvas.translate(tintSeekBar.getPaddingLeft(), tintSeekBar.getHeight() / 2);
                for (int i3 = 0; i3 <= max; i3++) {
                    this.tickMark.draw(canvas);
                    canvas.translate(f, 0.0f);
                }
                // Restoring to the saved count undoes all the translations made for the marks.
                canvas.restoreToCount(save);
            }
        }
    }
}
