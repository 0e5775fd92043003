/*
 * Shows the floating-ball user panel as a dialog with the current username, a list of coupons
 * built from the couponCenter response, a close button and a switch-account action. Each coupon
 * button calls receive(), which reports the result in a toast and then reloads the whole list, so
 * the buttons follow the server's received flags. Switching account dismisses the panel, logs out
 * through OpenApiManager and opens the login dialog.
 */
package com.melvilia.gamesdk.floating;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.LUA;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 悬浮球面板（用户中心）：账号、可领取的优惠券、切换账号
 */
public class FIA extends BaseDialog {
    /**
     * Container that loadCoupons empties and refills on each successful response.
     */
    private LinearLayout couponLayout;

    public FIA(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_float_panel_layout"));
        ((TextView) findId("username_tv")).setText(DyUserInfo.getUserInfo().getUsername());
        couponLayout = findId("coupon_layout");
        findId("close_iv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findId("switch_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Order matters: the panel closes first, then the session is logged out, and only
                // then does the login dialog open.
                OpenApiManager.getInstance().loginOut();
                LUA.show(getActivity());
            }
        });
        loadCoupons();
    }

    private void loadCoupons() {
        new DyApi().couponCenter(new RequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                // A non-zero code shows "(code)message" and leaves the existing buttons in place.
                if (!JSONUtils.isResponseOK(body)) {
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(body));
                    return;
                }
                // Cleared before rebuilding, so a reload after receive() does not duplicate
                // buttons.
                couponLayout.removeAllViews();
                // Here data is a JSON array, so it is read with optJSONArray; a missing array
                // leaves the list empty.
                JSONArray array = JSONUtils.formatJSONObject(body).optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    final JSONObject coupon = array.optJSONObject(i);
                    // A received value of 1 shows the claimed label and disables the button; any
                    // other value leaves it clickable.
                    boolean received = coupon.optInt("received") == 1;
                    Button button = new Button(getContext());
                    // optDouble prints as a double: name A with amount 5 shows "A  ¥5.0  领取".
                    button.setText(coupon.optString("name") + "  ¥" + coupon.optDouble("amount") + (received ? "  已领取" : "  领取"));
                    button.setEnabled(!received);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // coupon is final per iteration, so each button sends its own id.
                            receive(coupon.optString("id"));
                        }
                    });
                    couponLayout.addView(button);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            }
        });
    }

    private void receive(String couponId) {
        new DyApi().couponReceive(couponId, new RequestCallback<String>() {
            @Override
            public void onSuccess(String body) {
                ToastUtils.showShort(JSONUtils.isResponseOK(body) ? "领取成功" : JSONUtils.getMessageWithCode(body));
                // Reloads after any HTTP reply, even when the server refused, so the buttons match
                // the server's current state.
                loadCoupons();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            }
        });
    }

    public static void show(Activity activity) {
        // Built here but shown only while the activity is not finishing.
        DialogUtils.showDialogSafely(activity, new FIA(activity));
    }
}
