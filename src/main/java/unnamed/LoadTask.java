package unnamed;

import com.bumptech.glide.Priority;

/**
 * Loads the data of one model (Glide's DataFetcher): loadData hands it to the callback, cleanup
 * releases it. getDataSource gives the source kind as a number.
 */
public interface LoadTask {
    Class getDataClass();

    void cleanup();

    void cancel();

    void loadData(Priority priority, ResultCallback callback);

    int getDataSource();
}
