/*
 * A contact picker screen that builds one list from the logged-in user's school contacts, classes
 * and friends, and lets the user tick people who then appear as avatars in a horizontal strip
 * above the list. onCreate reads the launch extras into the parent's selection state before
 * loadData builds the list and the adapter, so the adapter starts with the right preselected and
 * locked members. Typing runs a combined search over schools, classes and friends and swaps the
 * adapter's data; clearing the search swaps the full list back in. The adapter reports each tick
 * through a callback that adds or removes an avatar and updates the confirm count. Selections made
 * in the class and school sub-screens come back through onActivityResult and rebuild the strip.
 */
package com.selmelia.weike.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.adapter.AddressContactAdapter;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.FriendDaoAdapter;
import com.selmelia.weike.android.entity.ActivityClazzMenuDto;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.SelectionMenuDto;
import com.selmelia.weike.android.entity.SplitMenuDto;
import com.selmelia.weike.android.entity.UintTXL;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.interfaces.Callback2;
import com.selmelia.weike.android.model.FriendModel;
import com.selmelia.weike.android.util.AddressBookUtils;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PingYinUtil;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.view.DelEditText;
import com.selmelia.weike.android.view.LetterSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择联系人：学校、班级、好友
 */
public class AddressBookActivity extends AddressChooseActivity {
    private static final String TAG = AddressBookActivity.class.getSimpleName();
    
    /**
     * Intent extra keys read in onCreate; IS_CIRCLE_ADD switches on circle mode, which also reads
     * CIRCLE_ID and IN_CIRCLE_MEMBER_IDS.
     */
    public static final String IS_CIRCLE_ADD = "is_circle_add";
    public static final String CIRCLE_ID = "circleId";
    public static final String IN_CIRCLE_MEMBER_IDS = "in_circle_member_ids";
    public static final String PARAM_SELECTED_ID = "param_selected_id";
    /**
     * Request codes for the class and school member sub-screens; onActivityResult only takes their
     * returned selection when the code matches and the result is RESULT_OK.
     */
    public static final int CLASS_MEMBER_CODE = 2541;
    public static final int SCHOOL_MEMBER_CODE = 2542;
    private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();
    /**
     * Created with the activity, so posted runnables run on the thread that builds the activity,
     * which is where the views can be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Full list shown when no search is active: school entries, then class entries, then sorted
     * friends, in the order loadData appends them.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
    /**
     * Friend rows kept apart from baseMenuDtoList so doFriendSearch can filter friends without
     * walking school and class rows.
     */
    private List<BaseMenuDto> friendMenuDtoList = new ArrayList<BaseMenuDto>();
    /**
     * User ids of everyone currently ticked, shared with the adapter; the confirm count is its
     * size minus the size of initUser.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    /**
     * Maps a letter header name to its row position in baseMenuDtoList, used by the letter bar to
     * jump the list.
     */
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
    /**
     * User id to avatar view in the photo strip, so a deselect reported by the adapter can find
     * the view to remove.
     */
    private HashMap<String, View> photoMap = new HashMap<String, View>();
    /**
     * Ten dp in pixels, the base unit for avatar size, spacing and strip scroll offset.
     */
    private int dp10;

    
    @InjectView(R.id.clearSearch)
    private TextView clearSearch;
    
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;
    
    @InjectView(R.id.hscrollView)
    private HorizontalScrollView hscrollView;
    @InjectView(R.id.photoLinearLayout)
    private LinearLayout photoLinearLayout;
    
    @InjectView(R.id.contactListView)
    private ListView contactListView;
    
    @InjectView(R.id.listViewArea)
    private RelativeLayout listViewArea;
    
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    
    @InjectView(R.id.no_msg_result)
    private LinearLayout no_msg_result;
    @InjectView(R.id.no_msg_result_linkman)
    private RelativeLayout no_msg_result_linkman;
    
