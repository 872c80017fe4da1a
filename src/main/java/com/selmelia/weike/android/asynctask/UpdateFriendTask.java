/*
 * A task on the andframe AbstractTask whose doHttpRequest casts its first argument to LoginedUser
 * and then returns a successful Result with a null message, making no network request.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.entity.LoginedUser;

public class UpdateFriendTask extends
        com.selmelia.andframe.bigapple.asynctask.AbstractTask<Object> {
    public UpdateFriendTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }
    
    @Override
    protected Result<Object> doHttpRequest(Object... objects) {
        LoginedUser loginedUser = (LoginedUser) objects[0];
        
        return new Result<Object>(true, null);
    }
    
}
