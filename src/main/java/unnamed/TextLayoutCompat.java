/*
 * Base for adapting StaticLayout building to a TextView: subclasses configure the builder, and
 * horizontal scrolling is read by reflection, defaulting to false.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public abstract class TextLayoutCompat {
    public abstract void configureBuilder(StaticLayout.Builder builder, TextView textView);

    public boolean isHorizontallyScrolling(TextView textView) {
        return ((Boolean) ReflectionHelper.invokeOrDefault("getHorizontallyScrolling", textView, Boolean.FALSE)).booleanValue();
    }
}
