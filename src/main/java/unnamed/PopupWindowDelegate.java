/*
 * Abstraction over a popup that shows a list adapter. Callers can query its visibility, size,
 * background and title, and set its adapter, offsets, input mode, prompt and size without knowing
 * the implementation.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

public interface PopupWindowDelegate {
    boolean isShowing();

    int getHeight();

    int getWidth();

    Drawable getBackground();

    CharSequence getTitle();

    void dismiss();

    void setAdapter(ListAdapter listAdapter);

    void setBackgroundDrawable(Drawable drawable);

    void setHorizontalOffset(int offset);

    void setInputMethodMode(int inputMode);

    void setPromptText(CharSequence charSequence);

    void setVerticalOffset(int offset);

    void setSize(int width, int height);
}
