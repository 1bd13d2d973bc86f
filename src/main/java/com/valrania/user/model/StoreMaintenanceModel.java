/*
 * Jackson bean for one maintenance item a store offers, plus two local flags for the selection
 * screen; equality depends on uuid only.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 门店维保项目
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreMaintenanceModel implements Serializable {
    private String uuid;
    private String name;
    private double price;
    /**
     * enable and selected are ignored by equals, so toggling them does not change whether
     * list.contains finds the item.
     */
    private boolean enable;//本地：可选
    private boolean selected;//本地：已选

    /**
     * 按 uuid 比较：重新解析出的同一项目也能在已选列表中找到
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StoreMaintenanceModel)) return false;
        // An item with a null uuid equals only itself, so two such items never match each other.
        return uuid != null && uuid.equals(((StoreMaintenanceModel) o).uuid);
    }

    @Override
    public int hashCode() {
        // Matches equals: items that share a uuid share a hash, and every null-uuid item hashes to
        // 0.
        return uuid == null ? 0 : uuid.hashCode();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
