/*
 * Jackson bean with the driver's name, phone and avatar link as plain strings; unknown JSON fields
 * are ignored and missing ones stay null.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 司机信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverInfoModel implements Serializable {
    private String name;
    private String contactNumber;
    /**
     * Held exactly as given; no base address is joined to it here.
     */
    private String avatarLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getAvatarLink() {
        return avatarLink;
    }

    public void setAvatarLink(String avatarLink) {
        this.avatarLink = avatarLink;
    }
}
