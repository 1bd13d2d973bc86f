/*
 * Jackson bean for a whole check report: a count plus the list of CheckItemModel rows.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆检查报告
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckItemsModel implements Serializable {
    /**
     * Taken as sent and not derived from dataList.size(); 0 when absent.
     */
    private int totalCount;
    /**
     * Stays null, not empty, when the JSON has no dataList.
     */
    private List<CheckItemModel> dataList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<CheckItemModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<CheckItemModel> dataList) {
        this.dataList = dataList;
    }
}
