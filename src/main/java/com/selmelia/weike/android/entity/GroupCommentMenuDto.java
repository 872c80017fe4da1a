/*
 * Wraps a single GroupComment in a BaseMenuDto subclass through a plain getter and setter.
 */
package com.selmelia.weike.android.entity;

/**
 * 评论列表中的一条评论
 */
public class GroupCommentMenuDto extends BaseMenuDto {

    private GroupComment comment;

    public GroupComment getComment() {
        return comment;
    }

    public void setComment(GroupComment comment) {
        this.comment = comment;
    }
}
