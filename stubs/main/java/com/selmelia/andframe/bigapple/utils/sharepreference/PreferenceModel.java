// Replacement of the maker's library (bigapple utils), written from the app's calls: typed access to the app's SharedPreferences.
package com.selmelia.andframe.bigapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

/**
 * 读写应用默认的SharedPreferences（包名_preferences）。
 * saveSystemProperties/getSystemProperties按Types指定的类型存取同一个文件中的键。
 */
public class PreferenceModel {

    private final SharedPreferences preferences;

    private PreferenceModel(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() == null
                ? context : context.getApplicationContext());
    }

    /**
     * context为null时返回null。（SharedPreferences由系统缓存，每次新建包装对象开销很小。）
     */
    public static PreferenceModel instance(Context context) {
        if (context == null) {
            return null;
        }
        return new PreferenceModel(context);
    }

    public String getString(String key, String defValue) {
        try {
            return preferences.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            return preferences.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        try {
            return preferences.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        try {
            return preferences.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * 按类型保存；value为null时删除该键。
     */
    public void saveSystemProperties(String key, Object value, Types type) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (type == Types.INTEGER) {
            editor.putInt(key, ((Number) value).intValue());
        } else if (type == Types.BOOLEAN) {
            editor.putBoolean(key, (Boolean) value);
        } else if (type == Types.LONG) {
            editor.putLong(key, ((Number) value).longValue());
        } else if (type == Types.FLOAT) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /**
     * 按类型读取，没有该键（或类型不符）时返回defValue。
     */
    public Object getSystemProperties(String key, Object defValue, Types type) {
        if (!preferences.contains(key)) {
            return defValue;
        }
        try {
            if (type == Types.INTEGER) {
                return preferences.getInt(key, defValue == null ? 0 : ((Number) defValue).intValue());
            } else if (type == Types.BOOLEAN) {
                return preferences.getBoolean(key, defValue != null && (Boolean) defValue);
            } else if (type == Types.LONG) {
                return preferences.getLong(key, defValue == null ? 0L : ((Number) defValue).longValue());
            } else if (type == Types.FLOAT) {
                return preferences.getFloat(key, defValue == null ? 0f : ((Number) defValue).floatValue());
            }
            return preferences.getString(key, defValue == null ? null : defValue.toString());
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void removeSystemProperties(String key) {
        preferences.edit().remove(key).commit();
    }
}
