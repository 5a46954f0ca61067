/*
 * A ConstraintLayout helper view backed by a core Barrier widget. The margin and gone-widget
 * setters write straight to that barrier. The type is only stored, and resolveRtl turns it into a
 * resolved type and applies that to whichever Barrier widget it is given. Calling setType
 * therefore has no effect on layout until resolveRtl runs again.
 */
package unnamed;

import android.content.Context;

public final class BarrierHelper extends androidx.constraintlayout.widget.ConstraintHelper
{
    public androidx.constraintlayout.core.widgets.Barrier barrier;
    public int type;
    public int resolvedType;

    public BarrierHelper(Context context)
    {
        super(context);
        this.barrier = new androidx.constraintlayout.core.widgets.Barrier();
        // Assigns the helper widget so the base ConstraintHelper works with this same barrier
        // instance.
        this.mHelperWidget = this.barrier;
    }

    public boolean getAllowsGoneWidget()
    {
        return this.barrier.getAllowsGoneWidget();
    }

    public int getMargin()
    {
        return this.barrier.getMargin();
    }

    public int getType()
    {
        return this.type;
    }

    @Override
    public final void resolveRtl(androidx.constraintlayout.core.widgets.ConstraintWidget widget, boolean rtl)
    {
        int i;
        // Example: type 5 with rtl true resolves to 1, and with rtl false to 0. Type 6 resolves
        // the opposite way. Every other type passes through unchanged.
        int requestedType = this.type;
        this.resolvedType = requestedType;
        // Types 5 and 6 (start/end) map to 1 or 0 depending on layout direction
        if (rtl)
        {
            if (requestedType == 5)
            {
                this.resolvedType = 1;
            }
            else if (requestedType == 6)
            {
                this.resolvedType = 0;
            }
        }
        else if (requestedType == 5)
        {
            this.resolvedType = 0;
        }
        else if (requestedType == 6)
        {
            this.resolvedType = 1;
        }
        // resolvedType is updated even when the widget is not a Barrier, but only a Barrier
        // receives it.
        if (widget instanceof androidx.constraintlayout.core.widgets.Barrier)
        {
            i = this.resolvedType;
            ((androidx.constraintlayout.core.widgets.Barrier)widget).setBarrierType(i);
        }
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget)
    {
        this.barrier.setAllowsGoneWidget(allowsGoneWidget);
    }

    public void setDpMargin(int dp)
    {
        // The +0.5f followed by the int cast rounds non-negative results to the nearest pixel.
        // Example: dp 8 at density 2.625 gives 21.0 + 0.5 = 21.5, which truncates to 21.
        this.barrier.setMargin((int)((dp * getResources().getDisplayMetrics().density) + 0.5f));
    }

    public void setMargin(int margin)
    {
        // Passes the value on unchanged, without the density scaling that setDpMargin applies.
        this.barrier.setMargin(margin);
    }

    public void setType(int type)
    {
        // Only stored here; it takes effect on the next resolveRtl call.
        this.type = type;
    }
}
