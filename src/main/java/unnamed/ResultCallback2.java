package unnamed;

/** Callback receiving a {@link LoadResult2}. */
public interface ResultCallback2 {
  /**
   * Delivers the result.
   * @param result the result
   */
  void onResult(LoadResult2 result);
}
