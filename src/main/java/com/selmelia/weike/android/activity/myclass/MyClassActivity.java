/*
 * Shows the logged-in user's classes. It first draws whatever the local class-list table holds for
 * the user, then asks the server for changes, sending the locally stored version. The request's
 * data callback hands the JSON, the user id, the version and both DAOs to JsonEntityUtils; on
 * success the table is read again and the screen is redrawn. Two broadcast receivers, registered
 * in onCreate and unregistered in onDestroy, trigger either a new server request or a plain table
 * reread. setViewShow chooses between the list and two empty-state layouts, and each row opens the
 * class detail screen.
 */
package com.selmelia.weike.android.activity.myclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.MyClazzListDao;
import com.selmelia.weike.android.db.MyClazzListVersionDao;
import com.selmelia.weike.android.entity.MyClazzList;
import com.selmelia.weike.android.entity.MyClazzListVersion;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MyClassActivity extends BaseActivity
{
    /**
     * Both DAOs are static, so they are fetched once when the class loads and shared by every
     * instance of this screen.
     */
    private static MyClazzListDao      myClazzListDao        = DBManager.getMyClazzListDao();
    private static MyClazzListVersionDao myClazzListVersionDao = DBManager.getMyClazzListVersionDao();

    /** 返回 **/
    @InjectView(R.id.returnBtn)
    private RelativeLayout              returnBtn;
    /** 标题 **/
    @InjectView(R.id.title)
    private TextView                    title;
    /** 添加 **/
    @InjectView(R.id.addIv)
    private ImageView                   addIv;
    /** 加入班级 **/
    @InjectView(R.id.intoClassBtn)
    private TextView                    intoClassBtn;
    /** 创建班级 **/
    @InjectView(R.id.createClassBtn)
    private TextView                    createClassBtn;
    /** 班级列表 **/
    @InjectView(R.id.classListView)
    private ListView                    classListView;
    /** 没有班级 **/
    @InjectView(R.id.noResult)
    private RelativeLayout              noResult;
    /** 没有班级 **/
    @InjectView(R.id.noResultText)
    private RelativeLayout              noResultText;
    /** 添加班级入口 **/
    @InjectView(R.id.addClassBtnArea)
    private LinearLayout                addClassBtnArea;
    /** 两个大按钮 **/
    @InjectView(R.id.createClassBtnArea)
    private LinearLayout                createClassBtnArea;

    /**
     * Replaced with a new adapter on each setViewShow call rather than updated in place.
     */
    private ClassAdapter                calssAdapter;
    private BroadcastReceiver           refershReceiver;
    private BroadcastReceiver           iconChangeReceiver;
    /**
     * Reassigned from the table each time the success callback or the icon receiver runs; the
     * adapter receives the list that setViewShow is given.
     */
    private ArrayList<MyClazzList>     clazzList = new ArrayList<MyClazzList> ();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView must come before initReceiver, initView and initData, because the
        // receivers and loaders all touch the injected views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class);
        initReceiver();
        initView();
        initData();
    }

    /** 初始化页面 **/
    private void initView()
    {
        returnBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("我的班级");
        returnBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // The add-class entry is visible only when the map type equals 100; any other value hides
        // it.
        if(this.getLoginedUser().getMapType() != 100){
            addClassBtnArea.setVisibility(View.GONE);
        }else{
            addClassBtnArea.setVisibility(View.VISIBLE);
        }

        // 添加班级入口
        addClassBtnArea.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MyClassActivity.this, MyClassToAddActivity.class);
                startActivity(intent);
            }
        });

        //加入班级
        intoClassBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyClassActivity.this, MyClassSearchAddActivity.class);
                startActivity(intent);
            }
        });

        //创建班级
        createClassBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyClassActivity.this, MyClassCreateActivity.class);
                startActivity(intent);
            }
        });
    }

    /** 初始化数据 **/
    private void initData() {
        //获取本地存储班级列表信息
        List<MyClazzList> list = myClazzListDao.getAllClassList(getLoginedUser().getUserId());
        // With no local rows, nothing is drawn yet and the request goes out with an empty version.
        if(list == null || list.isEmpty()){
            getClassList("");
        }else{
            // Cached rows are drawn at once; the request that follows redraws the list only if it
            // succeeds.
            setViewShow((ArrayList<MyClazzList>) list);
            //再联网拉取最新的列表
            List<MyClazzListVersion> versionList = myClazzListVersionDao.getClassVersionList(getLoginedUser().getUserId());
            if(versionList == null || versionList.isEmpty()){
                getClassList("");
            }else{
                // Only the first stored version row is sent, even if the DAO returns several.
                getClassList(versionList.get(0).getVersion());
            }
        }
    }


    /**
     * The callbacks run in this order: the data callback parses the response and writes through
     * the DAOs, then success or failure runs. The screen is always drawn from the table, never
     * from the returned Results.
     */
    private void getClassList(final String localVersion){

        BaseHttpTask task = new BaseHttpTask(MyClassActivity.this,false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // Rereading the table picks up whatever JsonEntityUtils stored from the response.
                clazzList = (ArrayList<MyClazzList>) myClazzListDao.getAllClassList(getLoginedUser().getUserId());
                setViewShow(clazzList);

                // Tells other screens listening for ACTION_CLAZZ_CHANGE that the class list was
                // refreshed.
                Intent intent = new Intent(Constants.ACTION_CLAZZ_CHANGE);
                sendBroadcast(intent);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure the message is shown in a toast, and the list already on screen stays
                // as it was.
                ToastUtils.displayTextLong(MyClassActivity.this,"发送失败："+results.getMessage());
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject object) throws JSONException {
                return JsonEntityUtils.getMyClassList(object, getLoginedUser().getUserId(),localVersion,
                        myClazzListDao, myClazzListVersionDao);
            }
        });

        // execute takes three Params in this order: the user's ticket, the full request URL and
        // the form fields.
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getUserGroupList.htm";
        Params urlParams = new Params(url);
        Map<String,String> requestParams = new HashMap<String,String>();
        requestParams.put("userId", getLoginedUser().getUserId());
        // The same localVersion is passed to the data callback, so parsing and the request use one
        // value.
        requestParams.put("version", localVersion);
        requestParams.put("osVersion", Build.VERSION.RELEASE);
        requestParams.put("netType", AppConstants.netType);
        task.execute(params, urlParams, new Params(requestParams));
        LogUtils.info("info.out", "已经执行了");

    }

    /**
     * A non-empty list shows the ListView with a new adapter. An empty list shows a text-only
     * empty view unless the map type is 100; then it shows the larger empty view, whose create
     * area appears for teachers, is hidden for students and is left unchanged for any other user
     * type.
     */
    private void setViewShow(ArrayList<MyClazzList> list){
        if(!Validators.isEmpty(list)){
            noResult.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
            classListView.setVisibility(View.VISIBLE);
            calssAdapter = new ClassAdapter(list);
            classListView.setAdapter(calssAdapter);
        }else{
            if(this.getLoginedUser().getMapType() != 100){
                noResult.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
                classListView.setVisibility(View.GONE);
            }else{
                noResult.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                classListView.setVisibility(View.GONE);
                if (getLoginedUser().getUserType() == UserType.STUDENT) {
                    createClassBtnArea.setVisibility(View.GONE);
                } else if (getLoginedUser().getUserType() == UserType.TEACHER) {
                    createClassBtnArea.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initReceiver()
    {

        // A refresh broadcast always requests with an empty version, not the stored one.
        refershReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                getClassList("");
            }
        };

        // An icon-change broadcast only rereads the local table and redraws; it makes no network
        // request.
        iconChangeReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                clazzList = (ArrayList<MyClazzList>) myClazzListDao.getAllClassList(getLoginedUser().getUserId());
                setViewShow(clazzList);
            }
        };

        ReceiverUtils.registerReceiver(this, refershReceiver, Constants.ACTION_REFERSH_MY_CLASSlIST);
        ReceiverUtils.registerReceiver(this, iconChangeReceiver, Constants.ACTION_ICON_MY_CLASSlIST);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both receivers are removed here, matching the two registrations in initReceiver.
        ReceiverUtils.unregisterReceiver(this, refershReceiver);
        ReceiverUtils.unregisterReceiver(this, iconChangeReceiver);
    }

    /** 班级 列表适配器 **/
    private class ClassAdapter extends BaseAdapter {
        /**
         * This field is separate from the activity's clazzList; the constructor replaces the empty
         * list created here with the one passed in.
         */
        private ArrayList<MyClazzList> clazzList = new ArrayList<MyClazzList> ();

        public ClassAdapter(ArrayList<MyClazzList> clazzList) {
            this.clazzList = clazzList;
        }

        @Override
        public int getCount() {
            return this.clazzList.size();
        }

        @Override
        public Object getItem(int paramInt) {
            // getItem and getItemId return placeholders; taps are handled by the listener on each
            // row's itemLayout, not through the ListView's item click.
            return null;
        }

        @Override
        public long getItemId(int paramInt) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder in the tag, so only new rows are
            // inflated and looked up.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(MyClassActivity.this).inflate(R.layout.listview_item_my_class, null);
                holder = new ViewHolder();
                holder.leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
                holder.noFullLine = view.findViewById(R.id.noFullLine);
                holder.fullLine = view.findViewById(R.id.fullLine);
                view.setTag(holder);
            }
            //最后一行的处理
            if (index + 1 == clazzList.size()) {
                holder.noFullLine.setVisibility(View.GONE);
                holder.fullLine.setVisibility(View.VISIBLE);
            } else {
                holder.noFullLine.setVisibility(View.VISIBLE);
                holder.fullLine.setVisibility(View.GONE);
            }

            final MyClazzList clazz = clazzList.get(index);

            holder.name.setText(clazz.getClassName());

            ImageView leftIcon = holder.leftIcon;
            // When the class has a head image URL, it is loaded as a small class avatar; otherwise
            // the current skin's default class logo is used.
            if(clazz != null && !TextUtils.isEmpty(clazz.getClassHead())){
                BitmapUtils.loadImg4Url(MyClassActivity.this, leftIcon, clazz.getClassHead(),
                        ImageEnums.AVATAR_SMALL_CLASS);
            }else{
                leftIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.class_list_logo));
            }

            // The listener is set on every bind, so a recycled row opens the class it currently
            // shows rather than the one it was first built for.
            holder.itemLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View paramView)
                {
                    Intent intent = new Intent();
                    intent.setClass(MyClassActivity.this, MyClassInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // MyClassInfoActivity receives the class under the keys class_id and
                    // class_name.
                    bundle.putString("class_id", clazz.getClassId());
                    bundle.putString("class_name", clazz.getClassName());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });

            return view;
        }

    }



    /**
     * Holds the row's subviews after the first findViewById lookups and is stored in the row's tag
     * for reuse.
     */
    private class ViewHolder {
        RelativeLayout itemLayout;
        ImageView leftIcon;
        TextView name;
        View noFullLine;
        View fullLine;
    }
}
