/*
 * Handles Baidu push callbacks. Bind, tag and unbind results are only logged, and a tag listing
 * deletes every listed tag. Each pass-through message is parsed as JSON to raise a notification
 * and open a dialog activity. updateContent stores the notification manager and preference store
 * in fields, then calls toSDYj, which reads them. toSDYj uses the message type, stored preferences
 * and quiet hours to decide whether to notify, how loudly, and which activity to open.
 */
package com.soldaro.ls.dzhtt.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.StartActivity;
import com.soldaro.ls.wy.activity.YJXXDailogActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();

	/**
	 * 绑定请求结果的回调，只记录日志。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值
	 * @param appid
	 *            应用id
	 * @param userId
	 *            应用user id
	 * @param channelId
	 *            应用channel id
	 * @param requestId
	 *            向服务端发起的请求id
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtils.showLog(TAG, responseString);

	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		LogUtils.showLog(TAG, messageString);
		// The body must be a JSON object string for anything to be shown; a parse failure is
		// caught and printed in updateContent.
		updateContent(context, message);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtils.showLog(TAG, notifyString);


	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.showLog(TAG, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.showLog(TAG, responseString);
	}

	/**
	 * listTags() 的回调函数，列出的tag全部删除。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		LogUtils.showLog(TAG, responseString);

		// A null or empty list sends no delete request; otherwise every currently set tag is
		// removed.
		if (tags != null && tags.size() > 0) {
			PushManager.delTags(context, tags);
		}

	}

	/**
	 * 解绑定的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码
	 * @param requestId
	 *            请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		LogUtils.showLog(TAG, responseString);

	}

	/**
	 * Reassigned by updateContent for each message before toSDYj runs, so toSDYj must not be
	 * called on its own.
	 */
	private SharedPreXML xml;

	/**
	 * AllNO lets a message pass the alert check without login. Holiday skips every preference and
	 * quiet-hours check, and its notification opens the dialog activity directly.
	 */
	static final String AllNO = "0";
	static final String Holiday = "-1";
	// 通知管理
	private NotificationManager notificationManager;

	/**
	 * Only JSONException is caught, so bad JSON or a missing key drops the message after printing
	 * the stack trace.
	 */
	private void updateContent(Context context, String content) {
		try {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			xml = SharedPreXML.getInstance().init(context);
			toSDYj(context, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void toSDYj(Context context, String message) throws JSONException {
		LogUtils.showLog("message=" + message);
		if (!"".equals(message)) {
			JSONObject object = new JSONObject(message);
			String type = object.getString("type");
			// Notify when the type is Holiday, or when "isYJ" (default true) is on and the type is
			// AllNO or the user is logged in. For example, type "2" with isYJ true and isLogin
			// false shows nothing.
			if (Holiday.equals(type)
					|| (xml.getBoolean("isYJ", true) && (AllNO.equals(type) || xml.getBoolean("isLogin")))) {

				String title = object.getString("title");
				if (!"123456".equals(title)) {
					String time = "";
					String uuid = "";
					// Only non-Holiday messages carry time and uuid. For Holiday both stay empty,
					// and isSetTime never gets the empty time because the Holiday test
					// short-circuits first.
					if (!type.equals("-1")) {
						time = object.getString("time");
						uuid = object.getString("uuid");
					}
					Notification mynotification = new Notification();
					mynotification.icon = R.drawable.ic_launcher;
					mynotification.defaults = Notification.DEFAULT_LIGHTS;

					// Sound and vibration are added unless quiet mode is on and the message time
					// falls inside the quiet window; Holiday always gets them. With window 22:00
					// to 06:00 and time "23:00", only DEFAULT_LIGHTS stays.
					if (Holiday.equals(type) || !xml.getBoolean("isQuietMode")
							|| !isSetTime(xml.getString("startTime", ""),
									xml.getString("endTime", ""), time)) {
						mynotification.defaults = Notification.DEFAULT_ALL;
					}

					mynotification.flags |= Notification.FLAG_AUTO_CANCEL;
					mynotification.flags |= Notification.FLAG_SHOW_LIGHTS;
					mynotification.when = System.currentTimeMillis();
					// 通知的标题内容
					String notifierTitle = "微舆";

					// 点击通知之后需要跳转的页面
					Intent intent = new Intent();
					if (!type.equals("-1")) {
						intent.setClass(context, StartActivity.class);
						intent.putExtra("uuid", uuid);
					} else {
						intent.setClass(context, YJXXDailogActivity.class);
						intent.putExtra("title", title);
					}
					intent.putExtra("type", type);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// title.hashCode() is both the request code and the notification id, so a
					// later message with the same title replaces the earlier notification, while
					// different titles stack.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, title.hashCode(), intent, 0);
					mynotification.setLatestEventInfo(context, notifierTitle,
							title, pendingIntent );
					notificationManager.notify(title.hashCode(), mynotification);
					// A dialog activity also starts at once: type "4" goes through toShowJRDialog
					// with only the title, and every other type, Holiday included, goes through
					// toShowDialog.
					if (!"4".equals(type)) {
						toShowDialog(context, title, uuid, type);
					} else {
						toShowJRDialog(context, title);
					}
				}
			}
		}
	}

	// 判断时间段是否是免打扰
	private boolean isSetTime(String startTime, String endTime, String time) {
		// Quiet hours count as unset when either bound is empty.
		if ("".equals(startTime) || "".equals(endTime))
			return false;

		boolean isSetTime = true;
		int start = getMis(startTime);
		int end = getMis(endTime);
		int newData = getMis(time);

		// Values are minutes since midnight. If start < end, the window has exclusive bounds: for
		// 08:00 to 18:00 (480 to 1080), 12:00 (720) is quiet and 18:00 is not. If start > end, the
		// window wraps midnight with inclusive bounds: for 22:00 to 06:00, 23:00 (1380) is quiet
		// and 12:00 (720) is not. Equal bounds make every time quiet.
		if (start < end) {
			if (start >= newData || newData >= end)
				isSetTime = false;
		} else if (start > end) {
			if (end < newData && newData < start)
				isSetTime = false;
		}
		return isSetTime;
	}

	/**
	 * Parses "HH:mm" into minutes since midnight: "08:30" gives 8*60+30 = 510. Text without a
	 * colon or with non-numeric parts throws a runtime exception.
	 */
	private int getMis(String time) {
		int hour = Integer.parseInt(time.split(":")[0]);
		int mis = Integer.parseInt(time.split(":")[1]);
		return hour * 60 + mis;
	}

	/**
	 * A receiver context has no activity task, so NEW_TASK is required to start the activity from
	 * here.
	 */
	private void toShowDialog(Context context, String title, String uuid,
			String type) {
		Intent messageIntent = new Intent(context, YJXXDailogActivity.class);
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		messageIntent.putExtra("uuid", uuid);
		messageIntent.putExtra("title", title);
		messageIntent.putExtra("type", type);
		context.startActivity(messageIntent);
	}
	
	private void toShowJRDialog(Context context, String title) {
		Intent messageIntent = new Intent(context, YJXXDailogActivity.class);
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP );
		messageIntent.putExtra("title", title);
		messageIntent.putExtra("type", "4");
		context.startActivity(messageIntent);
	}

}
