package com.valrania.user.util;

/**
 * 全局配置
 */
public class AppConfig {
    /**
     * 服务器地址。Not final: tests point it at their own stand-in server.
     */
    public static String API_SERVER = System.getProperty("valrania.api", "http://127.0.0.1:8090");
    /**
     * 调试开关：打印接口返回内容
     */
    public static final boolean IS_DEBUG = true;
}
