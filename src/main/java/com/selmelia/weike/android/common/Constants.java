/*
 * Holds app-wide constants: storage directories under external storage, the text for each built-in
 * emoticon, and the Action strings for the app's internal broadcasts. All paths derive from
 * SDCARD, resolved once when the class is first loaded, so a later change of storage location is
 * not picked up. imageNames has 55 entries, so emoticon indexes run from 0 to 54. Nearly every
 * Action is PREFIX followed by the field's own name; a sender and its receivers must use the same
 * constant for a filter to match.
 */
package com.selmelia.weike.android.common;

import android.os.Environment;

/**
 * 全局常量：广播的Action、本地存储路径、表情名称
 */
public class Constants {

    /**
     * Package-style prefix: ACTION_START_APP, for example, resolves to
     * com.selmelia.weike.android.ACTION_START_APP, keeping the actions apart from other apps'
     * actions.
     */
    private static final String PREFIX = "com.selmelia.weike.android.";

    /** SD卡根目录 */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Each directory ends in a slash so callers can append a file name directly; these are only
     * strings, and nothing here creates the directories.
     */
    public static final String IMAGE_PATH_TEMP = SDCARD + "/weike/image/temp/";
    public static final String VOICE_PATH = SDCARD + "/weike/voice/";
    /**
     * All four share the /weike root under SDCARD; VIDEO_PATH, for example, is SDCARD followed by
     * /weike/video/.
     */
    public static final String VIDEO_PATH = SDCARD + "/weike/video/";
    public static final String IMAGE_DOWN_LOAD = SDCARD + "/weike/download/image/";

    /** <img src='n'>中第n个表情对应的文字 */
    public static final String[] imageNames = {"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[大哭]",
            "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]", "[酷]", "[冷汗]", "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]",
            "[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]", "[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]", "[折磨]", "[衰]", "[骷髅]",
            "[敲打]", "[再见]", "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]", "[委屈]",
            "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]"};

