/*
 * Gives the tests a text view of a screen: a fixed 720 by 1280 layout pass makes list rows exist,
 * then a depth-first walk collects or finds the shown TextViews. texts joins every shown text with
 * a newline after each, so callers check content with contains. withText looks up one view by
 * exact text for a click; the dialog variant does no layout pass.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The texts a screen shows, after a layout pass (list rows are made on layout). */
public final class Views {

    private Views() {
    }

    public static String texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs give the decor view a fixed size, so lists lay out their rows even though
        // no real window draws them.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    /** The shown view whose text is the given one (after a layout pass), or null. */
    public static View withText(Activity activity, String text) {
        texts(activity);
        return find(activity.getWindow().getDecorView(), text);
    }

    public static View withText(android.app.Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Only exact, whole-text matches count, and isShown also rejects views whose parent is
        // hidden.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                // The first match in depth-first order wins, so when two views show the same text
                // the one earlier in the tree is returned.
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            // Each text is followed by a newline, so two texts never run together into a false
            // match.
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
