/*
 * Shows the logged-in user's recommended learning apps as one list, with an installed section
 * followed by a not-installed section. On creation the recommendations are read from the local
 * database, sorted by checking each package name against the device's package list, and merged
 * into eduApps, which the adapter renders by position. When the list is non-empty, a broadcast
 * receiver is registered in onResume and unregistered in onDestroy. On package add or remove it
 * moves the matching app between the two sections and refreshes the adapter. Each row offers
 * launch or download according to its state, and tapping the row opens the details screen for that
 * app id.
 */
package com.selmelia.weike.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.StudyBaoRecommAppDao;
import com.selmelia.weike.android.entity.StudyBaoRecommendApp;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.InitTypeEnum;
import com.selmelia.weike.android.enums.RecommendEnum;
import com.selmelia.weike.android.model.UserLogModel;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyAppActivity extends BaseActivity {

    private static final String TAG = "StudyAppActivity";

    @InjectView(R.id.returnBtn)
    private RelativeLayout    returnBtn;

    // 栏目标题
    @InjectView(R.id.title)
    private TextView          title;

    /** 可用应用列表 */
    @InjectView(R.id.appArea)
    private ListView          appArea;

    /**
     * Created only when eduApps is non-empty, so it is null on the empty-list path.
     */
    private MyAppListAdapter  myAppListAdapter;
    /**
     * Created only alongside the adapter; staying null is how onResume and onDestroy know to skip
     * registering and unregistering.
     */
    private BroadcastReceiver bootReceiver;
    /**
     * Combined list the adapter reads by position: all installed entries first, then all
     * uninstalled ones, rebuilt from the two section lists after each change.
     */
    private List<StudyBaoRecommendApp> eduApps = new ArrayList<StudyBaoRecommendApp>();
    /**
     * Installed section; the entry whose showTitle is true draws the "已安装" header row.
     */
    List<StudyBaoRecommendApp> isSetupApps = new ArrayList<StudyBaoRecommendApp>();
    /**
     * Not-installed section; the entry whose showTitle is true draws the "未安装" header row.
     */
    List<StudyBaoRecommendApp> noSetupApps = new ArrayList<StudyBaoRecommendApp>();

    @InjectView(R.id.no_recomm)
    private TextView noRecomm;

    private StudyBaoRecommAppDao studyBaoRecommAppDao = DBManager.getStudyBaoRecommAppDao();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWidget uses this layout's views, so it must run after the content view is set.
        setContentView(R.layout.activity_more_app);
        initWidget();

    }

    /**
     * The list is loaded first because the size of eduApps decides whether the list, the empty
     * message, the adapter and the receiver are set up.
     */
    private void initWidget() {

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setVisibility(View.VISIBLE);
        title.setText("学习应用");

        // 更多应用
        loadLocalAppList();

        // With no recommendations, only the empty message is shown, and no adapter or receiver is
        // created.
        if (eduApps.size() == 0) {
            noRecomm.setVisibility(View.VISIBLE);
            appArea.setVisibility(View.GONE);
        } else {
            noRecomm.setVisibility(View.GONE);
            appArea.setVisibility(View.VISIBLE);
            myAppListAdapter = new MyAppListAdapter(StudyAppActivity.this);
            appArea.setAdapter(myAppListAdapter);
            // Keeps the two sections in step with installs and uninstalls made while this screen
            // exists, for example through the download button.
            bootReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                        // Package broadcasts carry a data URI such as "package:com.example.app",
                        // which is why notifyDataChanged compares against "package:" plus the
                        // stored package.
                        String packageName = intent.getDataString();
                        LogUtils.debug(TAG, "安装了 :" + packageName);
                        notifyDataChanged(packageName, true);
                    } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        String packageName = intent.getDataString();
                        LogUtils.debug(TAG, "卸载了 :" + packageName);
                        notifyDataChanged(packageName, false);
                    }
                    LogUtils.debug(TAG, "更多应用页面--应用状态变更");
                }
            };
        }

    }

    /**
     * Moves the CLIENT-type app whose package matches from one section list to the other, fixes
     * which entries carry a section header, rebuilds eduApps and refreshes the list. Only called
     * from the receiver, which exists only when the adapter does.
     */
    public void notifyDataChanged(String appPackageName, boolean isSetup) {

        // 安装成功
        if (isSetup) {
            for (int i = 0; i < noSetupApps.size(); i++) {
                StudyBaoRecommendApp app = noSetupApps.get(i);
                // WEBVIEW-type entries are always counted as installed at load time, so only
                // CLIENT entries are matched here.
                if (app.getInitType() == InitTypeEnum.CLIENT.getValue()) {
                    if (appPackageName.equals("package:" + app.getAppPackage())) {
                        app.setSetup(true);
                        // If the moving app was the header of the not-installed section, the next
                        // entry takes over the header. For example, with [A(title), B, C] and A
                        // installed, B gets the title and the section becomes [B(title), C].
                        if (app.isShowTitle() && noSetupApps.size() > 1) {
                            noSetupApps.get(1).setShowTitle(true);
                        }
                        // The moved app becomes the installed header only if that section was
                        // empty.
                        if (isSetupApps.size() == 0) {
                            app.setShowTitle(true);
                        } else {
                            app.setShowTitle(false);
                        }
                        isSetupApps.add(app);
                        // Removing during the loop is safe only because the loop breaks right
                        // after.
                        noSetupApps.remove(app);
                        break;
                    }
                }

            }
        }
        // 删除成功
        else {
            for (int i = 0; i < isSetupApps.size(); i++) {
                StudyBaoRecommendApp app = isSetupApps.get(i);
                if (app.getInitType() == InitTypeEnum.CLIENT.getValue()) {
                    if (appPackageName.equals("package:" + app.getAppPackage())) {
                        app.setSetup(false);
                        // Appended before the size check, so a size of 1 means this app is now the
                        // only uninstalled entry.
                        noSetupApps.add(app);
                        if (app.isShowTitle() && isSetupApps.size() > 1) {
                            isSetupApps.get(1).setShowTitle(true);
                        }

                        // 该应用是未安装列表中唯一的一项时显示标题
                        if (noSetupApps.size() == 1) {
                            app.setShowTitle(true);
                        } else {
                            app.setShowTitle(false);
                        }
                        isSetupApps.remove(app);

                        break;
                    }
                }
            }
        }
        // Rebuilt in the same installed-then-uninstalled order used at load, so each header stays
        // at the top of its section.
        eduApps.clear();
        eduApps.addAll(isSetupApps);
        eduApps.addAll(noSetupApps);
        myAppListAdapter.notifyDataSetChanged();
    }

    /**
     * Fills isSetupApps, noSetupApps and eduApps. It runs once from initWidget, appending to lists
     * that start empty.
     */
    private void loadLocalAppList() {
        List<StudyBaoRecommendApp> apps = studyBaoRecommAppDao.findStudyBaoRecommendAppList(getLoginedUser().getUserId(),RecommendEnum.APP.getValue(),-1);
        int i = 0;
        int j = 0;
        // 获取所有应用包名
        List<String> packageNames = ContextUtils.getAllAvilibles(this);
        for (StudyBaoRecommendApp app : apps) {

            // WEBVIEW-type apps count as installed without a package check; other types are
            // installed only if their package appears in packageNames.
            boolean isNative = app.getInitType() == InitTypeEnum.WEBVIEW.getValue();
            boolean isSetup = false;
            if (isNative) {
                isSetup = true;
            } else {
                isSetup = packageNames.contains(app.getAppPackage());
            }

            // 已安装
            if (isSetup) {
                // i and j count entries per section, so only the first of each gets the header.
                // For example, with apps X(installed), Y(not), Z(installed), X and Y get showTitle
                // and Z does not.
                if (i == 0) {
                    app.setShowTitle(true);
                }
                i++;
                isSetupApps.add(app);
                app.setSetup(true);

            }
            // 未安装
            else {
                if (j == 0) {
                    app.setShowTitle(true);
                }
                j++;
                noSetupApps.add(app);
            }

        }
        // Installed entries come first so the two headers split the list into two contiguous
        // blocks.
        eduApps.addAll(isSetupApps);
        eduApps.addAll(noSetupApps);

    }

    /**
     * 已装应用成员初始化
     * @return ViewHolder
     */
    private ViewHolder getAllView(View convertView) {
        // Looks up the row's children once per inflated view; the result is kept as the view's tag
        // for reuse.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.appLayout = (LinearLayout) convertView.findViewById(R.id.appLayout);
        viewHolder.appDownloadStatus = (TextView) convertView.findViewById(R.id.app_download_status);
        viewHolder.appDownloadStatusLine = convertView.findViewById(R.id.app_download_status_line);
        viewHolder.appLogo = (ImageView) convertView.findViewById(R.id.app_logo);
        viewHolder.appName = (TextView) convertView.findViewById(R.id.app_name);
        viewHolder.appContent = (TextView) convertView.findViewById(R.id.app_content);
        viewHolder.appAction = (Button) convertView.findViewById(R.id.app_action);
        return viewHolder;
    }

    /**
     * 显示列表信息的实体对象
     */
    private class ViewHolder {

        LinearLayout appLayout;

        TextView     appDownloadStatus;

        View         appDownloadStatusLine;

        ImageView    appLogo;

        TextView     appName;

        TextView     appContent;

        Button       appAction;

    }

    /**
     * Renders eduApps rows and wires each row's action button and row tap to the app at that
     * position.
     */
    private class MyAppListAdapter extends BaseAdapter {

        private final Context context;

        public MyAppListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return eduApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled, so a new view is inflated and tagged only when none is supplied.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_my_app, null);
                viewHolder = getAllView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final StudyBaoRecommendApp app = eduApps.get(position);
            final String appId = app.getObjectId();
            final String appName = app.getObjectName();
            final String appContent = app.getObjectRemark();
            final String appLogo = app.getObjectIconUrl();
            final String appPackageName = app.getAppPackage();
            final String appUrl = app.getAppUrl();
            final String appDownloadUrl = app.getDownloadUrl();

            final boolean isSetup = app.isSetup();
            boolean showTitle = app.isShowTitle();

            // Icon source: an empty value uses the default drawable, a value starting with "app_"
            // is looked up as a drawable resource by that name, and anything else is loaded as an
            // image URL.
            if (Validators.isEmpty(appLogo)) {
                viewHolder.appLogo.setImageResource(R.drawable.icon_learing_app);
            } else {
                if (appLogo.startsWith("app_")) {
                    int resId = getResources().getIdentifier(appLogo, "drawable", "com.selmelia.weike");
                    viewHolder.appLogo.setImageResource(resId);
                } else {
                    BitmapUtils.loadImg4Url(StudyAppActivity.this, viewHolder.appLogo, appLogo, ImageEnums.IMAGE_S);
                }

            }

            viewHolder.appName.setText(appName);

            viewHolder.appContent.setText(appContent);

            // Visibility, text and listener are set on every call because a recycled row may still
            // show another app's state.
            if (isSetup) {
                if (showTitle) {
                    viewHolder.appDownloadStatus.setVisibility(View.VISIBLE);
                    viewHolder.appDownloadStatusLine.setVisibility(View.VISIBLE);
                    viewHolder.appDownloadStatus.setText("已安装");
                } else {
                    viewHolder.appDownloadStatus.setVisibility(View.GONE);
                    viewHolder.appDownloadStatusLine.setVisibility(View.GONE);
                }
                viewHolder.appAction.setText("启动");
                // Launches the app with its loginParam and appFixedValue in the map; the final
                // flag passed to startApp is true for WEBVIEW-type apps and false otherwise.
                viewHolder.appAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("loginParam", app.getLoginParam());
                        map.put("appFixedValue", app.getAppFixedValue());

                        if (app.getInitType() == InitTypeEnum.WEBVIEW.getValue()) {
                            startApp(StudyAppActivity.this, appId, appPackageName, appUrl, null, map, null, true);
                        } else {
                            startApp(StudyAppActivity.this, appId, appPackageName, appUrl, null, map, null, false);
                        }
                    }
                });
            } else {
                if (showTitle) {
                    viewHolder.appDownloadStatus.setVisibility(View.VISIBLE);
                    viewHolder.appDownloadStatusLine.setVisibility(View.VISIBLE);
                    viewHolder.appDownloadStatus.setText("未安装");
                } else {
                    viewHolder.appDownloadStatus.setVisibility(View.GONE);
                    viewHolder.appDownloadStatusLine.setVisibility(View.GONE);
                }

                viewHolder.appAction.setText("安装");
                viewHolder.appAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the download for the current user and app, then opens the download
                        // URL with a VIEW intent. If startActivity throws, for example when no
                        // activity handles the URI, a short toast is shown.
                        UserLogModel userLogModel = new UserLogModel(getLoginedUser().getWebsiteConfig());
                        userLogModel.logDownload(getLoginedUser().getTicket(), getLoginedUser().getUserId(), appId);
                        Uri uri = Uri.parse(appDownloadUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(it);
                        } catch (Exception e) {
                            ToastUtils.displayTextShort(context, "下载地址跳转失败！");
                        }
                    }
                });

            }

            // Tapping anywhere on the row opens AppDetailsActivity with the app id under the key
            // "appId".
            viewHolder.appLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(StudyAppActivity.this, AppDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("appId", appId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The receiver is registered here rather than in initWidget, so registration happens on
        // every resume when it exists.
        if (bootReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package added and removed broadcasts carry a package: data URI, so the filter must
            // declare that scheme to match them.
            filter.addDataScheme("package");
            registerReceiver(bootReceiver, filter);
        }

    }

    protected void onPause() {
        LogUtils.debug(TAG, "onPause");
        super.onPause();
    }

    protected void onDestroy() {
        LogUtils.debug(TAG, "onDestroy");
        // Unregistered only when it was created, that is, when the list was non-empty.
        if (bootReceiver != null) {
            unregisterReceiver(bootReceiver);
        }

        super.onDestroy();
    }
}
