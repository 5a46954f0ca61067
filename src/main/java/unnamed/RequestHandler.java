package unnamed;

/** Hands out the value kept for a request; CallbackAdapter gives the same stored value for any key. */
public interface RequestHandler {
    Object provide(RequestKey requestKey);
}
