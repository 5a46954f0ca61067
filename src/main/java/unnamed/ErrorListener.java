package unnamed;

/** Told about a failure, as a message. */
public interface ErrorListener {
    void onError(String message);
}
