/*
 * Runs the VIP purchase screen: it loads the product list, takes payment by Alipay or WeChat, and
 * then polls the server until the order settles. Button clicks go through pay(), which checks the
 * network and the agreement box and then hands the selected product to PayInterface.pay. Results
 * come back on the main thread as EventBus events: a product list, then a PayEvent carrying the
 * order number, which starts a background polling loop. That loop ends with a PayResultEvent,
 * whose dialog closes the screen with RESULT_OK. The polling flag is shared between the UI thread
 * and the network thread.
 */
package com.yd.pdwrj.activity;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lxbdzx.bdzx.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.dialog.AgreementDialog;
import com.yd.pdwrj.adapter.ProductAdapter;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.bean.eventbus.PayEvent;
import com.yd.pdwrj.bean.eventbus.PayResultEvent;
import com.yd.pdwrj.net.PayDao;
import com.yd.pdwrj.net.interfaceManager.PayInterface;
import com.yd.pdwrj.net.net.AppExecutors;
import com.yd.pdwrj.net.net.BaseDto;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.OrderStatusDto;
import com.yd.pdwrj.net.net.common.vo.LoginVO;
import com.yd.pdwrj.net.net.common.vo.OrderVO;
import com.yd.pdwrj.net.net.common.vo.ProductVO;
import com.yd.pdwrj.net.net.common.vo.UserFeatureVO;
import com.yd.pdwrj.net.net.constants.PayTypeEnum;
import com.yd.pdwrj.util.NetworkUtils;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own click handler, as the product adapter's listener and as the WeChat SDK event
 * handler that handleIntent is given in initWxApi.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, ProductAdapter.OnProductListener, IWXAPIEventHandler {
    private AppCompatEditText    phoneInput;
    private RecyclerView         recycler;
    private View                 alipayButton;
    private View                 wxPayButton;
    private View                 payTipView;
    private CheckBox             agreeCheck;
    private IWXAPI               wxApi;
    private ProductAdapter       productAdapter;
    /**
     * Set by onClick just before pay(), which maps true to ALIPAY_APP and false to WXPAY_APP.
     */
    private boolean              alipaySelected;
    /**
     * Written on the main thread by startPolling and onDestroy, and read and cleared on the
     * network thread in pollOrderStatus; the atomic makes a change on one thread visible to the
     * other.
     */
    private final AtomicBoolean polling = new AtomicBoolean();

    /**
     * Blocks its thread, so it is only started through AppExecutors.runNetworkIO. PENDING waits 3
     * s and asks again. PAID, REFUNDED and CLOSED clear the flag and post exactly one
     * PayResultEvent. Any other status loops again at once. The loop also stops when onDestroy
     * clears the flag, but only after the request or sleep in progress returns.
     */
    private void pollOrderStatus(String orderNo) {
        CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);
        while (polling.get()) {
            DataResponse<OrderVO> response = service.orderStatus(new OrderStatusDto(orderNo));
            // A null answer (no network) is queried again, as a failed one is.
            if (response != null && response.success()) {
                switch (response.getData().getPayStatus()) {
                    case PENDING:
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException exception) {
                            exception.printStackTrace();
                        }
                        break;
                    case PAID:
                        // Cleared first, so the loop exits after this pass even though the
                        // features request below may take a while.
                        polling.set(false);
                        DataResponse<List<UserFeatureVO>> featuresResponse = service.userFeatures(new BaseDto());
                        if (featuresResponse != null && featuresResponse.success()) {
                            // Read-modify-write of the cached login data, so the newly bought
                            // features are kept for later reads of CacheUtils.getLoginData().
                            LoginVO localData = CacheUtils.getLoginData();
                            localData.setUserFeatures(featuresResponse.getData());
                            CacheUtils.setLoginData(localData);
                            EventBus.getDefault().post(new PayResultEvent().setSucces(true));
                        } else {
                            // Payment went through but the features could not be refreshed, so
                            // this is reported as a failure with an explanatory message.
                            EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("支付成功,获取信息出错,请重启软件"));
                        }
                        break;
                    case REFUNDED:
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("已退款"));
                        break;
                    case CLOSED:
                        polling.set(false);
                        EventBus.getDefault().post(new PayResultEvent().setSucces(false).setResult("交易已关闭"));
                        break;
                    default:
                        break;
                }
            }
        }

    }

    private void openMembershipProtocol(View view) {
        ProtocolActivity.launch(activity, 2);
    }

    private void onAgreeConfirmed(View view) {
        agreeCheck.setChecked(true);
        pay();
    }

    /**
     * Checks run in order: network, then agreement, then product. If the box is unticked, the
     * AgreementDialog's confirm ticks it and calls pay() again, which then passes the check. The
     * payment result is not returned here; it arrives later as a PayEvent.
     */
    private void pay() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!agreeCheck.isChecked()) {
            AgreementDialog dialog = new AgreementDialog(activity);
            dialog.setOnConfirmListener(this::onAgreeConfirmed);
            dialog.show();
            return;
        }
        PayTypeEnum payType = alipaySelected ? PayTypeEnum.ALIPAY_APP : PayTypeEnum.WXPAY_APP;
        // Must be set before PayInterface.pay so the WeChat path uses the API created and
        // registered in initWxApi.
        PayDao.getInstance().setApi(wxApi);
        if (productAdapter != null && productAdapter.getSelectedProduct() != null) {
            // The phone number is passed trimmed; an empty field becomes an empty string.
            PayInterface.pay(this, productAdapter.getSelectedProduct(), payType, phoneInput.getText().toString().trim());
        } else {
            ToastUtils.show(activity, "请选择商品");
        }
    }

    private void updateProductList(List<ProductVO> list) {
        if (productAdapter != null) {
            productAdapter.setProducts(list);
        }
    }

    /**
     * Shown when the product list comes back null or empty. Retry calls loadProducts again, and
     * the dialog cannot be dismissed by back or outside touch.
     */
    private void showProductLoadError() {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity, "温馨提示",
                "商品数据初始化失败，请重试！", "重试");
        builder.setNegativeText("取消");
        builder.show();
        builder.setListener(new MessageDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                loadProducts();
            }
        });
        builder.setCancelable(false);
    }

    /**
     * Whatever the payment outcome, confirming sets RESULT_OK and closes the screen.
     */
    private void showResultDialog(String title, String message) {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity, title, message, "确定");
        builder.show();
        builder.setListener(new MessageDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                PayActivity.this.setResult(RESULT_OK);
                finish();
            }
        });
        builder.setCancelable(false);
    }

    /**
     * The progress dialog is not cancellable and stays up until payResultEvent dismisses it. The
     * flag must be true before the task starts, or the loop would exit at once.
     */
    private void startPolling(String orderNo) {
        showProgress("温馨提示", "正在同步支付数据,请稍后...", false);
        polling.set(true);
        AppExecutors.runNetworkIO(() -> pollOrderStatus(orderNo));
    }

    /**
     * The list is delivered asynchronously to productListEvent.
     */
    private void loadProducts() {
        showLoading();
        PayInterface.getProductList();
    }

    private void initProductAdapter() {
        productAdapter = new ProductAdapter(this, this);
        recycler.setAdapter(productAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * The WeChat button is hidden when wxappId is empty. Alipay is hidden unless disableAlipay is
     * explicitly false, because a missing key defaults to true.
     */
    private void refreshPayChannels() {
        boolean wxappIdEmpty = TextUtils.isEmpty(CacheUtils.getLoginData().getConfig("wxappId", ""));
        wxPayButton.setVisibility(wxappIdEmpty ? View.GONE : View.VISIBLE);
        boolean disableAlipay = CacheUtils.getLoginData().getConfigBoolean("disableAlipay", true);
        alipayButton.setVisibility(disableAlipay ? View.GONE : View.VISIBLE);
    }

    /**
     * The same wxappId is used to create and register the API. handleIntent passes the launching
     * intent with this activity as handler, so onReq and onResp receive the callbacks; they only
     * log.
     */
    private void initWxApi() {
        String wxId = CacheUtils.getLoginData().getConfig("wxappId", "");
        wxApi = WXAPIFactory.createWXAPI(this, wxId);
        wxApi.handleIntent(this.getIntent(), this);
        wxApi.registerApp(wxId);
    }

    /**
     * A non-empty list has its first product preselected and marked checked before it reaches the
     * adapter. For example, a list of three shows the first one ticked. Null or empty shows the
     * retry dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void productListEvent(List<ProductVO> list) {
        if (list != null && list.size() > 0) {
            productAdapter.setSelectedProduct((list.get(0)));
            productAdapter.getSelectedProduct().setChecked(true);
            updateProductList(list);
        } else {
            showProductLoadError();
        }
        dismissProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    /**
     * Order matters here: the bus is registered and the adapter built before loadProducts, since
     * productListEvent dereferences productAdapter and the list event must find a registered
     * subscriber.
     */
    @Override
    protected void initContent() {
        recycler = findViewById(R.id.recycler);
        phoneInput = findViewById(R.id.etPhone);
        alipayButton = findViewById(R.id.btnAlipay);
        wxPayButton = findViewById(R.id.btnWxPay);
        payTipView = findViewById(R.id.tvPayTip);
        agreeCheck = findViewById(R.id.checkbox);

        alipayButton.setOnClickListener(this);
        wxPayButton.setOnClickListener(this);
        findViewById(R.id.ivClear).setOnClickListener(this);
        findViewById(R.id.tvProtocol).setOnClickListener(this::openMembershipProtocol);
        // The add-friend tip is shown only when the config flag is true; a missing key defaults to
        // false.
        boolean showTip = CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false);
        payTipView.setVisibility(showTip ? View.VISIBLE : View.GONE);
        EventBus.getDefault().register(this);
        refreshPayChannels();
        initWxApi();
        initProductAdapter();
        loadProducts();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAlipay:
                alipaySelected = true;
                pay();
                break;
            case R.id.btnWxPay:
                alipaySelected = false;
                pay();
                break;
            case R.id.ivClear:
                finish();
                break;
        }
    }

    /**
     * Clearing the flag lets a running poll end after its current step. Unregistering prevents
     * events from reaching a destroyed activity.
     */
    @Override
    public void onDestroy() {
        polling.set(false);
        PayDao.getInstance().setActivity(null);
        EventBus.getDefault().unregister(this);
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("onReq", "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("onResp", "onResp");
    }

    /**
     * On success, polls the returned order number; on failure, shows the message from the payment
     * layer.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payEvent(PayEvent event) {
        if (event.isSuccesed()) {
            startPolling(event.getOrderNo());
        } else {
            Toast.makeText(activity, event.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null event gets a generic sync-failure message; otherwise the success or failure text
     * decides the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent event) {
        dismissProgress();
        if (event != null) {
            if (event.isSucces()) {
                showResultDialog("温馨提示", "开通VIP成功");
            } else {
                showResultDialog("温馨提示", event.getResult());
            }
        } else {
            showResultDialog("温馨提示", "数据同步失败，请重新登录或者联系客服");
        }
    }

}
