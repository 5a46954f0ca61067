/*
 * Keeps a sheet view's top padding and the window's status bar icon style in step with how far the
 * sheet reaches into the top system inset. The constructor works out once whether the sheet
 * background is light. setWindow records the window's own light-status-bar setting. Each layout,
 * slide or state callback then runs updateStatusBarAppearance. When the sheet's top is inside the
 * inset, the icons follow the sheet's lightness and the top padding fills the overlap. When it is
 * below the inset and not at zero, the recorded window setting and zero padding come back.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.ViewCompat;

import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.WeakHashMap;

public final class BottomSheetInsetsListener extends ViewDragCallback {
    public Window window;
    /**
     * Null when no background colour could be found; the status bar then keeps the window's
     * recorded setting even inside the inset.
     */
    public final Boolean lightBackground;
    public final WindowInsetsCompat2 sheetCallback;
    /**
     * The window's light-status-bar value as read in setWindow, restored once the sheet leaves the
     * inset.
     */
    public boolean lightStatusBar;

    public BottomSheetInsetsListener(View view, WindowInsetsCompat2 windowInsetsCompat2) {
        this.sheetCallback = windowInsetsCompat2;
        // Colour sources are tried in order: the MaterialShapeDrawable fill colour, then the
        // view's background tint, then a colour list made from the background drawable. The first
        // one found decides.
        MaterialShapeDrawable i = view.getBackground() instanceof MaterialShapeDrawable ? (MaterialShapeDrawable) view.getBackground() : null;
        ColorStateList colorStateList = null;
        if (i != null) {
            ColorStateList colorStateList2 = i.getFillColor();
            colorStateList = colorStateList2;
        } else {
            WeakHashMap weakHashMap = ViewCompatRegistry.viewProperties;
            colorStateList = ViewCompat.getBackgroundTintList(view);
        }
        if (colorStateList != null) {
            // Only the state list's default colour is tested, so pressed or other state colours
            // never affect the result.
            this.lightBackground = Boolean.valueOf(FileArchiveUtils.isLightColor(colorStateList.getDefaultColor()));
            return;
        }
        Drawable background = view.getBackground();
        ColorStateList list2 = ApkInstallUtils.toColorStateList(background);
        Integer integer = null;
        if (list2 != null) {
            integer = Integer.valueOf(list2.getDefaultColor());
        }
        if (integer != null) {
            this.lightBackground = Boolean.valueOf(FileArchiveUtils.isLightColor(integer.intValue()));
            return;
        }
        this.lightBackground = null;
    }

    // While the sheet reaches into the top inset, pad it below the inset and match the status bar icons to the sheet.
    public final void updateStatusBarAppearance(View view) {
        int paddingRight;
        boolean booleanValue;
        Preconditions controller;
        int i = 0;
        // Example: with a top inset of 80 and the sheet top at 30, the sheet overlaps the inset by
        // 50. The top padding set below becomes 80 - 30 = 50.
        if (view.getTop() < this.sheetCallback.impl.getSystemWindowInsets().top) {
            Window window = this.window;
            if (window != null) {
                Boolean bool = this.lightBackground;
                if (bool == null) {
                    booleanValue = this.lightStatusBar;
                } else {
                    booleanValue = bool.booleanValue();
                }
                View decorView = window.getDecorView();
                // API 30 and up wraps the window's insets controller; older levels wrap the window
                // and decor view, with the 26+ branch and the older branch building the same type.
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowControllerApi30 api30Controller = new WindowControllerApi30(window.getInsetsController());
                    api30Controller.window = window;
                    controller = api30Controller;
                } else if (Build.VERSION.SDK_INT >= 26) {
                    WindowControllerLegacy immersiveController = new WindowControllerLegacy(window, decorView);
                    controller = immersiveController;
                } else {
                    WindowControllerLegacy legacyController = new WindowControllerLegacy(window, decorView);
                    controller = legacyController;
                }
                controller.setLightStatusBars(booleanValue);
            }
            int paddingLeft = view.getPaddingLeft();
            int d = this.sheetCallback.impl.getSystemWindowInsets().top - view.getTop();
            paddingRight = view.getPaddingRight();
            int paddingBottom = view.getPaddingBottom();
            view.setPadding(paddingLeft, d, paddingRight, paddingBottom);
        } else if (view.getTop() != 0) {
            Window window2 = this.window;
            if (window2 != null) {
                boolean z2 = this.lightStatusBar;
                View decorView2 = window2.getDecorView();
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowControllerApi30 api30Controller2 = new WindowControllerApi30(window2.getInsetsController());
                    api30Controller2.window = window2;
                    controller = api30Controller2;
                } else if (Build.VERSION.SDK_INT >= 26) {
                    WindowControllerLegacy immersiveController2 = new WindowControllerLegacy(window2, decorView2);
                    controller = immersiveController2;
                } else {
                    WindowControllerLegacy legacyController2 = new WindowControllerLegacy(window2, decorView2);
                    controller = legacyController2;
                }
                controller.setLightStatusBars(z2);
            }
            int paddingLeft2 = view.getPaddingLeft();
            paddingRight = view.getPaddingRight();
            int paddingBottom2 = view.getPaddingBottom();
            // i is still 0 here, so the inset padding added earlier is cleared.
            view.setPadding(paddingLeft2, i, paddingRight, paddingBottom2);
        }
    }

    @Override
    public final void onSheetLayout(View view) {
        // Layout, slide and state changes all recompute from the sheet's current top, so the
        // padding tracks the sheet while it is dragged.
        updateStatusBarAppearance(view);
    }

    @Override
    public final void onSheetSlide(View view) {
        updateStatusBarAppearance(view);
    }

    @Override
    public final void onSheetStateChanged(View view, int i) {
        updateStatusBarAppearance(view);
    }

    public final void setWindow(Window window) {
        // Only a different window is read. Passing the same window again, or null, keeps the
        // previously recorded status bar value.
        if (this.window != window) {
            this.window = window;
            if (window != null) {
                Preconditions controller;
                View decorView = window.getDecorView();
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowControllerApi30 api30Controller = new WindowControllerApi30(window.getInsetsController());
                    api30Controller.window = window;
                    controller = api30Controller;
                } else if (Build.VERSION.SDK_INT >= 26) {
                    WindowControllerLegacy immersiveController = new WindowControllerLegacy(window, decorView);
                    controller = immersiveController;
                } else {
                    WindowControllerLegacy legacyController = new WindowControllerLegacy(window, decorView);
                    controller = legacyController;
                }
                // Read at attach time, before this listener changes the icons, so it holds the
                // value to restore later.
                this.lightStatusBar = controller.isLightStatusBars();
            }
        }
    }
}
