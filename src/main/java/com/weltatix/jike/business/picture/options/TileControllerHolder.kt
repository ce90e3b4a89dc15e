/*
 * Holds one PicturePayload, exposed as pictureOption, with no behavior.
 */
package com.weltatix.jike.business.picture.options

import com.weltatix.jike.business.picture.model.PicturePayload

class TileControllerHolder(val pictureOption: PicturePayload)
