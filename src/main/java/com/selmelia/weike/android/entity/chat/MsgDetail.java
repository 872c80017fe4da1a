/*
 * Models one chat message and maps it to a row of the msg_detail table. The string constants are
 * the column names: toContentValues fills a ContentValues under those names for a write, and
 * getAllColumns lists the same names for a query projection. Hashing and equality rest on the
 * message id alone. The fields contentObj, isCancel and bs exist only in memory; toContentValues
 * never writes them and getAllColumns does not list them.
 */
package com.selmelia.weike.android.entity.chat;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.weike.android.enums.VoiceMsgType;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息实体类
 */
public class MsgDetail implements Serializable{
    
    /**
     * Fixed, so serialized instances stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = 5141426597400905296L;
    /**
     * Each column-name constant below is used both as a ContentValues key and in getAllColumns, so
     * renaming one changes both the write side and the read side.
     */
    public static final String TABLE_NAME = "msg_detail";
    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String FROM_USER_ID = "from_user_id";
    public static final String TO_TYPE = "to_type";
    public static final String TO_ID = "to_id";
    public static final String IS_OUT = "is_out";
    public static final String MSG_TYPE = "msg_type";
    public static final String CONTENT = "content";
    public static final String CONTENT_EXT = "content_ext";
    public static final String CONTENT_EXT_ONE = "content_ext_one";
    public static final String CONTENT_EXT_TWO = "content_ext_two";
    public static final String CONTENT_EXT_THR = "content_ext_three";
    public static final String CONTENT_EXT_FOU = "content_ext_four";
    public static final String CONTENT_EXT_FIV = "content_ext_five";
    public static final String RECEIVE_TIME = "receive_time";
    public static final String IS_READED = "is_readed";
    public static final String IS_SENT = "is_sent";
    public static final String NEED_BACK = "need_back";
    public static final String IS_CLICK = "is_click";
    public static final String CREATION_TIME = "creation_time";

    private String id; // 消息id
    private Object contentObj; // 消息对象
    private String userId;// 当前用户id，
    private String fromUserId; // 消息来源
    /**
     * isSent takes Java's default of 0, and needBack and isClick start at 0 explicitly. The long
     * constructor overwrites isSent and needBack but leaves isClick at 0.
     */
    private int isSent;
    private int needBack = 0;
    private int isClick = 0;
    private int toType;
    private String toId; // 消息去向，可能是用户，也可能是某群，需要根据toType判断
    /**
     * Written to the is_out column as 1 for true and 0 for false.
     */
    private boolean isOut; // 是否是发出的消息
    private int msgType; // 消息类型
    private String content; // 消息内容
    private String contentExt;
    private String contentExtOne;
    private String contentExtTwo;
    private String contentExtThree;
    private String contentExtFour;
    private String contentExtFive;
    /**
     * When this is null, toContentValues stores the current time instead.
     */
    private Date receiveTime;
    private boolean isCancel;

    /**
     * Persisted through its getValue(), which toContentValues calls without a null check, so this
     * must be set before converting.
     */
    private VoiceMsgType isReaded;
    private Date creationTime;

    /**
     * In-memory byte payload; it has no table column.
     */
    private byte[] bs;

    public MsgDetail(){};
    
    /**
     * Sets the core persisted fields. The content extension fields, isClick, contentObj, isCancel
     * and bs keep their defaults.
     */
    public MsgDetail(String id, String userId, String fromUserId,
            int toType, String toId, boolean isOut, int msgType, String content,
            Date receiveTime, VoiceMsgType isReaded, int isSent, int needBack,
            Date creationTime) {
        super();
        this.id = id;
        this.userId = userId;
        this.fromUserId = fromUserId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.needBack = needBack;
        this.creationTime = creationTime;
    }

