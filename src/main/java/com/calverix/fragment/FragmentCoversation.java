package com.calverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.activity.ChatActivity;
import com.calverix.app.MyApplication;
import com.calverix.huanxin.User;
import com.calverix.io.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

/** 会话列表：对方昵称和最后一条消息，点开聊天 */
public class FragmentCoversation extends Fragment {

	public LinearLayout errorItem;
	public TextView errorText;
	private final List<String> users = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conversation, container, false);
		errorItem = (LinearLayout) view.findViewById(R.id.ll_conversation_error);
		errorText = (TextView) view.findViewById(R.id.tv_conversation_error);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		ListView listView = (ListView) view.findViewById(R.id.lv_conversation);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, v, position, id) -> {
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("userId", users.get(position));
			intent.putExtra("userNick", nick(users.get(position)));
			startActivity(intent);
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		users.clear();
		adapter.clear();
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			if (c.getLastMessage() == null)
				continue;
			users.add(c.getUserName());
			MessageBody body = c.getLastMessage().getBody(); // 图片、语音等没有文字
			adapter.add(nick(c.getUserName()) + "\n" + (body instanceof TextMessageBody ? ((TextMessageBody) body).getMessage() : ""));
		}
	}

	private String nick(String username) {
		User user = MyApplication.getInstance().getContactList().get(username);
		return user == null ? username : user.getNick();
	}
}
