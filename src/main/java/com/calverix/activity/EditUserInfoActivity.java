/*
 * Lets the signed-in user change their display name, title and avatar. initView takes the user
 * held by AuthManager and shows its current values as hints, or fetches the session when no user
 * is held. The done button sends name and title first. Only if that succeeds does it upload a
 * picked image and then open the user screen. Picking goes through a chooser dialog, then the
 * camera or gallery, then a 480×480 crop, all sharing one file under /sdcard/calverix named by
 * imageName; onActivityResult clears that name when any step is cancelled, so postImage then skips
 * the upload.
 */
package com.calverix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.LoadDataFromServer;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BaseRespPack;
import com.calverix.model.UserRespPack;
import com.calverix.model.vo.UserVO;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.view.LoadingDialog;
import com.calverix.view.TopBarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TopBarView topBarView;
	private TextView tv_ok;
	private ImageView iv_top;
	private ImageView iv_head;
	private EditText et_name;
	private EditText et_content;
	private ImageView iv_camera;

	/**
	 * Request codes that onActivityResult switches on; the crop code is sent by startPhotoZoom
	 * after either source returns.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * Profile used for the hints and for the fallback values; null until AuthManager holds a user
	 * or the session callback fills it.
	 */
	UserVO user;

	/**
	 * Timestamped file name under /sdcard/calverix, shared by capture, crop and upload; null or
	 * empty means there is no image to upload.
	 */
	private String imageName;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edituserinfo);

		initView();
		initEvent();
	}

	private void initEvent() {
		tv_ok.setOnClickListener(this);
		iv_camera.setOnClickListener(this);
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_edit);
		topBarView.setTitle("修改资料");
		topBarView.setActivity(this);
		tv_ok = (TextView) findViewById(R.id.top_right_tv);
		iv_top = (ImageView) findViewById(R.id.top_right_iv);
		iv_top.setVisibility(View.GONE);
		tv_ok.setVisibility(View.VISIBLE);
		tv_ok.setText("完成");
		iv_head = (ImageView) findViewById(R.id.iv_edit_head);
		et_name = (EditText) findViewById(R.id.et_edit_name);
		et_content = (EditText) findViewById(R.id.et_edit_content);
		iv_camera = (ImageView) findViewById(R.id.iv_edit_camera);

		// With no cached user the hints stay empty until the session callback arrives, and
		// pressing done in the meantime only shows an error toast.
		user = AuthManager.manager().currentUser;
		if (user == null) {
			loadSession();
		} else {
			ImageLoaderUtil.setImageLader(this, iv_head, user.profile.avatarURL);
			et_name.setHint(user.profile.name);
			et_content.setHint(user.profile.title);
		}
	}

	private void sendUserData(String editname, String editcontent) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", editname);
		map.put("title", editcontent);
		// Kept in the field so the callbacks below dismiss the same dialog that this call showed.
		dialog = new LoadingDialog().createLoadingDialog(this, "提交中..");
		dialog.show();
		WS.instance().sendData("http://app.example/api/user/edit", map,
				BaseRespPack.class, new IWebServiceCallback<BaseRespPack>() {
					@Override
					public void onResponse(BaseRespPack resp) {
						dialog.dismiss();
						// Status code 1 means the text fields were saved; the image upload runs
						// only after that, so a rejected edit never uploads a picture.
						if (resp.status.code == 1) {
							postImage();
						} else {
							AppToast.makeToast(EditUserInfoActivity.this,
									resp.status.message);
						}
					}

					@Override
					public void onErrorResponse(String message) {
						dialog.dismiss();
						AppToast.makeToast(EditUserInfoActivity.this, "无法连接网络");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_tv:
			if (user == null) {
				AppToast.makeToast(this, "异常错误");
				break;
			}

			// Empty inputs fall back to the current profile value, so a field left blank is resent
			// with its existing value rather than cleared.
			String editname = et_name.getText().toString().trim();
			String editcontent = et_content.getText().toString().trim();

			if (TextUtils.isEmpty(editname)) {
				editname = user.profile.name;
			}

			if (TextUtils.isEmpty(editcontent)) {
				editcontent = user.profile.title;
			}

			sendUserData(editname, editcontent);

			break;
		case R.id.iv_edit_camera:
			showCamera();
			break;

		default:
			break;
		}
	}

	@SuppressLint("SdCardPath")
	private void postImage() {
		// Without a picked image the edit is complete after the text save, so the screen closes
		// without opening the user screen.
		if (TextUtils.isEmpty(imageName)) {
			finish();
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		// The upload names the cropped file by its path, which must match the file that
		// startPhotoZoom told the cropper to write.
		map.put("file", "/sdcard/calverix/" + imageName);
		map.put("from", "appUserImg");
		final Dialog dialog = new LoadingDialog().createLoadingDialog(this,
				"上传图片..");
		dialog.show();

		LoadDataFromServer uploadTask = new LoadDataFromServer(this,
				"http://app.example/api/img/fileupload/", map);
		uploadTask.getData(new LoadDataFromServer.DataCallBack() {
			@SuppressLint("ShowToast")
			@Override
			public void onDataCallBack(JSONObject data) {

				if (dialog != null) {
					dialog.dismiss();
				}
				// Success opens the user screen and closes this one; on failure the screen stays
				// open and shows the server message, or a generic text when no data came back.
				if (data != null && data.getJSONObject("status").getInteger("code") == 1) {
					startActivity(new Intent(EditUserInfoActivity.this,
							UserActivity.class));
					finish();
				} else {
					AppToast.makeToast(EditUserInfoActivity.this,
							data == null ? "上传图片失败" : data.getJSONObject("status").getString("message"));
				}
			}
		});
	}

	private void loadSession() {
		WS.instance().getData("http://app.example/api/session", UserRespPack.class,
				new UserSessionWebServiceCallback());
	}

	private void showCamera() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				// The name is fixed before launching so that the camera writes the same file that
				// the result handler and the crop then read; each button picks a new name, so a
				// second pick replaces the target.
				imageName = getNowTime() + ".png";
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent2.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(
								"/sdcard/calverix/",
								imageName)));
				startActivityForResult(intent2, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageName = getNowTime() + ".png";
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});

	}

	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				startPhotoZoom(
						Uri.fromFile(new File("/sdcard/calverix/",
								imageName)), 480);
				break;

			// A gallery result without data starts no crop.
			case PHOTO_REQUEST_GALLERY:
				if (data != null)
					
					startPhotoZoom(data.getData(), 480);
				break;

			// The crop wrote into the file named by imageName, so decoding that path shows the
			// result without reading the returned intent.
			case PHOTO_REQUEST_CUT:
				Bitmap bitmap = BitmapFactory
						.decodeFile("/sdcard/calverix/" + imageName);
				iv_head.setImageBitmap(bitmap);

				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		} else {
			imageName = null;// 取消了拍照、选图或裁剪：没有要上传的图片
		}
	}

	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);// 输出图片大小
		intent.putExtra("outputY", size);

		// With return-data false the cropper writes the image to the output file instead of
		// returning a bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("output",
				Uri.fromFile(new File("/sdcard/calverix/", imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		// The pattern gives month, day, hour, minute, second and milliseconds padded to at least
		// two digits, so names are 12 digits long, or 13 once the milliseconds reach 100; the year
		// is not part of the name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}

	public class UserSessionWebServiceCallback implements
			IWebServiceCallback<UserRespPack> {
		@Override
		public void onResponse(UserRespPack resp) {
			// Any other status code leaves user null and the hints empty, with no message shown.
			if (resp.status.code == 1) {
				// Also updates the shared AuthManager state, so other screens that read
				// currentUser see the loaded profile.
				AuthManager.manager().login(resp.sessionId);
				AuthManager.manager().currentUser = resp.user;
				user = resp.user;
				ImageLoaderUtil.setImageLader(EditUserInfoActivity.this,
						iv_head, resp.user.profile.avatarURL);
				et_name.setHint(resp.user.profile.name);
				et_content.setHint(resp.user.profile.title);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(EditUserInfoActivity.this, "无网络连接，请重试");
		}
	}
}
