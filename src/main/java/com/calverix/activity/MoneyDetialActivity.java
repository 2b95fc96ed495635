/*
 * Shows one point-usage record passed in the intent extra "pointUsedLogVO": the amount colored by
 * status and sign, order id, pay mode, status text and update time. Records whose targetClass is a
 * booking order also reveal a section with the order name, user name and two loaded images.
 */
package com.calverix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calverix.app.Colors;
import com.calverix.io.R;
import com.calverix.model.enums.FeeStatus;
import com.calverix.model.vo.PointUsedLogVO;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.view.TopBarView;

import org.apache.commons.lang3.time.DateFormatUtils;

public class MoneyDetialActivity extends BaseActivity {
    private ImageView iv_bg;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_money;
    private TextView tv_title;
    private TextView tv_orderId;
    private TextView tv_payMode;
    private TextView tv_status;
    private TextView tv_time;
    private LinearLayout ll_show;
    private TopBarView topBarView;
    PointUsedLogVO pointUserdLog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moneydetial);

        // initView reads this object right away, so the extra must be present.
        pointUserdLog = (PointUsedLogVO) getIntent().getSerializableExtra("pointUsedLogVO");
        initView();
    }

    private void initView() {
        topBarView = (TopBarView) findViewById(R.id.top_count);
        topBarView.setTitle("交易明细");
        topBarView.setActivity(this);
        ll_show = (LinearLayout) findViewById(R.id.ll_count_show);


        tv_money = (TextView) findViewById(R.id.tv_count_count);
        tv_name = (TextView) findViewById(R.id.tv_count_name);

        tv_orderId = (TextView) findViewById(R.id.tv_count_orderId);

        tv_payMode = (TextView) findViewById(R.id.tv_count_payMode);

        tv_status = (TextView) findViewById(R.id.tv_count_status);

        tv_time = (TextView) findViewById(R.id.tv_coutn_time);

        tv_title = (TextView) findViewById(R.id.tv_count_title);

        iv_bg = (ImageView) findViewById(R.id.iv_count_bg);
        iv_head = (ImageView) findViewById(R.id.iv_count_head);

        // A failed status takes precedence and shows gray whatever the sign. Otherwise a positive
        // amount is green and zero or negative is red, e.g. point 30 gives green "¥ 30" and point
        // -30 gives red "¥ -30".
        if(FeeStatus.fail==pointUserdLog.status){
            tv_money.setTextColor(Colors.COLOR_4C4C4C);
        }
        else if (pointUserdLog.point > 0) {
            tv_money.setTextColor(Colors.COLOR_7DCB27);
        } else
            tv_money.setTextColor(Colors.COLOR_FF1834);

        tv_money.setText("¥ " + pointUserdLog.point);
        tv_orderId.setText(pointUserdLog.orderId);
        tv_payMode.setText(pointUserdLog.payMode);
        tv_status.setText(pointUserdLog.statusDesc);
        // updateAt is formatted as year/month/day hour:minute in the device's default time zone.
        tv_time.setText(DateFormatUtils.format(pointUserdLog.updateAt, "yyyy/MM/dd HH:mm"));
        // The match ignores case. Other records leave ll_show at its layout visibility and the
        // title, name and images unset.
        if("models.BookingOrder".equalsIgnoreCase(pointUserdLog.targetClass)){
            tv_title.setText(pointUserdLog.orderName);
            ll_show.setVisibility(View.VISIBLE);
            tv_name.setText(pointUserdLog.userName);
            ImageLoaderUtil.setImageLader(this,iv_bg,pointUserdLog.itemImg);
            ImageLoaderUtil.setImageLader(this,iv_head,pointUserdLog.userImg);
        }

    }
}
