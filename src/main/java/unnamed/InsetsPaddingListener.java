package unnamed;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final View view;
    public int height;
    public int topPadding;

    public InsetsPaddingListener(View view, int baseHeight, int topPadding) {
        this.height = baseHeight;
        this.view = view;
        this.topPadding = topPadding;
    }

    /**
     * Here height stays 0, so the view's height becomes exactly the top inset.
     */
    public InsetsPaddingListener(View view) {
        this.view = view;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat2) {
        int i = windowInsetsCompat2.getInsets(7).top;
        int i2 = this.height;
        View view2 = this.view;
        // A negative height skips resizing and only adjusts padding.
        if (i2 >= 0) {
            view2.getLayoutParams().height = i2 + i;
            view2.setLayoutParams(view2.getLayoutParams());
        }
        // Padding is rebuilt from topPadding each time, so repeated insets do not accumulate.
        view2.setPadding(view2.getPaddingLeft(), i + this.topPadding, view2.getPaddingRight(), view2.getPaddingBottom());
        return windowInsetsCompat2;
    }
}
