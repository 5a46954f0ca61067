package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Type 0 hands out an AssetFileDescriptor. Any other type opens the same kind of descriptor and
 * returns its ParcelFileDescriptor. getDataClass, consume and openUri must agree, since consume
 * casts to the class getDataClass reports.
 */
public final class FileDescriptorSource extends UriDataSource {
	public final int type;

	public FileDescriptorSource(ContentResolver resolver, Uri uri, int type) {
		super(1, uri, resolver);
		this.type = type;
	}

	@Override
	public final Class getDataClass() {
		switch(type) {
			case 0:
				return AssetFileDescriptor.class;
			default:
				return ParcelFileDescriptor.class;
		}
	}

	@Override
	public final void consume(Object o) throws IOException {
		switch(type) {
			case 0:
				((AssetFileDescriptor) o).close();
				break;
			default:
				((ParcelFileDescriptor) o).close();
				break;
		}
	}

	@Override
	public final Object openUri(ContentResolver resolver, Uri uri) throws FileNotFoundException {
		switch(type) {
			case 0:
				AssetFileDescriptor assetFd = resolver.openAssetFileDescriptor(uri, "r");
				if(assetFd != null) {
					return assetFd;
				} else {
					// The resolver may return null instead of throwing, so null is mapped to
					// FileNotFoundException.
					throw new FileNotFoundException("FileDescriptor is null for: " + uri);
				}
			default:
				assetFd = resolver.openAssetFileDescriptor(uri, "r");
				if(assetFd != null) {
					return assetFd.getParcelFileDescriptor();
				} else {
					throw new FileNotFoundException("FileDescriptor is null for: " + uri);
				}
		}
	}
}
