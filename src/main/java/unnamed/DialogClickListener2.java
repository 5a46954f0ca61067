package unnamed;

import android.content.DialogInterface;
import android.view.View;

/** Button clicks of a {@link GeneralDialog}: mode 0 is the positive button, any other the negative. */
public final class DialogClickListener2 implements View.OnClickListener {
    public final GeneralDialog dialog;
    public final int mode;

    public DialogClickListener2(GeneralDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        GeneralDialog d = this.dialog;
        if (this.mode == 0) {
            if (d.positiveListener != null) {
                d.positiveListener.onClick(d, DialogInterface.BUTTON_POSITIVE);
            }
            // A dialog that checks its input closes itself once the input is accepted.
            if (!d.manualDismiss) {
                d.dismiss();
            }
        } else {
            if (d.negativeListener != null) {
                d.negativeListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
            }
            d.dismiss();
        }
    }
}
