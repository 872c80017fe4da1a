package com.selmelia.weike.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.ContactsAdapter;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.content.address.ContentAddrUtils;
import com.selmelia.weike.android.content.address.helper.AddrEntity;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机联系人列表界面
 * 
 */
public class AddressBookAddContactActivity extends BaseActivity {
    
    /**
     * 查找关键字输入框
     */
    @InjectView(R.id.keyWord)
    private EditText keyWord;
    
    /**
     * 返回按钮
     */
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    /**
     * 标题名字
     */
    @InjectView(R.id.title)
    private TextView title;
    
    /**
     * 右边按钮，本页面为隐藏
     */
    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    
    /**
     * 清空按钮
     */
    @InjectView(R.id.clearBtn)
    private Button clearBtn;
    
    /**
     * 提示文字
     */
    @InjectView(R.id.noResult)
    private TextView noResult;
    
    /**
     * 需要显示的数据列表
     */
    @InjectView(R.id.addressbookContactList)
    private ListView addressbookContactList;
    
    /**
     * 数据适配器
     */
    private ContactsAdapter addrListViewAdapter;
    
    /**
     * 手机联系人数据列表
     */
    private List<AddrEntity> aeList;
    
    /**
     * 联系人电话列表，以逗号分隔
     */
    private String addressStr;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.addressbook_contacts);
        // The contacts are read once here. The adapter, the keyword filter and the server-state
        // sort all work on this same list.
        aeList = ContentAddrUtils.getAllContacts(AddressBookAddContactActivity.this);
        // Every phone gets a trailing comma, so contacts with phones p1 and p2 give "p1,p2,",
        // trimmed below to "p1,p2". With no contacts the string stays empty, and the length check
        // keeps substring from being called with -1.
        StringBuilder sb = new StringBuilder();
        for (AddrEntity ae : aeList) {
            sb.append(ae.getPhone() + ",");
        }
        addressStr = sb.toString();
        // 去掉末尾的逗号
        if (addressStr.length() > 0) {
            addressStr = addressStr.substring(0, addressStr.length() - 1);
        }
        // The success callback uses addrListViewAdapter, which is only assigned in initWidgits.
        // The callback has to run after this method has returned.
        sendRequestTask();
        initWidgits();
    }
    
    private void sendRequestTask() {
        BaseHttpTask task = new BaseHttpTask(AddressBookAddContactActivity.this, false);
        AsyncTaskSuccessCallback atsc = new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results rst) {
                // Maps a phone to a state string. Only the part before the first comma is parsed,
                // so "2,x" sets type 2. A non-numeric first part makes Integer.valueOf throw.
                // Contacts whose phone is not in the map keep their current type.
                Map<String, String> phone2StateMap = (HashMap<String, String>) rst.getObject();
                for (AddrEntity ae : aeList) {
                    if(phone2StateMap.get(ae.getPhone()) != null){
                        String[] temp = phone2StateMap.get(ae.getPhone()).split(",");
                        ae.setType(Integer.valueOf(temp[0]));
                        if (temp.length > 1) {
                        }
                    } 
                }
                // Sorts by ascending type. Collections.sort is stable, so contacts with equal
                // types keep the order they were read in.
                Collections.sort(aeList, new Comparator<AddrEntity>() {
                    
                    @Override
                    public int compare(AddrEntity object1, AddrEntity object2) {
                        return object1.getType() == object2.getType() ? 0 : object1.getType() > object2.getType() ? 1 : -1;
                    }
                });
                // The sort reorders aeList in place. This refresh is what makes the new order
                // visible.
                addrListViewAdapter.notifyDataSetChanged();
                
            }
        };
        AsyncTaskFailCallback atfc = new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results rst) {
                ToastUtils.displayTextLong(AddressBookAddContactActivity.this, "发送失败：" + rst.getMessage());
            }
            
        };
        task.setAsyncTaskSuccessCallback(atsc);
        task.setAsyncTaskFailCallback(atfc);
        AsyncTaskDataCallback adc = new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jo) throws JSONException {
                return JsonEntityUtils.getPhoneState(jo);
            }
        };
        task.setAsyncTaskDataCallback(adc);
        
        // The three Params go to execute by position: ticket, then URL, then form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/getExistFriendMoblie.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        LoginedUser loginedUser = this.getLoginedUser();
        paramsMap.put("userId", loginedUser.getUserId());
        // All phones are sent in one comma-separated value.
        paramsMap.put("mobile", addressStr);
        paramsMap.put("ticket",loginedUser.getTicket());
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");
    }
    
    /**
     * 初始化控件
     */
    private void initWidgits() {
        title.setText("添加手机联系人");
        rightBtn.setVisibility(View.GONE);
        returnBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.btn_add_friend_sel);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                AddressBookAddContactActivity.this.finish();
            }
        });
        keyWord.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty keyword brings back the full list and hides the clear button.
                if (Validators.isEmpty(s.toString())) {
                    clearBtn.setVisibility(View.INVISIBLE);
                    noResult.setVisibility(View.GONE);
                    addressbookContactList.setVisibility(View.VISIBLE);
                    addrListViewAdapter.notifyDataSetChanged(aeList);
                }
                else {
                    clearBtn.setVisibility(View.VISIBLE);
                    List<AddrEntity> searchList = new ArrayList<AddrEntity>();
                    for (AddrEntity ae : aeList) {
                        String name = ae.getName();
                        // This is a case-sensitive substring match on the name. Each keystroke
                        // filters all of aeList again, not the previous result.
                        if (name.contains(s)) {
                            searchList.add(ae);
                        }
                    }
                    if (searchList.size() > 0) {
                        noResult.setVisibility(View.GONE);
                        addressbookContactList.setVisibility(View.VISIBLE);
                        addrListViewAdapter.notifyDataSetChanged(searchList);
                    }
                    else {
                        // When nothing matches, the list is only hidden. The adapter keeps the
                        // last data it was given.
                        noResult.setVisibility(View.VISIBLE);
                        addressbookContactList.setVisibility(View.INVISIBLE);
                    }
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        clearBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty value, which restores the
                // full list.
                keyWord.setText("");
                clearBtn.setVisibility(View.INVISIBLE);
            }
        });
        
        addrListViewAdapter = new ContactsAdapter(this, aeList);
        addressbookContactList.setAdapter(addrListViewAdapter);
    }
}
