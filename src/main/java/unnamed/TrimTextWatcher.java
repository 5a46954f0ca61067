/*
 * Filters a list as the user types. After each edit, the trimmed text is stored in texts[0] and
 * passed to holders[0].setQuery, and the view is shown when the item count is zero and set to GONE
 * otherwise. Both mode branches run the same steps. Because the arrays are shared with the caller
 * that passed them in, whoever holds texts sees the latest query.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public final class TrimTextWatcher implements TextWatcher {
   public final TextView view;
   public final FilePickerAdapter[] holders;
   public final int mode;
   public final String[] texts;

   public TrimTextWatcher(String[] texts, FilePickerAdapter[] holders, TextView view, int mode) {
      this.mode = mode;
      this.texts = texts;
      this.holders = holders;
      this.view = view;
   }

   private final void beforeEdit(int start, int before, int count, CharSequence text) {
   }

   private final void afterEdit(int start, int before, int count, CharSequence text) {
   }

   private final void replaceText(int start, int before, int count, CharSequence text) {
   }

   private final void deleteText(int start, int before, int count, CharSequence text) {
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      switch(this.mode) {
         case 0:
            String query;
            // A null Editable counts as empty text; other text is trimmed, so "  abc " becomes
            // "abc".
            if (editable == null) {
               query = "";
            } else {
               query = editable.toString().trim();
            }

            this.texts[0] = query;
            this.holders[0].setQuery(this.texts[0]);
            int visibility;
            // The count is read only after setQuery has received the new query.
            if (this.holders[0].getItemCount() == 0) {
               visibility = View.VISIBLE;
            } else {
               visibility = View.GONE;
            }

            // The view is shown only while the filtered list is empty
            this.view.setVisibility(visibility);
            break;
         default:
            String text;
            if (editable == null) {
               text = "";
            } else {
               text = editable.toString().trim();
            }

            this.texts[0] = text;
            this.holders[0].setQuery(this.texts[0]);
            int emptyVisibility;
            if (this.holders[0].getItemCount() == 0) {
               emptyVisibility = View.VISIBLE;
            } else {
               emptyVisibility = View.GONE;
            }

            this.view.setVisibility(emptyVisibility);
      }
   }

   /**
    * Only afterTextChanged reacts to edits; the other two TextWatcher hooks are empty.
    */
   @Override
   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence s, int start, int before, int count) {
   }
}
