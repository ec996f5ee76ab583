package com.ralreno.oncon.run;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.vivo.push.model.UPSNotificationMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import unnamed.UserSession;

/**
 * The vendors' push services of a device (the run's step push:VENDOR=...). A chat message that the app's server pushes
 * through a vendor (from NUMBER to the user, its payload "onconParams": gzip'd JSON in Base64) is shown by the vendor's
 * service as its own notification, and its tap goes to the app as that service hands it on: Mi and vivo to the app's
 * receiver, Huawei, Honor and Heytap open the app's launcher with the payload. A token goes to the app's receiver or
 * service (Mi, vivo, Honor), in the shapes the stand-ins in stubs/ take.
 */
public class DevicePush {

    /** A notification the push service shows (not the app), and what its tap does. */
    public static class Shown {
        final String title;
        final String text;
        final Runnable tap;

        Shown(String title, String text, Runnable tap) {
            this.title = title;
            this.text = text;
            this.tap = tap;
        }
    }

    static final List<Shown> shown = new CopyOnWriteArrayList<>();

    /** what: "token:TOKEN", or "NUMBER:TEXT" (a chat message from NUMBER). */
    static void push(String vendor, String what) {
        Application app = RuntimeEnvironment.getApplication();
        if (what.startsWith("token:")) {
            token(app, vendor, what.substring("token:".length()));
            return;
        }
        String from = what.substring(0, what.indexOf(':'));
        String text = what.substring(what.indexOf(':') + 1);
        String params = onconParams(from, text);
        String content;
        try {
            content = new JSONObject().put("onconParams", params).toString();
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        Runnable tap;
        switch (vendor) {
            case "xiaomi":
                app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).setPackage(app.getPackageName())
                        .putExtra(PushMessageReceiver.KEY_MESSAGE, miMessage(content, params, false)));
                tap = () -> app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                        .putExtra(PushMessageReceiver.KEY_MESSAGE, miMessage(content, params, true)));
                break;
            case "vivo":
                tap = () -> {
                    UPSNotificationMessage notification = new UPSNotificationMessage();
                    notification.setSkipContent(content);
                    app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
                            .putExtra("notification", notification));
                };
                break;
            case "huawei":
            case "honor":
            case "heytap":
                tap = () -> app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("onconParams", params));
                break;
            default:
                throw new IllegalArgumentException("no such push service: " + vendor);
        }
        shown.add(new Shown(from, text, tap));
    }

    private static void token(Application app, String vendor, String token) {
        switch (vendor) {
            case "xiaomi":
                MiPushCommandMessage result = new MiPushCommandMessage();
                result.setCommand("register");
                result.setResultCode(0);
                result.setCommandArguments(Collections.singletonList(token));
                app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                        .putExtra(PushMessageReceiver.KEY_COMMAND, result));
                break;
            case "vivo":
                // vivo's service runs on a vivo phone; the app asks vivo's client for the regId at its next IM login
                ShadowBuild.setManufacturer("vivo");
                app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.getPackageName())
                        .putExtra("regId", token));
                break;
            case "honor":
                Intent event = new Intent("com.hihonor.push.action.MESSAGING_EVENT").setPackage(app.getPackageName());
                ResolveInfo service = app.getPackageManager().resolveService(event, 0);
                app.startService(event.setComponent(new ComponentName(app, service.serviceInfo.name)).putExtra("token", token));
                break;
            default:
                throw new IllegalArgumentException("the app takes no token from " + vendor + "'s service");
        }
    }

    private static MiPushMessage miMessage(String content, String params, boolean tapped) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        message.setExtra(Collections.singletonMap("onconParams", params));
        message.setNotified(tapped);
        return message;
    }

    /** The payload the app's server puts in a push of a chat message from that number to the user. */
    static String onconParams(String from, String text) {
        UserSession user = UserSession.getInstance();
        try {
            JSONObject json = new JSONObject().put("msgFrom", from + "@" + user.getDomain() + "/android")
                    .put("msgTo", user.getUsername() + "@" + user.getDomain()).put("msgId", UUID.randomUUID().toString())
                    .put("msgContent", text).put("msgType", "chat");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(json.toString().getBytes("UTF-8"));
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
