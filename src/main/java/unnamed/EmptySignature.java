/*
 * A Glide cache key with no content: hashing it adds no bytes, so disk cache keys stay unchanged.
 */
package unnamed;

import java.security.MessageDigest;

public final class EmptySignature implements com.bumptech.glide.load.Key {
    /**
     * One shared instance; because every instance writes nothing to the digest, separate instances
     * are never needed.
     */
    public static final EmptySignature INSTANCE = new EmptySignature();

    @Override // unnamed.Charsets
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public final String toString() {
        return "EmptySignature";
    }
}
