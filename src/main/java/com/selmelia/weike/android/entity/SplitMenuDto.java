/*
 * Menu entry carrying one display name, set only through the constructor since it has no setter.
 */
package com.selmelia.weike.android.entity;

/**
 * 列表中的分组标题（如首字母）
 */
public class SplitMenuDto extends BaseMenuDto {

    private String name;

    public SplitMenuDto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