    /**
     * Builds the row in getAllColumns order. Every column is put except creation_time, which is
     * put only when creationTime is non-null, so a null creationTime leaves that column out of
     * this map entirely.
     */
    public ContentValues toContentValues(){
        ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(USER_ID, userId);
        cv.put(FROM_USER_ID, fromUserId);
        cv.put(TO_TYPE, toType);
        cv.put(TO_ID, toId);
        cv.put(IS_OUT, isOut?1:0);
        cv.put(MSG_TYPE, msgType);
        cv.put(CONTENT, content);
        cv.put(CONTENT_EXT, contentExt);
        cv.put(CONTENT_EXT_ONE, contentExtOne);
        cv.put(CONTENT_EXT_TWO, contentExtTwo);
        cv.put(CONTENT_EXT_THR, contentExtThree);
        cv.put(CONTENT_EXT_FOU, contentExtFour);
        cv.put(CONTENT_EXT_FIV, contentExtFive);
        
        // A missing receive time falls back to the moment of conversion, so converting the same
        // object twice can store two different times.
        if(null != receiveTime){
            cv.put(RECEIVE_TIME, DateUtils.date2String(receiveTime));
        }else{
            cv.put(RECEIVE_TIME, DateUtils.date2String(new Date()));
        }
        
        // Needs a non-null isReaded. What gets stored is the enum's int value, not its name.
        cv.put(IS_READED, isReaded.getValue());
        cv.put(IS_SENT, isSent);
        cv.put(NEED_BACK, needBack);
        cv.put(IS_CLICK, isClick);
        
        // Unlike receive_time there is no fallback here: a null creationTime simply leaves the key
        // out of the map.
        if (null != creationTime) {
            cv.put(CREATION_TIME, DateUtils.date2String(creationTime));
        }

        return cv;
    }
    
    /**
     * Hashes only the id, to match equals. A null id gives 31*1+0 = 31, and an id of "a" gives
     * 31+97 = 128.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two messages are equal when both ids are null or the ids are equal, whatever their other
     * fields hold. The getClass check means an instance of a subclass never equals a plain
     * MsgDetail.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MsgDetail other = (MsgDetail) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getIsSent() {
        return isSent;
    }

    public void setIsSent(int isSent) {
        this.isSent = isSent;
    }

    public int getNeedBack() {
        return needBack;
    }

    public void setNeedBack(int needBack) {
        this.needBack = needBack;
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public boolean isOut() {
        return isOut;
    }
    
    public void setOut(boolean isOut) {
        this.isOut = isOut;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public Object getContentObj() {
        return contentObj;
    }

    public void setContentObj(Object contentObj) {
        this.contentObj = contentObj;
    }

    public VoiceMsgType getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(VoiceMsgType isReaded) {
        this.isReaded = isReaded;
    }

    public String getContentExt() {
        return contentExt;
    }

    public void setContentExt(String contentExt) {
        this.contentExt = contentExt;
    }

    public String getContentExtOne() {
        return contentExtOne;
    }

    public void setContentExtOne(String contentExtOne) {
        this.contentExtOne = contentExtOne;
    }

    public String getContentExtTwo() {
        return contentExtTwo;
    }

    public void setContentExtTwo(String contentExtTwo) {
        this.contentExtTwo = contentExtTwo;
    }

    public String getContentExtThree() {
        return contentExtThree;
    }

    public void setContentExtThree(String contentExtThree) {
        this.contentExtThree = contentExtThree;
    }

    public String getContentExtFour() {
        return contentExtFour;
    }

    public void setContentExtFour(String contentExtFour) {
        this.contentExtFour = contentExtFour;
    }

    public String getContentExtFive() {
        return contentExtFive;
    }

    public void setContentExtFive(String contentExtFive) {
        this.contentExtFive = contentExtFive;
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * isCancel lives only in memory and is not stored by toContentValues.
     */
    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public byte[] getBs() {
        return bs;
    }

    public void setBs(byte[] bs) {
        this.bs = bs;
    }

    /**
     * Returns a new array of all 20 column names on each call, in the same order that
     * toContentValues puts them, so callers may change the returned array.
     */
    public static String[] getAllColumns(){
        return new String[] {ID, USER_ID, FROM_USER_ID, TO_TYPE, TO_ID,IS_OUT,
                MSG_TYPE, CONTENT, CONTENT_EXT, CONTENT_EXT_ONE, CONTENT_EXT_TWO, CONTENT_EXT_THR, CONTENT_EXT_FOU, CONTENT_EXT_FIV, RECEIVE_TIME, IS_READED,
                IS_SENT,NEED_BACK,IS_CLICK, CREATION_TIME};
    }
}
