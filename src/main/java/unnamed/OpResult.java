package unnamed;

/** Result of a font request: a result code (0 for success, negative for a failure). */
public final class OpResult {
    public final int result;

    public OpResult(int result) {
        this.result = result;
    }
}
