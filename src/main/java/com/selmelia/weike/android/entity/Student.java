/*
 * Serializable record of a student's id, name, card number and list of Clazz entries.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.List;

public class Student implements Serializable {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances written
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    /**
     * Serialized along with the student, so the List implementation and each Clazz must be
     * serializable.
     */
    private List<Clazz> clazzs;

    private String cardNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Clazz> getClazzs() {
        return clazzs;
    }

    public void setClazzs(List<Clazz> clazzs) {
        this.clazzs = clazzs;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
