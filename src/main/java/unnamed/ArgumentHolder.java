/*
 * Mutable holder pairing a call target with the argument array for it.
 */
package unnamed;

public final class ArgumentHolder {
    public CallTarget target;
    public Object[] arguments;
}
