/*
 * Keeps a FastScroller's scrollbar geometry in step with a RecyclerView. On each scroll callback
 * it decides which axes need a thumb, computes the thumb offset and length for each visible axis,
 * and then adjusts the scroller's state.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollbarScrollListener extends RecyclerView.OnScrollListener {
   public final FastScroller fastScroller;

   public ScrollbarScrollListener(FastScroller fastScroller) {
      this.fastScroller = fastScroller;
   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
      int verticalOffset = recyclerView.computeVerticalScrollOffset();
      FastScroller scroller = this.fastScroller;
      int threshold = scroller.edgeThreshold;
      int verticalRange = scroller.recyclerView.computeVerticalScrollRange();
      int verticalTrack = scroller.verticalTrackLength;
      // An axis is visible only when the content range exceeds the track length and the track is
      // at least edgeThreshold.
      scroller.verticalVisible = verticalRange - verticalTrack > 0 && verticalTrack >= threshold;
      int horizontalRange = scroller.recyclerView.computeHorizontalScrollRange();
      int horizontalTrack = scroller.horizontalTrackLength;
      boolean horizontalVisible;
      if(horizontalRange - horizontalTrack > 0 && horizontalTrack >= threshold) {
         horizontalVisible = true;
      } else {
         horizontalVisible = false;
      }

      scroller.horizontalVisible = horizontalVisible;
      boolean verticalVisible = scroller.verticalVisible;
      if(!verticalVisible && !horizontalVisible) {
         // With neither axis visible, state is set to 0 only when it differs, which avoids
         // repeated setState calls on each scroll.
         if(scroller.state != 0) {
            scroller.setState(0);
         }
      } else {
         if(verticalVisible) {
            float track = (float)verticalTrack;
            // Worked example: track 1000, range 4000, offset 1000 gives an offset of (500 + 1000)
            // × 1000 / 4000 = 375 and a length of min(1000, 1000000 / 4000) = 250.
            scroller.verticalThumbOffset = (int)((track / 2.0F + (float)verticalOffset) * track / (float)verticalRange);
            scroller.verticalThumbLength = Math.min(verticalTrack, verticalTrack * verticalTrack / verticalRange);
         }

         if(scroller.horizontalVisible) {
            float track = (float)horizontalTrack;
            scroller.horizontalThumbOffset = (int)((track / 2.0F + (float)horizontalOffset) * track / (float)horizontalRange);
            scroller.horizontalThumbLength = Math.min(horizontalTrack, horizontalTrack * horizontalTrack / horizontalRange);
         }

         int state = scroller.state;
         // Only states 0 and 1 move to 1; any other state is left unchanged.
         if(state == 0 || state == 1) {
            scroller.setState(1);
         }
      }
   }
}
