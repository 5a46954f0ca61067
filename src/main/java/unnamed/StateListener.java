package unnamed;

import androidx.activity.BackEventCompat;

/**
 * Lifecycle callbacks; only onEnd and onCancel receive a back event.
 */
public interface StateListener {
   void onStart();

   void onEnd(BackEventCompat event);

   void onCancel(BackEventCompat event);

   void onReset();
}
