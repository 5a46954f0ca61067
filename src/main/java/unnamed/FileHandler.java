/*
 * Single-method contract taking an object, a file and Glide options and returning a boolean.
 */
package unnamed;

import java.io.File;

import com.bumptech.glide.load.Options;

public interface FileHandler {
    boolean handle(Object obj, File file, Options options);
}
