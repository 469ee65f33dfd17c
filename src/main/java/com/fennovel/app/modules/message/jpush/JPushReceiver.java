/*
 * Handles JPush broadcasts and turns custom messages into system notifications, but only while
 * GlobalData.ROOM_TYPE equals "4"; otherwise every broadcast is logged and dropped. For a custom
 * message, onReceive hands the message text, title and extras JSON to processCustomMessage, which
 * parses the extras into a NotifiPushModel, posts an EventBusModel, and calls notifys to build a
 * notification whose tap opens DingDingMainActivity carrying the model. A tap on a JPush-shown
 * notification instead forwards the broadcast extras to that activity directly. The fields
 * context, mIntent and mAlarmIntent are rewritten per broadcast and shared between these methods,
 * so mAlarmIntent exists only after processCustomMessage has created it.
 */
package com.fennovel.app.modules.message.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.hedingding.home.DingDingMainActivity;

import de.greenrobot.event.EventBus;

/**
 * The type Jpush receiver.
 */
public class JPushReceiver extends BroadcastReceiver
{
    /**
     * The constant MSG_RECIVER_ACTION.
     */
    public static final String MSG_RECIVER_ACTION = "com.fennovel.app.modules.message.MSG_RECIVER_ACTION";
    private static final String TAG = "csy.push";
    /**
     * The constant JPUSH_CLICK.
     */
    public static final String JPUSH_CLICK = "msg_click";
    /**
     * The constant JPUSH_MODEL.
     */
    public static final String JPUSH_MODEL = "msg_model";
    /**
     * The constant JPUSH_NID.
     */
    public static final String JPUSH_NID = "nid";
    /**
     * Stored on each onReceive that passes the room check; formatTime reads settings through it.
     */
    private Context context;
    private static final String ALARM_TYPE = "alarm";
    private static final String NOTICE_TYPE = "notice";
    private static final String SHOP_TYPE = "shop";
    /**
     * Parallel to the names in R.array.message_setting_emphasis_tones: the name at index i selects
     * the raw sound resource at index i in notifys.
     */
    private int[] promptTones = {
            R.raw.ordinary_1,
            R.raw.ordinary_1,
            R.raw.ordinary_3,
            R.raw.ordinary_4,
            R.raw.ordinary_5,
            R.raw.emphasis_default,
            R.raw.emphasis_1,
            R.raw.emphasis_3,};
    /**
     * Recreated on each broadcast that passes the room check and launched only when the user opens
     * a JPush notification.
     */
    private Intent mIntent;
    /**
     * Created fresh in processCustomMessage with extra type 1, then given target, flags, model and
     * notification id in notifys.
     */
    private Intent mAlarmIntent;
    private String[] promptToneName;


    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!"4".equals(GlobalData.ROOM_TYPE))
        {
            String msg = "===JPush===收到极光消息=当前手机Room非其它手机return=" + GlobalData.ROOM_TYPE;
            Log.d(TAG, msg);
            return;
        }
        Log.d(TAG, "===JPush===收到极光消息==" + GlobalData.ROOM_TYPE);

        this.context = context;

        mIntent = new Intent(context, DingDingMainActivity.class);
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras stop here, so no action is handled for them, including
        // connection changes that carry their state as an extra.
        if (null == bundle)
        {
            return;
        }
        Log.d(TAG, "===JPush===[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
        {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        }
        else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
        {
            Log.d(TAG, "csy.push==[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            // The custom message carries its text, title and a JSON extras string; the extras
            // decide sound and type once parsed.
            String push = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
            LogUtil.e("csy.push==[MyReceiver] lun", "push msg=" + push);
            LogUtil.e("csy.push==[MyReceiver] lun", "push extras=" + extras);
            processCustomMessage(context, bundle, push, extras, title);


        }
        else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
        {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
        }
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
        {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // The opened notification's extras are copied to the activity intent;
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
            // non-activity context, and CLEAR_TOP finishes any activities above an existing
            // DingDingMainActivity instance.
            mIntent.putExtras(bundle);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);
        }
        else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
        {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        }
        else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
        {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        }
        else
        {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle)
    {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet())
        {
            // Values are read with the getter matching their type: the notification id as int,
            // connection change as boolean, every other key as String, which yields null for a
            // non-String value.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
            {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            }
            else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
            {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            }
            else
            {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Posts the parsed message on the event bus.
     *
     * @param context the context
     * @param bundle  the bundle
     * @param message the message
     */
    private void receiverSoundMessage(Context context, Bundle bundle, String message)
    {
        try
        {
            Gson vGson = new Gson();
            NotifiPushModel model = vGson.fromJson(message, NotifiPushModel.class);


            // Unlike processCustomMessage, this event is built with the int argument 5 and carries
            // as data the model parsed from the message text itself.
            EventBusModel eventBusModel = new EventBusModel(5);
            eventBusModel.flag = JPushReceiver.class.getName();
            eventBusModel.caller = JPushReceiver.class.getName();
            eventBusModel.data = model;
            EventBus.getDefault().post(eventBusModel);

        }
        catch (Exception e)
        {
            // Parse failures, including malformed JSON, are caught here so the broadcast finishes
            // without posting.
            e.printStackTrace();

            Log.i(TAG, "消息处理==receiverSoundMessage:==Exception==" + e.toString());
        }
    }

    /**
     * 显示可收缩通知栏,启用震动，声音开关
     *
     * @param context the context
     * @param bundle  the bundle
     * @param message the message
     * @param extras  the extras
     * @param title   the title
     */
    private void processCustomMessage(Context context, Bundle bundle, String message, String extras, String title)
    {


        // Built before parsing so notifys finds a new intent rather than one left from an earlier
        // broadcast.
        mAlarmIntent = new Intent();
        mAlarmIntent.putExtra("type", 1);
        try
        {
            Gson vGson = new Gson();
            // Gson returns null for null extras, so model.message then throws and the catch below
            // skips both the event and the notification; malformed JSON is caught the same way.
            NotifiPushModel model = vGson.fromJson(extras, NotifiPushModel.class);
            model.message = message;
            model.title = title;

            // This event carries only flag and caller, no data, and is posted before the
            // notification is built, so subscribers hear of the message even if notifys throws.
            EventBusModel eventBusModel = new EventBusModel();
            eventBusModel.flag = JPushReceiver.class.getName();
            eventBusModel.caller = JPushReceiver.class.getName();
            EventBus.getDefault().post(eventBusModel);
            notifys(context, model);


        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.i(TAG, "消息处理==receiverSoundMessage:==Exception==" + e.toString());
        }
    }


    /**
     * Finishes mAlarmIntent, wraps it in a PendingIntent and posts a notification titled and
     * worded from the model, adding vibration and a sound according to the SharedPre switches.
     */
    private void notifys(Context context, NotifiPushModel model)
    {
        mAlarmIntent.setClass(context, DingDingMainActivity.class);
        mAlarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mAlarmIntent.putExtra(JPUSH_CLICK, true);
        mAlarmIntent.putExtra(JPUSH_MODEL, model);

        // Millisecond time narrowed to int keeps only its low 32 bits, possibly negative; it
        // doubles as the notification id, so a later message replaces an earlier one only if both
        // land on the same truncated value.
        int nid = (int) System.currentTimeMillis();
        mAlarmIntent.putExtra(JPUSH_NID, nid);

        // The notification id serves as the request code, so each notification keeps its own
        // PendingIntent with its own extras.
        PendingIntent pendIntent = PendingIntent.getActivity(context, nid, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String contentTitle = model.title;//消息标题 ;
        String contentText = model.message;//消息内容 ;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Notification.Builder.build exists from API 16; older devices use the support
        // NotificationCompat builder, which also switches the small icon to small_icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            notification = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)//设置状态栏小图标
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))//设置下拉列表中的图标
                    .setTicker(contentTitle)//设置通知首次推出来时的提示文儿
                    .setContentTitle(contentTitle)//指定通知栏的标题内容
                    .setContentText(contentText)//指定通知栏的内容
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendIntent)//set an "active"intent to send away when the user click the notification
                    .build();
        }
        else
        {
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.small_icon)//设置状态栏小图标
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))//设置下拉列表中的图标
                    .setTicker(contentTitle)//设置通知首次推出来时的提示文儿
                    .setContentTitle(contentTitle)//指定通知栏的标题内容
                    .setContentText(contentText)//指定通知栏的内容
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendIntent)//set an "active"intent to send away when the user click the notification
                    .build();
        }
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//toremove the notifications when was click on the notification text or button
        //震动
        if (SharedPre.getInstance(context).getVibrate())
        {
            // Pattern: start at once, vibrate for 1000 ms.
            notification.vibrate = new long[]{0, 1000};
            LogUtil.e("lun", "=================震动================");
        }
        //声音
        if (SharedPre.getInstance(context).getNoise())
        {
            promptToneName = context.getResources().getStringArray(R.array.message_setting_emphasis_tones);

            // A missing, empty or "default.wav" sound name uses the system default sound; any
            // other name is matched against promptToneName, and if no entry matches, neither a
            // sound URI nor the default-sound flag is set.
            if (model.soundName == null || model.soundName.equals("") || model.soundName.equals("default.wav"))
            {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            else
            {
                for (int i = 0; i < promptToneName.length; i++)
                {
                    if (model.soundName.equals(promptToneName[i]))
                    {
                        // The raw resource id is turned into an android.resource URI under this
                        // app's package name; if several entries match, the last one wins because
                        // the loop does not stop.
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + promptTones[i]);
                    }
                }
            }
            LogUtil.e("lun", "==================声音================");
        }
        else if (model.type != null && model.type.equalsIgnoreCase("ad"))
        {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        assert mNotificationManager != null;
        mNotificationManager.notify(nid, notification);
    }

    /**
     * Format time string.
     *
     * @param pPushTime the push time
     * @return the string
     */
    private String formatTime(String pPushTime)
    {
        String vLanguage = SharedPre.getInstance(context).getLanguage();
        Log.e("yzy", "formatTime---vLanguage: " + vLanguage);
        // Any language other than "zh" (ignoring case) gets an English rewrite; "zh" returns
        // pPushTime untouched.
        if (!"zh".equalsIgnoreCase(vLanguage))
        {
            StringBuffer timeSB = new StringBuffer();
            // Fields are cut at fixed offsets, so the input must follow a yyyy-MM-dd HH:mm layout
            // of at least 16 characters; a shorter string throws StringIndexOutOfBoundsException
            // and non-digit hours throw NumberFormatException.
            String year = pPushTime.substring(0, 4);
            String month = pPushTime.substring(5, 7);
            String day = pPushTime.substring(8, 10);
            String hour = pPushTime.substring(11, 13);
            String min = pPushTime.substring(14, 16);
            timeSB.append(hour).append(":").append(min);
            // The hour stays in 24-hour form and only gains a suffix: hour "14" and minute "05"
            // give "14:05PM,", while hour "09" gets an AM suffix.
            if (Integer.parseInt(hour) >= 12)
            {
                timeSB.append("PM,");
            }
            else
            {
                timeSB.append("AM,");
            }
            timeSB.append(day).append(" ");
            // Month digits become an abbreviation with a trailing comma, for example "03" to
            // "Mar,"; an unmatched value is appended as its raw digits.
            switch (month)
            {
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
            // The result reads hour:minute, AM/PM, day, month, year, then the literal (UTC)
            // suffix, which the code appends without converting any time zone.
            timeSB.append(month).append(year).append("(UTC)");
            Log.e("yzy", "formatTime: " + timeSB.toString());
            return timeSB.toString();
        }
        else
        {
            return pPushTime;
        }
    }


}
