/*
 * Turns class-circle share lists from the server into GroupShare objects and keeps a local cache
 * of them, then supports the screen built from them with text formatting, keyboard control, video
 * saving and long-press actions. Shares parsed by saveGroupShareJsonStr are re-encoded by
 * codeGroupShareToJsonStr into a JSON data string. That string is stored through
 * GroupShareDaoAdapter and later read back by getSingleGroupShareJsonStr using the same keys. The
 * long-press menu ties the rest together: "保存" calls downloadVideo, and "收藏" posts the map from
 * getCollectParamsMap and then stores the server's reply through collectDoSuccess.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.adapter.clazzcircle.ClassCircleItem;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.asynctask.DownLoadWaterVideoTask;
import com.selmelia.weike.android.db.CollectShareDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.GroupShareDaoAdapter;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.CollectShare;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.GroupSharePraise;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.MyVoteList;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Student;
import com.selmelia.weike.android.entity.VoteProgress;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.view.dialog.MultiSelDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no state, so callers share nothing except the database adapter
 * returned by DBManager and the DAOs they pass in.
 */
public class ClassCircleHelper {

    /**
     * Parses a share-list response into GroupShare objects without touching the database, so the
     * caller gets exactly what the server sent. groupId is copied only onto praise entries,
     * ownerUserId onto every share, and type onto every share. The JSON is read in this order: the
     * success flag, then the groupShareList array, then per share the scalar fields, vote, praises
     * and comments.
     */
    public static Result<List<GroupShare>> getGroupShareListByJsonStr(String jsonStr, String groupId, String ownerUserId, int type) {
        Result<List<GroupShare>> result;
        // A null or empty body is treated the same as a failed connection and never reaches the
        // JSON parser.
        if (Validators.isEmpty(jsonStr)) {
            result = new Result<List<GroupShare>>(false, "连接服务器失败");
            return result;
        }
        try {
            LogUtils.debug("debug.out", jsonStr);
            JSONObject json = new JSONObject(jsonStr);
            // Only the string "1" counts as success; any other value goes to the else branch,
            // which reports the server's own message field.
            boolean status = "1".equals(json.getString("success")) ? true : false;
            if (status) {

                List<GroupShare> groupShareList = new ArrayList<GroupShare>();
                // The strict getJSONArray throws when groupShareList is absent, which lands in the
                // catch below and yields the connection-failure result rather than an empty list.
                JSONArray groupShares = json.getJSONArray("groupShareList");
                if (groupShares != null) {
                    for (int i = 0; i < groupShares.length(); i++) {
                        JSONObject _jo = groupShares.getJSONObject(i);
                        GroupShare groupShare = new GroupShare();
                        groupShare.setId(JsonUtils.getString(_jo, "id"));
                        groupShare.setGroupId(JsonUtils.getString(_jo, "groupId"));
                        groupShare.setUserId(JsonUtils.getString(_jo, "userId"));
                        // The owner is not part of the response; it is stamped from the argument
                        // so later cache lookups by owner can find these shares.
                        groupShare.setOwnerUserId(ownerUserId);
                        groupShare.setWords(JsonUtils.getString(_jo, "words"));
                        groupShare.setPics(JsonUtils.getString(_jo, "pics"));
                        groupShare.setPictures(JsonUtils.getString(_jo, "pictures"));
                        groupShare.setSounds(JsonUtils.getString(_jo, "sounds"));
                        groupShare.setShareType(JsonUtils.getInt(_jo, "shareType"));
                        groupShare.setCreationTime(JsonUtils.getLong(_jo, "creationTime"));
                        groupShare.setRealName(JsonUtils.getString(_jo, "realName"));
                        groupShare.setHeadIconUrl(JsonUtils.getString(_jo, "headIconUrl"));
                        groupShare.setTimeLength(JsonUtils.getInt(_jo, "timeLength"));
                        groupShare.setPicsTip(JsonUtils.getString(_jo, "picsTip"));
                        groupShare.setStatus(JsonUtils.getInt(_jo, "status"));

                        // The document id travels under the JSON key "docs" and the document path
                        // under "docUrl"; codeGroupShareToJsonStr writes the same keys so the
                        // cached form reads back the same way.
                        groupShare.setDocId(JsonUtils.getString(_jo, "docs"));
                        groupShare.setDocName(JsonUtils.getString(_jo, "docName"));
                        groupShare.setDocType(JsonUtils.getInt(_jo, "docType"));
                        groupShare.setDocSize(JsonUtils.getString(_jo, "docSize"));
                        groupShare.setDocPath(JsonUtils.getString(_jo, "docUrl"));

                        groupShare.setSignCount(JsonUtils.getInt(_jo, "signCount"));
                        groupShare.setSignStatus(JsonUtils.getInt(_jo, "signStatus"));
                        groupShare.setSignSwitch(JsonUtils.getInt(_jo, "signSwitch"));

                        groupShare.setPublicId(JsonUtils.getString(_jo, "publicId"));
                        groupShare.setTitle(JsonUtils.getString(_jo, "title"));
                        groupShare.setRemark(JsonUtils.getString(_jo, "remark"));
                        groupShare.setLinkUrl(JsonUtils.getString(_jo, "linkUrl"));
                        groupShare.setSquarePic(JsonUtils.getString(_jo, "squarePic"));


                        // The vote block is optional: without a voteDto object the share's vote
                        // stays unset, and an absent optionList leaves the vote without options
                        // rather than with an empty list.
                        JSONObject voteDto = JsonUtils.getJSONObject(_jo, "voteDto");
                        if (voteDto != null) {
                            MyVoteList vote = new MyVoteList();
                            vote.setCheckOptionSeq(JsonUtils.getString(voteDto, "checkOptionSeq"));
                            vote.setState(JsonUtils.getInt(voteDto, "state"));
                            vote.setVoteUserNum(JsonUtils.getInt(voteDto, "voteUserNum"));
                            vote.setOptionType(JsonUtils.getInt(voteDto, "optionType"));
                            vote.setVoteEnable(JsonUtils.getBoolean(voteDto, "voteEnable"));
                            JSONArray optionList = JsonUtils.getJSONArray(voteDto, "optionList");
                            if (optionList != null) {
                                List<VoteProgress> voteProgresses = new ArrayList<VoteProgress>();
                                for (int j = 0; j < optionList.length(); j++) {
                                    JSONObject optionJson = optionList.getJSONObject(j);
                                    VoteProgress voteProgress = new VoteProgress();
                                    voteProgress.setOptionSeq(JsonUtils.getString(optionJson, "optionSeq"));
                                    voteProgress.setContent(JsonUtils.getString(optionJson, "content"));
                                    voteProgress.setVoteNum(JsonUtils.getInt(optionJson, "voteNum"));
                                    voteProgresses.add(voteProgress);
                                }
                                vote.setOptionList(voteProgresses);
                            }
                            groupShare.setVote(vote);
                        }

                        // Praise entries do not carry their group in the response, so each one
                        // gets the groupId argument.
                        JSONArray praiseList = JsonUtils.getJSONArray(_jo, "praiseList");
                        if (praiseList != null) {
                            List<GroupSharePraise> groupSharePraises = new ArrayList<GroupSharePraise>();
                            for (int j = 0; j < praiseList.length(); j++) {
                                JSONObject groupSharePraiseJson = praiseList.getJSONObject(j);
                                GroupSharePraise groupSharePraise = new GroupSharePraise();
                                groupSharePraise.setUserId(JsonUtils.getString(groupSharePraiseJson, "userId"));
                                groupSharePraise.setRealName(JsonUtils.getString(groupSharePraiseJson, "realName"));
                                groupSharePraise.setSequence(JsonUtils.getInt(groupSharePraiseJson, "sequence"));
                                groupSharePraise.setCreationTime(JsonUtils.getLong(groupSharePraiseJson, "creationTime"));
                                groupSharePraise.setHeadIconUrl(JsonUtils.getString(groupSharePraiseJson, "headIconUrl"));
                                groupSharePraise.setTopId(JsonUtils.getString(groupSharePraiseJson, "topId"));
                                // Every praise in this call gets the same groupId, even if shares
                                // from several groups were in the response.
                                groupSharePraise.setGroupId(groupId);
                                groupSharePraises.add(groupSharePraise);
                            }
                            groupShare.setPraiseList(groupSharePraises);
                        }
                        // Comments are copied field by field; replyUserId and replyName are empty
                        // when a comment is not a reply.
                        JSONArray commentJArray = JsonUtils.getJSONArray(_jo, "commentList");
                        if (commentJArray != null) {
                            List<GroupComment> groupComments = new ArrayList<GroupComment>();
                            for (int j = 0; j < commentJArray.length(); j++) {
                                JSONObject _co = commentJArray.getJSONObject(j);
                                GroupComment groupComment = new GroupComment();
                                groupComment.setId(JsonUtils.getString(_co, "id"));
                                groupComment.setTopId(JsonUtils.getString(_co, "topId"));
                                groupComment.setUserId(JsonUtils.getString(_co, "userId"));
                                groupComment.setRealName(JsonUtils.getString(_co, "realName"));
                                groupComment.setHeadIconUrl(JsonUtils.getString(_co, "headIconUrl"));
                                groupComment.setWords(JsonUtils.getString(_co, "words"));
                                groupComment.setSounds(JsonUtils.getString(_co, "sounds"));
                                groupComment.setReplyUserId(JsonUtils.getString(_co, "replyUserId"));
                                groupComment.setReplyName(JsonUtils.getString(_co, "replyName"));
                                groupComment.setCreationTime(JsonUtils.getLong(_co, "creationTime"));
                                groupComment.setTimeLength(JsonUtils.getInt(_co, "timeLength"));
                                groupComments.add(groupComment);
                            }
                            groupShare.setCommentList(groupComments);
                        }
                        groupShare.setShareSource(JsonUtils.getString(_jo, "shareSource"));
                        groupShare.setVideoUrl(JsonUtils.getString(_jo, "videoUrl"));
                        groupShare.setSendTime(JsonUtils.getLong(_jo, "sendTime"));
                        // type is the caller's list category, not the shareType read above; the
                        // cache methods filter on it together with groupId and owner.
                        groupShare.setType(type);

                        groupShareList.add(groupShare);
                    }
                }

                result = new Result<List<GroupShare>>(true, null, groupShareList);
            } else {
                result = new Result<List<GroupShare>>(false, json.getString("message"));
            }
        } catch (Throwable e) {
            LogUtils.error("error.out", e);
            result = new Result<List<GroupShare>>(false, "连接服务器失败");
        }

        return result;

    }