    @InjectView(R.id.letterShow)
    private TextView letterShow;
    
    
    @InjectView(R.id.leftBtn)
    private TextView leftBtn;
    @InjectView(R.id.title)
    private TextView frameHead;
    @InjectView(R.id.addGroupBtn)
    private Button addGroupBtn;
    private LetterSearchBar letterSearchBar;
    private AddressContactAdapter addressContactAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.choose_member);
        
        // In circle mode the existing circle members become initUser; both names then refer to the
        // same list object, so adding to initUser also adds to inCircleIdList.
        isCircleAdd = getIntent().getBooleanExtra(IS_CIRCLE_ADD, false);
        if (isCircleAdd) {
            circleId = getIntent().getStringExtra(CIRCLE_ID);
            inCircleIdList = getIntent().getStringArrayListExtra(IN_CIRCLE_MEMBER_IDS);
            initUser = inCircleIdList;
        }

        // Computed before initWedgits because the avatar and scroll code uses it.
        dp10 = (int) DisplayUtils.getPxByDp(this, 10.0f);
        
        msgGroupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra(ForwordActivity.PARAM_MSGID);
        isForwordSingle = getIntent().getBooleanExtra(ForwordActivity.FORWORD_SINGLE, false);
        selectedUserList = (ArrayList<EtohUser>) getIntent().getSerializableExtra("selected");
        
        
        // Without a message group, an optional single preselected user id is added to the initial
        // members; with a group, the group's current member ids replace initUser.
        if(Validators.isEmpty(msgGroupId)){
            String userId = getIntent().getStringExtra(AddressBookActivity.PARAM_SELECTED_ID);
            if (!Validators.isEmpty(userId)) {
                initUser.add(userId);
            }
        }else {
            initUser = msgGroupMemberDaoAdapter.getMemberUserIds(msgGroupId);
            
            // When the passed selection does not match the group member count, the selection is
            // rebuilt from the database so it holds exactly the group members.
            if (selectedUserList != null && initUser.size() != selectedUserList.size()) {
                List<EtohUser> etohUserLists = etohUserDaoAdapter.getEtohUserLists(initUser.toArray(new String[0]));
                selectedUserList = new ArrayList<EtohUser>(etohUserLists);
            }
        }
        // selectedIds is filled from the selected users so both collections start in step; a
        // missing selection becomes an empty list so later code can iterate it without a null
        // check.
        if (selectedUserList != null) {
            for (EtohUser eh : selectedUserList) {
                selectedIds.add(eh.getUserId());
            }
        } else {
            selectedUserList = new ArrayList<EtohUser>();
        }
        
        // Must run after the intent fields above are set, because loadData here hands them to the
        // adapter.
        initWedgits();//初始化控件
        initSearch();
        initNotice();


    }

    /**
     * Sets up the title bar and confirm button, then loads data and attaches the adapter.
     */
    private void initWedgits() {
        frameHead.setText("选择联系人");
        
        addGroupBtn.setVisibility(View.VISIBLE);
        // The confirm button stays disabled until setBtnEnable is called with a selection count.
        addGroupBtn.setEnabled(false);
        addGroupBtn.setText("确定");
        
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        hscrollView.setSmoothScrollingEnabled(true);
        //清除
        photoLinearLayout.removeAllViews();
        // The confirm action itself comes from the parent class's listener.
        addGroupBtn.setOnClickListener(mulSelConfirmBtnListener);
        
        loadData();
    }
    
    /**
     * Wires the search box; the shade layer covers the list while the box is focused but empty,
     * and tapping it cancels the search.
     */
    private void initSearch() {
        clearSearch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });
        
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus ends the search entirely; gaining focus shows the shade and letter
                // bar only while the box is still empty, since a typed query already shows
                // results.
                if (!hasFocus) {
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);
                    clearSearch();
                } else {
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        if (letterSearchBar != null) {
                            letterSearchBar.setVisibility(View.VISIBLE);
                        }
                        shadeLayer.setVisibility(View.VISIBLE);
                    } else {
                        shadeLayer.setVisibility(View.GONE);
                        if (letterSearchBar != null) {
                            letterSearchBar.setVisibility(View.GONE);
                        }
                    }
                    clearSearch.setVisibility(View.VISIBLE);
                }
            }
        });
        
        shadeLayer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (keySearch.isFocusable()) {
                    clearSearch();
                }
                
            }
        });

        // Runs the search on every edit; an empty query restores the full list, anything else
        // builds a result list of matching persons first, then school and class matches, then a
        // "好友" header with matching friends.
        keySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                keySearch.setBackgroundResource(R.drawable.search_back_new);
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    shadeLayer.setVisibility(View.VISIBLE);
                    if (letterSearchBar != null) {
                        letterSearchBar.setVisibility(View.VISIBLE);
                    }
                    if (addressContactAdapter != null) {
                        no_msg_result.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.VISIBLE);
                        contactListView.setVisibility(View.VISIBLE);
                        // Adapter may be null only before setContactAdapter has run, so the guard
                        // keeps an early edit from failing.
                        addressContactAdapter.notifyDataSetChanged(baseMenuDtoList);
                    }
                    return;
                }
                shadeLayer.setVisibility(View.GONE);
                if (letterSearchBar != null) {
                    letterSearchBar.setVisibility(View.GONE);
                }
                
                List<BaseMenuDto> baseMenuDtoSchoolList = new ArrayList<BaseMenuDto>();
                List<BaseMenuDto> personMenuDtoList = new ArrayList<BaseMenuDto>();
                
                // Both searches append into the same two lists: group matches into
                // baseMenuDtoSchoolList and individual matches into personMenuDtoList.
                AddressBookUtils.doSchoolSearch(baseMenuDtoSchoolList, personMenuDtoList, s.toString(), true, getNoticeDB(), getLoginedUser());
                AddressBookUtils.doClassSearch(baseMenuDtoSchoolList, personMenuDtoList, s.toString(), true, getNoticeDB(), getLoginedUser());
                
                if (personMenuDtoList.size() > 0) {
                    // Person matches are inserted at index 0 so individuals show above school and
                    // class matches.
                    baseMenuDtoSchoolList.addAll(0, personMenuDtoList);
                }
                List<BaseMenuDto> friends = doFriendSearch(s.toString());
                if (friends.size() > 0) {
                    // The header row is only added when at least one friend matched, so an empty
                    // friend section never appears.
                    baseMenuDtoSchoolList.add(new SplitMenuDto("好友"));
                    baseMenuDtoSchoolList.addAll(friends);
                }
                
                if (baseMenuDtoSchoolList.size() > 0) {
                    contactListView.setVisibility(View.VISIBLE);
                    no_msg_result.setVisibility(View.GONE);
                    shadeLayer.setVisibility(View.GONE);
                    
                    // Re-checks the box so an empty query that slipped through does not replace
                    // the full list with search results.
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        return;
                    }
                    // The extra arguments put the adapter into search mode with the query text.
                    addressContactAdapter.notifyDataSetChanged(baseMenuDtoSchoolList, true, s.toString());
                } else {
                    // No match shows the empty-result view and hides the no-contacts notice, so
                    // only one message is visible.
                    no_msg_result.setVisibility(View.VISIBLE);
                    no_msg_result_linkman.setVisibility(View.GONE);
                    shadeLayer.setVisibility(View.GONE);
                    contactListView.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
    }
    
    /**
     * Case-insensitive substring match of the query against each friend's display name, which by
     * now holds the remark name set in loadFriendData; for example "li" matches "Li Ming". Returns
     * an empty list when there are no friends or the search box is blank, and skips rows without a
     * user or name.
     */
    private List<BaseMenuDto> doFriendSearch(String key) {
        List<BaseMenuDto> results = new ArrayList<BaseMenuDto>();
        if (Validators.isEmpty(friendMenuDtoList) || Validators.isEmpty(keySearch.getText().toString().trim())) {
            return results;
        }
        
        for (BaseMenuDto menu : friendMenuDtoList) {
            if (menu instanceof SelectionMenuDto) {
                EtohUser user = ((SelectionMenuDto) menu).getUser();
                if (user == null) {
                    continue;
                }
                String name = user.getName();
                if (Validators.isEmpty(name)) {
                    continue;
                }
                if (name.toLowerCase().contains(key.toString().toLowerCase().trim())) {
                    results.add(menu);
                }
            }
        }
        
        return results;
    }
    

    /**
     * Resets search state: hides the keyboard, empties the box, drops focus and shows the full
     * list again.
     */
    private void clearSearch() {
        InputMethodManager imm = (InputMethodManager) clearSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(clearSearch.getApplicationWindowToken(), 0);
        }
        no_msg_result.setVisibility(View.GONE);
        
        // Clearing the text fires the text watcher's empty branch, which makes the shade visible,
        // so the shade is hidden again further down after these calls.
        keySearch.setText("");
        // Dropping focus fires the focus listener, which calls clearSearch once more; that nested
        // run finds the box already unfocused.
        keySearch.clearFocus();
        if (letterSearchBar != null) {
            letterSearchBar.setVisibility(View.VISIBLE);
        }
        shadeLayer.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
        
        // Recomputed because the empty-result view was just hidden and the no-contacts notice may
        // need to show again.
        initNotice();   //设置提示信息
        
        addressContactAdapter.notifyDataSetChanged(baseMenuDtoList);
    }

    /**
     * Rebuilds baseMenuDtoList in display order, then indexes letter headers and creates the
     * adapter; the index must be built after all three loads because friend header positions are
     * offset by the school and class rows before them.
     */
    private void loadData() {

        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        loadSchoolData();
        loadClazzData();
        loadFriendData();
        
        initLetterIndex();  //加载索引信息，快速定位
        setContactAdapter();    //设置适配器，视图
    }

    /**
     * Adds a UintTXL header row followed by the school contacts, or nothing at all when the user
     * has none.
     */
    private void loadSchoolData() {
        LogUtils.debug(TAG, "加载学校列表");
        List childList = getLoginedUser().getSchoolContactList();
        if (childList != null && childList.size() > 0) {
            UintTXL uitTXL = new UintTXL();
            baseMenuDtoList.add(uitTXL);
            baseMenuDtoList.addAll(childList);
        }
    }
    //初始化提示
    private void initNotice() {
        List<String> friendUserLists = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser().getUserId());

        if (Validators.isEmpty(getLoginedUser().getSchoolContactList()) && Validators.isEmpty(getLoginedUser().getClassList())
                && Validators.isEmpty(friendUserLists)) {
            no_msg_result_linkman.setVisibility(View.VISIBLE);
        } else {
            no_msg_result_linkman.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a Classes header row and one row per class; each row carries the class in a Bundle
     * under "txl.clazz" for AddressBookClassActivity.
     */
    private void loadClazzData() {
        LogUtils.debug(TAG, "加载班级列表");
        List<Clazz> classes = getLoginedUser().getClassList();
        if (Validators.isEmpty(classes)) {
            return;
        }
        if (classes.size() > 0) {
            Classes classCell = new Classes();
            baseMenuDtoList.add(classCell);
        }
        LogUtils.debug(TAG, "班级列表 size:" + classes.size());
        for (Clazz c : classes) {
            Bundle clazzeBundle = new Bundle();
            clazzeBundle.putSerializable("txl.clazz", c);
            baseMenuDtoList.add(new ActivityClazzMenuDto(c, AddressBookClassActivity.class, clazzeBundle));
        }
    }

    //加载好友列表，并生成字母索引栏
    private void loadFriendData() {
        LogUtils.debug(TAG, "加载好友列表");
        if (letterSearchBar != null) {
            listViewArea.removeView(letterSearchBar);
            letterSearchBar = null;
        }
        List<String> friendUserLists = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser().getUserId());
        if (Validators.isEmpty(friendUserLists)) {
            return;
        }
        List<EtohUser> etohUserLists = etohUserDaoAdapter.getEtohUserLists(friendUserLists.toArray(new String[0]));

        if (Validators.isEmpty(etohUserLists)) {
            return;
        }
        LogUtils.debug(TAG, "好友列表 size:" + etohUserLists.size());
        for (EtohUser user : etohUserLists) { //获取备注名
            // The display name is replaced by the remark name before pinyin is derived, so sorting
            // and the letter index follow what the user sees.
            user.setName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), user.getUserId(), user.getName()));
            user.setPinyin(PingYinUtil.getFullPingYin(user.getName()));
            user.setFirstLetter(user.getPinyin());

            SelectionMenuDto dto = new SelectionMenuDto(user, false);
            friendMenuDtoList.add(dto);
        }
        
        // The sort returns a new list that replaces the field, and that sorted list is what gets
        // appended to the full list.
        friendMenuDtoList = new FriendModel().sortByFirstLetterList(friendMenuDtoList); //对好友首字母，排序
        baseMenuDtoList.addAll(friendMenuDtoList);
        
        if (friendMenuDtoList == null || friendMenuDtoList.size() <= 0) {
            return;
        }
        // The letter bar only offers the headers present in the sorted friend list, so every
        // letter it shows has a friend section.
        String[] letters = getLetterList(friendMenuDtoList);

        letterSearchBar = new LetterSearchBar(this, letters);
        
        int letterSearchBarWidth = (int) DisplayUtils.getPxByDp(this, 25.0f);
        // Bar is 25 dp wide and pinned to the right edge of the list area, over the list.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(letterSearchBarWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        letterSearchBar.setLayoutParams(lParams);
        
        listViewArea.addView(letterSearchBar);
        setLetterBar(letterSearchBar);
        letterSearchBar.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the name of each SplitMenuDto in list order; returns an empty array when the list
     * has no headers.
     */
    private String[] getLetterList(List<BaseMenuDto> friendMenuDtoList) {
        List<String> letterList = new ArrayList<String>();
        for (int i = 0; i < friendMenuDtoList.size(); i++) {
            BaseMenuDto dto = friendMenuDtoList.get(i);
            if (dto instanceof SplitMenuDto) {
                SplitMenuDto sdto = (SplitMenuDto) dto;
                letterList.add(sdto.getName());
            }
        }
        
        return letterList.toArray(new String[letterList.size()]);
    }
    
    /**
     * Dragging on the bar shows the letter in a floating label and jumps the list; a letter
     * missing from indexMap still shows the label but does not scroll.
     */
    private void setLetterBar(LetterSearchBar letterBar) {
        letterBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {
            
            @Override
            public void letterChange(String letter) {
                Integer selection = indexMap.get(letter);
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);
                if (selection == null) {
                    return;
                }
                contactListView.setSelection(selection);
            }
        });
        
        letterBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow() {
            
            @Override
            public void dismiss() {
                letterShow.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Indexes every SplitMenuDto in the full list by name, including any header among school or
     * class rows; a later header with the same name overwrites the earlier position.
     */
    private void initLetterIndex() {
        indexMap = new HashMap<String, Integer>();

        int size = baseMenuDtoList.size();
        for (int i = 0; i < size; i++) {
            BaseMenuDto dto = baseMenuDtoList.get(i);
            if (dto instanceof SplitMenuDto) {
                SplitMenuDto sdto = (SplitMenuDto) dto;
                indexMap.put(sdto.getName(), i);
            }
        }
    }
    
    /**
     * The adapter shares selectedUserList, selectedIds and initUser with this activity, so changes
     * on either side are seen by the other.
     */
    private void setContactAdapter() {
        addressContactAdapter = new AddressContactAdapter(this, baseMenuDtoList,
                selectedUserList, selectedIds, initUser, msgGroupId, msgId, getLoginedUser().getUserId(), true, isCircleAdd, circleId, isForwordSingle);

        contactListView.setAdapter(addressContactAdapter);
        addressContactAdapter.setPhotoAreaLister(new Callback2() {
            
            @Override
            public void callback(Object... paras) {
                // Callback arguments are the row's dto, "1" for added or "0" for removed, and the
                // adapter's total selected count.
                final SelectionMenuDto dto = (SelectionMenuDto) paras[0];
                final String isAdd = (String) paras[1];
                // Counts only new picks: for example with 3 initial members and 5 selected, nowNum
                // is 2 and the button reads "确定(2)".
                final int nowNum = (Integer) paras[2] - initUser.size();
                
                // View changes are posted through the handler rather than done inside the
                // adapter's call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final EtohUser user = dto.getUser();
                        
                        if (isAdd.equals("1")) {
                            ImageView imageView = new ImageView(AddressBookActivity.this);
                            // Avatars are 36 dp square; with dp10 of 20 px that is 20 * 36 / 10 =
                            // 72 px.
                            int picLength = dp10 * 36 / 10;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picLength, picLength);
                            params.leftMargin = dp10;
                            imageView.setLayoutParams(params);
                            String imgUrl = user.getHeadIconUrl();
                            if (Validators.isEmpty(imgUrl)) {
                                imageView.setImageResource(R.drawable.avatar_default_80);
                            } else {
                                BitmapUtils.loadImg4Url(AddressBookActivity.this, imageView, imgUrl, ImageEnums.AVATAR_SMALL);
                            }
                            
                            addClickEvent(imageView, user);
                            
                            photoMap.put(user.getUserId(), imageView);
                            photoLinearLayout.addView(imageView);
                        }

                        // Any value other than "1" or "0" changes no avatar but still updates the
                        // button text and state.
                        if (isAdd.equals("0")) {
                            ImageView imageView = (ImageView) (photoMap.get(user.getUserId()));
                            
                            photoLinearLayout.removeView(imageView);
                            photoMap.remove(user.getUserId());
                        }
                        
                        addGroupBtn.setText("确定" + "(" + nowNum + ")");
                        setBtnEnable(nowNum, addGroupBtn);
                    }

                });
                // Delayed so the strip has laid out the new avatar before scrolling. Each avatar
                // takes 46 dp (36 dp image plus 10 dp margin); with dp10 of 20 px and nowNum 3 the
                // offset is 20 * 46 / 10 * 3 = 276 px.
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        hscrollView.scrollTo(dp10 * 46/10 * nowNum, 0);
                    }
                }, 200);
            }
        });
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any active search is cleared first, so the full list is showing when the returned
        // selection is applied.
        if (keySearch != null && !TextUtils.isEmpty(keySearch.getText().toString())) {
            clearSearch();
        }
        // A forward result with FORWORD_BACK set is passed straight up to this activity's caller
        // and this screen closes.
        if (data != null && data.getBooleanExtra(ForwordActivity.FORWORD_BACK, false)) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        
        if (requestCode == CLASS_MEMBER_CODE && resultCode == RESULT_OK) {
            ArrayList<String>selectedIds = data.getStringArrayListExtra("selectedIds");
            ArrayList<EtohUser>selectedUserList = (ArrayList<EtohUser>) data.getSerializableExtra("selectedUserList");
            // The returned lists replace this activity's own lists outright rather than being
            // merged.
            this.selectedIds = selectedIds;
            this.selectedUserList = selectedUserList;
            resultRefush();
        }
        if (requestCode == SCHOOL_MEMBER_CODE && resultCode == RESULT_OK) {
            ArrayList<String>selectedIds = data.getStringArrayListExtra("selectedIds");
            ArrayList<EtohUser>selectedUserList = (ArrayList<EtohUser>) data.getSerializableExtra("selectedUserList");
            this.selectedIds = selectedIds;
            this.selectedUserList = selectedUserList;
            resultRefush();
        }
    }
    
    /**
     * Pushes the new selection into the adapter, then redraws the whole photo strip from
     * selectedUserList, skipping users in initUser so only new picks get avatars.
     */
    private void resultRefush() {
        if (addressContactAdapter != null) {
            addressContactAdapter.notifyDataSetChanged(selectedIds, selectedUserList);
        }

        final int nowNum = selectedIds.size() - initUser.size();
        photoLinearLayout.removeAllViews();
        for (EtohUser user : selectedUserList) {
            if (!initUser.contains(user.getUserId())) {
                ImageView imageView = new ImageView(AddressBookActivity.this);
                int picLength = dp10 * 36 / 10;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picLength, picLength);
                params.leftMargin = dp10;
                imageView.setLayoutParams(params);
                String imgUrl = user.getHeadIconUrl();
                if (Validators.isEmpty(imgUrl)) {
                    imageView.setImageResource(R.drawable.avatar_default_80);
                } else {
                    BitmapUtils.loadImg4Url(AddressBookActivity.this, imageView, imgUrl, ImageEnums.AVATAR_SMALL);
                }

                addClickEvent(imageView, user);
                photoMap.put(user.getUserId(), imageView);
                photoLinearLayout.addView(imageView);
            }
        }

        addGroupBtn.setText("确定" + "(" + nowNum + ")");
        setBtnEnable(nowNum, addGroupBtn);
        // Scrolls to the end of the strip using the same 46 dp per avatar offset as the tick
        // callback.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hscrollView.scrollTo(dp10 * 46/10 * nowNum, 0);
            }
        }, 5);
    }
    
    /**
     * Tapping an avatar deselects that user: it leaves both selection lists and the strip, the
     * count is recomputed, and the list is redrawn so the row's tick clears.
     */
    private void addClickEvent(final ImageView imageView, final EtohUser user) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIds.remove(user.getUserId());
                // Removal goes by EtohUser equality, so it needs an object that equals the one
                // stored in the list.
                selectedUserList.remove(user);
                photoLinearLayout.removeView(imageView);
                
                int nowNum = selectedIds.size() - initUser.size();
                addGroupBtn.setText("确定" + "(" + nowNum + ")");
                setBtnEnable(nowNum, addGroupBtn);
                addressContactAdapter.notifyDataSetChanged();
            }
        });
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
