/*
 * Builds the outline tab by rereading the outline of the hosting activity's FilePath with PDFBox
 * and feeding the items, in document order, to a TreeNodeBuilder. The resulting tree becomes
 * nested rows inside a scroll view. Every level is built up front; child containers start hidden
 * and the row's arrow shows or hides them. The callback given to the builder forwards an item's
 * target page to the navigation listener set on this fragment.
 */
package com.evtania.app.pdf.view.outline;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.core.OutlineItem;
import com.evtania.app.pdf.view.NavigationEventListener;
import com.evtania.app.pdf.view.treeview.holder.SimpleViewHolder;
import com.evtania.app.pdf.view.treeview.model.TreeNode;
import com.evtania.app.support.appcompat.ResultCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 文档大纲: 从所在界面的 "FilePath" 读出大纲, 以可展开的树显示; 点一项转到它指向的页.
 */
public class PDFNavigationOutlineFragment extends Fragment {

    protected NavigationEventListener navigationEventListener;

    public PDFNavigationOutlineFragment() {
    }

    public void setNavigationEventListener(NavigationEventListener listener) {
        navigationEventListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scrollView = new ScrollView(context);
        LinearLayout treeView = new LinearLayout(context);
        treeView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(treeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TreeNodeBuilder builder = new TreeNodeBuilder(new ResultCallback<TreeNode>() {
            @Override
            public void callback(TreeNode node) {
                OutlineItem item = (OutlineItem) node.getValue();
                // Items without a target carry page -1 and are ignored, as are clicks while no
                // listener is set.
                if (navigationEventListener != null && item.page >= 0) {
                    navigationEventListener.navigateToPage(item.page);
                }
            }
        });
        // An empty or unreadable outline leaves the root without children, and the placeholder
        // text is shown.
        for (OutlineItem item : loadOutline()) {
            builder.addTreeNode(item);
        }
        TreeNode root = builder.getRoot();
        if (root.size() == 0) {
            TextView emptyView = new TextView(context);
            emptyView.setText("本文档没有大纲");
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setPadding(0, 48, 0, 48);
            treeView.addView(emptyView);
        } else {
            addNodeViews(context, treeView, root);
        }
        return scrollView;
    }

    private List<OutlineItem> loadOutline() {
        String filePath = null;
        if (getActivity() != null && getActivity().getIntent() != null) {
            // The path comes from the hosting activity's launch intent; without it the tab shows
            // the empty text.
            filePath = getActivity().getIntent().getStringExtra("FilePath");
        }
        if (filePath == null) {
            return Collections.emptyList();
        }
        try {
            // Opens and parses the file again each time the view is created, rather than going
            // through a page drawer.
            return MuPDFPageDrawer.readOutline(filePath);
        } catch (IOException e) {
            Log.e("示例文档组件", "read outline failed: " + filePath, e);
            return Collections.emptyList();
        }
    }

    /**
     * 每个子节点一行, 下面跟着它收起的子节点容器; 点箭头展开或收起, 点一行转到该项的页.
     */
    private void addNodeViews(Context context, ViewGroup parentView, TreeNode parent) {
        for (final TreeNode node : parent.getChildren()) {
            final SimpleViewHolder holder = new SimpleViewHolder(context);
            node.setViewHolder(holder);
            View nodeView = holder.getView();
            parentView.addView(nodeView);
            nodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps go through the node's own click listener, so a node without one
                    // does nothing.
                    if (node.getClickListener() != null) {
                        node.getClickListener().onClick(node, node.getValue());
                    }
                }
            });
            if (node.size() > 0) {
                final LinearLayout childrenView = new LinearLayout(context);
                childrenView.setOrientation(LinearLayout.VERTICAL);
                // The child container sits right after its row in the same parent and starts
                // hidden; the recursive call fills it with the next level.
                childrenView.setVisibility(View.GONE);
                parentView.addView(childrenView);
                addNodeViews(context, childrenView, node);
                nodeView.findViewById(R.id.directionView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The node's expanded flag drives both the container's visibility and the
                        // arrow through holder.toggle.
                        node.setExpanded(!node.isExpanded());
                        childrenView.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
                        holder.toggle(node.isExpanded());
                    }
                });
                // The arrow starts collapsed to match the hidden container.
                holder.toggle(false);
            }
        }
    }
}