    /**
     * Parses a share-list response like getGroupShareListByJsonStr and also refreshes the local
     * cache for the given group, owner and list type. The cache is written only when eventType is
     * PAGE_DOWN or PAGE_STATIC; for any other event the parsed shares are only returned. The
     * returned list always holds the parsed shares, not the re-encoded copies that go to the
     * database.
     */
    public static Result<List<GroupShare>> saveGroupShareJsonStr(String jsonStr, String groupId, int eventType, String ownerUserId, int type) {
        // The adapter is fetched before the empty-body check, so DBManager is reached even for
        // calls that return early.
        GroupShareDaoAdapter groupShareDaoAdapter = DBManager.getGroupShareDaoAdapter();
        Result<List<GroupShare>> result;
        if (Validators.isEmpty(jsonStr)) {
            result = new Result<List<GroupShare>>(false, "连接服务器失败");
            return result;
        }
        try {
            LogUtils.debug("debug.out", jsonStr);
            JSONObject json = new JSONObject(jsonStr);
            // The success flag is compared as the string "1"; anything else falls to the message
            // check at the bottom.
            boolean status = "1".equals(json.getString("success")) ? true : false;
            if (status) {
                // hremarkShareList collects the parsed shares that are returned to the caller, and
                // jsonMessages collects the storage copies produced by codeGroupShareToJsonStr,
                // which carry the full JSON in their data field.
                List<GroupShare> hremarkShareList = new ArrayList<GroupShare>();
                List<GroupShare> jsonMessages = new ArrayList<GroupShare>();
                JSONArray groupShares = json.getJSONArray("groupShareList");
                if (groupShares != null) {
                    for (int i = 0; i < groupShares.length(); i++) {
                        JSONObject _jo = groupShares.getJSONObject(i);
                        GroupShare groupShare = new GroupShare();
                        groupShare.setId(JsonUtils.getString(_jo, "id"));
                        groupShare.setGroupId(JsonUtils.getString(_jo, "groupId"));
                        groupShare.setUserId(JsonUtils.getString(_jo, "userId"));
                        groupShare.setOwnerUserId(ownerUserId);
                        groupShare.setWords(JsonUtils.getString(_jo, "words"));
                        groupShare.setPics(JsonUtils.getString(_jo, "pics"));
                        groupShare.setPictures(JsonUtils.getString(_jo, "pictures"));
                        groupShare.setSounds(JsonUtils.getString(_jo, "sounds"));
                        groupShare.setShareType(JsonUtils.getInt(_jo, "shareType"));
                        groupShare.setCreationTime(JsonUtils.getLong(_jo, "creationTime"));
                        groupShare.setRealName(JsonUtils.getString(_jo, "realName"));
                        groupShare.setHeadIconUrl(JsonUtils.getString(_jo, "headIconUrl"));
                        groupShare.setTimeLength(JsonUtils.getInt(_jo, "timeLength"));
                        groupShare.setPicsTip(JsonUtils.getString(_jo, "picsTip"));
                        // Every share read from the server is marked SUCCESS regardless of the
                        // status value sent, so the cached copy never looks like a pending local
                        // upload; getGroupShareListByJsonStr keeps the server's status instead.
                        groupShare.setStatus(ShareStatusEnum.SUCCESS.getValue()); // 注意和网络通信的不同

                        groupShare.setDocId(JsonUtils.getString(_jo, "docs"));
                        groupShare.setDocName(JsonUtils.getString(_jo, "docName"));
                        groupShare.setDocType(JsonUtils.getInt(_jo, "docType"));
                        groupShare.setDocSize(JsonUtils.getString(_jo, "docSize"));
                        groupShare.setDocPath(JsonUtils.getString(_jo, "docUrl"));
                        // isDeleted is read only on this caching path; the list parser above does
                        // not set it.
                        groupShare.setIsDeleted(JsonUtils.getInt(_jo, "isDeleted"));

                        groupShare.setSignCount(JsonUtils.getInt(_jo, "signCount"));
                        groupShare.setSignStatus(JsonUtils.getInt(_jo, "signStatus"));
                        groupShare.setSignSwitch(JsonUtils.getInt(_jo, "signSwitch"));

                        groupShare.setPublicId(JsonUtils.getString(_jo, "publicId"));
                        groupShare.setTitle(JsonUtils.getString(_jo, "title"));
                        groupShare.setRemark(JsonUtils.getString(_jo, "remark"));
                        groupShare.setLinkUrl(JsonUtils.getString(_jo, "linkUrl"));
                        groupShare.setSquarePic(JsonUtils.getString(_jo, "squarePic"));

                        JSONArray praiseList = JsonUtils.getJSONArray(_jo, "praiseList");
                        if (praiseList != null) {
                            List<GroupSharePraise> groupSharePraises = new ArrayList<GroupSharePraise>();
                            for (int j = 0; j < praiseList.length(); j++) {
                                JSONObject groupSharePraiseJson = praiseList.getJSONObject(j);
                                GroupSharePraise groupSharePraise = new GroupSharePraise();
                                groupSharePraise.setUserId(JsonUtils.getString(groupSharePraiseJson, "userId"));
                                groupSharePraise.setRealName(JsonUtils.getString(groupSharePraiseJson, "realName"));
                                groupSharePraise.setSequence(JsonUtils.getInt(groupSharePraiseJson, "sequence"));
                                groupSharePraise.setCreationTime(JsonUtils.getLong(groupSharePraiseJson, "creationTime"));
                                groupSharePraise.setHeadIconUrl(JsonUtils.getString(groupSharePraiseJson, "headIconUrl"));
                                groupSharePraise.setTopId(JsonUtils.getString(groupSharePraiseJson, "topId"));
                                groupSharePraise.setGroupId(groupId);
                                groupSharePraises.add(groupSharePraise);
                            }
                            groupShare.setPraiseList(groupSharePraises);
                        }
                        JSONObject voteDto = JsonUtils.getJSONObject(_jo, "voteDto");
                        if (voteDto != null) {
                            MyVoteList vote = new MyVoteList();
                            vote.setCheckOptionSeq(JsonUtils.getString(voteDto, "checkOptionSeq"));
                            vote.setState(JsonUtils.getInt(voteDto, "state"));
                            vote.setVoteUserNum(JsonUtils.getInt(voteDto, "voteUserNum"));
                            vote.setOptionType(JsonUtils.getInt(voteDto, "optionType"));
                            vote.setVoteEnable(JsonUtils.getBoolean(voteDto, "voteEnable"));
                            JSONArray optionList = JsonUtils.getJSONArray(voteDto, "optionList");
                            if (optionList != null) {
                                List<VoteProgress> voteProgresses = new ArrayList<VoteProgress>();
                                for (int j = 0; j < optionList.length(); j++) {
                                    JSONObject optionJson = optionList.getJSONObject(j);
                                    VoteProgress voteProgress = new VoteProgress();
                                    voteProgress.setOptionSeq(JsonUtils.getString(optionJson, "optionSeq"));
                                    voteProgress.setContent(JsonUtils.getString(optionJson, "content"));
                                    voteProgress.setVoteNum(JsonUtils.getInt(optionJson, "voteNum"));
                                    voteProgresses.add(voteProgress);
                                }
                                vote.setOptionList(voteProgresses);
                            }
                            groupShare.setVote(vote);
                        }
                        JSONArray commentJArray = JsonUtils.getJSONArray(_jo, "commentList");
                        if (commentJArray != null) {
                            List<GroupComment> groupComments = new ArrayList<GroupComment>();
                            for (int j = 0; j < commentJArray.length(); j++) {
                                JSONObject _co = commentJArray.getJSONObject(j);
                                GroupComment groupComment = new GroupComment();
                                groupComment.setId(JsonUtils.getString(_co, "id"));
                                groupComment.setTopId(JsonUtils.getString(_co, "topId"));
                                groupComment.setUserId(JsonUtils.getString(_co, "userId"));
                                groupComment.setRealName(JsonUtils.getString(_co, "realName"));
                                groupComment.setHeadIconUrl(JsonUtils.getString(_co, "headIconUrl"));
                                groupComment.setWords(JsonUtils.getString(_co, "words"));
                                groupComment.setSounds(JsonUtils.getString(_co, "sounds"));
                                groupComment.setReplyUserId(JsonUtils.getString(_co, "replyUserId"));
                                groupComment.setReplyName(JsonUtils.getString(_co, "replyName"));
                                groupComment.setCreationTime(JsonUtils.getLong(_co, "creationTime"));
                                groupComment.setTimeLength(JsonUtils.getInt(_co, "timeLength"));
                                groupComments.add(groupComment);
                            }
                            groupShare.setCommentList(groupComments);
                        }
                        groupShare.setShareSource(JsonUtils.getString(_jo, "shareSource"));
                        groupShare.setVideoUrl(JsonUtils.getString(_jo, "videoUrl"));
                        groupShare.setSendTime(JsonUtils.getLong(_jo, "sendTime"));
                        groupShare.setType(type);

                        // Each share is returned whatever the event type; only storage depends on
                        // the event.
                        hremarkShareList.add(groupShare);
                        // Only a PAGE_DOWN or PAGE_STATIC event produces a storage copy. For
                        // example, with three shares in the response and eventType PAGE_DOWN,
                        // jsonMessages gets three entries; with any other event it stays empty and
                        // the cache is left as it is.
                        if (eventType == EventTypeEnum.PAGE_DOWN.getValue() || eventType == EventTypeEnum.PAGE_STATIC.getValue()) {
                            jsonMessages.add(codeGroupShareToJsonStr(groupShare, ownerUserId, type));
                        }

                    }
                }
                // A non-empty jsonMessages means a caching event with data: the old rows are
                // cleared, any row that shares an id with an incoming share is removed, and then
                // the new batch is inserted, so no id is stored twice.
                if (!Validators.isEmpty(jsonMessages)) {
                    // removeShareByOwnerUserId runs first so the cache starts from whatever that
                    // call leaves for this group, owner and type before the id-based pass below.
                    groupShareDaoAdapter.removeShareByOwnerUserId(groupId, ownerUserId, type);
                    // The remaining cached items for the same group, owner and type are loaded so
                    // that leftovers whose id matches an incoming share can be deleted one by one.
                    List<ClassCircleItem> all = groupShareDaoAdapter.getClassCircleListByIdAndType(groupId, ownerUserId, type);
                    if (!Validators.isEmpty(all)) {
                        GroupShare immutableGroupShare = null;
                        // Each cached item is compared against every incoming share; on the first
                        // id match it is removed and the inner loop stops. For example, if the
                        // cache still holds ids B and C and the response brings A and B, only B is
                        // removed before A and B are inserted.
                        for (int i = 0; i < all.size(); i++) {
                            immutableGroupShare = all.get(i).getGroupShare();
                            for (int j = 0; j < jsonMessages.size(); j++) {
                                // The comparison calls getId on the incoming copy, so every
                                // storage copy must have an id and must not be null.
                                if (jsonMessages.get(j).getId().equals(immutableGroupShare.getId())) {
                                    groupShareDaoAdapter.removeById(immutableGroupShare.getId(), ownerUserId, type);
                                    break;
                                }
                            }
                        }
                    }
                    // The batch insert happens only after the removals, so an id that was already
                    // cached ends up as the fresh server copy.
                    groupShareDaoAdapter.addBatchShare(jsonMessages);
                } else {
                    // A caching event that arrives with an empty list still clears this owner's
                    // cached shares, so the screen does not keep showing shares the server no
                    // longer returns.
                    if (eventType == EventTypeEnum.PAGE_DOWN.getValue() || eventType == EventTypeEnum.PAGE_STATIC.getValue()) {
                        groupShareDaoAdapter.removeShareByOwnerUserId(groupId, ownerUserId, type);
                    }
                }
                // On success the parsed list is returned even when nothing was stored, for example
                // for events other than PAGE_DOWN or PAGE_STATIC.
                result = new Result<List<GroupShare>>(true, null, hremarkShareList);
            } else {
                String message = json.getString("message");
                // The server's "没有内容" message means an empty result, not an error: it becomes a
                // successful Result with null data, and the caller must treat null as "no shares".
                // Every other message is passed on as a failure.
                if ("没有内容".equals(message)) {
                    result = new Result<List<GroupShare>>(true, null, null);
                } else {
                    result = new Result<List<GroupShare>>(false, message);
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.error("error.out", e);
            result = new Result<List<GroupShare>>(false, "连接服务器失败");
        }
        return result;
    }

    /**
     * Builds the form of a share that is written to the cache: a new GroupShare whose data field
     * holds a JSON copy of the share, including praises, vote and comments, next to copies of the
     * main columns. The JSON keys match those read by getSingleGroupShareJsonStr. Returns null for
     * a null share or when building the JSON throws.
     */
    public static GroupShare codeGroupShareToJsonStr(GroupShare groupShare, String ownerUserId, int type) {
        try {
            // A null share gives null here; in saveGroupShareJsonStr such a null would then reach
            // the id comparison, so callers pass only parsed shares.
            if (groupShare == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put("id", groupShare.getId());
            json.put("groupId", groupShare.getGroupId());
            json.put("userId", groupShare.getUserId());
            json.put("ownerUserId", ownerUserId);
            // Text fields that are empty are written as "" so the stored JSON always has the key;
            // id, userId and the link and public fields below are put as they are.
            json.put("words", !Validators.isEmpty(groupShare.getWords())?groupShare.getWords():"");
            json.put("pics", !Validators.isEmpty(groupShare.getPics())?groupShare.getPics():"");
            json.put("pictures", !Validators.isEmpty(groupShare.getPictures())?groupShare.getPictures():"");
            json.put("sounds", !Validators.isEmpty(groupShare.getSounds())?groupShare.getSounds():"");
            json.put("shareType", groupShare.getShareType());
            json.put("creationTime", groupShare.getCreationTime());
            json.put("realName", !Validators.isEmpty(groupShare.getRealName())?groupShare.getRealName():"");
            json.put("headIconUrl", !Validators.isEmpty(groupShare.getHeadIconUrl())?groupShare.getHeadIconUrl():"");
            json.put("timeLength", groupShare.getTimeLength());
            json.put("picsTip", !Validators.isEmpty(groupShare.getPicsTip())?groupShare.getPicsTip():"");
            json.put("status", groupShare.getStatus());

            json.put("docs", !Validators.isEmpty(groupShare.getDocId())?groupShare.getDocId():"");
            json.put("docName", !Validators.isEmpty(groupShare.getDocName())?groupShare.getDocName():"");
            json.put("docType", groupShare.getDocType());
            json.put("docSize", !Validators.isEmpty(groupShare.getDocSize())?groupShare.getDocSize():"");
            json.put("docUrl", !Validators.isEmpty(groupShare.getDocPath())?groupShare.getDocPath():"");

            json.put("signCount", groupShare.getSignCount());
            json.put("signStatus", groupShare.getSignStatus());
            json.put("signSwitch", groupShare.getSignSwitch());

            // The public-account fields are put without the empty check; org.json drops a key
            // whose value is null, so these keys may be missing from the stored JSON and the read
            // side then uses JsonUtils' fallback.
            json.put("publicId", groupShare.getPublicId());
            json.put("title", groupShare.getTitle());
            json.put("remark", groupShare.getRemark());
            json.put("linkUrl", groupShare.getLinkUrl());
            json.put("squarePic", groupShare.getSquarePic());

            json.put("shareSource", groupShare.getShareSource());
            json.put("videoUrl", groupShare.getVideoUrl());
            json.put("sendTime", groupShare.getSendTime());

            // Nested lists are written only when present, so a share with no praise list stores no
            // praiseList key, and getSingleGroupShareJsonStr then leaves the list unset rather
            // than empty.
            if (groupShare.getPraiseList() != null) {
                JSONArray jPraiseList = new JSONArray();
                for (GroupSharePraise groupSharePraise : groupShare.getPraiseList()) {
                    JSONObject praiseJson = new JSONObject();
                    praiseJson.put("userId", groupSharePraise.getUserId());
                    praiseJson.put("realName", !Validators.isEmpty(groupSharePraise.getRealName())?groupSharePraise.getRealName() : "");
                    praiseJson.put("sequence", groupSharePraise.getSequence());
                    praiseJson.put("creationTime", groupSharePraise.getCreationTime());
                    praiseJson.put("headIconUrl", !Validators.isEmpty(groupSharePraise.getHeadIconUrl())?groupSharePraise.getHeadIconUrl() : "");
                    praiseJson.put("topId", groupSharePraise.getTopId());
                    jPraiseList.put(praiseJson);
                }
                json.put("praiseList", jPraiseList);
            }

            // The vote is stored under "voteDto" with the same field names the parsers read;
            // options are written only when the option list is non-null.
            if (groupShare.getVote() != null) {
                JSONObject voteJson = new JSONObject();
                voteJson.put("checkOptionSeq", groupShare.getVote().getCheckOptionSeq());
                voteJson.put("optionType", groupShare.getVote().getOptionType());
                voteJson.put("state", groupShare.getVote().getState());
                voteJson.put("voteEnable", groupShare.getVote().getVoteEnable());
                voteJson.put("voteUserNum", groupShare.getVote().getVoteUserNum());
                if (groupShare.getVote().getOptionList() != null) {
                    JSONArray jOption = new JSONArray();
                    for (VoteProgress voteProgress : groupShare.getVote().getOptionList()) {
                        JSONObject praiseJson = new JSONObject();
                        praiseJson.put("content", voteProgress.getContent());
                        praiseJson.put("optionSeq", voteProgress.getOptionSeq());
                        praiseJson.put("voteNum", voteProgress.getVoteNum());
                        jOption.put(praiseJson);
                    }
                    voteJson.put("optionList", jOption);
                }
                json.put("voteDto", voteJson);
            }

            // Comments are stored with all eleven fields the parsers read back, with empty text
            // fields written as "".
            if (groupShare.getCommentList() != null) {
                JSONArray jCommentList = new JSONArray();
                for (GroupComment groupComment : groupShare.getCommentList()) {
                    JSONObject commentJson = new JSONObject();
                    commentJson.put("id", groupComment.getId());
                    commentJson.put("topId", groupComment.getTopId());
                    commentJson.put("userId", groupComment.getUserId());
                    commentJson.put("realName", !Validators.isEmpty(groupComment.getRealName()) ? groupComment.getRealName() : "");
                    commentJson.put("headIconUrl", !Validators.isEmpty(groupComment.getHeadIconUrl()) ? groupComment.getHeadIconUrl() : "");
                    commentJson.put("words", !Validators.isEmpty(groupComment.getWords()) ? groupComment.getWords() : "");
                    commentJson.put("sounds", !Validators.isEmpty(groupComment.getSounds()) ? groupComment.getSounds() : "");
                    commentJson.put("replyUserId", groupComment.getReplyUserId());
                    commentJson.put("replyName", !Validators.isEmpty(groupComment.getReplyName()) ? groupComment.getReplyName() : "");
                    commentJson.put("creationTime", groupComment.getCreationTime());
                    commentJson.put("timeLength", groupComment.getTimeLength());
                    jCommentList.put(commentJson);
                }
                json.put("commentList", jCommentList);
            }

            // The returned object is new; the input share is not changed. Sign counts and switches
            // are carried only inside the JSON data, while the document, link and vote fields are
            // also copied to columns.
            GroupShare hremark = new GroupShare();
            hremark.setId(groupShare.getId());
            hremark.setGroupId(groupShare.getGroupId());
            hremark.setUserId(groupShare.getUserId());
            hremark.setWords(groupShare.getWords());
            hremark.setPics(groupShare.getPics());
            hremark.setPictures(groupShare.getPictures());
            hremark.setSounds(groupShare.getSounds());
            hremark.setShareType(groupShare.getShareType());
            hremark.setCreationTime(groupShare.getCreationTime());
            hremark.setTimeLength(groupShare.getTimeLength());
            hremark.setPicsTip(groupShare.getPicsTip());
            hremark.setStatus(groupShare.getStatus());
            hremark.setHeadIconUrl(groupShare.getHeadIconUrl());
            hremark.setRealName(groupShare.getRealName());
            // The full JSON is kept in data; getSingleGroupShareJsonStr rebuilds the share from
            // this string, not from the separate columns.
            hremark.setData(json.toString());

            hremark.setDocId(groupShare.getDocId());
            hremark.setDocType(groupShare.getDocType());
            hremark.setDocName(groupShare.getDocName());
            hremark.setDocSize(groupShare.getDocSize());
            hremark.setDocPath(groupShare.getDocPath());
            // docIsCollection, voteText and urgent are copied as columns but are not written into
            // the JSON, so they survive in storage only through these fields.
            hremark.setDocIsCollection(groupShare.getDocIsCollection());
            hremark.setVoteText(groupShare.getVoteText());

            // The owner comes from the argument rather than from the share, matching the owner the
            // cache is filtered by.
            hremark.setOwnerUserId(ownerUserId);

            hremark.setPublicId(groupShare.getPublicId());
            hremark.setTitle(groupShare.getTitle());
            hremark.setRemark(groupShare.getRemark());
            hremark.setLinkUrl(groupShare.getLinkUrl());
            hremark.setSquarePic(groupShare.getSquarePic());

            hremark.setShareSource(groupShare.getShareSource());
            hremark.setVideoUrl(groupShare.getVideoUrl());
            hremark.setUrgent(groupShare.getUrgent());
            hremark.setVote(groupShare.getVote());

            hremark.setSendTime(groupShare.getSendTime());
            // type is also taken from the argument, so the stored row is filed under the caller's
            // list category.
            hremark.setType(type);

            return hremark;
        } catch (JSONException e) {
            LogUtils.error("error.out", e);
            return null;
        }
    }

    /**
     * Loads one cached share by id, owner and list type and rebuilds it from its stored JSON data,
     * the reverse of codeGroupShareToJsonStr. Returns null for an empty id or when nothing is
     * cached, and the stored row as it is when it has no data string.
     */
    public static GroupShare getSingleGroupShareJsonStr(String shareId, String ownerUserId, int type) {
        if (Validators.isEmpty(shareId)) {
            return null;
        }
        GroupShareDaoAdapter groupShareDaoAdapter = DBManager.getGroupShareDaoAdapter();
        // The lookup is keyed by all three values, so the same share id cached under another owner
        // or type is not found.
        GroupShare groupShare = groupShareDaoAdapter.getGroupShareId(shareId, ownerUserId, type);
        if (groupShare == null) {
            return null;
        }
        // A row without data, for example one not written through codeGroupShareToJsonStr, is
        // returned directly with only its columns filled.
        if (Validators.isEmpty(groupShare.getData())) {
            return groupShare;
        }
        GroupShare groupShareNew = null;
        try {
            // The new object is created before parsing starts, so if the JSON fails partway the
            // partly filled object is returned instead of null.
            groupShareNew = new GroupShare();
            JSONObject json = new JSONObject(groupShare.getData());
            // urgent is not stored in the JSON, so it is taken from the database row.
            groupShareNew.setUrgent(groupShare.getUrgent());
            groupShareNew.setId(JsonUtils.getString(json, "id"));
            groupShareNew.setGroupId(JsonUtils.getString(json, "groupId"));
            groupShareNew.setUserId(JsonUtils.getString(json, "userId"));
            groupShareNew.setOwnerUserId(ownerUserId);
            groupShareNew.setWords(JsonUtils.getString(json, "words"));
            groupShareNew.setPics(JsonUtils.getString(json, "pics"));
            groupShareNew.setPictures(JsonUtils.getString(json, "pictures"));
            groupShareNew.setSounds(JsonUtils.getString(json, "sounds"));
            groupShareNew.setShareType(JsonUtils.getInt(json, "shareType"));
            groupShareNew.setCreationTime(JsonUtils.getLong(json, "creationTime"));
            groupShareNew.setRealName(JsonUtils.getString(json, "realName"));
            groupShareNew.setHeadIconUrl(JsonUtils.getString(json, "headIconUrl"));
            groupShareNew.setTimeLength(JsonUtils.getInt(json, "timeLength"));
            groupShareNew.setPicsTip(JsonUtils.getString(json, "picsTip"));
            groupShareNew.setStatus(JsonUtils.getInt(json, "status"));

            groupShareNew.setDocId(JsonUtils.getString(json, "docs"));
            groupShareNew.setDocName(JsonUtils.getString(json, "docName"));
            groupShareNew.setDocType(JsonUtils.getInt(json, "docType"));
            groupShareNew.setDocSize(JsonUtils.getString(json, "docSize"));
            groupShareNew.setDocPath(JsonUtils.getString(json, "docUrl"));

            groupShareNew.setSignCount(JsonUtils.getInt(json, "signCount"));
            groupShareNew.setSignSwitch(JsonUtils.getInt(json, "signSwitch"));
            groupShareNew.setSignStatus(JsonUtils.getInt(json, "signStatus"));

            groupShareNew.setPublicId(JsonUtils.getString(json, "publicId"));
            groupShareNew.setTitle(JsonUtils.getString(json, "title"));
            groupShareNew.setRemark(JsonUtils.getString(json, "remark"));
            groupShareNew.setLinkUrl(JsonUtils.getString(json, "linkUrl"));
            groupShareNew.setSquarePic(JsonUtils.getString(json, "squarePic"));

            JSONObject voteDto = JsonUtils.getJSONObject(json, "voteDto");
            if (voteDto != null) {
                MyVoteList vote = new MyVoteList();
                vote.setCheckOptionSeq(JsonUtils.getString(voteDto, "checkOptionSeq"));
                vote.setState(JsonUtils.getInt(voteDto, "state"));
                vote.setVoteUserNum(JsonUtils.getInt(voteDto, "voteUserNum"));
                vote.setOptionType(JsonUtils.getInt(voteDto, "optionType"));
                vote.setVoteEnable(JsonUtils.getBoolean(voteDto, "voteEnable"));
                JSONArray optionList = JsonUtils.getJSONArray(voteDto, "optionList");
                if (optionList != null) {
                    List<VoteProgress> voteProgresses = new ArrayList<VoteProgress>();
                    for (int j = 0; j < optionList.length(); j++) {
                        JSONObject optionJson = optionList.getJSONObject(j);
                        VoteProgress voteProgress = new VoteProgress();
                        voteProgress.setOptionSeq(JsonUtils.getString(optionJson, "optionSeq"));
                        voteProgress.setContent(JsonUtils.getString(optionJson, "content"));
                        voteProgress.setVoteNum(JsonUtils.getInt(optionJson, "voteNum"));
                        voteProgresses.add(voteProgress);
                    }
                    vote.setOptionList(voteProgresses);
                }
                groupShareNew.setVote(vote);
            }

            // Praise entries are rebuilt with userId, realName and sequence only; the other praise
            // fields in the stored JSON are not read here, and groupId is not set.
            JSONArray praiseList = JsonUtils.getJSONArray(json, "praiseList");
            if (praiseList != null) {
                List<GroupSharePraise> groupSharePraises = new ArrayList<GroupSharePraise>();
                for (int j = 0; j < praiseList.length(); j++) {
                    JSONObject groupSharePraiseJson = praiseList.getJSONObject(j);
                    GroupSharePraise groupSharePraise = new GroupSharePraise();
                    groupSharePraise.setUserId(JsonUtils.getString(groupSharePraiseJson, "userId"));
                    groupSharePraise.setRealName(JsonUtils.getString(groupSharePraiseJson, "realName"));
                    groupSharePraise.setSequence(JsonUtils.getInt(groupSharePraiseJson, "sequence"));
                    groupSharePraises.add(groupSharePraise);
                }
                groupShareNew.setPraiseList(groupSharePraises);
            }
            JSONArray commentJArray = JsonUtils.getJSONArray(json, "commentList");
            if (commentJArray != null) {
                List<GroupComment> groupComments = new ArrayList<GroupComment>();
                for (int j = 0; j < commentJArray.length(); j++) {
                    JSONObject _co = commentJArray.getJSONObject(j);
                    GroupComment groupComment = new GroupComment();
                    groupComment.setId(JsonUtils.getString(_co, "id"));
                    groupComment.setTopId(JsonUtils.getString(_co, "topId"));
                    groupComment.setUserId(JsonUtils.getString(_co, "userId"));
                    groupComment.setRealName(JsonUtils.getString(_co, "realName"));
                    groupComment.setHeadIconUrl(JsonUtils.getString(_co, "headIconUrl"));
                    groupComment.setWords(JsonUtils.getString(_co, "words"));
                    groupComment.setSounds(JsonUtils.getString(_co, "sounds"));
                    groupComment.setReplyUserId(JsonUtils.getString(_co, "replyUserId"));
                    groupComment.setReplyName(JsonUtils.getString(_co, "replyName"));
                    groupComment.setCreationTime(JsonUtils.getLong(_co, "creationTime"));
                    groupComment.setTimeLength(JsonUtils.getInt(_co, "timeLength"));
                    groupComments.add(groupComment);
                }
                groupShareNew.setCommentList(groupComments);
            }
            groupShareNew.setShareSource(JsonUtils.getString(json, "shareSource"));
            groupShareNew.setVideoUrl(JsonUtils.getString(json, "videoUrl"));

            groupShareNew.setSendTime(JsonUtils.getLong(json, "sendTime"));
            groupShareNew.setType(type);

        } catch (Throwable e) {
            LogUtils.error("error.out", e);
        }
        return groupShareNew;
    }


    /**
     * 根据分享列表组装为界面需要的数据模型对象
     *
     * @return
     */
    public static List<ClassCircleItem> getClassCircleItemList(List<GroupShare> historyList) {
        // The list is always new and non-null: an empty or null input gives an empty list. Each
        // share becomes one item, in input order.
        List<ClassCircleItem> items = new ArrayList<ClassCircleItem>();
        if (Validators.isEmpty(historyList)) {
            return items;
        }
        for (GroupShare groupShare : historyList) {
            // Share types 0, 1, 2, 5, 6, 7, 8 and 9 keep their own type as the item's view type;
            // any other value, for example 3 or 4, becomes type 99, so the adapter needs only one
            // fallback layout. Null elements in the list are not allowed, since getShareType is
            // called on each.
            if (groupShare.getShareType() == 0 || groupShare.getShareType() == 1 || groupShare.getShareType() == 5 || groupShare.getShareType() == 2 || groupShare.getShareType() == 6 || groupShare.getShareType() == 7 || groupShare.getShareType() == 8 || groupShare.getShareType() == 9) {
                ClassCircleItem item = new ClassCircleItem(groupShare.getShareType());
                item.setGroupShare(groupShare);
                items.add(item);
            }
            else {
                // 未知类型统一按99处理
                ClassCircleItem item = new ClassCircleItem(99);
                item.setGroupShare(groupShare);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Shows the soft keyboard for the given field when status is true and hides it otherwise; the
     * activity supplies the InputMethodManager.
     */
    public static void setSoftInputStatus(Activity activity, EditText messageInput, boolean status) {
        InputMethodManager inMethMg = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (status) {
            inMethMg.showSoftInput(messageInput, 0);
        } else {
            // Hiding goes through the field's window token; the flag 2 is
            // InputMethodManager.HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly is not
            // forced closed.
            inMethMg.hideSoftInputFromWindow(messageInput.getWindowToken(), 2);
        }

    }

    /**
     * 获得录音时间
     *
     * @param length
     * @return
     */
    public static String getTimeLength(long length) {
        // The length is in milliseconds and the label is whole seconds clamped to 1..60: 500 and
        // 1000 both give 1'', 2500 gives 2'', 59999 gives 59'', and 60000 or more gives 60''.
        if (length <= 1000) {
            return "1''";
        }

        // Anything from one minute up is shown as the 60-second cap.
        if (length >= 60000) {
            return "60''";
        }

        // Integer division truncates, so 1999 ms shows as 1''.
        long time = length / 1000;

        return time + "''";
    }

    /**
     * Formats milliseconds as minutes and seconds with the Chinese units: 125000 gives time 125,
     * so 2 minutes and 5 seconds, "2分5秒"; 45000 gives "45秒" because the minute part is left out
     * when it is zero.
     */
    public static String getTimeLengthStr(long length) {
        long time = length / 1000;
        long minutetime = time / 60;

        long secondtime = time % 60;

        String timeStr = "" + secondtime + "秒";

        // The minute prefix is added only for a full minute or more, so 59999 ms stays "59秒".
        if (minutetime > 0) {
            timeStr = minutetime + "分" + timeStr;
        }
        return timeStr;
    }

    /**
     * Returns the whole seconds as a bare number clamped to 1..60, for example 500 ms gives "1",
     * 61000 gives "60", and 60999 also gives "60" through the clamp.
     */
    public static String getStringTimeLength(long time) {
        long _time = time / 1000;
        // The clamp is on seconds after truncation, so 60999 ms is 60 and passes through while
        // 61000 ms is 61 and is cut to 60.
        if (_time < 1) {
            _time = 1;
        } else if (_time > 60) {
            _time = 60;
        }
        return String.valueOf(_time);
    }

    /**
     * 	获得子女的名称
     * @param loginedUser
     * @param clazzId
     * @return
     */
    public static String getChildName(LoginedUser loginedUser, String clazzId){
        // Goes through the user's children in list order and returns the first child with a class
        // whose id equals clazzId, or "" when none matches or there are no children. clazzId must
        // not be null, since equals is called on it.
        List<Student> memberList = loginedUser.getChildList();
        if (!Validators.isEmpty(memberList)) {
            for (int i = 0; i < memberList.size(); i++) {
                List<Clazz> clazzList =  memberList.get(i).getClazzs();
                if (!Validators.isEmpty(clazzList)) {
                    for (Clazz clazz : clazzList) {
                        // The first match wins, so if two children share a class the earlier child
                        // in the list is named.
                        if (clazzId.equals(clazz.getId())){
                            return memberList.get(i).getName();
                        }
                    }
                }
            }
        }
        // Returning "" instead of null lets callers put the result straight into text.
        return "";
    }

    /**
     * 	保存视频
     */
    public static void downloadVideo(final Context context, GroupShare groupShare){
        // Saves a video share to the download directory, either by copying a file already on the
        // device or by starting a download task. A null share or any share type other than VIDEO
        // does nothing.
        if(groupShare == null){
            return;
        }
        // Only VIDEO shares are handled; for other types the method returns without any message.
        if(groupShare.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
            // Saving requires mounted external storage; otherwise the user gets a short notice and
            // nothing is written.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                // Each saved file gets a new random name in this directory, so saving the same
                // video twice gives two files.
                final String destinationPath = FileUtils.getDownloadVideoDir(context);
                String videoDir = FileUtils.getVideoDir(context);

                File destinationDir = new File(destinationPath);
                // The destination directory is created on demand; mkdirs' result is not checked,
                // and a failure shows up later as a failed copy or download.
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                String videoUrl = groupShare.getVideoUrl();

                //videoUrl为空时使用sounds中的视频地址
                if(Validators.isEmpty(videoUrl)){
                    String sounds = groupShare.getSounds();
                    if(Validators.isEmpty(sounds)){
                        return;
                    }
                    // An http sounds value is a remote video: it is first looked for in the local
                    // video cache and downloaded only if the cache has no copy. Any other
                    // non-empty value is treated as a local file path.
                    if(sounds.startsWith("http")){
                        // The cache key is the last path segment without its extension. For
                        // example, a URL ending in /v/abc.mp4 gives fileName abc.mp4, mp4Name abc,
                        // and the cache path videoDir plus abc.mp4.
                        int pos = sounds.lastIndexOf("/");
                        String fileName = "";
                        if (pos != -1) {
                            fileName = sounds.substring(pos + 1);
                        }
                        // A segment with no dot leaves mp4Name empty.
                        int findPos = fileName.lastIndexOf(".");
                        String mp4Name = "";
                        if (findPos != -1) {
                            mp4Name = fileName.substring(0, findPos);
                        }
                        // An empty name falls back to a fresh random id, which cannot match an
                        // existing cache file, so such URLs always go to the download branch.
                        String key = mp4Name.equals("") ? UUIDUtils.createId() : mp4Name;
                        String cachePath = videoDir + key + "." + "mp4";
                        // A cached copy is copied on the calling thread with a progress dialog
                        // shown around it, so the save does not touch the network.
                        if (new File(cachePath).exists()) {
                            NewProgressDialog progressDialog =  new NewProgressDialog(context, "请稍候...");
                            progressDialog.show();
                            // The saved copy gets a new random name rather than the cache key, so
                            // it never overwrites an earlier save.
                            String savePath = destinationPath + UUIDUtils.createId() + ".mp4";
                            boolean success = FileUtils.copyFile(cachePath, savePath);
                            progressDialog.dismiss();
                            Map<String, String> params_1 = new HashMap<String, String>();
                            if (success) {
                                params_1.put("success", "noWatermark_copy_1");
                                // After a successful copy the new file is handed to the media
                                // scanner so gallery apps can see it.
                                MediaScannerConnection.scanFile(context, new String[]{savePath}, null, null);
                                ToastUtils.displayTextShort(context, "下载完成");
                            } else {
                                params_1.put("success", "noWatermark_copy_0");
                                ToastUtils.displayTextShort(context, "下载失败，请重试");
                            }

                        } else {
                            // The save path is fixed before the task starts because the callbacks
                            // need it to scan the finished file.
                            final String savePath = destinationPath + UUIDUtils.createId() + ".mp4";
                            // 打开进度对话框显示下载进度
                            DownLoadWaterVideoTask task = new DownLoadWaterVideoTask(context, true);
                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                @Override
                                public void successCallback(Results results) {
                                    Map<String, String> params_1 = new HashMap<String, String>();
                                    params_1.put("success", "noWatermark_download_1");
                                    MediaScannerConnection.scanFile(context, new String[]{savePath}, null, null);
                                    if (!Validators.isEmpty(results.getMessage())) {
                                        ToastUtils.displayTextShort(context, results.getMessage());
                                    }
                                }
                            });
                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                                @Override
                                public void failCallback(Results results) {
                                    Map<String, String> params_1 = new HashMap<String, String>();
                                    params_1.put("success", "noWatermark_download_0");
                                    if (!Validators.isEmpty(results.getMessage())) {
                                        ToastUtils.displayTextShort(context, results.getMessage());
                                    }
                                }
                            });
                            // The task takes the source URL as its first parameter and the target
                            // path as its second.
                            Params params_0 = new Params(sounds);
                            Params params_1 = new Params(savePath);
                            task.execute(params_0, params_1);
                        }


                    }else{
                        //本地视频文件
                            if(new File(sounds).exists()){
                                // A local path that does not exist does nothing and shows no
                                // message; an existing file is copied synchronously to a new
                                // random name.
                                NewProgressDialog progressDialog =  new NewProgressDialog(context, "请稍候...");
                                progressDialog.show();
                                String savePath = destinationPath + UUIDUtils.createId() + ".mp4";
                                boolean success = FileUtils.copyFile(sounds, savePath);
                                progressDialog.dismiss();
                                Map<String, String> params_1 = new HashMap<String, String>();
                                if (success) {
                                    params_1.put("success", "noWatermark_copy_1");
                                    MediaScannerConnection.scanFile(context, new String[]{savePath}, null, null);
                                    ToastUtils.displayTextShort(context, "下载完成");
                                } else {
                                    params_1.put("success", "noWatermark_copy_0");
                                    ToastUtils.displayTextShort(context, "下载失败，请重试");
                                }
                            }
                    }
                }else{
                    // A non-empty videoUrl is downloaded only when it starts with http; other
                    // values do nothing. This path does not check the local video cache.
                    if(videoUrl.startsWith("http")){
                        final String savePath = destinationPath + UUIDUtils.createId() + ".mp4";
                        // 打开进度对话框显示下载进度
                        DownLoadWaterVideoTask task = new DownLoadWaterVideoTask(context, true);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                            @Override
                            public void successCallback(Results results) {
                                Map<String, String> params_1 = new HashMap<String, String>();
                                params_1.put("success", "watermark_download_1");
                                MediaScannerConnection.scanFile(context, new String[]{savePath}, null, null);
                                if (!Validators.isEmpty(results.getMessage())) {
                                    ToastUtils.displayTextShort(context, results.getMessage());
                                }
                            }
                        });
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                            @Override
                            public void failCallback(Results results) {
                                Map<String, String> params_1 = new HashMap<String, String>();
                                params_1.put("success", "watermark_download_0");
                                if (!Validators.isEmpty(results.getMessage())) {
                                    ToastUtils.displayTextShort(context, results.getMessage());
                                }
                            }
                        });
                        // Same parameter order as the other download: source URL first, then the
                        // target path.
                        Params params_0 = new Params(videoUrl);
                        Params params_1 = new Params(savePath);
                        task.execute(params_0, params_1);
                    }
                }
            }else{
                // Shown only for VIDEO shares when external storage is not mounted.
                ToastUtils.displayTextShort(context, "SD卡不存在");
            }
        }

    }

    /**
     *
     * @param context
     * @param view
     * @param loginedUser
     * @param groupShare
     * @param collectShareDao
     * @param showDialogForLongPress
     * @param collectType 收藏来源类型：1，文本；2，图片；3，语音；4,链接；5，图片链接；6,文档
     * @param docPicUrl
     */
    public static void showDialogForLongPressed(final Context context, View view,
                                                final LoginedUser loginedUser, final GroupShare groupShare,
                                                final CollectShareDao collectShareDao, final String[] showDialogForLongPress, final int collectType, final String docPicUrl){
        // Installs a long-press handler on view that opens a menu of the labels in
        // showDialogForLongPress and runs the chosen action for groupShare. Actions are chosen by
        // label text, so a label with no matching branch does nothing. collectType follows the
        // source types listed above and decides what "收藏" sends and stores.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Text views get their tag set to false on long press, as the inline note says;
                // other code can read this tag to tell a long press from a plain tap.
                if (v instanceof TextView){
                    //长按文本时将标记置为false
                    v.setTag(false);
                }

                MultiSelDialog multiSelDialog = new MultiSelDialog(context);
                // The handler compares the chosen label, not the index, so the order of labels in
                // the array does not matter.
                multiSelDialog.setItems(showDialogForLongPress, new MultiSelDialog.OnClickListener() {
                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String name) {
                        // "匿名举报" opens the anonymous report flow for this share's id.
                        if("匿名举报".equals(name)){
                            //匿名举报
                            ForbiddenWordsModel.getInstance().showAnonymousReport(context, groupShare.getId());
                        }else if("复制".equals(name)){
                            // "复制" copies only the share's words to the clipboard.
                            ClipboardUtils.copyText(context, groupShare.getWords());
                        }else if("添加到文档".equals(name) && collectType == 6){
                            //添加到文档
                            BaseHttpTask mHttpTask = new BaseHttpTask(context, true);
                            //添加成功回调
                            mHttpTask
                                    .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                        @Override
                                        public void successCallback(Results results) {
                                            ToastUtils.displayTextShort(context, "添加成功");
                                        }
                                    });

                            mHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                                @Override
                                public void failCallback(Results results) {
                                    ToastUtils.displayTextShort(context, "添加失败");
                                }
                            });
                            // "添加到文档" runs only when collectType is 6. The request is built from
                            // the login ticket, the configured site base URL plus the document
                            // collect path, and a map with the user id and the share's document
                            // id.
                            Params ticketParam = new Params(loginedUser.getTicket());
                            Params urlParam = new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/mydoc/collectDoc.htm");
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userId", loginedUser.getUserId());
                            params.put("fileId", groupShare.getDocId());
                            Params params_1 = new Params(params);
                            mHttpTask.execute(ticketParam, urlParam, params_1);
                        }else if("收藏".equals(name)){
                            //收藏
                            BaseHttpTask task = new BaseHttpTask(context, false);
                            //收藏成功回调
                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                @Override
                                public void successCallback(Results results) {
                                    ToastUtils.displayImageToastShort(context, R.drawable.collect_success);
                                    collectDoSuccess(results, groupShare, loginedUser, collectShareDao, collectType, docPicUrl);
                                }
                            });

                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                                @Override
                                public void failCallback(Results results) {
                                    ToastUtils.displayImageToastShort(context, R.drawable.collect_fail);
                                }
                            });

                            // The data callback turns the server JSON into the object that
                            // collectDoSuccess later casts to a map, so the two must agree on that
                            // shape.
                            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                                @Override
                                public Object dataCallback(com.alibaba.fastjson.JSONObject json) throws com.alibaba.fastjson.JSONException {
                                    return JsonEntityUtils.getCollectShareAdd(json);
                                }
                            });

                            // "收藏" posts to the collect endpoint on the configured base URL with
                            // the login ticket; on success the same share is also stored locally
                            // through collectDoSuccess.
                            Params ticketParam = new Params(loginedUser.getTicket());
                            Params urlParam = new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/add.json");

                            // The request body depends on collectType; see getCollectParamsMap.
                            Map<String, String> params = getCollectParamsMap(groupShare, loginedUser, collectType, docPicUrl);

                            Params params_1 = new Params(params);
                            task.execute(ticketParam, urlParam, params_1);
                        }else if("保存".equals(name)){
                            //保存视频
                            downloadVideo(context, groupShare);
                        }
                    }
                });
                // The dialog is built fresh on every long press, so the labels and share are read
                // again each time.
                multiSelDialog.show();
                // Returning true consumes the long press, so Android does not also send a click to
                // the view.
                return true;
            }
        });
    }

    /**
     * Stores a successful collect action locally, using the id and creation time the server
     * returned and mirroring the fields getCollectParamsMap sent. Nothing is stored unless both id
     * and createTime are present and non-null.
     */
    public static void collectDoSuccess(Results results, GroupShare groupShare, LoginedUser loginedUser,
                                        CollectShareDao collectShareDao, int collectType, String docPicUrl) {
        // results.getObject must be the map built by the data callback in
        // showDialogForLongPressed; another type would fail this cast.
        Map<String, Object> result = (Map<String, Object>) results.getObject();
        if (result.containsKey("id") && result.containsKey("createTime")) {
            if(result.get("id") != null && result.get("createTime") != null){
                String id = (String) result.get("id");
                // createTime must be a Long in that map; an Integer or String would fail the
                // unboxing cast.
                long createTime = (Long) result.get("createTime");
                CollectShare collect = new CollectShare();
                collect.setId(id);
                collect.setCreationTime(createTime);
                collect.setAvatarUrl(groupShare.getHeadIconUrl());
                // fromType is always 1 here, the same value getCollectParamsMap sends.
                collect.setFromType(1);
                collect.setResType(collectType);
                collect.setSourceId(groupShare.getUserId());
                collect.setSourceName(groupShare.getRealName());
                collect.setUserId(loginedUser.getUserId());
                if(collectType == 1){
                    collect.setContent(groupShare.getWords());
                }else if(collectType == 2){
                    collect.setContent(docPicUrl);
                    collect.setPicTip(groupShare.getPicsTip());
                }else if(collectType == 3){
                    collect.setContent(groupShare.getSounds());
                    collect.setSoundTimeLength(groupShare.getTimeLength());
                }else if(collectType == 4){
                    // For link shares (type 4) the avatar is replaced with the server's avatarUrl,
                    // and the share's remark is stored as the picture tip.
                    collect.setAvatarUrl(((String)result.get("avatarUrl")));
                    collect.setContent(groupShare.getLinkUrl());
                    collect.setTitle(groupShare.getTitle());
                    collect.setPicUrls(groupShare.getSquarePic());
                    collect.setPicTip(groupShare.getRemark());
                }else if(collectType == 5){
                    collect.setContent(groupShare.getSounds());
                    collect.setPicUrls(groupShare.getPics());
                }
                // Types without a branch, such as 6, are still stored but with no content set.
                collectShareDao.addOneCollectShare(collect);
            }
        }
    }

    /**
     * Builds the form fields for the collect request. Common fields are always sent, resType is
     * the collectType as text, and content and ext depend on the type. For example, type 3 sends
     * the sound address as content and an ext holding the sound length.
     */
    public static Map<String, String> getCollectParamsMap(GroupShare groupShare,
                                                          LoginedUser loginedUser,
                                                          int collectType, String docPicUrl){
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", loginedUser.getUserId());
        params.put("avatarUrl", groupShare.getHeadIconUrl());
        params.put("fromType", "1");
        params.put("sourceId", groupShare.getUserId());
        params.put("sourceName", groupShare.getRealName());
        params.put("resType", "" + collectType);
        // Text collects (type 1) send the words and an empty ext; every other type sends an ext
        // built by getExtParam.
        if(collectType == 1){
            params.put("content", groupShare.getWords());
            params.put("ext", "");
        }else{
            if(collectType == 2){
                params.put("content", docPicUrl);
            }else if(collectType == 3){
                params.put("content", groupShare.getSounds());
            }else if(collectType == 4){
                params.put("content", groupShare.getLinkUrl());
            }else if(collectType == 5){
                params.put("content", groupShare.getSounds());
            }

            // Types with no content branch, such as 6, send no content key, and their ext is the
            // JSON of an empty map, "{}".
            params.put("ext", getExtParam(groupShare, collectType));

        }

        return params;
    }

    /**
     * Serialises the type-specific extra fields as a JSON object with fastjson. For example, type
     * 3 with a time length of 12 gives {"soundTimeLength":"12"}, and type 1 or 6 gives "{}".
     */
    public static String getExtParam(GroupShare groupShare, int collectType){
        Map<String, String> params_ext = new HashMap<String, String>();

        if(collectType == 2){
            params_ext.put("picTip", groupShare.getPicsTip());
        }else if(collectType == 3){
            params_ext.put("soundTimeLength", "" + groupShare.getTimeLength());
        }else if(collectType == 4){
            params_ext.put("title", groupShare.getTitle());
            params_ext.put("publicId", groupShare.getPublicId());
            params_ext.put("picUrls", groupShare.getSquarePic());
            params_ext.put("remark", groupShare.getRemark());
        }else if(collectType == 5){
            params_ext.put("picUrls", groupShare.getPics());
        }
        // The JSON is logged before it is returned.
        String ext_json = JSON.toJSONString(params_ext);
        LogUtils.info("collect add json", ext_json);
        return ext_json;
    }

    /**
     * Builds a CollectShare from a share without calling the server, so it has no id or creation
     * time. The type-specific fields follow collectDoSuccess except for link shares.
     */
    public static CollectShare getCollectFullVideoObj(LoginedUser loginedUser, GroupShare groupShare,
                                               int collectType, String docPicUrl){
        CollectShare collect = new CollectShare();
        collect.setAvatarUrl(groupShare.getHeadIconUrl());
        collect.setFromType(1);
        collect.setResType(collectType);
        collect.setSourceId(groupShare.getUserId());
        collect.setSourceName(groupShare.getRealName());
        collect.setUserId(loginedUser.getUserId());
        if(collectType == 1){
            collect.setContent(groupShare.getWords());
        }else if(collectType == 2){
            collect.setContent(docPicUrl);
            collect.setPicTip(groupShare.getPicsTip());
        }else if(collectType == 3){
            collect.setContent(groupShare.getSounds());
            collect.setSoundTimeLength(groupShare.getTimeLength());
        }else if(collectType == 4){
            collect.setContent(groupShare.getLinkUrl());
            collect.setTitle(groupShare.getTitle());
            collect.setPicUrls(groupShare.getSquarePic());
            // For link shares the picture tip joins the public id and the remark with a slash:
            // publicId p1 and remark r give "p1/r". collectDoSuccess stores only the remark.
            collect.setPicTip(groupShare.getPublicId() + "/" + groupShare.getRemark());
        }else if(collectType == 5){
            collect.setContent(groupShare.getSounds());
            collect.setPicUrls(groupShare.getPics());
        }

        // Types without a branch, such as 6, return an object with only the common fields set.
        return collect;
    }
}
