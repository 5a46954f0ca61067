/*
 * Contract pairing an Intent getter with a no-argument execute action.
 */
package unnamed;

import android.content.Intent;

public interface IntentSource {

    void execute();

    Intent getIntent();
}
