package com.evbevan.mixia;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tencent.tauth.Tencent;
import com.evbevan.mixia.core.SecurityCheck;
import com.evbevan.mixia.model.VisitReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;
import unnamed.CancellableOperation;
import unnamed.PasswordVault;
import unnamed.Toaster;
import unnamed.DocumentUtils;
import unnamed.DismissCleanupListener;
import unnamed.ActionClickListener;
import unnamed.RunnableClickListener;
import unnamed.BackgroundTask;
import unnamed.StringUtils;
import unnamed.ArchiveEntry;
import unnamed.SplitProgressTask;
import unnamed.ActivityHolder;
import unnamed.ProgressCopyTask;
import unnamed.MainMenuClickListener;
import unnamed.ChoiceClickListener;
import unnamed.ActivityCallbacks;
import unnamed.MessageRunnable;
import unnamed.ApiClient;
import unnamed.PasswordConfirmListener;
import unnamed.ExtractProgressListener;
import unnamed.TempArtifactManager;
import unnamed.ArchiveDialogListener;
import unnamed.ArchiveServiceConnector;
import unnamed.PasswordTextWatcher;
import unnamed.DialogBuilder;
import unnamed.SizeQuery;
import unnamed.StorageSettings;
import unnamed.InputField;
import unnamed.ClickActionListener;
import unnamed.ConsentMaintenanceTask;
import unnamed.ArchiveJob;
import unnamed.BackgroundTask2;
import unnamed.ToastTask;
import unnamed.FeedbackSubmitter;
import unnamed.ApiCallback;
import unnamed.OpenTargetHelper;
import unnamed.PasswordListAdapter;
import unnamed.Account;
import unnamed.CalendarItemStyle;
import unnamed.EntryHolder;
import unnamed.ProgressBridge;
import unnamed.CancelException;

public class MainActivity extends AppCompatActivity implements ActivityCallbacks {
    public static String cachedPassword;
    public MaterialButton actionButton;
    public MaterialButton decompressButton;
    public ImageView iconView;
    public ImageView iconImage;
    public OpenTargetHelper dialogHelper;
    public PasswordVault archiveReader;
    public FeedbackSubmitter consentManager;
    public StorageSettings storageHelper;
    public ArchiveServiceConnector activityHelper;
    public StorageSettings archiveEntry;
    public Dialog dialog;
    public PasswordListAdapter fileAdapter;
    public TextInputEditText passwordInput;
    public SharedPreferences prefs;
    public String pendingPath = null;
    public Uri pendingUri = null;
    public String pendingName = null;
    public boolean processing = false;
    public EntryHolder currentEntry = null;
    public final ArrayDeque historyStack = new ArrayDeque<>();

