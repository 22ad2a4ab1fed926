/*
 * Runs the register screen's calls on worker threads and posts each outcome to EventBus. sendSms
 * and loadSmsCodeRegister always post an event, replacing a null answer with a network-error
 * result. Only registerLogin stores the account and credentials, the same way LoginInterface does.
 * A plain SMS-code register leaves the user logged out.
 */
package com.yd.pdwrj.net.interfaceManager;

import com.yd.pdwrj.bean.eventbus.RegisterLoginEvent;
import com.yd.pdwrj.bean.eventbus.SendSmsCodeEvent;
import com.yd.pdwrj.net.RegisterResponseBean;
import com.yd.pdwrj.net.ResponseHeadBean;
import com.yd.pdwrj.net.net.ApiResponse;
import com.yd.pdwrj.net.net.AppExecutors;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.LoginDto;
import com.yd.pdwrj.net.net.common.dto.RegisterDto;
import com.yd.pdwrj.net.net.common.dto.SmsDto;
import com.yd.pdwrj.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

/**
 * Calls made by the register screen; results come back as EventBus events.
 */
public class RegisterInterface {

    // Posts SendSmsCodeEvent with a non-null answer (code -1 when the call failed)
    public static void sendSms(String phone) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().sendSms(new SmsDto(phone));
            if (response == null) {
                // Null becomes code -1 "network error", so SendSmsCodeEvent always carries a
                // response.
                response = new ApiResponse().setCode(-1).setMessage("网络错误");
            }
            EventBus.getDefault().post(new SendSmsCodeEvent(response));
        });
    }

    // Register with an SMS code; posts RegisterResponseBean ("0" on success)
    public static void loadSmsCodeRegister(String userName, String password, String smsCode) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().register(new RegisterDto(userName, password, smsCode));
            ResponseHeadBean head = new ResponseHeadBean();
            // Success stores nothing in CacheUtils, so a separate login is still needed
            // afterwards.
            if (response != null && response.success()) {
                head.setResultCode("0").setResultMsg("");
            } else {
                head.setResultCode("1").setResultMsg(response == null ? "网络错误" : response.getMessage());
            }
            EventBus.getDefault().post(new RegisterResponseBean().setHead(head));
        });
    }

    // Register without SMS code and log in; posts RegisterLoginEvent
    public static void registerLogin(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = service().registerLogin(new LoginDto(userName, password));
            // Requires data as well as success. The LoginVO is cached before saving the
            // credentials and before posting, so subscribers of a true event see the user logged
            // in.
            if (response != null && response.success() && response.getData() != null) {
                CacheUtils.setLoginData(response.getData());
                CacheUtils.saveUserPassword(userName, password);
                EventBus.getDefault().post(new RegisterLoginEvent(true, ""));
            } else {
                // The message is "network error" for a null answer, otherwise the server's
                // message, which may be "".
                EventBus.getDefault().post(new RegisterLoginEvent(false, response == null ? "网络错误" : response.getMessage()));
            }
        });
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
