/*
 * Shows the logged-in user's address book as one list built from three sections: school contacts,
 * classes and friends. Each section is turned into menu entries, and the list adapter renders
 * those entries. Sections are read from the logged-in user and from the friend and user DAOs, then
 * merged into allMenuDtoList. That merged list is indexed by header name for the letter bar and
 * handed to AddressContactAdapter. Typing in the search box swaps the adapter to a filtered list,
 * and clearing the search restores the full list. The host activity drives reloads through
 * callByActivity commands, which reload only the sections they name.
 */
package com.selmelia.weike.android.tabfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.AddressBookClassActivity;
import com.selmelia.weike.android.activity.AddressBookaddFriendActivity;
import com.selmelia.weike.android.activity.Classes;
import com.selmelia.weike.android.activity.SchoolLower;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.adapter.AddressContactAdapter;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.FriendDaoAdapter;
import com.selmelia.weike.android.entity.ActivityClazzMenuDto;
import com.selmelia.weike.android.entity.ActivityMenuDto;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.OtherMenuDto;
import com.selmelia.weike.android.entity.SplitMenuDto;
import com.selmelia.weike.android.entity.UintTXL;
import com.selmelia.weike.android.enums.CommandEnum;
import com.selmelia.weike.android.model.FriendModel;
import com.selmelia.weike.android.util.AddressBookUtils;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PingYinUtil;
import com.selmelia.weike.android.util.SkinChooseUtil;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.view.DelEditText;
import com.selmelia.weike.android.view.LetterSearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Fragment3 extends BaseFragment {

    private static final String TAG = "Fragment3";
    @InjectView(R.id.contactListView)
    private ListView contactListView;
    @InjectView(R.id.frameHead3)
    private RelativeLayout frameHead;

    @InjectView(R.id.no_msg_result)
    private LinearLayout noMsgResult;
    @InjectView(R.id.no_msg_result_linkman)
    private RelativeLayout no_msg_result_linkman;

    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;

    @InjectView(R.id.addFriendBtn)
    private ImageView addBtn;
    @InjectView(R.id.addFriendBtnArea)
    private LinearLayout addFriendBtn;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.contentLayout)
    private RelativeLayout contentLayout;
    private RelativeLayout layout;
    private LetterSearchBar letterSearchBar;
    @InjectView(R.id.letterShow)
    private TextView letterShow;

    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;
    @InjectView(R.id.clearSearch)
    private TextView clearSearch;
    /**
     * allMenuDtoList is always rebuilt as school, then class, then friend entries, so positions in
     * indexMap depend on the sizes of the first two sections.
     */
    private List<BaseMenuDto> schoolMenuDtoList = new ArrayList<BaseMenuDto>();
    private List<BaseMenuDto> classMenuDtoList = new ArrayList<BaseMenuDto>();
    private List<BaseMenuDto> friendMenuDtoList = new ArrayList<BaseMenuDto>();
    private List<BaseMenuDto> allMenuDtoList = new ArrayList<BaseMenuDto>();
    private AddressContactAdapter addressContactAdapter = null;
    /**
     * Maps each SplitMenuDto name in allMenuDtoList to its position. It stays null until
     * setContactAdapter first merges the sections, and the letter bar ignores selections while it
     * is null.
     */
    private HashMap<String, Integer> indexMap = null;
    /**
     * Gates loadData so the three sections are read only once. clearContactData sets it back to
     * true to force a full reload the next time the view is built.
     */
    private boolean isFirst = true;
    /**
     * Starts as an immutable empty list until loadFriendData replaces it, so friend search finds
     * nothing before a friend load has run.
     */
    private List<EtohUser> friendList = Collections.emptyList();
    private EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();
    private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();

    /**
     * Holds the inflated root weakly so later onCreateView calls can reuse it while it is still
     * reachable.
     */
    protected WeakReference<View> mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        LogUtils.debug(TAG, "onCreate end");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        boolean needInit = false;
        // Inflates only when no root is held or the held one was collected. Otherwise the cached
        // root is detached from its previous parent, because Android will not add a view that
        // still has a parent.
        if (mRootView == null || mRootView.get() == null) {
            View mRoot = inflater.inflate(R.layout.frame_txl, container, false);
            mRootView = new WeakReference<View>(mRoot);
            needInit = true;
        } else {
            ViewGroup parent = (ViewGroup) mRootView.get().getParent();
            if (parent != null) {
                parent.removeView(mRootView.get());
            }
        }

        if (needInit) {
            LogUtils.debug(TAG, "onCreateView");
        }

        View rootView = mRootView.get();
        // Injection and initView run on every call, rebinding fields and listeners to the same
        // root, and a friend-request check is sent to the host activity each time.
        ViewUtils.inject(this, rootView);
        initView();
        callActivity(CommandEnum.CHECK_FRIEND.getValue(), "");// 检查好友请求
        if (needInit) {
            LogUtils.debug(TAG, "onCreateView end");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        // Guarded because the field is only set once onCreateView has injected the views.
        if (shadeLayer != null) {
            shadeLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Resets any search when the fragment stops, so it comes back showing the full list with
        // the keyboard closed.
        clearSearch();
        super.onStop();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        initHeader();
        initEvent();
        // loadData creates the adapter and the letter bar that the search listeners later show,
        // hide and refresh.
        loadData();
        initSearch();
        initNotice();
    }

    private void initNotice() {
        // Friend ids are re-read from the DAO on each call. The placeholder shows only when all
        // three sources are empty: no school contacts, no classes and no friend ids.
        List<String> friendUserIdList = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser()
                .getUserId());
        if (Validators.isEmpty(getLoginedUser().getSchoolContactList())
                && Validators.isEmpty(getLoginedUser().getClassList())
                && Validators.isEmpty(friendUserIdList)) {
            no_msg_result_linkman.setVisibility(View.VISIBLE);
            noticeImage.setBackgroundResource(R.drawable.not_available_linkman);
            noticeContent.setText("暂无联系人");
        } else {
            no_msg_result_linkman.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化标题栏
     */
    private void initHeader() {
        SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_DEFAULT, frameHead);

        // INVISIBLE rather than GONE keeps the button area's space in the header.
        if (!AreaPackageConfig.isGuanKong() && AreaPackageConfig.canAddFriend(getLoginedUser())) {
            addFriendBtn.setVisibility(View.VISIBLE);
        } else {
            addFriendBtn.setVisibility(View.INVISIBLE);
        }
    }

    private void initEvent() {

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity; the button itself is made visible by the NEW_CONTACT
                // command.
                getActivity().finish();
            }
        });

        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openInt = new Intent(getContext(), AddressBookaddFriendActivity.class);
                openInt.putExtra("userId", getLoginedUser().getUserId());
                getContext().startActivity(openInt);
            }
        });
    }

    private void clearSearch() {
        InputMethodManager imm = (InputMethodManager) clearSearch.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(clearSearch.getApplicationWindowToken(), 0);
        }
        noMsgResult.setVisibility(View.GONE);
        // Clearing the text fires onTextChanged synchronously, which turns the shade layer back on
        // and pushes the full list. The shade must therefore be hidden after this call, not before
        // it.
        keySearch.setText("");
        keySearch.clearFocus();
        if (letterSearchBar != null) {
            letterSearchBar.setVisibility(View.VISIBLE);
        }
        shadeLayer.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
        // Re-evaluates the no-contacts placeholder, which the zero-result branch of the search
        // hides.
        initNotice();
        if (addressContactAdapter != null) {
            addressContactAdapter.notifyDataSetChanged(allMenuDtoList);
        }
    }

    private void initSearch() {

        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        // 搜索框
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus with blank text, the shade overlays the list and the letter bar
                // stays. With text already present, both the shade and the bar are hidden.
                if (hasFocus) {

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
                } else {
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);
                    // Losing focus ends the search entirely, clearing the text and restoring the
                    // full list.
                    clearSearch();
                }
            };
        });

        shadeLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (keySearch.isFocusable()) {
                    clearSearch();
                }
            }
        });

        keySearch.addTextChangedListener(new TextWatcher() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                keySearch.setBackgroundResource(R.drawable.search_back_new);

                // Blank or whitespace-only text restores the full merged list and returns before
                // any searching.
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    shadeLayer.setVisibility(View.VISIBLE);
                    if (letterSearchBar != null) {
                        letterSearchBar.setVisibility(View.VISIBLE);
                    }
                    if (addressContactAdapter != null) {
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.VISIBLE);
                        contactListView.setVisibility(View.VISIBLE);
                        addressContactAdapter.notifyDataSetChanged(allMenuDtoList);
                    }

                    return;
                } else {
                    shadeLayer.setVisibility(View.GONE);
                    if (letterSearchBar != null) {
                        letterSearchBar.setVisibility(View.GONE);
                    }
                }

                List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();

                List<BaseMenuDto> tmpList = new ArrayList<BaseMenuDto>();
                // Both searches get searchList and tmpList. Afterwards, whatever was collected in
                // tmpList is moved to the front of searchList, and friend matches follow under a
                // "好友" header.
                AddressBookUtils.doSchoolSearch(searchList, tmpList, s.toString(), false,
                        getNoticeDB(), getLoginedUser());
                AddressBookUtils.doClassSearch(searchList, tmpList, s.toString(), false,
                        getNoticeDB(), getLoginedUser());
                if (tmpList.size() > 0) {
                    searchList.addAll(0, tmpList);
                }
                List<BaseMenuDto> subList = doFriendSearch(s.toString());
                if (subList.size() > 0) {
                    searchList.add(new SplitMenuDto("好友"));
                    searchList.addAll(subList);
                }

                // Any result shows the list. Zero results show the no-result view and hide the
                // list and the no-contacts placeholder, so only one message is visible. It then
                // returns without changing the adapter's data.
                if (searchList.size() > 0) {
                    contactListView.setVisibility(View.VISIBLE);
                    noMsgResult.setVisibility(View.GONE);
                    shadeLayer.setVisibility(View.GONE);
                } else {
                    noMsgResult.setVisibility(View.VISIBLE);
                    shadeLayer.setVisibility(View.GONE);
                    contactListView.setVisibility(View.GONE);
                    no_msg_result_linkman.setVisibility(View.GONE);

                    return;
                }

                // Re-checks the box text after the search work and leaves the adapter untouched if
                // it has become blank.
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    return;
                }

                if (addressContactAdapter != null) {
                    // Passes the filtered list with a true flag and the raw query, so the adapter
                    // switches to search results.
                    addressContactAdapter.notifyDataSetChanged(searchList, true, s.toString());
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
     * 好友的查询方法.
     *
     * @param str
     */
    private List<BaseMenuDto> doFriendSearch(String str) {
        // Returns an empty list when no friends are loaded or the search box text is blank. Note
        // that it checks the box itself, not str.
        List<BaseMenuDto> menuDtoList = new ArrayList<BaseMenuDto>();
        if (Validators.isEmpty(friendList) || Validators.isEmpty(keySearch.getText().toString().trim())) {
            return menuDtoList;
        }

        for (EtohUser user : friendList) {
            String name = user.getName();
            if (Validators.isEmpty(name)) {
                continue;
            }

            // Matching is a case-insensitive substring test of the trimmed query against the
            // display name. For example, " Li " matches "Oliver" because "li" occurs in "oliver".
            // Users with empty names are skipped.
            if (name.toLowerCase().contains(str.toLowerCase().trim())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("userinfo", user);
                ActivityMenuDto menuDto = new ActivityMenuDto(user, UserInfoActivity.class, bundle);
                menuDtoList.add(menuDto);
            }
        }

        return menuDtoList;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // 只加载一次
        if (isFirst) {
            // Runs only on the first load or after clearContactData. Later calls reuse the section
            // lists already held.
            loadSchoolData();
            loadClazzData();
            loadFriendData();
            isFirst = false;
        }
        // With an existing adapter, setContactAdapter(false) only refreshes it with the current
        // merged list and new-friend count. The first time, with no adapter, it merges the
        // sections and creates one.
        setContactAdapter(false);
        // Posted so the scroll to the top runs after the list has handled the new adapter data.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                contactListView.setSelection(0);
            }
        });
    }

    /**
     * 加载学校列表
     */
    private void loadSchoolData() {
        LogUtils.debug(TAG, "加载学校列表");
        schoolMenuDtoList.clear();
        LoginedUser loginedUser = getLoginedUser();
        // An OtherMenuDto entry always comes first. The UintTXL header is added only when school
        // contacts exist, and unit type 1 appends SchoolLower. For example, 2 contacts with unit
        // type 1 give 5 entries.
        schoolMenuDtoList.add(new OtherMenuDto());
        if (!Validators.isEmpty(loginedUser.getSchoolContactList())) {
            schoolMenuDtoList.add(new UintTXL());
            schoolMenuDtoList.addAll(loginedUser.getSchoolContactList());
        } else {
            schoolMenuDtoList.addAll(new ArrayList<BaseMenuDto>());
        }

        if (loginedUser.getUnitType() == 1) {
            schoolMenuDtoList.add(new SchoolLower());
        }
    }

    /**
     * 加载班级列表
     */
    private void loadClazzData() {
        LogUtils.debug(TAG, "加载班级列表");
        classMenuDtoList.clear();
        List<Clazz> clazzList = getLoginedUser().getClassList();
        // A null or empty class list leaves the section empty, so no Classes header is added.
        if (Validators.isEmpty(clazzList)) {
            return;
        }

        if (clazzList.size() > 0) {
            classMenuDtoList.add(new Classes());
        }
        LogUtils.debug(TAG, "班级列表 size:" + clazzList.size());
        for (Clazz clazz : clazzList) {
            Bundle bundle = new Bundle();
            // Each class entry opens AddressBookClassActivity with the Clazz stored under
            // "txl.clazz".
            bundle.putSerializable("txl.clazz", clazz);
            ActivityClazzMenuDto classMenuDto = new ActivityClazzMenuDto(clazz,
                    AddressBookClassActivity.class, bundle);

            classMenuDtoList.add(classMenuDto);
        }

    }

    /**
     * 加载好友列表
     */
    private void loadFriendData() {
        LogUtils.debug(TAG, "加载好友列表");
        // The previous bar is removed from the layout first, so repeated friend reloads do not
        // stack several bars.
        if (letterSearchBar != null) {
            contentLayout.removeView(letterSearchBar);
            letterSearchBar = null;
        }
        friendMenuDtoList.clear();

        List<String> friendUserIdList = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser()
                .getUserId());

        // With no friend ids, friendList becomes a new empty list and no letter bar is built.
        if (Validators.isEmpty(friendUserIdList)) {
            friendList = new ArrayList<EtohUser>();
            return;
        }

        friendList = etohUserDaoAdapter.getEtohUserLists(friendUserIdList.toArray(new String[0]));
        if (Validators.isEmpty(friendList)) {
            return;
        }
        LogUtils.debug(TAG, "好友列表 size:" + friendList.size());
        for (EtohUser etohUser : friendList) {

            Bundle bundle = new Bundle();
            // Mutates each loaded user in place: the name becomes the remark name for this user
            // pair. Pinyin is derived from that name and also stored as the first letter. Friend
            // search therefore matches remark names.
            etohUser
                    .setName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                            etohUser.getUserId(), etohUser.getName()));
            etohUser.setPinyin(PingYinUtil.getFullPingYin(etohUser.getName()));
            etohUser.setFirstLetter(etohUser.getPinyin());
            bundle.putSerializable("userinfo", etohUser);
            ActivityMenuDto teacherMenuDto = new ActivityMenuDto(etohUser, UserInfoActivity.class,
                    bundle);
            friendMenuDtoList.add(teacherMenuDto);

        }
        // The sorted result replaces the field's list. The letter bar then offers only the names
        // of the SplitMenuDto entries found in it.
        friendMenuDtoList = new FriendModel().sortByFirstLetterList(friendMenuDtoList);

        if (friendMenuDtoList != null && friendMenuDtoList.size() > 0) {
            String[] strings = getLetterList(friendMenuDtoList);
            letterSearchBar = new LetterSearchBar(getContext(), strings);
            // The bar is 25dp wide, converted to pixels, pinned to the right edge and centred
            // vertically.
            int h = (int) DisplayUtils.getPxByDp(getContext(), 25);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(h,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            letterSearchBar.setLayoutParams(param);
            contentLayout.addView(letterSearchBar);
            setLetterBar(letterSearchBar);
            letterSearchBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Collects SplitMenuDto names in list order, so the bar lists letters in sorted order and only
     * letters that have a header.
     */
    private String[] getLetterList(List<BaseMenuDto> friendMenuDtoList) {
        List<String> letterList = new ArrayList<String>();
        for (int i = 0; i < friendMenuDtoList.size(); i++) {
            BaseMenuDto baseMenuDto = friendMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                letterList.add(((SplitMenuDto) baseMenuDto).getName());
            }
        }
        return letterList.toArray(new String[letterList.size()]);
    }

    private void setLetterBar(LetterSearchBar lBar) {
        lBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            @Override
            public void letterChange(String txt) {
                // The letter preview shows on every change, but the list jumps only when indexMap
                // knows the letter. For example, if the SplitMenuDto "B" sits at position 9 of
                // allMenuDtoList, choosing B scrolls to position 9.
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(txt);
                if (indexMap == null) {
                    return;
                }
                Integer indx = indexMap.get(txt);
                if (indx == null) {
                    return;
                }
                contactListView.setSelection(indx);
            }
        });
        lBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow() {

            @Override
            public void dismiss() {
                // Hides the preview once the bar reports the touch is over.
                letterShow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 设置通讯录
     *
     * @param needRebuild
     */
    private void setContactAdapter(boolean needRebuild) {

        // Without needRebuild, an existing adapter just gets the current allMenuDtoList again, so
        // section changes are not merged. Callers that reload a section pass true.
        if (addressContactAdapter != null && !needRebuild) {
            addressContactAdapter.notifyDataSetChanged(allMenuDtoList, getContactNewFriendNum());
            return;
        }

        // Worked example: 2 school contacts with unit type 1 give 5 entries, and 3 classes add a
        // Classes header for 4 more. The first friend entry therefore lands at index 9.
        allMenuDtoList.clear();
        allMenuDtoList.addAll(schoolMenuDtoList);
        allMenuDtoList.addAll(classMenuDtoList);
        allMenuDtoList.addAll(friendMenuDtoList);

        // The index is rebuilt after every merge, because positions shift whenever any section
        // changes size.
        initLetterIndex();
        if (addressContactAdapter == null) {
            // The first build creates the adapter and attaches it to the list view. Later rebuilds
            // reuse it with the new list.
            addressContactAdapter = new AddressContactAdapter(getContext(), getLoginedUser(),
                    allMenuDtoList, getContactNewFriendNum(), getLoginedUser().getUserId());
            contactListView.setAdapter(addressContactAdapter);
        } else {
            addressContactAdapter.notifyDataSetChanged(allMenuDtoList, getContactNewFriendNum());
        }

    }

    private void initLetterIndex() {
        // A new map is created on each call. If two headers share a name, the later position wins.
        indexMap = new HashMap<String, Integer>();
        int len = allMenuDtoList.size();
        for (int i = 0; i < len; i++) {
            BaseMenuDto baseMenuDto = allMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                indexMap.put(splitMenuDto.getName(), i);
            }
        }

    }

    // undo 小于 0 时改用新好友数
    private void refreshContact(int undo) {
        if (undo < 0) {
            undo = getContactNewFriendNum();
        }
        if (addressContactAdapter != null) {
            // Updates only the adapter's count, leaving its list as it is.
            addressContactAdapter.notifyDataSetChanged(undo);
        }
    }

    private void clearContactData() {
        // Re-arms isFirst and drops the adapter reference, so the next loadData reloads all
        // sections and creates a new adapter. The list view keeps its old adapter until then.
        isFirst = true;
        addressContactAdapter = null;
    }

    @Override
    public boolean callByActivity(int command, Object... paramsArray) {
        LogUtils.debug(TAG, "command = " + command);
        // 界面尚未初始化时不处理命令
        if (frameHead == null) {
            // Still forwards the command to the base class.
            return super.callByActivity(command, paramsArray);
        }
        if (CommandEnum.ALL_NEW.getValue() == command) {
            // 重新刷数据

            clearContactData();
            // Only friends are reloaded here. The merged list and adapter are rebuilt when
            // loadData next runs with isFirst true.
            loadFriendData();
        } else if (CommandEnum.CONTACT_NEW.getValue() == command) {
            // Passing -1 makes refreshContact use the current new-friend count.
            refreshContact(-1);
        } else if (CommandEnum.CONTACT_CLASS_RELOAD.getValue() == command) {
            loadClazzData();
            if (addressContactAdapter != null) {
                // Rebuilds only when an adapter exists. Otherwise the reloaded section waits for
                // the next setContactAdapter call.
                setContactAdapter(true);
            }
        } else if (CommandEnum.CONTACT_FRIEND_RELOAD.getValue() == command) {
            loadFriendData();
            if (addressContactAdapter != null) {
                setContactAdapter(true);
            }
        } else if (CommandEnum.NEW_CONTACT.getValue() == command) {
            LogUtils.debug(TAG, "ThreadId:" + android.os.Process.myTid());
            returnBtn.setVisibility(View.VISIBLE);
        }

        // Every command, handled here or not, is also passed to the base class.
        return super.callByActivity(command, paramsArray);
    }
}
