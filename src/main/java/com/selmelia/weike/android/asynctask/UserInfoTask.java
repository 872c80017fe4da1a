/*
 * Loads an account by user id by delegating to UserHttpModel.getAccountByUserId; the request and
 * parsing happen there, and this task only unpacks its arguments.
 */
package com.selmelia.weike.android.asynctask;

import android.content.Context;

import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.model.UserHttpModel;

public class UserInfoTask extends AbstractTask {
    public UserInfoTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }
    
    @Override
    protected Results doHttpRequest(Params... params) {
        // Index 0 must wrap a LoginedUser and index 1 a String user id; the model's Results is
        // returned unchanged.
        return UserHttpModel.getAccountByUserId((LoginedUser) params[0].getObject(),
                (String) params[1].getObject());
    }
    
}
