/*
 * Builds the whole consent dialog in code: a title, a short explanation, two links that each show
 * a bundled HTML document in a WebView dialog, an agree button and a decline text. Agreeing runs
 * accept, which records the acceptance and PRIVACY_VERSION in FeedbackSubmitter's preferences. It
 * then dismisses the dialog and calls initializeApp and then startMainFlow on the owner's
 * activity, or on the passed activity when no owner is given. Declining dismisses the dialog and
 * finishes the activity. All sizes are dp values converted through the display density.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.google.android.material.button.MaterialButton;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * First-run consent: the user must accept the privacy policy and the user agreement (version 3)
 * before the app does anything else. Accepting stores the consent and starts the main screen;
 * declining closes the app. Both documents can be read from the dialog.
 */
public final class ConsentDialog extends Dialog {
    /**
     * Written under the key privacy_version when the user agrees.
     */
    public static final int PRIVACY_VERSION = 3;
    public final MainActivity activity;
    /**
     * When non-null, its activity is the one started after consent, in place of activity.
     */
    public final ActivityHolder owner;

    public ConsentDialog(MainActivity activity, ActivityHolder owner) {
        super(activity);
        this.activity = activity;
        this.owner = owner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both calls, neither back nor an outside tap closes the dialog; only agree or
        // decline leave it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        int pad = dp(20);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.surface));

        TextView title = new TextView(getContext());
        title.setText("隐私政策与用户协议");
        title.setTextSize(18f);
        title.setTextColor(ColorUtils.getColor(getContext(), R.color.text_primary));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(title);

        TextView message = new TextView(getContext());
        message.setText("欢迎使用 MiXia。在使用前，请阅读并同意《隐私政策》和《用户协议》。"
                + "我们只在你的设备上处理你选择的文件；错误报告和访问统计可以在设置中关闭。");
        message.setTextColor(ColorUtils.getColor(getContext(), R.color.text_secondary));
        message.setPadding(0, dp(12), 0, dp(8));
        root.addView(message);

        LinearLayout links = new LinearLayout(getContext());
        links.setOrientation(LinearLayout.HORIZONTAL);
        // Each link passes a raw HTML resource and a string resource, which becomes the title of
        // the document dialog.
        links.addView(link("《隐私政策》", R.raw.privacy_policy, R.string.privacy_policy));
        links.addView(link("《用户协议》", R.raw.user_agreement, R.string.user_agreement));
        root.addView(links);

        MaterialButton agree = new MaterialButton(getContext());
        agree.setText("同意并继续");
        agree.setOnClickListener(v -> accept());
        root.addView(agree, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView decline = new TextView(getContext());
        decline.setText("不同意并退出");
        decline.setGravity(Gravity.CENTER_HORIZONTAL);
        decline.setPadding(0, dp(12), 0, 0);
        decline.setTextColor(ColorUtils.getColor(getContext(), R.color.text_hint));
        decline.setOnClickListener(v -> {
            dismiss();
            this.activity.finish();
        });
        root.addView(decline);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets only the root's surface colour show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The width is 90% of the screen, e.g. a 1080 px screen gives 972 px; the height
            // follows the content.
            window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView link(String text, final int rawRes, final int titleRes) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(ColorUtils.getColor(getContext(), R.color.link));
        view.setPadding(0, dp(4), dp(16), dp(12));
        view.setOnClickListener(v -> showDocument(rawRes, getContext().getString(titleRes)));
        return view;
    }

    /** Shows one of the bundled HTML documents. */
    private void showDocument(int rawRes, String title) {
        WebView webView = new WebView(getContext());
        // The HTML is loaded as a string with no base URL; if reading fails, the string is empty
        // and the page is blank.
        webView.loadDataWithBaseURL(null, readRaw(rawRes), "text/html", "UTF-8", null);
        // A fixed 420 dp height gives the WebView a bounded size inside the dialog.
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(420)));
        DialogBuilder builder = new DialogBuilder(getContext());
        builder.title = title;
        builder.customView = webView;
        builder.positiveText = "关闭";
        builder.show();
    }

    private String readRaw(int rawRes) {
        try (InputStream in = getContext().getResources().openRawResource(rawRes)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read blocks until at least one byte arrives or returns -1 at the end, so the loop
            // stops only at end of stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Stores the consent for this policy version, then lets the activity start. */
    private void accept() {
        FeedbackSubmitter privacy = FeedbackSubmitter.getInstance(this.activity);
        privacy.setPrivacyAccepted(true);
        // apply writes the version to disk asynchronously, after setPrivacyAccepted has stored the
        // flag.
        privacy.prefs.edit().putInt("privacy_version", PRIVACY_VERSION).apply();
        dismiss();
        // The dialog is already dismissed before the main flow starts.
        MainActivity main = this.owner != null ? this.owner.activity : this.activity;
        main.initializeApp();
        main.startMainFlow();
    }

    private int dp(int value) {
        // The value is rounded to whole pixels, e.g. 20 dp at density 2.75 gives 55 px.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
