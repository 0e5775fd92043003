/* Stand-in for MobTech SecVerify's custom view click listener (see SecVerify). */
package com.mob.secverify;

import android.view.View;

public interface CustomViewClickListener {
    void onClick(View view);
}
