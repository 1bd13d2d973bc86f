/*
 * Jackson bean for the stores bookable on one day; the list arrives under pageItems, and any other
 * fields in the response are skipped.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 某天可预约的门店列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookingStoresModel implements Serializable {
    private List<StoreModel> pageItems;

    public List<StoreModel> getPageItems() {
        return pageItems;
    }

    public void setPageItems(List<StoreModel> pageItems) {
        this.pageItems = pageItems;
    }
}
