/*
 * Feeds a list of phone numbers into a ListView with one plain text row each. Rows show the masked
 * number, and a tap passes the row index and the unmasked number to the listener.
 */
package com.melvilia.gamesdk.c.utils.mob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvilia.gamesdk.c.utils.CommonUtils;

import java.util.List;

/**
 * 本机用过的手机号
 */
public class MobAdapter extends BaseAdapter {

    /**
     * Receives the row index and the raw phone string.
     */
    public interface OnAccountListener {
        void onClickItemListener(int pos, String phone);
    }

    private Context context;
    private List<String> phones;
    /**
     * Package-private so MobPop can set it; while it is null, taps do nothing.
     */
    OnAccountListener listener;

    public MobAdapter(Context context, List<String> phones) {
        this.context = context;
        this.phones = phones;
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused row is cast straight to TextView, which holds because every row is inflated
        // from simple_list_item_1.
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        // Only the displayed text is masked; phones still holds the full numbers.
        view.setText(CommonUtils.getPhoneNumWith4Star(phones.get(position)));
        // A new listener is set on every bind, so a recycled row reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickItemListener(position, phones.get(position));
                }
            }
        });
        return view;
    }
}
