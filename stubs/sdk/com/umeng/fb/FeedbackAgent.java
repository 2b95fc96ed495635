// Stand-in for the Umeng Feedback SDK's com.umeng.fb.FeedbackAgent: keeps submitted feedback in memory.
package com.umeng.fb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {
	public static final List<String> sentFeedback = new ArrayList<String>();

	public FeedbackAgent(Context context) {
	}

	public void sendFeedback(String text) {
		sentFeedback.add(text);
	}

	// nothing to fetch from a server
	public void sync() {
	}
}
