/*
 * Handles every clickable control of the feedback screen with one listener class, where the action
 * number picks the behaviour. 0 closes the screen, 1 opens a video picker, 2 removes the picked
 * video, 3 submits the feedback, and 4 or any other value reloads history. All cases work directly
 * on the activity's fields, so the video cases rely on videoUri, the add-video layout and the
 * preview views staying in step.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.evbevan.mixia.R;
import com.evbevan.mixia.ui.FeedbackActivity;

public final class FeedbackClickListener implements View.OnClickListener {

    public final int action;   // op flag
    public final FeedbackActivity activity;

    public FeedbackClickListener(FeedbackActivity activity, int flag) {
        this.action = flag;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int clickAction = this.action;
        FeedbackActivity feedbackActivity = this.activity;
        
        switch (clickAction) {
            case 0:
                feedbackActivity.finish();
                return;
            case 1:
                // The picker opens only while no video is attached; case 2 clears videoUri so
                // picking works again.
                if (feedbackActivity.videoUri == null) {
                    Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    getContentIntent.setType("video/*");
                    Intent chooserIntent = Intent.createChooser(getContentIntent, "选择视频");
                    feedbackActivity.videoPickLauncher.launch(chooserIntent);
                }

                return;

            case 2:
                feedbackActivity.videoUri = null;
                // The view is reset to match: the add control comes back and the preview is hidden
                // and emptied.
                feedbackActivity.addVideoLayout.setVisibility(View.VISIBLE);
                feedbackActivity.videoPreviewContainer.setVisibility(View.GONE);
                feedbackActivity.videoThumbnail.setImageDrawable(null);
                return;

            case 3:
                FeedbackActivity submitActivity = this.activity;
                
                String content = StringUtils2.textOf(submitActivity.contentInput);
                String contact = StringUtils2.textOf(submitActivity.contactInput);

                // Only the content is required; an empty contact still submits.
                if (content.isEmpty()) {
                    Toaster.show(0, submitActivity, submitActivity.getString(R.string.feedback_empty_content));
                    return;
                }

                final CancellableOperation controller = new CancellableOperation();
                // The dialog's CopyRunnable and the upload thread both receive this same
                // controller.
                submitActivity.uploadTask = controller;

                submitActivity.historyManager.show(
                        submitActivity.getString(R.string.feedback_submitting),
                        new CopyRunnable(submitActivity, 3, controller));

                // The button is disabled so further clicks can't start a second upload while this
                // one runs on its own thread.
                submitActivity.submitButton.setEnabled(false);

                Thread submitThread = new Thread(new ShowMessageRunnable(submitActivity, controller, content, contact, 1));
                submitThread.start();
                return;

            case 4:
                feedbackActivity.loadHistory(true);
                return;
                
            default:
                feedbackActivity.loadHistory(true);
                return;
        }
    }
}
