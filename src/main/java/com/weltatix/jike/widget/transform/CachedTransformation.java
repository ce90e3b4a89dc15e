/*
 * Base Glide transformation whose disk cache key, hashCode and equality all come from one string:
 * 100 followed by the subclass's getKeyId().
 */
package com.weltatix.jike.widget.transform;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public abstract class CachedTransformation extends BitmapTransformation {

    protected abstract String getKeyId();

    private String buildCacheKey() {
        // For example, a key id of "Foo" gives "100Foo".
        return String.format("%s%s", 100, getKeyId());
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(buildCacheKey().getBytes(CHARSET));
    }

    @Override
    public int hashCode() {
        return buildCacheKey().hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Two transformations are equal when o is this class or a subclass of it and both built
        // keys match.
        return o != null && this.getClass().isAssignableFrom(o.getClass())
                && buildCacheKey().equals(((CachedTransformation) o).buildCacheKey());
    }
}
