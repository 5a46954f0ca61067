package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrollbar state of a RecyclerView (RecyclerView's FastScroller) that ScrollbarScrollListener
 * updates: track lengths, thumb positions, visibility and state (0 hidden, 1 visible, 2 dragging).
 */
public class FastScroller {
    public final RecyclerView recyclerView;
    public final int edgeThreshold;
    public int verticalTrackLength;
    public int horizontalTrackLength;
    public boolean verticalVisible;
    public boolean horizontalVisible;
    public int verticalThumbOffset;
    public int verticalThumbLength;
    public int horizontalThumbOffset;
    public int horizontalThumbLength;
    public int state;

    public FastScroller(RecyclerView recyclerView, int edgeThreshold) {
        this.recyclerView = recyclerView;
        this.edgeThreshold = edgeThreshold;
    }

    /** Takes the new state and redraws the list. */
    public void setState(int state) {
        this.state = state;
        this.recyclerView.invalidate();
    }
}
