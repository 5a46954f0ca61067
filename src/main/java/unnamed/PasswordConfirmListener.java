/*
 * Handles the confirm button of a password dialog and retries the blocked work. Mode 0 is for a
 * preview: empty input reopens the prompt. Otherwise it takes the activity's pending entry, finds
 * the preview session and stores the password on it. Then it either runs the entry's own retry
 * action or reads the directory on a new PathCheckTask thread. Other modes are for extraction:
 * input that is empty or the same as the last password is turned away. A new password is saved,
 * then resubmitted as a split-volume job or as a source-file job; if neither applies, a toast says
 * nothing is pending.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.Editable;
import android.util.Log;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.evbevan.mixia.MainActivity;

import java.io.File;

public final class PasswordConfirmListener implements DialogInterface.OnClickListener {
  /**
   * 0 selects the preview password flow; every other value selects the extraction retry flow.
   */
  public final int mode;

  public final MainActivity activity;
  public final TextInputEditText inputField;
  public final String entryName;
  public final String targetPath;

  public PasswordConfirmListener(MainActivity activity, TextInputEditText inputField, String entryName, String targetPath, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.inputField = inputField;
    this.entryName = entryName;
    this.targetPath = targetPath;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (mode) {
      case 0: {
        TextInputEditText editText = inputField;
        Editable editable = editText.getText();
        // A null Editable leaves the empty default, so null text is treated the same as empty
        // input.
        String candidate = "";
        if (editable != null) {
          candidate = editText.getText().toString();
        }
        if (candidate.isEmpty()) {
          Toaster.show(0, activity, "密码不能为空");
          // The prompt reopens with the same entry and path, so the user stays in the loop until
          // they enter something or cancel.
          activity.promptPreviewPassword(entryName, targetPath);
          break;
        }
        MainActivity activity = this.activity;
        EntryHolder pendingEntry = activity.currentEntry;
        // The pending entry is taken and busy2 cleared before any lookup, so they stay cleared
        // even when no target is found below.
        activity.currentEntry = null;
        activity.busy2 = false;
        // With a pending entry the session is found by its name; with none, the top session is
        // used.
        PreviewState target = pendingEntry != null
            ? activity.findSessionByName(pendingEntry)
            : activity.getTopSession();
        if (target == null) {
          Toaster.show(0, activity, "没有待处理的预览任务");
          break;
        }
        // The password is stored only on the session found by name, which can differ from target
        // when target came from getTopSession.
        PreviewState pendingStateByName = activity.findSessionByName(pendingEntry);
        if (pendingStateByName != null) {
          pendingStateByName.password = candidate;
          PreviewSession previewSession2 = pendingStateByName.session;
          if (previewSession2 != null) {
            previewSession2.setPassword(candidate);
          }
          // With no pending entry the label reads "scope=current_archive entry=<digest of null>
          // stackDepthAtSet=-1" and entryId is 0.
          String stage = "retry-password-applied";
          StringBuilder previewStateLabelSb = new StringBuilder();
          String scopeName = "current_archive";
          if (pendingEntry != null) {
            scopeName = pendingEntry.scope;
          }
          previewStateLabelSb.append("scope=").append(scopeName).append(" entry=");
          // Only a digest of the entry name is logged, not the name itself.
          String entryDigest = MainActivity.describeTextDigest(pendingEntry == null ? null : pendingEntry.entryName);
          previewStateLabelSb.append(entryDigest).append(" stackDepthAtSet=");
          int stackDepth = -1;
          if (pendingEntry != null) {
            stackDepth = pendingEntry.stackDepth;
          }
          previewStateLabelSb.append(stackDepth);
          String label = previewStateLabelSb.toString();
          long entryId = 0;
          if (pendingEntry != null) {
            entryId = pendingEntry.requestId;
          }
          activity.logPreviewState(stage, entryId, pendingStateByName, label);
        }
        activity.applyPreviewSource();
        // An entry's own retry action takes over and returns, so no progress dialog or worker
        // thread is started.
        if (pendingEntry != null) {
          Runnable pendingAction = pendingEntry.retryAction;
          if (pendingAction != null) {
            pendingAction.run();
            return;
          }
        }
        // The label falls back from title, to the file name, to a fixed string.
        String sessionLabel = target.title;
        if (sessionLabel == null) {
          java.io.File file = target.file;
          sessionLabel = file != null ? file.getName() : "预览文件";
        }
        activity.dialogHelper.showProgress("正在读取目录", null);
        activity.dialogHelper.setProgressMessage("准备中...");
        // The worker gets the result holder and runs off the UI thread; it is not joined here.
        CancellableOperation job = activity.createResultHolder();
        PathCheckTask worker = new PathCheckTask(activity, job, target, sessionLabel, candidate, pendingEntry);
        Thread thread = new Thread(worker);
        thread.start();
        break;
      }
      default: {
        TextInputEditText passwordInput = inputField;
        String password = passwordInput.getText().toString();
        if (password.isEmpty()) {
          Toaster.show(0, activity, "密码不能为空");
          // The prompt reopens through runOnUiThread with a DialogRunnable in mode 0.
          activity.runOnUiThread(new DialogRunnable(activity, entryName, targetPath, 0));
          return;
        }
        MainActivity activity = this.activity;
        android.widget.TextView previousInput = activity.passwordInput;
        // The previous password is "" when the activity has no password field or its text is null.
        String previousPassword = "";
        if (previousInput != null) {
          android.text.Editable previousEditable = activity.passwordInput.getText();
          if (previousEditable != null) {
            previousPassword = activity.passwordInput.getText().toString();
          }
        }
        // Re-entering the password last tried, for example "abc" then "abc" again, shows a
        // verification error and submits nothing.
        if (password.equals(previousPassword)) {
          activity.dialogHelper.showError("解压失败", "密码验证失败，请确认密码是否正确或压缩包是否完整", null);
          break;
        }
        TextView input = activity.passwordInput;
        if (input != null) {
          // Writing the new password into the field makes it the value the next retry compares
          // against.
          input.setText(password);
        }
        activity.lastArchiveName = password;
        // The split-volume route needs archiveReady, archiveInfo and tempFile all set, and it is
        // tried before the source-file route.
        if (activity.archiveReady && activity.archiveInfo != null && activity.tempFile != null) {
          activity.dialogHelper.showProgress("正在重试解压", null);
          VolumeSet info = activity.archiveInfo;
          java.io.File tempFile = activity.tempFile;
          ExtractResult archiveSession = activity.archiveSession2;
          java.io.File firstVolume = info != null ? info.firstVolume : null;
          Log.w(
              "MainActivity",
              new StringBuilder()
                  .append("split decompress submit firstVolume=")
                  .append(firstVolume != null ? firstVolume.getAbsolutePath() : "null")
                  .append(" fingerprint=")
                  .append(MainActivity.truncateForLog(activity.fingerprint))
                  .append(" password=").append(MainActivity.describeSecretDigest(password))
                  .toString());
          activity.openPickedItem(archiveSession);
          // The builder carries the volume info, the temp path and the password; applyPickResult
          // runs before build and grantOutputUris after it, then the job is enqueued.
          TaskBuilder splitDecompressJob = new TaskBuilder(4);
          splitDecompressJob.filter = info;
          splitDecompressJob.subtitle = tempFile.getAbsolutePath();
          splitDecompressJob.location = password;
          splitDecompressJob.includeHidden = true;
          MainActivity.applyPickResult(splitDecompressJob, archiveSession);
          ArchiveJob archiveJob = splitDecompressJob.build();
          MainActivity.grantOutputUris(archiveJob, archiveSession, tempFile, null);
          activity.enqueueTask(archiveJob);
          break;
        }
        // retry with the stored source file or its alternative source
        if ((activity.sourceFile != null || activity.sourceUri != null) && activity.tempFile != null) {
          activity.dialogHelper.showProgress("正在重试解压", null);
          java.io.File sourceFile = activity.sourceFile;
          // True when the source path begins with the cache directory path; for example, a cache
          // directory of /c and a source of /c/a.zip give true.
          boolean sourceInCache = sourceFile != null && sourceFile.getAbsolutePath().startsWith(activity.getCacheDir().getAbsolutePath());
          activity.submitDecompressTask(
            activity.sourceFile,
            activity.sourceUri,
            activity.tempFile,
            password,
            sourceInCache,
            activity.archiveSession2);
          break;
        }
        // Reached only when neither a split-volume nor a source-file retry is possible.
        Toaster.show(0, activity, "没有待处理的解压任务");
        break;
      }
    }
  }
}
