/*
 * Logs in on a worker thread, stores the account on success and posts a LoginResponseBean.
 */
package com.yd.pdwrj.net.interfaceManager;

import com.yd.pdwrj.net.LoginResponseBean;
import com.yd.pdwrj.net.ResponseHeadBean;
import com.yd.pdwrj.net.net.AppExecutors;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.LoginDto;
import com.yd.pdwrj.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

/**
 * Login from the login screen.
 */
public class LoginInterface {

    /**
     * Posts LoginResponseBean: result code "0" after the account and credentials are stored,
     * else "1" with the server's message.
     */
    public static void Login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .login(new LoginDto(userName, password));
            ResponseHeadBean head = new ResponseHeadBean();
            // The account is stored before posting, so a subscriber that gets "0" already sees
            // CacheUtils.isLogin() true. A successful answer with null data counts as a failure.
            if (response != null && response.success() && response.getData() != null) {
                CacheUtils.setLoginData(response.getData());
                CacheUtils.saveUserPassword(userName, password);
                head.setResultCode("0").setResultMsg("");
            } else {
                // getMessage never returns null, but it can be "". A server error with no message
                // therefore posts "1" with an empty text.
                head.setResultCode("1").setResultMsg(response == null ? "网络错误" : response.getMessage());
            }
            EventBus.getDefault().post(new LoginResponseBean().setHead(head));
        });
    }
}
