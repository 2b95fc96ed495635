/*
 * Shows a service item tied to a booking order and lets the user accept that booking. onCreate
 * reads orderId, serviceItemId and reservation from the intent, binds the views and listeners,
 * then fetches the item. WSCallback stores the item in serviceItem and fills the views through
 * setData. Until serviceItem is set, the accept button does nothing. For duration-type items, a
 * picked time that parses to a moment before now is rejected, and the time is sent with a
 * generated commentId and the message. AcceptWSCallback opens BookingDetialActivity on success;
 * otherwise it marks the button failed and mHandler resets it 1.5 seconds later.
 */
package com.calverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BaseRespPack;
import com.calverix.model.ServiceItemRespPack;
import com.calverix.model.enums.ServiceItemType;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.Util;
import com.calverix.util.WebViewUtil;
import com.calverix.view.TopBarView;
import com.calverix.whellview.MyDateTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalverixDoBookingActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView topBarView;
    private ImageView iv_bg, iv_head;
    private TextView tv_subject, tv_name, tv_itemtype, tv_price;
    private ActionProcessButton btn_accept;
    private EditText et_dobooking;
    private WebView web_user_time;

    private String orderId, serviceItemId;
    private TextView tv_booking_time;
    /**
     * Holds the parsed booking time from the latest accept attempt; it is read only inside
     * onClick.
     */
    Date dt2;
    /**
     * The pattern matches the text the picker listener writes, so sdf can parse the chosen time
     * back on accept.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    private LinearLayout ll_activity, rl_dobooking;
    private InputMethodManager manager;
    /**
     * Plain text from the intent that setData HTML-encodes into the web template for duration-type
     * items.
     */
    private String reservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saihudobooking);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        orderId = getIntent().getStringExtra("orderId");
        serviceItemId = getIntent().getStringExtra("serviceItemId");
        reservation = getIntent().getStringExtra("reservation");
        // Views must be bound before initEvent attaches listeners and before the asynchronous item
        // response reaches setData.
        initView();
        initEvent();
        loadServiceItem();
    }

    private void loadServiceItem() {
        // The item id is appended to the path, and the response is handled by WSCallback.
        WS.instance().getData("http://api.example/api/service_item/" + serviceItemId, ServiceItemRespPack.class, new WSCallback());
    }

    private void initEvent() {
        btn_accept.setOnClickListener(this);
        tv_booking_time.setOnClickListener(this);
        ll_activity.setOnClickListener(this);
    }

    private void initView() {
        topBarView = (TopBarView) findViewById(R.id.top_dobooking);
        topBarView.setTitle("接受预约");
        topBarView.setActivity(this);

        iv_bg = (ImageView) findViewById(R.id.iv_dobooking_bg);
        rl_dobooking = (LinearLayout) findViewById(R.id.ll_dobooking);
        iv_head = (ImageView) findViewById(R.id.iv_dobooking_head);
        tv_subject = (TextView) findViewById(R.id.tv_dobooking_subject);
        tv_name = (TextView) findViewById(R.id.tv_dobooking_name);
        tv_itemtype = (TextView) findViewById(R.id.tv_dobooking_itemtype);
        tv_price = (TextView) findViewById(R.id.tv_dobooking_price);
        btn_accept = (ActionProcessButton) findViewById(R.id.btn_dobooking);
        et_dobooking = (EditText) findViewById(R.id.et_dobooking);
        ll_activity = (LinearLayout) findViewById(R.id.ll_dobookingactivity);
        web_user_time = (WebView) findViewById(R.id.web_dobooking_time_user);

        tv_booking_time = (TextView) findViewById(R.id.tv_dobooking_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_dobooking_time:
            // The picker opens preset to the current year, month, day and hour.
            Calendar mCalendar = Calendar.getInstance();
            int year = mCalendar.get(Calendar.YEAR); // 获取当前年份
            int month = mCalendar.get(Calendar.MONTH);// 获取当前月份
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
            int hour = mCalendar.get(Calendar.HOUR_OF_DAY);

            new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour) {
                    // Minutes are always written as 00; for example, hour 9 ends the text with "
                    // 9:00", which matches the HH:mm part of sdf.
                    String time = year + "/" + monthOfYear + "/" + dayOfMonth + " " + hour + ":00";
                    tv_booking_time.setText(time);
                }
            }, year, month, day, hour).show();
            break;
        case R.id.ll_dobookingactivity:

            // A tap on the background hides the keyboard, unless the window's soft input mode is
            // the hidden state or no view has focus.
            if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                if (getCurrentFocus() != null)
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
        case R.id.btn_dobooking:
            // serviceItem is set only by WSCallback, so taps before the item loads are ignored.
            if (serviceItem == null) // 服务项目尚未加载
                break;
            Map<String, Object> map = new HashMap<String, Object>();
            String message = et_dobooking.getText().toString().trim();
            if (serviceItem.isDurationType()) {
                // The time is treated as missing when the text is empty or still shows the
                // placeholder prompt.
                if (TextUtils.isEmpty(tv_booking_time.getText().toString()) | tv_booking_time.getText().toString().equals("点击选择预约时间")) {
                    AppToast.makeToast(CalverixDoBookingActivity.this, "请选择预约时间");
                    break;
                } else {
                    try {
                        dt2 = sdf.parse(tv_booking_time.getText().toString());
                        // The difference is in whole seconds; a time 30 seconds ahead gives 30 and
                        // passes, while any time before now gives a negative value and is
                        // rejected.
                        long diff = dt2.getTime() / 1000 - System.currentTimeMillis() / 1000;
                        if (diff < 0) {
                            AppToast.makeToast(CalverixDoBookingActivity.this, "时间过短");
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                String appointxt = tv_booking_time.getText().toString();
                // Appends seconds, milliseconds and a +0800 offset, so "… 9:00" becomes "…
                // 9:00:00.000+0800".
                map.put("appointment", appointxt + ":00.000+0800");
            }
            // The value is whatever Util.ToSHA returns for orderId joined with the current
            // milliseconds, followed by orderId itself.
            map.put("commentId", Util.ToSHA(orderId + System.currentTimeMillis()) + orderId);
            map.put("acceptResponse", message);
            // The button stays disabled at progress 50 while the request runs; AcceptWSCallback or
            // mHandler restores it.
            btn_accept.setEnabled(false);
            btn_accept.setProgress(50);

            WS.instance().sendData("http://api.example/api/booking_order/accept/" + orderId, map, BaseRespPack.class, new AcceptWSCallback());
            break;

        default:
            break;
        }
    }

    public class WSCallback implements IWebServiceCallback<ServiceItemRespPack> {

        @Override
        public void onResponse(ServiceItemRespPack resp) {
            if (resp.status.code == 1) {
                // The field is stored before setData runs because setData reads serviceItem rather
                // than its parameter.
                serviceItem = resp.item;
                setData(resp.item);
            } else {
                AppToast.makeToast(CalverixDoBookingActivity.this, resp.status.message);
            }
        }

        @Override
        public void onErrorResponse(String message) {
            AppToast.makeToast(CalverixDoBookingActivity.this, "无法连接网络");
        }
    }

    /**
     * Message 0 re-enables the accept button and clears its progress; failures send it after 1500
     * ms, so the -1 error state shows first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                btn_accept.setEnabled(true);
                btn_accept.setProgress(0);
            }
        }
    };

    ServiceItemVO serviceItem;

    public void setData(ServiceItemVO item) {

        // The booking input row is shown for every item type except number.
        if (ServiceItemType.number != serviceItem.itemType)
            rl_dobooking.setVisibility(View.VISIBLE);
        ImageLoaderUtil.setImageLader(CalverixDoBookingActivity.this, iv_bg, serviceItem.imgSet.mediumUrl);
        ImageLoaderUtil.setImageLader(CalverixDoBookingActivity.this, iv_head, serviceItem.owner.profile.avatarURL);
        tv_subject.setText(serviceItem.subject);
        tv_name.setText(serviceItem.owner.profile.name);
        if (!serviceItem.isDurationType())
            tv_itemtype.setText("单次");
        else {
            // The template placeholder is replaced with the encoded reservation text, and the page
            // is loaded into the web view.
            String userDataBind = WebViewUtil.default_tmpl;
            userDataBind = userDataBind.replace("###innerText###", TextUtils.htmlEncode(reservation));
            web_user_time.loadDataWithBaseURL("", userDataBind, "text/html", "utf-8", "");
            tv_itemtype.setText(serviceItem.parseItemType());
        }
        tv_price.setText("¥ " + serviceItem.price);
    }

    public class AcceptWSCallback implements IWebServiceCallback<BaseRespPack> {

        @Override
        public void onResponse(BaseRespPack response) {
            if (response.status.code == 1) {
                btn_accept.setEnabled(true);
                // On success the button shows progress 100, and the detail screen opens for the
                // same orderId with flag set to false.
                btn_accept.setProgress(100);
                Intent intent = new Intent(CalverixDoBookingActivity.this, BookingDetialActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("flag", false);
                startActivity(intent);
            } else {
                AppToast.makeToast(CalverixDoBookingActivity.this, response.status.message);
                // Progress -1 shows the failure state until the delayed message 0 resets the
                // button.
                btn_accept.setProgress(-1);
                mHandler.sendEmptyMessageDelayed(0, 1500);
            }
        }

        @Override
        public void onErrorResponse(String message) {
            AppToast.makeToast(CalverixDoBookingActivity.this, "无法连接网络");
            btn_accept.setProgress(-1);
            mHandler.sendEmptyMessageDelayed(0, 1500);
        }
    }

}
