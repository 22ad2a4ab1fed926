/*
 * Runs the welcome screen's startup calls: fetching the config map, auto-login with the saved
 * credentials, and a fire-and-forget device report. Each network call runs on an AppExecutors
 * worker, and its result is posted to EventBus.
 */
package com.yd.pdwrj.net.interfaceManager;

import com.yd.pdwrj.base.MyApplication;
import com.yd.pdwrj.bean.eventbus.AutoLoginEvent;
import com.yd.pdwrj.bean.eventbus.ConfigEvent;
import com.yd.pdwrj.net.net.AppExecutors;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.LoginDto;
import com.yd.pdwrj.net.net.common.vo.LoginVO;
import com.yd.pdwrj.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Calls made by the welcome screen; results come back as EventBus events.
 */
public class WelecomeInterface {

    /**
     * Posts ConfigEvent: 0 = no network, 1 = request failed, 2 = success with the config map.
     */
    public static void getConfig() {
        // Checked on the caller's thread, so the no-network event is posted synchronously before
        // getConfig returns.
        if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
            EventBus.getDefault().post(new ConfigEvent(0, null));
            return;
        }
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> response = service().config();
            // Only the success flag is checked. A successful answer with no data still posts state
            // 2, with a null map.
            if (response == null || !response.success()) {
                EventBus.getDefault().post(new ConfigEvent(1, null));
            } else {
                EventBus.getDefault().post(new ConfigEvent(2, response.getData()));
            }
        });
    }

    // Automatic login with the saved credentials; posts AutoLoginEvent
    public static void Login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = service().login(new LoginDto(userName, password));
            // Only this flag is posted, and the server message is dropped. On success the account
            // and credentials are stored before the event goes out.
            boolean success = response != null && response.success() && response.getData() != null;
            if (success) {
                CacheUtils.setLoginData(response.getData());
                CacheUtils.saveUserPassword(userName, password);
            }
            EventBus.getDefault().post(new AutoLoginEvent(success));
        });
    }

    // Fire and forget
    public static void newDeviceUser() {
        // The answer is ignored, and failures are not reported.
        AppExecutors.runNetworkIO(() -> service().newDeviceUser());
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
