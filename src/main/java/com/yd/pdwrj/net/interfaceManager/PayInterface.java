/*
 * Loads the product list and drives a purchase. pay stores the Activity in PayDao on the caller's
 * thread and then creates the order on a worker thread. After that, PayDao pays on that same
 * thread, and the outcome comes back as a PayEvent either way.
 */
package com.yd.pdwrj.net.interfaceManager;

import android.app.Activity;

import com.yd.pdwrj.bean.eventbus.PayEvent;
import com.yd.pdwrj.net.PayDao;
import com.yd.pdwrj.net.net.AppExecutors;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.CreateOrderDto;
import com.yd.pdwrj.net.net.common.vo.OrderVO;
import com.yd.pdwrj.net.net.common.vo.ProductVO;
import com.yd.pdwrj.net.net.constants.PayTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Products and payment.
 */
public class PayInterface {

    // Posts the List<ProductVO>; empty when the call failed
    public static void getProductList() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> response = service().getProductList();
            List<ProductVO> list = response != null && response.success() && response.getData() != null
                    ? response.getData() : new ArrayList<ProductVO>();
            EventBus.getDefault().post(list);
        });
    }

    /**
     * Creates the order on the server, then PayDao pays it with the chosen channel and posts
     * PayEvent. A failed order posts PayEvent(false) with the reason.
     */
    public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String phone) {
        // Set before the worker starts, because PayDao's Alipay path needs the Activity to run
        // PayTask.
        PayDao.getInstance().setActivity(activity);
        AppExecutors.runNetworkIO(() -> {
            DataResponse<OrderVO> response = service().createOrder(new CreateOrderDto(product.getId(), payType, phone));
            if (response == null || !response.success() || response.getData() == null) {
                String msg = response == null ? "网络错误" : response.getMessage();
                // No order exists, so the order number is null. An empty server message falls back
                // to the "order creation failed" text.
                EventBus.getDefault().post(new PayEvent(false, null, msg.isEmpty() ? "创建订单失败" : msg));
                return;
            }
            // Blocking; this worker thread waits while the user completes the payment.
            PayDao.getInstance().pay(response.getData(), payType);
        });
    }

    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }
}
