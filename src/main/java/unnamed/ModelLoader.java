/*
 * handles tells whether a model is supported with the given options, and buildLoadData turns a
 * model into a resource at a given width and height.
 */
package unnamed;

import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

public interface ModelLoader {
    Resource buildLoadData(Object model, int width, int height, Options options) throws IOException;

    boolean handles(Object model, Options options) throws IOException;
}
