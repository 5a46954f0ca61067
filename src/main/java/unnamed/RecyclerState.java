/*
 * Mutable holder for a RecyclerView together with a start, an end, a count and a visibility flag.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerState {
    public int count;
    public int end;
    public boolean visible;
    public RecyclerView view;
    public int start;
}
