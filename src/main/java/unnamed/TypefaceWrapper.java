/*
 * Wraps another ApkInstallUtils. Typeface callbacks first pass the font to
 * TextAppearance.applyFont with the held context and paint, then forward to the delegate. Theme
 * changes go straight to the delegate.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

public final class TypefaceWrapper extends ApkInstallUtils {
  public final TextAppearance typefaceApplier;
  public final Context context;
  public final TextPaint paint;
  public final ApkInstallUtils delegate;

  public TypefaceWrapper(TextAppearance typefaceApplier, Context context, TextPaint paint, ApkInstallUtils delegate) {
    this.typefaceApplier = typefaceApplier;
    this.context = context;
    this.paint = paint;
    this.delegate = delegate;
  }

  @Override
  public void setThemeRes(int value) {
    ApkInstallUtils delegate = this.delegate;
    delegate.setThemeRes(value);
  }

  @Override
  public void applyTypeface(Typeface typeface, boolean flag) {
    TextAppearance applier = this.typefaceApplier;
    Context context = this.context;
    TextPaint paint = this.paint;
    // applyFont runs before the delegate is called, so the wrapped applier always acts first.
    applier.applyFont(context, paint, typeface);
    ApkInstallUtils delegate = this.delegate;
    delegate.applyTypeface(typeface, flag);
  }
}
