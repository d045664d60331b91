/*
 * Runs a self-rescheduling background poller for push messages. Each start of the service is
 * queued onto one background looper thread, where handleIntent picks an action: show a stored
 * message whose time has come, fetch from the server with PushRequestTask, or set an RTC_WAKEUP
 * alarm that starts the service again later. The task's onPostExecute restarts the service with
 * the "poll" action, and noUpdate, dataNull, netErr and netNull set an alarm at the task's
 * deadline instead. The fetching flag, the last fetch time and data key kept in preferences, the
 * stored messages in the database, and a daily shown count tie these steps together.
 */
package com.beldafen.mobile.client.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.asyn.HttpAsyncTask;
import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.db.DBManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.LocalLogTool;
import com.beldafen.mobile.client.tools.PreferencesManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.xl.cache.CacheMannager;
import com.xl.http.bean.DataHull;

import java.util.Date;

public class BeldaFenPushService extends Service {

    /**
     * Written in onCreate and read later in onDestroy.
     */
    private volatile HandlerThread handlerThread;

    /**
     * Written in onCreate and read by onStart on whichever thread delivers the start.
     */
    private volatile PushHandler handler;

    /**
     * scheduleAlarm and cancelAlarm both use this request code with the same explicit intent, so
     * cancelAlarm matches the alarm that scheduleAlarm set.
     */
    private static int pendingRequestCode = 42342;

    /**
     * 1000 * 60 * 20 = 1,200,000 ms, or 20 minutes. It is both the minimum gap between fetches and
     * the default time until the next alarm.
     */
    private final int pollIntervalMillis = 1000 * 60 * 20;

    /**
     * Set true in the PushRequestTask constructor and cleared in each of its callbacks.
     * handleIntent reads it so that it does not start a second request while one is running.
     */
    private boolean fetching = false;

    // The start being handled: stopping with it keeps the service for starts queued after it.
    private int startId;

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("IntentService[" + this + "]", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // Messages sent to this handler run on the background thread one at a time, so
        // handleIntent never runs on the main thread and never runs two starts at once.
        handler = new PushHandler(handlerThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start, whether from an alarm, poll or pollNoAction, is queued with its startId and
        // intent. None of the work happens on the calling thread.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    final class PushHandler extends Handler {

        public PushHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Overwritten for each message. Because messages are handled one at a time, stopSelf
            // in handleIntent uses the id of the start being processed.
            startId = msg.arg1;
            handleIntent((Intent) msg.obj);
        }
    }

