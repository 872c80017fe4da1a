/*
 * Vertical list of rows rebuilt from HtmlLine entries on each setView call. A line whose getLine
 * is false shows getAllStr as one full-width HTML text. Other lines become a horizontal pair: a
 * grey label on the left and a value on the right, with widths split by weights from getRightPer.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.entity.HtmlLine;

import java.util.List;

/**
 * 按行显示消息内容：普通行整行显示；左右结构的行左边说明、右边内容，右边按百分比占宽
 */
public class HtmlLineLinearLayout extends LinearLayout {

    public HtmlLineLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HtmlLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setView(List<HtmlLine> lines) {
        // Clearing first means repeated calls replace the rows instead of adding more, and a null
        // list leaves the layout empty.
        removeAllViews();
        if (lines == null) {
            return;
        }
        // 4dp of padding above and below each row, converted to pixels.
        int spacing = (int) (getResources().getDisplayMetrics().density * 4);
        for (HtmlLine line : lines) {
            if (!line.getLine()) {
                TextView all = createText(line.getAllStr());
                all.setPadding(0, spacing, 0, spacing);
                addView(all, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setPadding(0, spacing, 0, spacing);
            // Only 1 to 99 is used; 0, 100 or any other value falls back to an even split.
            // Example: rightPer 70 gives the left weight 30 and the right 70.
            int rightPer = line.getRightPer() > 0 && line.getRightPer() < 100 ? line.getRightPer() : 50;
            TextView left = createText(line.getLeftStr());
            left.setTextColor(Color.GRAY);
            TextView right = createText(line.getRightStr());
            right.setGravity(Gravity.START);
            // A zero width with a weight makes the row's width split purely by the weights.
            row.addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 100 - rightPer));
            row.addView(right, new LayoutParams(0, LayoutParams.WRAP_CONTENT, rightPer));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView createText(String html) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#333333"));
        // A null string becomes empty text instead of being passed to Html.fromHtml.
        textView.setText(html == null ? "" : Html.fromHtml(html));
        return textView;
    }
}
