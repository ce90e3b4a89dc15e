/*
 * Supplies three device identifiers. The guid is a random UUID created once and kept in the store
 * service under "guid". The instance id is an MD5 hex digest of the Android ID, also kept in the
 * store under "instanceid". The device id comes from TelephonyManager only when READ_PHONE_STATE
 * is granted, and is cached in a static field for the life of the process.
 */
package com.weltatix.jike.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.util.Nulls;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceIds {

    /**
     * Only a non-empty value acts as a cache hit. A failed lookup leaves it "", so the next call
     * tries again.
     */
    private static String cachedImei = "";

    public static String getGuid() {
        String guid = ServiceHub.getStoreService().getOrDefault("guid", "");
        if (guid.isEmpty()) {
            guid = UUID.randomUUID().toString();
            ServiceHub.getStoreService().put("guid", guid);
        }
        // The stored value is trimmed on return. A freshly generated UUID contains no spaces.
        return guid.trim();
    }

    /**
     * @return MD5 hex of the android id
     */
    @SuppressLint("HardwareIds")
    public static String getInstanceId() {
        String instanceId = ServiceHub.getStoreService().getOrDefault("instanceid", "");
        if (instanceId.isEmpty()) {
            StringBuilder unique = new StringBuilder();
            try {
                String androidId = Settings.Secure.getString(ServiceHub.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
                Logger.debug("android id %s", androidId);
                // StringBuilder appends a null id as the text "null". If the read throws, the
                // builder stays empty and the empty string is hashed.
                unique.append(androidId);
            } catch (Exception e) {
                Logger.warn("cannot read android id");
            }
            String str = unique.toString();
            try {
                MessageDigest m = MessageDigest.getInstance("MD5");
                m.update(str.getBytes());
                byte[] hashBytes = m.digest();
                BigInteger bi = new BigInteger(1, hashBytes);
                // BigInteger drops leading zero nibbles, so the hex text can be shorter than 32.
                // Padding to 32 with spaces and then turning the spaces into '0' restores a fixed
                // 32-digit value. For example, a digest starting with byte 0x0f prints "f…" and
                // becomes "0f…".
                instanceId = String.format("%32s", bi.toString(16)).replace(' ', '0');
                Logger.debug("instance id %s", instanceId);
            } catch (NoSuchAlgorithmException ignored) {
                // An empty id is stored in this case, and because the store check looks for empty,
                // the next call computes it again.
                instanceId = "";
            }
            ServiceHub.getStoreService().put("instanceid", instanceId);
        }
        return instanceId;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        try {
            TelephonyManager tm = (TelephonyManager) ServiceHub.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // Without the permission the method returns "" and caches nothing.
            if (ServiceHub.getPermissionService().hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
                cachedImei = Nulls.stringOrEmpty(tm.getDeviceId());
                return cachedImei;
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
