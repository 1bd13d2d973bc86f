/*
 * Immutable holder for one category block: its title, its description and the Adapter for its
 * child list, all fixed by the constructor.
 */
package com.valrania.user.model;

import android.widget.Adapter;

/**
 * 分类列表的一个分类：标题、描述及其子列表的 Adapter
 */
public class LvCategoryModel {
    private String title;
    private String description;
    /**
     * The class is not Serializable, unlike the other models, so it cannot be passed to
     * ACache.put.
     */
    private Adapter adapter;

    public LvCategoryModel(String title, String description, Adapter adapter) {
        this.title = title;
        this.description = description;
        this.adapter = adapter;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Adapter getAdapter() {
        return adapter;
    }
}
