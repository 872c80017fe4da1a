/*
 * Shows a grid of recommended apps that the logged-in user can pin to a quick-entry list, or unpin
 * from it. onCreate builds the grid from the local recommended-app cache, then starts a server
 * task. That task's callback writes each returned app into the cache, clears the in-memory list
 * and runs init again to rebuild the grid. loadLocalData keeps web-type entries and apps whose
 * package is installed, and flags those already in the quick-entry table. Tapping a cell toggles
 * the app in that table and sends a change broadcast, while setupApps is the list shared by the
 * loader and the adapter.
 */
package com.selmelia.weike.android.activity.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.activity.StudyAppActivity;
import com.selmelia.weike.android.asynctask.discover.MyAppTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.StudyBaoFastAddDao;
import com.selmelia.weike.android.db.StudyBaoRecommAppDao;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.StudyBaoFast;
import com.selmelia.weike.android.entity.StudyBaoRecommendApp;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.InitTypeEnum;
import com.selmelia.weike.android.enums.RecommendEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StudyBaoAddAppActivity extends BaseActivity{
    
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.noMoreApp)
    private LinearLayout noMoreApp;
    
    @InjectView(R.id.buttonDownload)
    private Button buttonDownload;
    
    @InjectView(R.id.add_app_grid)
    private MyGridView addAppGrid;
    
    /**
     * Only loadLocalData fills this list, and the adapter reads it by position. Because
     * loadLocalData appends, the list must be cleared before init runs again, or every entry would
     * show twice.
     */
    private List<StudyBaoRecommendApp> setupApps = new ArrayList<StudyBaoRecommendApp>();
    private AppGridAdapter appGridAdapter = null;

    private StudyBaoFastAddDao studyBaoFastAddDao = DBManager.getStudyBaoFastAddDao();
    private StudyBaoRecommAppDao studyBaoRecommAppDao = DBManager.getStudyBaoRecommAppDao();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studybao_app_add);
        init();
        // The cached data is shown first so the grid appears at once; the server result then
        // refreshes it through the callback.
        loadServerData();
    }

    /**
     * 从服务器获取推荐应用，存入本地缓存后重新载入
     */
    @SuppressWarnings("unchecked")
    private void loadServerData() {
        MyAppTask myAppTask = new MyAppTask(this, false, EventTypeEnum.PAGE_STATIC.getValue(), null);
        myAppTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The task's result object is cast to a list of maps keyed by field name, and each
                // value is cast to String. A non-string value for any key throws
                // ClassCastException inside the callback.
                for (HashMap<String, Object> map : (List<HashMap<String, Object>>) results.getObject()) {
                    StudyBaoRecommendApp app = new StudyBaoRecommendApp();
                    app.setObjectId((String) map.get("id"));
                    app.setObjectName((String) map.get("appName"));
                    app.setObjectIconUrl((String) map.get("appPic"));
                    app.setObjectRemark((String) map.get("remark"));
                    app.setAppPackage((String) map.get("appPackage"));
                    app.setAppUrl((String) map.get("appUrl"));
                    app.setDownloadUrl((String) map.get("downloadUrl"));
                    app.setLoginParam((String) map.get("loginParam"));
                    app.setAppFixedValue((String) map.get("appFixedValue"));
                    // Every app from the server is stored with the CLIENT init type, so on reload
                    // it goes through the installed-package check, not the web branch.
                    app.setInitType(InitTypeEnum.CLIENT.getValue());
                    studyBaoRecommAppDao.addStudyBaoRecommendApp(getLoginedUser().getUserId(),
                            RecommendEnum.APP.getValue(), app);
                }
                // Cleared here because init calls loadLocalData, which appends to this list.
                setupApps.clear();
                init();
            }
        });
        myAppTask.execute(new Params(getLoginedUser()));
    }
    
    private void init(){
        title.setText("添加应用");
        returnBtn.setVisibility(View.VISIBLE);
        
        //返回
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(StudyBaoAddAppActivity.this, StudyAppActivity.class);
                startActivity(intent);
            }
        });
        
        loadLocalData();

        // With no kept apps, the "no more" panel replaces the grid and no adapter is created. With
        // one or more, a fresh adapter is set on each call.
        if(setupApps.size() == 0){
            noMoreApp.setVisibility(View.VISIBLE);
            addAppGrid.setVisibility(View.GONE);
            
        }else{
            noMoreApp.setVisibility(View.GONE);
            addAppGrid.setVisibility(View.VISIBLE);
            appGridAdapter = new AppGridAdapter(this);
            addAppGrid.setAdapter(appGridAdapter);
        }
        
    }
    /**
     * 载入本地缓存推荐栏目数据
     */
    private void loadLocalData()
    {
        // 从本地加载
        List<StudyBaoRecommendApp> apps = studyBaoRecommAppDao.findStudyBaoRecommendAppList(getLoginedUser().getUserId(), RecommendEnum.APP.getValue(),-1);
        
        // Holds the ids of apps already in the quick-entry table, so each recommended app can be
        // flagged with one set lookup.
        Set<String> appIds = new HashSet<>();
        
        List<StudyBaoFast> fasts = studyBaoFastAddDao.findStudyBaoRecommendList(getLoginedUser().getUserId());
        
        for (StudyBaoFast studyBaoFast : fasts)
        {
            appIds.add(studyBaoFast.getAppId());
        }
        
        List<String> packageNames = ContextUtils.getAllAvilibles(this);
        
        // 排除没有安装的应用
        for (StudyBaoRecommendApp app : apps)
        {
            //初始化类型，认为是网页则展示，不做过滤、安装。
            if(app.getInitType() == InitTypeEnum.WEBVIEW.getValue()){
                // Web-type entries are kept whether or not any package is installed; they are only
                // flagged when already pinned.
                if (appIds.contains(app.getObjectId())) {
                    app.setAddFast(true);
                }
                setupApps.add(app);
                continue;
            }
            // An app is kept only if its package name appears in the list from getAllAvilibles.
            // For example, an app whose package is not installed is silently dropped from the
            // grid.
            boolean isSetup = packageNames.contains(app.getAppPackage());
            if (isSetup)
            {
                if (appIds.contains(app.getObjectId()))
                {
                    app.setAddFast(true);
                }
                setupApps.add(app);
            }
        }
    }
    
    /**
     * The adapter reads the outer setupApps directly. getItem returns null, so cells are resolved
     * by position only.
     */
    private class AppGridAdapter extends BaseAdapter{

        private final Context context;
        public AppGridAdapter(Context context){
            this.context = context;
        }
        
        @Override
        public int getCount() {
            return setupApps.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder = null;
            // A new cell is inflated only when there is no recycled view; a recycled view brings
            // its holder back through the tag.
            if (convertView == null) {
                viewHolder = new GridViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_studybao_item, null);
                viewHolder.appLayout = (RelativeLayout)convertView.findViewById(R.id.appLayout);
                viewHolder.appDel = (ImageView)convertView.findViewById(R.id.appDel);
                viewHolder.appIcon = (ImageView)convertView.findViewById(R.id.appIcon);
                viewHolder.appName = (TextView)convertView.findViewById(R.id.appName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            
            //删除按钮换成添加按钮
            viewHolder.appDel.setImageResource(R.drawable.studybao_app_btn_add);

            final StudyBaoRecommendApp app = (StudyBaoRecommendApp)setupApps.get(position);

            // An empty icon URL falls back to the bundled learning-app icon, and no image load is
            // started.
            if(Validators.isEmpty(app.getObjectIconUrl())){
                viewHolder.appIcon.setImageResource(R.drawable.icon_learing_app);
            }else{
                BitmapUtils.loadImg4Url(StudyBaoAddAppActivity.this, viewHolder.appIcon, app.getObjectIconUrl(), ImageEnums.IMAGE_S);
            }
            
            viewHolder.appName.setText(app.getObjectName());
            
            // A final copy is needed so the click listener toggles the button of this cell.
            final ImageView delBtn = viewHolder.appDel;

            // The button is visible exactly when the app is pinned, so its visibility doubles as
            // the toggle state read on click.
            if(app.isAddFast()){
                delBtn.setVisibility(View.VISIBLE);
            }else{
                delBtn.setVisibility(View.GONE);
            }

            viewHolder.appLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // GONE means not pinned, so a click pins the app. The quick-entry record is
                    // built from the app's id, name, icon URL and package, with the package stored
                    // as its code.
                    if(delBtn.getVisibility() == View.GONE){
                        delBtn.setVisibility(View.VISIBLE);
                        app.setAddFast(true);

                        // 添加快捷入口表
                        StudyBaoFast studyBaoRecommend = new StudyBaoFast();
                        studyBaoRecommend.setAppId(app.getObjectId());
                        studyBaoRecommend.setAppName(app.getObjectName());
                        studyBaoRecommend.setAppLogo(app.getObjectIconUrl());
                        studyBaoRecommend.setCode(app.getAppPackage());
                        studyBaoRecommend.setOwnerUserId(getLoginedUser().getUserId());
                        studyBaoFastAddDao.addStudyBaoRecommend(studyBaoRecommend);
                    }else{
                        // Unpinning deletes the quick-entry row by app id and clears the in-memory
                        // flag, so a redraw of the cell stays consistent.
                        delBtn.setVisibility(View.GONE);
                        app.setAddFast(false);
                        // 从快捷入口表中移除
                        studyBaoFastAddDao.removeStudyBaoRecommendByAppId(app.getObjectId());
                        
                    }
                    
                    // The broadcast is sent after both pinning and unpinning, so receivers of this
                    // action learn of every change.
                    Intent intent = new Intent("action.study.bao.changed");
                    intent.putExtra("appAddChanged", true);
                    context.sendBroadcast(intent);
                    
                }
            });
            
            return convertView;
        }
    }
    
    /**
     * Caches a cell's child views so findViewById runs only when a cell is first inflated.
     */
    private static class GridViewHolder{
        RelativeLayout appLayout;
        ImageView appDel;
        ImageView appIcon;
        TextView appName;
    }

}
