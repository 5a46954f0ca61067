/*
 * Handles a tap on one sort choice in a picker. It works out the new sort type and direction,
 * saves them to shared preferences, and updates the holder's stored option and label. It then runs
 * the holder's callback and closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class SortOptionClickListener implements View.OnClickListener {
    public final DragController dialog;
    public final ItemViewHolder holder;
    public final SortOption sortOption;
    public final int option;
    public final Context context;

    public SortOptionClickListener(SortOption sortOption, int option, Context context, ItemViewHolder holder, DragController dialog) {
        this.sortOption = sortOption;
        this.option = option;
        this.context = context;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Option 0 falls back to sorting by name (2); time (1) and size (3) sorts start descending.
        int type = option == 0 ? 2 : option;
        SortOption current = sortOption;
        // Tapping the current type flips its direction, so name ascending becomes name descending.
        // Choosing another type starts fresh: moving from name to size gives size descending.
        SortOption selected = type == current.sortType
                ? new SortOption(type, !current.ascending)
                : new SortOption(type, type != 1 && type != 3);

        // apply saves asynchronously, and the type is stored as the string from SortOption.nameOf
        // rather than as a number.
        context.getSharedPreferences("picker_sort_prefs", Context.MODE_PRIVATE)
                .edit()
                .putString("picker_sort_option", SortOption.nameOf(selected.sortType))
                .putBoolean("picker_sort_ascending", selected.ascending)
                .apply();

        ItemViewHolder holder = this.holder;
        switch (holder.kind) {
            default:
                // The stored option is replaced before the callback runs, so the callback sees the
                // new choice.
                holder.entries[0] = selected;
                if (holder.textView != null) {
                    // Types 1, 3 and 4 have their own labels, and any other type shows the name
                    // label. An up arrow follows for ascending, a down arrow for descending.
                    String stringValue = selected.sortType == 1 ? "按修改时间" : (selected.sortType == 3 ? "按文件大小" : (selected.sortType == 4 ? "按文件类型" : "按文件名称"));
                    holder.textView.setText(stringValue + " " + (selected.ascending ? "↑" : "↓"));
                }
                holder.callback.run();
                break;
            case 0:
                holder.entries[0] = selected;
                if (holder.textView != null) {
                    String stringValue = selected.sortType == 1 ? "按修改时间" : (selected.sortType == 3 ? "按文件大小" : (selected.sortType == 4 ? "按文件类型" : "按文件名称"));
                    holder.textView.setText(stringValue + " " + (selected.ascending ? "↑" : "↓"));
                }
                holder.callback.run();
                break;
        }

        dialog.dismiss();
    }
}
