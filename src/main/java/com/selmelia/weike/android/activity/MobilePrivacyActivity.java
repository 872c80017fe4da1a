/*
 * Shows three privacy switches that control visibility to teachers, parents and friends, and keeps
 * them in step with the server and a cached MobilePrivacy stored under "mobile_privacy" plus the
 * user id. onCreate reads the user type, hides all three boxes, wires their clicks, then calls
 * getSettingData. That method fills the boxes from the cache or from a server request, then calls
 * checkBox, which reveals the boxes and tip texts that suit the role. Each click records the box's
 * new state in its tag before modifySettingData sends it. Success updates the cache; failure uses
 * the tag to put the box back.
 */
package com.selmelia.weike.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.MobilePrivacy;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 隐私设置
 */
public class MobilePrivacyActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.cb_teacher)
    private CheckBox teacherCheckBox;

    @InjectView(R.id.cb_parent)
    private CheckBox parentCheckBox;

    @InjectView(R.id.cb_friend)
    private CheckBox friendCheckBox;

    @InjectView(R.id.tv_teacher_tip)
    private TextView teacherTipTextView;

    @InjectView(R.id.tv_parent_tip)
    private TextView parentTipTextView;

    /**
     * Read once in onCreate; getSettingData, its callback and checkBox all branch on its numeric
     * value, so it must be set before getSettingData runs.
     */
    private UserType userType;

    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobileprivacy);

        userType = getLoginedUser().getUserType();

        // All three boxes start hidden and only checkBox shows them, so nothing can be toggled
        // until the initial state has been filled in.
        initWidgits();

        initEvents();

        getSettingData();
    }

    private void initWidgits() {
        teacherCheckBox.setVisibility(View.GONE);
        parentCheckBox.setVisibility(View.GONE);
        friendCheckBox.setVisibility(View.GONE);

        // 主题
        title.setText("隐私");
        // 返回
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });
    }

    private void initEvents() {
        teacherCheckBox.setOnClickListener(this);
        parentCheckBox.setOnClickListener(this);
        friendCheckBox.setOnClickListener(this);

    }

    /**
     * A cache hit fills the boxes with no request; a miss fetches the settings and writes them to
     * the cache, so later visits to this screen take the cached branch.
     */
    public void getSettingData() {
        Object obj = CacheUtils.getObjectFromCache("mobile_privacy" + getLoginedUser().getUserId());
        if (null == obj) {
            BaseHttpTask task = new BaseHttpTask(this.context, true);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(Results rs) {
                    Map<String, Object> map = (Map<String, Object>) rs.getObject();
                    MobilePrivacy mobilePrivacy = new MobilePrivacy();
                    // The code's own labels mark 2 as teacher and 3 as parent. For 2 the cached
                    // teacherVisible is forced true instead of read from the response; any other
                    // value leaves it at MobilePrivacy's default.
                    if (userType.getValue() == 2) {
                        mobilePrivacy.setTeacherVisible(true);
                    } else if (userType.getValue() == 3) {
                        mobilePrivacy.setTeacherVisible((Boolean) map.get("teacherVisible"));
                    }
                    mobilePrivacy.setParentVisible((Boolean) map.get("parentVisible"));
                    mobilePrivacy.setFriendVisible((Boolean) map.get("friendVisible"));
                    // The cache is written before the boxes are set, so it holds the server state
                    // even if setting the boxes throws.
                    CacheUtils.setObjectToCache("mobile_privacy" + getLoginedUser().getUserId(), mobilePrivacy);

                    // The teacher box is left untouched for type 2 because checkBox keeps it
                    // hidden for that role.
                    if (userType.getValue() != 2) {
                        teacherCheckBox.setChecked((Boolean) map.get("teacherVisible"));
                    }
                    parentCheckBox.setChecked((Boolean) map.get("parentVisible"));
                    friendCheckBox.setChecked((Boolean) map.get("friendVisible"));
                    checkBox();
                }

            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Results rs) {
                    ToastUtils.displayTextShort(context, "获取隐私：" + rs.getMessage());
                }
            });

            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    // Whatever this returns becomes rs.getObject() in the success callback, which
                    // casts it to a Map with Boolean "teacherVisible", "parentVisible" and
                    // "friendVisible" entries.
                    return JsonEntityUtils.getMobilePrivacy(jsonObject);
                }
            });

            // Every request in this document passes the ticket, the URL and the form map as three
            // Params, in that order.
            Params params = new Params(getLoginedUser().getTicket());

            String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/setting/privacy.htm";
            Params p = new Params(url);

            Map<String, String> requestMap = new HashMap<String, String>();
            requestMap.put("userId", getLoginedUser().getUserId());
            Params p2 = new Params(requestMap);

            task.execute(params, p, p2);

        } else {
            MobilePrivacy privacy = (MobilePrivacy) obj;
            LogUtils.debug("debug.out", "缓存信息：老师 " + privacy.isTeacherVisible() + " 家长 " + privacy.isParentVisible() + " 好友 " + privacy.isFriendVisible());
            if (userType.getValue() != 2) {
                teacherCheckBox.setChecked(privacy.isTeacherVisible());
            }
            parentCheckBox.setChecked(privacy.isParentVisible());
            friendCheckBox.setChecked(privacy.isFriendVisible());
            checkBox();
        }
    }

    /**
     * key is one of the three setting names and value is "1" or "0", matching isSelect. The cache
     * is updated only if an entry already exists; otherwise nothing is stored, and the next
     * getSettingData fetches from the server.
     */
    public void modifySettingData(final String key, final String value, final boolean isSelect) {
        BaseHttpTask task = new BaseHttpTask(this.context, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results rs) {
                MobilePrivacy mobilePrivacy = (MobilePrivacy) CacheUtils.getObjectFromCache("mobile_privacy" + getLoginedUser().getUserId());
                if (null != mobilePrivacy) {
                    if ("teacherVisible".equals(key)) {
                        mobilePrivacy.setTeacherVisible(isSelect);
                    } else if ("parentVisible".equals(key)) {
                        mobilePrivacy.setParentVisible(isSelect);
                    } else if ("friendVisible".equals(key)) {
                        mobilePrivacy.setFriendVisible(isSelect);
                    }
                    CacheUtils.setObjectToCache("mobile_privacy" + getLoginedUser().getUserId(), mobilePrivacy);
                }
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results rs) {
                ToastUtils.displayTextShort(context, "修改隐私：" + rs.getMessage());
                // onClick stored the new checked state in the tag before sending. Negating it
                // restores the previous state: a parent box checked by the user gets tag true, and
                // if the request fails it is set unchecked again. setChecked does not fire the
                // click listener, so the revert sends no new request.
                if ("teacherVisible".equals(key)) {
                    teacherCheckBox.setChecked(!(Boolean) teacherCheckBox.getTag());
                } else if ("parentVisible".equals(key)) {
                    parentCheckBox.setChecked(!(Boolean) parentCheckBox.getTag());
                } else if ("friendVisible".equals(key)) {
                    friendCheckBox.setChecked(!(Boolean) friendCheckBox.getTag());
                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // The raw response is returned unchanged; the success callback ignores it and
                // relies on the stored key and isSelect.
                return jsonObject;
            }
        });

        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/setting/modifyPrivacy.htm";
        Params p = new Params(url);
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("key", key);
        requestMap.put("value", value);
        requestMap.put("userId", getLoginedUser().getUserId());
        Params p2 = new Params(requestMap);
        task.execute(params, p, p2);

    }

    @Override
    public void onClick(View view) {

        // A CheckBox toggles itself before its click listener runs, so isChecked already gives the
        // state the user chose.
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
        case R.id.cb_teacher:
            // The tag has to be set before the request starts because the fail callback reads it
            // to revert.
            teacherCheckBox.setTag(checked);
            if (checked) {
                modifySettingData("teacherVisible", "1", true);
            } else {
                modifySettingData("teacherVisible", "0", false);
            }
            break;
        case R.id.cb_parent:
            parentCheckBox.setTag(checked);
            if (checked) {
                modifySettingData("parentVisible", "1", true);
            } else {
                modifySettingData("parentVisible", "0", false);
            }
            break;
        case R.id.cb_friend:
            friendCheckBox.setTag(checked);
            if (checked) {
                modifySettingData("friendVisible", "1", true);
            } else {
                modifySettingData("friendVisible", "0", false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Parent and friend boxes are shown for every role. The teacher box and both tip texts depend
     * on the type; any other value leaves the teacher box hidden and the tips as the layout sets
     * them.
     */
    public void checkBox() {

        parentCheckBox.setVisibility(View.VISIBLE);
        friendCheckBox.setVisibility(View.VISIBLE);

        switch (userType.getValue()) {
        case 2: // 教师
            LogUtils.debug("debug.out", "角色:老师");
            teacherCheckBox.setVisibility(View.GONE);
            teacherTipTextView.setText(getResources().getString(R.string.teacher_teacher_tip));
            parentTipTextView.setText(getResources().getString(R.string.teacher_parent_tip));
            break;
        case 3: // 家长
            LogUtils.debug("debug.out", "角色:家长");
            teacherCheckBox.setVisibility(View.VISIBLE);
            teacherTipTextView.setText(getResources().getString(R.string.parent_teacher_tip));
            parentTipTextView.setText(getResources().getString(R.string.parent_parent_tip));
            break;
        default:
            break;
        }
    }

}
