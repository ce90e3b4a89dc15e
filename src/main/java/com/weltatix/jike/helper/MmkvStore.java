/*
 * Key/value TrackStore backed by an MMKV instance. Boolean, Integer, Long and Float values use
 * MMKV's native typed storage. Strings and any other object (serialised to JSON) are stored as
 * Base64 text. Reads pick a branch by the requested class. A ClassCastException during a read, or
 * a non-primitive value that cannot be parsed, removes the key and returns the default. Decoding
 * string reads writes the value back, so a key read once ends up in the format putEncrypted
 * writes.
 */
package com.weltatix.jike.helper;

import com.weltatix.jike.core.contract.TrackStore;
import com.weltatix.jike.core.function.Provider;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.util.Base64Codec;
import com.weltatix.jike.core.util.Nulls;
import com.tencent.mmkv.MMKV;

import java.util.LinkedList;
import java.util.List;

public final class MmkvStore implements TrackStore {
    private MMKV mmkv;

    private MmkvStore(String id) {
        // A null id selects MMKV's default instance.
        mmkv = id == null ? MMKV.defaultMMKV() : MMKV.mmkvWithID(id);
    }

    public static MmkvStore withId(String id) {
        return new MmkvStore(id);
    }

    public static MmkvStore getDefault() {
        return withId(null);
    }

    public boolean clearAll() {
        mmkv.clearAll();
        // Always reports true, whatever clearAll did.
        return true;
    }

    @Override
    public void remove(String key) {
        mmkv.removeValueForKey(key);
    }

    @Override
    public boolean contains(String key) {
        return mmkv.containsKey(key);
    }

    @Override
    public <T> T getOrDefault(final String key, T defaultValue) {
        // The target class is taken from defaultValue's runtime class, so a null default throws
        // NullPointerException here.
        return getValue(key, (Class<T>) defaultValue.getClass(), defaultValue);
    }

    @Override
    public <T> T get(String key, Class<T> clazz) {
        // Uses a null default. The primitive-wrapper branches pass that null through Nulls helpers
        // before reading.
        return getValue(key, clazz, null);
    }

    public <T> List<T> getList(String key, Class<T> clazz) {
        // A missing key comes back as "", which skips parsing and yields an empty LinkedList. A
        // parse failure also leaves the empty list.
        String json = getString(key, "");
        List<T> list = new LinkedList<>();
        if (!json.isEmpty()) {
            try {
                list = JsonUtil.listFromJson(json, clazz);
            } catch (Exception e) {
                // ignore
            }
        }
        return list;
    }

    @Override
    public <T> void put(String key, T value) {
        // Storing null deletes the key instead of writing anything.
        if (value == null) {
            remove(key);
            return;
        }

        // Exact class checks, so only these five wrapper and String classes get special handling.
        // Everything else goes through JSON.
        Class<?> clazz = value.getClass();
        if (String.class.equals(clazz)) {
            putEncrypted(key, (String) value);
        } else if (Boolean.class.equals(clazz)) {
            mmkv.putBoolean(key, (Boolean) value);
        } else if (Integer.class.equals(clazz)) {
            mmkv.putInt(key, (Integer) value);
        } else if (Long.class.equals(clazz)) {
            mmkv.putLong(key, (Long) value);
        } else if (Float.class.equals(clazz)) {
            mmkv.putFloat(key, (Float) value);
        } else {
            // A null JSON result is stored as "". getValue treats that as absent and drops the
            // key.
            putEncrypted(key, Nulls.stringOrEmpty(JsonUtil.toJson(value)));
        }
    }

    private <T> T getValue(String key, Class<T> clazz, T defaultValue) {
        if (String.class.equals(clazz)) {
            return (T) getString(key, Nulls.stringOrEmpty((String) defaultValue));
        }
        if (Boolean.class.equals(clazz)) {
            return (T) getBooleanOr(key, Nulls.booleanOrFalse((Boolean) defaultValue));
        }
        if (Integer.class.equals(clazz)) {
            return (T) getIntOr(key, Nulls.intOrZero((Integer) defaultValue));
        }
        if (Long.class.equals(clazz)) {
            return (T) getLongOr(key, Nulls.longOrZero((Long) defaultValue));
        }
        if (Float.class.equals(clazz)) {
            return (T) getFloatOr(key, Nulls.floatOrZero((Float) defaultValue));
        }

        // The remaining classes are read as JSON. When the stored text is missing or parses to
        // null, the key is removed and the default is returned.
        String json = getString(key, "");
        Object value = null;
        if (!json.isEmpty()) {
            value = JsonUtil.fromJson(json, clazz);
        }
        if (value == null) {
            remove(key);
            return defaultValue;
        }
        return (T) value;
    }

    private void putEncrypted(String key, String value) {
        // The text is stored as Base64 of its UTF-8 bytes, so put("s", "abc") writes the Base64
        // form of those three bytes.
        mmkv.putString(key, Base64Codec.encodeToString(value.getBytes(kotlin.text.Charsets.UTF_8)));
    }

    private String getString(String key, String defaultValue) {
        return getOrCall(key, defaultValue, () -> getDecrypted(key, defaultValue));
    }

    private String getDecrypted(String key, String defaultValue) {
        String str = mmkv.getString(key, defaultValue);
        // A value equal to the default, including the default returned for a missing key, is
        // passed back without decoding.
        if (!defaultValue.equals(str)) {
            try {
                // Tries deserializeString first and falls back to decodeToString if that throws.
                // Either way the decoded text is written back through putEncrypted.
                str = Base64Codec.deserializeString(str);
                putEncrypted(key, str);
            } catch (Exception e) {
                if (str != null) {
                    str = Base64Codec.decodeToString(str);
                    putEncrypted(key, str);
                }
            }
        }
        return str;
    }

    private Boolean getBooleanOr(String key, Boolean defaultValue) {
        return getOrCall(key, defaultValue, () -> readBoolean(key, defaultValue));
    }

    private Boolean readBoolean(String key, Boolean defaultValue) {
        return mmkv.getBoolean(key, defaultValue);
    }

    private Integer getIntOr(String key, Integer defaultValue) {
        return getOrCall(key, defaultValue, () -> readInt(key, defaultValue));
    }

    private Integer readInt(String key, Integer defaultValue) {
        return mmkv.getInt(key, defaultValue);
    }

    private Long getLongOr(String key, Long defaultValue) {
        return getOrCall(key, defaultValue, () -> readLong(key, defaultValue));
    }

    private Long readLong(String key, Long defaultValue) {
        return mmkv.getLong(key, defaultValue);
    }

    private Float getFloatOr(String key, Float defaultValue) {
        return getOrCall(key, defaultValue, () -> readFloat(key, defaultValue));
    }

    private Float readFloat(String key, Float defaultValue) {
        return mmkv.getFloat(key, defaultValue);
    }

    /**
     * Funnels every typed read through one place. A ClassCastException from the provider deletes
     * the key and returns the default.
     */
    private <T> T getOrCall(String key, T defaultValue, Provider<T> provider) {
        try {
            return provider.call();
        } catch (ClassCastException e) {
            remove(key);
            return defaultValue;
        }
    }
}
