package com.yd.pdwrj.net.net;

/**
 * EventBus event: the answer to FriendInterface.deleteFriend.
 */
public class ApiFriendDeleteResponse extends ApiResponse {
}
