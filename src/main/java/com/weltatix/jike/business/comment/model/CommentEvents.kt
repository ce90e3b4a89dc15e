/*
 * Declares an empty class with no members.
 */
package com.weltatix.jike.business.comment.model

class CommentEvents
