/*
 * Collects a feedback message and submits it through the feedback agent. The submit button either
 * shows a toast when the field is empty or sends the text and closes the screen.
 */
package com.calverix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calverix.io.R;
import com.calverix.util.AppToast;
import com.calverix.view.ClearEditText;
import com.umeng.fb.FeedbackAgent;

public class FeedbackActivity extends Activity {

	private ClearEditText  et_mess;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		et_mess=(ClearEditText)findViewById(R.id.et_feedback);
		btn_submit=(Button)findViewById(R.id.btn_feedback);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message=et_mess.getText().toString();
				// TextUtils.isEmpty rejects only null or zero-length text, so a message made of
				// spaces passes and is sent.
				if(TextUtils.isEmpty(message)){
					AppToast.makeToast(FeedbackActivity.this, "亲，请写点内容");
				}else{
					new FeedbackAgent(FeedbackActivity.this).sendFeedback(message);
					finish();
				}
			
			}
		});
	}

}
