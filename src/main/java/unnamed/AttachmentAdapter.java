/*
 * Builds and binds the rows of both feedback lists from the FeedbackActivity's own lists, which
 * the adapter only reads. Kind, fixed at construction, picks the row layout, the holder type and
 * the binding path. After the activity changes attachments or historyItems, it must call clear or
 * d so the rows follow. Clicks go back to the activity through ActionClickListener or through its
 * image picker launcher.
 */
package unnamed;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbevan.mixia.R;
import com.evbevan.mixia.model.FeedbackHistoryItem;
import com.evbevan.mixia.ui.FeedbackActivity;

/**
 * The two lists of the feedback screen. Kind 1 shows the images picked for the form
 * (activity.attachments, Uris), each with a remove button (ActionClickListener action 2); kind 0
 * shows the feedback history (activity.historyItems) and opens a feedback's detail on click
 * (action 1), with a dot on feedbacks whose reply has not been read yet.
 */
public final class AttachmentAdapter extends ArchiveItem {
    public final FeedbackActivity activity;
    public final int kind;

    public AttachmentAdapter(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** The list was emptied by the activity; the rows follow. */
    public void clear() {
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, the same as clear.
     */
    public void d() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The image list ends with one "add" cell that opens the image picker.
        return kind == 1 ? activity.attachments.size() + 1 : activity.historyItems.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (kind == 1) {
            return new AttachmentHolder(inflater.inflate(R.layout.item_feedback_image, parent, false));
        }
        return new FeedbackViewHolder(inflater.inflate(R.layout.item_feedback_history, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (kind == 1) {
            AttachmentHolder row = (AttachmentHolder) holder;
            // Position equal to the image count is the trailing add cell: with two images,
            // positions 0 and 1 are images and position 2 is the add cell.
            if (position == activity.attachments.size()) {
                row.image.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                row.image.setImageResource(R.drawable.ic_add);
                row.removeButton.setVisibility(View.GONE);
                // The picker asks for multiple images; what comes back is handled by the
                // activity's imagePickLauncher, not by the adapter.
                row.itemView.setOnClickListener(v -> {
                    android.content.Intent pick = new android.content.Intent(android.content.Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    pick.putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE, true);
                    activity.imagePickLauncher.launch(android.content.Intent.createChooser(pick, "选择图片"));
                });
                return;
            }
            // Rows are recycled, so an image row resets the scale type, the remove button and the
            // click listener that an add cell may have left on it.
            row.image.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            row.removeButton.setVisibility(View.VISIBLE);
            row.itemView.setOnClickListener(null);
            Object item = activity.attachments.get(position);
            // Only Uri items are loaded into the preview.
            if (item instanceof Uri) {
                row.image.setImageURI((Uri) item);
            }
            // The remove listener is given the row holder itself, not the bound position.
            row.removeButton.setOnClickListener(new ActionClickListener(this, 2, row));
            return;
        }
        FeedbackViewHolder row = (FeedbackViewHolder) holder;
        // History rows come from historyItems in order, cast to FeedbackHistoryItem.
        FeedbackHistoryItem item = (FeedbackHistoryItem) activity.historyItems.get(position);
        row.contentText.setText(item.getContentPreview());
        row.statusText.setText(item.isHasReply() ? "已回复" : "待处理");
        String reply = item.getReplyPreview();
        // The reply badge and preview show only when the item is marked replied and its reply
        // preview is not blank.
        boolean hasReply = item.isHasReply() && reply != null && !reply.trim().isEmpty();
        row.replyBadge.setVisibility(hasReply ? View.VISIBLE : View.GONE);
        row.replyStatus.setText("回复");
        row.replyPreview.setText(hasReply ? reply : "");
        // The update time is shown when present, else the creation time, else nothing.
        String time = item.getUpdatedAt() != null ? item.getUpdatedAt() : item.getCreatedAt();
        row.timeText.setText(time != null ? time : "");
        // With no feedbackSubmitter no dot is shown; otherwise the submitter decides from the id,
        // reply fingerprint and reply flag.
        boolean unread = activity.feedbackSubmitter != null
                && activity.feedbackSubmitter.isNewReply(item.getId(), item.getReplyFingerprint(), item.isHasReply());
        row.unreadDot.setVisibility(unread ? View.VISIBLE : View.GONE);
        row.itemView.setOnClickListener(new ActionClickListener(this, 1, item));
    }
}
