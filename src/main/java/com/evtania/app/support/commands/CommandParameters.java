/*
 * Wraps a positional array of arguments and reads entries by index through typed accessors. Every
 * read goes through get, which checks the index first. The typed getters throw ClassCastException
 * rather than returning a default.
 */
package com.evtania.app.support.commands;

import java.io.Serializable;

public class CommandParameters implements Serializable {

    private Object[] params = null;

    public CommandParameters(Object[] params) {
        this.params = params;
    }

    public void setParameters(Object[] parameters) {
        this.params = parameters;
    }

    /**
     * Only a non-null Integer passes this check. Its string form is parsed back into an int, so
     * any other type, or null, ends in the ClassCastException below.
     */
    public int getInt(int n) {
        Object param = get(n);
        if (param != null) {
            if (param instanceof Integer) {
                return Integer.valueOf(param.toString());
            }
        }
        throw new ClassCastException("cast to integer error!");
    }

    public String getString(int n) {
        Object param = get(n);
        if (param != null) {
            return param.toString();
        }
        throw new ClassCastException("cast to string error: null");
    }

    public Object get(int index) {
        checkIndex(index);
        return params[index];
    }

    /**
     * Returns null both when the entry is null and when it is not an instance of clazz, so a
     * caller cannot tell those two cases apart.
     */
    public <T> T get(int index, Class<T> clazz) {
        Object object = get(index);
        if (clazz.isInstance(object)) {
            return (T) object;
        }
        return null;
    }

    /**
     * Rejects a null array, or an index greater than the array length, before get reads the
     * element.
     */
    void checkIndex(int index) {
        if (params == null || params.length < index) {
            throw new ArrayIndexOutOfBoundsException("out of index!");
        }
    }
}
