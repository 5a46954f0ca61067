package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;
import com.google.android.material.textfield.TextInputEditText;

/**
 * The "confirm before extracting" dialog, once shown: its positive button takes the password typed
 * there (it may stay empty), closes the dialog and goes on with the extraction.
 */
public final class ShowListener implements DialogInterface.OnShowListener {
    public final GeneralDialog dialog;
    public final TextInputEditText passwordInput;
    public final MainActivity activity;
    public final Runnable continuation;

    public ShowListener(GeneralDialog dialog, TextInputEditText passwordInput, MainActivity activity, Runnable continuation) {
        this.dialog = dialog;
        this.passwordInput = passwordInput;
        this.activity = activity;
        this.continuation = continuation;
    }

    @Override
    public void onShow(DialogInterface ignored) {
        TextView positive = this.dialog.positiveButton;
        if (positive == null) {
            return;
        }
        positive.setOnClickListener(view -> {
            String password = this.passwordInput.getText() != null ? this.passwordInput.getText().toString() : "";
            if (!TextUtils.isEmpty(password)) {
                // The extraction reads the password the user gave here like one typed on the
                // main screen.
                MainActivity.cachedPassword = password;
            }
            this.dialog.dismiss();
            if (this.continuation != null) {
                this.continuation.run();
            }
        });
    }
}
