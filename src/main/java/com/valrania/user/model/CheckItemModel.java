/*
 * Jackson bean for one line of a vehicle check report, carrying its section, name, outcome and
 * remark; unknown JSON fields are ignored.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 车辆检查项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckItemModel implements Serializable {
    /**
     * An int, so it reads 0 when the JSON omits it; values outside 1 to 5 are not rejected.
     */
    private int typeId;//1 外部检查, 2 内部检查, 3 发动机机舱, 4 车辆底部, 5 其他检查
    private String name;
    /**
     * Kept as raw text; this class makes no comparison against ABNORMAL itself.
     */
    private String result;//ABNORMAL 为异常
    private String comment;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
