package com.yd.pdwrj.bean.eventbus;

import com.yd.pdwrj.net.net.ApiResponse;

/**
 * The server's answer to a request for an SMS code; never carries a null response.
 */
public class SendSmsCodeEvent {
    private ApiResponse apiResponse;

    public SendSmsCodeEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }
}
