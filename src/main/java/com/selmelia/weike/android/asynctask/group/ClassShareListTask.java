/*
 * Loads the share feed of one group, either from the local share cache or from the server, and
 * returns it as a list of GroupShare objects inside a Results. In local mode the cached raw JSON
 * records are joined into a synthetic response string, so both sources go through the same parsing
 * loop. Cached shares with no stored data, or not in SUCCESS status, skip parsing and go straight
 * to the front of the result list. When isUpdate is set and the event is PAGE_DOWN, each parsed
 * record is written back to the cache as a skeleton share holding its raw JSON, which a later
 * local load parses again.
 */
package com.selmelia.weike.android.asynctask.group;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.db.GroupShareDaoAdapter;
import com.selmelia.weike.android.entity.GroupComment;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.GroupSharePraise;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassShareListTask extends AbstractTask{
    
    /**
     * Compared with PAGE_DOWN to choose the paging parameters and to decide whether parsed shares
     * are cached; any other value is sent as PAGE_UP.
     */
    private int eventType;
    private String groupId;
    /**
     * isLocal makes the cache the source instead of the server; isUpdate allows parsed records to
     * be written back to the cache, and only on PAGE_DOWN.
     */
    private boolean isLocal, isUpdate;
    /**
     * The list already shown; the creationTime of its last element becomes the salt of a PAGE_UP
     * request, and when it is null or empty neither eventType nor salt is sent.
     */
    private List<GroupShare> shareList;
    /**
     * Created with the task; uncached local entries and parsed entries are both added to it, and
     * it is the payload of a successful Results.
     */
    private List<GroupShare> shareJson = new ArrayList<GroupShare>();
    /**
     * Share cache used both for the local read and for writing back PAGE_DOWN records.
     */
    private GroupShareDaoAdapter adapter;
    /**
     * Raw response text, taken from the server or built from cached records, that feeds the single
     * parser below.
     */
    private String ret = "";

    public ClassShareListTask(Context context, boolean isShowProgressDialog, String groupId, int eventType,
    		boolean isLocal, boolean isUpdate, List<GroupShare> shareList, GroupShareDaoAdapter adapter) {
        super(context, isShowProgressDialog);
        this.groupId = groupId;
        this.eventType = eventType;
        this.isLocal = isLocal;
        this.isUpdate = isUpdate;
        this.shareList = shareList;
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
	protected Results doHttpRequest(Params... params) {
    	// The first Params must wrap the LoginedUser; its user id and ticket go with every
    	// request.
    	LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Results result;

    	Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("groupId", groupId);
        paramsMap.put("ticket", loginedUser.getTicket());
        
        // Example: if shareList holds two shares, the last with creationTime 1500, and eventType
        // is not PAGE_DOWN, the request carries PAGE_UP and salt "1500"; PAGE_DOWN sends an empty
        // salt.
        if(shareList != null && !shareList.isEmpty()) {
        	if(eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
                paramsMap.put("salt", "");
            } else {
                paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
                paramsMap.put("salt", String.valueOf(shareList.get(shareList.size() - 1).getCreationTime()));
            }
        }
        
        // JSON errors get the parse-failure message from the inner catch; any other exception,
        // from the cache or the network call, ends here with a generic failure.
        try {
        	if(isLocal) {
        		// Local mode builds the result from the cache alone; paramsMap is built but not
        		// sent.
        		List<GroupShare> localShareList = adapter.getShareDataByGroupId(groupId);
        		
        		// An empty cache still counts as success and returns shareJson without contacting
        		// the server.
        		if(Validators.isEmpty(localShareList)) {
        			result = new Results(true, null, shareJson);
        			return result;
        		}
        		
        		StringBuffer sb = new StringBuffer();
                for (GroupShare share : localShareList) {
                	// Only cached entries that have raw data and SUCCESS status are parsed again
                	// from their stored JSON text; the rest are used as the stored objects.
                	if(!Validators.isEmpty(share.getData()) && share.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
                		sb.append(share.getData() + ",");
                		continue;
                	}
                	
                	// Inserting at index 0 reverses the order of these entries and places them
                	// ahead of every parsed one. Example: cache [A pending, B with data, C
                	// pending] gives [C, A] here, then the parse loop appends B, ending as [C, A,
                	// B].
                	shareJson.add(0, share);
                }
                
                // Wrapper shaped like the server reply with success set to 1, so cached records
                // pass the same checks; org.json accepts the single-quoted strings.
                String startStr = "{'message':'列表获取成功','success':1,'groupShareList':[";
                String endStr = "]}";
                // Drop the trailing comma, if any entry was appended
                String items = sb.length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "";
                ret = startStr + items + endStr;
        	} else {
        		// Server mode posts the paging parameters to the group share endpoint; an empty
        		// reply is treated below as a connection failure.
        		ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/group/getShareContentByGroupId.htm", paramsMap, loginedUser.getTicket());
        	}

            if (StringUtils.isEmpty(ret)) {

                result = new Results(false, "连接服务器失败");

            } else {

                LogUtils.debug("debug.out", ret);

                try {
                    JSONObject obj = new JSONObject(ret);
                    JSONArray jsonPraiseList,jsonCommentList;
                    // Any success value other than "1" returns a failure carrying the server's
                    // message.
                    if ("1".equals(obj.getString("success"))) {
                        JSONArray jsonShareList = obj.getJSONArray("groupShareList");
                        GroupShare share;
                        for (int i = 0; i < jsonShareList.length(); i++) {
                            JSONObject object = (JSONObject) jsonShareList.getJSONObject(i);
                            share = new GroupShare();
                            // Each record is mapped field by field into a new GroupShare, and its
                            // status is set to SUCCESS whichever source it came from.
                            share.setId(JsonUtils.getString(object, "id"));
                            share.setGroupId(JsonUtils.getString(object, "groupId"));
                            share.setUserId(JsonUtils.getString(object, "userId"));
                            share.setWords(JsonUtils.getString(object, "words"));
                            share.setPics(JsonUtils.getString(object, "pics"));
                            share.setSounds(JsonUtils.getString(object, "sounds"));
                            share.setShareType(JsonUtils.getInt(object, "shareType"));
                            share.setCreationTime(JsonUtils.getLong(object, "creationTime"));
                            share.setRealName(JsonUtils.getString(object, "realName"));
                            share.setHeadIconUrl(JsonUtils.getString(object, "headIconUrl"));
                            share.setTimeLength(JsonUtils.getInt(object, "timeLength"));
                            share.setPicsTip(JsonUtils.getString(object,"picsTip"));
                            share.setStatus(ShareStatusEnum.SUCCESS.getValue());
                            share.setDocId(JsonUtils.getString(object, "docId"));

                            share.setDocName(JsonUtils.getString(object, "docName"));
                            share.setDocType(JsonUtils.getInt(object, "docType"));
                            share.setDocSize(JsonUtils.getString(object, "docSize"));
                            // The server's docUrl field is stored as the share's docPath.
                            share.setDocPath(JsonUtils.getString(object, "docUrl"));

                            // 点赞人集合
                            jsonPraiseList = JsonUtils.getJSONArray(object, "praiseList");
                            // Praise and comment lists are set only when the array is present, so
                            // a share without one keeps the GroupShare default.
                            if (jsonPraiseList != null) {
                                List<GroupSharePraise> praiseList = new ArrayList<GroupSharePraise>();
                                GroupSharePraise praise;
                                for (int j = 0; j < jsonPraiseList.length(); j++) {
                                    JSONObject objectPraise = (JSONObject) jsonPraiseList.getJSONObject(j);
                                    praise = new GroupSharePraise();
                                    praise.setUserId(JsonUtils.getString(objectPraise, "userId"));
                                    praise.setRealName(JsonUtils.getString(objectPraise, "realName"));
                                    praise.setSequence(JsonUtils.getInt(objectPraise, "sequence"));
                                    praiseList.add(praise);
                                }
                                share.setPraiseList(praiseList);
                            }

                            // 评论集合
                            jsonCommentList = JsonUtils.getJSONArray(object, "commentList");
                            if (jsonCommentList != null) {
                                List<GroupComment> commentList = new ArrayList<GroupComment>();
                                GroupComment comment;
                                for (int k = 0; k < jsonCommentList.length(); k++) {
                                    JSONObject objectComment = (JSONObject) jsonCommentList.getJSONObject(k);
                                    comment = new GroupComment();
                                    comment.setId(JsonUtils.getString(objectComment, "id"));
                                    comment.setTopId(JsonUtils.getString(objectComment, "topId"));
                                    comment.setUserId(JsonUtils.getString(objectComment, "userId"));
                                    comment.setRealName(JsonUtils.getString(objectComment, "realName"));
                                    comment.setHeadIconUrl(JsonUtils.getString(objectComment, "headIconUrl"));
                                    comment.setWords(JsonUtils.getString(objectComment, "words"));
                                    comment.setSounds(JsonUtils.getString(objectComment, "sounds"));
                                    comment.setReplyUserId(JsonUtils.getString(objectComment, "replyUserId"));
                                    comment.setReplyName(JsonUtils.getString(objectComment, "replyName"));
                                    comment.setCreationTime(JsonUtils.getLong(objectComment, "creationTime"));
                                    comment.setTimeLength(JsonUtils.getInt(objectComment, "timeLength"));
                                    commentList.add(comment);
                                }
                                share.setCommentList(commentList);
                            }

                            // Parsed shares are appended after any uncached local entries that
                            // were added earlier.
                            shareJson.add(share);
                            
                            // Write-back happens only when isUpdate is set and eventType is
                            // PAGE_DOWN; the cached copy keeps the ids, type, time and doc id,
                            // blanks the text fields, and stores the whole record text in data.
                            if(isUpdate && !Validators.isEmpty(object.toString()) && eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                            	GroupShare localShare = new GroupShare();
                            	localShare.setId(share.getId());
                            	localShare.setGroupId(share.getGroupId());
                            	localShare.setUserId(share.getUserId());
                            	localShare.setWords("");
                            	localShare.setPics("");
                            	localShare.setSounds("");
                            	localShare.setShareType(share.getShareType());
                            	localShare.setCreationTime(share.getCreationTime());
                            	localShare.setTimeLength(0L);
                            	localShare.setStatus(ShareStatusEnum.SUCCESS.getValue());
                            	localShare.setRealName("");
                                localShare.setHeadIconUrl("");
                                // This raw text is what the local branch later joins with commas
                                // into the synthetic list.
                                localShare.setData(object.toString());
                                localShare.setDocId(share.getDocId());
                            	adapter.addShare(localShare);
                            }
                        }
                        result = new Results(true, null, shareJson);
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                }catch (JSONException e) {
                    // A malformed body, or a missing success or groupShareList key, lands here and
                    // drops the shares parsed so far, though any already written to the cache stay
                    // there.
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Results(false, "请求异常");
        }
        return result;
    }
}
