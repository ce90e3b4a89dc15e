/*
 * Maps each MMKV id to a position in two parallel static lists and hands out that position plus
 * one as the native handle. So 0 is never issued, and store(handle) reaches the map directly.
 * Encode calls store boxed values and treat null as removal. Decode calls check the stored type
 * and fall back to the caller's default, or null, on a miss or a mismatch. Calls that arrive
 * without a handle read it from the real object's nativeHandle field. Every access to the lists
 * holds the class lock.
 */
package com.weltatix.jike.global.initializer;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MMKV (mmkv-static) keeps its data in a native library built for Android only, which the JVM
 * under Robolectric cannot load. Robolectric instruments MMKV once this shadow is registered
 * (robolectric.properties: shadows=...): its System.loadLibrary calls become no-ops and its native
 * methods land here. The app's code and MMKV's own Java code run unchanged; the key-value data of
 * each MMKV id is kept in memory for the run and cleared between tests.
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    /**
     * Parallel with stores: position i holds an id, and stores position i holds that id's
     * key-value map.
     */
    private static final List<String> ids = new ArrayList<>();
    private static final List<Map<String, Object>> stores = new ArrayList<>();

    /**
     * The MMKV object whose calls reach this shadow, injected by Robolectric.
     */
    @RealObject
    private MMKV realMmkv;

    @Resetter
    public static synchronized void reset() {
        ids.clear();
        stores.clear();
    }

    /**
     * The same id always gives the same handle: the first call for a new id adds it at index 0 and
     * returns 1, and later calls for it return 1 again.
     */
    private static synchronized long handleFor(String id) {
        int index = ids.indexOf(id);
        if (index < 0) {
            ids.add(id);
            stores.add(new LinkedHashMap<>());
            index = ids.size() - 1;
        }
        return index + 1;
    }

    private static synchronized Map<String, Object> store(long handle) {
        // Reverses handleFor, so handle 1 is index 0; a handle that was never issued, including 0,
        // throws IndexOutOfBoundsException.
        return stores.get((int) handle - 1);
    }

    @Implementation
    protected static void jniInitialize(String rootDir, int logLevel) {
    }

    @Implementation
    protected static long getMMKVWithID(String mmapID, int mode, String cryptKey, String relativePath) {
        return handleFor(mmapID);
    }

    @Implementation
    protected static long getMMKVWithIDAndSize(String mmapID, int size, int mode, String cryptKey) {
        return handleFor(mmapID);
    }

    @Implementation
    protected static long getDefaultMMKV(int mode, String cryptKey) {
        // The default instance gets a store under a fixed id of its own, shared by every call.
        return handleFor("mmkv.default");
    }

    @Implementation
    protected static boolean checkProcessMode(long handle) {
        // Always reports the process mode as acceptable.
        return true;
    }

    @Implementation
    protected static void setLogLevel(int level) {
    }

    @Implementation
    protected static void setCallbackHandler(boolean logReDirecting, boolean hasCallback) {
    }

    @Implementation
    protected static void setWantsContentChangeNotify(boolean needsNotify) {
    }

    private long handle() {
        // Reads the handle that the real MMKV object keeps in nativeHandle, for the calls below
        // that are not passed one.
        return ReflectionHelpers.getField(realMmkv, "nativeHandle");
    }

    /**
     * Returns null when the key is absent.
     */
    private Object get(long handle, String key) {
        synchronized (ShadowMMKV.class) {
            return store(handle).get(key);
        }
    }

    private boolean put(long handle, String key, Object value) {
        synchronized (ShadowMMKV.class) {
            // null removes the key, so a later decode returns its default and containsKey reports
            // false.
            if (value == null) {
                store(handle).remove(key);
            } else {
                store(handle).put(key, value);
            }
            // Every write reports success.
            return true;
        }
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        return put(handle, key, value);
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        Object v = get(handle, key);
        // Only a stored Boolean is returned; a key written with another type reads as the default.
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        return put(handle, key, value);
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        Object v = get(handle, key);
        // Any stored Number is narrowed, so a float 1.9 written with encodeFloat reads back as the
        // int 1.
        return v instanceof Number ? ((Number) v).intValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return put(handle, key, value);
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        Object v = get(handle, key);
        return v instanceof Number ? ((Number) v).longValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeFloat(long handle, String key, float value) {
        return put(handle, key, value);
    }

    @Implementation
    protected float decodeFloat(long handle, String key, float defaultValue) {
        Object v = get(handle, key);
        return v instanceof Number ? ((Number) v).floatValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeDouble(long handle, String key, double value) {
        return put(handle, key, value);
    }

    @Implementation
    protected double decodeDouble(long handle, String key, double defaultValue) {
        Object v = get(handle, key);
        return v instanceof Number ? ((Number) v).doubleValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        return put(handle, key, value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        Object v = get(handle, key);
        return v instanceof String ? (String) v : defaultValue;
    }

    @Implementation
    protected boolean encodeSet(long handle, String key, String[] value) {
        // The array is copied into a HashSet, so duplicates collapse and the original order is not
        // kept.
        return put(handle, key, value == null ? null : new HashSet<>(Arrays.asList(value)));
    }

    @Implementation
    protected String[] decodeStringSet(long handle, String key) {
        Object v = get(handle, key);
        // A missing key, or one holding another type, gives null rather than an empty array.
        return v instanceof HashSet ? ((HashSet<?>) v).toArray(new String[0]) : null;
    }

    @Implementation
    protected boolean encodeBytes(long handle, String key, byte[] value) {
        // The bytes are copied on write and again on read, so no caller can change the stored
        // array afterwards.
        return put(handle, key, value == null ? null : value.clone());
    }

    @Implementation
    protected byte[] decodeBytes(long handle, String key) {
        Object v = get(handle, key);
        return v instanceof byte[] ? ((byte[]) v).clone() : null;
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        // A key counts as present only while it holds a value, because put removes the key on
        // null.
        return get(handle, key) != null;
    }

    @Implementation
    protected long count(long handle) {
        synchronized (ShadowMMKV.class) {
            return store(handle).size();
        }
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        put(handle, key, null);
    }

    @Implementation
    protected String mmapID() {
        synchronized (ShadowMMKV.class) {
            // The instance's handle minus one gives the index of this store's id.
            return ids.get((int) handle() - 1);
        }
    }

    @Implementation
    protected String[] allKeys() {
        synchronized (ShadowMMKV.class) {
            return store(handle()).keySet().toArray(new String[0]);
        }
    }

    @Implementation
    protected void removeValuesForKeys(String[] keys) {
        synchronized (ShadowMMKV.class) {
            // remove skips keys that are absent without complaint.
            for (String key : keys) {
                store(handle()).remove(key);
            }
        }
    }

    @Implementation
    protected void clearAll() {
        synchronized (ShadowMMKV.class) {
            store(handle()).clear();
        }
    }

    /**
     * Data lives only in memory here, so there is no cache, file or lock to manage; the calls from
     * here down do nothing.
     */
    @Implementation
    protected void clearMemoryCache() {
    }

    @Implementation
    protected void sync(boolean sync) {
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void trim() {
    }

    @Implementation
    protected void lock() {
    }

    @Implementation
    protected void unlock() {
    }

    @Implementation
    protected boolean tryLock() {
        return true;
    }
}
