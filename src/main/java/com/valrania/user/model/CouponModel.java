/*
 * Jackson bean for one coupon, holding its code, display name, kind, use state and two discount
 * amounts; unknown JSON fields are ignored.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 优惠券
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponModel implements Serializable {
    private String code;
    private String name;
    private String couponType;//维保/代驾/通用
    /**
     * A string status rather than a boolean, so any test against USED must compare text.
     */
    private String isUsed;//USED 为已使用
    /**
     * A double, so it reads 0.0 when the JSON leaves it out; it carries no currency or rounding
     * rule.
     */
    private double foursDiscount;//4S店维保优惠
    /**
     * Same default as foursDiscount: 0.0 when missing.
     */
    private double dihongDiscount;//代驾优惠

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public double getFoursDiscount() {
        return foursDiscount;
    }

    public void setFoursDiscount(double foursDiscount) {
        this.foursDiscount = foursDiscount;
    }

    public double getDihongDiscount() {
        return dihongDiscount;
    }

    public void setDihongDiscount(double dihongDiscount) {
        this.dihongDiscount = dihongDiscount;
    }
}
