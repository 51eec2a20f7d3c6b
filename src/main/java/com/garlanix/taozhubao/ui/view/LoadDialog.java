/*
 * Shows a centered loading dialog on a transparent window background, sized like CallDialog: two
 * thirds of the first value from zScreenUtil.getScreenDisplay wide and 40% of that width tall, so
 * 1080 gives 720 by 288.
 */
package com.garlanix.taozhubao.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.util.zScreenUtil;

public class LoadDialog extends Dialog {
	public LoadDialog(Context context) {
		super(context,R.style.dialog);
		WindowManager.LayoutParams lp;
		this.setContentView(R.layout.loading);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        int screen[]=zScreenUtil.getScreenDisplay(context);
        lp.width = (int) (screen[0] * 2 /3.0f);
        lp.height = (int) (lp.width * 0.4f);
        window.setAttributes(lp);
	}

}
