/*
 * Models a tree-style list as a mutable tree of nodes. Each node holds a fixed value, a parent
 * link, an ordered child list, an expanded flag, an optional click listener and an optional view
 * holder. A tree is built through addChild, which also sets the child's parent, so a node counts
 * as a root only while no addChild call has claimed it. setViewHolder links holder and node in
 * both directions. The holder then builds its View from the node's value on the first getView and
 * reuses it afterwards.
 */
package com.evtania.app.pdf.view.treeview.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 树形列表的一个节点: 值, 父节点, 子节点, 展开状态, 点击回调和显示它的 {@link BaseNodeViewHolder}.
 */
public class TreeNode {

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    private final Object mValue;
    private TreeNode mParent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean mExpanded;
    private TreeNodeClickListener mClickListener;
    private BaseNodeViewHolder<?> mViewHolder;

    public TreeNode(Object value) {
        mValue = value;
    }

    /**
     * 树根: 没有值, 不显示, 只挂顶层节点.
     */
    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode childNode) {
        // Adding the same node again appends it again, and the parent field keeps only the most
        // recent parent.
        childNode.mParent = this;
        children.add(childNode);
        // This returns the parent, not the child, so chained calls add siblings:
        // root().addChild(a).addChild(b) gives root two children.
        return this;
    }

    public List<TreeNode> getChildren() {
        // Callers get a read-only view that still shows children added later.
        return Collections.unmodifiableList(children);
    }

    public int size() {
        return children.size();
    }

    public TreeNode getParent() {
        return mParent;
    }

    public Object getValue() {
        return mValue;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        mExpanded = expanded;
        return this;
    }

    public void setClickListener(TreeNodeClickListener listener) {
        mClickListener = listener;
    }

    public TreeNodeClickListener getClickListener() {
        return mClickListener;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder<?> viewHolder) {
        mViewHolder = viewHolder;
        if (viewHolder != null) {
            // The back-link lets getView read the node's value. A holder must go through here
            // before getView is called, or mNode is null.
            viewHolder.mNode = this;
        }
        return this;
    }

    public BaseNodeViewHolder<?> getViewHolder() {
        return mViewHolder;
    }

    /**
     * 为一个节点生成视图; 视图在第一次 {@link #getView()} 时生成并保留.
     */
    public abstract static class BaseNodeViewHolder<E> {
        protected Context context;
        protected TreeNode mNode;
        protected View mView;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("unchecked")
        public View getView() {
            // The view is built once per holder, so giving the node a new holder starts over with
            // a fresh view.
            if (mView == null) {
                // The cast is unchecked. A value that does not match E fails with
                // ClassCastException when the subclass's createNodeView receives it, not at this
                // line.
                mView = createNodeView(mNode, (E) mNode.getValue());
            }
            return mView;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /**
         * 节点展开 (true) 或收起 (false) 时调用.
         */
        public void toggle(boolean active) {
        }
    }
}
