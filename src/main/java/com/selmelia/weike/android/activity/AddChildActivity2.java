/*
 * Lets a parent bind children to their account and unbind them, keeping the server, the local
 * caches and the activity result in step. initView wires the widgets and builds the relationship
 * choices and the list adapter. The relationship is picked from a popup drop-down that writes its
 * description into textView, and validate maps that text back to a ParentsType value. A bind posts
 * the account, a hashed password and the relationship; on success it adds the child to childList,
 * the "children" cache and the logged-in user. An unbind is confirmed, posts the child id and
 * reverses those updates. Both paths set RESULT_OK with childList and broadcast
 * ACTION_CLAZZ_CHANGE.
 */
package com.selmelia.weike.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.BaseBandListAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.enums.ParentsType;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.CacheUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AddChildActivity2  extends BaseActivity {
  
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.buttonBind)
    private Button buttonBind;
    @InjectView(R.id.spinnerType)
    private RelativeLayout spinnerType;
    @InjectView(R.id.textValue1)
    private EditText textValue1;
    @InjectView(R.id.textValue2)
    private EditText textValue2;
    @InjectView(R.id.textView)
    private TextView textView;
    @InjectView(R.id.childListView)
    private ListView childListView;
    /**
     * Edit-mode toggle for the right button. 1 means normal mode and -1 means edit mode, and the
     * click handler flips the sign.
     */
    private int btnStatus;
    private MyAdapter adapter;
    private BaseBandListAdapter baseBandListAdapter;
    private PopupWindow popupWindow;
    /**
     * Relationship descriptions shown in the drop-down. The position of each entry has no meaning,
     * because validate looks the chosen text up by name.
     */
    private ArrayList<String> typeList;
    /**
     * Bound children as "id,name" strings. The same list instance backs the bind list and is
     * returned to the caller under CHILD_LIST.
     */
    private ArrayList<String> childList;
    
    /**
     * Overwritten by every row as it is set up, so it only ever holds the last row rendered. The
     * delete handler reads its row's own value from the row's hidden text view instead.
     */
    private String childVal;
    public static final String CHILD_LIST = "child_list";
    public static final String ACCOUNTSTR = "account_str";
    /**
     * These three fields are filled only by a successful validate and are read right after it by
     * the bind request.
     */
    private int parentsType;
    private String contentVale;
    private String passWord;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_child2);
        // The caller must supply CHILD_LIST. Both the adapter's getCount and the bind success path
        // use this list directly.
        this.childList = this.getIntent().getStringArrayListExtra(CHILD_LIST);
        initView();
        
    }

    private void initView() {
        this.textValue2.setFilters(getPasswordInputFilter());
        this.returnBtn.setVisibility(View.VISIBLE);
        this.title.setVisibility(View.VISIBLE);
        this.title.setText("绑定孩子");
        this.textValue1.setHint("输入孩子用户名或" + AreaPackageConfig.getAppShortNumber());
        this.rightBtn.setVisibility(View.GONE);
        this.rightBtn.setText("编辑");
        // Starts in normal mode. The unbind success path resets to this same state.
        btnStatus = 1;
        
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    EditText et = (EditText) v;
                    et.setSelection(et.getText().length());
                } else {
                    if(v.equals(textValue1)) {
                        textValue1.setText(StringUtils.trim(textValue1.getText().toString()));
                    }
                }
            }
        };
        this.textValue1.setOnFocusChangeListener(onFocusChangeListener);
        this.textValue2.setOnFocusChangeListener(onFocusChangeListener);
        
        this.returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        this.rightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Worked example: the first click passes true to the adapter and shows "确定", and
                // btnStatus becomes -1. The next click passes false, restores "编辑", and btnStatus
                // goes back to 1.
                if(btnStatus == 1) {
                    baseBandListAdapter.notifyDataSetChanged(true);
                    rightBtn.setText("确定");
                } else {
                    baseBandListAdapter.notifyDataSetChanged(false);
                    rightBtn.setText("编辑");
                }
                btnStatus = -btnStatus;
            }
        });
        
        // Seven entries are added in a fixed order. MyAdapter holds this same list, so the popup
        // rows and typeList.get(position) in the item click agree.
        typeList = new ArrayList<String>();
        typeList.add(ParentsType.FATHER.getDescription());
        typeList.add(ParentsType.MOTHER.getDescription());
        typeList.add(ParentsType.GRAND_FATHER.getDescription());
        typeList.add(ParentsType.GRAND_MOTHER.getDescription());
        typeList.add(ParentsType.GRAND_FATHER_W.getDescription());
        typeList.add(ParentsType.GRAND_MOTHER_W.getDescription());
        typeList.add(ParentsType.OTHER.getDescription());
        adapter = new MyAdapter(getApplicationContext(), typeList);
        
        this.textView.setText("我与孩子的关系");
        this.spinnerType.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // typeList always has seven entries, so this always swaps in the first-item
                // background. The popup's dismiss listener restores the single-item background.
                if(typeList.size() > 0) {
                    spinnerType.setBackgroundResource(R.drawable.preference_first_item);
                }
                showWindow(spinnerType, textView);
            }
        });
        
        
        buttonBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate both checks the inputs and stores contentVale, passWord and
                // parentsType, so the request built below depends on it having returned true.
                if(validate()) {
                    
                    //绑定孩子
                    BaseHttpTask baseHttpTask = new BaseHttpTask(AddChildActivity2.this, true);
                    baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Results results) {
                            // Hides the soft keyboard that is still open from typing the
                            // credentials.
                            InputMethodManager tMgr = (InputMethodManager) AddChildActivity2.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            tMgr.hideSoftInputFromWindow(textValue1.getWindowToken(), 0);

                            // The result object is the Student built by the data callback
                            // registered below.
                            Student student = (Student) results.getObject();
                            // Stored as "id,name", for example "12,Tom". The adapter splits on the
                            // comma to show "Tom" and to recover "12" when unbinding.
                            String childVal = student.getId() + "," + student.getName();
                            childList.add(childVal);
                            baseBandListAdapter.notifyDataSetChanged();
                            // Re-puts the list into the activity's own intent and sets it as the
                            // result, so the caller gets the updated list whenever the activity
                            // finishes.
                            AddChildActivity2.this.getIntent().putExtra(CHILD_LIST, childList);
                            AddChildActivity2.this.setResult(RESULT_OK, AddChildActivity2.this.getIntent());
                            
                            textValue1.setText("");
                            textValue2.setText("");

                            ToastUtils.displayTextShort(AddChildActivity2.this, "绑定成功！");
                            
                            // The "children" cache may be empty or absent on first use. In that
                            // case a new list is started with just this student.
                            @SuppressWarnings("unchecked")
                            ArrayList<Student> children = (ArrayList<Student>) CacheUtils.getObjectFromCache("children");
                            if(children == null) {
                                children = new ArrayList<Student>();
                            }
                            children.add(student);

                            // An existing child list on the logged-in user is appended to.
                            // Otherwise the cache list itself becomes the user's list, so the two
                            // then share one instance.
                            if(getLoginedUser().getChildList() != null) {
                                getLoginedUser().getChildList().add(student);
                            }else {
                                getLoginedUser().setChildList(children);
                            }

                            // Persists the updated user so the new child survives the next launch.
                            ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());

                            // Cached latest messages are dropped because they depend on which
                            // children are bound.
                            CacheUtils.clearAll("latestmsg");

                            CacheUtils.setObjectToCache("children", children);

                            //刷新班级
                            Intent intent = new Intent(Constants.ACTION_CLAZZ_CHANGE);
                            sendBroadcast(intent);
                        }
                    });
                    // Runs before the success callback and turns the server JSON into the Student
                    // that successCallback casts.
                    baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            return JsonEntityUtils.getStudent(jsonObject);
                        }
                    });
                    // The task receives three Params in this order: the login ticket, the endpoint
                    // URL and the form values.
                    Params tickets = new Params(getLoginedUser().getTicket());
                    String etohUrl = getLoginedUser().getWebsiteConfig().getEtohUrl();
                    String url = etohUrl + "/family/homework/addStudent.htm";
                    Params params = new Params(url);
                    Map<String, String> values = new HashMap<String, String>();
                    
                    StringBuffer stringBuffer = new StringBuffer();
                    // The password is not sent as typed. The username, the password and a fixed
                    // suffix are concatenated and hashed with SecurityUtils.encodeByMD5.
                    stringBuffer.append(contentVale).append(passWord).append("HHOO");
                    String tempPwd = SecurityUtils.encodeByMD5(stringBuffer.toString());
                    values.put("userName", contentVale);
                    values.put("password", tempPwd);
                    values.put("userId", getLoginedUser().getUserId());
                    values.put("relationship", Integer.toString(parentsType));
                    baseHttpTask.execute(tickets,params, new Params(values));
                }
            }
        });
        
        // Built last, after all listeners. Its rows read childList, which was set in onCreate.
        getBindAdapter();
    }
    
    /**
     * Builds a new popup on every click, attaches the shared MyAdapter, and drops it below the
     * parent. Choosing an item writes its description into txt, dismisses the popup and clears the
     * field.
     */
    public void showWindow(View parent, final TextView txt) {
        LayoutInflater layoutInflater = LayoutInflater.from(AddChildActivity2.this);
        LinearLayout popLayout = (LinearLayout) layoutInflater.inflate(R.layout.mypinner_dropdown, null);
        ListView listView = (ListView) popLayout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        
        popupWindow = new PopupWindow(parent);
        // Matches the popup width to the spinner row it drops from.
        popupWindow.setWidth(spinnerType.getWidth());
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // PopupWindow handles outside-touch dismissal through its background, so a blank drawable
        // is set alongside setOutsideTouchable.
        BitmapDrawable bitmapDrawable = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(bitmapDrawable);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        
        popupWindow.setContentView(popLayout);
        popupWindow.showAsDropDown(parent,0,0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                spinnerType.setBackgroundResource(R.drawable.preference_single_item);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // This text is what validate later maps to a ParentsType, so it must stay exactly
                // the description from typeList.
                txt.setText(typeList.get(position));
                popupWindow.dismiss();
                // The next click on the spinner creates a fresh popup.
                popupWindow = null;
            }
        });
    }
    
    /**
     * Creates the bind list adapter as an anonymous BaseBandListAdapter whose row count and rows
     * come straight from childList. Each row has a delete button that asks for confirmation and
     * then unbinds that child on the server.
     */
    private void getBindAdapter() {
        
        baseBandListAdapter = new BaseBandListAdapter(this, false) {
            
            @Override
            public int getCount() {
                return childList.size();
            }
            
            @Override
            public void setupViewItem(int position, ViewItem viewItem) {
                TextView leftTextView = viewItem.getLeftTextView();
                final TextView childIdText = viewItem.getChildId();
                Button btnDel = viewItem.getBtnDel();
                
                childVal = childList.get(position);
                // Index 1 is the name part, so "12,Tom" shows "Tom". An entry without a comma
                // would have no index 1.
                leftTextView.setText(childVal.split(",")[1]);
                // The full "id,name" value is kept in the row's hidden text view, so the delete
                // handler can recover this row's child after childVal has moved on.
                childIdText.setText(childVal);
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlterDialogUtils2.show(AddChildActivity2.this, new AlterDialogUtils2.OkOnclickListner() {
                            @Override
                            public void onClick(View view, final DialogInterface dialog, int which) {
                                final String childVal = childIdText.getText().toString();
                                // Index 0 is the id sent to the server, for example "12" from
                                // "12,Tom".
                                final String childId = childVal.split(",")[0];

                                BaseHttpTask baseHttpTask = new BaseHttpTask(AddChildActivity2.this, true);
                                baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                    @Override
                                    public void successCallback(Results results) {
                                        // Removes the first entry equal to the whole "id,name"
                                        // string.
                                        childList.remove(childVal);
                                        baseBandListAdapter.notifyDataSetChanged(false);
                                        AddChildActivity2.this.getIntent().putExtra(CHILD_LIST, childList);
                                        AddChildActivity2.this.setResult(RESULT_OK, AddChildActivity2.this.getIntent());

                                        @SuppressWarnings("unchecked")
                                        ArrayList<Student> children = (ArrayList<Student>) CacheUtils.getObjectFromCache("children");
                                        String[] childInfo = childVal.split(",");

                                        if(children == null) {
                                            children = new ArrayList<Student>();
                                        }

                                        // Removes the first cached student whose id and name both
                                        // match, then stops.
                                        for(int i = 0; i < children.size(); i++) {
                                            Student student = children.get(i);

                                            if(childInfo[0].equals(student.getId()) && childInfo[1].equals(student.getName())) {
                                                children.remove(i);
                                                break;
                                            }
                                        }
                                        
                                        //解除绑定，删除考勤数量0
                                        ArrayList<Student> students = getLoginedUser().getChildList();
                                        if(!Validators.isEmpty(students)){
                                            for (int i = 0; i < students.size(); i++) {
                                                Student student = students.get(i);
                                                if(childInfo[0].equals(student.getId())) {
                                                    students.remove(student);
                                                    getPreferenceModel().saveSystemProperties("attendance_unreadnum" + getLoginedUser().getUserId(), 0, Types.INTEGER);
                                                    DBManager.getAttendanceHistoryAdapter().deleteAllHistory(student.getId());
                                                    break;
                                                }
                                            }
                                        }
                                        
                                        ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                                        
                                        // Leaves edit mode, matching the adapter that was just
                                        // refreshed with false.
                                        rightBtn.setText("编辑");
                                        btnStatus = 1;

                                        CacheUtils.setObjectToCache("children", children);

                                        CacheUtils.clearAll("latestmsg");

                                        Intent intent = new Intent(Constants.ACTION_CLAZZ_CHANGE);
                                        sendBroadcast(intent);
                                        ToastUtils.displayTextShort(AddChildActivity2.this, "解除绑定成功！");
                                        // With no children left in the cache, the home-page
                                        // attendance message list for this user is removed.
                                        if (Validators.isEmpty(children)) {
                                            DBManager.getHomePageMsgListDaoAdapter().removeMsgListIfExists(NewMsgTypeEnum.ATTENDANCE.getValue(),
                                                    getLoginedUser().getUserId());
                                        }
                                    }
                                });
                                Params tickets = new Params(getLoginedUser().getTicket());
                                String etohUrl = getLoginedUser().getWebsiteConfig().getEtohUrl();
                                String url = etohUrl + "/family/homework/unbindChild.htm";
                                Params params = new Params(url);
                                Map<String, String> values = new HashMap<String, String>();
                                values.put("childId", childId);
                                values.put("userId", getLoginedUser().getUserId());
                                baseHttpTask.execute(tickets, params, new Params(values));
                                // The dialog closes as soon as the request is started, without
                                // waiting for the server's reply.
                                dialog.dismiss();
                            }
                        }, new AlterDialogUtils2.CancelOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, "确定删除吗？", "确定", "取消");
                    }
                });
            }
        };
        childListView.setAdapter(baseBandListAdapter);
    }

    /**
     * Checks the account, then the password, then the relationship, and stops at the first failure
     * with a toast. Only when all three pass are the values copied into fields for the request.
     * For example, with both texts filled but the label still at its default text, getNameVal
     * finds no match and the "select parent type" toast appears.
     */
    private Boolean validate() {
        if(isNull(textValue1)) {
            ToastUtils.displayTextShort(AddChildActivity2.this, "请输入账号！");
            return false;
        }
        if(isNull(textValue2)) {
            ToastUtils.displayTextShort(AddChildActivity2.this, "请输入密码！");
            return false;
        }
        String childName = textView.getText().toString();
        if(Validators.isEmpty(childName)) {
            ToastUtils.displayTextShort(AddChildActivity2.this, "请选择家长类型！");
            return false;
        }
        // Maps the displayed description back to its enum. Any text that is not a ParentsType
        // description gives null.
        ParentsType parentsTypeEnum = ParentsType.getNameVal(childName);
        if(parentsTypeEnum == null) {
            ToastUtils.displayTextShort(AddChildActivity2.this, "请选择家长类型！");
            return false;
        }
        this.parentsType = parentsTypeEnum.getValue();
        // The raw text is stored. isNull trims only for its check, and the username is trimmed
        // only when its field loses focus.
        this.contentVale = this.textValue1.getText().toString();
        this.passWord = this.textValue2.getText().toString();
        return true;
    }

    /**
     * Treats whitespace-only text as empty: "   " trims to "" and returns true.
     */
    private boolean isNull(EditText editText) {
        String text = editText.getText().toString().trim();
        if(text != null && text.length() > 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Drop-down adapter over the relationship descriptions. It shares the typeList instance passed
     * in, so position maps directly into typeList.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<String> list;
        Context context;
        public MyAdapter(Context context, ArrayList<String> data) {
            inflater = LayoutInflater.from(context);
            list = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses a recycled row and its ViewHolder when one is passed in, and inflates a new
            // row otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.myspinner_dropdown_items, null);
                holder = new ViewHolder();
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.myspinner_dropdown_layout);
                holder.textView = (TextView) convertView.findViewById(R.id.myspinner_dropdown_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last row gets the last-item background. With seven entries, position 6 gives 6 +
            // 1 == 7.
            if(list.size() == (position+1)){
                holder.layout.setBackgroundResource(R.drawable.preference_last_item);
            }
            else holder.layout.setBackgroundResource(R.drawable.preference_item);
            
            holder.textView.setText((String) list.get(position));
            return convertView;
        }
        
        public class ViewHolder {
            TextView textView;
            RelativeLayout layout;
        }
    }

    /**
     * Back behaves exactly like the return button, which finishes the activity with whatever
     * result was last set.
     */
    @Override
    public void onBackPress() {
        returnBtn.performClick();
    }

}
