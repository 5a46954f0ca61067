/*
 * Receives the stages of an update check: its start, the UpdateInfo found, or an error status.
 */
package unnamed;

import com.evbevan.mixia.model.UpdateInfo;

public interface UpdateCallback {
    void onStart();

    void onUpdateInfo(UpdateInfo info);

    void onError(String status);
}