    // 广播Action
    public static final String ACTION_CLASSGRADUATE_CHANGED = PREFIX + "ACTION_CLASSGRADUATE_CHANGED";
    /**
     * ACTION_CLAZZ_CHANGE and ACTION_CLAZZ_ICON_CHANGE are distinct strings, so a receiver
     * interested in both must add both to its IntentFilter.
     */
    public static final String ACTION_CLAZZ_CHANGE = PREFIX + "ACTION_CLAZZ_CHANGE";
    public static final String ACTION_CLAZZ_ICON_CHANGE = PREFIX + "ACTION_CLAZZ_ICON_CHANGE";
    public static final String ACTION_COLSE_EYE_PROTECT_DIALOG = PREFIX + "ACTION_COLSE_EYE_PROTECT_DIALOG";
    public static final String ACTION_FRIEND_CHANGE = PREFIX + "ACTION_FRIEND_CHANGE";
    public static final String ACTION_FRIEND_NAME_MODIFY = PREFIX + "ACTION_FRIEND_NAME_MODIFY";
    public static final String ACTION_GROUP_PORTRAIT_ADD_UPLOAD = PREFIX + "ACTION_GROUP_PORTRAIT_ADD_UPLOAD";
    public static final String ACTION_GROUP_PORTRAIT_DELETE_UPLOAD = PREFIX + "ACTION_GROUP_PORTRAIT_DELETE_UPLOAD";
    public static final String ACTION_ICON_MY_CLASSlIST = PREFIX + "ACTION_ICON_MY_CLASSlIST";
    public static final String ACTION_NEW_CLASS_CHANGE = PREFIX + "ACTION_NEW_CLASS_CHANGE";
    public static final String ACTION_NEW_FRIEND_CHANGE = PREFIX + "ACTION_NEW_FRIEND_CHANGE";
    /**
     * The chat variant below is a separate action; a filter for one does not match the other.
     */
    public static final String ACTION_NEW_WEIXIN_MESSAGE = PREFIX + "ACTION_NEW_WEIXIN_MESSAGE";
    public static final String ACTION_NEW_WEIXIN_MESSAGE_CHAT = PREFIX + "ACTION_NEW_WEIXIN_MESSAGE_CHAT";
    public static final String ACTION_OFFICE_FINISH = PREFIX + "ACTION_OFFICE_FINISH";
    public static final String ACTION_OTHER_WEIXIN_BUSINESS = PREFIX + "ACTION_OTHER_WEIXIN_BUSINESS";
    public static final String ACTION_REFERSH_CHILDlIST_HEAD = PREFIX + "ACTION_REFERSH_CHILDlIST_HEAD";
    public static final String ACTION_REFERSH_MY_CHILDINFO_LIST = PREFIX + "ACTION_REFERSH_MY_CHILDINFO_LIST";
    public static final String ACTION_REFERSH_MY_CHILDlIST = PREFIX + "ACTION_REFERSH_MY_CHILDlIST";
    public static final String ACTION_REFERSH_MY_CLASSlIST = PREFIX + "ACTION_REFERSH_MY_CLASSlIST";
    public static final String ACTION_REFRESH_CHAT_ADAPTER = PREFIX + "ACTION_REFRESH_CHAT_ADAPTER";
    public static final String ACTION_START_APP = PREFIX + "ACTION_START_APP";
    public static final String ACTION_STDUY_BAO_CHANGED = PREFIX + "ACTION_STDUY_BAO_CHANGED";
    public static final String ACTION_STOP_EYE_PROTECT_DIALOG = PREFIX + "ACTION_STOP_EYE_PROTECT_DIALOG";
    public static final String ACTION_TEAM_COMMENT_BOX = PREFIX + "ACTION_TEAM_COMMENT_BOX";
    public static final String ACTION_TEAM_PHOTO_BOX = PREFIX + "ACTION_TEAM_PHOTO_BOX";
    public static final String ACTION_TEAM_VIDEO_RECORD = PREFIX + "ACTION_TEAM_VIDEO_RECORD";
    public static final String ACTION_TEAM_VOICE_RECORD = PREFIX + "ACTION_TEAM_VOICE_RECORD";
    public static final String ACTION_WEBVIEW_SCAN_QRCODE = PREFIX + "ACTION_WEBVIEW_SCAN_QRCODE";
    public static final String ACTION_WEIXIN_LOGIN_IN_OTHER = PREFIX + "ACTION_WEIXIN_LOGIN_IN_OTHER";
    /**
     * Adding, creating and disbanding a circle each have their own string, and each needs its own
     * filter entry.
     */
    public static final String ADD_CIRCLE_BROADCAST = PREFIX + "ADD_CIRCLE_BROADCAST";
    public static final String CHAT_GROUP_CHANGE_ADMIN = PREFIX + "CHAT_GROUP_CHANGE_ADMIN";
    public static final String CHAT_GROUP_NAME_UPDATE = PREFIX + "CHAT_GROUP_NAME_UPDATE";
    public static final String CHAT_SPACE_NOTICE_UPDATE = PREFIX + "CHAT_SPACE_NOTICE_UPDATE";
    public static final String CIRCLE_ADDMEMBER_CHANGE = PREFIX + "CIRCLE_ADDMEMBER_CHANGE";
    public static final String CIRCLE_ALLOW_TOPIC_UPDATE = PREFIX + "CIRCLE_ALLOW_TOPIC_UPDATE";
    public static final String CIRCLE_DETAIL_SIGN_BROADCAST = PREFIX + "CIRCLE_DETAIL_SIGN_BROADCAST";
    public static final String CIRCLE_DETAIL_UPDATE = PREFIX + "CIRCLE_DETAIL_UPDATE";
    public static final String CIRCLE_REALNAME_CHANGE = PREFIX + "CIRCLE_REALNAME_CHANGE";
    public static final String CLASS_CIRCLE_SHARE_CHANGE = PREFIX + "CLASS_CIRCLE_SHARE_CHANGE";
    public static final String CLAZZ_CIRCLE_UPDATE = PREFIX + "CLAZZ_CIRCLE_UPDATE";
    public static final String CLAZZ_NOTICE_UPDATE = PREFIX + "CLAZZ_NOTICE_UPDATE";
    public static final String CLAZZ_SHARE_DELETE = PREFIX + "CLAZZ_SHARE_DELETE";
    public static final String CLAZZ_VIDEO_UPDATE = PREFIX + "CLAZZ_VIDEO_UPDATE";
    /**
     * Success and failure of writing a class notice are separate actions, so a page waiting for
     * the outcome registers for both to hear either result.
     */
    public static final String CLAZZ_WRITE_NOTICE_FAILED = PREFIX + "CLAZZ_WRITE_NOTICE_FAILED";
    public static final String CLAZZ_WRITE_NOTICE_SUCCESS = PREFIX + "CLAZZ_WRITE_NOTICE_SUCCESS";
    public static final String CREATE_CIRCLE_BROADCAST = PREFIX + "CREATE_CIRCLE_BROADCAST";
    public static final String DISBAND_CIRCLE_BROADCAST = PREFIX + "DISBAND_CIRCLE_BROADCAST";
    /**
     * It is the only value without PREFIX, so receivers must filter on exactly this string rather
     * than building one from PREFIX.
     */
    public static final String LEARNING_CIRCLE_SHARE_CHANGE = "learning.circle.share.change"; // LearningHairTewActivity sends this literal
    public static final String LEARNING_VIDEO_UPDATE = PREFIX + "LEARNING_VIDEO_UPDATE";
    public static final String LOGINED_USER_CHANGED_BROADCAST = PREFIX + "LOGINED_USER_CHANGED_BROADCAST";
    public static final String MODIFY_NAME_ICON_BROADCAST = PREFIX + "MODIFY_NAME_ICON_BROADCAST";
    public static final String MODIFY_SETTING_BROADCAST = PREFIX + "MODIFY_SETTING_BROADCAST";
    public static final String MSG_CLIENT_SERVICE_BROADCAST = PREFIX + "MSG_CLIENT_SERVICE_BROADCAST";
    public static final String NOTIFICATION_BROADCAST = PREFIX + "NOTIFICATION_BROADCAST";
    public static final String READ_TIME_OUT_BROADCAST = PREFIX + "READ_TIME_OUT_BROADCAST";
    public static final String SCHOOL_SELECT_USER = PREFIX + "SCHOOL_SELECT_USER";
    public static final String SCHOOL_SHARE_CHANGE = PREFIX + "SCHOOL_SHARE_CHANGE";
    /**
     * School notice results follow the same success and failure split as the class notice actions.
     */
    public static final String SCHOOL_WRITE_NOTICE_FAILED = PREFIX + "SCHOOL_WRITE_NOTICE_FAILED";
    public static final String SCHOOL_WRITE_NOTICE_SUCCESS = PREFIX + "SCHOOL_WRITE_NOTICE_SUCCESS";
    public static final String UNIT_SELECT_USER = PREFIX + "UNIT_SELECT_USER";
    public static final String WRITE_TOPIC_NUMBER_CHANGE = PREFIX + "WRITE_TOPIC_NUMBER_CHANGE";
}
