/*
 * Extends the list response over Comment with a separate hotComments list, which starts as an
 * empty ArrayList rather than null.
 */
package com.weltatix.jike.data.server.response.comment;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.type.message.Comment;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CommentListResponse extends ListResponse<Comment> {

    public List<Comment> hotComments = new ArrayList<>();
}
