/*
 * Reports whether Linkify, using the given mask, finds at least one link in a piece of text.
 */
package com.selmelia.weike.android.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;

/**
 * 检查文字中是否含有网址
 */
public class UrlCheck {

    /**
     * @param mask Linkify 掩码(如 Linkify.ALL = 15)
     * @return 文字中是否有可识别的链接
     */
    public static boolean checkUrl(SpannableString text, int mask) {
        if (text == null || text.length() == 0) {
            return false;
        }
        // Links are added to a copy, so the caller's text gains no spans.
        Spannable span = new SpannableString(text);
        Linkify.addLinks(span, mask);
        return span.getSpans(0, span.length(), URLSpan.class).length > 0;
    }
}
