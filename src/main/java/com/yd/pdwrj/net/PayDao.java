/*
 * Pays a server-created order through WeChat or the Alipay SDK and reports the result as a
 * PayEvent on EventBus. PayInterface first stores the Activity and then calls pay on a worker
 * thread. The WeChat API object must be set through setApi beforehand. pay picks the channel from
 * payType. Each channel checks its prerequisites and then calls post exactly once. The message is
 * empty on success and gives the reason otherwise.
 */
package com.yd.pdwrj.net;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yd.pdwrj.bean.eventbus.PayEvent;
import com.yd.pdwrj.net.net.common.vo.OrderVO;
import com.yd.pdwrj.net.net.constants.PayTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a server-created order to the payment SDK and posts a PayEvent with the outcome.
 * A successful PayEvent only starts the order polling in PayActivity; the server's order status
 * decides whether the purchase is paid.
 */
public class PayDao {
    private static final PayDao INSTANCE = new PayDao();

    /**
     * Volatile because the setters run on the UI thread while pay reads these fields on a network
     * worker thread.
     */
    private volatile IWXAPI api;
    private volatile Activity activity;

    private PayDao() {
    }

    public static PayDao getInstance() {
        return INSTANCE;
    }

    public void setApi(IWXAPI api) {
        this.api = api;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blocking (the Alipay SDK call waits for the user); run it on a worker thread.
     */
    public void pay(OrderVO order, PayTypeEnum payType) {
        // A null param map becomes empty, so every key lookup returns null. On the Alipay path
        // this ends in the generic failure event.
        Map<String, String> params = order.getPayParams() == null ? new HashMap<String, String>() : order.getPayParams();
        if (payType == PayTypeEnum.WXPAY_APP) {
            payByWx(order.getOrderNo(), params);
        } else {
            payByAlipay(order.getOrderNo(), params);
        }
    }

    // payParams keys are named after the PayReq fields
    private void payByWx(String orderNo, Map<String, String> params) {
        // Read into a local once, so a concurrent setApi cannot change the instance between the
        // check and sendReq.
        IWXAPI wxApi = api;
        if (wxApi == null || !wxApi.isWXAppInstalled()) {
            post(false, orderNo, "未安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = params.get("appId");
        req.partnerId = params.get("partnerId");
        req.prepayId = params.get("prepayId");
        req.nonceStr = params.get("nonceStr");
        req.timeStamp = params.get("timeStamp");
        req.packageValue = params.get("packageValue");
        req.sign = params.get("sign");
        // A true result only means WeChat accepted the request. The success event starts order
        // polling and does not confirm payment.
        if (wxApi.sendReq(req)) {
            post(true, orderNo, "");
        } else {
            post(false, orderNo, "调起微信支付失败");
        }
    }

    private void payByAlipay(String orderNo, Map<String, String> params) {
        Activity payActivity = activity;
        String orderInfo = params.get("orderStr");
        if (payActivity == null || TextUtils.isEmpty(orderInfo)) {
            post(false, orderNo, "支付失败");
            return;
        }
        // payV2 blocks until the user finishes in the Alipay UI. The true flag asks the SDK to
        // show its loading view.
        Map<String, String> result = new PayTask(payActivity).payV2(orderInfo, true);
        String status = result == null ? null : result.get("resultStatus");
        // "9000" is posted as success and "6001" as a cancel. Any other status, or a null result,
        // falls to the memo branch.
        if ("9000".equals(status)) {
            post(true, orderNo, "");
        } else if ("6001".equals(status)) {
            post(false, orderNo, "支付已取消");
        } else {
            String memo = result == null ? null : result.get("memo");
            // Uses the SDK's memo when it is non-empty, otherwise a generic failure text.
            post(false, orderNo, TextUtils.isEmpty(memo) ? "支付失败" : memo);
        }
    }

    private void post(boolean success, String orderNo, String msg) {
        EventBus.getDefault().post(new PayEvent(success, orderNo, msg));
    }
}
