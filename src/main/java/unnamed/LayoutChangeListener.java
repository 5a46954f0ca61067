/*
 * Reacts to global layout passes for one popup owner, chosen by mode. The spinner mode opens its
 * popup once and then unregisters itself. The other modes keep a shown popup in step with its
 * anchor, showing it again while the anchor is visible and dismissing it once the anchor is gone.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * 多用途视图布局变更监听器。
 * <p>
 * 根据 {@code mode} 的不同，在 {@code onGlobalLayout()} 中执行不同的操作：
 * <ul>
 *   <li>mode 0: 若 {@link CompatSpinner} 的弹窗未显示则显示，然后移除自身监听器</li>
 *   <li>mode 1: 锚点可见时更新并显示 {@link SpinnerDropdown}，否则关闭</li>
 *   <li>mode 2: 锚点可见时重新显示 {@link NestedMenuPopup} 的各级菜单，否则关闭</li>
 *   <li>其他: 锚点可见时重新显示 {@link SingleMenuPopup} 的菜单，否则关闭</li>
 * </ul>
 * </p>
 *
 */
public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    //==================== 字段 ====================

    /** 操作模式 */
    public final int mode;

    /** 目标视图/弹出窗口引用，根据 mode 强制转型为对应类型 */
    public final Object target;

    //==================== 构造函数 ====================

    /**
     * 构造一个多用途视图布局变更监听器。
     *
     * @param mode  操作模式，决定 {@code onGlobalLayout()} 的行为
     * @param target 目标视图/弹出窗口实例，根据 mode 强制转型使用
     */
    public LayoutChangeListener(int mode, Object target) {
        this.mode   = mode;
        this.target = target;
    }

    //=========================================================================
    // 布局监听回调
    //=========================================================================

    /**
     * 全局布局完成回调。
     * <p>
     * 根据 {@code mode} 的不同，在布局完成后执行相应的更新操作。
     * </p>
     */
    @Override
    public final void onGlobalLayout() {
        // target must match the mode: 0 expects a CompatSpinner, 1 a SpinnerDropdown, 2 a
        // NestedMenuPopup and any other value a SingleMenuPopup. A mismatch throws
        // ClassCastException.
        switch (mode) {
            case 0: {
                // mode 0: 显示下拉弹窗并移除自身监听器
                CompatSpinner spinner = (CompatSpinner) target;
                if (!spinner.getInternalPopup().isShowing()) {
                    spinner.popup.show(
                            spinner.getTextDirection(),
                            spinner.getTextAlignment());
                }
                // The listener is removed whether or not the popup was just shown, so mode 0 acts
                // on at most one layout pass. A null observer leaves the listener registered.
                ViewTreeObserver obs = spinner.getViewTreeObserver();
                if (obs != null) {
                    obs.removeOnGlobalLayoutListener(this);
                }
                return;
            }
            case 1: {
                // mode 1: 锚点仍附着且可见时更新并显示，否则关闭
                SpinnerDropdown popupAbs = (SpinnerDropdown) target;
                View view = popupAbs.anchorView;
                WeakHashMap tags = ViewCompatRegistry.viewProperties;
                // getGlobalVisibleRect fills the dropdown's visibleRect and returns false when no
                // part of the anchor is on screen. A scrolled-off or detached anchor therefore
                // dismisses the dropdown.
                if (view.isAttachedToWindow() && view.getGlobalVisibleRect(popupAbs.visibleRect) ) {
                    popupAbs.updateLayout();
                    popupAbs.show();
                } else {
                    popupAbs.dismiss();
                }
                return;
            }
            case 2: {
                // mode 2: 非模态时，锚点可见则重新显示各级菜单，否则关闭
                NestedMenuPopup listPopup = (NestedMenuPopup) target;
                ArrayList mPopups = listPopup.shownMenus;
                // Nothing happens when the popup is hidden, has no shown menus, or its first
                // menu's window is modal. Only the first entry's modal flag is checked.
                if (listPopup.isShowing() && mPopups.size() > 0 && !((NestedMenuEntry) mPopups.get(0)).window.modal) {
                    View mShownAnchorView = listPopup.shownAnchor;
                    // isShown is true only when the anchor and all its ancestors are visible. In
                    // that case every entry in shownMenus is shown again, in list order.
                    if (mShownAnchorView != null && mShownAnchorView.isShown()) {
                        Iterator it = mPopups.iterator();
                        while (it.hasNext()) {
                            ((NestedMenuEntry) it.next()).window.show();
                        }
                    } else {
                        listPopup.dismiss();
                    }
                }
                return;
            }
            default: {
                SingleMenuPopup overflowPopup = (SingleMenuPopup) target;

                MenuPopupPresenter mPopup = overflowPopup.popup;
                if (overflowPopup.isShowing() && !mPopup.modal) {
                    // A null anchor counts as gone and dismisses the popup, as in mode 2.
                    if (overflowPopup.shownAnchor == null || !overflowPopup.shownAnchor.isShown()) {
                        overflowPopup.dismiss();
                    } else {
                        overflowPopup.popup.show();
                    }
                }
            }
        }
    }
}
