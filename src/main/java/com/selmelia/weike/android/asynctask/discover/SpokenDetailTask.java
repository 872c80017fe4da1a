/*
 * Fetches the spoken-homework detail for one user, homework and group, and fills two objects that
 * the caller passes in. On a successful response, the homework title is written into the given
 * HomeworkDto. Word, sentence and text entries are appended as HomeworkQlibRef items to the given
 * list. Only the total score string is returned as the Results payload. Every outcome after the
 * request starts becomes a Results with a failure message rather than an exception, so the caller
 * reads the lists and title by reference once the task succeeds.
 */
package com.selmelia.weike.android.asynctask.discover;

import android.content.Context;

import com.selmelia.weike.android.asynctask.AbstractTask;
import com.selmelia.weike.android.entity.HomeworkDto;
import com.selmelia.weike.android.entity.HomeworkQlibRef;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.Sentence;
import com.selmelia.weike.android.util.HttpUtils;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpokenDetailTask extends AbstractTask {
	
	private String userId;
    private String homeworkId;
    private String groupId;
    /**
     * Owned by the caller; only its title is overwritten, and only on a successful response, so
     * the caller sees the change through its own reference.
     */
    private HomeworkDto homeworkDto;
    /**
     * Owned by the caller and appended to in the order words, sentences, texts; it is never
     * cleared here, so reusing one list across runs accumulates entries.
     */
    private ArrayList<HomeworkQlibRef> qlibRefList;
	
    public SpokenDetailTask(Context context, boolean isShow, String userId, String homeworkId, String groupId, HomeworkDto homeworkDto, ArrayList<HomeworkQlibRef> qlibRefList) {
    	super(context, isShow);
        this.userId = userId;
        this.homeworkId = homeworkId;
        this.groupId = groupId;
        this.homeworkDto = homeworkDto;
        this.qlibRefList = qlibRefList;
    }
    
	@Override
    protected Results doHttpRequest(Params... params) {
        Results result = null;
        // Requires at least one Params whose object is a LoginedUser; this index and cast run
        // outside the try, so a missing or wrong object throws to the caller instead of becoming a
        // failed Results.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap < String, String > paramsMap = new HashMap < String, String > ();
        // The ticket is sent both as a form field and as the third argument to requestURLPost.
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        paramsMap.put("homeworkId", homeworkId);
        paramsMap.put("groupId", groupId);
        
        try {
            
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
                                                  .getEtohUrl()
                                                  + "/family/homework/spokenDetail.htm", paramsMap,
                    loginedUser.getTicket());
            // StringUtils.isEmpty is true for both null and "", so a null response and an empty
            // body both yield the connection-failure result.
            if (StringUtils.isEmpty(ret)) {
            	result = new Results(false, "连接服务器失败");
            } else {
                LogUtils.debug("debug.out", ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Any value other than the string "1" takes the else branch, where the
                    // server's message becomes the failure text.
                    if ("1".equals(obj.getString("success"))) {// 成功
                    	JSONObject jsonObject = obj.getJSONObject("home");
                    	homeworkDto.setTitle(JsonUtils.getString(jsonObject,"title"));
                    	
                    	// Word entries set word and wordType but no path or sentence; questionType
                    	// is read as an int, and the score is read as a string from the scoretr
                    	// key.
                    	JSONArray wjson = obj.getJSONArray("word");
                    	if(wjson!=null){
                    		for (int i = 0; i < wjson.length(); i++) {
                    			JSONObject wObj=wjson.getJSONObject(i);
                    			HomeworkQlibRef qlibRef=new HomeworkQlibRef();
                    			qlibRef.setQuestionType(JsonUtils.getInt(wObj,"questionType"));
                    			qlibRef.setQuestionLibId(JsonUtils.getString(wObj,"questionLibId"));
                    			qlibRef.setScoreStr(JsonUtils.getString(wObj,"scoretr"));
                    			qlibRef.setWord(JsonUtils.getString(wObj,"word"));
                    			qlibRef.setWordType(JsonUtils.getString(wObj,"wordType"));
                    			qlibRefList.add(qlibRef);
                    		}
                    	}
                    	// Sentence entries add orderId, textId, path and the sentence text to the
                    	// same kind of HomeworkQlibRef used for words.
                    	JSONArray sjson = obj.getJSONArray("sentence");
                    	if(sjson!=null){
                    		for (int i = 0; i < sjson.length(); i++) {
                    			JSONObject sObj=sjson.getJSONObject(i);
                    			HomeworkQlibRef qlibRef=new HomeworkQlibRef();
                    			qlibRef.setQuestionType(JsonUtils.getInt(sObj,"questionType"));
                    			qlibRef.setQuestionLibId(JsonUtils.getString(sObj,"questionLibId"));
                    			qlibRef.setOrderId(JsonUtils.getInt(sObj,"orderId"));
                    			qlibRef.setTextId(JsonUtils.getString(sObj,"textId"));
                    			qlibRef.setScoreStr(JsonUtils.getString(sObj,"scoretr"));
                    			qlibRef.setPath(JsonUtils.getString(sObj,"path"));
                    			qlibRef.setSentence(JsonUtils.getString(sObj,"sentence"));
                    			qlibRefList.add(qlibRef);
                    		}
                    	}
                    	// Each text entry becomes one HomeworkQlibRef that holds its own Sentence
                    	// list.
                    	JSONArray tjson = obj.getJSONArray("text");
                    	if(sjson!=null){
                    		for (int i = 0; i < tjson.length(); i++) {
                    			JSONObject sObj=tjson.getJSONObject(i);
                    			HomeworkQlibRef qlibRef=new HomeworkQlibRef();
                    			qlibRef.setQuestionType(JsonUtils.getInt(sObj,"questionType"));
                    			qlibRef.setQuestionLibId(JsonUtils.getString(sObj,"questionLibId"));
                    			qlibRef.setScoreStr(JsonUtils.getString(sObj,"scoretr"));
                    			
                    			List<Sentence> sentence = new ArrayList<Sentence>();
                    			// A text without sentenceList still gets an empty list at
                    			// setSentenceList, never null.
                    			if (sObj.has("sentenceList")) {
                    				JSONArray sArray = sObj.getJSONArray("sentenceList");

                    				for (int j = 0; j < sArray.length(); j++) {
                    					JSONObject jObject = sArray.getJSONObject(j);
                    					Sentence s=new Sentence();
                    					// Inside sentenceList the keys are lowercase orderid and
                    					// sentenceid, unlike orderId at the sentence level.
                    					s.setOrderid(JsonUtils.getInt(jObject, "orderid"));
                    					s.setSentenceId(JsonUtils.getString(jObject, "sentenceid"));
                    					s.setSentence(JsonUtils.getString(jObject, "sentence"));
                    					s.setSentencePath(JsonUtils.getString(jObject, "sentencePath"));
                    					sentence.add(s);
                    				}
                    			}

                    			qlibRef.setSentenceList(sentence);
                    			qlibRefList.add(qlibRef);
                    		}
                    	}
                    	
                    	// The totalScoretr string from homeworkFinished is the only value returned
                    	// in the Results; the title and lists reach the caller through the objects
                    	// it passed in.
                    	JSONObject hjson = obj.getJSONObject("homeworkFinished");
                    	if(hjson!=null){
                    		result = new Results(true, null, JsonUtils.getString(hjson,"totalScoretr"));
                    	}else{
                    		result = new Results(true, null, Integer.valueOf(0));
                    	}
                    } else {
                        result = new Results(false,obj.getString("message"));
                    }
                } catch (JSONException e) {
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
