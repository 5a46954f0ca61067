/*
 * Loads an Android resource by id in the form set by the model's type: 0 opens an
 * AssetFileDescriptor, 1 resolves a Drawable with the theme, and any other value opens an
 * InputStream. loadData stores the result in data and reports it to the callback. getDataClass
 * names the matching class, and cleanup later closes the descriptor or stream.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceFetcher implements LoadTask {
    public Object data;

    public final int resourceId;
    public final ContextLoaderProvider model;
    public final Resources resources;
    public final Resources.Theme theme;

    public ResourceFetcher(Resources.Theme theme, Resources resources, ContextLoaderProvider resourceUri, int i) {
        this.theme = theme;
        this.resources = resources;
        this.model = resourceUri;
        this.resourceId = i;
    }

    @Override // unnamed.LoadTask
    public final Class getDataClass() {
        int i = this.model.type;
        // Example: type 2 yields InputStream.class, as does every value other than 0 or 1.
        return i != 0 ? i != 1 ? InputStream.class : Drawable.class : AssetFileDescriptor.class;
    }

    @Override // unnamed.LoadTask
    public final void cleanup() {
        Object obj = this.data;
        if (obj != null) {
            try {
                int i = this.model.type;
                // A Drawable needs no closing, so type 1 is only cast. An IOException from close
                // is swallowed.
                if (i == 0) {
                    ((AssetFileDescriptor) obj).close();
                } else if (i != 1) {
                    ((InputStream) obj).close();
                } else {
                    Drawable ignored = (Drawable) obj;
                }
            } catch (IOException e) {
            }
        }
    }

    @Override // unnamed.LoadTask
    public final void cancel() {
    }

    @Override // unnamed.LoadTask
    public final void loadData(com.bumptech.glide.Priority priority, ResultCallback resultCallback) {
        try {
            ContextLoaderProvider model = this.model;
            Resources.Theme theme = this.theme;
            Resources resources = this.resources;
            int id = this.resourceId;
            Object drawable = null;
            switch (model.type) {
                case 0:
                    drawable = resources.openRawResourceFd(id);
                    break;
                case 1:
                    Context context = model.context;
                    drawable = ContextUtils.getDrawable(context, context, id, theme);
                    break;
                default:
                    drawable = resources.openRawResource(id);
                    break;
            }
            this.data = drawable;
            resultCallback.onSuccess(drawable);
        } catch (Resources.NotFoundException e) {
            resultCallback.onError(e);
        }
    }

    @Override // unnamed.LoadTask
    public final int getDataSource() {
        return 1;
    }
}
