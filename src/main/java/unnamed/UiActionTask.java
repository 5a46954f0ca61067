/*
 * Holds three UI actions in one Runnable, chosen by kind: 0 searches from a MainActivity text
 * field, 1 fills the open-target sheet with file managers and cloud targets, and any other value
 * refreshes a SAF folder in SettingsActivity. The fields are generic slots, and each constructor
 * assigns its arguments to them in its own order, which run() reads back with the same mapping.
 * Array arguments are one-element holders shared with the caller, which the branches read or
 * overwrite.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.ui.SettingsActivity;

import java.util.ArrayList;

public final class UiActionTask implements Runnable {
    public final int kind;
    public final Object host;
    public final KeyEvent.Callback input;
    public final Object first;
    public final Object second;
    public final String text;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final String[] values;
    public final Object sixth;
    public final Object seventh;

    /**
     * Kind 0; the second EditText goes into first and the second Runnable into third, which is the
     * mapping case 0 reads back.
     */
    public UiActionTask(MainActivity mainActivity, EditText editText, String defaultText, Runnable runnable, ArchiveSession archiveSession, DocumentFile document, DocumentFile[] documents, String[] values, String[] otherValues, EditText otherEditText, Runnable otherRunnable) {
        this.kind = 0;
        this.host = mainActivity;
        this.input = editText;
        this.text = defaultText;
        this.second = runnable;
        this.fourth = archiveSession;
        this.fifth = document;
        this.sixth = documents;
        this.values = values;
        this.seventh = otherValues;
        this.first = otherEditText;
        this.third = otherRunnable;
    }

    /**
     * Kind 1; startTime is accepted but not stored.
     */
    public UiActionTask(OpenTargetHelper openTargetHelper, DragController dragController, boolean[] flags, String[] labels, LoadResult loadResult, String label, Intent[] intents, TextView titleView, LinearLayout container, TextView emptyView, ScrollView scrollView, long startTime) {
        this.kind = 1;
        this.host = openTargetHelper;
        this.input = dragController;
        this.first = flags;
        this.values = labels;
        this.second = loadResult;
        this.text = label;
        this.third = intents;
        this.fourth = titleView;
        this.fifth = container;
        this.sixth = emptyView;
        this.seventh = scrollView;
    }

    /**
     * Kind 2, handled by the default branch of run().
     */
    public UiActionTask(SettingsActivity settingsActivity, ArchiveSession archiveSession, ItemProvider[] itemProviders, String[] values, String selection, DocumentFile[] documents, String[] otherValues, EditText editText, TextView labelView, TextView detailView, TextView summaryView) {
        this.kind = 2;
        this.host = settingsActivity;
        this.fourth = archiveSession;
        this.first = itemProviders;
        this.values = values;
        this.text = selection;
        this.sixth = documents;
        this.seventh = otherValues;
        this.input = editText;
        this.second = labelView;
        this.third = detailView;
        this.fifth = summaryView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.host;
                EditText editText = (EditText) this.input;
                Runnable runnable = (Runnable) this.second;
                ArchiveSession archiveSession = (ArchiveSession) this.fourth;
                String defaultText = this.text;
                DocumentFile document = (DocumentFile) this.fifth;
                DocumentFile[] documents = (DocumentFile[]) this.sixth;
                String[] otherValues = (String[]) this.seventh;
                EditText otherEditText = (EditText) this.first;
                String[] values = this.values;
                Runnable otherRunnable = (Runnable) this.third;
                String typed;
                // Text that is null is treated as empty.
                if (editText.getText() != null) {
                    typed = StringUtils2.textOf(editText);
                } else {
                    typed = "";
                }
                // An empty field is refilled with the default text and the cursor placed at its
                // end, instead of starting a search.
                if (typed.isEmpty()) {
                    editText.setText(defaultText);
                    editText.setSelection(editText.getText().length());
                } else {
                    // The runnable runs before the search is submitted; the search loader gets the
                    // document, the default text and the typed query.
                    runnable.run();
                    SafFileLoader safFileLoader = new SafFileLoader(document, defaultText, typed);
                    archiveSession.search(safFileLoader, new SearchTask(mainActivity, documents, values, typed, otherValues, otherEditText, otherRunnable));
                }
                return;
            }
            case 1: {
                OpenTargetHelper openTargetHelper = (OpenTargetHelper) this.host;
                DragController dragController = (DragController) this.input;
                boolean[] flags = (boolean[]) this.first;
                String[] labels = this.values;
                LoadResult loadResult = (LoadResult) this.second;
                String label = this.text;
                String loadedLabel = loadResult.label;
                Intent[] intents = (Intent[]) this.third;
                TextView titleView = (TextView) this.fourth;
                LinearLayout container = (LinearLayout) this.fifth;
                TextView emptyView = (TextView) this.sixth;
                ScrollView scrollView = (ScrollView) this.seventh;
                // A result that arrives after the sheet is dismissed is dropped without touching
                // the views.
                if (dragController.isShowing()) {
                    flags[0] = false;
                    // A null or blank loaded label falls back to the label passed in; the chosen
                    // label is stored in labels[0] for the caller.
                    if (loadedLabel != null && !loadedLabel.trim().isEmpty()) {
                        label = loadedLabel;
                    }
                    labels[0] = label;
                    intents[0] = loadResult.intent;
                    titleView.setText(labels[0]);
                    ArrayList items = (ArrayList) loadResult.items;
                    String currentLabel = labels[0];
                    if (container != null) {
                        // Removes children from last to first so each removal leaves the indexes
                        // still to visit unchanged; only emptyView is kept.
                        for (int childCount = container.getChildCount() - 1; childCount >= 0; childCount--) {
                            if (container.getChildAt(childCount) != emptyView) {
                                container.removeViewAt(childCount);
                            }
                        }
                    }
                    ArrayList managers = new ArrayList();
                    ArrayList cloudTargets = new ArrayList();
                    for (Object obj : items) {
                        FolderEntry target = (FolderEntry) obj;
                        if (target != null) {
                            // Targets with transferMode 2 go to the cloud section, all others to
                            // the file manager section; null entries are skipped.
                            if (target.transferMode == 2) {
                                cloudTargets.add(target);
                            } else {
                                managers.add(target);
                            }
                        }
                    }
                    openTargetHelper.addTargetSection(container, "文件管理器", managers, dragController, currentLabel);
                    openTargetHelper.addTargetSection(container, "上传/保存到云端", cloudTargets, dragController, currentLabel);
                    boolean found = true;
                    if (managers.isEmpty() && cloudTargets.isEmpty()) {
                        found = false;
                    }
                    emptyView.setText("未找到匹配的文件管理器或云端");
                    emptyView.setVisibility(found ? View.GONE : View.VISIBLE);
                    // The sheet height is sized from both section counts and whether the empty
                    // message is shown.
                    openTargetHelper.resizeSheetList(scrollView, managers.size(), cloudTargets.size(), !found);
                    SystemClock.elapsedRealtime();
                    return;
                }
                return;
            }
            default: {
                SettingsActivity settingsActivity = (SettingsActivity) this.host;
                ArchiveSession archiveSession = (ArchiveSession) this.fourth;
                ItemProvider[] itemProviders = (ItemProvider[]) this.first;
                String[] values = this.values;
                String selection = this.text;
                DocumentFile[] documents = (DocumentFile[]) this.sixth;
                String[] otherValues = (String[]) this.seventh;
                EditText editText = (EditText) this.input;
                TextView labelView = (TextView) this.second;
                TextView detailView = (TextView) this.third;
                TextView summaryView = (TextView) this.fifth;
                // Resets the session, clears the first item provider, records the selection in
                // values[0], then refreshes the folder using documents[0] and otherValues[0].
                archiveSession.reset();
                itemProviders[0].update(null, false);
                values[0] = selection;
                settingsActivity.refreshSafFolder(documents[0], otherValues[0], editText, labelView, detailView, itemProviders[0], selection, summaryView);
                return;
            }
        }
    }
}
