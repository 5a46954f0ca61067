/*
 * Runs one of two actions on a SpecialEffectsController operation, chosen by mode. Mode 0 adds the
 * operation's fragment view through StringUtils.addToContainer at the operation's position. Any
 * other mode removes the operation from both lists.
 */
package unnamed;

public final class ItemChangeRunnable implements Runnable {
    public final SpecialEffectsController adapter;
    public final SpecialEffectsOperation item;
	public final int mode;
    
	public ItemChangeRunnable(SpecialEffectsController adapter, SpecialEffectsOperation item, int mode) {
		this.mode = mode;
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public final void run() {
        switch (mode) {
        case 0:
		    SpecialEffectsController adapter = this.adapter;
            SpecialEffectsOperation item = this.item;
    		// The view is added only while the operation is still pending, so this does nothing
    		// once a removal has already run.
    		if (adapter.pendingOperations.contains(item)) {
    			int position = item.position;
    			StringUtils.addToContainer(item.fragment.view, position);
    			return;
    		}
            return;
        default:
            // Drop the operation from both the pending and running lists
            this.adapter.pendingOperations.remove(this.item);
            this.adapter.runningOperations.remove(this.item);
            return;
        }
	}
}
