/*
 * Dialog that loads the coupons usable for one payment amount, lets the user pick some, and writes
 * the chosen IDs back into the caller's `DyPayInfo`. That object is shared and mutated, not
 * copied. `onCreate` inflates the layout, wires the listeners in `initView`, then `initData`
 * creates the adapter and starts the coupon request. The request result decides the confirm
 * button's role: with coupons it says "确定" and saves the selection; with none, or on any failure,
 * it says "去领券" and leads to the other screen. Selection state lives on each `CouponInfo` in
 * `couponList`, which the adapter also reads.
 */
package com.melvilia.gamesdk.p.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.api.DyApi;
import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.floating.FIA;
import com.melvilia.gamesdk.openapi.DyPayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CLD extends BaseDialog {

    /**
     * The same list instance is given to the adapter, so it must be mutated in place (clear/add)
     * and never reassigned, or the adapter would keep showing the old list.
     */
    private List<CouponInfo> couponList = new ArrayList<>();
    private ImageView backIv;
    private ListView listView;
    private CLDAdp couponAdapter;
    private View emptyView;
    private TextView confirmTv;
    private DyPayInfo dyPayInfo;

    public CLD(Activity context, DyPayInfo dyPayInfo) {
        super(context);
        this.dyPayInfo = dyPayInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getLayoutId(getApplicationContext(), "dy_coupon_list_layout"));
        initView();
        initData();
    }

    private void initView() {
        backIv = findId("back_iv");
        listView = findId("list_view");
        emptyView = findId("empty_layout");
        confirmTv = findId("confirm_tv");

        // With coupons loaded the button hands the selected ones to the payment and closes the
        // dialog; with none it closes and opens the coupon screen instead.
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponList.size() > 0) {
                    List<String> couponIds = new ArrayList<>();
                    for (CouponInfo couponInfo : couponList) {
                        if (couponInfo.isSelect()) {
                            couponIds.add(couponInfo.getCouponId());
                        }
                    }
                    // An empty selection stores an empty string; several coupons are stored as
                    // "id1,id2". The IDs are only saved here, so backing out via `back_iv` leaves
                    // the previous `couponIds` untouched.
                    dyPayInfo.setCouponIds(TextUtils.join(",", couponIds));
                    CLD.this.dismiss();
                } else {
                    CLD.this.dismiss();
                    FIA.show(getActivity());
                }
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLD.this.dismiss();
            }
        });

        // 列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CouponInfo couponInfo = couponList.get(position);
                // A coupon whose minimum recharge times 100 exceeds the amount cannot be toggled.
                // For example, mini_recharge 6.0 gives 600, so an amount of 500 ignores the tap. A
                // missing mini_recharge parses as NaN, the comparison is false, and the coupon
                // stays selectable.
                if (dyPayInfo.getAmount() < couponInfo.getMiniRecharge() * 100) {
                    return;
                }

                for (int i = 0; i < couponList.size(); i++) {
                    CouponInfo cInfo = couponList.get(i);
                    if (position == i) {
                        cInfo.setSelect(!cInfo.isSelect());
                    } else {
                        // 选中可叠加的不取消
                        if (!(cInfo.getOverlay() == 1 && cInfo.isSelect() && couponInfo.getOverlay() == cInfo.getOverlay())) {
                            cInfo.setSelect(false);
                        }
                    }
                }
                couponAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        // Clearing before building the adapter keeps a re-run of `onCreate` from appending a
        // second copy of the coupons.
        couponList.clear();
        // The adapter receives the payment amount too, separately from the click check above.
        couponAdapter = new CLDAdp(getContext(), couponList, dyPayInfo.getAmount());
        listView.setAdapter(couponAdapter);
        getCouponList();
    }

    private void getCouponList() {
        // Every path through the callback hides the loading indicator again.
        LoadingUtil.showLoading(getActivity());
        DyApi api = new DyApi();
        api.couponList(dyPayInfo.getAmount(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String dataBody) {
                LoadingUtil.hideLoading();
                if (JSONUtils.isResponseOK(dataBody)) {
                    JSONObject jsonObject = JSONUtils.formatJSONObject(dataBody);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Missing keys fall back to the `org.json` defaults: "" for strings, 0
                            // for ints and longs, and NaN for doubles.
                            JSONObject object = jsonArray.optJSONObject(i);
                            CouponInfo couponInfo = new CouponInfo();
                            couponInfo.setCouponId(object.optString("id"));
                            couponInfo.setName(object.optString("name"));
                            couponInfo.setAmount(object.optDouble("amount"));
                            couponInfo.setBalance(object.optDouble("balance"));
                            couponInfo.setStartTime(object.optLong("start_time"));
                            couponInfo.setEndTime(object.optLong("end_time"));
                            couponInfo.setMiniRecharge(object.optDouble("mini_recharge"));
                            couponInfo.setOverlay(object.optInt("overlay"));
                            couponInfo.setSplit(object.optInt("split"));
                            couponInfo.setStatus(object.optInt("status"));
                            couponInfo.setRestTime(object.optInt("rest_time"));
                            couponList.add(couponInfo);
                        }
                        couponAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        confirmTv.setText("确定");
                    } else {
                        // The list stays empty here, so the confirm handler takes its else branch;
                        // the button text "去领券" matches that behaviour.
                        emptyView.setVisibility(View.VISIBLE);
                        confirmTv.setText("去领券");
                    }
                } else {
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(dataBody));
                    emptyView.setVisibility(View.VISIBLE);
                    confirmTv.setText("去领券");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtil.hideLoading();
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
                emptyView.setVisibility(View.VISIBLE);
                confirmTv.setText("去领券");
            }
        });
    }

    /**
     * Entry point for callers; the `DyPayInfo` passed in is the object whose `couponIds` the
     * confirm button overwrites.
     */
    public static void show(Activity context, DyPayInfo dyPayInfo) {
        CLD couponListDialog = new CLD(context, dyPayInfo);
        DialogUtils.showDialogSafely(context, couponListDialog);
    }
}
