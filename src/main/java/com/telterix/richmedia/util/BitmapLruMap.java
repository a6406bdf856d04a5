/*
 * Caps the in-memory bitmap cache at ten entries and moves each evicted bitmap into the
 * soft-reference cache instead of dropping it outright.
 */
package com.telterix.richmedia.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class BitmapLruMap extends LinkedHashMap {

    BitmapLruMap(int initialCapacity, float loadFactor,
                 boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        boolean evict = false;
        // This runs after every put. With access order on, eldest is the least recently used
        // entry, so the eleventh distinct key pushes out the one left untouched longest. The
        // capacity of 5 given to the constructor only sizes the hash table.
        if (size() > 10) {
            String imageUrl = (String) eldest.getKey();
            // 将缓存最远使用过的元素，放入soft cache作为备用
            ImageLoader.softCache.put(imageUrl, new SoftReference<Bitmap>((Bitmap) eldest.getValue()));
            evict = true;
        }
        return evict;
    }
}
