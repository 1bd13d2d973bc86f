/*
 * Jackson bean for the current owner: id, name and the default vehicle as a nested
 * OwnerVehicleModel; unknown JSON fields are ignored.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 当前车主信息及默认车辆
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OwnerCurrentInfoModel implements Serializable {
    private String uuid;
    private String name;
    /**
     * Null when the JSON has no ownerVehicle, so callers must check it before reading vehicle
     * fields.
     */
    private OwnerVehicleModel ownerVehicle;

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

    public OwnerVehicleModel getOwnerVehicle() {
        return ownerVehicle;
    }

    public void setOwnerVehicle(OwnerVehicleModel ownerVehicle) {
        this.ownerVehicle = ownerVehicle;
    }
}