    /**
     * Copies a content URI into the cache directory under its sanitized display name, or under a
     * timestamped name if none is usable. Returns null on any failure other than cancellation.
     */
    public final File copyUriToCache(Uri uri, CancellableOperation recorder) throws CancelException {
        try {
            String name2 = toLocalFileName(getFileNameFromUri(uri));
            if (name2 == null) {
                name2 = "temp_file_" + System.currentTimeMillis();
            }
            File tempFile = new File(getCacheDir(), name2);
            // The file is registered for deletion before any byte is written, so a cancelled or
            // failed copy still leaves it on the recorder's delete list.
            recorder.scheduleDelete(tempFile, false);

            try (java.io.InputStream is = DocumentUtils.openInputStream(this, uri, "copy uri to cache");
                 BufferedInputStream bis = new BufferedInputStream(is, 65536);
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile), 65536)) {
                byte[] buffer = new byte[65536];
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) != -1) {
                    // Cancellation is checked once per 64 KiB chunk, so a large copy stops within
                    // one buffer instead of running to the end of the stream.
                    recorder.throwIfCancelled();
                    bos.write(buffer, 0, bytesRead);
                }
            }
            return tempFile;
        } catch (CancelException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void showPasswordVault() {
        this.dialog = new Dialog(this);
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        this.dialog.requestWindowFeature(1);
        this.dialog.setCancelable(true);
        // Back can dismiss the vault, but a stray touch outside it cannot.
        this.dialog.setCanceledOnTouchOutside(false);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_password_vault, null);
        this.dialog.setContentView(inflate);
        ImageView imageView = inflate.findViewById(R.id.btn_add_password);
        LinearLayout linearLayout = inflate.findViewById(R.id.layout_empty);
        RecyclerView recyclerView = inflate.findViewById(R.id.recycler_passwords);
        MaterialButton materialButton = inflate.findViewById(R.id.btn_close);
        MaterialButton materialButton2 = inflate.findViewById(R.id.btn_master_password);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.fileAdapter = new PasswordListAdapter(this);
        // Items are loaded before the adapter is attached and before the empty-state update, so
        // the first layout reflects the vault contents.
        this.fileAdapter.reloadItems();
        recyclerView.setAdapter(this.fileAdapter);
        updateEmptyState(linearLayout, recyclerView, imageView);
        ExtractProgressListener passwordVaultListener = new ExtractProgressListener(this, linearLayout, recyclerView, imageView);
        this.archiveReader.addListener(passwordVaultListener);
        this.dialog.setOnDismissListener(new DismissCleanupListener(this, 2, passwordVaultListener));
        imageView.setOnClickListener(new ClickActionListener(this, linearLayout, recyclerView, 3));
        updateMasterPasswordButton(materialButton2);
        materialButton2.setOnClickListener(new ActionClickListener(this, 7, materialButton2));
        materialButton.setOnClickListener(new MainMenuClickListener(this, 2));
        Window window = this.dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own shape. -1/-2 are
            // MATCH_PARENT width and WRAP_CONTENT height, and 17 is Gravity.CENTER.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(-1, -2);
            window.setGravity(17);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        this.dialog.show();
    }

    @Override
    public final void onJobProgress(final ArchiveJob type, final int percentage, final String message) {
        // Job callbacks may arrive on a worker thread, so the UI update is posted to the main
        // thread.
        runOnUiThread(new BackgroundTask(
                this, type, percentage, message, 3
        ));
    }

    /**
     * Copies a content URI into outputFile, creating parent directories as needed, and reports
     * progress within the 0–20 band. Returns null on failure and throws CancelException on
     * cancellation.
     */
    public final File copyUriToTarget(Uri uri, File outputFile, long totalBytes, CancellableOperation recorder) throws CancelException {
        try {
            recorder.scheduleDelete(outputFile, false);
            File parent = outputFile.getParentFile();
            // A missing parent that cannot be created ends the copy with null before the source is
            // opened.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return null;
            }
            String name2 = outputFile.getName();
            long bytesRead = 0;
            long lastUpdate = 0;

            runOnUiThread(new ToastTask(this, 13));

            try (java.io.InputStream is = DocumentUtils.openInputStream(this, uri, "copy uri to target cache");
                 BufferedInputStream bis = new BufferedInputStream(is, 65536);
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile), 65536)) {
                byte[] buffer = new byte[65536];
                int bytesReadNow;
                while ((bytesReadNow = bis.read(buffer)) != -1) {
                    recorder.throwIfCancelled();
                    bos.write(buffer, 0, bytesReadNow);
                    // With an unknown or zero size no progress is posted at all, which also keeps
                    // the division below from dividing by zero.
                    if (totalBytes > 0) {
                        bytesRead += bytesReadNow;
                        long currentTime = System.currentTimeMillis();
                        // Throttle progress updates to at most one every 200 ms
                        if (currentTime - lastUpdate > 200) {
                            lastUpdate = currentTime;
                            // Capped at 99 so a running copy never reports completion; the 100
                            // mark is sent only after the streams close. Example: 31,457,280 of
                            // 62,914,560 bytes gives 50 before scaling.
                            int currentPercent = (int) Math.min(99L, (bytesRead * 100) / totalBytes);
                            // The copy's percentage goes to scaleProgress with bounds 0 and 20, so
                            // copying fills only that band of the job's progress.
                            int scaledProgress = MainActivity.scaleProgress(currentPercent, 0, 20);
                            final String currentMessage = "\u590d\u5236\u4e2d: " + name2;
                            runOnUiThread(new MessageRunnable(
                                    this, scaledProgress, currentMessage, 2
                            ));
                        }
                    }
                }
            }
            if (totalBytes > 0) {
                int finalProgress = scaleProgress(100, 0, 20);
                final String finalMessage = name2;
                runOnUiThread(new MessageRunnable(
                        this, finalProgress, finalMessage, 3
                ));
            }
            return outputFile;
        } catch (CancelException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial output after an I/O failure; the caller only sees null.
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
        return null;
    }

    public final void initializeApp() {
        MiXiaApplication application = MiXiaApplication.instance;
        // compareAndSet makes the post-consent setup run at most once per process, even when the
        // activity is recreated, and only once consent exists.
        if (application != null && FeedbackSubmitter.getInstance(application).hasConsent() && application.crashGuard.compareAndSet(false, true)) {
            TempArtifactManager.initInstance(application);
            final Context applicationContext = application.getApplicationContext();
            PasswordVault.getInstance(applicationContext);
            new Thread(new ConsentMaintenanceTask(applicationContext, 1), "mixia-post-consent-maintenance").start();
        }
        boolean dataCollection = consentManager.hasConsent() && consentManager.prefs.getBoolean("data_collection_enabled", true);
        // SDK 25 is Android 7.1. Emulator detection runs only at or below it, so newer devices
        // always get the permission sync.
        boolean isLegacy = Build.VERSION.SDK_INT <= 25;
        boolean isVirtual = false;
        // On old emulators the QQ SDK permission sync is skipped
        if (isLegacy) {
            String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase(Locale.US);
            String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.US);
            String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
            String device = Build.DEVICE == null ? "" : Build.DEVICE.toLowerCase(Locale.US);
            String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toLowerCase(Locale.US);
            String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.US);
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
            isVirtual = fingerprint.contains("generic") || fingerprint.contains("vbox") || fingerprint.contains("emulator")
                    || model.contains("android sdk built for x86") || model.contains("emulator")
                    || manufacturer.contains("genymotion") || hardware.contains("goldfish") || hardware.contains("ranchu")
                    || product.contains("sdk") || product.contains("emulator") || (brand.contains("generic") && device.contains("generic"));
            if (!isVirtual) {
                // When the build strings look like real hardware, an x86 ABI on these old releases
                // still counts as virtual.
                for (String abi : Build.SUPPORTED_ABIS) {
                    if (abi != null && abi.toLowerCase(Locale.US).contains("x86")) {
                        isVirtual = true;
                        break;
                    }
                }
            }
        }
        if (isLegacy && isVirtual) {
            Log.w("MainActivity", "Skip Tencent permission sync on legacy virtual device");
        } else {
            // Throwable is caught so a failure inside the QQ SDK, linkage errors included, is only
            // logged and the rest of setup still runs.
            try {
                Tencent.setIsPermissionGranted(dataCollection);
            } catch (Throwable throwable) {
                Log.w("MainActivity", "\u8bbe\u7f6eQQ SDK\u6743\u9650\u72b6\u6001\u5931\u8d25", throwable);
            }
        }
        SecurityCheck securityCheck = new SecurityCheck(this);
        if (securityCheck.isDebuggable()) {
            securityCheck.isRooted();
            securityCheck.isEmulator();
            securityCheck.getCurrentSignatureHash();
        }
        this.passwordInput = findViewById(R.id.et_password);
        this.actionButton = findViewById(R.id.btn_compress);
        this.decompressButton = findViewById(R.id.btn_decompress);
        this.iconView = findViewById(R.id.btn_password_vault);
        this.iconImage = findViewById(R.id.btn_settings);
        this.dialogHelper = new OpenTargetHelper(this);
        this.archiveReader = PasswordVault.getInstance(this);
        this.archiveReader.addListener(new ProgressBridge(this));
        this.storageHelper = StorageSettings.getInstance(this);
        this.archiveEntry = new StorageSettings(this);
        // Double-checked locking gives concurrent first callers one shared connector; later
        // activities reuse it and only register themselves.
        if (ArchiveServiceConnector.instance == null) {
            synchronized (ArchiveServiceConnector.class) {
                if (ArchiveServiceConnector.instance == null) {
                    ArchiveServiceConnector.instance = new ArchiveServiceConnector(this);
                }
            }
        }
        this.activityHelper = ArchiveServiceConnector.instance;
        this.activityHelper.registerActivity(this);
        this.prefs = getSharedPreferences("announcement_prefs", MODE_PRIVATE);

        // The process-wide cached password takes precedence over the vault default, so text
        // entered earlier survives activity recreation while the process lives.
        if (!TextUtils.isEmpty(cachedPassword)) {
            this.passwordInput.setText(cachedPassword);
        } else {
            Account defaultPassword = this.archiveReader.getDefaultPassword();
            if (defaultPassword != null) {
                this.passwordInput.setText(defaultPassword.password);
            }
        }

        InputField editText = this.passwordInput;
        if (editText != null) {
            // Seeds the static cache from the restored text so it matches the field before any
            // edit.
            if (!TextUtils.isEmpty(editText.getText())) {
                cachedPassword = this.passwordInput.getText().toString();
            }
            this.passwordInput.addTextChangedListener(new PasswordTextWatcher());
        }
        this.actionButton.setOnClickListener(
                new MainMenuClickListener(this, 3));
        this.decompressButton.setOnClickListener(
                new MainMenuClickListener(this, 4));
        this.iconView.setOnClickListener(new MainMenuClickListener(this, 0));
        this.iconImage.setOnClickListener(new MainMenuClickListener(this, 1));
        ApiClient apiClient = ApiClient.getInstance(this);
        FeedbackSubmitter consent = apiClient.consent;
        // Report the visit only when data collection is allowed and a network is available
        if (consent.hasConsent() && consent.prefs.getBoolean("data_collection_enabled", true)) {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connectivityManager = (ConnectivityManager) apiClient.context.getSystemService("connectivity");
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    // Transports: 1 = Wi-Fi, 0 = cellular, 3 = Ethernet, 4 = VPN
                    if (capabilities != null && (capabilities.hasTransport(1)
                            || capabilities.hasTransport(0) || capabilities.hasTransport(3)
                            || capabilities.hasTransport(4))) {
                        String deviceId = apiClient.getDeviceId();
                        Context context = apiClient.context;
                        String versionName = "1.0";
                        // If the package lookup fails, "1.0" is reported as the version.
                        try {
                            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        String osVersion = "Android " + Build.VERSION.RELEASE;
                        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
                        VisitReport report = new VisitReport(deviceId, versionName, osVersion, deviceModel);
                        apiClient.api.reportVisit(report).enqueue(new CalendarItemStyle(15));
                    }
                }
            }
        }
        apiClient.checkUpdate(new ActivityHolder(this, 3));
    }

    public final void showStoragePermissionDialog(Runnable runnable) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = getString(R.string.permission_storage_title);
        builder.message = getString(R.string.permission_storage_message);
        RunnableClickListener button = new RunnableClickListener(runnable, 0);
        builder.positiveText = getString(R.string.btn_grant_permission);
        builder.positiveListener = button;
        builder.negativeText = getString(R.string.btn_cancel);
        builder.negativeListener = null;
        builder.show();
    }

    /**
     * Copies every split part into baseDir and returns the files in the same order as partUris.
     */
    public final ArrayList<File> copyPartsToDir(ArrayList<Uri> partUris, File baseDir, CancellableOperation recorder) throws CancelException {
        ArrayList<File> splitFiles = new ArrayList<>();
        int totalParts = partUris.size();
        long copiedBytes = 0;
        long totalBytes = 0;

        for (Uri partUri : partUris) {
            // Sizes come from the provider with 0 as the default, so totalBytes can be smaller
            // than what is actually copied.
            Long partSize = (Long) DocumentUtils.queryValue(this, partUri, null, "query split part size", 0L, new SizeQuery(11));
            totalBytes += partSize;
        }

        for (int i = 0; i < partUris.size(); i++) {
            recorder.throwIfCancelled();

            Uri partUri = partUris.get(i);
            String partName = toLocalFileName(getFileNameFromUri(partUri));
            if (partName == null) {
                // A part without a usable name falls back to a name built from its index.
                partName = StringUtils.prefixed(i, "part_");
            }

            File partFile = new File(baseDir, partName);
            // Each part is queued for deletion before its copy starts, so parts copied earlier
            // stay on the delete list if a later part fails or is cancelled.
            recorder.scheduleDelete(partFile, false);
            long startBytes = copiedBytes;
            final int partIndex = i + 1;
            runOnUiThread(new SplitProgressTask(
                    this, totalBytes, startBytes, partIndex, totalParts, partName
            ));
            try (java.io.InputStream is = DocumentUtils.openInputStream(this, partUri, "copy split uri to cache");
                 BufferedInputStream bis = new BufferedInputStream(is, 131072);
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(partFile), 131072)) {
                byte[] buffer = new byte[131072];
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) > 0) {
                    recorder.throwIfCancelled();
                    bos.write(buffer, 0, bytesRead);
                }
            } catch (CancelException e) {
                throw e;
            } catch (Exception e) {
                // One unreadable part fails the whole set: the caller gets null, not a shorter
                // list.
                return null;
            }
            splitFiles.add(partFile);
            // Progress advances by the bytes actually written to disk, not by the queried size.
            copiedBytes += partFile.length();
            long finalCopiedBytes = copiedBytes;
            runOnUiThread(new ProgressCopyTask(
                    this, totalBytes, finalCopiedBytes, partName
            ));
        }
        return splitFiles;
    }

    public final void showSearchScopeDialog(String str, Runnable runnable, Runnable runnable2) {
        // A blank or whitespace-only query shows a hint and never opens the scope dialog.
        if (str == null || str.trim().isEmpty()) {
            Toaster.show(0, this, getString(R.string.picker_search_no_query));
            return;
        }
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = getString(R.string.picker_search_scope_title);
        builder.message = getString(R.string.picker_search_scope_message);
        CharSequence[] charSequenceArr = {getString(R.string.picker_search_current), getString(R.string.picker_search_global)};
        ChoiceClickListener choiceListener = new ChoiceClickListener(runnable, runnable2, 0);
        builder.setItems(charSequenceArr, choiceListener);
        builder.negativeText = getString(R.string.btn_cancel);
        builder.negativeListener = null;
        builder.show();
    }

    public final ApiCallback createPasswordInputDialog(String str) {
        FrameLayout frameLayout = new FrameLayout(this);
        TextInputLayout textInputLayout = (TextInputLayout) LayoutInflater.from(this).inflate(R.layout.view_dialog_password_input, frameLayout, false);
        TextInputEditText editText = textInputLayout.findViewById(R.id.et_dialog_password);
        editText.setHint(str);
        return new ApiCallback(
                textInputLayout, 25, editText
        );
    }

    public final void showPreviewPasswordDialog(String str, String str2) {
        ApiCallback password = createPasswordInputDialog("\u8bf7\u8f93\u5165\u5bc6\u7801");
        TextInputEditText textInputEditText = (TextInputEditText) password.second;
        EntryHolder previewScope = this.currentEntry;
        // The dismiss label depends on context: one text while a preview entry is set, another
        // when hasMultipleTasks() is true, and a third otherwise.
        String cancelLabel = previewScope != null
                ? "\u53d6\u6d88"
                : hasMultipleTasks()
                        ? "\u8fd4\u56de\u4e0a\u4e00\u5c42"
                        : "\u5173\u95ed";
        Log.e("MainActivity",
                "preview password dialog show scope=" + (previewScope == null ? "none" : previewScope.scope)
                        + " entry=" + describeTextDigest(previewScope == null ? null : previewScope.entryName)
                        + " depth=" + this.historyStack.size());
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = str;
        builder.message = str2;
        builder.view = (TextInputLayout) password.first;
        PasswordConfirmListener positiveListener = new PasswordConfirmListener(
                this, textInputEditText, str, str2, 0
        );
        builder.positiveText = "\u786e\u5b9a";
        builder.positiveListener = positiveListener;
        ArchiveDialogListener negativeListener = new ArchiveDialogListener(this, 0);
        builder.negativeText = cancelLabel;
        builder.negativeListener = negativeListener;
        // Back presses and outside touches do not close this dialog; the user has to pick one of
        // its two buttons.
        builder.cancelable = false;
        builder.show();
    }

    @Override
    public final void onJobMessage(final ArchiveJob type, final String str) {
        runOnUiThread(new BackgroundTask2(
                this, type, str, 7
        ));
    }

    public final ArchiveEntry[] getArchiveEntries() {
        return new ArchiveEntry[]{ArchiveEntry.create(this)};
    }

    /**
     * Reduces a provider-supplied display name to its last path element, so the copy always lands
     * directly inside the target directory. For example, "dir/../a.zip" becomes "a.zip". Null,
     * empty, "." and ".." yield null, and callers then fall back to a generated name.
     */
    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        String base = new File(name).getName();
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }
}
