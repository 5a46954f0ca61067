// Stand-in for the QQ Open SDK (com.tencent.tauth.a.a, the action handler interface), which no registry serves.
package com.tencent.tauth.a;

import android.content.Intent;
import android.os.Bundle;

public interface a {
    void handleAction(Intent intent, Bundle bundle);
}
