/*
 * Bean for an API error: a code and a message, both strings; unlike most response beans here it
 * carries no @JsonIgnoreProperties annotation.
 */
package com.valrania.user.model;

import java.io.Serializable;

/**
 * 接口错误信息
 */
public class ErrorModel implements Serializable {
    private String errorCode;
    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
