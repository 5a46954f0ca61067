package unnamed;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

/** The result code and data Intent of a finished picker activity. */
public final class PickerResult {
    public final int resultCode;
    public final Intent data;

    public PickerResult(ActivityResult result) {
        this.resultCode = result.getResultCode();
        this.data = result.getData();
    }
}
