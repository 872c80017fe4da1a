/*
 * Mutable outcome holder: the constructors fill success, message and optionally object, while
 * failure and forbidden start false and can only be raised through their setters.
 */
package com.selmelia.weike.android.entity;

/**
 * 异步任务/接口调用的结果
 * success：接口是否成功；message：提示信息；object：返回的数据；
 * failure：请求本身失败（网络不通、返回数据无法解析）；forbidden：内容含有敏感词
 */
public class Results {

    private boolean success;

    private String message;

    /**
     * Typed as Object, so callers must cast the payload to the type they expect; a wrong cast
     * throws ClassCastException at the caller, and the two-argument constructor leaves it null.
     */
    private Object object;

    private boolean failure;

    private boolean forbidden;

    public Results() {
    }

    public Results(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Results(boolean success, String message, Object object) {
        this.success = success;
        this.message = message;
        this.object = object;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    @Override
    public String toString() {
        // Only success, message and object appear in the text; failure and forbidden are left out,
        // and object is rendered through its own toString, or as "null".
        return "Results[success=" + success + ", message=" + message + ", object=" + object + "]";
    }
}
