package unnamed;

/** Key a RequestHandler is asked with; it carries the name of what is requested. */
public final class RequestKey {
    public final String name;

    public RequestKey(String name) {
        this.name = name;
    }
}
