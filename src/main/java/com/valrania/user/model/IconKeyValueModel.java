/*
 * Bean for one list row with an icon, a title and a description, filled through setters.
 */
package com.valrania.user.model;

import java.io.Serializable;

/**
 * 图标+标题+描述的列表行
 */
public class IconKeyValueModel implements Serializable {
    /**
     * An int rather than a URL string, and 0 until setIcon is called.
     */
    private int icon;
    private String title;
    private String description;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
