/*
 * A scheduled splash picture with an id, a display window, a display count and a url. It can show
 * only while the current time lies within from..to, inclusive at both ends, and while a cached
 * file named by the id exists in the flash screen directory.
 */
package com.weltatix.jike.data.server.meta;

import android.util.DisplayMetrics;

import androidx.annotation.Keep;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.core.util.AppDirectories;

import java.io.File;

@Keep
public class FlashScreen {
  public Picture picture;
  public String id;
  public int displayCount;
  public DateTime from = DateTime.invalid();
  public DateTime to = DateTime.invalid();
  public String url;

  public boolean isValidShow() {
    long currentTimeMillis = System.currentTimeMillis();
    // Because of short-circuit evaluation, the file check runs last, so the disk is touched only
    // when the time window already matches.
    return currentTimeMillis >= from.getMillis() && currentTimeMillis <= to.getMillis() && getFlashScreenFile().exists();
  }

  /**
   * The entry counts as overdue only once the current time is strictly past to.
   */
  public boolean isOverdue() {
    return System.currentTimeMillis() > to.getMillis();
  }

  public String getFitPicUrl() {
    // Low-density screens get the small URL, medium-density screens the middle URL, and every
    // other density the full picUrl.
    int densityDpi = ServiceHub.getApplication().getResources().getDisplayMetrics().densityDpi;
    switch (densityDpi) {
      case DisplayMetrics.DENSITY_LOW:
        return picture.preferSmallUrl();
      case DisplayMetrics.DENSITY_MEDIUM:
        return picture.preferMiddleUrl();
      default:
        return picture.picUrl;
    }
  }

  public File getFlashScreenFile() {
    // The id is used as the file name, so a null id makes the File constructor throw.
    return new File(AppDirectories.getFlashScreenDir(), id);
  }
}
