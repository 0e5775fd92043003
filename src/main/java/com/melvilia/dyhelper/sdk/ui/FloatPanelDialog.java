/*
 * Builds the helper panel from state held by OpenHelper: the currency unit from its config and the
 * rules from rulesJsonString, parsed each time the dialog is created. Rows are added to
 * rulesLayout once in onCreate and are never rebuilt; the refresh button records an event and
 * requests an award without reloading the list.
 */
package com.melvilia.dyhelper.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvilia.dyhelper.sdk.OpenHelper;
import com.melvilia.dyhelper.sdk.api.EventApi;
import com.melvilia.dyhelper.sdk.base.BaseDialog;
import com.melvilia.dyhelper.sdk.utils.DialogSafeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小助手面板：列出任务规则和奖励，可刷新领奖、关闭
 */
public class FloatPanelDialog extends BaseDialog {
    /**
     * Assigned in onCreate; null until the dialog is first shown.
     */
    public LinearLayout rulesLayout;

    public FloatPanelDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_helper_float_panel_layout"));
        rulesLayout = findViewById("dy_helper_rules_layout");
        findViewById("dy_helper_close_iv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById("dy_helper_refresh_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventApi.onEvent(getContext(), EventApi.HELPER_REFRESH_CLICK);
                OpenHelper.getInstance().getAward();
            }
        });
        // Must follow the rulesLayout lookup, since showRules adds its rows there.
        showRules();
    }

    //每组规则一行：标题 + 奖励金额和货币单位
    private void showRules() {
        try {
            String currencyUnit = OpenHelper.getInstance().getConfigInfo().currencyUnit;
            // An empty or malformed string throws here, and the catch leaves the panel without
            // rows.
            JSONArray rules = new JSONArray(OpenHelper.getInstance().rulesJsonString);
            for (int i = 0; i < rules.length(); i++) {
                // optJSONObject gives null for a non-object entry; the next line then throws into
                // the catch, keeping the rows already added.
                JSONObject rule = rules.optJSONObject(i);
                TextView ruleTv = new TextView(getContext());
                // Padding values are raw pixels, not dp.
                ruleTv.setPadding(0, 12, 0, 12);
                // A rule {title: "Sign in", award_amount: 5} with unit "coins" shows "Sign in
                // +5coins"; missing fields show as empty text.
                ruleTv.setText(rule.optString("title") + "  +" + rule.optString("award_amount") + currencyUnit);
                rulesLayout.addView(ruleTv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FloatPanelDialog show(Activity activity) {
        FloatPanelDialog dialog = new FloatPanelDialog(activity);
        DialogSafeUtils.showDialogSafely(activity, dialog);
        return dialog;
    }
}
