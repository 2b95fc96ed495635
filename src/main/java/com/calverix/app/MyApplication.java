/*
 * Runs once when the process starts. It sets up push-notification handling, restores the saved
 * login session, and initialises web views and the chat SDK helper. It then gives static access to
 * the application and offers accessors that delegate to the helper for contacts, recommended users
 * and credentials. Contact lists, credentials and logout all go through the single static
 * hxSDKHelper, so every caller shares one copy.
 */
package com.calverix.app;

import android.app.Application;
import android.content.Context;

import com.easemob.EMCallBack;
import com.calverix.huanxin.DemoHXSDKHelper;
import com.calverix.huanxin.TopUser;
import com.calverix.huanxin.User;
import com.calverix.util.AuthManager;
import com.calverix.util.SharePreferenceUtil;
import com.calverix.util.WebViewUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * 
 * 应用的Application类,用于启动该应用时进行应用的一些操作，处理
 *
 */
public class MyApplication extends Application {
	

	public static Context context;
	
	/**
	 * Created when the class loads, before onCreate, and shared by every accessor below.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	private static MyApplication instance;


	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		
		// Overwrites the value just set with this instance, so getAppContext returns the
		// Application itself; instance is also set here, so getInstance returns null before
		// onCreate runs.
		context=this;
		instance=this;
		UmengNotificationClickHandler notificationClickHandler =new UmengNotificationClickHandler(){
			@Override
			public void launchApp(Context context, UMessage msg) {
				
				super.launchApp(context, msg);
				
			}
			@Override
			public void openUrl(Context context, UMessage msg) {
			
				super.openUrl(context, msg);
				
			}
			@Override
			public void openActivity(Context context, UMessage msg) {
				
				super.openActivity(context, msg);
				
			}
			
			// Custom-action messages are handled by doing nothing, since super is not called.
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				
			}
		};
		
		 PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.setNotificationClickHandler(notificationClickHandler);
        
		String sessionId = SharePreferenceUtil.getSharePreStr(MyApplication.this, "config", "sessionId");
		// 在程序入口通知auth管理者用保存的sessionId去登录，之后可据此判断用户是否已登录
		AuthManager.manager().login(sessionId);
		
		WebViewUtil.init();
		
		 // The helper is initialised last, after push, auth and web view setup, and receives the
		 // Application as its context.
		 hxSDKHelper.onInit(context);
		
	}

	// 获取内存中好友user list
	public Map<String,User> getContactList(){
	    return hxSDKHelper.getContactList();
	}
	
	public static Context getAppContext() {
		return context;
	}
	/**
	 * 获取当前实例
	 */
	public static MyApplication getInstance(){
		return instance;
	}
	
	//获取server端推荐用户
	public Map<String,TopUser> getTopUserList(){
	    return hxSDKHelper.getTopUserList();
	}
	// 设置好友user list到内存中
	public void setContactList(Map<String,User> contactList){
	    hxSDKHelper.setContactList(contactList);
	}
	
	// 设置推荐好友user list到内存中
	public void setTopUserList(Map<String,TopUser> topUserList){
	    hxSDKHelper.setTopUserList(topUserList);
	}
	public String getUserName(){
	    return hxSDKHelper.getHXId();
	}
	
	public String getPassword(){
	    return hxSDKHelper.getPassword();
	}
	
	public void setUserName(String username){
	    hxSDKHelper.setHXId(username);
	}
	
	public void setPassword(String pwd){
	    hxSDKHelper.setPassword(pwd);
	}
	public static String currentUserNick = "";
	public final String PREF_USERNAME = "username";
	public void logout(EMCallBack emCallBack) {
	    hxSDKHelper.logout(emCallBack);
	}
	
}
