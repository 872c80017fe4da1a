/*
 * Builds an outline tree from OutlineItem entries added one at a time in document order.
 * addTreeNode compares each item's level with the level of lastNode, the node created last. It
 * then attaches the item under root, beside lastNode, under lastNode, or under an ancestor found
 * by findEqLevel. newNode wires clicks to the stored callback and moves lastNode, so the order of
 * calls shapes the tree.
 */
package com.evtania.app.pdf.view.outline;

import com.evtania.app.pdf.core.OutlineItem;
import com.evtania.app.pdf.view.treeview.model.TreeNode;
import com.evtania.app.support.appcompat.ResultCallback;

public
class TreeNodeBuilder {

    TreeNode root;
    TreeNode lastNode;
    ResultCallback<TreeNode> onClickCallback;

    TreeNodeBuilder(ResultCallback<TreeNode> onClickCallback) {
        root = TreeNode.root();
        this.onClickCallback = onClickCallback;
    }

    public void addTreeNode(OutlineItem item) {
        String title = item.title;
        int level = item.level;
        // Items whose title is blank after trimming are dropped and do not move lastNode.
        if (title.trim().equals("")) {
            return;
        }
        if (level == 0 || lastNode == null) {
            root.addChild(newNode(item));
            return;
        }
        int lastNodeLevel = ((OutlineItem) lastNode.getValue()).level;
        if (lastNodeLevel == level) {
            TreeNode parent = lastNode.getParent();
            if (parent != null) {
                parent.addChild(newNode(item));
            } else {
                root.addChild(newNode(item));
            }
        } else if (lastNodeLevel < level) {

            // Only a jump of exactly one level adds a child; a deeper jump, say from 1 to 3, adds
            // nothing.
            if ((lastNodeLevel + 1) == level) {
                lastNode.addChild(newNode(item));
            }
        } else {
            // Going shallower, e.g. lastNode at level 2 under level-1 and level-0 nodes, a level-1
            // item walks up to the level-1 node and is added to that node's parent, the level-0
            // node.
            TreeNode eqLevel = findEqLevel(level);
            eqLevel.addChild(newNode(item));
        }

    }

    // Walks lastNode up the tree until it reaches a node of the given level and returns that node's parent,
    // or returns the root if no such node lies above.
    public TreeNode findEqLevel(int level) {
        lastNode = lastNode.getParent();

        if (lastNode.getValue() == null) {
            return lastNode;
        }

        if (((OutlineItem) lastNode.getValue()).level == level) {
            return lastNode.getParent();
        }

        return findEqLevel(level);
    }

    public TreeNode newNode(OutlineItem item) {
        TreeNode treeNode = new TreeNode(item);
        treeNode.setClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                if (onClickCallback != null) {
                    onClickCallback.callback(node);
                }
            }
        });
        lastNode = treeNode;

        return treeNode;
    }

    public TreeNode getRoot() {
        return root;
    }
}
