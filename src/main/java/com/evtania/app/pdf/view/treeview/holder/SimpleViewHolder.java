/*
 * Builds the row view for one outline tree node: the item's title, a tab-based indent taken from
 * its level, and a direction arrow. toggle swaps the arrow icon between its expanded and collapsed
 * images. Rows whose node size is 0 keep the arrow invisible.
 */
package com.evtania.app.pdf.view.treeview.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.OutlineItem;
import com.evtania.app.pdf.view.treeview.model.TreeNode;

public class SimpleViewHolder extends TreeNode.BaseNodeViewHolder<Object> {


    public SimpleViewHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.pdv_outline_tree_node, null, false);

        TextView labelView = (TextView) view.findViewById(R.id.labelView);
        TextView labelSpaceView = (TextView) view.findViewById(R.id.labelSpaceView);
        // Values that are not an OutlineItem leave both labels as inflated.
        if (null != value && value instanceof OutlineItem) {
            OutlineItem item = (OutlineItem) value;
            labelView.setText(item.title);
            labelSpaceView.setText(leveledMenuItemTitle(item.level));
        }

        // INVISIBLE keeps the arrow's space, so titles of rows without an arrow line up with those
        // that have one.
        if (mNode.size() == 0)
            view.findViewById(R.id.directionView).setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void toggle(boolean active) {
        boolean hasChildren = mNode.size() > 0;
        if (hasChildren) {
            ImageView imageView = (ImageView) getView().findViewById(R.id.directionView);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, active ? R.drawable.ic_expand_more_black_24dp : R.drawable.ic_chevron_right_black_24dp));
        }
    }

    /**
     * A level below 1 gives no indent; otherwise the post-decrement check lets the loop run level
     * + 2 times, so level 1 gives 3 tabs and level 2 gives 4.
     */
    private String leveledMenuItemTitle(int level) {
        if (level < 1)
            return "";
        StringBuilder titleBuilder = new StringBuilder();
        do {
            titleBuilder.append("\t");
        } while (level-- >= 0);

        return titleBuilder.toString();
    }
}
