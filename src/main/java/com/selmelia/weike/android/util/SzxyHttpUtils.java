/*
 * Sends account updates and user lookups to the server's user endpoints and parses the JSON
 * replies into results. updateAccountV3 builds form parameters from the update type, adds the ids
 * of every stored selected identity, and posts them with the login ticket. After a successful
 * nickname change it also rewrites the stored identity list and the saved login user. queryUsers
 * posts a comma-joined id list and maps each entry of userList to an EtohUser.
 */
package com.selmelia.weike.android.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.entity.Account;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.SelectUserDto;
import com.selmelia.weike.android.helper.ApplicationConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * szxy相关http请求工具类
 */
public abstract class SzxyHttpUtils {

	/**
	 * Private constructor on an abstract class; only the static methods are used.
	 */
	private SzxyHttpUtils() {
	}

	/**
	 * 修改账号信息，修改昵称成功后更新本地保存的身份信息
	 * 
	 * @param account
	 * @param loginedUser
	 * @param updateType
	 *            1修改昵称,2修改性别,3修改科目,4修改电话,5修改密码,6设置密码
	 * @return
	 */
	public static Result<String> updateAccountV3(Account account,
			LoginedUser loginedUser, int updateType) {
		String actionUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("userId", loginedUser.getUserId());
		String userRoleText = null;
        String jsonStr = null;
		
		// The selected identities are stored as a JSON array under "weike.selectedIdentity"; an
		// empty default means none.
		PreferenceModel preference = PreferenceModel
                .instance(AppApplication.getApplication());
        // 获取身份信息
        jsonStr =  (String) preference.getSystemProperties(
                "weike.selectedIdentity", "", Types.STRING);
        List<SelectUserDto> list = null;
		
		if (!Validators.isEmpty(jsonStr)) {
		    list = JSON.parseObject(jsonStr, new TypeReference<ArrayList<SelectUserDto>>() {
            });
		    
	         StringBuilder sb = new StringBuilder();
	         for (SelectUserDto dto : list) {
	             sb.append(dto.getUserId()).append(",");
	         }
	         // Removes the trailing comma, so ids "a" and "b" become "a,b".
	         sb.deleteCharAt(sb.length() - 1);
	         parameters.put("moreUserIds", sb.toString());
		}
		

		String updateTypeText = null;
		// Types 1, 2, 4, 5 and 6 send a field name as "key" and its new value as "keyValue"; type
		// 3 sends a subject code to its own endpoint; any other type fails before a request is
		// made.
		if (updateType == 1) {
			updateTypeText = "realName";
			parameters.put("keyValue", account.getNickname());
			parameters.put("key", updateTypeText);
		} else if (updateType == 2) {
			updateTypeText = "sex";
			parameters.put("keyValue", Integer.toString(account.getSex()));
			parameters.put("key", updateTypeText);
		} else if (updateType == 3) {
			userRoleText = "/user/modifySubejct.htm";
			parameters.put("subjectCode", account.getSubject().getValue());
		} else if (updateType == 4) {
			updateTypeText = "phone";
			parameters.put("keyValue", account.getPhone());
			parameters.put("key", updateTypeText);
			// The phone change is sent with hasSmsAuth set to "1".
			parameters.put("hasSmsAuth", "1");
		} else if (updateType == 5) {
			updateTypeText = "password";
			// The old and new passwords are each Base64-encoded, then joined with a comma.
			parameters.put("keyValue", StringUtil.encodeByBase64(account
					.getPassword())
					+ ","
					+ StringUtil.encodeByBase64(account.getNewPassword()));
			parameters.put("key", updateTypeText);
		} else if (updateType == 6) {
			updateTypeText = "passwordSet";
			parameters.put("keyValue",
					StringUtil.encodeByBase64(account.getNewPassword()));
			parameters.put("key", updateTypeText);
		} else {
			// 无效数据
			return new Result<String>(false, "连接服务器失败");
		}
		// Every type except subject change uses the general profile endpoint.
		if (StringUtils.isEmpty(userRoleText)) {
			userRoleText = "/user/personInfoModify.htm";
		}
		parameters.put("ticket", loginedUser.getTicket());
		String content = HttpUtils.requestURLPost(actionUrl + userRoleText,
				parameters, loginedUser.getUserId());
		if (StringUtils.isNotEmpty(content)) {
			LogUtils.debug("debug.out", content);

			try {
				JSONObject jsonObject = new JSONObject(content);
				int success = jsonObject.getInt("success");
				// The reply's "success" must be exactly 1; any other value returns the server's
				// "message" as the failure text.
				if (1 == success) {
				    
				    // Only a nickname change updates local state: the matching identity's real
				    // name and the saved login user.
				    if (updateType == 1) {
				        if (!Validators.isEmpty(jsonStr)) {
	                        // 处理需要更新身份信息的昵称
	                        for(int i = 0; i < list.size(); i++) {
	                            SelectUserDto selectUserDto = list.get(i);
	                            if(StringUtils.equals(selectUserDto.getUserId(), loginedUser.getUserId())) {
	                                selectUserDto.setRealName(account.getNickname());
	                                break;
	                            }
	                        }
	                        // Disabling circular reference detection makes fastjson write repeated
	                        // objects in full instead of as $ref references.
	                        preference.saveSystemProperties("weike.selectedIdentity",JSON.toJSONString(list, 
                                    SerializerFeature.DisableCircularReferenceDetect), Types.STRING);
	                }
		
						loginedUser.setNickName(account.getNickname());
						ApplicationConfigHelper
								.setLastLoginUserInfo(loginedUser);
					}
					return new Result<String>(true, null);
				} else {
					return new Result<String>(false,
							jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON, or lacks a required field, gives a generic
				// server error result.
				LogUtils.error("error.out", "", e);
				return new Result<String>(false, "服务器返回错误");
			}
		} else {
			return new Result<String>(false, "连接服务器失败");
		}
	}
	
	/**
	 * Returns null for no ids, an empty reply or a JSON error; otherwise a list, which is empty
	 * when userList is empty.
	 */
	public static List<EtohUser> queryUsers(LoginedUser loginedUser, String... userIds) {
		if(userIds == null || userIds.length == 0) {
			return null;
		}
		String actionUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ticket", loginedUser.getTicket());
		StringBuilder sb = new StringBuilder();
		for(String userId : userIds) {
			sb.append(userId).append(",");
		}
		sb.deleteCharAt(sb.length() - 1);
		parameters.put("userId", sb.toString());
		String content = HttpUtils.requestURLPost(actionUrl + "/user/getUsersByUserIds.htm",
				parameters, loginedUser.getTicket());
		if (StringUtils.isNotEmpty(content)) {
			LogUtils.debug("debug.out", content);
			try {
				 List<EtohUser> users = new ArrayList<EtohUser>();
				JSONObject jsonObject = new JSONObject(content);
				JSONArray userList = jsonObject.getJSONArray("userList");
				for(int i = 0, len = userList.length(); i < len; i++) {
					JSONObject userObject = userList.getJSONObject(i);
					// Each user is built from its id, name, real name and owner type, with null
					// and false for the last two arguments; the head icon URL is set afterward.
					EtohUser user = new EtohUser(JsonUtils.getString(userObject, "userId"),
							JsonUtils.getString(userObject, "userName"), JsonUtils.getString(userObject, "realName"),
							JsonUtils.getInt(userObject, "ownerType"), null, false);
					user.setHeadIconUrl(JsonUtils.getString(userObject, "headIconUrl"));
					users.add(user);
				}
				return users;
			} catch (JSONException e) {
				LogUtils.error("error.out", "", e);
				return null;
			}
		}
		return null;
	}

}
