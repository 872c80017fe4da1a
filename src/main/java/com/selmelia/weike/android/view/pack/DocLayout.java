/*
 * A horizontal block built in code, with a square icon on the left and, filling the rest, a name
 * line above a smaller description line. Three show methods reuse the same children. showDoc sets
 * the icon, the name, a formatted size, and click and long-click listeners. showSubShare loads an
 * image by URL with Glide, shows a title and hides the description. showDelTip hides the icon and
 * the description, shows a deleted notice and removes both listeners. Each method sets the
 * visibility of the icon and the description itself.
 */
package com.selmelia.weike.android.view.pack;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 分享中的文档/链接块：左边图标，右边名称和说明（文档大小）；文档已删除时显示提示
 */
public class DocLayout extends LinearLayout {

    private final ImageView icon;
    private final TextView name;
    private final TextView desc;

    public DocLayout(Context context) {
        this(context, null);
    }

    public DocLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#f3f3f5"));
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (density * 8);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (density * 40);
        // A 40 dp square icon.
        addView(icon, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        name = new TextView(context);
        name.setTextColor(Color.parseColor("#333333"));
        name.setMaxLines(2);
        desc = new TextView(context);
        desc.setTextColor(Color.GRAY);
        desc.setTextSize(12);
        texts.addView(name);
        texts.addView(desc);
        // Width 0 with weight 1 gives the text column all the space the icon leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * 文档已被删除
     */
    public void showDelTip() {
        icon.setVisibility(GONE);
        name.setText("该文档已被删除");
        desc.setVisibility(GONE);
        setOnClickListener(null);
        setOnLongClickListener(null);
    }

    /**
     * 显示文档：类型图标、文件名、大小
     */
    public void showDoc(int iconRes, String docName, Object docSize, View.OnClickListener clickListener,
            View.OnLongClickListener longClickListener) {
        icon.setVisibility(VISIBLE);
        // A zero resource id keeps whatever image the icon already shows.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        name.setText(docName);
        // A null size hides the line entirely instead of leaving an empty row.
        desc.setVisibility(docSize == null ? GONE : VISIBLE);
        desc.setText(docSize == null ? "" : formatSize(docSize));
        setOnClickListener(clickListener);
        setOnLongClickListener(longClickListener);
    }

    /**
     * 显示转发的链接分享：标题和方形图片
     */
    public void showSubShare(String title, String picUrl, View.OnClickListener clickListener) {
        icon.setVisibility(VISIBLE);
        if (picUrl != null && picUrl.length() > 0) {
            Glide.with(getContext()).load(picUrl).into(icon);
        } else {
            // The null model still goes through Glide, so it replaces any earlier Glide load into
            // this icon.
            Glide.with(getContext()).load((String) null).into(icon);
        }
        name.setText(title);
        desc.setVisibility(GONE);
        setOnClickListener(clickListener);
    }

    /**
     * Reads the value's text as a byte count: 1 MiB or more is shown in megabytes with one
     * decimal, 1 KiB or more in kilobytes, and anything less in bytes; for example, 1536 gives
     * "1.5K". Text that is not a whole number is shown as it is.
     */
    private static String formatSize(Object size) {
        try {
            long bytes = Long.parseLong(String.valueOf(size).trim());
            if (bytes >= 1024 * 1024) {
                return String.format("%.1fM", bytes / 1024f / 1024f);
            }
            if (bytes >= 1024) {
                return String.format("%.1fK", bytes / 1024f);
            }
            return bytes + "B";
        } catch (NumberFormatException e) {
            return String.valueOf(size);
        }
    }
}
