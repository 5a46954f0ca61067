package unnamed;

/**
 * Work a FetchTask runs on its controller's executor for one request; the result (or failure) is
 * handed to the request's ResultCallback2.
 */
public interface Callback2 {
    LoadResult2 call(long requestId) throws Exception;
}
