/*
 * Resets the archive session, clears the picker adapter's current directory, writes value into the
 * shared output slot and then runs the follow-up action.
 */
package unnamed;

public final class ArrayUpdateTask implements Runnable {
    public final FilePickerAdapter[] holders;
    public final ArchiveSession session;
    public final String value;
    public final int mode;
    public final Runnable[] actions;
    public final String[] outputs;

    public ArrayUpdateTask(ArchiveSession session, FilePickerAdapter[] holders, String[] outputs, String value, Runnable[] actions, int mode) {
        this.mode = mode;
        this.session = session;
        this.holders = holders;
        this.outputs = outputs;
        this.value = value;
        this.actions = actions;
    }

    @Override
    public final void run() {
        // The mode does not change the steps. Only index 0 of each array is used, since the arrays
        // act as shared one-element holders, so outputs[0] is already set when actions[0] runs and
        // can read it.
        switch (this.mode) {
            case 0:
                session.reset();
                this.holders[0].setCurrentDir(null, false);
                this.outputs[0] = this.value;
                this.actions[0].run();
                return;
            default:
                session.reset();
                this.holders[0].setCurrentDir(null, false);
                this.outputs[0] = this.value;
                this.actions[0].run();
        }
    }
}
