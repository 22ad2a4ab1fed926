package com.yd.pdwrj.net.net;

/**
 * EventBus event: the answer to FriendInterface.isNotFriend (0 = not yet a friend, 101 = not a user of the app, 102 = already a friend).
 */
public class ApiQueryIsFriendResponse extends ApiResponse {
}
