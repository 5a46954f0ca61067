package unnamed;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Material's end-icon delegate as LabelAccessibilityDelegate sees it: the text input layout it
 * serves.
 */
public class InputFieldDelegate {
    public final TextInputLayout inputLayout;

    public InputFieldDelegate(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }
}
