package unnamed;

import android.view.View;
import com.evbevan.mixia.MainActivity;
import java.util.ArrayList;

/**
 * "Start extracting" in the split-volume confirmation: closes the dialog and extracts the sorted
 * volumes as the resolved split type, once the password is settled (BackgroundTask kind 1).
 */
public final class PositiveClickListener implements View.OnClickListener {
    public final int splitType;
    public final GeneralDialog dialog;
    public final MainActivity activity;
    public final ArrayList volumes;

    public PositiveClickListener(int splitType, GeneralDialog dialog, MainActivity activity, ArrayList volumes) {
        this.splitType = splitType;
        this.dialog = dialog;
        this.activity = activity;
        this.volumes = volumes;
    }

    @Override
    public void onClick(View view) {
        new BackgroundTask(this.activity, this.dialog, this.splitType, this.volumes, 1).run();
    }
}
