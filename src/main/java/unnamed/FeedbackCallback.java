package unnamed;

import com.evbevan.mixia.model.FeedbackHistoryItem;
import com.evbevan.mixia.ui.SettingsActivity;

import java.util.List;

/**
 * Feedback history result of the settings screen: when any of the device's feedbacks has a reply
 * not seen yet, the unread badge on the feedback row is shown (DeferredTask3 kind 1), otherwise
 * hidden. A failed request leaves the badge as it is.
 */
public final class FeedbackCallback {
    public final SettingsActivity activity;
    public final int kind;
    public final FeedbackSubmitter store;

    public FeedbackCallback(SettingsActivity activity, int kind, FeedbackSubmitter store) {
        this.activity = activity;
        this.kind = kind;
        this.store = store;
    }

    /** items: the FeedbackHistoryItem list of the history response. */
    public void onSuccess(Object items) {
        boolean unread = false;
        if (items instanceof List) {
            for (Object item : (List) items) {
                if (item instanceof FeedbackHistoryItem) {
                    FeedbackHistoryItem history = (FeedbackHistoryItem) item;
                    if (store.isNewReply(history.getId(), history.getReplyFingerprint(), history.isHasReply())) {
                        unread = true;
                        break;
                    }
                }
            }
        }
        activity.runOnUiThread(new DeferredTask3(1, activity, unread));
    }

    public void onError(String message) {
    }
}
