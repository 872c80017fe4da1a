/*
 * Gives most screens one shared logged-in user and a per-user notice database, both held in static
 * fields, and injects views after every setContentView. It also offers helpers for voice playback,
 * bottom dialogs, input filters, launching other apps and signed-in HTTP requests. getLoginedUser
 * lazily restores the user from the last-login cache. getNoticeDB reopens the database whenever
 * setLoginedUser or a cache restore has cleared it. Voice playback shares one MediaPlayer per
 * activity and one highlighted button: ClosePlayer resets both, and onDestroy releases the player.
 * Network helpers pass the user's ticket, a URL under the user's site base and a parameter map to
 * a BaseHttpTask.
 */
package com.selmelia.weike.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategoryTemplete;
import com.selmelia.weike.android.enums.DocumentSourceEnum;
import com.selmelia.weike.android.enums.ReportSourceEnum;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.service.MsgClientService;
import com.selmelia.weike.android.util.BaseActivityUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.getuipush.GetuiPushUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大部分页面的基类：登录用户、视图注入、通知数据库、常用的提示/播放/输入法等公用方法
 */
public class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /** 评论分享 */
    public static final int COMMENT_TO_SHARE = 1;
    /** 回复评论 */
    public static final int REPLY_TO_COMMENT = 2;

    /**
     * Static, so every BaseActivity subclass and instance in the process sees the same user
     * object.
     */
    private static LoginedUser loginedUser;
    /**
     * Opened for one user id; null means the next getNoticeDB call opens it again for whoever is
     * logged in then.
     */
    private static NoticeDB noticeDB;

    /**
     * Created while the activity is constructed, so it posts to that thread's looper, normally the
     * main thread; background work uses it to get back to the UI.
     */
    protected Handler handler = new Handler();
    /** 页面内播放语音用的播放器（始终不为null） */
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    /** 拍照结果（ImageContextUtils.getImageFromCamera返回的照片路径/地址） */
    protected Map.Entry<?, ?> result;
    /** 选图弹出框类型（拍照返回后页面据此处理结果，页面重建时也保留） */
    protected static int popupWindowType;
    /** 10dp对应的像素 */
    protected int dp10;

    /**
     * Non-null only while registered through setNameChangeModifyCallBack; onDestroy unregisters
     * it.
     */
    private RemarkNameModifyReceiver remarkNameModifyReceiver;
    /**
     * The button shown as selected while its audio is loading or playing; at most one at a time,
     * and cleared by ClosePlayer.
     */
    private ImageButton playingButton;

    public static void setLoginedUser(LoginedUser user) {
        loginedUser = user;
        // Clearing the database here makes the next getNoticeDB open the new user's database
        // rather than the old one.
        updateNoticeDB();
    }

    /**
     * 登录用户变化后，通知数据库按新用户重新打开
     */
    public static void updateNoticeDB() {
        // Only drops the reference; nothing is opened until getNoticeDB is next called.
        noticeDB = null;
    }

    /**
     * 当前登录用户；内存中没有时取上次登录缓存，仍没有时为未登录的空用户
     */
    public LoginedUser getLoginedUser() {
        // A logged-in user in memory is returned as is. Otherwise a logged-in cached user replaces
        // it. If the cache is not logged in either, a null memory user becomes the cached one or a
        // blank user, while a non-null logged-out user is kept. The result is never null.
        if (loginedUser == null || !loginedUser.isLogin()) {
            LoginedUser cached = ApplicationConfigHelper.getLastLoginedUserInfo();
            if (cached != null && cached.isLogin()) {
                loginedUser = cached;
                // The restored user may differ from the previous one, so its own notice database
                // must be opened.
                noticeDB = null;
            } else if (loginedUser == null) {
                loginedUser = cached != null ? cached : new LoginedUser();
            }
        }
        return loginedUser;
    }

    public NoticeDB getNoticeDB() {
        if (noticeDB == null) {
            LoginedUser user = getLoginedUser();
            noticeDB = new NoticeDB(getApplicationContext(), user == null ? "" : user.getUserId());
        }
        return noticeDB;
    }

    public PreferenceModel getPreferenceModel() {
        return PreferenceModel.instance(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createItem derives its padding from dp10, so picture dialogs must be built after this
        // runs.
        dp10 = (int) DisplayUtils.getPxByDp(this, 10);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after the layout is inflated so the annotated views can be found;
        // injected fields stay null until a subclass calls setContentView.
        ViewUtils.inject(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtils.inject(this);
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through onBackPress so subclasses override one hook; the hook's
        // default calls the framework's back handling.
        onBackPress();
    }

    /**
     * 返回键处理，子类可覆盖
     */
    protected void onBackPress() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (remarkNameModifyReceiver != null) {
            // Unregistering here keeps the receiver from outliving the activity.
            unregisterReceiver(remarkNameModifyReceiver);
            remarkNameModifyReceiver = null;
        }
        // ClosePlayer stops playback and unselects the button before release; after release this
        // player must not be used again.
        ClosePlayer();
        mediaPlayer.release();
        super.onDestroy();
    }

    public void showToastShort(String msg) {
        ToastUtils.displayTextShort(this, msg);
    }

    /**
     * 显示或隐藏输入法
     */
    protected void setSoftInputStatus(EditText editText, boolean status) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the service or a field there is nothing to do, so it returns quietly.
        if (imm == null || editText == null) {
            return;
        }
        if (status) {
            // The input method attaches to the focused view, so focus is requested before showing
            // the keyboard.
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown in forced mode.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 选择图片的弹出框：拍照、从相册选择、取消
     */
    public Dialog initPicSelectPopupWindow(String title, NoDoubleClickListener cameraListener,
            NoDoubleClickListener albumListener) {
        // The translucent, untitled theme combined with bottom window gravity puts the white
        // column of items at the bottom of the screen.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (!Validators.isEmpty(title)) {
            // The title row gets no dialog, so it receives no click handler and tapping it does
            // nothing.
            layout.addView(createItem(title, null, null, Color.GRAY));
        }
        layout.addView(createItem("拍照", cameraListener, dialog, Color.BLACK));
        layout.addView(createItem("从相册选择", albumListener, dialog, Color.BLACK));
        // Cancel passes a null listener, so tapping it only dismisses the dialog.
        layout.addView(createItem("取消", null, dialog, Color.BLACK));
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    private TextView createItem(String text, final NoDoubleClickListener listener, final Dialog dialog, int color) {
        TextView item = new TextView(this);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        // Vertical padding is 1.5 × dp10; at a density of 2, dp10 is 20px, giving 30px above and
        // below the text.
        item.setPadding(0, dp10 + dp10 / 2, 0, dp10 + dp10 / 2);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog != null) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the caller's listener runs, so the listener
                    // never sees it still showing.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return item;
    }

    /**
     * 停止播放（播放器可继续使用）
     */
    public void ClosePlayer() {
        try {
            // stop is called only while playing because it is invalid in some states; reset then
            // returns the player to idle so a new data source can be set.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            // 播放器已被释放，换一个新的
            mediaPlayer = new MediaPlayer();
        }
        if (playingButton != null) {
            // Unselecting the button returns its icon to the not-playing look.
            playingButton.setSelected(false);
            playingButton = null;
        }
    }

    /**
     * isPlaying throws on a released player; that case counts as not playing.
     */
    private boolean isPlayerPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * 播放语音（网络地址或本地文件），再次点击正在播放的按钮则停止
     */
    public void playVoiceAlter(String url, final ImageButton button, LinearLayout layout) {
        // Computed before ClosePlayer because ClosePlayer clears playingButton. A tap on the
        // button that is playing therefore stops playback and returns. A tap during buffering is
        // not counted as playing yet, so it restarts loading.
        boolean samePlaying = button != null && button == playingButton && isPlayerPlaying();
        ClosePlayer();
        // An empty URL still stops any current playback.
        if (samePlaying || Validators.isEmpty(url)) {
            return;
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Accepts either a network URL or a local file path.
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting when playback ends unselects the button, so the next tap starts
                    // fresh.
                    ClosePlayer();
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation is asynchronous so a network source does not block the UI
                    // thread; playback begins only once it is ready.
                    mp.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ClosePlayer();
                    showToastShort("语音播放失败");
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called.
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
            // Recorded right after preparation starts, so the button shows as selected while the
            // audio loads.
            playingButton = button;
            if (button != null) {
                button.setSelected(true);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "播放语音失败：" + e.getMessage());
            ClosePlayer();
            showToastShort("语音播放失败");
        }
    }

    public void playVoice(Activity activity, String voicePath, ImageButton button) {
        // The layout argument is passed as null.
        playVoiceAlter(voicePath, button, null);
    }

    public Map<String, String> getWebViewHeader() {
        // Headers are built from the current user on every call, so they follow logins and
        // logouts.
        return BaseActivityUtils.getWebViewHeader(getLoginedUser());
    }

    /**
     * 密码输入过滤：只允许字母、数字和英文符号，最长20位
     */
    public InputFilter[] getPasswordInputFilter() {
        // Keeps only character codes 33 to 126, printable ASCII without the space. For example,
        // typing "ab c中" inserts "abc".
        InputFilter charFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c > 32 && c < 127) {
                        sb.append(c);
                    }
                }
                // Returning null tells the framework to accept the original text unchanged, so
                // text with nothing removed keeps its spans.
                return sb.length() == end - start ? null : sb.toString();
            }
        };
        // Filters run in order, so the 20-character limit applies to text that has already been
        // stripped.
        return new InputFilter[] { charFilter, new InputFilter.LengthFilter(20) };
    }

    /**
     * 在WebView中显示带图片的html片段
     */
    public void loadHtmlImageByHtml(WebView webView, String html) {
        if (webView == null) {
            return;
        }
        // A null fragment shows an empty page.
        String content = html == null ? "" : html;
        // The viewport and img rule shrink wide images to the screen width while keeping their
        // aspect ratio.
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>" + content + "</body></html>";
        // With a null base URL, relative links and image paths in the fragment have nothing to
        // resolve against.
        webView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);
    }

    /**
     * 通知oppo推送刷新角标
     */
    public void sendOppoBroadcast() {
        // Carries no extras; receivers registered for this action do the work.
        sendBroadcast(new Intent(Constants.NOTIFICATION_BROADCAST));
    }

    /**
     * 向服务器更新通知分类的已读状态（同 Fragment1）
     */
    public void updateServerStatus(final String userId, final String noticeId) {
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, false);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // noticeId may hold several ids separated by commas; for example, "3,7" updates
                // the local rows for categories 3 and 7 for this user. This runs only after the
                // server reports success.
                for (String id : noticeId.split(",")) {
                    DBManager.getNoticeCategoryDaoAdapter().updateNoticeCategoryUnread(id, userId);
                }
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        // The whole comma-separated string is sent in a single request.
        map.put("categoryId", noticeId);
        // Same order as requestHttp: ticket, full URL, form data.
        baseHttpTask.execute(new Params(getLoginedUser().getTicket()),
                new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/system/notice/modifyNoticeReaded.htm"),
                new Params(map));
    }

    /**
     * 注销：停止消息服务、解绑推送、清除登录状态后回到登录页
     */
    public void doLogout() {
        // Notifications are cleared and push is unbound while the user's data is still valid. Only
        // then is the user marked logged out and cached, so getLoginedUser keeps the logged-out
        // user instead of restoring a logged-in one.
        cancelAllNotification();
        LoginedUser user = getLoginedUser();
        GetuiPushUtil.unBindPush(this, user, getPreferenceModel());
        stopService(new Intent(this, MsgClientService.class));
        if (user != null) {
            user.setLogin(false);
            ApplicationConfigHelper.setLastLoginUserInfo(user);
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("system.auto.login", "false");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishes only this activity; nothing else in the back stack is cleared here.
        finish();
    }

    public void cancelAllNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // cancelAll removes every notification this app has posted.
            nm.cancelAll();
        }
    }

    /**
     * 监听备注名修改，页面销毁时注销
     */
    public void setNameChangeModifyCallBack(RemarkNameModifyReceiver.ChangeNameInPage changeNameInPage) {
        // Any earlier receiver is unregistered first, so only the latest callback stays active and
        // nothing is registered twice.
        if (remarkNameModifyReceiver != null) {
            unregisterReceiver(remarkNameModifyReceiver);
        }
        remarkNameModifyReceiver = new RemarkNameModifyReceiver();
        remarkNameModifyReceiver.setChangeNameInPage(changeNameInPage);
        ReceiverUtils.registerReceiver(this, remarkNameModifyReceiver, Constants.ACTION_FRIEND_NAME_MODIFY);
    }

    public void ClipboardUse(String text) {
        BaseActivityUtils.ClipboardUse(text, this);
        showToastShort("已复制");
    }

    public void startSystemBrowser(String url) {
        if (Validators.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            showToastShort("没有可用的浏览器");
        }
    }

    public boolean isPkgInstalled(String packageName) {
        if (Validators.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flags 0 requests only basic info.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动应用：网页应用在内置浏览器打开，本地应用按包名启动并带上登录参数
     */
    public void startApp(Activity activity, String appId, String packageName, String appUrl, String className,
            Map<String, Object> params, String title, boolean isWebView) {
        // The web path passes only appUrl; appId, params and user data are not added.
        if (isWebView) {
            Intent intent = new Intent(activity, CommonWebViewActivity.class);
            intent.putExtra(CommonWebViewActivity.PARAM_URL, appUrl);
            activity.startActivity(intent);
            return;
        }
        Intent intent = null;
        if (!Validators.isEmpty(packageName)) {
            // A class name gives an explicit component; otherwise the launcher intent is used,
            // which is null when the package is missing or has no launcher activity.
            if (!Validators.isEmpty(className)) {
                intent = new Intent();
                intent.setClassName(packageName, className);
            } else {
                intent = getPackageManager().getLaunchIntentForPackage(packageName);
            }
        }
        // When no intent can be built, appUrl in the system browser is the fallback; without a URL
        // the user is told the app is missing.
        if (intent == null) {
            if (!Validators.isEmpty(appUrl)) {
                startSystemBrowser(appUrl);
            } else {
                showToastShort("应用未安装");
            }
            return;
        }
        LoginedUser user = getLoginedUser();
        intent.putExtra("appId", appId);
        if (user != null) {
            intent.putExtra("userId", user.getUserId());
            intent.putExtra("token", BaseActivityUtils.getUserToken(user));
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are skipped and the others are sent as strings, for example Integer
                // 5 as "5". These are put last, so a params key such as "token" overrides the
                // earlier extra.
                if (entry.getValue() != null) {
                    intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // An explicit component that does not exist or is not exported throws here, and the user
        // gets a toast.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            showToastShort("应用启动失败");
        }
    }

    /**
     * 按子项高度设置ListView的高度（ListView嵌在ScrollView中时使用）
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built without a convertView and measured with measure(0, 0), so both
            // dimensions are unconstrained.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds dividers between rows only. For example, three 100px rows with 2px dividers give
        // 304px; an empty adapter gives 0. The ListView must already have layout params.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public CharSequence getTimeLength(long length) {
        return ClassCircleHelper.getTimeLength(length);
    }

    public String getStringTimeLength(long time) {
        return ClassCircleHelper.getStringTimeLength(time);
    }

    public boolean matchPhone(String phone) {
        // A null phone returns false without calling the matcher.
        return phone != null && BaseActivityUtils.matchPhone(phone);
    }

    /**
     * 以当前用户身份向业务服务器发起请求，成功或失败均提示服务器消息
     */
    public void requestHttp(BaseHttpTask httpTask, String path, Map<String, String> requestData) {
        LoginedUser user = getLoginedUser();
        // Nothing is sent when there is no task.
        if (httpTask == null || user == null) {
            return;
        }
        // The URL is the user's site base followed by path, for example base +
        // "/mydoc/collectDoc.htm".
        httpTask.execute(new Params(user.getTicket()),
                new Params(user.getWebsiteConfig().getEtohUrl() + path), new Params(requestData));
    }

    /** 去作业 */
    public void gotoZXZY() {
        startActivity(new Intent(this, MyHomeworkActivity.class));
    }

    /** 去口语作业 */
    public void gotoKYZY() {
        startActivity(new Intent(this, MySpokenworkActivity.class));
    }

    /**
     * url追加参数
     */
    public String appendParam(String url, String name, Object value) {
        if (url == null) {
            return null;
        }
        // Only the value is URI-encoded and a null value becomes empty. For example,
        // appendParam("a.htm?x=1", "q", "a b") returns "a.htm?x=1&q=a%20b".
        String param = name + "=" + (value == null ? "" : Uri.encode(String.valueOf(value)));
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    /**
     * 上传个人封面：把拍照结果作为新封面
     */
    public void uploadUserCoverImage(Callback2 callback) {
        // Uses the photo stored in result by the camera flow and returns when there is none.
        if (result == null || result.getValue() == null) {
            return;
        }
        String path = result.getValue().toString();
        LoginedUser user = getLoginedUser();
        if (user != null) {
            // Sets the cover on the in-memory user only; the last-login cache is not written here.
            user.setCoverImageUrl(path);
        }
        if (callback != null) {
            callback.callback(path);
        }
    }

    /**
     * 按"宽,高"的图片信息设置ImageView尺寸（最大宽度为屏幕一半）
     */
    public void setImageWH(String picsTip, ImageView imageView) {
        if (Validators.isEmpty(picsTip) || imageView == null) {
            return;
        }
        // Accepts a comma, 'x' or '*' as the separator, for example "800,600" or "800x600".
        String[] wh = picsTip.split("[,x\\*]");
        if (wh.length < 2) {
            return;
        }
        try {
            float w = Float.parseFloat(wh[0].trim());
            float h = Float.parseFloat(wh[1].trim());
            // Zero or negative sizes leave the view unchanged.
            if (w <= 0 || h <= 0) {
                return;
            }
            int maxW = getResources().getDisplayMetrics().widthPixels / 2;
            // Width is capped at half the screen and height keeps the ratio. On a 1080px screen,
            // "800,600" gives width 540 and height 600 × 540 / 800 = 405.
            int width = (int) Math.min(w, maxW);
            int height = (int) (h * width / w);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // A view that has no params yet gets new ones.
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            }
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        } catch (NumberFormatException e) {
            LogUtils.debug(TAG, "图片尺寸格式错误：" + picsTip);
        }
    }

    /**
     * 添加到我的文档
     */
    public void collectDocRequest(String docId, String content, DocumentSourceEnum source) {
        // Sends content but no shareId; a null source is sent as an empty string.
        doCollect(docId, content, source == null ? "" : source.name(), null);
    }

    /**
     * 收藏文档到我的文档
     */
    public void collectDocument(String docId, ReportSourceEnum source, String shareId) {
        // Sends shareId but no content; it shares the request and toasts with collectDocRequest.
        doCollect(docId, null, source == null ? "" : source.name(), shareId);
    }

    private void doCollect(String docId, String content, String source, String shareId) {
        LoginedUser user = getLoginedUser();
        if (user == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", user.getUserId());
        map.put("fileId", docId == null ? "" : docId);
        map.put("source", source);
        // Optional keys are left out when null rather than sent empty.
        if (content != null) {
            map.put("content", content);
        }
        if (shareId != null) {
            map.put("shareId", shareId);
        }
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                showToastShort("添加成功");
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort("添加失败");
            }
        });
        requestHttp(task, "/mydoc/collectDoc.htm", map);
    }

    /**
     * 更新通知分类模板：版本变化时全部替换，contentModel不为0时补充下载该模板
     */
    protected void updateNoticeCategoryTemplete(String newVersion, final int contentModel) {
        // Compares the saved template version with the server's newVersion.
        final boolean isNeedUpdate = !getPreferenceModel().getString("notice.templete.version", "").equals(newVersion);
        // The request is skipped only when the version is unchanged and no content model was asked
        // for.
        if (!isNeedUpdate && contentModel == 0) {
            return;
        }
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // The list here is what dataCallback below parsed from the response.
                List<NoticeCategoryTemplete> templetes = (List<NoticeCategoryTemplete>) results.getObject();
                if (templetes == null || templetes.isEmpty()) {
                    return;
                }
                // The saved version is taken from the first template, so the next call compares
                // against what the server returned.
                getPreferenceModel().saveSystemProperties("notice.templete.version", templetes.get(0).getVersion(),
                        Types.STRING);
                // Existing templates are deleted only on a version change; a request made only for
                // contentModel adds to the stored templates.
                if (isNeedUpdate) {
                    DBManager.getNoticeCategoryTempleteDaoAdapter().deleteAllTempletes();
                }
                DBManager.getNoticeCategoryTempleteDaoAdapter().addNoticeCategoryTemplete(
                        templetes.toArray(new NoticeCategoryTemplete[] {}));
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject resultObj) throws JSONException {
                // Runs before successCallback and turns the JSON into the template list.
                return JsonEntityUtils.getNoticeCategoryTempletes(resultObj);
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        // Sent even when 0, which happens when the request is made only for a version change.
        map.put("contentModel", String.valueOf(contentModel));
        requestHttp(task, "/system/notice/getNoticeTemplete.htm", map);
    }
}
