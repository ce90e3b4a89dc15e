/*
 * Upload stages; SendingPostManager uses them to label and weight progress.
 */
package com.weltatix.jike.business.personalupdate.create

enum class UploadStep {
    PICTURE_UPLOAD, VIDEO_COMPRESS, VIDEO_UPLOAD, POST_UPLOAD
}
