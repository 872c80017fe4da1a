/*
 * Keeps static, lazily loaded lookups for share types this client cannot show. One is a tip text
 * per type, parsed from JSON kept in preferences; the other is a base URL from which a per-type
 * page URL is built. Both getters call init when their data is missing and fall back to
 * DEFAULT_TIP or null.
 */
package com.selmelia.weike.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.util.JsonUtils;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学校校园分享--字典缓存
 * */
public abstract class UnknowShareTypeModel {
    
    public static final String DEFAULT_TIP = "您的版本过低，部分内容未能显示，请升级到最新版本。";

    /**
     * Keyed by share type number; it stays null when no tip JSON is stored, so init runs again on
     * each lookup.
     */
    private static Map<Integer, String> tipMap;// 字典缓存
    
    private static String url;// 字典公用的url(即拼接元素类型+后缀就完整的url)
    
    public static String getUnknowTypeTip(int type){
        if(tipMap == null){
            init();
        }
        if(tipMap == null){
            return DEFAULT_TIP;
        }

        String dictionaryData = tipMap.get(type);

        if (dictionaryData == null){
            return DEFAULT_TIP;
        }
        
        return dictionaryData;
    }
    
    public static String getUnknowTypeUrl(int type){
        if(Validators.isEmpty(url)){// 如果没有初始化则先初始化一下
            init();
        }
        if(Validators.isEmpty(url)){
            return null;
        }
        // A slash is added only when missing: base "a/b" or "a/b/" with type 7 both give
        // "a/b/7.html".
        return (url.endsWith("/") ? url:url+"/") + type + ".html";
    }
    
    /**
     * 初始化字典缓存数据
     * */
    public static void init(){
        // The URL is read again on every init call, even when the tip map is already loaded.
        url = PreferenceModel.instance(AppApplication.getApplication()).getString("unknow.share.type.url", null);
        
        String tipJson = PreferenceModel.instance(AppApplication.getApplication()).getString("unknow.share.type.tip", null);
        
        if(Validators.isEmpty(tipJson)){
            return;
        }
        try{
            // The map is created before parsing, so malformed JSON leaves it empty or partly
            // filled, and init is not retried afterwards.
            tipMap = new HashMap<Integer, String>();
            
            JSONObject jsonObject = new JSONObject(tipJson);
            
            // names() returns null for an empty JSON object; the resulting exception is caught
            // below and leaves the map empty.
            JSONArray jsonArray = jsonObject.names();
            
            int size = jsonArray.length();
            
            for(int i=0; i<size; i++){
                // Keys must be integers; a non-numeric key throws and ends the loop, keeping only
                // the keys read before it.
                int element = jsonArray.getInt(i);
                
                String value = JsonUtils.getString(jsonObject, String.valueOf(element));
                
                tipMap.put(element, value);
            }
        }catch(Exception e){
            LogUtils.error("error.out", e.getMessage(), e);
        }
    }
}
