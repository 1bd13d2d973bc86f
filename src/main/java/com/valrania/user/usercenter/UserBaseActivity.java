/*
 * Thin BaseActivity subclass whose only addition is a BaseInitView overload that takes the title.
 */
package com.valrania.user.usercenter;

import com.valrania.user.BaseActivity;

/**
 * 用户中心各页面的基类：标题由参数给出；标题栏、loading、token、网络检查沿用 BaseActivity。
 */
public class UserBaseActivity extends BaseActivity {

    /**
     * 在 setContentView 之后调用：tvBackTitle 显示标题，ibtnBack（ibtnTopLeft）关闭页面。
     */
    public void BaseInitView(String title) {
        setTopTitle(title);
        BaseInitView();
    }
}
