package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 订单的维保进度（暂无字段被使用）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MaintanceScheduleModel implements Serializable {
}
