// Stand-in for the QQ Open SDK (com.tencent.connect.common.AssistActivity), which no registry serves:
// a relay screen that starts the intent it carries for a result and hands the result to the listener
// registered under the request code.
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AssistActivity extends Activity {
    public static final String EXTRA_INTENT = "openSDK_LOG.AssistActivity.ExtraIntent";
    public static final String EXTRA_REQUEST_CODE = "key_request_code";

    public static Intent getAssistActivityIntent(Activity activity, Intent target, int requestCode) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra(EXTRA_INTENT, target);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = getIntent().getParcelableExtra(EXTRA_INTENT);
        if (target == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            startActivityForResult(target, getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UIListenerManager.getInstance().onActivityResult(requestCode, resultCode, data, null);
        finish();
    }
}
