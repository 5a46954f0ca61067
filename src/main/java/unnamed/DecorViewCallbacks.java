/*
 * Serves a DialogDelegate as both a menu-presenter callback and a window-insets listener. In mode
 * 2, closing goes to the delegate's closeMenu and every submenu opening is reported to the window
 * callback. In other modes, the panel owning the closed menu is found and closed, and only root
 * menus are reported when the action menu is enabled. onApplyWindowInsets sets the host view's
 * margins from the system insets, keeps a status-guard view sized to the top margin, may consume
 * the top inset, and then dispatches the result to the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evbevan.mixia.R;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

/**
 * 将DecorView内部回调适配为外部回调接口
 */
public final class DecorViewCallbacks implements MenuPresenter.Callback, OnApplyWindowInsetsListener {
    /**
     * A value of 2 selects the delegate's closeMenu path and unconditional submenu reporting; any
     * other value uses the panel lookup.
     */
    public final int mode;
    public final DialogDelegate host;

    public DecorViewCallbacks(DialogDelegate adapter, int mode) {
        this.mode = mode;
        this.host = adapter;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusClosing) {
        switch (mode) {
            case 2: {
                host.closeMenu(menu);
                return;
            }
            default: {
                MenuBuilder rootMenu = menu.getRootMenu();
                // Panels are compared with the root menu, so closing a submenu finds the panel of
                // its top-level menu.
                boolean isSubMenu = rootMenu != menu;
                MenuBuilder actualMenu = isSubMenu ? rootMenu : menu;
                // 查找持有该菜单的面板
                PanelState[] panels = host.panelStates;
                // A null panel array counts as empty and null slots are skipped; when no panel
                // matches, nothing is closed.
                int panelCount = panels != null ? panels.length : 0;
                PanelState st = null;
                for (int i = 0; i < panelCount; i++) {
                    PanelState candidate = panels[i];
                    if (candidate != null && candidate.menu == actualMenu) {
                        st = candidate;
                        break;
                    }
                }
                if (st != null) {
                    if (isSubMenu) {
                        // For a submenu, onPanelClosed runs with the root menu before the panel is
                        // closed with allMenusClosing forced to true.
                        host.onPanelClosed(st.id, st, rootMenu);
                        host.closePanel(st, true);
                    } else {
                        host.closePanel(st, allMenusClosing);
                    }
                }
                return;
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        WindowInsetsCompat insetsCompat = insets;
        // Holds the original top inset, which is compared at the end with newTopInset to decide
        // whether a modified insets object must be built.
        int top = insetsCompat.getSystemWindowInsetTop();
        int newTopInset = top;
        DialogDelegate dialogDelegate = host;
        Context context = dialogDelegate.context;

        boolean showStatusGuard = false;
        // Margins are adjusted only when the host view's layout params support them; otherwise
        // only the guard visibility and the dispatch below run.
        if (dialogDelegate.hostView != null && dialogDelegate.hostView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) dialogDelegate.hostView.getLayoutParams();
            boolean mlpChanged = false;
            if (dialogDelegate.hostView.isShown()) {
                // Both rectangles are created together on the first pass where the host is shown
                // and are reused afterwards.
                if (dialogDelegate.contentInsets == null) {
                    dialogDelegate.contentInsets = new Rect();
                    dialogDelegate.overlayInsets = new Rect();
                }

                Rect contentInsets = dialogDelegate.contentInsets;
                Rect localOverlayInsets = dialogDelegate.overlayInsets;

                contentInsets.set(insetsCompat.getSystemWindowInsetLeft(), insetsCompat.getSystemWindowInsetTop(),
                        insetsCompat.getSystemWindowInsetRight(), insetsCompat.getSystemWindowInsetBottom());

                ViewGroup decorGroup = dialogDelegate.decorGroup;
                // When the reflective method is missing or throws, contentInsets keeps the raw
                // system window insets set just above.
                Method computeMethod = ViewLayoutCompat.computeFitSystemWindowsMethod;
                if (computeMethod != null) {
                    try {
                        computeMethod.invoke(decorGroup, contentInsets, localOverlayInsets);
                    } catch (Exception e) {
                    }
                }

                int newMargin = contentInsets.top;
                int newLeft = contentInsets.left;
                int newRight = contentInsets.right;

                ViewGroup decorGroup2 = dialogDelegate.decorGroup;
                WeakHashMap viewMap = ViewCompatRegistry.viewProperties;
                WindowInsetsCompat platformInsets = ViewCompat.getRootWindowInsets(decorGroup2);
                int platformLeft = platformInsets == null ? 0 : platformInsets.getSystemWindowInsetLeft();
                int platformRight = platformInsets == null ? 0 : platformInsets.getSystemWindowInsetRight();

                // The host view takes the top, left and right insets as margins; a change is only
                // flagged here, and the layout params are reapplied once at the end.
                if (mlp.topMargin != newMargin || mlp.leftMargin != newLeft || mlp.rightMargin != newRight) {
                    mlpChanged = true;
                    mlp.topMargin = newMargin;
                    mlp.leftMargin = newLeft;
                    mlp.rightMargin = newRight;
                }

                // The guard is created only once the top margin is positive. It starts GONE and is
                // added as the decor group's last child, at full width with the margin as its
                // height and the root insets as its side margins.
                if (newMargin > 0 && dialogDelegate.statusGuard == null) {
                    dialogDelegate.statusGuard = new View(context);
                    dialogDelegate.statusGuard.setVisibility(View.GONE);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            mlp.topMargin, Gravity.LEFT | Gravity.TOP);

                    lp.leftMargin = platformLeft;
                    lp.rightMargin = platformRight;

                    dialogDelegate.decorGroup.addView(dialogDelegate.statusGuard, -1, lp);
                } else if (dialogDelegate.statusGuard != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dialogDelegate.statusGuard.getLayoutParams();
                    if (lp.height != mlp.topMargin || lp.leftMargin != platformLeft || lp.rightMargin != platformRight) {
                        lp.height = mlp.topMargin;
                        lp.leftMargin = platformLeft;
                        lp.rightMargin = platformRight;
                        dialogDelegate.statusGuard.setLayoutParams(lp);
                    }
                }

                showStatusGuard = dialogDelegate.statusGuard != null;

                // The colour is chosen only when the guard is not yet visible: the light variant
                // when the window uses a light status bar.
                if (showStatusGuard && dialogDelegate.statusGuard.getVisibility() != View.VISIBLE) {
                    View statusGuard = dialogDelegate.statusGuard;

                    if ((statusGuard.getWindowSystemUiVisibility() &
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                        statusGuard.setBackgroundColor(ContextCompat.getColor(context, R.color.abc_decor_view_status_guard_light));
                    } else {
                        statusGuard.setBackgroundColor(ContextCompat.getColor(context, R.color.abc_decor_view_status_guard));
                    }
                }

                // Unless the delegate extends into the status bar, a visible guard consumes the
                // top inset, so children receive 0 at the top.
                if (!dialogDelegate.extendToStatusBar && showStatusGuard) {
                    newTopInset = 0;
                }
            } else if (mlp.topMargin != 0) {
                // A hidden host view loses any top margin and leaves showStatusGuard false, which
                // hides the guard below.
                mlpChanged = true;
                mlp.topMargin = 0;
            }

            if (mlpChanged) {
                dialogDelegate.hostView.setLayoutParams(mlp);
            }
        }

        // This runs on every pass, so a host view without margin params also leaves the guard
        // hidden.
        if (dialogDelegate.statusGuard != null) {
            dialogDelegate.statusGuard.setVisibility(showStatusGuard ? View.VISIBLE : View.GONE);
        }

        // A copy is built only when the top inset was consumed, keeping the original left, right
        // and bottom; for example, (0, 63, 0, 126) becomes (0, 0, 0, 126).
        if (top != newTopInset) {
            int left = insetsCompat.getSystemWindowInsetLeft();
            int right = insetsCompat.getSystemWindowInsetRight();
            int bottom = insetsCompat.getSystemWindowInsetBottom();
            int sdk = Build.VERSION.SDK_INT;
            WindowInsetsCompat.Builder builder;
            if (sdk >= 30) {
                builder = new WindowInsetsCompat.Builder(insetsCompat);
            } else if (sdk >= 29) {
                builder = new WindowInsetsCompat.Builder(insetsCompat);
            } else {
                builder = new WindowInsetsCompat.Builder(insetsCompat);
            }
            builder.setSystemWindowInsets(Insets.of(left, newTopInset, right, bottom));
            insetsCompat = builder.build();
        }

        // Now dispatch down the view hierarchy
        WeakHashMap viewMap = ViewCompatRegistry.viewProperties;
        WindowInsets platformWindowInsets = insetsCompat.toWindowInsets();
        if (platformWindowInsets != null) {
            WindowInsets dispatched = v.onApplyWindowInsets(platformWindowInsets);
            // The view's own result replaces the returned insets only when it differs from what
            // the view was given.
            if (!dispatched.equals(platformWindowInsets)) {
                insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(dispatched, v);
            }
        }
        return insetsCompat;
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        switch (mode) {
            case 2: {
                Window.Callback cb = host.window.getCallback();
                if (cb != null) cb.onMenuOpened(108, subMenu);
                return true;
            }
            default: {
                // Outside mode 2, only a root menu is reported, and only when the action menu is
                // enabled and opening is not suppressed; true is returned in every case.
                if (subMenu == subMenu.getRootMenu()) {
                    DialogDelegate adapter = host;
                    if (adapter.actionMenuEnabled) {
                        Window.Callback cb = adapter.window.getCallback();
                        if (cb != null && !adapter.menuOpenSuppressed)
                            cb.onMenuOpened(108, subMenu);
                    }
                }
                return true;
            }
        }
    }
}
