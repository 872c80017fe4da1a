/*
 * Builds the school key for the launch page from the logged-in user. It uses the user's own
 * schoolId when set, otherwise the distinct non-empty school ids of the user's classes joined with
 * commas, and returns that string passed through SecurityUtils.encodeByMD5. Every case with
 * missing data, and any exception from the encoding, gives "".
 */
package com.selmelia.weike.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.util.SecurityUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 启动页信息相关model
 * */
public class SchoolLaunchModel {

    private LoginedUser loginedUser;

    public SchoolLaunchModel(LoginedUser loginedUser){
        this.loginedUser = loginedUser;
    }

    public String getSchoolId(){
        if(loginedUser == null){
            return "";
        }
        String schoolId = loginedUser.getSchoolId();

        if(Validators.isEmpty(schoolId)){// 班级中可能有多个学校
            List<Clazz> clazzList = loginedUser.getClassList();

            if(Validators.isEmpty(clazzList)){
                return "";
            }
            // The HashSet drops duplicates: classes in schools A, A and B give "A,B" or "B,A",
            // since the set has no fixed order.
            Set<String> schoolSet = new HashSet<String>();
            for(Clazz clazz:clazzList){
                if(clazz == null || Validators.isEmpty(clazz.getSchoolId())){
                    continue;
                }
                schoolSet.add(clazz.getSchoolId());
            }
            if(Validators.isEmpty(schoolSet)){
                return "";
            }
            schoolId = StringUtils.join(schoolSet, ",");

            if(Validators.isEmpty(schoolId)){
                return "";
            }
        }

        try {
            return SecurityUtils.encodeByMD5(schoolId);
        }catch(Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
