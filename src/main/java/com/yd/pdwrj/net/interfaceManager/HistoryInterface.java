/*
 * Fetches one page of location history on a worker thread and posts its content list to EventBus.
 * A failed call posts an empty list.
 */
package com.yd.pdwrj.net.interfaceManager;

import com.yd.pdwrj.net.net.AppExecutors;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.PagedList;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.QueryLocationHistoryDto;
import com.yd.pdwrj.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Location history calls.
 */
public class HistoryInterface {

    // Posts the day's List<LocationHistory>; empty when the call failed
    public static void history(QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<LocationHistory>> response = HttpUtils.getInstance()
                    .getService(CommonApiService.class).history(dto);
            // Generic types are erased at run time, so subscribers see only a List and not its
            // element type.
            List<LocationHistory> list = response != null && response.success() && response.getData() != null
                    ? response.getData().getContent() : new ArrayList<LocationHistory>();
            EventBus.getDefault().post(list);
        });
    }
}
