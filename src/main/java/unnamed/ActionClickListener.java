/*
 * Routes click events from many screens through one View.OnClickListener: the constructor stores
 * an action number, a target and a payload, and onClick casts both to the types that action
 * expects before acting. Branches open links and videos, start a feedback detail screen, remove
 * attachments, forward picks from file adapters to whichever callback the adapter holds, toggle
 * selections, start the master-password dialogs, and move through archive and storage-access
 * folders. Several branches read one-element arrays shared with the code that built the listener,
 * so they see the values current at click time. Any action number above ten falls to the default
 * branch.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.model.FeedbackHistoryItem;
import com.evbevan.mixia.ui.FeedbackActivity;
import com.evbevan.mixia.ui.FeedbackDetailActivity;
import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;
import java.util.ArrayList;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; 0 to 10 have their own cases and every other value runs the
     * default branch.
     */
    public final int actionId;
    /**
     * Target and payload are cast per branch, so a pair that does not fit the action fails with
     * ClassCastException only when the view is clicked, not at construction.
     */
    public final Object target;
    public final Object payload;

    public ActionClickListener(Object target, int actionId, Object payload) {
        this.actionId = actionId;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int action = this.actionId;
        Object payload = this.payload;
        Object target = this.target;

        switch (action) {
            case 0: {
                Dialog dialog = (AnnouncementDialog) target;
                String url = (String) payload;
                // getClass throws NullPointerException here when target is null, before any intent
                // is built.
                dialog.getClass();
                // The URL goes to whatever activity handles ACTION_VIEW for it, started from the
                // dialog's own context; the dialog is dismissed only after startActivity returns.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                dialog.getContext().startActivity(intent);
                dialog.dismiss();
                break;
            }
            case 1: {
                AttachmentAdapter adapter = (AttachmentAdapter) target;
                FeedbackHistoryItem item = (FeedbackHistoryItem) payload;
                FeedbackActivity activity = adapter.activity;
                int feedbackId = item.getId();

                // The clicked history item's id travels under "feedback_id", and the screen is
                // launched through the activity's mediaPickLauncher, so its result returns to the
                // callback that launcher was registered with.
                Intent intent = new Intent(activity, FeedbackDetailActivity.class);
                intent.putExtra("feedback_id", feedbackId);

                activity.mediaPickLauncher.launch(intent);
                break;
            }
            case 2: {
                AttachmentAdapter adapter = (AttachmentAdapter) target;
                BaseViewHolder holder = (AttachmentHolder) payload;
                ArrayList list = adapter.activity.attachments;

                // The position is read from the RecyclerView at click time rather than stored at
                // bind time, so earlier removals do not leave it stale; a detached row has no
                // parent and yields -1.
                RecyclerView recyclerView = (RecyclerView) holder.itemView.getParent();
                int position = recyclerView == null ? -1 : recyclerView.getChildAdapterPosition(holder.itemView);

                // getChildAdapterPosition can also give -1 while a layout is pending; the range
                // check skips that and any out-of-range index, e.g. position 3 in a list of 3.
                if (position >= 0 && position < list.size()) {
                    list.remove(position);
                    // notifyDataSetChanged rebinds every row, so the remaining rows report current
                    // positions on their next click.
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 3: {
                Context context = (FeedbackDetailActivity) target;
                String url = (String) payload;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no matching player the user sees a toast saying no video player was
                    // found instead of the click crashing.
                    Toaster.show(0, context, "未找到可用的视频播放器");
                }
                break;
            }
            case 4: {
                FilePickerAdapter adapter = (FilePickerAdapter) target;
                File file = (File) payload;
                // The adapter's extra field is tried first as a FileSelectionListener;
                // savedRecents is used as a FileCallback only when extra is null, and with both
                // null the click does nothing.
                FileSelectionListener callback = (FileSelectionListener) adapter.extra;
                if (callback != null) {
                    callback.onFileSelected(file);
                } else {
                    FileCallback callback2 = (FileCallback) adapter.savedRecents;
                    if (callback2 != null) {
                        callback2.onFilePicked(file);
                    }
                }
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) target;
                GeneralDialog dialog = (GeneralDialog) payload;

                // With several tasks the dialog stays open and the activity updates it; otherwise
                // the click just closes the dialog.
                if (activity.hasMultipleTasks()) {
                    activity.updateDialogState();
                } else {
                    dialog.dismiss();
                }
                break;
            }
            case 6: {
                // Both arrays are one-element holders shared with the creating code, so flags[0]
                // and adapters[0] are read as they stand at click time; the adapter may still be
                // null then.
                boolean[] flags = (boolean[]) target;
                FilePickerAdapter[] adapters = (FilePickerAdapter[]) payload;

                if (flags[0]) {
                    FilePickerAdapter adapter = adapters[0];
                    if (adapter != null && adapter.dirSelectable) {
                        // Works as a toggle: a fully selected list is cleared and any partial or
                        // empty selection becomes select-all; nothing happens unless the adapter
                        // allows directory selection.
                        if (adapter.isAllSelected()) {
                            adapters[0].clearSelection();
                        } else {
                            adapters[0].selectAll();
                        }
                    }
                }
                break;
            }
            case 7: {
                MainActivity activity = (MainActivity) target;
                MaterialButton button = (MaterialButton) payload;

                // The stored "master_password_enabled" flag, false when absent, picks between
                // managing an existing master password and creating one.
                if (activity.archiveReader.prefs.getBoolean("master_password_enabled", false)) {
                    String[] options = {"修改主密码", "关闭主密码保护"};
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title = "主密码设置";
                    // Item order matters: DialogActionListener action 0 treats index 0 as changing
                    // the password and any other index as turning protection off.
                    builder.setItems(options, new DialogActionListener(activity, button, 0));
                    builder.negativeText = "取消";
                    builder.negativeListener = null;
                    builder.show();
                } else {
                    // The add-password layout is reused: its name field becomes the master
                    // password and its password field the confirmation.
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_password, null);
                    TextInputEditText etName = dialogView.findViewById(R.id.et_name);
                    TextInputEditText etPassword = dialogView.findViewById(R.id.et_password);

                    // A TextInputLayout wraps its EditText in an inner frame, so the field's
                    // grandparent is the layout whose hint and end icon are changed.
                    TextInputLayout nameLayout = (TextInputLayout) etName.getParent().getParent();
                    nameLayout.setHint("输入主密码");
                    // 129 is the text class with the password variation, which hides typed
                    // characters.
                    etName.setInputType(129);
                    nameLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);

                    TextInputLayout passLayout = (TextInputLayout) etPassword.getParent().getParent();
                    passLayout.setHint("确认主密码");

                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title = "设置主密码";
                    builder.message = "设置后每次打开密码箱都需要输入主密码";
                    builder.view = dialogView;

                    // Mode 0 of PasswordSetupListener receives both fields and the button;
                    // DialogActionListener action 1 uses mode 2 of the same listener for changing
                    // an existing password.
                    PasswordSetupListener listener = new PasswordSetupListener(activity, etName, etPassword, button, 0);
                    builder.positiveText = "设置";
                    builder.positiveListener = listener;
                    builder.negativeText = "取消";
                    builder.negativeListener = null;
                    builder.show();
                }
                break;
            }
            case 8: {
                EntryAdapter adapter = (EntryAdapter) target;
                ArchiveEntry entry = (ArchiveEntry) payload;
                ChoiceTask task = adapter.directoryListener;
                // Without a directoryListener on the adapter the click is ignored.
                if (task != null) {
                    String[] selectedOption = (String[]) task.selection;
                    PreviewState state = (PreviewState) task.state;
                    EditText editText = (EditText) task.input;
                    PreviewHandler handler = (PreviewHandler) task.callback;

                    // Only folders navigate, files have no effect here; the folder path goes to
                    // both state.currentPath and the shared selectedOption[0], and the search text
                    // and its field are cleared before the handler runs so the new listing is not
                    // filtered by the old query.
                    if (entry.isFolder) {
                        String folder = entry.path;
                        state.currentPath = selectedOption[0] = folder;
                        state.searchText = "";
                        editText.setText("");
                        handler.run();
                    }
                }
                break;
            }
            case 9: {
                FilePickerAdapter adapter = (FilePickerAdapter) target;
                ArchiveEntry2 entry2 = (ArchiveEntry2) payload;
                // Same fallback order as action 4: extra as an EntryClickListener first, then
                // dataSource as a DialogResultListener, otherwise nothing.
                EntryClickListener callback = (EntryClickListener) adapter.extra;
                if (callback != null) {
                    callback.onEntryClick(entry2);
                } else {
                    DialogResultListener callback2 = (DialogResultListener) adapter.dataSource;
                    if (callback2 != null) {
                        callback2.onResult(entry2);
                    }
                }
                break;
            }
            case 10: {
                ItemProvider provider = (ItemProvider) target;
                DocumentFile doc = (DocumentFile) payload;

                FileImportCallback callback = provider.folderClickCallback;
                if (callback != null) {
                    SettingsActivity activity = (SettingsActivity) callback.activity;
                    ArchiveSession session = callback.dialog;
                    ItemProvider[] providerHolder = (ItemProvider[]) callback.uri;
                    ArrayList historyList = (ArrayList) callback.list;
                    DocumentFile[] docHolder = (DocumentFile[]) callback.fileName;
                    String[] nameHolder = (String[]) callback.tasks;
                    String[] pathHolder = (String[]) callback.items;
                    TextView currentPathEditText = callback.input;
                    EditText pathEditText = (EditText) callback.flags;
                    TextView preciseRootDialog = callback.progressView;
                    TextView nestedRootDialog = (TextView) callback.onDone;
                    TextView isSdCardFlag = (TextView) callback.onFinish;

                    // Steps into a storage-access subfolder: the session is reset and the current
                    // provider emptied before the new folder loads.
                    session.reset();
                    ItemProvider oldProvider = providerHolder[0];
                    oldProvider.update(null, false);
                    // The history entry must be added before docHolder and nameHolder are
                    // overwritten, or it would record the new folder instead of the one being
                    // left.
                    historyList.add(new FolderHistoryEntry(docHolder[0], nameHolder[0]));

                    docHolder[0] = doc;
                    // The child path is built from the previous display path still in
                    // nameHolder[0], which it then replaces; pathHolder[0] and the current-path
                    // field are emptied.
                    String path = SafPaths.childPath(doc, nameHolder[0]);
                    nameHolder[0] = path;
                    pathHolder[0] = "";
                    currentPathEditText.setText("");

                    // refreshSafFolder gets the new document and path along with the shared
                    // provider and views, so it redraws the listing in the dialog already on
                    // screen.
                    activity.refreshSafFolder(docHolder[0], path, pathEditText, preciseRootDialog, nestedRootDialog, providerHolder[0], pathHolder[0], isSdCardFlag);
                } else {
                    // Without a folder-click callback the document goes to pickListener, if there
                    // is one.
                    DocumentPickListener callback2 = provider.pickListener;
                    if (callback2 != null) {
                        callback2.onPicked(doc);
                    }
                }
                break;
            }
            default: {
                ItemProvider provider = (ItemProvider) target;
                FolderHistoryEntry entry2 = (FolderHistoryEntry) payload;
                DocumentFile doc = entry2.source;

                // Opens a folder from a history entry; unlike action 10, nothing is pushed onto
                // the history list here.
                FileImportCallback callback = provider.entryClickCallback;
                if (callback != null) {
                    // entryClickCallback is read with a layout different from folderClickCallback
                    // in action 10: here fileName is a String title, tasks holds the DocumentFile
                    // and list the path.
                    SettingsActivity activity = (SettingsActivity) callback.activity;
                    String dialogTitle = (String) callback.fileName;
                    ArchiveSession session = callback.dialog;
                    ItemProvider[] providerHolder = (ItemProvider[]) callback.uri;
                    DocumentFile[] docHolder = (DocumentFile[]) callback.tasks;
                    String[] nameHolder = (String[]) callback.list;
                    String[] pathHolder = (String[]) callback.items;
                    TextView currentPathEditText = callback.input;
                    EditText pathEditText = (EditText) callback.flags;
                    TextView preciseRootDialog = callback.progressView;
                    TextView nestedRootDialog = (TextView) callback.onDone;
                    TextView onFinish = (TextView) callback.onFinish;

                    StorageSettings settings = activity.rootStorage;
                    // Without rootStorage the root tree URI passed to rememberFolder is null.
                    Uri rootUri = settings != null ? settings.getRootTreeUri() : null;
                    String customPath = entry2.label;
                    // The folder is remembered before the session reset and reload, with the
                    // entry's label as its custom path.
                    FileOps.rememberFolder(activity, rootUri, dialogTitle, doc, customPath);
                    session.reset();
                    ItemProvider oldProvider = providerHolder[0];
                    oldProvider.update(null, false);

                    docHolder[0] = doc;
                    // A null or blank label falls back to a path derived from the document and the
                    // dialog title; e.g. a label of "  " trims to empty and is not used.
                    String path = customPath == null || customPath.trim().isEmpty() ? SafPaths.childPath(doc, dialogTitle) : customPath;
                    nameHolder[0] = path;
                    pathHolder[0] = "";
                    currentPathEditText.setText("");

                    activity.refreshSafFolder(docHolder[0], path, pathEditText, preciseRootDialog, nestedRootDialog, providerHolder[0], pathHolder[0], onFinish);
                } else {
                    DocumentPickListener callback2 = provider.pickListener;
                    if (callback2 != null) {
                        callback2.onPicked(doc);
                    }
                }
                break;
            }
        }
    }
}
