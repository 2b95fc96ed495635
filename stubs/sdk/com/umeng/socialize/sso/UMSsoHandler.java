// Stand-in for the Umeng Share SDK's com.umeng.socialize.sso.UMSsoHandler.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
