/*
 * Fetches the study report for one homework and group with fastjson and flattens it into a single
 * list of maps for display. The first map is a summary. It holds the group list and a
 * HomeworkGroupRef of completion counts, scores, timings and rate strings. One map per
 * finished-student entry follows it. When the response carries question-type error counts, one
 * last map wraps them. Paging only ever moves toward older entries, with the last student map's id
 * as the cursor. Any parsing problem, including missing sections, is reported as a data error
 * rather than thrown.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.GroupRef;
import com.selmelia.weike.android.entity.HomeworkGroupRef;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WorkReportTask extends AbstractTask {
    
    private final String homeworkId;
    private final String groupId;
    private final boolean fromHead;
    /**
     * Owned by the caller; only the id of its last element is read, as the paging cursor.
     */
    private final List < HashMap < String, Object >> finishedMapList;
    
    /**
     * fromHead is a Boolean unboxed into the field, so passing null throws NullPointerException
     * here.
     */
    public WorkReportTask(Context context, boolean isShow, String homeworkId, String groupId, Boolean fromHead, List < HashMap < String, Object >> finishedMapList) {
        super(context, isShow);
        this.homeworkId = homeworkId;
        this.groupId = groupId;
        this.fromHead = fromHead;
        this.finishedMapList = finishedMapList;
    }
    
    @Override
    protected Results doHttpRequest(Params... params) {
        
        Results result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        
        HashMap < String, String > paramsMap = new HashMap < String, String > ();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("homeworkId", homeworkId);
        paramsMap.put("groupId", groupId);
        // A cursor is sent only when loading older entries after a non-empty list. From the head,
        // or with no list, neither messageId nor getNewer is sent. No request is ever sent with
        // getNewer=true.
        if (finishedMapList != null && !finishedMapList.isEmpty() && !fromHead) {
            // The last element is a student map only when the previous page had no trailing
            // error-count map; that map has no "id", so the cursor would then be null.
            paramsMap.put("messageId", (String)finishedMapList.get(finishedMapList.size() - 1).get("id"));
            paramsMap.put("getNewer", "false");
        }
              
        
        try {
            
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/studyReport.htm", paramsMap, loginedUser.getTicket());
            if (org.apache.commons.lang.StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    // With fastjson, getIntValue, getDoubleValue and getLongValue return 0 for
                    // missing keys, while getJSONArray and getJSONObject return null.
                    JSONObject obj = JSONObject.parseObject(ret);
                    if ("1".equals(obj.getString("success"))) {// 成功
                        
                        // The list's layout is a summary map first, then student maps, then an
                        // optional error-count map, so consumers tell entries apart by their keys.
                        List < HashMap < String, Object >> hashMapList = new ArrayList < HashMap < String, Object >> ();
                        
                        // 小组名称
                        HashMap < String, Object > hashMap = new HashMap < String, Object > ();
                        List < GroupRef > groupRefList = new ArrayList < GroupRef > ();
                        JSONArray object = obj.getJSONArray("homeworkGroupRefList");
                        JSONObject jObject = obj.getJSONObject("homeworkGroupRefDto");
                        // The group list is built in one of two ways. With two or more group refs,
                        // each array element becomes a GroupRef. With zero or one, a single
                        // GroupRef is built from homeworkGroupRefDto. If either section is absent,
                        // the resulting NullPointerException is caught below as a data error.
                        if (object.size() > 1) {
                            for (int i = 0; i < object.size(); i++) {
                                JSONObject objInner = object.getJSONObject(i);
                                GroupRef groupRef = new GroupRef();
                                // A null element in the array falls back to the fields of
                                // homeworkGroupRefDto, so the list keeps one entry per array slot.
                                if (objInner == null) {
                                    groupRef.setGroupName(jObject.getString("groupName"));
                                    groupRef.setFinishedNum(jObject.getIntValue("finishedNum"));
                                    groupRef.setTotalNum(jObject.getIntValue("totalNum"));
                                    groupRef.setGroupId(jObject.getString("groupId"));
                                } else {
                                    groupRef.setGroupName(objInner.getString("groupName"));
                                    groupRef.setFinishedNum(objInner.getIntValue("finishedNum"));
                                    groupRef.setTotalNum(objInner.getIntValue("totalNum"));
                                    groupRef.setGroupId(objInner.getString("groupId"));
                                }
                                groupRefList.add(groupRef);
                                hashMap.put("groupList", groupRefList);
                            }
                        } else {
                            GroupRef ref = new GroupRef();
                            ref.setGroupName(jObject.getString("groupName"));
                            ref.setFinishedNum(jObject.getIntValue("finishedNum"));
                            ref.setTotalNum(jObject.getIntValue("totalNum"));
                            ref.setGroupId(jObject.getString("groupId"));
                            groupRefList.add(ref);
                            hashMap.put("groupList", groupRefList);
                        }
                        
                        // 小组排名
                        HomeworkGroupRef homeworkGroupRef = new HomeworkGroupRef();
                        //完成人数
                        homeworkGroupRef.setFinishedNum(jObject.getIntValue("finishedNum"));
                        //总人数
                        homeworkGroupRef.setTotalNum(jObject.getIntValue("totalNum"));
                        //平均分
                        homeworkGroupRef.setTotalScore(jObject.getDoubleValue("totalScore"));
                        //总用时
                        homeworkGroupRef.setTotalUsedSecond(jObject.getLongValue("totalUsedSecond"));
                        //完成任务人数
                        homeworkGroupRef.setCheckedNum(jObject.getIntValue("checkedNum"));
                        //速度最快
                        homeworkGroupRef.setFastestUserName(jObject.getString("fastestUserName"));
                        // The fastest and slowest times are stored from the preformatted ...Str
                        // strings, while totalUsedSecond is read as a long.
                        homeworkGroupRef.setFastestUsedSecond(jObject.getString("fastestUsedSecondStr"));
                        //速度最慢
                        homeworkGroupRef.setSlowestUserName(jObject.getString("slowestUserName"));
                        homeworkGroupRef.setSlowestUsedSecond(jObject.getString("slowestUsedSecondStr"));
                        //分数最高
                        homeworkGroupRef.setHighestUserName(jObject.getString("highestUserName"));
                        homeworkGroupRef.setHighestScore(jObject.getDoubleValue("highestScore"));
                        //分数最低
                        homeworkGroupRef.setLowestUserName(jObject.getString("lowestUserName"));
                        homeworkGroupRef.setLowestScore(jObject.getDoubleValue("lowestScore"));
                        //满分率
                        homeworkGroupRef.setFullMarkRate(jObject.getString("fullMarkRate"));
                        //中优率
                        homeworkGroupRef.setMiddleMarkRate(jObject.getString("moreNintyScoreRate"));
                        //及格率
                        homeworkGroupRef.setBottomMarkRate(jObject.getString("passScoreRate"));
                        //低分率
                        homeworkGroupRef.setLowMarkRate(jObject.getString("percentage"));
                        
                        //六十分及以上人数
                        homeworkGroupRef.setMoreSixtyScoreNum(jObject.getIntValue("moreSixtyScoreNum"));
                        //八十分及以上人数
                        homeworkGroupRef.setMoreEightyScoreNum(jObject.getIntValue("moreEightyScoreNum"));
                        //九十分及以上人数
                        homeworkGroupRef.setMoreNintyScoreNum(jObject.getIntValue("moreNintyScoreNum"));
                        //平均用时
                        homeworkGroupRef.setAvgUsedSecond(jObject.getString("avgUsedSecond"));
                        
                        // The summary map is added before any student maps, so it always sits at
                        // index 0 of the result.
                        hashMap.put("homeworkGroupRefDto", homeworkGroupRef);
                        hashMapList.add(hashMap);
                        
                        JSONArray array = obj.getJSONArray("homeworkFinishedDtoList");
                        if (array != null) {
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject innerObj = array.getJSONObject(i);
                                HashMap < String, Object > map = new HashMap < String, Object > ();
                                // rank and finishedStatus become strings by concatenation; a
                                // missing value yields "0".
                                map.put("rank", "" + innerObj.getIntValue("rank"));
                                map.put("name", innerObj.getString("realName"));
                                map.put("score", innerObj.getString("totalScoretr"));
                                map.put("finishedStatus", "" + innerObj.getIntValue("finishedStatus"));
                                map.put("finishedStatusStr", innerObj.getString("finishedStatusStr"));
                                // This id is the one read from the last element to build the next
                                // page's cursor.
                                map.put("id", innerObj.getString("id"));
                                hashMapList.add(map);
                            }
                        }
                        
                        // 错误题型
                        JSONArray narray = obj.getJSONArray("homeworkQlibCountDtoList");
                        if (narray != null) {
                            List < HashMap < String, Object >> answerMapList = new ArrayList < HashMap < String, Object >> ();
                            HashMap < String, Object > newMap = new HashMap < String, Object > ();
                            
                            for (int i = 0; i < narray.size(); i++) {
                                JSONObject innerObj = narray.getJSONObject(i);
                                HashMap < String, Object > map = new HashMap < String, Object > ();
                                // aorder is a 1-based position, so the first error-type entry gets
                                // "1" and the third gets "3".
                                map.put("aorder", "" + (i + 1));
                                map.put("typeName", innerObj.getString("questionTypeName"));
                                map.put("errorNum", innerObj.getString("errorNum"));
                                answerMapList.add(map);
                            }
                            newMap.put("homeworkQlibCountDtoList", answerMapList);
                            // The wrapper map is appended only when homeworkQlibCountDtoList is
                            // present; when it is absent, the list ends with the last student map.
                            hashMapList.add(newMap);
                        }
                        result = new Results(true, null, hashMapList);
                        
                    } else {
                        result = new Results(false, obj.getString("message"));
                    }
                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }}
        } catch (Exception e) {
            result = new Results(false, "请求异常");
        }
        return result;
        
    }
    
}
