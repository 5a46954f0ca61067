package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.bumptech.glide.Glide;
import com.evbevan.mixia.ui.FeedbackActivity;

/**
 * Results of the feedback screen's launchers: kind 0 the picked images (one or several) join the
 * form, kind 1 the picked video becomes the form's video with its preview, kind 2 a detail screen
 * that marked a reply as read (RESULT_OK) reloads the history so its unread dot goes.
 * A cancelled pick changes nothing.
 */
public final class PickerCallback implements ActivityResultCallback<ActivityResult> {
    public final FeedbackActivity activity;
    public final int kind;

    public PickerCallback(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result == null || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        switch (kind) {
            case 0: {
                if (data == null) {
                    return;
                }
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        Uri uri = clip.getItemAt(i).getUri();
                        if (uri != null) {
                            activity.attachments.add(uri);
                        }
                    }
                } else if (data.getData() != null) {
                    activity.attachments.add(data.getData());
                }
                activity.imageAdapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    return;
                }
                activity.videoUri = uri;
                activity.addVideoLayout.setVisibility(View.GONE);
                activity.videoPreviewContainer.setVisibility(View.VISIBLE);
                Glide.with(activity).load(uri).centerCrop().into(activity.videoThumbnail);
                return;
            }
            default:
                activity.loadHistory(true);
        }
    }
}
