/*
 * Jackson bean for one recommended maintenance item: id, name and price; unknown JSON fields are
 * ignored.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 后台推荐的维保项目
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendMainenanceItemModel implements Serializable {
    /**
     * Unlike StoreMaintenanceModel, this class keeps Object's identity equals, so two parsed
     * copies of one item are not equal.
     */
    private String uuid;
    private String name;
    /**
     * A double that reads 0.0 when the JSON omits it.
     */
    private double price;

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
}
