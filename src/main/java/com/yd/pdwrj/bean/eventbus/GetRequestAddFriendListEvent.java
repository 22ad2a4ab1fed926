package com.yd.pdwrj.bean.eventbus;

import com.yd.pdwrj.bean.JPushBean;

import java.util.List;

/**
 * One page of the friend requests waiting for my answer, with the total page count.
 */
public class GetRequestAddFriendListEvent {
    private List<JPushBean> jPushBeanList;
    private int totalPage;

    public GetRequestAddFriendListEvent(List<JPushBean> jPushBeanList, int totalPage) {
        this.jPushBeanList = jPushBeanList;
        this.totalPage = totalPage;
    }

    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
