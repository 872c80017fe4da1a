/*
 * Requests an SMS verification code, optionally gated behind an image captcha. show builds the
 * form parameters from the phone, business type, sequence, login type, extend value and logged-in
 * user. It then either posts them at once (needShow false) or opens a dialog that loads the
 * captcha image and posts only after a code is typed. loadCodeImage and sendCode both do their
 * network work through ThreadUtils.schedule and post the result back to the main looper, where the
 * ImageView is updated or a toast is shown. On success any dialog is dismissed and okClick is
 * called; on failure the dialog stays open so the user can try again.
 */
package com.selmelia.weike.android.util.alterdialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ThreadUtils;
import com.selmelia.weike.android.util.ToastUtils;

/**
 * 图形验证码对话框：输入图形验证码后请求服务器给手机发送短信验证码，发送成功后回调okClick。
 * 图片地址 {etohUrl}/user/imageCode.htm?mobile=..，发送地址 {etohUrl}/user/validateAuthCode.htm
 */
public class ImageCodeDialogUtils {

    /**
     * Log tag used when the captcha image fails to load.
     */
    private static final String TAG = ImageCodeDialogUtils.class.getSimpleName();

    /**
     * Path appended to etohUrl for the captcha image; the phone and a timestamp go in the query
     * string.
     */
    private static final String IMAGE_CODE_PATH = "/user/imageCode.htm";

    /**
     * Path appended to etohUrl for the POST that asks the server to send the SMS code.
     */
    private static final String SEND_CODE_PATH = "/user/validateAuthCode.htm";

    /**
     * okClick receives the dialog, which is null when needShow was false and no dialog was
     * created.
     */
    public static abstract class CallbackListener {
        /** 短信验证码发送成功 */
        public abstract void okClick(DialogInterface dialog);
    }

    public static void show(Activity activity, boolean needShow, String etohUrl, LoginedUser loginedUser, int type,
            String sequence, String phone, CallbackListener listener, boolean cancelable) {
        // Uses loginType "0", an empty extend and userType -1, so no userType parameter is sent.
        show(activity, needShow, etohUrl, loginedUser, type, sequence, phone, "0", "", -1, listener, cancelable);
    }

    public static void show(Activity activity, boolean needShow, String etohUrl, LoginedUser loginedUser, int type,
            String sequence, String phone, String loginType, String extend, CallbackListener listener,
            boolean cancelable) {
        // Passes userType -1, so no userType parameter is sent.
        show(activity, needShow, etohUrl, loginedUser, type, sequence, phone, loginType, extend, -1, listener,
                cancelable);
    }

