/*
 * Lets a long task report start, failure and warnings and check cancellation.
 */
package unnamed;

public interface ProgressCallback {

    void onStart();

    void onFailure(int errorCode, String message);

    boolean isCancelled();

    void onWarn(String message);
}
