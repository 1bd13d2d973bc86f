/*
 * A placeholder refresh listener: on each pull it waits one second on the layout's own handler and
 * then reports SUCCEED, so the head shows the success text and hides 800 ms later.
 */
package com.valrania.user.autoload;

/**
 * 下拉刷新监听：for lists that have no reload of their own (orders, stores). It knows no screen, so
 * it only closes the pull-down head after a short wait.
 */
public class MyCarsRefreshListener implements PullToRefreshLayout.OnRefreshListener {

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }, 1000);
    }
}
