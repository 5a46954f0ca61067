package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scrolls use PageSmoothScroller and whose extra layout space
 * is one pager page.
 */
public final class PagerLayoutManager extends LinearLayoutManager {
    public final PagerHost owner;
    public final int orientation;

    /**
     * i goes to LinearLayoutManager. i2 only selects which pager dimension calculateExtraLayoutSpace reports.
     */
    public PagerLayoutManager(PagerHost pagerHost, int i, int i2) {
        super(null, i, false);
        this.owner = pagerHost;
        this.orientation = i2;
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int i) {
        // The scroller is built with target position i and handed to startSmoothScroll.
        LinearSmoothScroller g20Var = new PageSmoothScroller(recyclerView.getContext());
        g20Var.setTargetPosition(i);
        startSmoothScroll(g20Var);
    }

    // Lays out one extra page on each side, sized to the pager's width or height.
    @Override
    public final void calculateExtraLayoutSpace(RecyclerView.State xl0Var, int[] iArr) {
        int i = this.orientation;
        PagerHost pagerHost = this.owner;
        // Orientation 0 uses the pager width. Any other value uses its height.
        if (i == 0) {
            iArr[0] = pagerHost.pager.getWidth();
            iArr[1] = pagerHost.pager.getWidth();
            return;
        }
        iArr[0] = pagerHost.pager.getHeight();
        iArr[1] = pagerHost.pager.getHeight();
    }
}
