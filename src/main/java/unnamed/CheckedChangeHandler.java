/*
 * Keeps a selection set in step with checkbox toggles, then notifies a listener. Kinds 0 and 1 run
 * the same code on a FilePickerAdapter, keyed by a path string. Any other kind works on an
 * EntryAdapter, keyed by an archive entry's path, and also updates the listener's TextView
 * directly.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.TextView;


import java.util.HashSet;
import java.util.Set;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final ArchiveItem target;
    public final Object value;

    public CheckedChangeHandler(ArchiveItem target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        int i5 = this.kind;
        Object value = this.value;
        ArchiveItem target = this.target;
        switch (i5) {
            case 0:
                // target is declared as ArchiveItem and cast to the adapter type the kind needs,
                // so a mismatched kind throws ClassCastException.
                FilePickerAdapter adapter = (FilePickerAdapter) target;
                String path = (String) value;
                HashSet<String> selectedPaths = adapter.selectedPaths;
                // Adding a path that is already present, or removing one that is absent, leaves
                // the HashSet unchanged, but the listener still runs.
                if (checked) {
                    selectedPaths.add(path);
                } else {
                    selectedPaths.remove(path);
                }
                Runnable selectionListener = adapter.selectionListener;
                if (selectionListener != null) {
                    selectionListener.run();
                    return;
                }
                return;
            case 1:
                FilePickerAdapter adapter2 = (FilePickerAdapter) target;
                String path2 = (String) value;
                HashSet<String> selectedPaths2 = adapter2.selectedPaths;
                if (checked) {
                    selectedPaths2.add(path2);
                } else {
                    selectedPaths2.remove(path2);
                }
                Runnable selectionListener2 = adapter2.selectionListener;
                if (selectionListener2 != null) {
                    selectionListener2.run();
                    return;
                }
                return;
            default:
                EntryAdapter entryAdapter = (EntryAdapter) target;
                String entryPath = ((ArchiveEntry) value).path;
                Set<String> set = entryAdapter.selectedPaths;
                // A null selection set skips both the update and the listener.
                if (set != null) {
                    if (checked) {
                        set.add(entryPath);
                    } else {
                        set.remove(entryPath);
                    }
                    CallbackAdapter callbackAdapter = entryAdapter.selectionListener;
                    if (callbackAdapter != null) {
                        int size = entryAdapter.selectedPaths.size();
                        // The listener is a CallbackAdapter whose target must be a TextView. The
                        // view is updated inline here, not through any callback method.
                        TextView textView = (TextView) callbackAdapter.target;
                        // Example: with 3 selected, the view is enabled at alpha 1.0 and its label
                        // is built by StringUtils2.wrap from the count and two fixed strings. With
                        // 0 selected, it is disabled at alpha 0.5 and shows the plain label.
                        boolean hasSelection = size > 0;
                        textView.setEnabled(hasSelection);
                        float alpha = 1.0f;
                        if (!hasSelection) {
                            alpha = 0.5f;
                        }
                        textView.setAlpha(alpha);
                        textView.setText(size > 0 ? StringUtils2.wrap(size, "\u89e3\u538b\u6240\u9009\uff08", "\uff09") : "\u89e3\u538b\u6240\u9009");
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
