/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.upstream.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.database.DatabaseProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps each key's bytes in one file of cacheDir and its index (file, length, last use) in a
 * table of the given database.
 */
public final class SimpleCache implements Cache {
    private static final String TABLE = "ExoPlayerCacheIndex";

    private final File cacheDir;
    private final CacheEvictor evictor;
    private final SQLiteDatabase database;
    private final Map<File, CacheSpan> pendingWrites = new HashMap<>();

    /**
     * Does not lock cacheDir, unlike ExoPlayer's SimpleCache, which throws when a second instance
     * opens the same folder.
     */
    public SimpleCache(File cacheDir, CacheEvictor evictor, DatabaseProvider databaseProvider) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
        database = databaseProvider.getWritableDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (key TEXT PRIMARY KEY NOT NULL,"
                + " name TEXT NOT NULL, length INTEGER NOT NULL, last_touch INTEGER NOT NULL)");
        evictor.onCacheInitialized();
    }

    @Override
    public synchronized long getCachedLength(String key, long position, long length) {
        long cached = cachedBytes(key);
        return position < cached ? Math.min(cached - position, length) : -length;
    }

    @Override
    public synchronized CacheSpan startReadWrite(String key, long position) {
        long cached = cachedBytes(key);
        // Never blocks and locks nothing; ExoPlayer's startReadWrite waits while another caller
        // holds the key's hole span.
        if (position < cached) {
            // Touches on every cached read whatever requiresCacheSpanTouches returns, which
            // ExoPlayer's cache checks first.
            touch(key);
            return new CacheSpan(key, 0, cached, contentFile(key));
        }
        return new CacheSpan(key, position, -1, null);
    }

    @Override
    public synchronized File startFile(String key, long position, long length) {
        evictor.onStartFile(this, key, position, length);
        File file = new File(cacheDir, UUID.randomUUID() + ".tmp");
        pendingWrites.put(file, new CacheSpan(key, position, length, null));
        return file;
    }

    @Override
    public synchronized void commitFile(File file, long length) throws CacheException {
        // ExoPlayer's commitFile keeps a written file as a span of its own wherever it starts;
        // here only a continuation is kept.
        CacheSpan span = pendingWrites.remove(file);
        if (span == null) throw new CacheException("Not a file of this cache: " + file);
        try {
            // Only bytes that continue the cached range are kept.
            if (length > 0 && span.position == cachedBytes(span.key)) {
                File content = contentFile(span.key);
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(content, true)) {
                    byte[] buffer = new byte[8192];
                    long left = length;
                    int read;
                    while (left > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                        out.write(buffer, 0, read);
                        left -= read;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("key", span.key);
                values.put("name", content.getName());
                values.put("length", content.length());
                values.put("last_touch", System.currentTimeMillis());
                database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (IOException e) {
            throw new CacheException(e);
        } finally {
            file.delete();
        }
    }

    @Override
    public synchronized void removeResource(String key) {
        contentFile(key).delete();
        database.delete(TABLE, "key = ?", new String[]{key});
    }

    @Override
    public synchronized Set<String> getKeys() {
        Set<String> keys = new LinkedHashSet<>();
        try (Cursor cursor = database.query(TABLE, new String[]{"key"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) keys.add(cursor.getString(0));
        }
        return keys;
    }

    @Override
    public synchronized long getCacheSpace() {
        try (Cursor cursor = database.rawQuery("SELECT TOTAL(length) FROM " + TABLE, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    @Nullable
    synchronized String getLeastRecentlyUsedKey() {
        try (Cursor cursor = database.query(TABLE, new String[]{"key"}, null, null, null, null, "last_touch ASC", "1")) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public synchronized void release() {
        // This only forgets pending writes; ExoPlayer's release also stores the index and unlocks
        // the folder.
        pendingWrites.clear();
    }

    private long cachedBytes(String key) {
        try (Cursor cursor = database.query(TABLE, new String[]{"length"}, "key = ?", new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private void touch(String key) {
        ContentValues values = new ContentValues();
        values.put("last_touch", System.currentTimeMillis());
        database.update(TABLE, values, "key = ?", new String[]{key});
    }

    private File contentFile(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(cacheDir, String.format("%040x", new BigInteger(1, digest)) + ".v3.exo");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
