/*
 * Shows a centered modal dialog with a text line and two buttons, and passes each button click to
 * a callback the caller registers. The constructor inflates the layout, wires both buttons to this
 * dialog's onClick and sizes the window; callers then set the text and listeners before showing
 * it. Neither branch of onClick dismisses the dialog, so a listener that should close it must call
 * dismiss itself.
 */
package com.garlanix.taozhubao.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.util.zScreenUtil;

public class CallDialog extends Dialog implements android.view.View.OnClickListener{
	private Button cancle,call;
	private TextView title;
	public CallDialog(Context context) {
		super(context, R.style.Calldialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_call, null);
		title=(TextView) view.findViewById(R.id.tv_phone);
		cancle = (Button) view.findViewById(R.id.bt_cancle);
		call = (Button) view.findViewById(R.id.bt_call);
		cancle.setOnClickListener(this);
		call.setOnClickListener(this);
		// Touches outside the window do not cancel the dialog, but the back key still can.
		this.setCanceledOnTouchOutside(false);
		this.setContentView(view);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        int screen[]=zScreenUtil.getScreenDisplay(context);
        // Width is two thirds of the first value from zScreenUtil.getScreenDisplay, and height is
        // 40% of that width; a value of 1080 gives 720 by 288.
        wl.width = (int) (screen[0] * 2 /3.0f);
        wl.height = (int) (wl.width * 0.4f);
        window.setAttributes(wl);
	}
	 public interface CallClickListener {
	        void onClick();
	    }
	 private CallClickListener callClickListener;

	    public void setOnCallClickListener(CallClickListener cn) {
	        this.callClickListener = cn;
	    }
	    
	    public interface CancelClickListener {
	        void onClick();
	    }
	    private CancelClickListener cancelClickListener;
	    public void setOnCancelClickListener(CancelClickListener cn) {
	        this.cancelClickListener= cn;
	    }
	    
	    /**
	     * Sets the tv_phone text, not the window title; a String argument selects this overload
	     * over Dialog.setTitle(CharSequence).
	     */
	    public void setTitle(String text){
	    	title.setText(text);
	    }
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_cancle:
				if (this.cancelClickListener != null) {
	                this.cancelClickListener.onClick();
	            }
				break;
			case R.id.bt_call:
				if (this.callClickListener != null) {
	                this.callClickListener.onClick();
	            }
				break;
			}
		}
}
