/*
 * Callback that receives a selected path as a string.
 */
package unnamed;

public interface PathCallback {
    void onPathSelected(String path);
}
