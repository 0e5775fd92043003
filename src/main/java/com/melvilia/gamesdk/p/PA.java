/*
 * Shows a payment dialog for one DyPayInfo with its product name, price, a coupon entry, an Alipay
 * button and a close button. Tapping Alipay asks the server for an order through DyApi, hands the
 * returned order_string to AliPayApi, and forwards each Alipay result to OpenApiManager. The
 * dialog closes itself in two cases: a successful payment, or the close button, which instead
 * reports a cancelled Alipay payment.
 */
package com.melvilia.gamesdk.p;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.p.alipay.AliPayApi;
import com.melvilia.gamesdk.p.coupon.CLD;

/**
 * 支付页：商品、金额、优惠券入口、支付宝支付；关闭即取消支付
 */
public class PA extends BaseDialog {
    /**
     * Order being paid. It is read for display, passed to CLD, and sent to both the order request
     * and AliPayApi.
     */
    private DyPayInfo dyPayInfo;

    public PA(Activity activity, DyPayInfo dyPayInfo) {
        super(activity);
        this.dyPayInfo = dyPayInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_pay_layout"));
        // The back key and outside taps cannot close the dialog, so the game only hears of a
        // cancel through the close button below.
        setCancelable(false);
        ((TextView) findId("product_tv")).setText(dyPayInfo.getProductName());
        ((TextView) findId("amount_tv")).setText(String.format("¥%.2f", dyPayInfo.getAmount() / 100.0));
        findId("coupon_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CLD with the activity and the same order; this dialog is not dismissed.
                CLD.show(getActivity(), dyPayInfo);
            }
        });
        findId("alipay_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay();
            }
        });
        findId("close_iv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closing without paying is reported to the game as a cancelled Alipay payment.
                OpenApiManager.getInstance().cancelPayCallback(PAY_TYPE.ALIPAY);
            }
        });
    }

    /**
     * Requests a pay order on the alipay channel, then launches Alipay with it. The loading
     * indicator is hidden on every server outcome, and failures leave the dialog open for another
     * try.
     */
    private void alipay() {
        LoadingUtil.showLoading(getActivity());
        new DyApi().reqPayOrder(dyPayInfo, "alipay", new RequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                LoadingUtil.hideLoading();
                // A server-side rejection shows its message with code and stops before Alipay is
                // launched.
                if (!JSONUtils.isResponseOK(body)) {
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(body));
                    return;
                }
                // order_string is read from the response's data object. A missing key gives an
                // empty string from optString, which is still passed on to AliPayApi.
                String orderString = JSONUtils.formatJSONObjectWithData(body).optString("order_string");
                AliPayApi.getInstance().pay(getActivity(), dyPayInfo, orderString, new OnPayCallback() {
                    @Override
                    public void onPayCallback(PAY_TYPE payType, String result) {
                        // Only a successful result closes the dialog; any other result keeps it
                        // showing so the user can retry or close it.
                        if (JSONUtils.isResponseOK(result)) {
                            dismiss();
                        }
                        // Forwarded for every result, success or not, so the game learns the
                        // outcome of each Alipay attempt.
                        OpenApiManager.getInstance().onPayCallback(payType, result);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures only show a toast; nothing is reported to the game here.
                LoadingUtil.hideLoading();
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            }
        });
    }

    /**
     * Builds a new dialog for the given order and shows it through DialogUtils.
     */
    public static void launch(Activity activity, DyPayInfo dyPayInfo) {
        DialogUtils.showDialogSafely(activity, new PA(activity, dyPayInfo));
    }
}
