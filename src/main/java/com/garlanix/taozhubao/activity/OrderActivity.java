/*
 * Shows an order-management menu whose two rows each open WebActivity on an order page, with one
 * row hidden depending on the stored businessmanType.
 */
package com.garlanix.taozhubao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.crop.FinalData;

public class OrderActivity extends BaseActivity implements View.OnClickListener{
    private String businessmanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealorder2);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.ordermanage));
        ImageView houtui = (ImageView) findViewById(R.id.houtui);
        houtui.setOnClickListener(this);
        LinearLayout ll_myorder = (LinearLayout) findViewById(R.id.ll_myorder);
        LinearLayout ll_tobe= (LinearLayout) findViewById(R.id.ll_tobe);
        ll_myorder.setOnClickListener(this);
        ll_tobe.setOnClickListener(this);
        //根据企业采供商特征显示不同的布局
        businessmanType=userUtils.getString("businessmanType", "");
        // Only "0" hides the my-order row; any other value, including the empty default, shows
        // both rows.
        if(businessmanType!=null&&businessmanType.equals("0")){
            ll_myorder.setVisibility(View.GONE);
            ll_tobe.setVisibility(View.VISIBLE);
        }else{
            ll_myorder.setVisibility(View.VISIBLE);
            ll_tobe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // For the back icon and any unknown view, url stays empty, so nothing is started; each row
        // passes its page address to WebActivity in the "url" extra.
        Intent intent=new Intent(OrderActivity.this,WebActivity.class);
        String url="";
        switch (v.getId()){
            case R.id.houtui:
                finish();
                break;
            case R.id.ll_myorder:
                url = FinalData.url
                        + "mobile/dealList.html";
                break;
            case R.id.ll_tobe:
                url=FinalData.url
                        + "mobile/my_order.html?pageState=1";
                break;

            default:
                break;
        }
        if (!url.equals("")) {
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public void onUpdate(Intent intent) {

    }
}
