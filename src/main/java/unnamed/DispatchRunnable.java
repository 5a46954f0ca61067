/*
 * Runs one of many small actions chosen by a type code fixed at construction, casting its single
 * target to whatever that action needs, so one class can serve as the Runnable for unrelated
 * components. The actions range from relaunching an Activity through reflection and unbinding the
 * archive service to cancelling Retrofit and OkHttp calls, stepping a process lifecycle registry,
 * settling a side sheet and showing the soft keyboard. Two longer actions sit in private helpers
 * that only run reaches: type 9 loads emoji font metadata and type 20 persists a snapshot of
 * tracked artifacts. A target of the wrong class fails with ClassCastException when run is called.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.ComponentActivity;
import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.os.TraceCompat;
import androidx.core.provider.FontsContractCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.evbevan.mixia.R;
import com.evbevan.mixia.service.ArchiveService;
import com.evbevan.mixia.ui.SettingsActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Fetches the emoji font, builds a typeface and a memory-mapped buffer of the font file,
     * creates a MetadataRepo from them and hands it to the loader's callback; every failure
     * instead goes to onFailed, and finishLoad runs on both paths.
     */
    private final void loadEmojiMetadata() {
        FontRequestLoader fontRequestLoader = (FontRequestLoader) this.target;
        synchronized (fontRequestLoader.lock) {
            // With no callback registered there is nobody to report to, so the fetch is skipped
            // entirely.
            if (fontRequestLoader.callback == null) {
                return;
            }
        }
        try {
            FontsContractCompat.FontInfo fetchResult = fontRequestLoader.fetchResult();
            int resultCode = fetchResult.getResultCode();
            if (resultCode == 2) {
                synchronized (fontRequestLoader.lock) {
                }
            }
            // Any non-zero result code, including 2, is thrown here so that the catch below
            // reports it through onFailed.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            MetadataRepo metadataRepo;
            try {
                // Two nested trace sections, each ended in a finally, so both close even when
                // building the typeface or the repo throws.
                TraceCompat.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = fontRequestLoader.context;
                Typeface buildTypeface = FontsContractCompat.buildTypeface(context, null, new FontsContractCompat.FontInfo[]{fetchResult});
                ByteBuffer mapFontFile = TypefaceCompatUtil.mmap(fontRequestLoader.context, null, fetchResult.getUri());
                // Either value being null means the font could not be used, and the thrown
                // exception turns into an onFailed call.
                if (mapFontFile == null || buildTypeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    TraceCompat.beginSection("EmojiCompat.MetadataRepo.create");
                    metadataRepo = MetadataRepo.create(buildTypeface, mapFontFile);
                } finally {
                    TraceCompat.endSection();
                }
            } finally {
                TraceCompat.endSection();
            }
            // The callback is read again under the lock because the field is shared and may have
            // been cleared while the fetch ran outside it.
            synchronized (fontRequestLoader.lock) {
                EmojiCompat.MetadataRepoLoaderCallback callback = fontRequestLoader.callback;
                if (callback != null) {
                    callback.onLoaded(metadataRepo);
                }
            }
            fontRequestLoader.finishLoad();
        } catch (Throwable th) {
            synchronized (fontRequestLoader.lock) {
                EmojiCompat.MetadataRepoLoaderCallback callback = fontRequestLoader.callback;
                if (callback != null) {
                    callback.onFailed(th);
                }
            }
            fontRequestLoader.finishLoad();
        }
    }

    /**
     * Saves tracked artifacts only when they changed: under the lock it clears the dirty flag and
     * the scheduled-save reference and copies the values, then persists outside the lock.
     */
    private final void notifyWaiters() {
        TempArtifactManager tempArtifactManager = (TempArtifactManager) this.target;
        ArrayList arrayList;
        synchronized (tempArtifactManager.lock) {
            // Nothing changed, so only the reference to this scheduled save is cleared and nothing
            // is written.
            if (!tempArtifactManager.dirty) {
                tempArtifactManager.scheduledSave = null;
                return;
            }
            tempArtifactManager.dirty = false;
            tempArtifactManager.scheduledSave = null;
            // A copy is persisted so that later changes to the map, made after the lock is
            // released, cannot alter the list being written.
            arrayList = new ArrayList(((LinkedHashMap) tempArtifactManager.trackedArtifacts).values());
        }
        tempArtifactManager.persistRegistry(arrayList);
    }

    @Override // java.lang.Runnable
    public final void run() {
        int type = this.type;
        switch (type) {
            case 0:
                final Activity activity = (Activity) this.target;
                // A finishing activity is not recreated at all.
                if (activity.isFinishing()) {
                    return;
                }
                Handler handler = RecreateHelper.handler;
                Method method = RecreateHelper.method;
                int sdkInt = Build.VERSION.SDK_INT;
                // From API 28 the plain recreate is used and no reflection is attempted.
                if (sdkInt >= 28) {
                    activity.recreate();
                    return;
                }
                // On API 26 and 27 the reflective path needs the relaunch method; without it the
                // plain recreate is the fallback.
                if ((sdkInt == 26 || sdkInt == 27) && method == null) {
                    activity.recreate();
                    return;
                }
                // If neither reflected field was found, the reflective path cannot work, so the
                // plain recreate is used.
                if (RecreateHelper.primaryField == null && RecreateHelper.secondaryField == null) {
                    activity.recreate();
                    return;
                }
                try {
                    // Token and client are read by reflection from the activity; a null for either
                    // means the relaunch cannot be addressed and the plain recreate is used.
                    final Object token = RecreateHelper.tokenField == null ? null : RecreateHelper.tokenField.get(activity);
                    if (token == null) {
                        activity.recreate();
                        return;
                    }
                    final Object client = RecreateHelper.clientField == null ? null : RecreateHelper.clientField.get(activity);
                    if (client == null) {
                        activity.recreate();
                        return;
                    }
                    Application application = activity.getApplication();
                    // Lifecycle callbacks are registered before the relaunch, and a FinishCallback
                    // in mode 1 carrying the token is posted to the handler.
                    final RecreateCallbacks recreateCallbacks = new RecreateCallbacks(activity);
                    application.registerActivityLifecycleCallbacks(recreateCallbacks);
                    handler.post(new FinishCallback(recreateCallbacks, token, 1, false));
                    boolean useRelaunchMethod = sdkInt == 26 || sdkInt == 27;
                    try {
                        if (useRelaunchMethod) {
                            // On API 26 and 27 the reflected method is called on the client with
                            // the token and fixed null, zero and false arguments; other levels
                            // recreate normally.
                            method.invoke(client, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                        } else {
                            activity.recreate();
                        }
                        return;
                    } finally {
                        // This mode 2 FinishCallback, carrying the application and the callbacks,
                        // is posted even when the relaunch call throws.
                        handler.post(new FinishCallback(application, recreateCallbacks, 2, false));
                    }
                } catch (Throwable ignored) {
                    activity.recreate();
                    return;
                }
            case 1:
                ArchiveServiceConnector archiveServiceConnector = (ArchiveServiceConnector) this.target;
                // Unbinding is done only while bound; otherwise the call does nothing.
                if (archiveServiceConnector.bound) {
                    ArchiveService archiveService = archiveServiceConnector.service;
                    if (archiveService != null) {
                        // The connection's listener and each activity callback still reachable
                        // through its weak reference are removed from the service, under the
                        // activities lock; cleared references are skipped.
                        archiveService.listeners.remove(archiveServiceConnector.serviceConnection);
                        synchronized (archiveServiceConnector.activities) {
                            ArrayList arrayList = archiveServiceConnector.activities;
                            int size = arrayList.size();
                            int i2 = 0;
                            while (i2 < size) {
                                Object ref = arrayList.get(i2);
                                i2++;
                                ActivityCallbacks activityCallbacks = (ActivityCallbacks) ((WeakReference) ref).get();
                                if (activityCallbacks != null) {
                                    archiveServiceConnector.service.listeners.remove(activityCallbacks);
                                }
                            }
                        }
                    }
                    // Unbind errors are logged rather than thrown, so bound and service are reset
                    // below even when unbinding fails.
                    try {
                        archiveServiceConnector.appContext.unbindService(archiveServiceConnector.receiverCallback);
                    } catch (Exception e) {
                        Log.e("ArchiveServiceManager", "Error unbinding service", e);
                    }
                    archiveServiceConnector.bound = false;
                    archiveServiceConnector.service = null;
                    return;
                }
                return;
            case 2:
                // Setting the alignment again refreshes the keyline state and lays out again.
                CarouselLayoutManager carousel = (CarouselLayoutManager) this.target;
                carousel.setCarouselAlignment(carousel.getCarouselAlignment());
                return;
            case 3:
                ((TransitionController) this.target).setVisible(true);
                return;
            case 4:
                ((ComponentActivity) this.target).invalidateOptionsMenu();
                return;
            case 5:
                PendingAction pendingAction = (PendingAction) this.target;
                // The pending action runs at most once: the field is cleared after it runs, so a
                // later dispatch finds null and does nothing.
                Runnable runnable = pendingAction.pendingAction;
                if (runnable != null) {
                    runnable.run();
                    pendingAction.pendingAction = null;
                    return;
                }
                return;
            case 6:
                ThemedDialog.callSuperOnBackPressed((ThemedDialog) this.target);
                return;
            case 7:
                DropdownHelper dropdownHelper = (DropdownHelper) this.target;
                // The popup's current showing state is both applied and stored as the last seen
                // state for later comparison.
                boolean isPopupShowing = dropdownHelper.dropdown.isPopupShowing();
                dropdownHelper.setPopupState(isPopupShowing);
                dropdownHelper.lastPopupShowing = isPopupShowing;
                return;
            case 8:
                ((Call) this.target).cancel();
                return;
            case 9:
                loadEmojiMetadata();
                return;
            case 10:
                // Re-runs the dialog's height adjustment.
                GeneralDialog.adjustHeight((GeneralDialog) this.target);
                return;
            case 11:
                FilePickerAdapter[] adapters = (FilePickerAdapter[]) this.target;
                // Slot 0 is read when the action runs, so it refreshes whichever adapter was
                // placed there last; type 11 assumes it is set, while type 12 skips a null slot.
                adapters[0].refresh();
                return;
            case 12:
                FilePickerAdapter[] filePickerAdapterArr = (FilePickerAdapter[]) this.target;
                ArchiveItem archiveItem = filePickerAdapterArr[0];
                if (archiveItem != null) {
                    archiveItem.refresh();
                    return;
                }
                return;
            case 13:
                ((ActivityHolder) this.target).activity.dialogHelper.showResultMessage("导出完成");
                return;
            case 14:
                AppForegroundTracker appForegroundTracker = (AppForegroundTracker) this.target;
                LifecycleRegistry registry = appForegroundTracker.registry;
                // With no resumed activities, ON_PAUSE is sent and pendingResume is set; if there
                // are also no started activities, ON_STOP follows and pendingPause is set. For
                // example, resumeCount 0 and startCount 0 send both events in order, while
                // resumeCount 0 and startCount 1 send only ON_PAUSE.
                if (appForegroundTracker.resumeCount == 0) {
                    appForegroundTracker.pendingResume = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (appForegroundTracker.startCount == 0 && appForegroundTracker.pendingResume) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    appForegroundTracker.pendingPause = true;
                    return;
                }
                return;
            case 15:
                ((ProgressHelper) this.target).flush();
                return;
            case 16:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                // Starts an update check whose result goes to an UpdateCheckCallback for these
                // settings, built with false.
                ApiClient.getInstance(settingsActivity).checkUpdate(new UpdateCheckCallback(settingsActivity, false));
                return;
            case 17:
                SettingsActivity settingsActivity2 = ((SettingsHolder) this.target).settings;
                // Clears the pending flag and hides the unread badge when the badge view exists.
                settingsActivity2.pendingFlag = false;
                View unreadBadge = settingsActivity2.feedbackUnreadBadge;
                if (unreadBadge != null) {
                    unreadBadge.setVisibility(View.GONE);
                    return;
                }
                return;
            case 18:
                SettingsActivity settingsActivity3 = (SettingsActivity) ((MultiTypeHandler) this.target).delegate;
                // Reports the deletion, then stores data collection as off and unticks the switch
                // so the screen matches the stored value.
                Toaster.showMessage(0, settingsActivity3, settingsActivity3.getString(R.string.delete_data_success));
                settingsActivity3.analyticsStore.prefs.edit().putBoolean("data_collection_enabled", false).apply();
                settingsActivity3.dataCollectionSwitch.setChecked(false);
                return;
            case 19:
                SheetSettler sheetSettler = (SheetSettler) this.target;
                // Clears pending first so that settle may schedule another pass; while the drag
                // helper still moves, settling continues toward the target state, and once it
                // stops, a sheet left in state 2 (settling) is set to the target state.
                sheetSettler.pending = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sheetSettler.sheetBehavior;
                ViewDragHelper dragHelper = sheetSettler.dragHelper;
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    sheetSettler.settle(sheetSettler.state);
                    return;
                }
                if (sideSheetBehavior.getState() == 2) {
                    sideSheetBehavior.setState(sheetSettler.state);
                    return;
                }
                return;
            case 20:
                notifyWaiters();
                return;
            case 21:
                ((TextInputLayout) this.target).getEditText().requestLayout();
                return;
            case 22:
                ((okhttp3.Call) this.target).cancel();
                return;
            default:
                // Handles type 23 and any other unknown code by asking the input method manager to
                // show the keyboard for the target view, with the implicit flag.
                View view = (View) this.target;
                ColorUtils.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
        }
    }
}
