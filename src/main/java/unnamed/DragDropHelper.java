/*
 * Handles content dropped onto a TextView or any other View: it asks the activity for
 * drag-and-drop permissions for the event, then hands the event's ClipData to
 * ViewCompat.performReceiveContent. For text, the cursor is first moved to the character under the
 * drop point inside a batch edit, so the selection change and the received content form one edit.
 * Both methods choose a content builder by API level and return true.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

public abstract class DragDropHelper {
    public static boolean startTextDrag(DragEvent dragEvent, TextView textView, Activity activity) {
        activity.requestDragAndDropPermissions(dragEvent);
        // Maps the drop coordinates to a character offset, so the content lands where the pointer
        // was released.
        int offset = textView.getOffsetForPosition(dragEvent.getX(), dragEvent.getY());
        textView.beginBatchEdit();
        try {
            // Collapses the selection to that offset; the cast throws ClassCastException if the
            // view's text is not Spannable.
            Selection.setSelection((Spannable) textView.getText(), offset);
            ClipData clipData = dragEvent.getClipData();
            ContentInfoBuilder builder;
            // API 31 and later use ContentInfoCompat.Builder. Older versions fill the legacy builder's
            // fields directly.
            if (Build.VERSION.SDK_INT >= 31) {
                // The source value 3 is ContentInfoCompat.SOURCE_DRAG_AND_DROP; the legacy branch
                // below must set the same value on its own fields.
                builder = new ContentInfoCompat.Builder(clipData, 3)::build;
            } else {
                LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
                builder = legacyBuilder;
                legacyBuilder.clip = clipData;
                legacyBuilder.source = 3;
            }
            ViewCompat.performReceiveContent(textView, builder.build());
        } finally {
            textView.endBatchEdit();
        }
        return true;
    }

    public static boolean startViewDrag(DragEvent dragEvent, View view, Activity activity) {
        // Same permission and builder steps as the text case, without placing a cursor.
        activity.requestDragAndDropPermissions(dragEvent);
        ClipData clipData = dragEvent.getClipData();
        ContentInfoBuilder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ContentInfoCompat.Builder(clipData, 3)::build;
        } else {
            LegacyContentInfoBuilder legacyBuilder = new LegacyContentInfoBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 3;
        }
        ViewCompat.performReceiveContent(view, builder.build());
        return true;
    }
}
