/*
 * One price option held entirely as strings: a month count, a price and a month label.
 */
package com.selmelia.weike.android.entity;

public class WarePrice {

    private String months;

    /**
     * Text, so arithmetic needs parsing first, e.g. turning "9.90" into a number.
     */
    private String price;

    private String monthName;

    public String getMonths() {
        return months;
    }

    public void setMonths(String months) {
        this.months = months;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }
}
