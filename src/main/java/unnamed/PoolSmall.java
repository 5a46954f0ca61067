package unnamed;

/** Resets a pooled object before it goes back to its pool; this one leaves objects as they are. */
public final class PoolSmall {
    public final int kind;

    public PoolSmall(int kind) {
        this.kind = kind;
    }

    public void reset(Object object) {
    }
}
