package unnamed;

import android.content.Context;

public final class BarrierHelper extends ConstraphHelper
{
    public BarrierWidget barrier;
    public int type;
    public int resolvedType;

    public BarrierHelper(Context context)
    {
        super(context);
    }

    public boolean getAllowsGoneWidget()
    {
        // All barrier accessors throw NullPointerException until barrier is assigned.
        return this.barrier.allowsGoneWidget;
    }

    public int getMargin()
    {
        return this.barrier.margin;
    }

    public int getType()
    {
        return this.type;
    }

    @Override
    public final void resolveType(LayoutWidget widget, boolean rtl)
    {
        int i;
        int requestedType = this.type;
        // Types other than 5 and 6 pass through unchanged.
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
        // Only a BarrierWidget gets the resolved type; other widgets just update resolvedType.
        if (widget instanceof BarrierWidget)
        {
            i = this.resolvedType;
            ((BarrierWidget)widget).barrierType = i;
        }
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget)
    {
        this.barrier.allowsGoneWidget = allowsGoneWidget;
    }

    public void setDpMargin(int dp)
    {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, cast to 5.
        this.barrier.margin = (int)((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    public void setMargin(int margin)
    {
        this.barrier.margin = margin;
    }

    public void setType(int type)
    {
        // Only stored here; it takes effect on the next resolveType call.
        this.type = type;
    }
}
