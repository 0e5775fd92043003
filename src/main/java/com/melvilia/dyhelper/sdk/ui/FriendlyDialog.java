/*
 * Shows a server-supplied message, then fills a list of recommended games fetched each time the
 * dialog is created. The response arrives on the main thread, replaces games and calls
 * setCurrencyUnit, which rebuilds every row from games and the current currency unit, so it can
 * also be called later to redraw after the unit changes. A failed request is ignored and the list
 * stays as it was.
 */
package com.melvilia.dyhelper.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvilia.dyhelper.sdk.OpenHelper;
import com.melvilia.dyhelper.sdk.api.AllApi;
import com.melvilia.dyhelper.sdk.base.BaseDialog;
import com.melvilia.dyhelper.sdk.http.HttpCallback;
import com.melvilia.dyhelper.sdk.utils.DialogSafeUtils;
import com.melvilia.dyhelper.sdk.utils.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 友好提示：服务端的提示语和推荐游戏
 */
public class FriendlyDialog extends BaseDialog {
    public String message;
    public LinearLayout gamesLayout;
    /**
     * Starts as an empty array, so a redraw before the list arrives draws no rows.
     */
    public JSONArray games = new JSONArray();

    public FriendlyDialog(@NonNull Activity context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findLayoutId("dy_helper_friendly_layout"));
        TextView messageTv = findViewById("dy_helper_message_tv");
        messageTv.setText(message);
        gamesLayout = findViewById("dy_helper_games_layout");
        findViewById("dy_helper_i_know_tv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Sent on every onCreate, so showing a new dialog fetches the list again.
        AllApi.getRecommendGameList(getContext(), new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Reads data.list; an unparsable body or a missing list gives null and keeps the
                // previous games.
                JSONArray list = JSONUtils.formatJSONObjectWithData(result).optJSONArray("list");
                if (list != null) {
                    games = list;
                    setCurrencyUnit();
                }
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    //按当前配置的货币单位显示推荐游戏的奖励
    public void setCurrencyUnit() {
        // Clearing first makes repeated calls replace rows instead of appending duplicates.
        gamesLayout.removeAllViews();
        String currencyUnit = OpenHelper.getInstance().getConfigInfo().currencyUnit;
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            TextView gameTv = new TextView(getContext());
            gameTv.setPadding(0, 12, 0, 12);
            // E.g. {name: "Game A", award_amount: 100} with unit "coins" becomes "Game A
            // 最高可得100coins".
            gameTv.setText(game.optString("name") + "  最高可得" + game.optString("award_amount") + currencyUnit);
            gamesLayout.addView(gameTv);
        }
    }

    /**
     * Returns the dialog even when the activity was finishing and it was not shown.
     */
    public static FriendlyDialog show(Activity activity, String message, int code) {
        FriendlyDialog dialog = new FriendlyDialog(activity, message);
        DialogSafeUtils.showDialogSafely(activity, dialog);
        return dialog;
    }
}
