/*
 * Handles a tap on a password-vault row. It reaches the activity through the row's adapter, and
 * the vault through the activity, then acts on the row's Account according to mode. Edits and
 * deletes also need the vault dialog's empty view and the row's parent list, which the two helper
 * methods look up; either may be null.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

/**
 * Click on one row of the password vault list. Mode 0 (star) makes the entry the default, or
 * clears the mark when it already is; 1 (the row) puts the password into the main screen's
 * password field and closes the vault; 2 edits the entry; 3 asks and then deletes it.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final PasswordViewHolder holder;
    public final Account account;
    /**
     * Any value other than 0, 1 or 2 falls to the delete branch.
     */
    public final int mode;

    public ItemClickListener(PasswordViewHolder holder, Account account, int mode) {
        this.holder = holder;
        this.account = account;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        PasswordListAdapter adapter = this.holder.adapter;
        MainActivity activity = adapter.activity;
        PasswordVault vault = activity.archiveReader;
        Account account = this.account;
        switch (this.mode) {
            case 0: {
                // A null id never counts as the default, so a tap on such a row sets it; a missing
                // preference likewise means no row is the default.
                boolean isDefault = account.id != null && account.id.equals(vault.prefs.getString("default_password_id", null));
                vault.setDefaultPassword(isDefault ? null : account.id);
                Toaster.show(0, activity, isDefault ? "已取消默认密码" : "已设为默认密码");
                // The whole list is redrawn because the star of the previously marked row changes
                // too.
                adapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                if (activity.passwordInput != null) {
                    activity.passwordInput.setText(account.password);
                }
                // Stored in the static as well as the field, so the password is set even when
                // passwordInput is null.
                MainActivity.cachedPassword = account.password;
                Toaster.show(0, activity, "已填入密码：" + account.name);
                // Dismissed only while showing, so a tap after the dialog closed does nothing
                // more.
                if (activity.dialog != null && activity.dialog.isShowing()) {
                    activity.dialog.dismiss();
                }
                return;
            }
            case 2: {
                activity.showPasswordDialog(account.id, account.name, account.password, emptyView(activity), listView());
                return;
            }
            default: {
                DialogBuilder builder = new DialogBuilder(activity);
                builder.title = "删除密码";
                builder.message = "确定删除“" + account.name + "”吗？";
                builder.positiveText = "删除";
                builder.positiveListener = (dialog, which) -> {
                    // A false result means the vault could not be written; the list is left as it
                    // is and only the toast tells.
                    if (vault.deletePassword(account.id)) {
                        Toaster.show(0, activity, "密码已删除");
                        adapter.reloadItems();
                        LinearLayout empty = emptyView(activity);
                        RecyclerView list = listView();
                        // Either view is null once the dialog is gone or the row is detached; the
                        // empty-state update is skipped then.
                        if (empty != null && list != null) {
                            activity.updateEmptyState(empty, list, null);
                        }
                    } else {
                        Toaster.show(0, activity, "密码库暂时无法读取，不能保存");
                    }
                };
                builder.negativeText = "取消";
                builder.negativeListener = null;
                builder.show();
                return;
            }
        }
    }

    /** The list this row sits in. */
    public final RecyclerView listView() {
        ViewParent parent = this.holder.itemView.getParent();
        // Null while the row is not attached to a list.
        return parent instanceof RecyclerView ? (RecyclerView) parent : null;
    }

    /** The vault dialog's empty-state view. */
    public static LinearLayout emptyView(MainActivity activity) {
        Dialog dialog = activity.dialog;
        return dialog != null ? (LinearLayout) dialog.findViewById(R.id.layout_empty) : null;
    }
}