    /**
     * For each start, either shows a due stored message, begins a fetch, or sets an alarm and
     * stops. A null intent is turned into a new "poll" start, so it takes the poll branch when
     * that start is handled.
     */
    private void handleIntent(Intent intent) {
        LocalLogTool.getInstance().log("                                                   ");
        LocalLogTool.getInstance().log("***************************************************");
        LocalLogTool.getInstance().log("********** " + new Date().toString() + " **********");
        LocalLogTool.getInstance().log("进入响应逻辑 Intent == " + intent);
        if (intent == null) {
            poll(this);
        } else {
            boolean isPush = PreferencesManager.getInstance().isPush();
            if (!isPush) {
                // Stops without setting an alarm, so polling stays off until something starts the
                // service again.
                stopSelf(startId);
            } else {
                PushBean pushBean = DBManager.getInstance().getPushDataTraceHandler().getNearestTrace();
                // Stays -1 when no message is stored, which sends control to the branch that has
                // no stored message.
                long showTime = -1;
                if (pushBean != null) {
                    showTime = pushBean.getShowTime();
                }
                long currentTime = System.currentTimeMillis();
                long lastTime = PreferencesManager.getInstance().getLastPushTime();
                if (showTime > 0) {
                    LocalLogTool.getInstance().log("有推送消息记录");
                    // A stored message more than one minute ahead is not yet due. Anything within
                    // a minute is shown now. For example, showTime = now + 30,000 is shown at
                    // once.
                    if (showTime > currentTime + 1000 * 60) {
                        LocalLogTool.getInstance().log("消息不到显示时间");
                        // The interval counts as elapsed up to 10 s early. With lastTime = T, any
                        // currentTime from T + 1,190,000 on fetches instead of setting an alarm a few
                        // seconds away.
                        if (currentTime >= lastTime + pollIntervalMillis - 10 * 1000) {
                            LocalLogTool.getInstance().log("当前已到间隔时间");
                            // When a fetch is already running, nothing happens and the service is
                            // not stopped. The running task's callbacks carry the chain on.
                            if (!fetching) {
                                LocalLogTool.getInstance().log("请求");
                                PushRequestTask task = new PushRequestTask(this);
                                task.start();
                            }
                        } else {
                            LocalLogTool.getInstance().log("当前未到间隔时间");
                            // The alarm goes at whichever comes first, the next poll or the
                            // message's show time. With lastTime = T: showTime = T + 1,500,000
                            // sets the alarm at T + 1,200,000, and showTime = T + 900,000 sets it
                            // at showTime.
                            if (lastTime + pollIntervalMillis < showTime) {
                                LocalLogTool.getInstance().log("按间隔时间定闹铃");
                                LocalLogTool.getInstance().log("***************************************************");
                                LocalLogTool.getInstance().log("                                                   ");
                                scheduleAlarm(this, lastTime + pollIntervalMillis);
                                stopSelf(startId);
                            } else {
                                LocalLogTool.getInstance().log("按最近消息时间定闹铃");
                                LocalLogTool.getInstance().log("***************************************************");
                                LocalLogTool.getInstance().log("                                                   ");
                                scheduleAlarm(this, showTime);
                                stopSelf(startId);
                            }
                        }
                    } else {
                        LocalLogTool.getInstance().log("消息到了显示时间，并迭代poll方法");
                        LocalLogTool.getInstance().log("***************************************************");
                        LocalLogTool.getInstance().log("                                                   ");
                        showPushIfAllowed(this, pushBean);
                        // The message is removed by its data key before polling again, so
                        // getNearestTrace does not return it on the next start. The poll start
                        // then handles the next stored message or fetches.
                        DBManager.getInstance().getPushDataTraceHandler().remove(pushBean.getDataKey());
                        poll(this);
                    }
                } else {
                    // Alarm and pollNoAction starts carry no action, so they respect the interval.
                    // poll starts fetch at once, whatever lastTime is.
                    String action = intent.getAction();
                    if (!"poll".equals(action)) {
                        LocalLogTool.getInstance().log("普通计时进入");
                        if (currentTime >= lastTime + pollIntervalMillis - 10 * 1000) {
                            LocalLogTool.getInstance().log("到间隔时间");
                            if (!fetching) {
                                LocalLogTool.getInstance().log("请求");
                                PushRequestTask task = new PushRequestTask(this);
                                task.start();
                            }
                        } else {
                            LocalLogTool.getInstance().log("没到间隔，计时");
                            LocalLogTool.getInstance().log("***************************************************");
                            LocalLogTool.getInstance().log("                                                   ");
                            scheduleAlarm(this, lastTime + pollIntervalMillis);
                            stopSelf(startId);
                        }
                    } else {
                        LocalLogTool.getInstance().log("代码调起进入");
                        // If a fetch is running, a poll start only logs, and the service keeps
                        // running.
                        if (!fetching) {
                            LocalLogTool.getInstance().log("请求");
                            PushRequestTask task = new PushRequestTask(this);
                            task.start();
                        } else {
                            LocalLogTool.getInstance().log("不请求");
                            LocalLogTool.getInstance().log("***************************************************");
                            LocalLogTool.getInstance().log("                                                   ");
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any queued starts that have not yet been handled.
        handlerThread.quit();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code, and cancel
     * clears its alarm, so only one such alarm is pending. The time is wall-clock milliseconds and
     * wakes the device. The intent has no action, so it takes the interval-checked branch.
     */
    private void scheduleAlarm(Context context, long time) {
        Intent i = new Intent(context, BeldaFenPushService.class);
        PendingIntent pending = PendingIntent.getService(context, pendingRequestCode, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pending);
        alarm.set(AlarmManager.RTC_WAKEUP, time, pending);
    }

    private static void cancelAlarm(Context context) {
        Intent i = new Intent(context, BeldaFenPushService.class);
        PendingIntent pending = PendingIntent.getService(context, pendingRequestCode, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pending);
    }


    /**
     * With no stored message, the "poll" action makes handleIntent fetch at once unless a fetch is
     * already running.
     */
    public static void poll(Context context) {
        Intent intent = new Intent(context, BeldaFenPushService.class);
        intent.setAction("poll");
        context.startService(intent);
    }

    /**
     * With no action, handleIntent fetches only if the interval since the last fetch has passed.
     * Otherwise it sets an alarm.
     */
    public static void pollNoAction(Context context) {
        Intent intent = new Intent(context, BeldaFenPushService.class);
        context.startService(intent);
    }

    /**
     * Only cancels the pending alarm. A fetch that is already running still finishes, and its
     * callback may set a new alarm.
     */
    public static void unPoll(Context context) {
        cancelAlarm(context);
    }

    /**
     * Each instance runs one fetch. The constructor marks the service as fetching, and each
     * callback clears the flag before deciding whether to continue.
     */
    class PushRequestTask extends HttpAsyncTask<PushBean> {

        private long startTime;

        /**
         * The time the next alarm is set for when the fetch gives no update or fails. It starts at
         * startTime + 20 minutes and can move earlier to a stored message's show time.
         */
        private long deadline;

        private String lastDataKey;

        /**
         * Captured at construction, so a setting change during the fetch does not affect this
         * task's callbacks.
         */
        private boolean pushEnabled;

        @Override
        public void onPostExecute(int updateId, PushBean result) {
            handlePushResult(updateId, result);
        }

        public PushRequestTask(Context context) {
            super(context);
            fetching = true;
            startTime = System.currentTimeMillis();
            deadline = startTime + pollIntervalMillis;
            pushEnabled = PreferencesManager.getInstance().isPush();
            LocalLogTool.getInstance().log("进入请求线程");
        }

        @Override
        public DataHull<PushBean> doInBackground() {
            if (!pushEnabled) {
                return null;
            }
            // Recorded before the request is sent, so a failed request also counts toward the
            // interval.
            PreferencesManager.getInstance().setLastPushTime(startTime);
            lastDataKey = PreferencesManager.getInstance().getLastPushDataKey();
            DataHull<PushBean> data = HttpApi.msg(0, lastDataKey);
            // A push message was returned
            if (data.getDataType() == DataHull.DATA_PARSED) {
                if (lastDataKey != null && lastDataKey.equals(data.getDataKey())) {
                    /** 有消息，但是同之前的消息是同一条，不需要通知 */
                    return null;
                }
                // The new key is sent with the next request and compared against it, so the same
                // message is not reported twice.
                PreferencesManager.getInstance().setLastPushDataKey(data.getDataKey());
                PushBean pushData = data.getDataEntity();
                if (pushData != null) {
                    // A message whose time has passed is shown at once and its data returned.
                    // Every other path in this method returns null.
                    if (pushData.getShowTime() <= System.currentTimeMillis()) {
                        LocalLogTool.getInstance().log("到时间显示，直接显示，并将计时器定在10秒后");
                        fetching = false;
                        showPushIfAllowed(context, pushData);
                        return data;
                    } else {
                        LocalLogTool.getInstance().log("不到时间显示，");
                        // Saved so that a later handleIntent finds it through getNearestTrace and
                        // shows it when due.
                        DBManager.getInstance().getPushDataTraceHandler().savePushTrace(pushData);
                        // With startTime S and showTime S + 600,000, the deadline becomes S +
                        // 600,000. The fallback alarm then fires when the message is due, not at S
                        // + 1,200,000.
                        if (deadline > pushData.getShowTime()) {
                            LocalLogTool.getInstance().log("显示时间小于轮询时间，将轮询时间改成显示时间");
                            deadline = pushData.getShowTime();
                            return null;
                        } else {
                            return null;
                        }
                    }
                } else {
                    return null;
                }
            } else {
                LocalLogTool.getInstance().log("没有消息");
                return null;
            }
        }

        /**
         * Restarts the service with the "poll" action. With no stored message, that fetches again
         * at once, so after a message is shown the service checks for another.
         */
        public void handlePushResult(int updateId, PushBean result) {
            fetching = false;
            if (pushEnabled) {
                poll(context);
                LocalLogTool.getInstance().log("onPostExecute");
                LocalLogTool.getInstance().log("***************************************************");
                LocalLogTool.getInstance().log("                                                   ");
            }
        }

        @Override
        public void noUpdate() {
            super.noUpdate();
            fetching = false;
            if (pushEnabled) {
                // Polling continues only through this alarm. If pushEnabled was false, no alarm is
                // set and the chain stops here.
                scheduleAlarm(context, deadline);
                LocalLogTool.getInstance().log("noUpdate");
                LocalLogTool.getInstance().log("***************************************************");
                LocalLogTool.getInstance().log("                                                   ");
            }
        }

        @Override
        public void dataNull(int updateId, String errorMessage) {
            super.dataNull(updateId, errorMessage);
            fetching = false;
            if (pushEnabled) {
                scheduleAlarm(context, deadline);
                LocalLogTool.getInstance().log("dataNull");
                LocalLogTool.getInstance().log("***************************************************");
                LocalLogTool.getInstance().log("                                                   ");
            }
        }

        @Override
        public void netErr(int updateId, String errorMessage) {
            super.netErr(updateId, errorMessage);
            fetching = false;
            if (pushEnabled) {
                scheduleAlarm(context, deadline);
                LocalLogTool.getInstance().log("netErr");
                LocalLogTool.getInstance().log("***************************************************");
                LocalLogTool.getInstance().log("                                                   ");
            }
        }

        @Override
        public void netNull() {
            super.netNull();
            fetching = false;
            if (pushEnabled) {
                scheduleAlarm(context, deadline);
                LocalLogTool.getInstance().log("netNull");
                LocalLogTool.getInstance().log("***************************************************");
                LocalLogTool.getInstance().log("                                                   ");
            }
        }
    }

    /**
     * Shows a message only while push is on and today's count is 0 to 3. The count is increased
     * before the type check, so a message whose at is neither 1 nor 2, or is 2 with an empty tag,
     * still uses up a slot without showing anything.
     */
    private void showPushIfAllowed(Context context, PushBean pushBean) {
        boolean isPush = PreferencesManager.getInstance().isPush();
        int todayCount = PreferencesManager.getInstance().getPushedCountToday();
        if (isPush && todayCount <= 3 && pushBean != null) {
            int at = pushBean.getAt();
            PreferencesManager.getInstance().increasePushedCountToday();
            if (at == 1) {
                showPushNotification(context, pushBean);
                StatisticsTool.get().pushShow(context, pushBean.getId(), pushBean.getName(), pushBean.getPlayUrl(), pushBean.getTagId());
            } else if (at == 2) {
                if (!TextUtils.isEmpty(pushBean.getTagId())) {
                    showTagNotification(context, pushBean.getTagId(), pushBean.getTagName(), pushBean.getTicker(), pushBean.getTitle(), pushBean.getMsg(), pushBean.getShowImage());
                    StatisticsTool.get().pushShow(context, pushBean.getId(), pushBean.getName(), pushBean.getPlayUrl(), pushBean.getTagId());
                }
            }
        }
    }

    private synchronized void showPushNotification(Context context, PushBean pushBean) {
        Intent intentPush = new Intent("com.beldafen.mobile.client.push.action");
        intentPush.putExtra("pushBean", (Parcelable) pushBean);
        // The current time cut down to an int serves as both the notification id and the
        // PendingIntent request code. Notifications posted at different milliseconds get separate
        // entries.
        int showid = (int) System.currentTimeMillis();
        postNotification(context, intentPush, showid, pushBean.getTicker(), pushBean.getTitle(), pushBean.getMsg(), pushBean.getShowImage());
    }

    private synchronized void showTagNotification(Context context, String tagId, String tagName, String ticker, String title, String text,
                                                  String showImage) {
        Intent intentPush = new Intent("com.beldafen.mobile.client.push.action");
        // Tag notifications carry these separate extras instead of a PushBean.
        intentPush.putExtra("at", 2);
        intentPush.putExtra("tagId", tagId);
        intentPush.putExtra("tagName", tagName);
        intentPush.putExtra("title", title);
        int showid = (int) System.currentTimeMillis();
        postNotification(context, intentPush, showid, ticker, title, text, showImage);
    }


    @SuppressWarnings("deprecation")
    private void postNotification(Context context, Intent intent, int requestCode, String ticker, String title, String text, String showImage) {
        // The tap sends a broadcast with the intent's action. FLAG_UPDATE_CURRENT replaces the
        // extras of any PendingIntent that already has this request code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The large icon is whatever the image cache holds for showImage.
        Bitmap bm = CacheMannager.getInstance().getImage(showImage);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setLargeIcon(bm)
                .setContentTitle(title).setContentText(text).setDefaults(Notification.DEFAULT_SOUND).setContentIntent(pendingIntent);
        nManager.notify(requestCode, builder.build());
    }
}
