/*
 * Editor-action listener that resubmits a SearchView's current query on any action id and consumes
 * the event.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

public final class SearchViewEditorListener implements TextView.OnEditorActionListener {
    public final SearchView searchView;

    public SearchViewEditorListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Passing true submits the query rather than just setting the text.
        this.searchView.setQuery(this.searchView.getQuery(), true);
        return true;
    }
}
