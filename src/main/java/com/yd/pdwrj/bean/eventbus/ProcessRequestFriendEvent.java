package com.yd.pdwrj.bean.eventbus;

/**
 * A friend request was answered, so friend lists should reload.
 */
public class ProcessRequestFriendEvent {
}
