/*
 * Registers the app's notification channels on Android 8.0 and later, and hands out
 * NotificationCompat builders tied to those channel ids, with channel-less builders on older
 * releases. createNotificationChannels reads the channels already registered, creates each of the
 * four channels whose id is missing, and removes the channel "13233" when found. The builder
 * methods only name a channel id, so createNotificationChannels has to have run first for the ids
 * they use to exist. isChannelEnabled and openChannelSettings look up or open one channel by id,
 * and showNotificationPermissionDialog asks for notifications to be turned on when they are off,
 * guarded by a stored flag.
 */
package com.ralreno.oncon.application;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralreno.core.util.AppSettings;
import com.ralreno.core.util.DeviceUtils;
import com.ralreno.oncon.R;

import java.util.List;

/**
 * Holds only static methods and no state; each channel id is repeated as a literal in its channel
 * method, its builder method and createNotificationChannels, so all of them must change together.
 */
public class NotificationHelper {

    /**
     * Does nothing below Android 8.0. It can be called more than once, because channels already
     * registered are skipped.
     */
    public static void createNotificationChannels(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> channelList = mNotificationManager.getNotificationChannels();

            // Each flag starts true and turns false when a channel with its id is already
            // registered, so true means the channel still has to be created.
            boolean messageChannelExist = true;
            boolean sipChannelExist = true;
            boolean otherChannelExist = true;
            boolean pushChannelExist = true;

            // A null or empty list leaves all four flags true, so every channel is created,
            // subject to the settings checks inside the create methods.
            if (channelList != null && channelList.size() > 0) {
                for (NotificationChannel ch : channelList) {
                    if (TextUtils.equals(ch.getId(), "59631")) {
                        messageChannelExist = false;
                    } else if (TextUtils.equals(ch.getId(), "13233")) {
                        // Finding the old id "13233" deletes it when sip is enabled, but it does
                        // not change sipChannelExist; the id "13234" has its own branch.
                        deleteOldSipChannel(mNotificationManager);
                    } else if (TextUtils.equals(ch.getId(), "13234")) {
                        sipChannelExist = false;
                    } else if (TextUtils.equals(ch.getId(), "31961")) {
                        otherChannelExist = false;
                    } else if (TextUtils.equals(ch.getId(), "28584")) {
                        pushChannelExist = false;
                    }
                }
            }

            if (messageChannelExist) {
                createMessageChannel(ctx, mNotificationManager);
            }

            if (sipChannelExist) {
                createSipChannel(ctx, mNotificationManager);
            }

            if (otherChannelExist) {
                createOtherChannel(ctx, mNotificationManager);
            }

            if (pushChannelExist) {
                createPushChannel(ctx, mNotificationManager);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createMessageChannel(Context context, NotificationManager manager) {
        // When needsSyncCheck() is false, "59631" is not registered, and the next
        // createNotificationChannels call tries again.
        if (AppSettings.needsSyncCheck()) {
            String name = context.getString(R.string.noti_channel_name_msg);
            // Devices matched by isHuawei() or isSpecialDevice() get IMPORTANCE_DEFAULT instead of
            // IMPORTANCE_HIGH, so isChannelEnabled reports false for this channel on those
            // devices.
            int importance = DeviceUtils.isHuawei() || DeviceUtils.isSpecialDevice() ?
                            NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("59631", name, importance);
            channel.setBypassDnd(true);
            // VISIBILITY_SECRET: nothing of the notification shows on a
            // secure lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setDescription(name);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setName(name);
            channel.setShowBadge(true);
            // Once a channel is registered, the user owns its importance and most of its settings,
            // and a later createNotificationChannel call with new values does not change them.
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * 创建消息通知
     */
    public static NotificationCompat.Builder createMessageBuilder(Context ctx) {
        NotificationCompat.Builder builder;
        // Below Android 8.0 the builder gets no channel, and the single-argument constructor is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(ctx, "59631");
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }
        return builder;
    }

    /**
     * true gives a builder on "59631", and false gives one on "31961".
     */
    public static NotificationCompat.Builder createBuilder(Context ctx, boolean message) {
        if (message) {
            return createMessageBuilder(ctx);
        }
        return createOtherBuilder(ctx);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createOtherChannel(Context context, NotificationManager manager) {
        String name = context.getString(R.string.noti_channel_name_other);
        // This channel is created on every device at IMPORTANCE_LOW, so its notifications make no
        // sound. It sets no lights, badge or lock-screen visibility, which leaves the system
        // defaults.
        NotificationChannel channel = new NotificationChannel("31961", name, NotificationManager.IMPORTANCE_LOW);
        channel.setBypassDnd(true);
        channel.setDescription(name);
        channel.setName(name);
        manager.createNotificationChannel(channel);
    }


    public static NotificationCompat.Builder createOtherBuilder(Context ctx) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(ctx, "31961");
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }
        return builder;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createPushChannel(Context context, NotificationManager manager) {
        String name = context.getString(R.string.noti_channel_name_push);
        // This channel is created on every device at IMPORTANCE_DEFAULT, with the same lights,
        // badge and hidden lock-screen content as the message channel.
        NotificationChannel channel = new NotificationChannel("28584", name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setBypassDnd(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setDescription(name);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setName(name);
        channel.setShowBadge(true);
        manager.createNotificationChannel(channel);
    }

    public static NotificationCompat.Builder createSipBuilder(Context ctx) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(ctx, "13234");
        } else {
            builder = new NotificationCompat.Builder(ctx);
        }

        // The priority is set on both branches. Below Android 8.0 it ranks the notification; on
        // 8.0 and later the importance of channel "13234" decides instead.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);

        return builder;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createSipChannel(Context context, NotificationManager manager) {
        // "13234" is registered only while AppSettings.sipEnabled is on during a
        // createNotificationChannels call.
        if (AppSettings.sipEnabled) {
            String pmxName = context.getString(R.string.noti_channel_name_sip);
            int importance = DeviceUtils.isHuawei() || DeviceUtils.isSpecialDevice() ?
                            NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel chNew = new NotificationChannel("13234", pmxName, importance);
            chNew.setBypassDnd(true);
            chNew.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            chNew.setDescription(pmxName);
            chNew.setShowBadge(true);
            chNew.enableLights(true);
            chNew.setLightColor(Color.GREEN);
            manager.createNotificationChannel(chNew);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void deleteOldSipChannel(NotificationManager manager) {
        if (AppSettings.sipEnabled) { // 判断sip开关是否打开
            // With sipEnabled off, the old channel stays in place.
            manager.deleteNotificationChannel("13233");
        }
    }

    /**
     * On Android 8.0 and later this opens the system settings screen for one channel of this app;
     * below 8.0 it does nothing. No FLAG_ACTIVITY_NEW_TASK is added, so ctx should be an Activity.
     */
    public static void openChannelSettings(Context ctx, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
            settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            ctx.startActivity(settingsIntent);
        }
    }

    public static boolean isChannelEnabled(Context ctx, String channelId) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            // A channel counts as enabled only at IMPORTANCE_HIGH. A missing channel returns
            // false, and so does one at DEFAULT, such as the channels downgraded on the matched
            // devices, or one the user lowered. Below Android 8.0 the result is always true.
            return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_HIGH;
        } else {
            return true;
        }
    }


    /**
     * 通知未开启时提示用户打开通知权限
     *
     * @param ctx
     */
    public static void showNotificationPermissionDialog(final Context ctx) {
        // When notifications are allowed, the method returns before the flag is set, so the dialog
        // can still appear if the user later turns them off.
        if (NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
            return;
        } else {//NotificationManagerCompat.from(this).areNotificationsEnabled()这个代码可以判断用户是否允许了打开了通知
            if (MyApplication.getInstance().settings.hasCheckedNotiPermission()) { // 保证对话框只会被展示一次
                return;
            }

            // 如果用户没有开启通知，弹出对话框，点“去通知页面”可打开应用设置界面
            new AlertDialog.Builder(ctx).setMessage(R.string.app_im_notification_permission_closed)
                    .setPositiveButton(R.string.app_im_notification_permission_to_open, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int sdkInt = Build.VERSION.SDK_INT;
                            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP && sdkInt < Build.VERSION_CODES.O) {//5.0以上到8.0以下
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                //这种方案适用于 API 21——25，即 5.0——7.1 之间的版本可以使用
                                intent.putExtra("app_package", ctx.getPackageName());
                                intent.putExtra("app_uid", ctx.getApplicationInfo().uid);
                                ctx.startActivity(intent);
                            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                // For Android 4.4 only, this opens the app details screen with a
                                // "package:" URI.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + ctx.getPackageName()));
                                ctx.startActivity(intent);
                            } else {//其它版本
                                // Every other level, including 8.0 and later and anything below
                                // 4.4, opens the app details screen. This is the only branch that
                                // adds FLAG_ACTIVITY_NEW_TASK.
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
                                intent.setData(uri);
                                ctx.startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

            // The flag is stored as soon as the dialog is shown, before any button is pressed, so
            // cancelling or dismissing it still keeps it from appearing again.
            MyApplication.getInstance().settings.setHasCheckedNotiPermission(true);
        }
    }
}
