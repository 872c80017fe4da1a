/*
 * Posts a single id, sent as errorId, to the delQuestionInProblem endpoint. It reports success for
 * any non-empty reply and passes the raw reply text along without parsing it.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class DelTask extends AbstractTask {

    private String id;

    public DelTask(Context context, boolean isShow, String id) {
        super(context, isShow);
        this.id = id;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        Results result;

        // The cast happens before the try, so params[0] must hold a LoginedUser.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ticket", loginedUser.getTicket());
        // The key is errorId although the field is just id; the request carries this key.
        map.put("errorId", id);

        try {
            String ret =
                    HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/family/homework/delQuestionInProblem.htm", map,
                            loginedUser.getTicket());

            // Only a null or empty reply counts as failure. Because the body is not parsed, a
            // rejection the server sends as text still yields a successful Results, with that raw
            // text as the third argument.
            if (StringUtils.isEmpty(ret)) {
                result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    result = new Results(true, null, ret);
                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                    result = new Results(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Exceptions from the request itself end here with the generic failure result.
            result = new Results(false, "请求异常");
        }
        return result;
    }

}
