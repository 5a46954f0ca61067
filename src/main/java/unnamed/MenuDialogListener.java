/*
 * Links a dialog that shows a submenu to that menu. Row clicks run the matching item, and a
 * tracked Menu or Back press closes the menu and the dialog. Other keys go to menu shortcuts, and
 * closing the menu dismisses the dialog. The menu, adapter and dialog fields must all be set
 * before the dialog delivers any callback.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.ListMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;

/** Dialog listener that routes item clicks, menu keys and dismissal to a menu. */
public final class MenuDialogListener
        implements DialogInterface.OnKeyListener,
                DialogInterface.OnClickListener,
                DialogInterface.OnDismissListener,
                MenuPresenter.Callback {
    public SubMenuBuilder menu;
    public ListMenuPresenter adapter;
    public AlertDialogCompat dialog;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        MenuBuilder menu = this.menu;
        ListMenuPresenter adapter = this.adapter;
        // The presenter's list adapter is created on first use.
        menu.performItemAction((MenuItem) adapter.getAdapter().getItem(which), null, 0);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Passes true for all-menus-closing whenever the dialog goes away, however it was
        // dismissed.
        adapter.onCloseMenu(menu, true);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        MenuBuilder menu = this.menu;

        // Key codes 82 and 4 are Menu and Back. A first down press (action 0, no repeat) starts
        // tracking, and the matching up press (action 1, not canceled) closes the menu and the
        // dialog.
        if (keyCode == 82 || keyCode == 4) {
            if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                Window window = dialog.getWindow();
                if (window != null) {
                    View decor = window.getDecorView();
                    if (decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if (ds != null) {
                            ds.startTracking(event, this);
                            return true;
                        }
                    }
                }
            } else if (event.getAction() == 1 && !event.isCanceled()) {
                Window window = dialog.getWindow();
                if (window != null) {
                    View decor = window.getDecorView();
                    if (decor != null) {
                        KeyEvent.DispatcherState ds = decor.getKeyDispatcherState();
                        if (ds != null && ds.isTracking(event)) {
                            menu.close(true);
                            dialogInterface.dismiss();
                            return true;
                        }
                    }
                }
            }
        }

        // Reached for other keys, for repeats, or when no dispatcher state is available; the menu
        // decides whether a shortcut matches.
        return menu.performShortcut(keyCode, event, 0);
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Only closing all menus or this dialog's own menu dismisses it; closing some other menu
        // leaves the dialog up.
        if (allMenusAreClosing || menu == this.menu) {
            ThemedDialog d = this.dialog;
            if (d != null) {
                d.dismiss();
            }
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }
}
