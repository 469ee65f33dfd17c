/*
 * Receives Huawei push callbacks and turns them into in-app events and system notifications.
 * onToken and onPushState report the push token and connection state through EventBus and a
 * broadcast. onPushMsg decodes a nested JSON payload. An empty "extra" is posted over EventBus as
 * a model parsed from "msg". Otherwise processCustomMessage parses "extra", then builds a
 * notification through notifys once language strings are loaded. onPushMsg stores the context
 * later read by formatTime, and processCustomMessage creates the intent that notifys fills in, so
 * notifys must come after both.
 */
package com.fennovel.app.push.huaiwei;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.hms.support.api.push.PushReceiver;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class HWPushMessageReceiver extends PushReceiver {
	public static final String TAG = "csy.push";

	public static final String ACTION_UPDATEUI = "action.updateUI";

	private Context context;
	private Intent mAlarmIntent;

	/**
	 * Both counters go up by one for every received message, including messages that are later
	 * ignored.
	 */
	private int notifyId = 0, countFlag = 0;

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		// belongId is only logged.
		String belongId = extras.getString("belongId");
		String content = "获取Token成功===Token为:" + token;
		Log.i(TAG, "belongId为:" + belongId);
		Log.i(TAG, content);
		Log.i(TAG, "IMEI为:" + GlobalData.DEVICE_ID);

		// The token travels in the event's data, and subscribers recognise the event by its flag
		// string.
		EventBusModel eventBusModel = new EventBusModel(3);
		eventBusModel.flag = "com.fennovel.app.modules.message.push.huaiwei.get.token";
		eventBusModel.caller = "com.fennovel.app.modules.message.push.huaiwei.get.token";
		eventBusModel.data = token;
		EventBus.getDefault().post(eventBusModel);
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {

			// this.context is set here so that formatTime, reached later through notifys, can read
			// preferences.
			String content = new String(msg, "UTF-8");
			this.context = context;

			int resultBNum = 1;
			notifyId += resultBNum;
			countFlag += resultBNum;

			String account = SharedPre.getInstance(MainApplication.getInstance())
					.getAccount();
			// A message is only processed while a stored account is non-empty.
			if (!account.equalsIgnoreCase("")) {

				// The payload is JSON whose "content" field is itself a JSON string, holding "msg"
				// and "extra", so it is parsed twice.
				String pushContent = new JSONObject(content)
						.getString("content");
				JSONObject json2 = new JSONObject(pushContent);
				LogUtil.e(TAG, "push msg==json===" + json2.toString());
				String msg1 = json2.getString("msg");
				LogUtil.e(TAG, "push msg=====" + msg1);

				String extras = json2.getString("extra");
				LogUtil.e(TAG, "push msg==extras===" + extras);
				// An empty string or an empty object both count as having no extras.
				if (extras == null || extras.equals("") || extras.equals("{}")) {
					receiverSoundMessage(context, bundle, msg1);
					Log.i(TAG, "消息处理==receiverSoundMessage:" + msg1);
				} else {
					processCustomMessage(context, bundle, msg1, extras);
					Log.i(TAG, "消息处理==processCustomMessage:" + msg1);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "消息处理==receiverSoundMessage:==Exception" + e.toString());
		}
		return false;
	}

	
	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)
				|| PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
			// This local variable shadows the field; 0 is the default when the key is missing, and
			// then nothing is cancelled.
			int notifyId = extras.getInt("pushNotifyId", 0);
			Log.i(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);
			if (0 != notifyId) {
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
		}
		extras.getString("pushMsg");

		super.onEvent(context, event, extras);
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		String content = "Push连接状态为:" + pushState;
		Log.i("TAG", content);

		Intent intent = new Intent();
		intent.setAction(ACTION_UPDATEUI);
		// Type 2 together with pushState lets receivers of ACTION_UPDATEUI tell this state update
		// apart.
		intent.putExtra("type", 2);
		intent.putExtra("pushState", pushState);
		context.sendBroadcast(intent);
	}


	private void receiverSoundMessage(Context context, Bundle bundle,
									  String message) {

		try {


			Gson vGson = new Gson();
			NotifiPushModel models = vGson.fromJson(message,
					NotifiPushModel.class);

			EventBusModel<NotifiPushModel> eventBusModel = new EventBusModel<NotifiPushModel>(5);
			eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
			eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
			eventBusModel.data = models;
			EventBus.getDefault().post(eventBusModel);
			Log.i(TAG,
					"消息处理==receiverSoundMessage:==通过eventbus通知语音界面刷新==");

		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,
					"消息处理==receiverSoundMessage:==Exception==" + e.toString());
		}
	}

	private void processCustomMessage(final Context context, Bundle bundle,
									  String message, String extras) {
		// Created here and completed in notifys, which relies on this field being set first.
		mAlarmIntent = new Intent();
		mAlarmIntent.putExtra("type", 1);
		try {
			Gson vGson = new Gson();
			final NotifiPushModel models = vGson.fromJson(extras, NotifiPushModel.class);
			// The push's "msg" text replaces the model's message field.
			models.message = message;

			// This event carries no data and serves only as a signal keyed by its flag.
			EventBusModel eventBusModel = new EventBusModel(3);
			eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
			eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
			EventBus.getDefault().post(eventBusModel);
			
			
			// notifys reads localized strings, so it runs at once if they are loaded or after
			// loading; if loading fails, a toast is shown and no notification is posted.
			if (LanguageUtil.getInstance().isInit()) {
				notifys(context , models);
			} else {
				LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
					
					@Override
					public void onSuccess() {
						notifys(context , models);
					}
					
					@Override
					public void onFail() {
						ToastUtil.showToast(context, "error!");
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void notifys(Context ctx , NotifiPushModel models){
		mAlarmIntent.setClass(ctx, MainActivity.class);
		mAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mAlarmIntent.putExtra("msg_click", true);
		mAlarmIntent.putExtra("msg_model", models);

		// The time in milliseconds is truncated to int and offset by countFlag. Each notification
		// then gets its own id and PendingIntent request code, so FLAG_UPDATE_CURRENT does not
		// overwrite the extras of an earlier notification.
		int nid = (int) System.currentTimeMillis();
		nid = nid + countFlag;
		Log.i(TAG, "===HuaiWei===调用显示==nid===nid" + nid);
		mAlarmIntent.putExtra("nid", nid);
		Log.i(TAG, "===HuaiWei===调用显示==nid===nid++" + nid);

		PendingIntent pendIntent = PendingIntent.getActivity(ctx, nid,
				mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		String title = ctx.getString(R.string.app_name);

		formatTime(models.pushTime);

		String content = String.format(LanguageUtil.getInstance().getString("alarm_content"),
				models.statusName,
				models.devName.length()>0 ? models.devName : models.imei);

		// Newlines become tabs, keeping the notification text on one line.
		content = content.replaceAll("\n", "\t");

		NotificationManager manager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notify3 = null;
		// Notification.Builder.build() needs API 16, so older devices use the support-library
		// builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			Notification.Builder builder = new Notification.Builder(ctx)
					.setSmallIcon(R.drawable.small_icon)
					.setLargeIcon(
							BitmapFactory.decodeResource(
									ctx.getResources(), R.drawable.ic_launcher))
					.setTicker(title)
					.setContentTitle(title)
					.setContentText(content)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendIntent);

			notify3 = builder.build();
		} else {

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					ctx).setSmallIcon(R.drawable.small_icon)
					.setLargeIcon(
							BitmapFactory.decodeResource(
									ctx.getResources(), R.drawable.ic_launcher))
					.setTicker(title).setContentTitle(title)
					.setContentText(content)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendIntent);
			notify3 = builder.build();
		}

		// The notification is dismissed when tapped.
		notify3.flags |= Notification.FLAG_AUTO_CANCEL;

		if (SharedPre.getInstance(ctx).getVibrate()) {
			// Start at once, vibrate 1000 ms, pause 1000 ms, then vibrate 1000 ms.
			long[] pattern = { 0, 1000, 1000, 1000 };
			notify3.vibrate = pattern;
			LogUtil.e(TAG, "=================震动================");
		}
		if (SharedPre.getInstance(ctx).getNoise()) {
			notify3.defaults |= Notification.DEFAULT_SOUND;
			LogUtil.e(TAG, "==================声音================");
		}

		manager.notify(nid, notify3);

	}
	
	/**
	 * Expects a "yyyy-MM-dd HH:mm" layout and reads fixed character positions. For any language
	 * except "zh" it produces "HH:mmAM|PM,dd Mon,yyyy(UTC)". The hour stays in 24-hour form, so
	 * hour 13, minute 05, month 03 gives "13:05PM," then the day, "Mar," and the year. For "zh"
	 * the input is returned unchanged.
	 */
	private String formatTime(String pPushTime) {
		String vLanguage = SharedPre.getInstance(context).getLanguage();
		Log.e("yzy", "formatTime---vLanguage: " + vLanguage);
		if(!"zh".equalsIgnoreCase(vLanguage)) {
			StringBuffer timeSB = new StringBuffer();
			String year = pPushTime.substring(0,4);
			String month = pPushTime.substring(5,7);
			String day = pPushTime.substring(8,10);
			String hour = pPushTime.substring(11,13);
			String min = pPushTime.substring(14,16);
			timeSB.append(hour+":"+min);
			if(Integer.parseInt(hour) >= 12){
				timeSB.append("PM,");
			}else {
				timeSB.append("AM,");
			}
			timeSB.append(day+" ");
			
			// An unlisted month code keeps its two digits.
			switch (month) {
			case "01":
				month = "Jan,";
				break;
			case "02":
				month = "Feb,";
				break;
			case "03":
				month = "Mar,";
				break;
			case "04":
				month = "Apr,";
				break;
			case "05":
				month = "May,";
				break;
			case "06":
				month = "June,";
				break;
			case "07":
				month = "July,";
				break;
			case "08":
				month = "Aug,";
				break;
			case "09":
				month = "Sept,";
				break;
			case "10":
				month = "Oct,";
				break;
			case "11":
				month = "Nov,";
				break;
			case "12":
				month = "Dec,";
				break;

			default:
				break;
			}
			timeSB.append(month+year).append("(UTC)");
			Log.e("yzy", "formatTime: " + timeSB.toString());
			pPushTime = timeSB.toString();
		}
		return pPushTime;
	}
	

}
