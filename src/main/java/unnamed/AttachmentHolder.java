package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.evbevan.mixia.R;

/** One picked image of the feedback form: its preview and its remove button. */
public final class AttachmentHolder extends BaseViewHolder {
    public final ImageView image;
    public final View removeButton;

    public AttachmentHolder(View itemView) {
        super(itemView);
        this.image = itemView.findViewById(R.id.iv_attachment_image);
        this.removeButton = itemView.findViewById(R.id.btn_remove_attachment);
    }
}
