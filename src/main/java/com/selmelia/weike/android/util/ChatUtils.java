package com.selmelia.weike.android.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.activity.common.CommonWebViewActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.HomePageMsg;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.util.remarkname.RemarkNameUtil;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;

public class ChatUtils {
    private static final String TAG = "ChatUtils";

    public static void noticeToHomePageForLocalRefresh(Context context) {
        // The home page receives LOCAL_REFRESH through this broadcast.
        Intent intent = new Intent(Constants.NOTIFICATION_BROADCAST);
        intent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
        context.sendBroadcast(intent);
    }

    /**
     * 首页一行消息的未读数：个人单聊和群聊从会话数获取（提醒关闭时为 0），各应用从【未读数】中获取
     */
    public static int getUnreadNum(NoticeDB db, HomePageMsg msg) {
        if (msg.getType() != NewMsgTypeEnum.PERSON && msg.getType() != NewMsgTypeEnum.GROUP) {
            return msg.getUnreadedNum();
        }
        return db.getNoticeState("notice:" + msg.getContentId() + msg.getType().getValue())
                ? db.getIntegerValue("conversation_count:" + msg.getContentId()) : 0;
    }

    /*
     * 将 msgDetail 的各个属性组成 json 字符串。
     */
    public static String createExtJson(MsgDetail msgDetail, String name) {
        // Any exception, including an unknown message type, leaves the result as "".
        String extJson = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            // 单聊需要回执，群聊不支持回执。
            if (msgDetail.getToType() == ToType.USER.getValue() && !msgDetail.isCancel()) {
                jsonObject.put("needBack", msgDetail.getNeedBack());
            }
            // 如果是撤回的消息，那么还需要附带一个serverTime
            if (msgDetail.isCancel()) {
                jsonObject.put("isCancel", 1);
                // The receive time is sent as epoch milliseconds.
                jsonObject.put("serverTime", msgDetail.getReceiveTime().getTime());
            }
            switch (MsgType.valueOf(msgDetail.getMsgType())) {
                case TEXT:
                    // 讨论组的聊天是要分别显示@情况的，因此需要处理
                    if (msgDetail.getToType() == ToType.GROUP.getValue() && !Validators.isEmpty(msgDetail.getContentExt())) {
                        JSONArray array = JSON.parseArray(msgDetail.getContentExt());
                        jsonObject.put("isAt", 1);
                        jsonObject.put("atIds", array);
                    }
                    break;
                case VOICE:
                    jsonObject.put("len", msgDetail.getContentExt());
                    break;
                case IMAGE:
                    jsonObject.put("picsTip", msgDetail.getContentExtOne());
                    break;
                case SHARE:
                    // 默认分享图标不写入
                    if (!CommonWebViewActivity.SHARE_ICON_PATH.equals(msgDetail.getContentExt())) {
                        jsonObject.put("sIcon", msgDetail.getContentExt());
                    }
                    jsonObject.put("pId", msgDetail.getContentExtTwo());
                    jsonObject.put("sTitle", msgDetail.getContentExtOne());
                    // 头像链接有可能为空
                    if (!Validators.isEmpty(msgDetail.getContentExtThree())) {
                        jsonObject.put("sHead", msgDetail.getContentExtThree());
                    }
                    jsonObject.put("sName", msgDetail.getContentExtFour());
                    jsonObject.put("smark", msgDetail.getContentExtFive());
                    break;
                case DOC:
                    jsonObject.put("docName", msgDetail.getContentExt());
                    jsonObject.put("docType", msgDetail.getContentExtOne());
                    jsonObject.put("docSize", msgDetail.getContentExtTwo());
                    jsonObject.put("docId", msgDetail.getContentExtThree());
                    break;
                case CIRCLE:
                    jsonObject.put("cName", msgDetail.getContentExt());
                    String circleIcon = msgDetail.getContentExtOne();
                    if (!Validators.isEmpty(circleIcon)) {
                        jsonObject.put("cIcon", circleIcon);
                    }
                    String cBrief = msgDetail.getContentExtTwo();
                    if (!Validators.isEmpty(cBrief)) {
                        jsonObject.put("cBrief", cBrief);
                    }
                    break;
                default:
                    break;
            }
            extJson = jsonObject.toJSONString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extJson;
    }

