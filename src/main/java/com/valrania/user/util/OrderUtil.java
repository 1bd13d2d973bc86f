/*
 * Maps server order-type and service-type strings, and coupon-type strings, to the small integer
 * codes the app uses, with fixed fallbacks for unknown input.
 */
package com.valrania.user.util;

/**
 * 订单类型转换
 */
public class OrderUtil {

    /**
     * 服务器的 orderType（IMMEDIATE 即时 / BOOKING 预约）和 serviceType 转为应用内的订单类型：
     * <pre>
     * 1 IMMEDIATE + MAINTENANCE     上门取车保养
     * 2 BOOKING   + MAINTENANCE     预约保养
     * 4 IMMEDIATE + DRIVE           代驾（门店 → 还车地址）
     * 5 任意      + OPPOSITE_DRIVE  反向代驾（取车地址 → 门店）
     * 6 IMMEDIATE + SELF_DRIVE      自驾到店保养
     * 7 BOOKING   + SELF_DRIVE      预约自驾；预约自驾下单时提交的是 BOOKING + DRIVE，也算 7
     * </pre>
     * 其它或空的 serviceType 按保养处理（1 或 2）。
     */
    public static int getIntOrderType(String orderType, String serviceType) {
        // Anything other than exactly "BOOKING", including null, counts as immediate.
        boolean booking = "BOOKING".equals(orderType);
        // Only exact, case-sensitive matches count: "drive" falls through to maintenance and gives
        // 1 or 2.
        if ("OPPOSITE_DRIVE".equals(serviceType)) {
            return 5;
        } else if ("DRIVE".equals(serviceType)) {
            return booking ? 7 : 4;
        } else if ("SELF_DRIVE".equals(serviceType)) {
            return booking ? 7 : 6;
        }
        return booking ? 2 : 1;
    }

    /**
     * 优惠券类型：0 维保优惠（foursDiscount），1 代驾优惠（dihongDiscount），2 通用（两者都有）；
     * 无法识别时返回 -1（不显示优惠）。
     * 接受 "0"/"1"/"2"，MAINTENANCE/FOURS，DRIVE/DIHONG，ALL/BOTH/COMMON。
     */
    public static int getCouponType(String couponType) {
        if (couponType == null) {
            return -1;
        }
        // Trimming and upper-casing let " drive " match DRIVE and give 1.
        String t = couponType.trim().toUpperCase();
        if (t.equals("0") || t.equals("MAINTENANCE") || t.equals("FOURS")) {
            return 0;
        } else if (t.equals("1") || t.equals("DRIVE") || t.equals("DIHONG")) {
            return 1;
        } else if (t.equals("2") || t.equals("ALL") || t.equals("BOTH") || t.equals("COMMON")) {
            return 2;
        }
        // Empty strings and any other value land here.
        return -1;
    }
}
