/*
 * Keeps a remotely controlled config manifest in a static field and applies server patches to it.
 * loadOrGetManifest loads the manifest lazily: loadManifest reads a JSON backup from the app data
 * directory and falls back to a bundled asset, and a held mini manifest is replaced by a full load
 * once a full one is asked for. mergePatch works on an IO thread, where mergeAndSave merges the
 * patch into the current base one level deep and checks the result. It then writes full and mini
 * backups, and the merged manifest replaces the static one. A shared lock orders the reads and
 * writes of the backup files.
 */
package com.weltatix.jike.global;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.util.FileUtil;
import com.weltatix.jike.core.util.AppDirectories;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.data.server.meta.dynamicconfig.DcConfig;
import com.weltatix.jike.data.server.meta.dynamicconfig.DcManifest;
import com.weltatix.jike.ex.base.RgException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dynamic config that controlled by remote server
 */
public class DcConfigManager {

    /**
     * The full and mini manifests are backed up to separate files whose names share a fixed
     * number.
     */
    private static final String backupFileName = String.format("manifest_backup_%s.json", 871);
    private static final String miniBackupFileName = String.format("manifest_mini_backup_%s.json", 871);

    /**
     * Null until the first load; it may hold a mini manifest, which loadOrGetManifest upgrades on
     * a full request.
     */
    private static DcManifest manifest;

    /**
     * Backups are written on an IO thread while loads may read them elsewhere, so each file read
     * and write holds this lock.
     */
    private static final Object lock = new Object();

