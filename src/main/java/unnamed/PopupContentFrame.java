/*
 * Content frame for a popup panel that passes key events to its DialogDelegate first and falls
 * back to normal dispatch only when the delegate does not consume them. A touch that goes down
 * more than 5 pixels outside the frame closes panel 0 through the delegate and consumes the
 * gesture. Background resources are resolved through Toaster.getDrawable.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.ContentFrameLayout;

public final class PopupContentFrame extends ContentFrameLayout {
    public final DialogDelegate delegate;

    public PopupContentFrame(DialogDelegate delegate,
                             ContextThemeWrapper wrapped) {
        super(wrapped, null);
        this.delegate = delegate;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The delegate sees every key event first, and the frame handles only those the delegate
        // does not consume.
        if (this.delegate.dispatchKeyEvent(event)) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN, so only the start of a gesture is checked.
        if (event.getAction() == 0) {
            // Coordinates are relative to this view, with 5 pixels of slack on each side. With a
            // width of 300, x = 304 counts as inside and x = 306 closes the panel.
            int x = (int) event.getX();
            int y = (int) event.getY();
            // A touch down outside the frame closes the panel
            if (x < -5 || y < -5 || x > this.getWidth() + 5 ||
                y > this.getHeight() + 5) {
                DialogDelegate delegate = this.delegate;
                delegate.closePanel(delegate.getPanel(0), true);
                // Returning true intercepts the gesture, so child views never receive it.
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final void setBackgroundResource(int resId) {
        this.setBackgroundDrawable(Toaster.getDrawable(
                this.getContext(), resId));
    }
}
