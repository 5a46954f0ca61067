package unnamed;

import com.evbevan.mixia.ui.FeedbackActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * One feedback upload in flight: the screen it belongs to, the temp copies of its images and video
 * (deleted when the request ends) and the operation that can cancel it.
 */
public final class AnimatorContext {
    public final FeedbackActivity feedback;
    public final ArrayList images;
    public final File video;
    public final CancellableOperation operation;

    public AnimatorContext(FeedbackActivity feedback, ArrayList images, File video, CancellableOperation operation) {
        this.feedback = feedback;
        this.images = images;
        this.video = video;
        this.operation = operation;
    }
}
