package unnamed;

/** One request of a loader: its controller (which runs it), the work, and the request's id. */
public final class TaskBundle {
    public final ActionController controller;
    public final Callback2 callback;
    public final long id;

    public TaskBundle(ActionController controller, Callback2 callback, long id) {
        this.controller = controller;
        this.callback = callback;
        this.id = id;
    }
}
