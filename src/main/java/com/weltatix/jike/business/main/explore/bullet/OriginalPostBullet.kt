/*
 * Declares the bullet source for OriginalPost messages.
 */
package com.weltatix.jike.business.main.explore.bullet

import com.weltatix.jike.data.server.meta.type.message.OriginalPost

class OriginalPostBullet : BulletHolder<OriginalPost>()
