/*
 * Lets a parent view and change each child's eye-protection settings: an on/off switch and a
 * reminder interval chosen from EyeHelper.INTERVAL_LIST, read and saved through three HTTP
 * endpoints. onCreate prepares the child list and selects the first child, then initView calls
 * getEyeSwitch to fill the controls. Tapping the checkbox calls modifyEyeSwitch, and picking a
 * wheel entry calls modifyEyeInterval. With several children, a popup list changes childId and
 * queries again. The last* fields hold the last state the server confirmed, so a failed query or
 * save can put the screen back.
 */
package com.selmelia.weike.android.activity.eyeprotect;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.EyeInterval;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.helper.EyeHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.interfaces.NoDoubleClickListener;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.popupwindow.OfficePopupWindowUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EyeProtectActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@InjectView(R.id.edittext)
	private TextView editText;                        //选择的孩子名字
	@InjectView(R.id.cbEyeProtect)
	private CheckBox cbEyeProtect;                    //是否开启护眼模式
	@InjectView(R.id.eyeTimeTv)
	private TextView eyeTimeTv;                       //设置时间 分钟单位
	@InjectView(R.id.imageArea)
	private ImageView imageArea;                      //选择器下拉框箭头
	@InjectView(R.id.rootLayout)
	private LinearLayout rootLayout;
	@InjectView(R.id.childArea)
	private LinearLayout childArea;                   //家长有多孩子 popupwindow按钮
	@InjectView(R.id.eyeTimeLl)
	private LinearLayout eyeTimeLl;                   //保护眼睛 设置时间 popupwindow按钮
	@InjectView(R.id.eyeControlRl)
	private RelativeLayout eyeControlRl;              //保护眼睛 是否开启隐藏或者显示
	@InjectView(R.id.timeSelectRl)
	private RelativeLayout timeSelectRl;              //时间设置popupwindow
	@InjectView(R.id.childTitle)
	private TextView childTitle;                      //没有孩子时显示的标题
	@InjectView(R.id.noDataTv)                        //没有获取到孩子
	private TextView noDataTv;
	/**
	 * Replaced in initData by the logged-in user's list. The popup adapter reads this list
	 * directly, so its contents set the popup rows.
	 */
	private List<Student> childList = new ArrayList<Student>();
	
	/**
	 * Index into EyeHelper.INTERVAL_LIST of the shown interval. -1 means nothing has been chosen
	 * yet, and it is handed as is to the wheel chooser.
	 */
	private int selectPosition = -1;                   //选择默认状态
	/**
	 * Position last confirmed by the server. It is used to refill the interval text when switching
	 * children fails.
	 */
	private int lastSelectPosition = -1;
	
	/**
	 * Set to 2/5 of the screen width in initData and again in initPopupWindow, which sizes the
	 * popup with it. getView later overwrites it after the popup already exists.
	 */
	private int popupWidth;           // 选择孩子popupwindow宽度
	private String childId;           // 家长有多个孩子 选择一个孩子
	private String childName;         // 家长有多个孩子 选择一个孩子
	/**
	 * The last child whose settings query succeeded. A failed query copies these back into childId
	 * and the shown name.
	 */
	private String lastChildId;       // 家长有多个孩子 选择一个孩子
	private String lastChildName;     // 家长有多个孩子 选择一个孩子
    private PopupWindow selectPopupWindow;
    /**
     * 50dp converted to pixels, used only to set the popup's vertical offset.
     */
    private int dp50;
    /**
     * Both flags are set to the same value in onCheckedChanged, so they follow every checkbox
     * change, including setChecked calls made in callbacks.
     */
    private boolean open;          //接口开关状态参数
    private boolean lastOpen;      //接口开关状态 刷新显示
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_eye_protect);
        // The role check comes after setContentView and returns early, so no init step runs for
        // users who are not parents.
        if(getLoginedUser().getUserType()!=UserType.PARENT){
            finish();
            return;
        }
        // initData must run before initView, because initView reads childList.
        initData();
        initTitle();
        initView();
        initEvent();
    }
    private void initData() {
        childList = getLoginedUser().getChildList();
        // For example, a 1080px-wide screen gives 1080*2/5 = 432px.
        popupWidth = (DisplayUtils.getDisplayMetrics().widthPixels) * 2 / 5;
        dp50 = (int) DisplayUtils.getPxByDp(50);
    }
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
		
    }
	
    private void initView() {
        // Visibilities are reset to the default here before the empty and non-empty cases adjust
        // them.
        noDataTv.setVisibility(View.GONE);
        eyeControlRl.setVisibility(View.VISIBLE);
        eyeTimeLl.setVisibility(View.GONE);
		
        // With no children, only the title and the no-data text show, the switch is hidden and no
        // request is sent.
        if(Validators.isEmpty(childList)){ //没有获取到孩子
            noDataTv.setVisibility(View.VISIBLE);
            eyeControlRl.setVisibility(View.GONE);
            childTitle.setVisibility(View.VISIBLE);
            childTitle.setText("护眼模式");
        } else { //孩子有1个或者多个
            // A null first entry gives an empty id and name, so the request then sends an empty
            // studentId.
            childId = childList.get(0) == null ? "" : childList.get(0).getId();
            lastChildId = childId;
            childName = childList.get(0) == null ? "" : childList.get(0).getName();
            lastChildName = childName;
            editText.setText(childName);
			
            childTitle.setVisibility(View.GONE);
            childArea.setVisibility(View.VISIBLE);
            imageArea.setVisibility(View.GONE);
            // The dropdown arrow and popup exist only for two or more children. With one child,
            // childArea gets no click listener.
            if(childList.size() > 1){
                imageArea.setVisibility(View.VISIBLE);
                childArea.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        popupWindowShowing();
                    }
                });
                initPopupWindow();
            }
			
            // isFirst is true, so a failure hides the controls instead of restoring an earlier
            // state.
            getEyeSwitch(true);
        }
    }
	
    private void initEvent() {
        cbEyeProtect.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The click arrives after the toggle, so this is the new state. Storing it in the
                // tag lets the failure callback reverse it.
                boolean checked = ((CheckBox) v).isChecked();
                cbEyeProtect.setTag(checked);
                modifyEyeSwitch(checked);
            }
        });
		
        cbEyeProtect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.debug("zf", "onCheckedChanged---isChecked：" + isChecked);
                open = isChecked;
                lastOpen = open;    // 上次接口成功的结果刷新
            }
        });
		
        timeSelectRl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                OfficePopupWindowUtils.OnPopupItemClick popupItemClick = new OfficePopupWindowUtils.OnPopupItemClick() {
                    @Override
                    public void onClick(int text, int position) {
                        // The wheel position indexes INTERVAL_LIST. The position is saved only if
                        // the server accepts the interval.
                        int interval = EyeHelper.INTERVAL_LIST.get(position).getInterval();
                        modifyEyeInterval(interval, position);
                    }
                };
				
                // selectPosition is the initial wheel selection and may still be -1 if no query
                // has succeeded.
                OfficePopupWindowUtils.showWheelChoose(EyeProtectActivity.this, null, popupItemClick,
                        EyeHelper.INTERVAL_LIST, selectPosition, true);
            }
        });
		
    }
	
    /**
     * 选择孩子
     */
    private void initPopupWindow() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View menuView = layoutInflater.inflate(R.layout.option, null);
        ListView selectListView = (ListView) menuView.findViewById(R.id.listOption);
        selectListView.setBackgroundColor(getResources().getColor(R.color.color_gray_f9606060));
        selectListView.setDivider(getResources().getDrawable(R.drawable.head_line));
        selectListView.setAdapter(new OptionsAdapter());
        popupWidth = getWindowManager().getDefaultDisplay().getWidth() * 2 / 5;
        // Focusable, touchable outside and given a background, so a tap outside the list closes
        // the popup.
        selectPopupWindow = new PopupWindow(selectListView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
    }
	
    private void popupWindowShowing(){
        if(selectPopupWindow != null){
            // The y offset is 1.5 × 50dp. For example, dp50 = 150px gives px50 = 75 and y = 225.
            // The x offset moves the popup 20px left of center.
            int px50 = dp50 / 2;
            selectPopupWindow.showAtLocation(rootLayout, Gravity.TOP|Gravity.CENTER_HORIZONTAL, -20, px50 * 3);
        }
    }
	
    //根据接口获取到的时间 获取轮播item对应的position
    private int getTimeSelectPos(int jiekouValue){
        // Scans the list and records the index of the 15-minute entry as a fallback, stopping at
        // the first entry that equals the server value. With a listed 30 it returns 30's index,
        // with an unlisted 7 it returns 15's index, and it returns -1 if neither is listed.
        int selectPos = -1;
        int defaultPos = -1;
        for (EyeInterval item : EyeHelper.INTERVAL_LIST) {
            if(item == null){
                continue;
            }
            if(item.getInterval() == 15){
                defaultPos = EyeHelper.INTERVAL_LIST.indexOf(item);
            }
            if(item.getInterval() == jiekouValue){
                selectPos = EyeHelper.INTERVAL_LIST.indexOf(item);
                break;
            }
        }
        selectPos = selectPos == -1 ? defaultPos : selectPos;
        return selectPos;
    }
	
    /**
     * 获取眼睛保护功能是否开启
     */
    private void getEyeSwitch(final boolean isFirst) {
        BaseHttpTask task = new BaseHttpTask(this, true);
		
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
            @Override
            public void successCallback(Results results) {
                // 切换孩子 查询是否护眼模式成功 更新最后一次孩子id和name
                lastChildId = childId;
                lastChildName = childName;
				
                int interval;
                boolean cbItemOpen;
                // The map comes from dataCallback below. A null object falls back to interval 15
                // with the switch off.
                Map<String, Object> obj = (Map<String, Object>) results.getObject();
                if(obj != null){
                    cbItemOpen = (Boolean) obj.get("open");
                    interval = (Integer) obj.get("interval");
                } else {
                    interval = 15;
                    cbItemOpen = false;
                }
                // Both positions now point to the server's interval, or to its fallback.
                lastSelectPosition = selectPosition = getTimeSelectPos(interval);
                // setChecked fires onCheckedChanged, which also updates open and lastOpen.
                cbEyeProtect.setChecked(cbItemOpen);
                if(cbItemOpen){
                    eyeTimeLl.setVisibility(View.VISIBLE);
                    eyeTimeTv.setText("" + interval);
                } else {
                    eyeTimeLl.setVisibility(View.GONE);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());
                // Puts back the id and label of the last child whose query succeeded.
                childId = lastChildId;
                editText.setText(lastChildName);
                // When the first load fails, there is no earlier state to show, so the switch and
                // interval are hidden.
                if(isFirst){ //第一次请求接口失败
                    eyeControlRl.setVisibility(View.GONE);
                    eyeTimeLl.setVisibility(View.GONE);
                } else {     //切换孩子失败的情况下，恢复显示
                    eyeControlRl.setVisibility(View.VISIBLE);
                    cbEyeProtect.setChecked(lastOpen);
                    if(lastOpen){ //是否保护眼睛 默认为false 不显示范围
                        eyeTimeLl.setVisibility(View.VISIBLE);
                        EyeInterval timeSelected = null;
						
                        try {
                            // lastSelectPosition may be -1. get then throws, the exception is
                            // caught, and the interval text becomes empty.
                            timeSelected = EyeHelper.INTERVAL_LIST.get(lastSelectPosition);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        eyeTimeTv.setText(timeSelected != null ? "" + timeSelected.getInterval() : "");
                    } else {
                        eyeTimeLl.setVisibility(View.GONE);
                    }
                }
            }
        });
		
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                //----------接口参数说明
                //open 0-不开启护眼模式，非0-开启护眼模式
                //interval 护眼间隔时间
                Map<String, Object> obj = new HashMap<String, Object>();
                // Any nonzero value counts as enabled.
                obj.put("open", jsonObject.getIntValue("open") == 0 ? false : true);
                obj.put("interval", jsonObject.getIntValue("interval"));
                return obj;
            }
        });
		
        // The task gets three Params in this order: the login ticket, the full endpoint URL, then
        // the form fields.
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl()+"/eye/getEyesLove.htm";
        Params params2 = new Params(url);
        Map<String, String> realP = new HashMap<String, String>();
        realP.put("studentId", childId);
        Params params3 = new Params(realP);
        task.execute(params, params2, params3);
    }
	
    /**
     * 声明是否开启护眼
     * @param isOpen 是否开启
     */
    private void modifyEyeSwitch(final boolean isOpen) {
        BaseHttpTask task = new BaseHttpTask(this, true);
		
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // When enabling, the server returns the current interval, which is shown.
                // Disabling just hides the interval row. selectPosition is not changed here.
                if(isOpen){
                    eyeTimeLl.setVisibility(View.VISIBLE);
                    int interval = (Integer) results.getObject();
                    eyeTimeTv.setText(interval+"");
                } else {
                    eyeTimeLl.setVisibility(View.GONE);
                }
				
            }
			
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());
                //请求接口失败的时候恢复之前的勾选状态
                cbEyeProtect.setChecked(!(Boolean) cbEyeProtect.getTag());
            }
        });
		
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                //-------接口参数说明
                //interval 护眼间隔时间
                return jsonObject.getIntValue("interval");
            }
        });
		
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl()+"/eye/updateEyesLoveState.htm";
        Params params2 = new Params(url);
        Map<String, String> realP = new HashMap<String, String>();
        realP.put("studentId", childId);
        // The server expects "1" to enable and "0" to disable.
        realP.put("openEyesLove", isOpen ? "1" : "0");
        realP.put("parentId", getLoginedUser().getUserId());
        Params params3 = new Params(realP);
        task.execute(params, params2, params3);
    }
	
    /**
     * 选择时间之后 保存
     * @param interval 护眼间隔时间
     * @param index 选中时间的位置
     */
    private void modifyEyeInterval(final int interval, final int index) {
        BaseHttpTask task = new BaseHttpTask(this, true);
		
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
            @Override
            public void successCallback(Results results) {
                // Only success updates the positions and the label. On failure both keep their
                // earlier values.
                lastSelectPosition = selectPosition = index;
                eyeTimeTv.setText(""+interval);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                showToastShort(results.getMessage());// 保持之前的状态 textview的位置
            }
        });
		
        Params params = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl()+"/eye/addEyesLove.htm";
        Params params2 = new Params(url);
        Map<String, String> realP = new HashMap<String, String>();
        realP.put("studentId", childId);
        realP.put("parentId", getLoginedUser().getUserId());
        realP.put("interval", "" + interval);
        Params params3 = new Params(realP);
        task.execute(params, params2, params3);
    }
	
    /**
     * 家长有多个孩子时，展示孩子列表。
     */
    private class OptionsAdapter extends BaseAdapter {
		
        /**
         * Counts come straight from childList, so the rows match it at the time the list is drawn.
         */
        public int getCount() {
            return childList.size();
        }
		
        public Object getItem(int position) {
            return childList.get(position);
        }
		
        public long getItemId(int position) {
            return position;
        }
		
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderOption viewHolderOption;
            View view = null;
            // Inflates a row and its holder only when no recycled view is given. Otherwise the
            // cached TextView is reused.
            if(convertView == null){
                viewHolderOption = new ViewHolderOption();
                view = LayoutInflater.from(EyeProtectActivity.this).inflate(R.layout.option_item, null);
                viewHolderOption.textView = (TextView)view.findViewById(R.id.item_text);
                view.setTag(viewHolderOption);
            } else {
                view = convertView;
                viewHolderOption = (ViewHolderOption)view.getTag();
            }
			
            final Student student = childList.get(position);
            // A null child gets a blank row, and the click listener is cleared so a recycled view
            // keeps no old handler.
            if(student == null){
                viewHolderOption.textView.setText("");
                view.setOnClickListener(null);
                return view;
            }
            viewHolderOption.textView.setText(student.getName());
            view.setOnClickListener(new NoDoubleClickListener() {

                @Override 
                public void onNoDoubleClick(View v) {
                    // Closes the popup first. Picking the child already selected sends no request,
                    // but a child with a null id always triggers one.
                    selectPopupWindow.dismiss();
                    if (student.getId() != null && student.getId().equals(childId)){
                        return;
                    }
                    // Set before the query, so the failure callback can reset childId and the
                    // label from the last-confirmed fields.
                    childName = student.getName();
                    editText.setText(childName);
                    childId = student.getId();
                    getEyeSwitch(false);
                }
            });

            // Takes the row's current width. The popup's size was already fixed in
            // initPopupWindow.
            popupWidth = view.getWidth();
            return view;
        }
    }

    /**
     * Caches the row's TextView in the view tag so recycled rows skip findViewById.
     */
    private static class ViewHolderOption {
        TextView textView;
    }

}
