/*
 * Maps the integer states 0 to 3 of a contact action to constants and to display labels, with
 * valueOf and toString each switching on the same number.
 */
package com.selmelia.weike.android.enums;

public enum ContactsStateType {
    ADD(0), INVITE(1), HASADD(2), HASINVITE(3);

    private int value;

    /**
     * Overloads the generated valueOf(String). Any int other than 0, 1 or 2, including negatives,
     * yields HASINVITE.
     */
    public static ContactsStateType valueOf(final int value) {
        switch (value) {
            case 0:
                return ADD;
            case 1:
                return INVITE;
            case 2:
                return HASADD;
            default:
                return HASINVITE;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text such as "x"
     * before any mapping happens.
     */
    public static ContactsStateType valueOfStr(final String value) {
        return valueOf(Integer.parseInt(value));
    }

    private ContactsStateType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return toString();
    }

    @Override
    public String toString() {
        switch (value) {
            case 0:
                return "添加";
            case 1:
                return "邀请";
            case 2:
                return "已添加";
            default:
                return "已邀请";
        }
    }
}
