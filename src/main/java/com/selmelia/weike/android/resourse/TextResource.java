/*
 * Builds the display text for a learning-circle comment into a TextView, coloring only the
 * replied-to name and optionally turning addresses in the text into clickable links.
 */
package com.selmelia.weike.android.resourse;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * 评论文字的显示
 */
public class TextResource {

    /**
     * 评论或回复的文字：回复他人时显示"回复 名字："(名字着色)，再接评论内容；内容含网址时可点击
     *
     * @param textView      显示的控件
     * @param prefix        内容前的文字(可为空)
     * @param toUserId      被回复人id，为空表示直接评论
     * @param replyShowName 被回复人显示名
     * @param words         评论内容
     * @param nameColor     名字颜色
     * @param hasUrl        内容中是否含有网址
     */
    public static void setLearningCommentWords(TextView textView, String prefix, String toUserId,
            String replyShowName, String words, int nameColor, boolean hasUrl) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!Validators.isEmpty(prefix)) {
            builder.append(prefix);
        }
        if (!Validators.isEmpty(toUserId) && !Validators.isEmpty(replyShowName)) {
            builder.append("回复 ");
            // start marks where the name begins. With prefix "A" and name "Li", the text so far is
            // "A回复 " of length 4, so the color span covers positions 4 to 6.
            int start = builder.length();
            builder.append(replyShowName);
            // EXCLUSIVE_EXCLUSIVE stops the color from spreading onto the "：" appended right after
            // the name.
            builder.setSpan(new ForegroundColorSpan(nameColor), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("：");
        }
        builder.append(words == null ? "" : words);
        textView.setText(builder);
        if (hasUrl) {
            // Linkify.ALL links e-mail addresses, phone numbers and map addresses as well as web
            // addresses. The movement method is what lets taps on those links act.
            Linkify.addLinks(textView, Linkify.ALL);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