    public static String forNoticeTypeMessage(String message, String userId, String currentUserName) {
        // split drops trailing empty parts, so "0#" or a message with no '#' yields one element
        // and the method returns "" rather than the upgrade hint.
        String[] messageArr = message.split("#");
        // Returned for unknown type codes, a type 4 without exactly five parts, and type 5 codes
        // other than P01 to P04.
        String newMessage = "您的版本不支持该功能，请升级";
        if (messageArr.length == 1) {
            return "";
        }
        if (messageArr[0].equals("0")) {
            // 创建者，移出群聊
            String creator = messageArr[1];
            // The name is everything after the second '#', so it may itself contain '#':
            // "0#u1#Tom#x" gives "Tom#x".
            newMessage = creator.equals(userId) ? "你被创建者移出了群聊" : ("创建者将" + RemarkNameUtil.getShowName(userId, creator, currentUserName, message.substring(messageArr[0].length() + 1 + messageArr[1]
                    .length() + 1)) + "移出了群聊");
            return newMessage;
        }
        else if (messageArr[0].equals("2")) {
            // 直接显示#后的内容
            newMessage = message.substring(message.indexOf("#") + 1);
            return newMessage;
        }
        else if (messageArr[0].equals("3")) {
            // 群成员变更，邀请成员进群
            newMessage = message.substring(message.indexOf("#") + 1);
            JSONObject jsonObject = null;
            try {
                // If parsing fails, jsonObject stays null and the raw text after the first '#' is
                // returned.
                jsonObject = JSON.parseObject(newMessage);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                String uName = jsonObject.getString("uN");
                String uId = jsonObject.getString("uid");
                int otherCount = jsonObject.getIntValue("AN");

                StringBuilder sb = new StringBuilder();
                sb.append(RemarkNameUtil.getShowName(userId, uId, currentUserName, uName)).append("邀请了");
                JSONArray jsonArray = jsonObject.getJSONArray("us");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject inviteMember = jsonArray.getJSONObject(i);
                    sb.append(RemarkNameUtil.getShowName(userId, inviteMember.getString("id"), inviteMember.getString("name"))).append("、");
                }

                // Drops the trailing "、" left by the loop.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // The total is named only when it exceeds 10; otherwise the listed names stand
                // alone.
                if (otherCount > 10) {
                    sb.append("等" + otherCount + "人");
                }
                sb.append("加入了群聊");

                newMessage = sb.toString();

            }

        }
        else if (messageArr[0].equals("4") && messageArr.length == 5) {
            StringBuilder sb = new StringBuilder();

            sb.append(RemarkNameUtil.getShowName(userId, messageArr[1], currentUserName, messageArr[2]));
            sb.append("已将群主转让给");

            String toUserId = messageArr[4];
            if (userId.equals(toUserId)) {
                sb.append("你");
            }
            else {
                String toUserName = messageArr[3];
                sb.append(RemarkNameUtil.getShowName(userId, toUserId, currentUserName, toUserName));
            }

            newMessage = sb.toString();

        }
        // 群通知推送使用JSON方式
        else if (messageArr[0].equals("5")) {
            // Everything after the first '#' is parsed, so the JSON may itself contain '#'.
            String json = message.substring(message.indexOf("#") + 1);
            if (Validators.isEmpty(json)) {
                return "";
            }

            JSONObject jsonObject = JSON.parseObject(json);
            String content = JsonEntityUtils.getNotNullString(jsonObject, "content");
            JSONArray paramsArray = jsonObject.getJSONArray("params");

            boolean needParse = paramsArray != null && paramsArray.size() > 0;
            if (needParse) {
                LogUtils.debug(TAG, "5#里有占位符");

                // 需要处理占位符
                for (int i = 0; i < paramsArray.size(); i++) {
                    JSONObject param = paramsArray.getJSONObject(i);
                    String id = JsonEntityUtils.getNotNullString(param, "id");
                    String name = JsonEntityUtils.getNotNullString(param, "name");
                    LogUtils.debug(TAG, "id：" + id + "，name：" + name);
                    String userShowName = RemarkNameUtil.getShowName(userId, id, currentUserName, name);
                    // Placeholders are 1-based and follow the order of params: the first entry
                    // fills every "$1".
                    String placeholder = "$" + (i + 1);
                    if (content.contains(placeholder)) {
                        content = content.replace(placeholder, userShowName);
                    }

                }
            }

            String code = JsonEntityUtils.getNotNullString(jsonObject, "code");

            // Only these codes show the filled content.
            switch (code) {
                case "P01":
                case "P02":
                case "P03":
                case "P04":
                    newMessage = content;
                    break;

                default:
                    break;
            }

        }

        return newMessage;

    }

    public static String forCancelTypeMessage(String sendId, String receiverId, String receiverName, String currentUserName) {
        String content = "";
        // An empty sendId counts as the current user's own recall.
        if (sendId.equals(receiverId) || Validators.isEmpty(sendId)) {
            //当撤回后存储的是空时，默认是自己撤回的
            // 自己撤回的
            content = "你撤回了一条消息";
        }
        else {
            // 他人撤回的
            content = RemarkNameUtil.getShowName(receiverId, sendId, currentUserName, receiverName) + "撤回了一条消息";
        }
        return content;

    }
}
