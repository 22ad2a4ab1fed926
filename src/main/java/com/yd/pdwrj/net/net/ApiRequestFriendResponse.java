package com.yd.pdwrj.net.net;

/**
 * EventBus event: the answer to FriendInterface.requestFriend.
 */
public class ApiRequestFriendResponse extends ApiResponse {

    // Returns this type, so a chained setCode result is still posted as this event
    @Override
    public ApiRequestFriendResponse setCode(int code) {
        super.setCode(code);
        return this;
    }
}