    private static DcManifest loadManifest(boolean mini) {
        InputStream inputStream = null;
        DcManifest result = null;
        try {
            final File cacheFile = new File(AppDirectories.getDataDir(), mini ? miniBackupFileName : backupFileName);
            // Set before parsing, so a parse that yields null counts as a failed file load below;
            // an exception thrown while reading goes to the catch block instead.
            boolean loadFromFileFailed = false;
            if (cacheFile.exists()) {
                if (cacheFile.isDirectory()) {
                    // A directory at the backup path is removed and reported; loading then
                    // continues from the bundled asset.
                    deleteBackup();
                    Logger.get().report(new ManifestException("manifest cache file should not be dir"));
                } else {
                    loadFromFileFailed = true;
                    synchronized (lock) {
                        result = JsonUtil.fromJson(FileUtil.readText(cacheFile), DcManifest.class);
                    }
                }
            }
            if (null == result) {
                if (loadFromFileFailed) {
                    // deleteBackup is called and the failure reported before falling back to the
                    // asset.
                    deleteBackup();
                    Logger.get().report(new ManifestException("load manifest from file error"));
                }
                final String filename = mini ? "manifest_mini.json" : "manifest.json";
                inputStream = ServiceHub.getApplication().getAssets().open(filename);
                result = JsonUtil.fromStream(ServiceHub.getApplication().getAssets().open(filename), DcManifest.class);
                if (null == result) {
                    Logger.get().report(new ManifestException("load manifest from assets error"));
                }
            } else {
                Logger.log("load manifest from file success");
            }
            return result;
        } catch (Exception e) {
            // Exceptions are only logged; the caller gets whatever result held at that point,
            // possibly null.
            Logger.get().e(e.toString());
            return result;
        } finally {
            FileUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Returns at once when there is no patch. Errors are reported through logError, and the empty
     * error consumer keeps RxJava from treating them as unhandled.
     */
    public static void mergePatch(final DcManifest manifest) {
        if (manifest.patch == null) {
            return;
        }
        Observable.create((ObservableOnSubscribe<DcManifest>) emitter -> mergeAndSave(manifest, emitter))
                .compose(RxUtils.ioThreadTransformer())
                .doOnError(DcConfigManager::logError)
                .subscribe(DcConfigManager::setManifest, throwable -> { });
    }

    private static void mergeAndSave(DcManifest manifest, ObservableEmitter<DcManifest> emitter) throws FileNotFoundException, JSONException {
        // getManifest may itself trigger a load when nothing is cached yet.
        final JSONObject originJson = new JSONObject(JsonUtil.toJson(getManifest().base));
        final JSONObject patchJson = new JSONObject(JsonUtil.toJson(manifest.patch));
        final JSONObject merged = mergeJson(originJson, patchJson);
        final DcManifest mergedObj = new DcManifest();
        final DcConfig dcConfig = JsonUtil.fromJson(merged.toString(), DcConfig.class);
        if (dcConfig != null && dcConfig.isValid()) {
            Logger.log("merge DcConfig success");
            mergedObj.base = dcConfig;
            // The version comes from the incoming patch manifest, not from the one it was merged
            // into.
            mergedObj.version = manifest.version;
            mergedObj.mini = false;
            final File localBackupFile = new File(AppDirectories.getDataDir(), backupFileName);
            synchronized (lock) {
                FileUtil.writeText(JsonUtil.toJson(mergedObj), localBackupFile);
            }
            // 备份一个最小集合的 manifest
            final DcManifest mini = DcManifest.withEmptyBase();
            // The mini backup carries only the auth tokens and system settings of the merged
            // config.
            mini.base.appAuthTokens = dcConfig.appAuthTokens;
            mini.base.systemSettings = dcConfig.systemSettings;
            mini.mini = true;
            final File miniLocalBackupFile = new File(AppDirectories.getDataDir(), miniBackupFileName);
            synchronized (lock) {
                FileUtil.writeText(JsonUtil.toJson(mini), miniLocalBackupFile);
            }
            // Emitted only after both backups are written; the subscriber then swaps the merged
            // manifest into the static field.
            emitter.onNext(mergedObj);
            emitter.onComplete();
        } else {
            // When the merged config does not parse or is not valid, nothing is written and the
            // cached manifest is left unchanged.
            emitter.onError(new ManifestException("merge DcConfig error"));
        }
    }

    private static void logError(Throwable throwable) {
        Logger.get().report(throwable);
    }

    private static void setManifest(DcManifest dcManifest) {
        manifest = dcManifest;
        notifyManifestChanged();
    }

    private static void notifyManifestChanged() {
    }

    /**
     * Deletes only the full backup; the mini backup file is left as it is.
     */
    public static void deleteBackup() {
        final File backup = new File(AppDirectories.getDataDir(), backupFileName);
        if (backup.exists()) {
            // Recursive delete also covers a directory found at the backup path.
            kotlin.io.FilesKt.deleteRecursively(backup);
        }
    }

    public static DcManifest getManifest() {
        return loadOrGetManifest(false);
    }

    /**
     * A full manifest serves mini requests as well. If a mini manifest was loaded first, a later
     * call with mini false reloads the full one.
     */
    public static DcManifest loadOrGetManifest(boolean mini) {
        if (null == manifest) {
            manifest = loadManifest(mini);
        } else if (manifest.mini && !mini) {
            manifest = loadManifest(false);
        }
        if (!mini) {
            notifyManifestChanged();
        }
        return manifest;
    }

    /**
     * Example: base {"a":1,"b":{"x":1,"y":2}} with patch {"b":{"y":3},"c":4} gives
     * {"a":1,"b":{"x":1,"y":3},"c":4}.
     */
    public static JSONObject mergeJson(JSONObject json, JSONObject patch) {
        return mergeJsonDepth(json, patch, 0);
    }

    /**
     * 合并 json 对象，最多递归一层
     */
    private static JSONObject mergeJsonDepth(JSONObject json, JSONObject patch, int depth) {
        final JSONObject result = new JSONObject();
        final Iterator<String> jsonKeyIterator = json.keys();
        while (jsonKeyIterator.hasNext()) {
            final String key = jsonKeyIterator.next();
            try {
                final Object originValue = json.opt(key);
                final Object patchValue = patch.opt(key);
                // opt returns null for an absent key, so the original value is kept. An explicit
                // JSON null in the patch is JSONObject.NULL, which is not null, so it replaces the
                // value.
                if (patchValue != null) {
                    // The depth check limits merging to one nested level: base
                    // {"b":{"c":{"x":1,"y":2}}} with patch {"b":{"c":{"y":3}}} gives
                    // {"b":{"c":{"y":3}}}, which drops x.
                    if (originValue instanceof JSONObject && patchValue instanceof JSONObject && depth == 0) {
                        result.putOpt(key, mergeJsonDepth((JSONObject) originValue, (JSONObject) patchValue, depth + 1));
                    } else {
                        result.putOpt(key, patchValue);
                    }
                } else {
                    result.putOpt(key, originValue);
                }
            } catch (JSONException e) {
                // A failing key is reported and skipped, and the remaining keys are still merged.
                Logger.get().report(e);
            }
        }
        // Keys that only the patch has are added as they are.
        final Iterator<String> patchKeyIterator = patch.keys();
        while (patchKeyIterator.hasNext()) {
            final String key = patchKeyIterator.next();
            if (!json.has(key)) {
                try {
                    result.putOpt(key, patch.opt(key));
                } catch (JSONException e) {
                    Logger.get().report(e);
                }
            }
        }
        return result;
    }

    private static class ManifestException extends RgException {
        ManifestException(String detailMessage) {
            super(detailMessage);
        }
    }
}
