/*
 * Contract for producing a blurred bitmap from a bitmap and a radius.
 */
package com.weltatix.jike.blur;

import android.graphics.Bitmap;

interface BlurFilter {
    Bitmap blur(Bitmap bitmap, float blurRadius);

}
