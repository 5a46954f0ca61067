/*
 * Runs a deferred choice handler: it dismisses the owner session and turns off relative-path
 * display on the first picker panel. It then stores the chosen value in results[0] before running
 * callbacks[0], so the callback can read that value. The arrays are single-slot holders shared
 * with whoever built the runnable. Every kind value performs these same steps.
 */
package unnamed;


public final class SwitchRunnable implements Runnable {

    public final int kind;
    public final ArchiveSession owner;
    public final FilePickerAdapter[] panels;
    public final String[] results;
    public final String value;
    public final Runnable[] callbacks;

    public SwitchRunnable(ArchiveSession owner, FilePickerAdapter[] panels, String[] results, String value, Runnable[] callbacks, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.panels = panels;
        this.results = results;
        this.value = value;
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ArchiveSession session = this.owner;
                FilePickerAdapter[] panels = this.panels;
                String selected = this.value;
                String[] results = this.results;
                Runnable[] callbacks = this.callbacks;
                session.dismiss();
                panels[0].setShowRelativePath(false);
                results[0] = selected;
                callbacks[0].run();
                return;
            }
            default: {
                ArchiveSession session2 = this.owner;
                FilePickerAdapter[] panels2 = this.panels;
                String selected2 = this.value;
                String[] results2 = this.results;
                Runnable[] callbacks2 = this.callbacks;
                session2.dismiss();
                panels2[0].setShowRelativePath(false);
                results2[0] = selected2;
                callbacks2[0].run();
                return;
            }
        }
    }
}
