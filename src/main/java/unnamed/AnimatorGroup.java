package unnamed;

import java.util.ArrayList;

/** Animators run as one set; listener hears the set start and the last animator end. */
public final class AnimatorGroup {
    public final ArrayList animators = new ArrayList();
    public AnimationStepListener listener;
    public boolean started;
}
