/*
 * Listens for two broadcast actions through ReceiverManager and passes custom form fields to the
 * CustomFieldsSetter attached with setFieldsSetter. install registers one receiver for both
 * actions, and uninstall unregisters that same instance, so the two calls should be paired on a
 * context. The setter action passes the fields carried in the intent, and the clear action passes
 * an empty set. Nothing is forwarded while no setter is attached.
 */
package com.evtania.app.support.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.ReceiverManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class FieldsSetEventsReceiverComponent implements SupportComponent {

    /**
     * Shared instance, created on the first getInstance call and then reused.
     */
    private static FieldsSetEventsReceiverComponent instance;

    private CustomFieldsSetter fieldsSetter = null;

    protected class _Receiver extends BroadcastReceiver {

        /**
         * Weak reference, so the receiver does not keep the component alive. Once the component
         * has been collected, incoming events are dropped.
         */
        private WeakReference<FieldsSetEventsReceiverComponent> reference = null;

        public _Receiver(FieldsSetEventsReceiverComponent component) {
            this.reference = new WeakReference<FieldsSetEventsReceiverComponent>(component);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case InT_FILTER_FIELDS_SETTER:
                    // The extras are read with the CustomFields class loader so the Serializable
                    // extra can be resolved back to that class before the cast below.
                    intent.setExtrasClassLoader(CustomFields.class.getClassLoader());
                    Serializable fields = intent.getSerializableExtra("EDIT_FILE_FORM_FIELDS");
                    // A setter broadcast that carries no fields is treated like a clear, and an
                    // empty set is forwarded.
                    if (fields != null) {
                        setCustomFields((CustomFields)fields);
                    } else {
                        setCustomFields(CustomFields.empty());
                    }
                    break;
                case InT_FILTER_FIELDS_CLEAR:
                    setCustomFields(CustomFields.empty());
                    break;
                default:
                    Toast.makeText(context, "无效的自定义参数!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        private void setCustomFields(CustomFields fields) {
            if (reference.get() != null) {
                // Reads the outer component's setter at delivery time, so a setter attached after
                // install still receives later events.
                CustomFieldsSetter setter = reference.get().fieldsSetter;
                if (setter != null) {
                    setter.setFormFields(fields);
                }
            }
        }
    }

    private final String InT_FILTER_FIELDS_SETTER = "GLOBAL_FIELDS_SETTER";
    private final String InT_FILTER_FIELDS_CLEAR = "GLOBAL_FIELDS_CLEAR";

    /**
     * A single receiver object, so uninstall removes exactly what install registered.
     */
    private final _Receiver _FieldsSetterReceiver = new _Receiver(this);

    private FieldsSetEventsReceiverComponent() {

    }

    public static FieldsSetEventsReceiverComponent getInstance() {
        if (instance == null) {
            instance = new FieldsSetEventsReceiverComponent();
        }
        return instance;
    }

    @Override
    public void install(ContextCallback contextCallback) {
        if (contextCallback.getContext() != null) {
            IntentFilter fieldsSetterEventFilter = new IntentFilter();
            fieldsSetterEventFilter.addAction(InT_FILTER_FIELDS_SETTER);
            fieldsSetterEventFilter.addAction(InT_FILTER_FIELDS_CLEAR);
            ReceiverManager.init(contextCallback.getContext()).registerReceiver(_FieldsSetterReceiver, fieldsSetterEventFilter);
        }
    }

    @Override
    public void uninstall(ContextCallback contextCallback) {
        if (contextCallback.getContext() != null) {
            ReceiverManager.init(contextCallback.getContext()).unregisterReceiver(_FieldsSetterReceiver);
        }
    }

    /**
     * Returns this so the call can be chained after getInstance. Passing null stops forwarding.
     */
    public FieldsSetEventsReceiverComponent setFieldsSetter(CustomFieldsSetter fieldsSetter) {
        this.fieldsSetter = fieldsSetter;
        return this;
    }
}
