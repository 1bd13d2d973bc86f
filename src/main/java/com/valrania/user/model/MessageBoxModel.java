/*
 * Jackson bean for a pushed message: a type string and a nested Content carrying an order id and a
 * count.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 推送消息：type 为消息类型，content 为消息内容
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBoxModel implements Serializable {
    private String type;
    private Content content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Content implements Serializable {
        private String orderId;
        /**
         * Reads 0 when the message omits it.
         */
        private int amount;//新增维保项目数

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
