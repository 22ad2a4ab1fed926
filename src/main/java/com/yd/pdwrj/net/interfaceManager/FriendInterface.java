/*
 * Runs the friend API calls on AppExecutors worker threads and posts each outcome to EventBus from
 * that worker thread. Each method builds a fresh service through service(), makes one blocking
 * call and turns the answer into an event. friendList, isNotFriend, deleteFriend and requestFriend
 * always post, putting an empty page or a code -1 answer in place of a failure.
 * requestGetAddFriendList and processRequestTwoWay post only on success.
 */
package com.yd.pdwrj.net.interfaceManager;

import com.yd.pdwrj.bean.JPushBean;
import com.yd.pdwrj.bean.eventbus.GetRequestAddFriendListEvent;
import com.yd.pdwrj.bean.eventbus.ProcessRequestFriendEvent;
import com.yd.pdwrj.net.net.ApiFriendDeleteResponse;
import com.yd.pdwrj.net.net.ApiQueryIsFriendResponse;
import com.yd.pdwrj.net.net.ApiRequestFriendResponse;
import com.yd.pdwrj.net.net.ApiResponse;
import com.yd.pdwrj.net.net.AppExecutors;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.PagedList;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.FriendListDto;
import com.yd.pdwrj.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.yd.pdwrj.net.net.common.dto.RequestFriendDto;
import com.yd.pdwrj.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

/**
 * Friend calls; results come back as EventBus events.
 */
public class FriendInterface {

    // Posts the PagedList<UserVO>; an empty page when the call failed, so the waiting screen
    // still stops loading
    public static void friendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = service().friendList(dto);
            // A failed call and an empty friend list produce the same event, an empty PagedList,
            // so subscribers cannot tell them apart.
            PagedList<UserVO> page = response != null && response.success() && response.getData() != null
                    ? response.getData() : new PagedList<UserVO>();
            EventBus.getDefault().post(page);
        });
    }

    // Pending friend requests to me; posts GetRequestAddFriendListEvent on success only
    public static void requestGetAddFriendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<JPushBean>> response = service().requestGetAddFriendList(dto);
            // On failure nothing is posted, so a subscriber waiting for this event gets no signal.
            if (response != null && response.success() && response.getData() != null) {
                PagedList<JPushBean> page = response.getData();
                EventBus.getDefault().post(new GetRequestAddFriendListEvent(page.getContent(), page.getTotalPages()));
            }
        });
    }

    // Accepts or refuses a request; posts ProcessRequestFriendEvent when the server took it
    public static void processRequestTwoWay(ProcessRequestFriendTwoWayDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().processRequestTwoWay(dto);
            if (response != null && response.success()) {
                EventBus.getDefault().post(new ProcessRequestFriendEvent());
            }
        });
    }

    // Posts ApiQueryIsFriendResponse with the server's code (0 not yet a friend, 101 no user, 102 already a friend)
    public static void isNotFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiQueryIsFriendResponse response = service().isNotFriend(dto);
            // A null answer becomes code -1 "network error", so the subscriber always receives an
            // event. Code -1 is outside the 0/101/102 values the server sends.
            if (response == null) {
                response = new ApiQueryIsFriendResponse();
                response.setCode(-1).setMessage("网络错误");
            }
            EventBus.getDefault().post(response);
        });
    }

    public static void deleteFriend(String userName) {
        AppExecutors.runNetworkIO(() -> {
            ApiFriendDeleteResponse response = service().deleteFriend(new RequestFriendDto().setOtherUserName(userName));
            if (response == null) {
                response = new ApiFriendDeleteResponse();
                response.setCode(-1).setMessage("网络错误");
            }
            EventBus.getDefault().post(response);
        });
    }

    // Sends a friend request; posts ApiRequestFriendResponse
    public static void requestFriend(RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiRequestFriendResponse response = service().requestFriend(dto);
            if (response == null) {
                // Assigning the chained result compiles only because
                // ApiRequestFriendResponse.setCode returns its own type. setMessage returns
                // ApiResponse, so it is called separately.
                response = new ApiRequestFriendResponse().setCode(-1);
                response.setMessage("网络错误");
            }
            EventBus.getDefault().post(response);
        });
    }

    /**
     * The service is fetched from HttpUtils on every call.
     */
    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
