/*
 * Lists the signed-in user's friends in a paged, pull-to-refresh list and handles their actions:
 * locating yourself, checking that a friend shares location before asking to see it, deleting a
 * friend and adding one. Requests go out through FriendInterface, LocationInterface and a direct
 * API call. Results reach EventBus subscribers that run on the main thread: a page of friends, a
 * delete response and two friend-request events that reload the list. pageIndex and loadMode carry
 * the paging state from each request to the page handler, which either replaces the adapter's list
 * or appends to it.
 */
package com.yd.pdwrj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yd.pdwrj.dialog.FriendRequestDialog;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.activity.LocationActivity;
import com.yd.pdwrj.activity.PayActivity;
import com.yd.pdwrj.adapter.FriendAdapter;
import com.yd.pdwrj.base.BaseFragment;
import com.yd.pdwrj.bean.eventbus.ProcessRequestFriendEvent;
import com.yd.pdwrj.bean.eventbus.RequestFriendEvent;
import com.yd.pdwrj.net.interfaceManager.FriendInterface;
import com.yd.pdwrj.net.interfaceManager.LocationInterface;
import com.yd.pdwrj.net.net.ApiFriendDeleteResponse;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.PagedList;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.FriendListDto;
import com.yd.pdwrj.net.net.common.dto.IsUserLocationSharedDto;
import com.yd.pdwrj.net.net.common.vo.UserVO;
import com.yd.pdwrj.util.AccountUtils;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FriendFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private FriendAdapter friendAdapter;
    private RecyclerView recyclerView;
    private View simulationView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Zero-based index of the page last requested; reload resets it to 0 and onLoadMore advances
     * it.
     */
    private int pageIndex = 0;
    /**
     * firstPage and nextPage are the two values loadMode takes; the page handler replaces the list
     * only when loadMode equals firstPage.
     */
    private int firstPage = 0;
    private int nextPage = 1;
    private int loadMode = firstPage;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // Registered before loadFriendList so the subscriber can receive the page that call
        // requests.
        EventBus.getDefault().register(this);
        initViews(view);
        loadFriendList();
        return view;
    }

    /**
     * 打开我的位置
     */
    private void openMyLocation() {
        // Opens the location screen for the logged-in user's own account with last argument 0; the
        // simulation entry in onClick passes 1.
        LocationActivity.start(context, CacheUtils.getLoginData().getUserName(), "我自己", 0);
    }

    /**
     * Asks for confirmation before calling FriendInterface.deleteFriend; the list itself changes
     * only when the delete-response subscriber reloads it.
     */
    private void confirmDeleteFriend(String ownerUserName) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context, "提示", "是否删除该朋友？\n删除后将无法监测他的数据！", "是");
        builder.setNegativeText("否");
        builder.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                //确认删除朋友
                FriendInterface.deleteFriend(ownerUserName);
            }
        });
        builder.show(false);
    }

    /**
     * Both friend-request events reload the list from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processRequestFriendEvent(ProcessRequestFriendEvent event) {
        reload();
    }

    /**
     * Shows progress, then runs the blocking share check on a new thread. The result comes back
     * through onLocationShareChecked, which calls the callback only if the friend shares location.
     */
    private void fetchSharedLocation(String userName, HomeFragment.ResultCallback callback) {
        showLoading();
        new Thread(() -> queryLocationShared(userName, callback)).start();
    }

    private void showAddFriendDialog() {
        // Users without VIP go to the payment screen instead of the friend-request dialog.
        if (!AccountUtils.isVip()) {
            startActivity(new Intent(context, PayActivity.class));
        } else {
            FriendRequestDialog friendRequestDialog = new FriendRequestDialog(context);
            friendRequestDialog.show();
        }
    }


    /**
     * Shows progress and requests page pageIndex. loadMode must already be set, because the page
     * handler reads it to choose between replacing and appending.
     */
    private void loadFriendList() {
        showLoading();
        FriendInterface.friendList(new FriendListDto().setPageIndex(pageIndex));
    }

    /**
     * Runs on the main thread with the share-check result. A null response is a failed call, an
     * unsuccessful one shows its server message, true confirms through the callback, and false
     * explains that the friend has turned off location data.
     */
    private void onLocationShareChecked(DataResponse<Boolean> response, HomeFragment.ResultCallback callback) {
        dismissProgress();
        if (response == null) {
            ToastUtils.show("请求失败，请重试");
        } else if (!response.success()) {
            ToastUtils.show(response.getMessage());
        } else if (response.getData()) {
            callback.onConfirmed();
        } else {
            new MessageDialog.Builder(context, "无法查询数据",
                    "对方已关闭位置数据，无法查看好友的位置",
                    "知道了").show(false);
        }
    }

    /**
     * Synchronous network call, so it must run off the main thread, as fetchSharedLocation
     * arranges; the response is handed back through runOnUiThread.
     */
    private void queryLocationShared(final String userName,
                                     final HomeFragment.ResultCallback callback) {
        final DataResponse<Boolean> response = HttpUtils.getInstance()
                .getService(CommonApiService.class)
                .isUserLocationShared(new IsUserLocationSharedDto(userName));
        runOnUiThread(() -> onLocationShareChecked(response, callback));
    }

    /**
     * Reached only from the share check's callback. It asks the user before sending a location
     * request to the friend through LocationInterface.
     */
    private void requestLocation(String userName) {
        MessageDialog.Builder builder = new MessageDialog.Builder(context, "温馨提示",
                "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送");
        builder.setNegativeText("取消");
        builder.build();
        builder.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                LocationInterface.requestGetLocation(userName, 0);
            }
        });
        builder.show(false);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> data) {
        dismissProgress();
        //数据回来了
        if (data != null) {
            // Load more stays enabled while pageIndex is below the last zero-based page: with 3
            // total pages it is on after pages 0 and 1 and off after page 2.
            refreshLayout.setEnableLoadMore(pageIndex < data.getTotalPages() - 1);
            // The first page replaces the list. A later page is appended, and only the inserted
            // range is notified. For example, the self row and 20 friends plus 10 new ones notify
            // positions 21 to 30.
            if (loadMode == firstPage) {
                friendAdapter.setFriends(data.getContent());
                refreshLayout.finishRefresh();
            } else {
                int oldSize = friendAdapter.getItemCount();
                friendAdapter.getFriends().addAll(data.getContent());
                int newSize = friendAdapter.getItemCount();
                friendAdapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
                refreshLayout.finishLoadMore();
            }
        }
        // A count below 2 means no friends beyond the self row, so the simulation placeholder is
        // shown in place of the list.
        simulationView.setVisibility(friendAdapter.getItemCount() < 2 ?
                View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(friendAdapter.getItemCount() < 2 ?
                View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Marks the next result as an append before requesting the following page.
        loadMode = nextPage;
        pageIndex++;
        loadFriendList();
    }

    /**
     * Resets to the first page so the next result replaces the whole list; pull-to-refresh, the
     * request events and successful deletes all use it.
     */
    public void reload() {
        loadMode = firstPage;
        pageIndex = 0;
        loadFriendList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reload();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteFriend(ApiFriendDeleteResponse response) {
        // Success reloads from the first page; failure leaves the list unchanged and shows the
        // server message.
        if (response.success()) {
            ToastUtils.show("删除好友成功");
            reload();
        } else {
            ToastUtils.show(context, response.getMessage());
            //不再分发给其他订阅者
            EventBus.getDefault().cancelEventDelivery(response);
        }
    }

    /**
     * Shows the account name, builds the adapter with its action listener and wires the click and
     * refresh listeners. Locating a friend checks sharing first and then asks to send a request;
     * locating yourself opens your own location.
     */
    public void initViews(View v) {
        TextView textView = v.findViewById(R.id.tvPhone);
        textView.setText(CacheUtils.getLoginData().getUserName());

        simulationView = v.findViewById(R.id.simulation);

        recyclerView = v.findViewById(R.id.recycler);
        LinearLayout addMoreFriendContainer = v.findViewById(R.id.addContainer);
        refreshLayout = v.findViewById(R.id.swipeToLoadLayout);
        friendAdapter = new FriendAdapter(context);
        friendAdapter.setListener(new FriendAdapter.OnFriendActionListener() {
            @Override
            public void onFriendLocate(String friendUserName, String friendName) {
                // The lambda runs only when the share check reports that the friend shares
                // location.
                fetchSharedLocation(friendUserName, () -> locateFriend(friendUserName));
            }

            @Override
            public void onSelfLocate(String friendUserName, String friendName) {
                openMyLocation();
            }

            @Override
            public void onFriendDelete(String friendUserName, String friendName) {
                confirmDeleteFriend(friendUserName);
            }

            private void locateFriend(String friendUserName) {
                requestLocation(friendUserName);
            }
        });

        recyclerView.setAdapter(friendAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addMoreFriendContainer.setOnClickListener(this);
        v.findViewById(R.id.ivReturn).setOnClickListener(this);
        v.findViewById(R.id.location).setOnClickListener(this);
        v.findViewById(R.id.locationSimulation).setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.addContainer:
                // When the dw_show_addfriend_tip config flag is off, users without VIP skip the
                // tip and go straight to showAddFriendDialog, which sends them to payment.
                // Everyone else first sees the tip and continues on confirm.
                if (!CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip",
                        false) && !AccountUtils.isVip()) {
                    showAddFriendDialog();
                    break;
                }
                MessageDialog.Builder builder = new MessageDialog.Builder(
                        context, "温馨提示", "获取好友位置时，需先申请添加对方为好友，对方同意后您将获取对方的地理位置、轨迹等信息，用户守护和共享位置\n需用户双方均安装该APP或付费才可提供定位服务",
                        "确认");
                builder.setNegativeText("取消");
                builder.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showAddFriendDialog();
                    }
                });
                builder.show(false);
                break;
            case R.id.ivReturn:
                getActivity().finish();
                break;
            case R.id.location:
                openMyLocation();
                break;
            case R.id.locationSimulation:
                // Opens a sample number in simulation mode, with last argument 1.
                LocationActivity.start(context, "159****1100", "模拟体验", 1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreateView, so the subscribers stop receiving events after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
