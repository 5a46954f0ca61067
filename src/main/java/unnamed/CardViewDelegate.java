package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/** What a card's background code needs from the card: its background, the card view, and a way to set the shadow padding. */
public interface CardViewDelegate {
    Drawable getCardBackground();

    View getCardView();

    void setShadowPadding(int left, int top, int right, int bottom);
}
