/*
 * Holds the views of one feedback list row, looked up once by id when the holder is built. Binding
 * code can then set the content, status, time, reply badge, reply status, reply preview and unread
 * dot without searching the view tree again.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.mixia.R;

public final class FeedbackViewHolder extends BaseViewHolder {
    public final TextView contentText;
    public final TextView replyPreview;
    public final LinearLayout replyBadge;
    public final TextView replyStatus;
    public final TextView statusText;
    public final TextView timeText;
    public final View unreadDot;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        this.contentText = (TextView) itemView.findViewById(R.id.tv_feedback_content);
        this.statusText = (TextView) itemView.findViewById(R.id.tv_feedback_status);
        this.replyBadge = (LinearLayout) itemView.findViewById(R.id.layout_feedback_reply_badge);
        this.unreadDot = itemView.findViewById(R.id.view_feedback_unread_dot);
        this.replyStatus = (TextView) itemView.findViewById(R.id.tv_feedback_reply_status);
        this.replyPreview = (TextView) itemView.findViewById(R.id.tv_feedback_reply_preview);
        this.timeText = (TextView) itemView.findViewById(R.id.tv_feedback_time);
    }
}
