/*
 * Jackson bean for one bookable slot: a day plus start and end times.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 门店预约时间段；KJDB 保存最近一次预约，id 为主键
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreBookingTimeSliceModel implements Serializable {
    private int id;
    /**
     * Zero-padded HH:mm strings compare in time order, so "09:30" sorts before "14:00" as text.
     */
    private String startTime;//HH:mm
    private String endTime;//HH:mm
    /**
     * Packed as yyyymmdd, so plain int comparison follows the calendar: 20160512 < 20160601, and
     * 20160512 / 10000 gives the year 2016.
     */
    private int yearMonthDay;//如 20160512

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getYearMonthDay() {
        return yearMonthDay;
    }

    public void setYearMonthDay(int yearMonthDay) {
        this.yearMonthDay = yearMonthDay;
    }
}
