package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

public abstract class MainThreadHandler {
   /**
    * Always 0. Loading this class also runs the static block below.
    */
   public static final int DEFAULT_FLAGS;

   static {
      DEFAULT_FLAGS = 0;
      // Initializes the interpolators and builds a main-looper handler for their side effects
      LinearInterpolator linear = Interpolators.LINEAR;
      new Handler(Looper.getMainLooper(), new HandlerCallback(0));
   }
}
