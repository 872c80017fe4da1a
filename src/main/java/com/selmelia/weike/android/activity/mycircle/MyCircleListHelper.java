/*
 * Turns server JSON replies about circles into Result objects that carry MyCircle lists.
 * getCircleListByJsonStr reads only each circle's id and name, and on failure passes the server's
 * message through. saveCircleJsonStr also fills in the icon, send permission, owner and update
 * stamp. On a page-down event with a non-empty array, it rewrites the owner's stored circles
 * through CircleListDao, keeping share time, summary and unread status from stored rows with the
 * same id. Both methods catch any Throwable from parsing or storage and return a failed Result
 * with the connection-failure text.
 */
package com.selmelia.weike.android.activity.mycircle;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.db.CircleListDao;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.MyCircle;
import com.selmelia.weike.android.enums.EventTypeEnum;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields.
 */
public class MyCircleListHelper {

    /**
     * 解析网班列表信息
     */
    public static Result<List<MyCircle>> getCircleListByJsonStr(String jsonStr, String circleId) {
        if (Validators.isEmpty(jsonStr)) {
            new Result<List<MyCircle>>(false, "连接服务器失败");
        }
        // After the try/catch below, every path has assigned result: the success branch, the
        // server-error branch or the catch block.
        Result<List<MyCircle>> result = null;

        try {
            LogUtils.debug("debug.out", jsonStr);
            JSONObject obj = new JSONObject(jsonStr);
            // success is compared as the string "1", and a reply with no success key throws here
            // and ends in the catch block.
            if ("1".equals(obj.getString("success"))) {
                List<MyCircle> circleList = new ArrayList<MyCircle>();
                // obj.getJSONArray throws when circleList is missing, so a success reply without
                // the array still becomes a failed Result.
                JSONArray circleListArr = obj.getJSONArray("circleList");
                for (int i = 0; i < circleListArr.length(); i++) {
                    JSONObject object = circleListArr.getJSONObject(i);
                    MyCircle myCircleList = new MyCircle();
                    myCircleList.setId(JsonUtils.getString(object, "id"));
                    myCircleList.setName(JsonUtils.getString(object, "name"));
                    circleList.add(myCircleList);
                }

                // On success the message is null and the list may be empty.
                result = new Result<List<MyCircle>>(true, null, circleList);
            }
            else {
                // The server's own message is passed to the caller; if message is missing,
                // getString throws and the catch replaces it with the connection-failure text.
                result = new Result<List<MyCircle>>(false, obj.getString("message"));
            }
        } catch (Throwable e) {
            LogUtils.error("error.out", e);
            result = new Result<List<MyCircle>>(false, "连接服务器失败");
        }
        return result;
    }

    /**
     * Only when eventType equals PAGE_DOWN are circles written to the database. With success "1",
     * code 10000 gives a successful Result with the list, and 20001 gives success with no list.
     * Any other code leaves result null, and null is returned.
     */
    public static Result<List<MyCircle>> saveCircleJsonStr(String jsonStr, int eventType, String ownerUserId) {
        Result<List<MyCircle>> result = null;

        CircleListDao circleListDao = DBManager.getCircleListDao();

        if (Validators.isEmpty(jsonStr)) {
            result = new Result<List<MyCircle>>(false, "连接服务器失败");
        }

        try {
            LogUtils.debug("debug.out", jsonStr);

            JSONObject obj = new JSONObject(jsonStr);
            if ("1".equals(obj.getString("success"))) {
                List<MyCircle> circleList = new ArrayList<MyCircle>();
                List<MyCircle> localCircleList = new ArrayList<MyCircle>();

                String code = JsonUtils.getString(obj, "code");
                if ("10000".equals(code)) {
                    // A single top-level updatestamp is copied onto every circle in this reply.
                    long updatestamp = JsonUtils.getLong(obj, "updatestamp");

                    JSONArray circleListArr = JsonUtils.getJSONArray(obj, "circleList");
                    // A missing or empty array skips the loop, so localCircleList stays empty, the
                    // database is left alone and a successful Result with an empty list is
                    // returned.
                    if (circleListArr != null && circleListArr.length() > 0) {
                        for (int i = 0; i < circleListArr.length(); i++) {
                            JSONObject object = circleListArr.getJSONObject(i);

                            MyCircle myCircle = new MyCircle();
                            myCircle.setId(JsonUtils.getString(object, "id"));
                            myCircle.setName(JsonUtils.getString(object, "name"));
                            myCircle.setHeadIcon(JsonUtils.getString(object, "logoPath"));

                            // 记录当前用户在群组中的权限
                            int state = JsonUtils.getInt(object, "memberState");
                            // memberState 2 sets allowSendTopic to 1; 3 and every other value,
                            // including a missing one, set it to 0.
                            if (state == 2) {
                                myCircle.setAllowSendTopic(1);
                            }
                            else if (state == 3) {
                                myCircle.setAllowSendTopic(0);
                            }
                            else {
                                myCircle.setAllowSendTopic(0);
                            }
                            myCircle.setOwner_id(ownerUserId);
                            myCircle.setUpdatestamp(updatestamp);
                            // These defaults stay only for circles not yet stored; the merge below
                            // copies the stored values over them for page-down results.
                            myCircle.setShareTime(0);
                            myCircle.setSummary("");
                            myCircle.setUnReadStatus(0);
                            circleList.add(myCircle);

                            // The same object goes into both lists, so the merge below also
                            // changes the entries in the returned circleList.
                            if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                                localCircleList.add(myCircle);
                            }
                        }
                    }

                    // 保存数据库
                    if (!Validators.isEmpty(localCircleList)) {
                        // Old rows must be read before removeAllCircle below, or their share time,
                        // summary and unread status would be lost.
                        List<MyCircle> oldCircleList = circleListDao.getCircleListByUserId(ownerUserId);
                        for (MyCircle newCircle : localCircleList) {
                            // Ids are matched against every stored row; if the stored list held
                            // the same id twice, the last match would win.
                            for (MyCircle oldCircle : oldCircleList) {
                                if (newCircle.getId().equals(oldCircle.getId())) {
                                    newCircle.setShareTime(oldCircle.getShareTime());
                                    newCircle.setSummary(oldCircle.getSummary());
                                    newCircle.setUnReadStatus(oldCircle.getUnReadStatus());
                                }

                            }

                        }

                        // All of the owner's rows are deleted and the merged page is inserted in
                        // one batch, so circles missing from this reply drop out of the database.
                        circleListDao.removeAllCircle(ownerUserId);
                        circleListDao.addBatchCircle(localCircleList);
                    }

                    // Success carries an empty message here, unlike the null used by
                    // getCircleListByJsonStr.
                    result = new Result<List<MyCircle>>(true, "", circleList);
                }
                else if ("20001".equals(code)) {
                    // Reports success with no list and leaves the database untouched.
                    result = new Result<List<MyCircle>>(true, "");
                }
            }
            else {
                // Unlike getCircleListByJsonStr, the server message is ignored and the fixed
                // connection-failure text is used.
                result = new Result<List<MyCircle>>(false, "连接服务器失败");
            }
        } catch (Throwable e) {
            LogUtils.error("error.out", e);
            result = new Result<List<MyCircle>>(false, "连接服务器失败");
        }
        return result;
    }

}
