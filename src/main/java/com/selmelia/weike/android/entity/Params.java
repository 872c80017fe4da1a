/*
 * Carries any object together with a message string; whoever calls getObject must cast back to the
 * stored type, and a wrong cast throws ClassCastException.
 */
package com.selmelia.weike.android.entity;

/**
 * 传给异步任务的参数包装
 */
public class Params {

    private Object object;

    private String message;

    public Params() {
    }

    /**
     * Sets only the object; the message stays null until setMessage runs.
     */
    public Params(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
