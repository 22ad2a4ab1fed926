/*
 * Declares the server's endpoints for HttpUtils.getService to implement. The method name is posted
 * as the path after "api/", so renaming a method changes the URL it calls. The declared return
 * type is what the answer is parsed into.
 */
package com.yd.pdwrj.net.net.common;

import com.yd.pdwrj.bean.JPushBean;
import com.yd.pdwrj.net.net.ApiFriendDeleteResponse;
import com.yd.pdwrj.net.net.ApiQueryIsFriendResponse;
import com.yd.pdwrj.net.net.ApiRequestFriendResponse;
import com.yd.pdwrj.net.net.ApiResponse;
import com.yd.pdwrj.net.net.BaseDto;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.PagedList;
import com.yd.pdwrj.net.net.common.dto.AddLocationDto;
import com.yd.pdwrj.net.net.common.dto.CityDto;
import com.yd.pdwrj.net.net.common.dto.CreateOrderDto;
import com.yd.pdwrj.net.net.common.dto.DeleteUserBySelfDto;
import com.yd.pdwrj.net.net.common.dto.FriendListDto;
import com.yd.pdwrj.net.net.common.dto.IsUserLocationSharedDto;
import com.yd.pdwrj.net.net.common.dto.LastLocationDto;
import com.yd.pdwrj.net.net.common.dto.LoginDto;
import com.yd.pdwrj.net.net.common.dto.OrderStatusDto;
import com.yd.pdwrj.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.yd.pdwrj.net.net.common.dto.QueryLocationHistoryDto;
import com.yd.pdwrj.net.net.common.dto.RegisterDto;
import com.yd.pdwrj.net.net.common.dto.ReplyLocationDto;
import com.yd.pdwrj.net.net.common.dto.RequestFriendDto;
import com.yd.pdwrj.net.net.common.dto.RequestLocationDto;
import com.yd.pdwrj.net.net.common.dto.SetSharingLocationDto;
import com.yd.pdwrj.net.net.common.dto.SmsDto;
import com.yd.pdwrj.net.net.common.vo.LocationHistory;
import com.yd.pdwrj.net.net.common.vo.LoginVO;
import com.yd.pdwrj.net.net.common.vo.OrderVO;
import com.yd.pdwrj.net.net.common.vo.ProductVO;
import com.yd.pdwrj.net.net.common.vo.UserFeatureVO;
import com.yd.pdwrj.net.net.common.vo.UserVO;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

/**
 * The server's endpoints, one method each (see HttpUtils.getService). The blocking methods
 * return null when the call fails; run them off the main thread.
 */
public interface CommonApiService {

    /**
     * Takes no argument, so it posts an empty JSON object. The answer's data is a flat map of text
     * keys to text values.
     */
    DataResponse<Map<String, String>> config();

    ApiResponse sendSms(SmsDto dto);

    ApiResponse register(RegisterDto dto);

    DataResponse<LoginVO> registerLogin(LoginDto dto);

    DataResponse<LoginVO> login(LoginDto dto);

    /**
     * Takes no argument, so the body is an empty JSON object.
     */
    ApiResponse newDeviceUser();

    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);

    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);

    /**
     * Takes the same FriendListDto as requestGetAddFriendList, but its pages hold UserVO instead
     * of JPushBean.
     */
    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    DataResponse<PagedList<JPushBean>> requestGetAddFriendList(FriendListDto dto);

    /**
     * The answer is parsed into ApiRequestFriendResponse, not DataResponse. Changing the return
     * type changes how the answer is read.
     */
    ApiRequestFriendResponse requestFriend(RequestFriendDto dto);

    /**
     * Takes the same RequestFriendDto as requestFriend and deleteFriend, but reads the answer as
     * ApiQueryIsFriendResponse.
     */
    ApiQueryIsFriendResponse isNotFriend(RequestFriendDto dto);

    ApiResponse processRequestTwoWay(ProcessRequestFriendTwoWayDto dto);

    ApiFriendDeleteResponse deleteFriend(RequestFriendDto dto);

    /**
     * The answer's data is a Boolean. Callers should handle a null data value as well as true and
     * false.
     */
    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    ApiResponse requestGetLocation(RequestLocationDto dto);

    ApiResponse replyGetLocation(ReplyLocationDto dto);

    /**
     * Like isUserLocationShared, this reads a Boolean from data, here keyed by city name.
     */
    DataResponse<Boolean> isCityFree(CityDto dto);

    ApiResponse addLocation(AddLocationDto dto);

    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    /**
     * Blocking form of the history endpoint. historyRx posts the same body and is parsed into the
     * same type.
     */
    DataResponse<PagedList<LocationHistory>> history(QueryLocationHistoryDto dto);

    // Same endpoint as history, run when subscribed
    Observable<DataResponse<PagedList<LocationHistory>>> historyRx(QueryLocationHistoryDto dto);

    /**
     * Takes no argument. The answer's data is the whole product list, not a page.
     */
    DataResponse<List<ProductVO>> getProductList();

    DataResponse<OrderVO> createOrder(CreateOrderDto dto);

    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);
}
