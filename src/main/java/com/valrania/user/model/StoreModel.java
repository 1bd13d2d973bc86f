/*
 * Jackson bean for one store: identity, contact and picture, rating, coordinates, closing time,
 * serviceable minutes, its bookable time slices and a distance the app fills in itself.
 * BookingStoresModel carries a page of these; unknown JSON fields are ignored.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * 门店
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreModel implements Serializable {
    private String uuid;
    private String name;
    private String brandName;
    private String address;
    private String contactNumber;
    private String fullPictureUrl;
    /**
     * A double score kept as sent; 0.0 when missing.
     */
    private double level;//评分
    /**
     * Latitude and longitude are doubles that read 0.0 when absent, which is also a real
     * coordinate, so missing and zero cannot be told apart.
     */
    private double latitude;
    private double longitude;
    /**
     * Zero-padded HH:mm, so text comparison follows clock order: "18:00" is greater than "09:30".
     */
    private String endTime;//营业结束时间 HH:mm
    /**
     * Minutes as an int; for example 90 means an hour and a half.
     */
    private int availableDuration;//可服务时长（分钟）
    /**
     * Null rather than empty when the JSON has no timeSlices, so check before iterating.
     */
    private List<StoreBookingTimeSliceModel> timeSlices;//预约时间段
    /**
     * Not filled from the JSON by this class's users alone; it stays 0.0 until setDistance is
     * called, so every store ties at 0 until then.
     */
    private double distance;//本地计算的距离（米）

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

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getFullPictureUrl() {
        return fullPictureUrl;
    }

    public void setFullPictureUrl(String fullPictureUrl) {
        this.fullPictureUrl = fullPictureUrl;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getAvailableDuration() {
        return availableDuration;
    }

    public void setAvailableDuration(int availableDuration) {
        this.availableDuration = availableDuration;
    }

    public List<StoreBookingTimeSliceModel> getTimeSlices() {
        return timeSlices;
    }

    public void setTimeSlices(List<StoreBookingTimeSliceModel> timeSlices) {
        this.timeSlices = timeSlices;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
