/*
 * Holds start/end margins and resolves them into left/right margins according to the layout
 * direction, keeping earlier left/right values for sides left unset.
 */
package unnamed;

public final class RelativeMargins {
    public int leftMargin;

    public int rightMargin;

    public int startMargin;

    public int endMargin;

    public int leftOverride;

    public int rightOverride;

    public boolean isRtl;

    public boolean hasRelativeMargins;

    // Integer.MIN_VALUE marks a margin that is not set
    public final void setRelativeMargins(int start, int end) {
        // Start and end are stored as given even when unset, and hasRelativeMargins is raised on
        // every call.
        this.startMargin = start;
        this.endMargin = end;
        this.hasRelativeMargins = true;
        boolean rtl = this.isRtl;
        // In RTL, end maps to left and start to right. For example, start=8 and
        // end=Integer.MIN_VALUE with isRtl true sets rightMargin to 8 and leaves leftMargin as it
        // was.
        if (rtl) {
            if (end != Integer.MIN_VALUE) {
                this.leftMargin = end;
            }
            if (start != Integer.MIN_VALUE) {
                this.rightMargin = start;
            }
        } else {
            if (start != Integer.MIN_VALUE) {
                this.leftMargin = start;
            }
            if (end != Integer.MIN_VALUE) {
                this.rightMargin = end;
            }
        }
    }
}
