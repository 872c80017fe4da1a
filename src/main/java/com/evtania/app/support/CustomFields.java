/*
 * Holds an ordered list of key and value pairs that can travel in three forms: Java serialization,
 * an Android Parcel, or a DataOutputStream. Each binary form writes the entry count, then the key
 * and the value of every entry in list order. The matching reader rebuilds the list through add,
 * so a reader must consume fields in exactly the order they were written. Duplicate keys stay as
 * separate entries.
 */
package com.evtania.app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义字段列表：上传文档时附带的表单字段，或下载文档时附带的HTTP请求头
 */
public class CustomFields implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list is public and mutable, so callers can change entries directly as well as through
     * add.
     */
    public final List<CustomFieldKeyPair> fieldsList = new ArrayList<>();

    public CustomFields() {
    }

    public static CustomFields empty() {
        return new CustomFields();
    }

    public CustomFields add(String key, String value) {
        fieldsList.add(new CustomFieldKeyPair(key, value));
        return this;
    }

    public List<CustomFieldKeyPair> getFieldsList() {
        return fieldsList;
    }

    public void write(DataOutputStream os) throws IOException {
        os.writeInt(fieldsList.size());
        for (CustomFieldKeyPair pair : fieldsList) {
            // String encoding is left to Params.writeString, so read must use Params.readString
            // for the same layout.
            Params.writeString(os, pair.getKey());
            Params.writeString(os, pair.getValue());
        }
    }

    public static CustomFields read(DataInputStream is) throws IOException {
        CustomFields fields = new CustomFields();
        // A negative count yields an empty list; the count has no other bound.
        int size = is.readInt();
        for (int i = 0; i < size; i++) {
            fields.add(Params.readString(is), Params.readString(is));
        }
        return fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fieldsList.size());
        for (CustomFieldKeyPair pair : fieldsList) {
            dest.writeString(pair.getKey());
            dest.writeString(pair.getValue());
        }
    }

    public static final Creator<CustomFields> CREATOR = new Creator<CustomFields>() {
        @Override
        public CustomFields createFromParcel(Parcel in) {
            CustomFields fields = new CustomFields();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the first readString gives the key
                // and the second the value, matching writeToParcel.
                fields.add(in.readString(), in.readString());
            }
            return fields;
        }

        @Override
        public CustomFields[] newArray(int size) {
            return new CustomFields[size];
        }
    };
}
