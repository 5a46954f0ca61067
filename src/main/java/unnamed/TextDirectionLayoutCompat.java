/*
 * Sets a StaticLayout.Builder's text direction to the TextView's direction heuristic, read by
 * method name through ReflectionHelper with FIRSTSTRONG_LTR given as the default.
 */
package unnamed;

import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.widget.TextView;

public class TextDirectionLayoutCompat extends TextLayoutCompat {

    @Override
    public void configureBuilder(StaticLayout.Builder builder, TextView view) {
        TextDirectionHeuristic direction = (TextDirectionHeuristic) ReflectionHelper.invokeOrDefault(
                "getTextDirectionHeuristic",
                view, TextDirectionHeuristics.FIRSTSTRONG_LTR);
        builder.setTextDirection(direction);
    }

}
