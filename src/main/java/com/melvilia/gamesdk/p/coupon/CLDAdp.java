/*
 * Turns a coupon list into multiple-choice rows for a list view. Each row shows the coupon's name,
 * value and minimum recharge. Its check mark comes from the coupon's select flag, and it is drawn
 * gray when the order amount is below that minimum.
 */
package com.melvilia.gamesdk.p.coupon;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * 优惠券列表：金额不到最低充值的券置灰
 */
public class CLDAdp extends BaseAdapter {
    private Context context;
    private List<CouponInfo> list;
    /**
     * Order amount in hundredths, compared with miniRecharge scaled by 100.
     */
    private int amount;

    public CLDAdp(Context context, List<CouponInfo> list, int amount) {
        this.context = context;
        this.list = list;
        this.amount = amount;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as a CheckedTextView; otherwise a platform multiple-choice row
        // is inflated.
        CheckedTextView view = convertView != null ? (CheckedTextView) convertView
                : (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_multiple_choice, null);
        CouponInfo info = list.get(position);
        view.setText(info.getName() + "  ¥" + info.getAmount() + "  满" + info.getMiniRecharge() + "元可用");
        view.setChecked(info.isSelect());
        // Worked example: amount 1999 with miniRecharge 20 gives 1999 < 2000, so the row is gray;
        // amount 2000 gives black.
        view.setTextColor(amount < info.getMiniRecharge() * 100 ? Color.GRAY : Color.BLACK);
        return view;
    }
}
