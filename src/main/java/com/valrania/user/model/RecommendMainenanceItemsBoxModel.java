/*
 * Jackson wrapper that lifts the dataList array of recommended items out of the response; the list
 * stays null, not empty, when the field is missing.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 后台推荐的维保项目列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendMainenanceItemsBoxModel implements Serializable {
    private List<RecommendMainenanceItemModel> dataList;

    public List<RecommendMainenanceItemModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<RecommendMainenanceItemModel> dataList) {
        this.dataList = dataList;
    }
}