    /**
     * @param needShow 为false时不显示图形验证码，直接发送短信
     * @param type 短信类型(业务)
     * @param userType 注册的用户类型，-1表示不传
     */
    public static void show(final Activity activity, boolean needShow, final String etohUrl,
            final LoginedUser loginedUser, int type, String sequence, final String phone, String loginType, String extend,
            int userType, final CallbackListener listener, boolean cancelable) {
        // One map serves both branches; in the dialog branch the confirm handler keeps it and puts
        // imageCode into it on each press, so a later confirm overwrites the earlier code.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone == null ? "" : phone);
        params.put("type", String.valueOf(type));
        params.put("sequence", sequence == null ? "" : sequence);
        params.put("loginType", String.valueOf(loginType));
        params.put("extend", extend == null ? "" : extend);
        // Negative values mean the field is left out; 0 and above are sent as text, for example 2
        // becomes "2".
        if (userType >= 0) {
            params.put("userType", String.valueOf(userType));
        }
        // Empty string when there is no user or no ticket; the ticket goes both into the form and
        // into the third argument of HttpUtils.requestURLPost.
        final String ticket = loginedUser != null && loginedUser.getTicket() != null ? loginedUser.getTicket() : "";
        if (loginedUser != null && loginedUser.getUserId() != null) {
            params.put("userId", loginedUser.getUserId());
        }
        params.put("ticket", ticket);

        // Without a captcha the request goes out immediately with a null dialog.
        if (!needShow) {
            sendCode(activity, etohUrl, params, ticket, null, listener);
            return;
        }

        int padding = (int) DisplayUtils.getPxByDp(activity, 20);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);
        TextView tip = new TextView(activity);
        tip.setText("请输入图形验证码（点击图片刷新）");
        content.addView(tip);
        final ImageView codeImage = new ImageView(activity);
        content.addView(codeImage, new LinearLayout.LayoutParams((int) DisplayUtils.getPxByDp(activity, 120),
                (int) DisplayUtils.getPxByDp(activity, 45)));
        final EditText codeEdit = new EditText(activity);
        codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        codeEdit.setSingleLine(true);
        content.addView(codeEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // One Runnable serves both the first load and every tap on the image, so a tap fetches a
        // new captcha.
        final Runnable loadImage = new Runnable() {
            @Override
            public void run() {
                loadCodeImage(etohUrl, phone, codeImage);
            }
        };
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage.run();
            }
        });

        // Both buttons start with null listeners; the positive button's listener is replaced after
        // show() so that a click does not close the dialog by itself.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("图形验证码").setView(content)
                .setCancelable(cancelable).setPositiveButton("确定", null).setNegativeButton("取消", null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The first captcha fetch starts right after the dialog appears.
        loadImage.run();
        // This handler never dismisses, so an empty code or a failed send keeps the dialog open;
        // only sendCode closes it on success.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                // Input is trimmed; blank input shows a toast and sends nothing.
                if (code.length() == 0) {
                    ToastUtils.displayTextShort(activity, "请输入图形验证码");
                    return;
                }
                params.put("imageCode", code);
                sendCode(activity, etohUrl, params, ticket, dialog, listener);
            }
        });
    }

    private static void loadCodeImage(String etohUrl, String phone, final ImageView imageView) {
        final String url;
        try {
            // The phone is URL-encoded as UTF-8, and the current time in milliseconds is appended
            // as t, so every load, including a refresh tap, uses a distinct URL.
            url = etohUrl + IMAGE_CODE_PATH + "?mobile=" + URLEncoder.encode(phone == null ? "" : phone, "UTF-8")
                    + "&t=" + System.currentTimeMillis();
        } catch (Exception e) {
            // If building the URL throws, nothing is loaded and nothing is shown or logged.
            return;
        }
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // 10-second connect and read limits; a timeout lands in the catch below and is
                    // only logged.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap;
                    try {
                        // A response that is not an image decodes to null, and the null bitmap
                        // then clears the ImageView.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // Views may only be changed on the main thread, so the bitmap is handed to a
                    // main-looper Handler.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.error(TAG, "获取图形验证码失败", e);
                } finally {
                    if (conn != null) {
                        // Disconnecting in finally releases the connection whether decoding
                        // succeeded or threw.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void sendCode(final Activity activity, final String etohUrl, final Map<String, String> params,
            final String ticket, final AlertDialog dialog, final CallbackListener listener) {
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                // A blocking POST on the worker thread; a null or empty result keeps the default
                // "failed to connect to server" message and success false.
                String result = HttpUtils.requestURLPost(etohUrl + SEND_CODE_PATH, params, ticket);
                boolean success = false;
                String message = "连接服务器失败";
                if (result != null && result.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Success only when JsonUtils.getString reads the success field as "1";
                        // then the toast says the code was sent, otherwise it shows the server's
                        // message field.
                        success = "1".equals(JsonUtils.getString(json, "success"));
                        message = success ? "验证码已发送" : JsonUtils.getString(json, "message");
                    } catch (Exception e) {
                        // A body that is not valid JSON gives a fixed "server returned bad data"
                        // message and success stays false.
                        message = "服务器返回数据错误";
                    }
                }
                final boolean ok = success;
                final String msg = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or missing server message shows no toast.
                        if (msg != null && msg.length() > 0) {
                            ToastUtils.displayTextShort(activity, msg);
                        }
                        // Only success dismisses the dialog and notifies the listener; a failure
                        // leaves the dialog up for another try.
                        if (ok) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (listener != null) {
                                listener.okClick(dialog);
                            }
                        }
                    }
                });
            }
        });
    }
}
