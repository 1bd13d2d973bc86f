/*
 * Jackson bean for a store's maintenance package: id, name, price, store id and the
 * StoreMaintenanceModel items it bundles; equality depends on uuid only.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 门店保养套餐
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreMaintenancePackageModel implements Serializable {
    private String uuid;
    private String name;
    private double price;
    /**
     * An int id, while StoreModel keeps store uuids as strings; it reads 0 when absent.
     */
    private int storeId;
    /**
     * Comparing two packages never looks inside this list, so packages with the same uuid are
     * equal even if their items differ.
     */
    private List<StoreMaintenanceModel> items;

    /**
     * 按 uuid 比较：重新解析出的同一项目也能在已选列表中找到
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StoreMaintenancePackageModel)) return false;
        // A null uuid makes a package equal only to itself.
        return uuid != null && uuid.equals(((StoreMaintenancePackageModel) o).uuid);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: same uuid, same hash; a null uuid hashes to 0.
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

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public List<StoreMaintenanceModel> getItems() {
        return items;
    }

    public void setItems(List<StoreMaintenanceModel> items) {
        this.items = items;
    }
}
