/*
 * Declares the bullet source for Answer messages.
 */
package com.weltatix.jike.business.main.explore.bullet

import com.weltatix.jike.data.server.meta.type.message.Answer

class AnswerBullet : BulletHolder<Answer>()
