/*
 * Asks the system input method service to show the soft keyboard for the stored EditText when run,
 * requesting SHOW_IMPLICIT. The activity supplies the service lookup, and the EditText is the
 * target view.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evbevan.mixia.MainActivity;

/**
 * 显示软键盘的Runnable。
 * <p>为指定输入框弹出软键盘。</p>
 */
public final class ShowKeyboardRunnable implements Runnable {

    public final MainActivity activity;
    public final EditText editText;
    /** 调用来源编号，各分支行为相同 */
    public final int mode;

    public ShowKeyboardRunnable(MainActivity mainActivity, EditText editText, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.editText = editText;
    }

    @Override
    public final void run() {
        String serviceName;
        // Every case repeats the same lookup and request, so a new mode number needs no case of
        // its own and falls into the default.
        switch (mode) {
            case 0: {
                MainActivity context = this.activity;
                EditText editText = this.editText;
                serviceName = "input_method";
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE. A null manager
                // makes run return without effect instead of throwing.
                InputMethodManager manager = (InputMethodManager) context.getSystemService(serviceName);
                if (manager != null) {
                    // The request is not marked as explicitly made by the user.
                    manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            case 1: {
                MainActivity context = this.activity;
                EditText editText = this.editText;
                serviceName = "input_method";
                InputMethodManager manager = (InputMethodManager) context.getSystemService(serviceName);
                if (manager != null) {
                    // showSoftInput takes effect only when editText is the focused view served by
                    // the input method, so run should happen once the field has focus. Its boolean
                    // result is ignored here.
                    manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                return;
            }
            default: {
                MainActivity context = this.activity;
                EditText editText = this.editText;
                serviceName = "input_method";
                InputMethodManager manager = (InputMethodManager) context.getSystemService(serviceName);
                if (manager != null) {
                    manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }
}
