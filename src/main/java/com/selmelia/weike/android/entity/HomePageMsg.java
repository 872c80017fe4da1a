/*
 * Models one row of the home message list: a type from NewMsgTypeEnum, a contentId, a modify time,
 * unread counters, a title and content, and user and child ids. The plain constructors only copy
 * arguments. The SysAndAppNoticeBigDto constructor instead builds a summary row by adding up
 * unread counts over every notice category and taking content from the category with the latest
 * message time.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.dto.SysAndAppNoticeBigDto;
import com.selmelia.weike.android.entity.sysandappnotice.NoticeCategory;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;

import java.util.Date;

public class HomePageMsg {

    private NewMsgTypeEnum type;

    private String contentId;

    private Date modifyTime;

    private int unreadedNum;

    private String userId;

    /**
     * A long kept apart from modifyTime; this class never sets it, so it stays 0 until set.
     */
    private long topTime;

    private String title;

    private String content;

    /**
     * unreadState and unreadNotice are separate from unreadedNum; the summary constructor fills
     * only unreadedNum.
     */
    private int unreadState;

    private String headIcon;

    private int unreadNotice;

    private String childId;

    public HomePageMsg() {
    }

    /**
     * Copies the four arguments only; title, content and unreadedNum stay null or 0 until set.
     */
    public HomePageMsg(String userId, NewMsgTypeEnum type, String contentId, Date modifyTime) {
        this.userId = userId;
        this.type = type;
        this.contentId = contentId;
        this.modifyTime = modifyTime;
    }

    /**
     * 系统通知/应用通知的汇总行：取各分类中最新的一条消息，未读数为各分类之和
     */
    public HomePageMsg(String userId, NewMsgTypeEnum type, SysAndAppNoticeBigDto dto) {
        // Worked case: categories A (2 unread, time t1, text "x"), B (3 unread, time t2 after t1,
        // text "y") and C (1 unread, null time) give unreadedNum 6, modifyTime t2 and content "y".
        this.userId = userId;
        this.type = type;
        // The contentId is the enum's getValue() result as text, and title comes from
        // getNameValue(), so type must not be null here.
        this.contentId = String.valueOf(type.getValue());
        this.title = type.getNameValue();
        // Starts at the epoch so any later category time replaces it; if no category time is after
        // the epoch, modifyTime stays Date(0) and content stays null.
        this.modifyTime = new Date(0);
        // A null dto or a null category list leaves unreadedNum at 0 and the row with no content.
        if (dto != null && dto.getCategories() != null) {
            for (NoticeCategory category : dto.getCategories()) {
                // Null entries in the list are skipped so one missing category does not stop the
                // loop.
                if (category == null) {
                    continue;
                }
                // Each category's unread count is added even when its time is null; the int sum
                // wraps around if it passes the int range.
                this.unreadedNum += category.getMsgUnread();
                Date time = category.getLastMsgTime();
                // Uses a strict after, so when two categories share the latest time, the one
                // earlier in the list keeps its lastMsg as content.
                if (time != null && time.after(this.modifyTime)) {
                    this.modifyTime = time;
                    this.content = category.getLastMsg();
                }
            }
        }
    }

    public NewMsgTypeEnum getType() {
        return type;
    }

    public void setType(NewMsgTypeEnum type) {
        this.type = type;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getUnreadedNum() {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUnreadState() {
        return unreadState;
    }

    public void setUnreadState(int unreadState) {
        this.unreadState = unreadState;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public int getUnreadNotice() {
        return unreadNotice;
    }

    public void setUnreadNotice(int unreadNotice) {
        this.unreadNotice = unreadNotice;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }
}
