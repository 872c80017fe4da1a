/*
 * Abstract receiver to which a CustomFields object is handed through setFormFields.
 */
package com.evtania.app.support.components;

import com.evtania.app.support.CustomFields;

/**
 * 接收广播设置的全局表单字段
 */
public abstract class CustomFieldsSetter {

    public abstract void setFormFields(CustomFields fields);
}
