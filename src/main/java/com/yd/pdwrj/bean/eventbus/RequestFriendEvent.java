package com.yd.pdwrj.bean.eventbus;

/**
 * A friend request of mine was accepted, so friend lists should reload.
 */
public class RequestFriendEvent {
}
