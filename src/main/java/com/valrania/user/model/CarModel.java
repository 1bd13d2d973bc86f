/*
 * Hand-filled bean for one entry in the car, brand, series and model lists, carrying the ids and
 * names of each level plus purchase and mileage data. Because it is Serializable, ACache can write
 * it with ObjectOutputStream, so every field type here must stay serializable.
 */
package com.valrania.user.model;

import java.io.Serializable;

/**
 * 车辆/品牌/车系/车型（手工填充，存 ACache 或放入 Intent）
 */
public class CarModel implements Serializable {
    /**
     * Identifier of this entry; nothing here checks that it is unique.
     */
    private String uuid;
    private String title;
    private String value;
    /**
     * Held as a string, unlike IconKeyValueModel, which keeps its icon as an int.
     */
    private String icon;//品牌 logo
    /**
     * PinyinComparator sorts on this field alone and puts "#" after every letter; it must be
     * non-null for every entry in a list before that list is sorted.
     */
    private String sortLetters;//拼音首字母
    private String brandId;
    private String brandName;
    private String categoryId;
    private String categoryName;
    /**
     * Set separately from categoryId and brandId; the class does not keep the three ids consistent
     * with each other.
     */
    private String carModelId;
    private String carModelName;
    private String fullAvatarUrl;
    /**
     * Kept as text, so "2015" is stored and compared as a string, not a number.
     */
    private String year;//如 2015,2016
    private String timeBuy;
    /**
     * Stored as a long and left at 0 until setTripMile is called.
     */
    private long tripMile;

    /**
     * Exposed through getHot() rather than isHot(); false until set.
     */
    private boolean hot;
    /**
     * Read with isDefault() and written with setIsDefault(); false until set.
     */
    private boolean isDefault;

    public boolean getHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(String carModelId) {
        this.carModelId = carModelId;
    }

    public String getCarModelName() {
        return carModelName;
    }

    public void setCarModelName(String carModelName) {
        this.carModelName = carModelName;
    }

    public String getFullAvatarUrl() {
        return fullAvatarUrl;
    }

    public void setFullAvatarUrl(String fullAvatarUrl) {
        this.fullAvatarUrl = fullAvatarUrl;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTimeBuy() {
        return timeBuy;
    }

    public void setTimeBuy(String timeBuy) {
        this.timeBuy = timeBuy;
    }

    public long getTripMile() {
        return tripMile;
    }

    public void setTripMile(long tripMile) {
        this.tripMile = tripMile;
    }
}
