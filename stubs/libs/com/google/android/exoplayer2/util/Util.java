/*
 * Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer2:exoplayer-*), which no registry serves.
 * Only the members the app calls; "playing" means a state and a position that advance in time,
 * no decoding. See stubs/libs/com/google/android/exoplayer2/SimpleExoPlayer.java.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util {
    private static final Pattern XS_DURATION = Pattern.compile(
            "^(-)?P(([0-9]*)Y)?(([0-9]*)M)?(([0-9]*)D)?(T(([0-9]*)H)?(([0-9]*)M)?(([0-9.]*)S)?)?$");

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib/2.11.8";
    }

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        return output.toByteArray();
    }

    public static void closeQuietly(@Nullable DataSource dataSource) {
        try {
            if (dataSource != null) dataSource.close();
        } catch (IOException e) {
            // Ignore.
        }
    }

    /** An xs:duration ("PT1M2.5S") in milliseconds. */
    public static long parseXsDuration(String value) {
        Matcher matcher = XS_DURATION.matcher(value);
        if (!matcher.matches()) {
            return (long) (Double.parseDouble(value) * 3600 * 1000);
        }
        boolean negated = matcher.group(1) != null && !matcher.group(1).isEmpty();
        double years = part(matcher.group(3)) * 31556908;
        double months = part(matcher.group(5)) * 2629739;
        double days = part(matcher.group(7)) * 86400;
        double hours = part(matcher.group(10)) * 3600;
        double minutes = part(matcher.group(12)) * 60;
        double seconds = part(matcher.group(14));
        long durationMillis = (long) ((years + months + days + hours + minutes + seconds) * 1000);
        return negated ? -durationMillis : durationMillis;
    }

    private static double part(@Nullable String group) {
        // An empty number before a unit, as the seconds in "PTS", counts as 0 in this stub, while
        // ExoPlayer passes the empty group to Double.parseDouble and so throws
        // NumberFormatException.
        return group == null || group.isEmpty() ? 0 : Double.parseDouble(group);
    }
}
