/*
 * Receives Xiaomi push callbacks and turns pass-through messages into app events and status-bar
 * notifications. onReceivePassThroughMessage is the entry point. When the message carries usable
 * extras, processCustomMessage parses them into a NotifiPushModel, posts an EventBus event and
 * calls notifys to build the notification. Otherwise receiverSoundMessage parses the description
 * and posts it on EventBus. The command and registration callbacks only record the latest
 * registration id, alias, account, topic and accept-time arguments in fields and log the outcome.
 */
package com.fennovel.app.push.xiaomi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
	/**
	 * Created fresh for each custom message in processCustomMessage and completed in notifys, so
	 * processCustomMessage must run before notifys. notifys may run later, from the
	 * language-loading callback.
	 */
	private Intent mAlarmIntent;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// Messages are handled only while GlobalData.ROOM_TYPE is "2"; any other value returns
		// before anything is counted or shown.
		if (!"2".equals(GlobalData.ROOM_TYPE)) {
			Log.d(TAG, "===JPush===收到极光消息=当前手机Room非小米手机" + "return=" + GlobalData.ROOM_TYPE);
			return;
		}
		// Counted on every handled message; notifys adds this to its notification id so that two
		// messages in the same millisecond still get different ids.
		countFlag++;
		LogUtil.e(TAG, "===XiaoMi=============MI PUSH =======" + message.getContent());
		String log = message.getContent();
		this.context = context;
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		// Nothing is shown or posted while the stored account is an empty string.
		if(SharedPre.getInstance(MainApplication.getInstance()).getAccount().equalsIgnoreCase("")){
			return;
		};
		String title = "";
		title = message.getTitle();
		String msg = message.getDescription();
		String extra = "";
		// The extra map is turned into JSON text. An empty map gives "{}", which falls through to
		// the sound branch below, as does any map holding an "extra" key.
		JSONObject obj = new JSONObject(message.getExtra());
		extra = obj.toString();
		// an "extra" key routes the message to the sound handling
		if(obj.has("extra")){
			extra = "";
		}
		if(extra!=null&&!extra.equals("")&&!extra.equals("{}")){
			processCustomMessage(context, null,msg,extra,title);
			Log.i(TAG,"消息处理==processCustomMessage:"+extra);
		}else {
			// The sound branch passes the description, not the extras, so the description itself
			// must be NotifiPushModel JSON.
			receiverSoundMessage(context,null,msg);
			Log.i(TAG,"消息处理==receiverSoundMessage:"+msg);
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		this.context = context;
		String log = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		LogUtil.e(TAG, "==========MI PUSH ====onNotificationMessageClicked===" + log);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		this.context = context;
		String log = message.getContent();
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		LogUtil.e(TAG, "==========MI PUSH ====onNotificationMessageArrived===" + log + "==mTopic==" + mTopic + "===" + mAlias);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		this.context = context;
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing arguments become null instead of throwing. For example, accept-time uses both
		// arguments as the start and end times, while the other commands read only the first.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		String log;
		if ("register".equals(command)) {
			// A result code of 0 is treated as success; on any other code the fields keep their
			// previous values and only the failure is logged.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				log = "register_success";
			} else {
				log = "register_fail";
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
				log = "set_alias_success";
			} else {
				log = "set_alias_fail";
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
				log = "unset_alias_success";
			} else {
				log = "unset_alias_fail";
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
				log = "set_account_success";
			} else {
				log = "set_account_fail";
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
				log = "unset_account_success";
			} else {
				log = "unset_account_fail";
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
				log = "subscribe_topic_success";
			} else {
				log = "subscribe_topic_fail";
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
				log = "unsubscribe_topic_success";
			} else {
				log = "unsubscribe_topic_fail";
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
				log = "set_accept_time_success";
			} else {
				log = "set_accept_time_fail";
			}
		} else {
			log = message.getReason();
		}
		LogUtil.e(TAG, "==========MI PUSH ====onCommandResult===" + log);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		this.context = context;
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String log;
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				log = "register_success";
			} else {
				log = "register_fail";
			}
		} else {
			log = message.getReason();
		}
		LogUtil.e(TAG, "==========MI PUSH ====onReceiveRegisterResult===" + log);
	}

	private int countFlag = 0;
	/**
	 * Gson failures, such as a description that is not JSON, are caught and logged, and then no
	 * event is posted.
	 */
	private void receiverSoundMessage(Context context, Bundle bundle,String extras) {
		try {
			Gson vGson = new Gson();
			NotifiPushModel model = vGson.fromJson(extras, NotifiPushModel.class);
			// Event code 5 carries the parsed model as data, unlike the code 3 event in
			// processCustomMessage, which is posted without data.
			EventBusModel<NotifiPushModel> eventBusModel = new EventBusModel<>(5);
			eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
			eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
			eventBusModel.data = model;
			EventBus.getDefault().post(eventBusModel);
			Log.i(TAG,"消息处理==receiverSoundMessage:==通过eventbus通知语音界面刷新==");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,"消息处理==receiverSoundMessage:==Exception=="+e.toString());
		}
	}

	/**
	 * The push description and title override the parsed model's message and title. A null model
	 * or model.type throws inside the try, so that message then gets neither an event nor a
	 * notification.
	 */
	private void processCustomMessage(Context context, Bundle bundle,String message,String extras,String title) {
		mAlarmIntent = new Intent();
		mAlarmIntent.putExtra("type", 1);

		try {
			Gson vGson = new Gson();
			NotifiPushModel model = vGson.fromJson(extras, NotifiPushModel.class);
			model.message = message;
			model.title = title;
			EventBusModel eventBusModel = new EventBusModel<>(3);
			eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
			eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
			// Messages whose type is "ad" skip the EventBus event but still get a notification.
			if (!model.type.equalsIgnoreCase("ad")) {
				EventBus.getDefault().post(eventBusModel);
			}

			// notifys reads the "alarm_content" string from LanguageUtil, so strings are loaded
			// first when needed. If loading fails, only a toast appears and no notification is
			// shown.
			if (LanguageUtil.getInstance().isInit()) {
				notifys(context, model);
			} else {
				LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
					@Override
					public void onSuccess() {
						notifys(context, model);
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

	private void notifys(Context ctx, NotifiPushModel model) {
		mAlarmIntent.setClass(ctx, DingDingMainActivity.class);
		mAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mAlarmIntent.putExtra("msg_click", true);
		mAlarmIntent.putExtra("msg_model", model);
		// The current millisecond time is truncated to an int, which can be negative, and
		// countFlag is added: a truncated value of 1000 with countFlag 3 gives id 1003.
		int nid = (int) System.currentTimeMillis();
		nid = nid + countFlag;
		mAlarmIntent.putExtra("nid", nid);

		// The notification id serves as request code, so each notification keeps its own
		// PendingIntent and the extras of its own message.
		PendingIntent pendIntent = PendingIntent.getActivity(ctx, nid, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		String contentTitle = "";
		// Ads show their own title and message; every other type shows the app name and the
		// formatted alarm text.
		if (!model.type.equalsIgnoreCase("ad")) {
			contentTitle = ctx.getString(R.string.app_name);
		} else {
			contentTitle = model.title;
		}

		formatTime(model.pushTime);
		String contentText = "";
		if (!model.type.equalsIgnoreCase("ad")) {
			// The status name and device name fill the language template, with the IMEI used when
			// the device name is empty. Newlines are replaced by tabs.
			contentText = String.format(LanguageUtil.getInstance().getString("alarm_content"), model.statusName, (model.devName.length() > 0 ? model.devName : model.imei)).replaceAll("\n", "\t");
		} else {
			contentText = model.message;
		}
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification;
		// On Jelly Bean and later the framework builder is used with the launcher small icon;
		// older versions use the support builder with small_icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(ctx)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
					.setTicker(contentTitle).setContentTitle(contentTitle).setContentText(contentText).setWhen(System.currentTimeMillis()).setContentIntent(pendIntent).build();
		} else {
			notification = new NotificationCompat.Builder(ctx)
					.setSmallIcon(R.drawable.small_icon)
					.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
					.setTicker(contentTitle).setContentTitle(contentTitle).setContentText(contentText).setWhen(System.currentTimeMillis()).setContentIntent(pendIntent).build();
		}

		// Tapping the notification removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (SharedPre.getInstance(ctx).getVibrate()) {
			// Pattern values are in milliseconds: no delay, vibrate 1000, pause 1000, vibrate
			// 1000.
			notification.vibrate = new long[]{0, 1000, 1000, 1000};
			LogUtil.e("lun", "=================震动================");
		}
		if (SharedPre.getInstance(ctx).getNoise()) {
			// A tone is chosen by index: the name's position in this resource array selects the
			// raw resource at the same position in promptTones, so both must stay in the same
			// order. A name matching no entry leaves the notification silent.
			promptToneName = ctx.getResources().getStringArray(R.array.message_setting_emphasis_tones);
			if (model.soundName != null && !model.soundName.equals("") && !model.soundName.equals("default.wav")) {
				for (int i = 0; i < promptToneName.length; i++) {
					if (model.soundName.equals(promptToneName[i])) {
						notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + promptTones[i]);
					}
				}
			} else {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			LogUtil.e("lun", "==================声音================");
		} else {
			// With sound switched off, ads still play the default sound.
			if (model.type.equalsIgnoreCase("ad")) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}
		notificationManager.notify(nid, notification);
	}

	/**
	 * Expects fixed positions, year at 0–4, month 5–7, day 8–10, hour 11–13, minute 14–16; a
	 * shorter string throws. For non-"zh" languages, hour 14, minute 05, day 09 and month 03 give
	 * "14:05PM,09 Mar," followed by the year and "(UTC)". The hour stays in 24-hour form. A month
	 * outside 01–12 stays numeric.
	 */
	private String formatTime(String pPushTime) {

		// Uses the context stored by the most recent callback rather than a parameter.
		String vLanguage = SharedPre.getInstance(context).getLanguage();
		Log.e("yzy", "formatTime---vLanguage: " + vLanguage);

		if (!"zh".equalsIgnoreCase(vLanguage)) {
			StringBuffer timeSB = new StringBuffer();

			String year = pPushTime.substring(0, 4);
			String month = pPushTime.substring(5, 7);
			String day = pPushTime.substring(8, 10);
			String hour = pPushTime.substring(11, 13);
			String min = pPushTime.substring(14, 16);

			timeSB.append(hour + ":" + min);

			if (Integer.parseInt(hour) >= 12) {
				timeSB.append("PM,");
			} else {
				timeSB.append("AM,");
			}

			timeSB.append(day + " ");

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
			}

			timeSB.append(month + year).append("(UTC)");
			Log.e("yzy", "formatTime: " + timeSB.toString());
			return timeSB.toString();
		}
		return pPushTime;
	}

	
	public static final String TAG="csy.push";
	/**
	 * Overwritten by every callback; formatTime reads it.
	 */
	private Context context;

	private String promptTone;
	/**
	 * Parallel to the message_setting_emphasis_tones array; entry i is the raw sound used for name
	 * i.
	 */
	private int[] promptTones = {R.raw.ordinary_1, R.raw.ordinary_1, R.raw.ordinary_3, R.raw.ordinary_4, R.raw.ordinary_5,
			R.raw.emphasis_default, R.raw.emphasis_1, R.raw.emphasis_3};

	private String[] promptToneName;

	/**
	 * These hold the most recent successful command and registration arguments, and the topic or
	 * alias of the latest message.
	 */
	private String mRegId;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
}
