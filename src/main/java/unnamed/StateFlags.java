package unnamed;

public final class StateFlags {
    public boolean started;
    public boolean visible;
    public boolean enabled;

    /**
     * 是否应该显示
     * enabled 或 visible 为 true 且 started 为 true 时返回 true
     */
    public final boolean shouldDisplay() {
        // started is required, and either enabled or visible suffices.
        return (enabled || visible) && started;
    }
}
