/*
 * Copies the edited text into MainActivity's static cachedPassword after each change, storing an
 * empty string for a null editable. The other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.evbevan.mixia.MainActivity;

public final class PasswordTextWatcher implements TextWatcher {
    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        MainActivity.cachedPassword = editable == null ? "" : editable.toString();
    }
}
