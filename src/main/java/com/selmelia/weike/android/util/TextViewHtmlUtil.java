/*
 * Text-setting helpers for TextViews: plain text with optional web links, a colored bracketed
 * prefix, HTML with clickable links, small HTML font snippets, and spans that open URLs for given
 * phrases. The prefix variants first set the text through setTextFinalVersion and then recolor
 * what the view now holds, so that order matters.
 */
package com.selmelia.weike.android.util;

import java.util.Map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.view.textview.CollapsibleTextView;

/**
 * 文本显示：网址可点击、HTML字体标签、标题前缀着色、协议链接
 */
public class TextViewHtmlUtil {

    /**
     * Colors for the three prefix cases, parsed once when the class loads.
     */
    private static final int COLOR_URGENT = Color.parseColor("#ff3b30");

    private static final int COLOR_VERY_URGENT = Color.parseColor("#ff9500");

    private static final int COLOR_EXPIRED = Color.parseColor("#9b9b9b");

    /**
     * 显示文字，isLink 时网址可点击
     */
    public static void setTextFinalVersion(Context context, TextView textView, String text, boolean isLink) {
        if (textView == null) {
            return;
        }
        // Null text shows as empty rather than "null".
        textView.setText(text == null ? "" : text);
        if (isLink) {
            // Linkify turns web addresses into URL spans and, when any are found, gives the view a
            // link movement method so taps open them.
            Linkify.addLinks(textView, Linkify.WEB_URLS);
        }
    }

    public static void setTextFinalVersion(Context context, CollapsibleTextView collapsibleTextView,
            TextView textView, String text, boolean isLink) {
        // Delegates to the plain version with the given TextView.
        setTextFinalVersion(context, textView, text, isLink);
    }

    /**
     * 投票内容：开头的"[投票已过期]"显示为灰色
     */
    public static void setTextFinalVersionVote(Context context, TextView textView, String text, boolean isLink) {
        setTextFinalVersion(context, textView, text, isLink);
        // Must come after setTextFinalVersion, since colorPrefix reads the text the view holds at
        // this point.
        colorPrefix(textView, COLOR_EXPIRED);
    }

    public static void setTextFinalVersionVote(Context context, CollapsibleTextView collapsibleTextView,
            TextView textView, String text, boolean isLink) {
        setTextFinalVersionVote(context, textView, text, isLink);
    }

    /**
     * 公文标题：开头的"[紧急程度]"显示为红色
     */
    public static void setTextFirst1(Context context, TextView textView, String text, boolean isLink) {
        setTextFinalVersion(context, textView, text, isLink);
        // Same two steps as the vote variant, differing only in the color.
        colorPrefix(textView, COLOR_URGENT);
    }

    /**
     * 公文标题：开头的"[紧急程度]"显示为橙色
     */
    public static void setTextFirst2(Context context, TextView textView, String text, boolean isLink) {
        setTextFinalVersion(context, textView, text, isLink);
        colorPrefix(textView, COLOR_VERY_URGENT);
    }

    /**
     * Colors the leading bracketed tag up to and including the first ']'; text that doesn't start
     * with '[' is left alone.
     */
    private static void colorPrefix(TextView textView, int color) {
        if (textView == null) {
            return;
        }
        CharSequence text = textView.getText();
        String str = text.toString();
        // For "[Urgent]Notice", end is 7 + 1 = 8, so "[Urgent]" is colored; for "[no close"
        // indexOf gives -1, end is 0 and nothing changes.
        int end = str.startsWith("[") ? str.indexOf(']') + 1 : 0;
        if (end <= 0) {
            return;
        }
        // Built from the view's current text, so spans already on it, such as Linkify's URL spans,
        // carry over into the new string.
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    /**
     * 显示文字（表情文字原样显示）
     */
    public static void setTextByBqImg(Context context, TextView textView, String text, int width, int height) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    /**
     * HTML内容，链接可点击
     */
    public static void setTextWordLink(TextView textView, String html, Activity activity) {
        if (textView == null) {
            return;
        }
        // fromHtml turns the tags into spans, and LinkMovementMethod makes <a> links respond to
        // taps.
        textView.setText(html == null ? "" : Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 带字体样式的HTML片段
     *
     * @param color 颜色，如 #ff0000
     * @param weight 1为粗体
     * @param type 1为下划线
     */
    public static String setFontLabel(String color, int weight, String value, int type) {
        // Tags wrap from the inside out: bold first, then underline, then font. So weight 1, type
        // 1 and color c give <font color="c"><u><b>value</b></u></font>. A null or empty color
        // adds no font tag.
        String text = value == null ? "" : value;
        if (weight == 1) {
            text = "<b>" + text + "</b>";
        }
        if (type == 1) {
            text = "<u>" + text + "</u>";
        }
        if (color != null && color.length() > 0) {
            text = "<font color=\"" + color + "\">" + text + "</font>";
        }
        return text;
    }

    /**
     * 把含字体标签的HTML转成TextView
     */
    public static TextView fontLabelToTextView(Context context, String html) {
        TextView textView = new TextView(context);
        // LinearLayout params, so the view fits a LinearLayout parent at full width, with its
        // height wrapping its text.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(Color.parseColor("#333333"));
        // setTextSize(float) uses scaled pixels, so 15 follows the user's font size setting.
        textView.setTextSize(15);
        textView.setText(html == null ? "" : Html.fromHtml(html));
        return textView;
    }

    /**
     * 把内容中出现的链接文字(textUrlMap的键)变成可点击的链接
     *
     * @param colorRes 链接颜色资源
     */
    public static CharSequence getUrlContent(final Context context, String content, Map<String, String> textUrlMap,
            int colorRes) {
        if (content == null) {
            return "";
        }
        SpannableString span = new SpannableString(content);
        // With no map, the content comes back as a SpannableString with no spans.
        if (textUrlMap == null) {
            return span;
        }
        // Resolved once, before the loop, and captured by every span.
        final int color = context.getResources().getColor(colorRes);
        for (final Map.Entry<String, String> entry : textUrlMap.entrySet()) {
            String key = entry.getKey();
            int start = content.indexOf(key);
            // Finds every non-overlapping occurrence: for "see guide and guide" with the key
            // "guide", spans cover 4 to 9 and 14 to 19.
            while (start >= 0) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getValue()));
                            // Starting an activity from a non-Activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtils.error("TextViewHtmlUtil", e);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws the link in the colorRes color with no underline; the spans
                        // respond to taps only when the TextView has a movement method such as
                        // LinkMovementMethod.
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = content.indexOf(key, start + key.length());
            }
        }
        return span;
    }
}
