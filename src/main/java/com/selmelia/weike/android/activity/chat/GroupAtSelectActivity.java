/*
 * Lets the user pick members of a chat group to mention, then hands the picks back to the calling
 * screen. onCreate reads the group id and any already selected ids from the intent, loads the
 * group's member ids without the logged-in user, and loadData turns them into a letter-sorted list
 * whose SplitMenuDto entries act as headers, plus a side letter bar and a letter-to-position
 * index. Ticking a row updates selectedIds and a horizontal strip of avatars, while the search box
 * swaps in a filtered adapter over display names. The confirm button drops the initial ids, builds
 * an "@name " string and returns both on the intent.
 */
package com.selmelia.weike.android.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.EtohUserDaoAdapter;
import com.selmelia.weike.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.weike.android.entity.BaseMenuDto;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.SelectionMenuDto;
import com.selmelia.weike.android.entity.SplitMenuDto;
import com.selmelia.weike.android.enums.ImageEnums;
import com.selmelia.weike.android.model.FriendModel;
import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.PingYinUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;
import com.selmelia.weike.android.view.DelEditText;
import com.selmelia.weike.android.view.LetterSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupAtSelectActivity extends BaseActivity {

	/**
	 * Upper bound on selections. It is checked when a box is ticked and again on confirm, both
	 * times against selectedIds, which still holds the initial ids.
	 */
	public static final int MAX_NUM = 10;
	
    @InjectView(R.id.title)
    private TextView frameHead;

    @InjectView(R.id.leftBtn)
    private TextView leftBtn;

    // 最右边
    @InjectView(R.id.addGroupBtn)
    private Button addGroupBtn;

    @InjectView(R.id.contactListView)
    private ListView contactListView;

    private GroupContactAdapter groupContactAdapter;

    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
    
    /**
     * Ids the caller passed in. They are kept fixed so their rows can be locked, subtracted from
     * the shown count and stripped from the result.
     */
    private List<String> initSelecteIds = new ArrayList<String>();
    
    /**
     * Live selection, including the initial ids. getView reads it on every bind to set each
     * checkbox.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();

    @InjectView(R.id.letterShow)
    private TextView letterShow;

    /** A-Z等索引 */
    @InjectView(R.id.listViewArea)
    private RelativeLayout listViewArea;

    private LetterSearchBar letterSearchBar;

    /**
     * Header letter to its position in baseMenuDtoList, rebuilt by initLetterIndex. Positions
     * refer to the full-list adapter.
     */
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();


    @InjectView(R.id.hscrollView)
    private HorizontalScrollView hscrollView;

    @InjectView(R.id.photoLinearLayout)
    private LinearLayout photoLinearLayout;

    /**
     * userId to its avatar in the strip, so unticking a row can find and remove that avatar.
     */
    private HashMap<String, View> photoMap = new HashMap<String, View>();

    /**
     * 10dp in pixels. It is the base unit for avatar size, margin and scroll offset.
     */
    private int dp10;

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;

    protected EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();

    @InjectView(R.id.clearSearch)
    private TextView clearSearch;

    @InjectView(R.id.no_msg_result)
    private LinearLayout noMsgResult;

    @InjectView(R.id.no_msg_result_linkman)
    private RelativeLayout no_msg_result_linkman;

    
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;

    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    protected String msgGroupId;
    protected ArrayList<String> groupMemberList = new ArrayList<String>();

    protected MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_member);

        dp10 = (int) DisplayUtils.getPxByDp(this, 10);
        // The extras "groupId" and "selectedIds" come from the launching intent.
        msgGroupId = this.getIntent().getStringExtra("groupId");
        selectedIds = this.getIntent().getStringArrayListExtra("selectedIds");
        // Copying into initSelecteIds keeps the starting set fixed while selectedIds changes.
        // Without the else, a missing extra would leave selectedIds null for later size and
        // contains calls.
        if(selectedIds != null) {
        	initSelecteIds.addAll(selectedIds);
        } else {
        	selectedIds = new ArrayList<String>();
        }
        // Removing the logged-in user keeps them out of the choices.
        groupMemberList = msgGroupMemberDaoAdapter.getMemberUserIds(msgGroupId);
        if (groupMemberList == null) {
            groupMemberList = new ArrayList<String>();
        }
        if (groupMemberList != null && groupMemberList.contains(getLoginedUser().getUserId())) {
            groupMemberList.remove(getLoginedUser().getUserId());
        }
        // Shows the empty view when no other member remains.
        if (groupMemberList.size() == 0) {
            no_msg_result_linkman.setVisibility(View.VISIBLE);
        } else {
            no_msg_result_linkman.setVisibility(View.GONE);
        }
        // 初始化页面控件
        initWedgits();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Hides any shade left on screen while the search box was active.
		if(shadeLayer != null) {
			shadeLayer.setVisibility(View.GONE);
		}
	}

    @Override
    protected void onStop() {
        // Clearing the box fires the text watcher, which with empty text reinstalls the full
        // adapter, so the screen comes back unfiltered.
        clearSearch();
        super.onStop();
    }

    /**
     * Runs once from onCreate. loadData must run before initSearch, because the search filter
     * reads the baseMenuDtoList it fills.
     */
    private void initWedgits() {
        searchLayout.setVisibility(View.VISIBLE);
        this.frameHead.setText("选择提醒的人");
        addGroupBtn.setVisibility(View.VISIBLE);        
        // Stays disabled until changePhotoArea or an avatar tap recounts the new selections
        // through setBtnEnable.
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
        photoLinearLayout.removeAllViews();
        this.addGroupBtn.setOnClickListener(mulSelConfirmBtnListener);
        loadData();
        // 触摸列表时隐藏软键盘
        contactListView.setOnTouchListener(new View.OnTouchListener() {
			
			// Returning false hides the keyboard without consuming the touch, so the list still
			// scrolls and rows still get clicks.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setSoftInputStatus(keySearch, false);
				return  false;
			}
		});
        initSearch();
    }

	/**
	 * 搜索板块
	 */
	private void initSearch() {
		// Restores the empty-member view, which a search with no result hides, before resetting
		// the search.
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupMemberList.size() == 0) {
					no_msg_result_linkman.setVisibility(View.VISIBLE);
				} else {
					no_msg_result_linkman.setVisibility(View.GONE);
				}
				clearSearch();
			}
		});
		// With focus, an empty box shows the shade and letter bar and typed text hides them.
		// Losing focus resets the search entirely.
		keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				if (focus) {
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
					clearSearch();
				}
			}
		});
		// Tapping the shade dismisses the search.
		shadeLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keySearch.isFocusable()) {
					clearSearch();
				}
			}
		});
		keySearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int count, int before) {
				// Reruns on every edit, and its result depends on two things: whether members were
				// loaded and whether the trimmed text is empty.
				keySearch.setBackgroundResource(R.drawable.search_back_black);
				if (Validators.isEmpty(keySearch.getText().toString().trim())) {
					shadeLayer.setVisibility(View.VISIBLE);
					if (letterSearchBar != null) {
						letterSearchBar.setVisibility(View.VISIBLE);
					}
				} else {
					shadeLayer.setVisibility(View.GONE);
					if (letterSearchBar != null) {
						letterSearchBar.setVisibility(View.GONE);
					}
				}
				// Keeps only SelectionMenuDto rows whose display name contains the trimmed text,
				// so header rows never appear in results. The names were already replaced by
				// remark names in loadGroupMemberData.
				List<BaseMenuDto> searchUserList = new ArrayList<BaseMenuDto>();
				if (!Validators.isEmpty(baseMenuDtoList) && !Validators.isEmpty(keySearch.getText().toString().trim())) {
					for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
						if (baseMenuDto instanceof SelectionMenuDto) {
							SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
							String name = selectionMenuDto.getUser().getName();
							if (!Validators.isEmpty(name) && name.contains(s.toString().trim())) {
								searchUserList.add(selectionMenuDto);
							}
						}
					}
				}
				// At least one match: shows a new adapter over the matches only.
				if (searchUserList.size() > 0) {
					contactListView.setVisibility(View.VISIBLE);
					noMsgResult.setVisibility(View.GONE);
					shadeLayer.setVisibility(View.GONE);
					if (Validators.isEmpty(keySearch.getText().toString().trim())) {
						return;
					}
					groupContactAdapter = new GroupContactAdapter(searchUserList);
					contactListView.setAdapter(groupContactAdapter);
				} else {
					// No match. The four checks below cover each pairing of empty or non-empty
					// list with empty or non-empty text.
					if (Validators.isEmpty(baseMenuDtoList) && Validators.isEmpty(keySearch.getText().toString().trim())) {
						noMsgResult.setVisibility(View.GONE);
						shadeLayer.setVisibility(View.VISIBLE);
						contactListView.setVisibility(View.VISIBLE);
					}
					if (Validators.isEmpty(baseMenuDtoList) && !Validators.isEmpty(keySearch.getText().toString().trim())) {
						noMsgResult.setVisibility(View.VISIBLE);
						shadeLayer.setVisibility(View.GONE);
						no_msg_result_linkman.setVisibility(View.GONE);
						contactListView.setVisibility(View.GONE);
					}
					// Members exist and the text is empty. This is how deleting the search text,
					// or clearSearch, brings back the full list and its letter index.
					if (!Validators.isEmpty(baseMenuDtoList) && Validators.isEmpty(keySearch.getText().toString().trim())) {
						noMsgResult.setVisibility(View.GONE);
						shadeLayer.setVisibility(View.VISIBLE);
						contactListView.setVisibility(View.VISIBLE);
						setContactAdapter();
						initLetterIndex();
					}
					// Members exist but nothing matches, e.g. typing a name no member has: the
					// no-result view replaces the list.
					if (!Validators.isEmpty(baseMenuDtoList) && !Validators.isEmpty(keySearch.getText().toString().trim())) {
						noMsgResult.setVisibility(View.VISIBLE);
						no_msg_result_linkman.setVisibility(View.GONE);
						shadeLayer.setVisibility(View.GONE);
						contactListView.setVisibility(View.GONE);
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
	}

    private void clearSearch() {
	    // Hides the keyboard, empties and unfocuses the box, and puts the letter bar and list back
	    // on screen.
	    InputMethodManager imm = (InputMethodManager) clearSearch.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(clearSearch.getApplicationWindowToken(), 0);
        }
        noMsgResult.setVisibility(View.GONE);
        // Setting "" fires onTextChanged, which reinstalls the full adapter.
        keySearch.setText("");
        keySearch.clearFocus();
        if (letterSearchBar != null) {
            letterSearchBar.setVisibility(View.VISIBLE);
        }
        shadeLayer.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
    }

    private void loadData() {

        // Starts from a new list so reloads don't pile up rows. initLetterIndex and
        // setContactAdapter then read this list, so the three calls must stay in this order.
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        loadGroupMemberData();

        // 初始化indexMap
        initLetterIndex();

        // 设置adapter
        setContactAdapter();
    }

    private void loadGroupMemberData() {
        // Drops the previous letter bar so a reload does not stack a second bar in listViewArea.
        if (letterSearchBar != null) {
            listViewArea.removeView(letterSearchBar);
            letterSearchBar = null;
        }

        if (Validators.isEmpty(groupMemberList)) {
            return;
        }

        // Loads all member users in one DAO call, keyed by the id array.
        List<EtohUser> etohUsers = etohUserDaoAdapter.getEtohUserLists(groupMemberList.toArray(new String[groupMemberList.size()]));

        if (Validators.isEmpty(etohUsers)) {
            return;
        }

        List<BaseMenuDto> tempBaseMenuDtoList = new ArrayList<BaseMenuDto>();

        // 设置显示名和拼音
        for (EtohUser etohUser : etohUsers) {

            // The display name becomes the remark name the logged-in user set, where one exists.
            // Pinyin and first letter are derived from that name, so sorting follows what the user
            // sees.
            etohUser.setName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), etohUser.getUserId(), etohUser.getName()));
            etohUser.setPinyin(PingYinUtil.getFullPingYin(etohUser.getName()));
            etohUser.setFirstLetter(etohUser.getPinyin());

            // Rows start unchecked here. The shown tick state comes from selectedIds in getView
            // instead.
            BaseMenuDto baseMenuDto = new SelectionMenuDto(etohUser, false);
            tempBaseMenuDtoList.add(baseMenuDto);
        }

        // The sorted result is what getLetterList and initLetterIndex scan for SplitMenuDto header
        // entries.
        tempBaseMenuDtoList = new FriendModel().sortByFirstLetterList(tempBaseMenuDtoList);
        baseMenuDtoList.addAll(tempBaseMenuDtoList);

        if (!Validators.isEmpty(tempBaseMenuDtoList)) {
            // Letters in list order, one per header.
            Object[] letters_temp = getLetterList(tempBaseMenuDtoList);
            String[] letters = new String[letters_temp.length];

            for (int i = 0; i < letters_temp.length; i++) {
                letters[i] = (String) letters_temp[i];
            }

            // A 25dp-wide bar pinned to the right edge of the list area.
            letterSearchBar = new LetterSearchBar(this, letters);
            int letterSearchBarWidth = (int) DisplayUtils.getPxByDp(this, 25);
            RelativeLayout.LayoutParams searchBarLayoutParams = new RelativeLayout.LayoutParams(letterSearchBarWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            searchBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            letterSearchBar.setLayoutParams(searchBarLayoutParams);
            listViewArea.addView(letterSearchBar);
            setLetterBar(letterSearchBar);
            letterSearchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects header names in list order. Headers A, C and Z give ["A","C","Z"].
     */
    private String[] getLetterList(List<BaseMenuDto> baseMenuDtoList) {

        List<String> letterList = new ArrayList<String>();
        for (int i = 0; i < baseMenuDtoList.size(); i++) {
            BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                letterList.add(splitMenuDto.getName());
            }
        }
        return letterList.toArray(new String[letterList.size()]);
    }

    private void setLetterBar(final LetterSearchBar letterSearchBar) {
        // A touched letter always shows in the overlay. The list jumps only when indexMap holds a
        // position for that letter.
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            @Override
            public void letterChange(String c) {
                Integer position = (Integer) indexMap.get(c);
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(c);
                if (position == null) {
                    return;
                }
                contactListView.setSelection(position);
            }
        });

        // Hides the overlay when the bar reports the touch is over.
        letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow() {

            @Override
            public void dismiss() {
                letterShow.setVisibility(View.GONE);
            }
        });
    }

    private void initLetterIndex() {
        // Maps each header to its index. The list [A header, Alice, Andy, B header, Bob] gives
        // {A:0, B:3}. A repeated header name keeps its last position.
        indexMap = new HashMap<String, Integer>();

        int basesSize = baseMenuDtoList.size();

        for (int i = 0; i < basesSize; i++) {
            BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                // 分割线
                indexMap.put(splitMenuDto.getName(), i);
            }
        }
    }

    private void setContactAdapter() {
        // Always wraps the full list, replacing any search adapter.
        groupContactAdapter = new GroupContactAdapter(baseMenuDtoList);
        contactListView.setAdapter(groupContactAdapter);
    }

    protected View.OnClickListener mulSelConfirmBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// At this point the count includes the initial ids.
        	if(selectedIds.size()>MAX_NUM){
        		ToastUtils.displayTextShort(GroupAtSelectActivity.this, "选择提醒的人不能超过10个");
        		return;
        	}
        	
        	// Leaves only new picks. This changes selectedIds itself, so it runs just before the
        	// screen closes.
        	selectedIds.removeAll(initSelecteIds);
        	// Names follow the order the DAO returns users in, not the tick order.
        	List<EtohUser> users = etohUserDaoAdapter.getEtohUserLists(selectedIds.toArray(new String[selectedIds.size()]));
        	if(!Validators.isEmpty(users)) {
        		StringBuilder sb = new StringBuilder();
            	for(EtohUser user : users){
            		// Uses each user's group-specific name. Two users give "@A @B " with a
            		// trailing space.
            		sb.append("@" + RemarkNameUtil.getShowNameByGroupId(user.getUserId(), msgGroupId, user.getName()) + " ");
            	}
            	// "selectedNames" is set only when users were found. "newSelectedIds" is always
            	// set, even when empty.
            	getIntent().putExtra("selectedNames", sb.toString());
        	}      	
        	getIntent().putStringArrayListExtra("newSelectedIds", selectedIds);
        	
            // Returns the launching intent itself, so its original extras travel back along with
            // the new ones.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    };

    /**
     * Enabled only for a non-zero count.
     */
    protected void setBtnEnable(int count, Button searchBtn) {
        if (count== 0) {
            searchBtn.setEnabled(false);
        } else {
            searchBtn.setEnabled(true);
        }
    }

    /**
     * 勾选或者取消的时候改变头像区域
     * 
     * @param objects 依次为SelectionMenuDto、增删标记（"1"增加，"0"移除）、当前已选人数
     */
    private void changePhotoArea(Object... objects) {
        // Arguments arrive as Object varargs and must be a SelectionMenuDto, "1", "0" or "" for
        // the change, and the new total of selectedIds.
        final SelectionMenuDto menu = (SelectionMenuDto) objects[0];
        final String isAdd = (String) objects[1];
        // Counts only new picks. 5 selected with 2 initial gives 3, shown as "确定(3)".
        final int nowNum = ((Integer) objects[2]).intValue() - initSelecteIds.size();
        handler.post(new Runnable() {

            @Override
            public void run() {
                EtohUser user = menu.getUser();
                // "" (nothing changed) matches neither branch but still refreshes the button text.
                if (isAdd.equals("1")) {// 增加
                    ImageView imageView = new ImageView(GroupAtSelectActivity.this);

                    // 36dp square avatars with a 10dp left margin. At dp10 = 30 that is 108px plus
                    // 30px.
                    int imageWidth = dp10 * 36 / 10;
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                    imageParams.leftMargin = dp10;
                    imageView.setLayoutParams(imageParams);
                    String portraitUrl = user.getHeadIconUrl();

                    if (Validators.isEmpty(portraitUrl)) {
                        imageView.setImageResource(R.drawable.avatar_default_80);
                    } else {
                        BitmapUtils.loadImg4Url(GroupAtSelectActivity.this, imageView, portraitUrl,
                                ImageEnums.AVATAR_SMALL);
                    }
                    addClickEvent(imageView, user);
                    // 显示的是小图标
                    photoMap.put(user.getUserId(), imageView);
                    photoLinearLayout.addView(imageView);
                } else if (isAdd.equals("0")) {
                    ImageView imageView = (ImageView) photoMap.get(user.getUserId());
                    photoLinearLayout.removeView(imageView);
                    photoMap.remove(user.getUserId());
                }
                addGroupBtn.setText("确定(" + nowNum + ")");
                setBtnEnable(nowNum, addGroupBtn);
            }
        });

        // Scrolls 46dp per new pick (36dp avatar plus 10dp margin) after a 200ms delay, so the
        // strip ends near the newest avatar. Three picks at dp10 = 30 give 414px.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hscrollView.scrollTo(dp10 * 46 / 10 * nowNum, 0);
            }
        }, 200);

    }

    private void addClickEvent(ImageView imageView, final EtohUser user) {
        // Tapping an avatar deselects that user, removes the avatar, recounts new picks the same
        // way as changePhotoArea, and refreshes the list so the row's box clears.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIds.remove(user.getUserId());
                photoLinearLayout.removeView(v);
                int removeNum = selectedIds.size() - initSelecteIds.size();
                addGroupBtn.setText("确定(" + removeNum + ")");
                setBtnEnable(removeNum, addGroupBtn);
                groupContactAdapter.notifyDataSetChanged();
            }
        });
    }

    /** 显示每一板块的最后一条的长线 **/
    private void showLatestLineInEveryArea(View customDivider, int i, List<BaseMenuDto> baseMenuDtoList2) {

        // 最后一条，在listView的最后面
        if (i == baseMenuDtoList2.size() - 1) {
            // The last row's divider runs full width. The cast assumes the divider sits in a
            // RelativeLayout.
            RelativeLayout.LayoutParams linearLayoutParams = (RelativeLayout.LayoutParams) customDivider.getLayoutParams();
            linearLayoutParams.leftMargin = 0;
            return;
        }

        // 每一版块的最后一条，在i+1下标的位置为split_menu
        if (baseMenuDtoList2.get(i + 1) instanceof SplitMenuDto) {
            // A row followed by a header hides its divider, since the header starts a new block.
            customDivider.setVisibility(View.GONE);
            return;
        }

    }

    /**
     * Serves whichever list it is given: the full baseMenuDtoList or a search result.
     */
    private class GroupContactAdapter extends BaseAdapter {

        private List<BaseMenuDto> baseMenuDtoList;

        public GroupContactAdapter(List<BaseMenuDto> baseMenuDtoList) {
            this.baseMenuDtoList = baseMenuDtoList;
        }

        @Override
        public int getCount() {
            return baseMenuDtoList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, so the holder only groups lookups locally and
            // convertView's old content is unused.
            final BaseMenuDto baseMenuDto = baseMenuDtoList.get(position);
            if (baseMenuDto instanceof SelectionMenuDto) {
                // 可以勾选的member
                convertView = LayoutInflater.from(GroupAtSelectActivity.this).inflate(R.layout.listview_txl_item, null);

                ViewHolder holder = new ViewHolder();
                holder.portraitImageView = (ImageView) convertView.findViewById(R.id.portraitImageView);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.selectCheckBox);
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                // Caps name width so long names don't push into the checkbox.
                holder.nameText.setMaxWidth(DisplayUtils.getRealPx(GroupAtSelectActivity.this, 450));

                View customDivider = convertView.findViewById(R.id.custom_divider);
                // Divider rules are judged by position within this adapter's list, not the full
                // list.
                showLatestLineInEveryArea(customDivider, position, baseMenuDtoList);

                final SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;

                String headIconUrl = selectionMenuDto.getUser().getHeadIconUrl();
                if (Validators.isEmpty(headIconUrl)) {
                    // 还需要手动default
                    holder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
                } else {
                    // 加载好友的头像
                    BitmapUtils.loadImg4Url(GroupAtSelectActivity.this, holder.portraitImageView, headIconUrl,
                            ImageEnums.AVATAR_SMALL);
                }

                String userName = selectionMenuDto.getUser().getName();
                holder.nameText.setText(userName);

                // Tick state is re-read from selectedIds on every bind, so ticks survive scrolling
                // and switching between search and full list.
                if (null != selectionMenuDto.getUser() && selectedIds.contains(selectionMenuDto.getUser().getUserId())) {
                    holder.selectCheckBox.setChecked(true);
                } else {
                    holder.selectCheckBox.setChecked(false);
                }
                boolean isClicked = false;
                // Initially selected users show ticked but disabled, with no listeners, so they
                // can't be unticked here.
                if(initSelecteIds != null && initSelecteIds.contains(selectionMenuDto.getUser().getUserId())) {
                	isClicked = true;
                }
                if(isClicked){
                	holder.selectCheckBox.setEnabled(false);
                	holder.selectCheckBox.setOnClickListener(null);
                	convertView.setOnClickListener(null);
                } else {
                	holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                		
                		@Override
                		public void onClick(View v) {
                			String isAdd = "";
                			setSoftInputStatus(keySearch,false);
                			// The CheckBox has already toggled when onClick runs, so isChecked is
                			// the new state. With 10 selected, ticking an 11th reverts it and
                			// shows the toast.
                			if(selectedIds.size() ==  MAX_NUM && ((CheckBox)v).isChecked()){
                				((CheckBox)v).setChecked(false);
                				ToastUtils.displayTextShort(GroupAtSelectActivity.this, "选择提醒的人不能超过10个");
                				return ;
                			}
                			// The contains checks stop duplicate ids. When nothing changes, isAdd
                			// stays "".
                			if (((CheckBox) v).isChecked()) {
                				// 增加
                				if (!selectedIds.contains(selectionMenuDto.getUser().getUserId())) {
                					selectedIds.add(selectionMenuDto.getUser().getUserId());
                					isAdd = "1";
                				}
                			} else {
                				// 移除
                				if (selectedIds.contains(selectionMenuDto.getUser().getUserId())) {
                					selectedIds.remove(selectionMenuDto.getUser().getUserId());
                					isAdd = "0";
                				}
                			}
                			changePhotoArea(selectionMenuDto, isAdd,selectedIds.size());
                		}
                	});
                	final CheckBox checkBox = holder.selectCheckBox;
                	// A tap anywhere on the row goes through the checkbox, so limit checks and the
                	// avatar strip work the same way.
                	convertView.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {
                			checkBox.performClick();
                		}
                	});
                }
               
            } else if (baseMenuDto instanceof SplitMenuDto) {
                // 分割的板块
                convertView = LayoutInflater.from(GroupAtSelectActivity.this).inflate(R.layout.listview_item_split, null);
                // The header layout's root is a TextView holding the letter.
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                ((TextView) convertView).setText(splitMenuDto.getName());
            }
            return convertView;
        }

    }

    private class ViewHolder {
        ImageView portraitImageView;
        TextView nameText;
        CheckBox selectCheckBox;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, whether by back arrow or confirm, slides the screen out downward.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
