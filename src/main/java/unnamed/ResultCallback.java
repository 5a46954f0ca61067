/*
 * Contract for reporting either a failure exception or a successful result object.
 */
package unnamed;

public interface ResultCallback {
    void onError(Exception exc);

    void onSuccess(Object result);
}
