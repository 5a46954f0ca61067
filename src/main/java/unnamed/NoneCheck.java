package unnamed;

/**
 * The XZ "None" check (XZ for Java's check.None): it computes nothing and its value is empty.
 */
public final class NoneCheck extends Check {
    @Override
    public byte[] finish() {
        return new byte[0];
    }

    @Override
    public void update(byte[] buf, int off, int len) {
    }
}
