package unnamed;

import com.evbevan.mixia.model.UpdateInfo;

/**
 * Told by the update dialog that the user chose the in-app update; it starts the download.
 */
public interface UpdateDialogListener {
    void onUpdateConfirmed(UpdateDialog dialog, UpdateInfo info);
}
