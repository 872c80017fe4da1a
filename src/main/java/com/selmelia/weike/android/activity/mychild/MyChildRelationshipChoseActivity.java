/*
 * Shows every ParentsType except UNKNOWN as a single-choice list of relationships, and returns or
 * saves the one the user picks. Each row is a ChoiceListItemView. Its setChecked writes the row's
 * value and name into the activity's selectedTypeVal and selectedTypeName, and it unchecks the
 * CheckBox remembered in lastPressedCheckBox. The done button reads selectedTypeVal. If the page
 * was opened with the modify flag and a child id, modifyRelationTask sends the value to the server
 * and, on success, updates the local child record. Otherwise the value goes straight back to the
 * caller as a TYPEVALE result extra. An incoming TYPEVALE is preselected by mapping it to its list
 * position.
 */
package com.selmelia.weike.android.activity.mychild;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.weike.android.AppConstants;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.MyChildInfoDao;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.UserType;
import com.selmelia.weike.android.enums.ParentsType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChildRelationshipChoseActivity extends BaseActivity {
    /**
     * Intent extra keys. CHILDID is read only when MODIFYONPAGE is true, and TYPEVALE is both read
     * on start and written into the result.
     */
    public static final String CHILDID = "child_id";
    public static final String SCHOOLID = "school_id";
    public static final String TYPEVALE = "type_val";
    public static final String TYPENAME = "type_name";
    public static final String MODIFYONPAGE = "modify_on_page";
    
    private List<UserType> relationLists = new ArrayList<UserType>();
    private ArrayList<String> selectedIds = new ArrayList<String>();
    private RelationAdapter adapter;
    private CheckBox lastPressedCheckBox;
    /**
     * Static, so it is fetched once when the class is loaded and shared by every instance of this
     * activity.
     */
    private static MyChildInfoDao myChildInfoDao = DBManager.getMyChildInfoDao();
    
    private String childId;
    private String gotTypeName; // 从外部接收的关系类型
    private String gotTypeValue; // 从外部接收的关系类型值
    // 选择备用
    private int selectedTypeVal = -222;
    /**
     * Filled together with selectedTypeVal by ChoiceListItemView.setChecked. selectedTypeVal keeps
     * -222 until some row is checked, and the done button treats -222 as no choice.
     */
    private String selectedTypeName = "";
    private boolean modifyOnPage = false; // 在该页直接进行修改，默认不是
    
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.leftBtn)
    private TextView leftBtn;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtn;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.rightBtn2)
    private Button rightBtn2;
    @InjectView(R.id.rightBtn)
    private ImageView freshIv; // 暂时不用
    
    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.no_msg_result)
    private TextView noMsgResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.my_child_relation_chose);
        // 判断是否直接在该页点击修改
        modifyOnPage = getIntent().getBooleanExtra(MODIFYONPAGE, false);
        if (modifyOnPage) {
            // childId is read only in modify mode, so in return-only mode it stays null and the
            // server path is never taken.
            this.childId = getIntent().getStringExtra(CHILDID);
        }
        // May be null or empty; initView turns that into the -222 sentinel before parsing.
        this.gotTypeValue = getIntent().getStringExtra(TYPEVALE);
        initView();
        
    }
    
    private void initView() {
        
        leftBtn.setVisibility(View.VISIBLE);
        // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        leftBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn2.setText("选好了");
        // COMPLEX_UNIT_PX makes the button take the DisplayUtils result as raw pixels, so the
        // conversion from 16 sp must already be done there.
        rightBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtils.getPxBySp(this, 16));
        rightBtn2.setVisibility(View.VISIBLE);
        rightBtn2.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int v1 = selectedTypeVal;
                String name = selectedTypeName;
                
                // This sentinel check must come first; without it -222 would be sent to the server
                // or returned to the caller as a real relationship.
                if (selectedTypeVal == -222) {
                    ToastUtils.displayTextLong(MyChildRelationshipChoseActivity.this, "请选择关系!");
                    return;
                }
                // 如果childId已经存在，说明需要更新
                if (modifyOnPage && childId != null) {
                    // Modify mode finishes only from the success callback, so after a server
                    // failure the page stays open for another try.
                    modifyRelationTask(String.valueOf(selectedTypeVal));
                }
                else {
                    // The result reuses the launching intent, so the caller gets its original
                    // extras back with TYPEVALE replaced by the chosen value as a string.
                    getIntent().putExtra(TYPEVALE, String.valueOf(v1));
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
                
            }
        });
        
        // 添加关系类型
        for (ParentsType parentsType : ParentsType.values()) {
            // UNKNOWN is left out so it cannot be picked; the list order follows the enum's
            // declaration order.
            if (parentsType == ParentsType.UNKNOWN) {
                continue;
            }
            UserType userType = new UserType();
            userType.setOwnerType(parentsType.getValue());
            userType.setOwnerName(parentsType.getDescription());
            relationLists.add(userType);
        }
        
        // Maps each relationship value to its row position. For example, if the value at position
        // 2 is passed in as TYPEVALE, row 2 is checked. A duplicate value would keep only its last
        // position.
        Map<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
        for (int i = 0; i < relationLists.size(); i++) {
            
            indexMap.put(relationLists.get(i).getOwnerType(), i);
        }
        // 如果外部没有传递类型
        if (gotTypeValue == null || "".equals(gotTypeValue)) {
            // Missing input becomes the -222 sentinel, so no row is preselected and the done
            // button still demands a choice.
            gotTypeValue = "-222";
            adapter = new RelationAdapter(relationLists, Integer.parseInt(gotTypeValue));
            listView.setAdapter(adapter);
        }
        else {
            // A numeric value that is not in the map is kept by the adapter but leaves every row
            // unchecked. A non-numeric value makes Integer.parseInt throw NumberFormatException.
            if (indexMap.get(Integer.parseInt(gotTypeValue)) == null) {
                adapter = new RelationAdapter(relationLists, Integer.parseInt(gotTypeValue));
                listView.setAdapter(adapter);
            }
            else {
                adapter = new RelationAdapter(relationLists, Integer.parseInt(gotTypeValue));
                listView.setAdapter(adapter);
                // setItemChecked records the position in the ListView. When the list has a choice
                // mode, ListView pushes that state into the Checkable row through setChecked,
                // which fills selectedTypeVal so an unchanged confirm still returns the incoming
                // value.
                listView.setItemChecked(indexMap.get(Integer.parseInt(gotTypeValue)), true);
            }
        }
    }
    
    /**
     * 修改关系
     * 
     * @param relationship
     */
    private void modifyRelationTask(final String relationship) {
        // The task is given three callbacks first, then the three Params passed to execute.
        BaseHttpTask task = new BaseHttpTask(MyChildRelationshipChoseActivity.this, true);
        
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results resultObject) {
                // 修改成功，及时更新本地数据库 修改成功后，需要更新本地数据库
                myChildInfoDao.updateChildRelation(relationship, getLoginedUser().getUserId(), childId);
                ToastUtils.displayTextLong(MyChildRelationshipChoseActivity.this, "修改成功!");
                // The argument is already a String, so the caller receives exactly the value that
                // was sent.
                getIntent().putExtra(TYPEVALE, String.valueOf(relationship));
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });
        
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results resultObject) {
                // On failure only the server message is shown; nothing is saved and the page stays
                // open.
                ToastUtils.displayTextLong(MyChildRelationshipChoseActivity.this, resultObject.getMessage());
            }
        });
        
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getMyClassExitClass(jsonObject);
            }
        });
        
        // The task gets the login ticket, the action URL and the form fields as three Params, in
        // that order.
        Params params = new Params(getLoginedUser().getTicket());
        String actionUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyRelationShip.htm";
        Params actionParams = new Params(actionUrl);
        HashMap<String, String> xmlnote = new HashMap<String, String>();
        // childId is non-null here because the done button calls this method only when childId !=
        // null.
        xmlnote.put("childId", childId);
        xmlnote.put("userId", getLoginedUser().getUserId());
        xmlnote.put("relationship", relationship);
        xmlnote.put("osVersion", Build.VERSION.RELEASE);
        xmlnote.put("netType", AppConstants.netType);
        Params xmlParams = new Params(xmlnote);
        task.execute(params, actionParams, xmlParams);
        LogUtils.info("info.out", "已经执行了");

    }
    
    /**
     * 自定义ViewHolder
     */
    private class ViewHolder {
        
        public TextView name;
        public ImageView leftIcon;
        public CheckBox checkBox;
        public RelativeLayout itemLayout;
    }
    
    /**
     * A list row that holds one relationship's value and name and mirrors its checked state in an
     * inner CheckBox. Being Checkable lets ListView drive it, and as a non-static inner class it
     * writes straight into the activity's selection fields.
     */
    public class ChoiceListItemView extends RelativeLayout implements Checkable {
        
        private TextView nameTxt;
        private CheckBox selectBtn;
        private int typeVal;
        private String typeName;
        private boolean isCheck;
        
        public void setCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }
        
        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
        
        public void setTypeVal(int typeVal) {
            this.typeVal = typeVal;
        }
        
        public ChoiceListItemView(Activity context, int selectedCode, UserType userType, AttributeSet attrs) {
            // Only the outer activity is used as context. The row layout is inflated into this
            // view itself, so findViewById looks inside the row. isCheck is still false here
            // because setCheck can only run after construction.
            super(MyChildRelationshipChoseActivity.this, attrs);
            LayoutInflater.from(MyChildRelationshipChoseActivity.this).inflate(R.layout.listview_item_my_child_relation, this, true);
            nameTxt = (TextView) this.findViewById(R.id.nameText);
            selectBtn = (CheckBox) this.findViewById(R.id.checkBox);
            selectBtn.setChecked(isCheck);
        }
        
        public void setName(String name) {
            nameTxt.setText(name);
        }
        
        @Override
        public boolean isChecked() {
            return selectBtn.isChecked();
        }
        
        @Override
        public void setChecked(boolean checked) {
            // Checking a row records its value and name as the current selection. Unchecking only
            // forgets the remembered box and leaves selectedTypeVal as it was.
            selectBtn.setChecked(checked);
            if (checked) {
                // The first checked box is remembered. Later checks clear that remembered CheckBox
                // through its own setChecked rather than this method, so the clearing does not
                // touch the selection fields.
                if (null == lastPressedCheckBox) {
                    lastPressedCheckBox = selectBtn;
                }
                else {
                    lastPressedCheckBox.setChecked(false);
                }
                // For example, checking a row built with typeVal 5 sets selectedTypeVal to 5,
                // which the done button then returns or sends.
                selectedTypeVal = this.typeVal;
                selectedTypeName = this.typeName;
            }
            else {
                lastPressedCheckBox = null;
            }
        }
        
        @Override
        public void toggle() {
            // Flips only the CheckBox and bypasses setChecked, so a toggle does not change the
            // recorded selection.
            selectBtn.toggle();
        }
    }
    
    /**
     * Adapter over the activity's relationLists itself, so rows follow that list's order;
     * selectedCode is handed to each row's constructor.
     */
    private class RelationAdapter extends BaseAdapter {
        
        private List<UserType> userTypeList = new ArrayList<UserType>();
        private int selectedCode;
        
        public RelationAdapter(List<UserType> userTypeList, int selectedCode) {
            this.userTypeList = userTypeList;
            this.selectedCode = selectedCode;
        }
        
        @Override
        public long getItemId(int position) {
            // Rows are addressed by position only: every id is 0 and no item object is exposed.
            return 0;
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public int getCount() {
            return userTypeList.size();
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final UserType userType = userTypeList.get(position);
            // A new row is built on every call and convertView is not reused, so a row's checked
            // state comes only from what ListView applies after getView returns.
            ChoiceListItemView item = new ChoiceListItemView(MyChildRelationshipChoseActivity.this, selectedCode, userType, null);
            item.setName(userType.getOwnerName());
            item.setTypeName(userType.getOwnerName());
            // These setters run before the row is returned, so the value and name are in place
            // before ListView can call setChecked on it.
            item.setTypeVal(userType.getOwnerType());
            return item;
        }
    }
    
}
