package com.yd.pdwrj.net.interfaceManager;

import com.yd.pdwrj.bean.eventbus.IsCityFreeEvent;
import com.yd.pdwrj.net.net.AppExecutors;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.AddLocationDto;
import com.yd.pdwrj.net.net.common.dto.CityDto;
import com.yd.pdwrj.net.net.common.dto.LastLocationDto;
import com.yd.pdwrj.net.net.common.dto.ReplyLocationDto;
import com.yd.pdwrj.net.net.common.dto.RequestLocationDto;
import com.yd.pdwrj.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

/**
 * Location calls; results come back as EventBus events.
 */
public class LocationInterface {

    // Asks a friend (by push) for their location; fire and forget
    public static void requestGetLocation(String userName, int type) {
        AppExecutors.runNetworkIO(() -> service().requestGetLocation(new RequestLocationDto(userName, type)));
    }

    // Answers a friend's location request; fire and forget
    public static void replyGetLocation(String friendUserName, String requestCode, boolean agree) {
        AppExecutors.runNetworkIO(() -> service().replyGetLocation(new ReplyLocationDto(friendUserName, requestCode, agree)));
    }

    // Posts IsCityFreeEvent with a non-null answer (code -1 when the call failed)
    public static void isCityFree(String city) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Boolean> response = service().isCityFree(new CityDto(city));
            if (response == null) {
                response = new DataResponse<>();
                response.setCode(-1).setMessage("网络错误");
            }
            EventBus.getDefault().post(new IsCityFreeEvent(response));
        });
    }

    // Uploads my location; fire and forget
    public static void addLocation(AddLocationDto dto) {
        AppExecutors.runNetworkIO(() -> service().addLocation(dto));
    }

    // Posts the friend's last LocationHistory; an empty one (no position) when there is none
    public static void lastLocation(LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationHistory> response = service().lastLocation(dto);
            LocationHistory history = response != null && response.success() && response.getData() != null
                    ? response.getData() : new LocationHistory();
            EventBus.getDefault().post(history);
        });
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
