package com.yd.pdwrj.bean;

/**
 * State of a friend request: waiting for an answer, accepted or refused.
 */
public enum FriendRequestStatusEnum {
    PENDING, ACCEPT, DENIED
}
