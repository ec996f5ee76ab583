package com.ralreno.oncon.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * One user's session of the app in Robolectric, driven as a user drives it, with steps such as
 * "type:login_ES_username=13800000001; tap:agreement; tap:登录; wait:5; back; see:通讯录".
 * Robolectric starts no activity that the app starts: this class does what Android does (starts the intents
 * the app started, keeps the back stack, resumes the one below when one finishes, hands results back, starts
 * services) and reads what the screen, its dialogs, pop-ups and toasts show.
 */
public class UserRun {
    /** Prints the screen after each step (the start command sets it). */
    public boolean echo;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final java.util.Map<String, Service> services = new java.util.HashMap<>();
    /** The intents that no activity of this app takes (another app would: mail, the dialer, settings), in order. */
    public final List<Intent> elsewhere = new ArrayList<>();
    private int toastsSeen;
    /** A screen of the system (a document picker) the app asked for a result: the caller and its intent. */
    private Entry systemCaller;
    private Intent systemIntent;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        int requestCode;
        Intent intent;
    }

    /** A new app process: FileProvider's paths cached for an earlier test's data folders are dropped. */
    private UserRun() {
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The media players whose sound was printed. */
    private static final java.util.Map<Object, Boolean> SOUNDS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    /** What the speaker played since the last look. */
    private static final List<String> SOUNDS_PLAYED = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Starts the named activity as `am start` does. */
    public static UserRun start(String className) {
        // a new process has no IM core (with the app's context, its data and message store): drop the one an earlier test
        // in this JVM left, as the app's logout does (kept, the same user's next login goes on with the earlier app's)
        if (com.ralreno.oncon.app.im.data.ImCoreManager.isInitialized()) {
            com.ralreno.oncon.app.im.data.ImCoreManager.getInstance().logout(false, false);
            com.ralreno.oncon.app.im.data.ImCoreManager.release();
        }
        // nor an XMPP connection, bound or not (one not bound yet goes on with the earlier user's login)
        com.ralreno.oncon.api.core.im.manager.ConnectionManager im = com.ralreno.oncon.api.core.im.manager.ConnectionManager.getInstance();
        if (im.getConnection() != null) {
            im.logout(true, null);
        }
        // nor the pages' JS API registrations of an earlier test
        com.ralreno.oncon.app.web.WebJsApiManager.clear();
        // nor a contacts sync of the earlier test's user (whose session, a static, this Application's start still saw):
        // it ends before this process's user logs in (left running, it drops that user's first sync)
        try {
            java.lang.reflect.Field sync = com.ralreno.oncon.controller.ContactsSyncHelper.class.getDeclaredField("workerThread");
            sync.setAccessible(true);
            if (sync.get(null) != null) {
                ((Thread) sync.get(null)).join(60000);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        // nor the earlier user's session: its token, with the next user's name, made a first XMPP login that the server
        // refused, after which the connection could stay unbound (the user then got no messages)
        unnamed.UserSession.getInstance().reset();
        UserRun run = new UserRun();
        // The device is on this machine's network, as on Wi-Fi (Robolectric's default network is 2G mobile).
        shadowOf((ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // Views' animations run as they are drawn, and each view is told when its own has ended, as on a device.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // Its media player plays a file for as long as the file lasts.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field name = source.getClass().getDeclaredField("dataSource");
                name.setAccessible(true);
                java.io.File file = new java.io.File(String.valueOf(name.get(source)).replaceFirst("^file://", ""));
                org.robolectric.shadows.ShadowMediaPlayer.MediaInfo media = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
                        DeviceMedia.duration(file), 0);
                // what the speaker plays is printed after the screen (once a player)
                media.scheduleEventAtOffset(1, (player, shadow) -> {
                    if (SOUNDS.put(player, Boolean.TRUE) == null) {
                        SOUNDS_PLAYED.add("== sound " + file.getName() + ", " + media.duration / 1000.0 + " s\n");
                    }
                });
                return media;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        // Nothing of an earlier process's push is on the status bar.
        DevicePush.shown.clear();
        // Its shared storage is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PhoneContacts.install();
        run.launch(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(run.app, className)), -1);
        run.settle();
        return run;
    }

    /** Starts the login screen and logs the user in; the main screen is then on top. */
    public static UserRun loggedIn(String number, String password) {
        UserRun run = start(RuntimeEnvironment.getApplication().getString(com.ralreno.oncon.R.string.login_class));
        run.steps("type:login_ES_username=" + number + "; type:login_ET_password=" + password
                + "; tap:agreement; tap:login_TV_Btn_login");
        String main = com.ralreno.oncon.application.AppUtil.getMainClass().getName();
        for (int i = 0; i < 600 && (run.top() == null || !run.top().getClass().getName().equals(main)); i++) {
            run.waitFor(100);
        }
        return run;
    }

    /** The activity on top, or null when the app shows none (the last one finished, the next not yet started). */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs steps separated by ";": type:ID=TEXT, code:ID=MOBILE (types the SMS code last sent to MOBILE), tap:ID or
     * words (ID#N: the Nth item of that list or grid; a notification's title or text that no view shows: that
     * notification), hold:ID or words (a long press; on a list's row, the list's), press:ID or words and release (a
     * finger held down, then lifted), enter:ID (the keyboard's action key on a field), pull or pull:ID (a list pulled
     * down to refresh), push:VENDOR=NUMBER:TEXT or push:VENDOR=token:TOKEN (DevicePush), back, wait:SECONDS (the
     * alarms due go off), see:WORDS, start:CLASS, far:STEP (the far phone of a call: answer, decline, busy, hangup,
     * call NUMBER [video]), allow (the system's permission dialog),
     * position:LAT,LNG, camera:PICTURE-FILE, screen:off, screen:on, keyboard:open, keyboard:close, page:WORDS (a button of the web page shown),
     * allow:overlay (the app may draw over other apps), allow:listener (the app gets notification access in the
     * system's settings), contact:NAME=NUMBER (the phone's owner saves a contact), phone:NUMBER (a phone call from
     * NUMBER rings; phone:idle ends it), flag:NAME (the build turns AppSettings.NAME or Constants.NAME on), file:PATH (the device has
     * this file: pictures in its gallery, others in Download), pick:NAME (the system's document picker the app
     * opened returns that file of the device). tap:window taps the window that is a single view (a call's float window).
     */
    public UserRun steps(String steps) {
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1).trim() : "";
            String verb = step.contains(":") ? step.substring(0, step.indexOf(':')).trim() : step;
            switch (verb) {
                case "type":
                    type(arg.substring(0, arg.indexOf('=')).trim(), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "code": {
                    // the SMS may still be on its way: the user waits for it
                    String number = arg.substring(arg.indexOf('=') + 1).trim(), code = smsCode(number);
                    for (int i = 0; i < 100 && code.isEmpty(); i++) {
                        waitFor(100);
                        code = smsCode(number);
                    }
                    type(arg.substring(0, arg.indexOf('=')).trim(), code);
                    break;
                }
                case "tap":
                    tap(arg);
                    break;
                case "hold":
                    hold(arg);
                    break;
                case "enter":
                    enter(arg);
                    break;
                case "press":
                    press(arg);
                    break;
                case "release":
                    release();
                    break;
                case "push":
                    DevicePush.push(arg.substring(0, arg.indexOf('=')).trim(), arg.substring(arg.indexOf('=') + 1).trim());
                    break;
                case "pull":
                    pull(arg);
                    break;
                case "back":
                    back();
                    break;
                case "wait":
                    waitFor((long) (Double.parseDouble(arg) * 1000));
                    break;
                case "see":
                    see(arg, 30);
                    break;
                case "file":
                    try {
                        java.nio.file.Files.copy(new java.io.File(arg).toPath(),
                                DeviceMedia.place(new java.io.File(arg).getName()).toPath(),
                                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    } catch (java.io.IOException e) {
                        throw new AssertionError("no file " + arg, e);
                    }
                    break;
                case "pick":
                    if (systemIntent == null || !stack.contains(systemCaller)) {
                        throw new AssertionError("no system picker open on " + screen());
                    }
                    shadowOf(systemCaller.controller.get()).receiveResult(systemIntent, Activity.RESULT_OK,
                            new Intent().setData(android.net.Uri.fromFile(DeviceMedia.place(arg))));
                    systemIntent = null;
                    break;
                case "start":
                    launch(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, arg)), -1);
                    break;
                case "far":
                    org.linphone.core.FarEnd.perform(arg);
                    break;
                case "allow":
                    if ("overlay".equals(arg)) {
                        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
                    } else if ("listener".equals(arg)) {
                        allowListener();
                    } else {
                        allow();
                    }
                    break;
                case "contact":
                    PhoneContacts.add(arg.substring(0, arg.indexOf('=')).trim(), arg.substring(arg.indexOf('=') + 1).trim());
                    break;
                case "phone":
                    shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setCallState(
                            arg.equals("idle") ? android.telephony.TelephonyManager.CALL_STATE_IDLE
                                    : android.telephony.TelephonyManager.CALL_STATE_RINGING, arg.equals("idle") ? null : arg);
                    break;
                case "flag":
                    try {
                        com.ralreno.core.util.Constants.class.getField(arg).setBoolean(null, true);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("no such setting: " + arg);
                    }
                    break;
                case "camera":
                    picture = arg;
                    break;
                case "screen":
                    screen("on".equals(arg));
                    break;
                case "keyboard":
                    keyboard("open".equals(arg));
                    break;
                case "position":
                    position(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
                    break;
                case "page":
                    page(arg);
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            settle();
            if (echo) {
                System.out.println("== step " + step);
                System.out.print(screen());
            }
        }
        return this;
    }

    /** In the system's settings the user gives the app's notification listener access, and goes back to the app. */
    private void allowListener() {
        StringBuilder listeners = new StringBuilder();
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(new Intent(
                "android.service.notification.NotificationListenerService").setPackage(app.getPackageName()), 0)) {
            listeners.append(listeners.length() > 0 ? ":" : "").append(app.getPackageName()).append('/').append(info.serviceInfo.name);
        }
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listeners.toString());
        if (systemIntent != null && stack.contains(systemCaller)) {
            shadowOf(systemCaller.controller.get()).receiveResult(systemIntent, Activity.RESULT_OK, null);
            systemIntent = null;
        }
    }

    /** The user allows, in the system's dialog, the permissions that the top activity asked for. */
    public void allow() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request == null) {
            throw new AssertionError("no permission asked on " + screen());
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Taps the button with these words on the web page shown (WebPage). */
    public void page(String words) {
        try {
            WebPage.tap(roots(), words);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void type(String id, String text) {
        View view = find(id);
        // a field with no id is printed by its window's content, Android's id, whose name the app has too
        int android = view == null ? app.getResources().getIdentifier(id, "id", "android") : 0;
        for (int i = roots().size() - 1; android != 0 && view == null && i >= 0; i--) {
            view = find(roots().get(i), android, id, false);
        }
        EditText edit = view instanceof EditText ? (EditText) view : first(view, EditText.class);
        if (edit == null && view != null && view.onCheckIsTextEditor()) {
            // a field drawn by the app itself (a password box): the keyboard commits the text to it
            view.requestFocus();
            view.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(text, 1);
            return;
        }
        if (edit == null) {
            throw new AssertionError("no field " + id + " on " + screen());
        }
        edit.requestFocus();
        edit.setText(text);
    }

    /** The last SMS code the gateway sent to the number, from its control port ("" if none). */
    public static String smsCode(String mobile) {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:8980/internal/sms?mobile=" + mobile).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).optString("code");
        } catch (Exception e) {
            throw new AssertionError("no SMS code for " + mobile, e);
        }
    }

    /** Taps the view with that id name, or the one that shows these words (the top window first). */
    public void tap(String idOrWords) {
        View view = find(idOrWords);
        // the user scrolls down to it, or waits a little for what the screen is still loading; then scrolls up to it, up to
        // the top (a row above where a list was left; an earlier row of a chat, whose earlier pages load there)
        boolean up = false;
        for (int i = 0, waits = 0; view == null && waits < 60 && i < 300; i++) {
            if (!(up ? scroll(-1) : scrollDown())) {
                waitFor(100);
                up = ++waits >= 30;
            }
            view = find(idOrWords);
        }
        if (view == null && tapNotification(idOrWords)) {
            return;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap: " + idOrWords + " on " + screen());
        }
        View target = view;
        while (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            target = (View) target.getParent();
        }
        if (!target.isClickable() && !target.hasOnClickListeners() && takesTouches(view)) {
            // a view that takes touches itself (a capture button): the finger goes down on it and up again
            touch(view, MotionEvent.ACTION_DOWN);
            touch(view, MotionEvent.ACTION_UP);
        } else {
            (target.isClickable() || target.hasOnClickListeners() ? target : view).performClick();
        }
    }

    /** Whether the view handles touches in its own code: its own onTouchEvent, or a touch listener. */
    private static boolean takesTouches(View view) {
        try {
            String handler = view.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass().getName();
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            java.lang.reflect.Field touch = listeners == null ? null : listeners.getClass().getDeclaredField("mOnTouchListener");
            if (touch != null) {
                touch.setAccessible(true);
            }
            return !handler.startsWith("android.") && !handler.startsWith("androidx.") || touch != null && touch.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** When the finger went down (press:, tap:'s touch), and on which view. */
    private long downTime;
    private View pressed;

    /** A finger's touch at the middle of the view, given to its window as the screen gives it. */
    private void touch(View view, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = android.os.SystemClock.uptimeMillis();
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The finger goes down on the view with that id name or these words and stays there (release lifts it). */
    public void press(String idOrWords) {
        pressed = find(idOrWords);
        if (pressed == null) {
            throw new AssertionError("nothing to press: " + idOrWords + " on " + screen());
        }
        touch(pressed, MotionEvent.ACTION_DOWN);
    }

    /** The finger that press: put down is lifted. */
    public void release() {
        if (pressed == null) {
            throw new AssertionError("nothing pressed on " + screen());
        }
        touch(pressed, MotionEvent.ACTION_UP);
        pressed = null;
    }

    /** The notifications on the status bar already printed (their key: the app's tag and id, or the push's). */
    private final java.util.Map<String, Object> notificationsSeen = new java.util.HashMap<>();

    /** What the status bar shows that was not printed yet: the app's notifications, then the push services'. */
    private String notifications() {
        StringBuilder out = new StringBuilder();
        for (android.service.notification.StatusBarNotification shown : app.getSystemService(
                android.app.NotificationManager.class).getActiveNotifications()) {
            android.app.Notification n = shown.getNotification();
            if (notificationsSeen.put(shown.getTag() + "/" + shown.getId(), n) != n) {
                CharSequence text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
                out.append("== notification ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                        .append(text == null ? "" : ": " + text).append('\n');
            }
        }
        for (DevicePush.Shown n : DevicePush.shown) {
            if (notificationsSeen.put("push/" + System.identityHashCode(n), n) != n) {
                out.append("== notification ").append(n.title).append(": ").append(n.text).append('\n');
            }
        }
        return out.toString();
    }

    /** The user taps the notification with this title or text: it opens what it was posted to open. */
    private boolean tapNotification(String words) {
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
            android.app.Notification n = shown.getNotification();
            if (words.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))
                    || words.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) {
                if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                    manager.cancel(shown.getTag(), shown.getId());
                }
                try {
                    if (n.contentIntent != null) {
                        n.contentIntent.send();
                        // the status bar starts it, not an activity: the code is the pending intent's, no result goes back
                        ShadowActivity.IntentForResult started = n.contentIntent.isActivity() ? nextStarted() : null;
                        if (started != null) {
                            launch(started.intent, -1);
                        }
                    }
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new AssertionError("notification's intent cancelled: " + words, e);
                }
                return true;
            }
        }
        for (DevicePush.Shown n : DevicePush.shown) {
            if (words.equals(n.title) || words.equals(n.text)) {
                DevicePush.shown.remove(n);
                n.tap.run();
                return true;
            }
        }
        return false;
    }

    /**
     * Presses the view with that id name or these words long (the first one that takes long presses), scrolling
     * the lists up to find it, as in a chat whose newest rows are shown.
     */
    public void hold(String idOrWords) {
        View view = find(idOrWords);
        for (int i = 0; view == null && i < 20 && scroll(-1); i++) {
            view = find(idOrWords);
        }
        while (view != null && !view.isLongClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                holdRow((AdapterView<?>) view.getParent(), view);
                return;
            }
            view = (View) view.getParent();
        }
        if (view == null || !view.isLongClickable()) {
            throw new AssertionError("nothing to hold: " + idOrWords + " on " + screen());
        }
        view.performLongClick();
    }

    /** A long press on a list's row: the list's own (its OnItemLongClickListener, else the row's context menu). */
    private static void holdRow(AdapterView<?> list, View row) {
        int position = list.getPositionForView(row);
        long id = list.getItemIdAtPosition(position);
        if (list instanceof android.widget.AbsListView) {
            try {
                java.lang.reflect.Method press = android.widget.AbsListView.class.getDeclaredMethod("performLongPress",
                        View.class, int.class, long.class);
                press.setAccessible(true);
                press.invoke(list, row, position, id);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        } else if (list.getOnItemLongClickListener() != null) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
        }
    }

    /**
     * The keyboard's action key on the field with that id name: its action (search, send, done...) as the keyboard
     * performs it, or the Enter key on a field of several lines (which has none).
     */
    public void enter(String id) {
        View view = find(id);
        TextView field = view instanceof TextView ? (TextView) view : view == null ? null : first(view, EditText.class);
        if (field == null) {
            throw new AssertionError("no field " + id + " on " + screen());
        }
        field.requestFocus();
        android.view.inputmethod.EditorInfo info = new android.view.inputmethod.EditorInfo();
        android.view.inputmethod.InputConnection input = field.onCreateInputConnection(info);
        if (input != null && (info.imeOptions & android.view.inputmethod.EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
            input.performEditorAction(info.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        } else {
            View to = field.isFocused() ? field.getRootView() : field;
            to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }

    /**
     * Pulls the list with that id name (or the top window's first list) down from its top and lets go, as a user
     * refreshes it; the list is scrolled to its top first.
     */
    public void pull(String id) {
        for (int i = 0; i < 20 && scroll(-1); i++) {
            // up to the top
        }
        List<View> roots = roots();
        View list = id.isEmpty() ? null : find(id);
        if (list == null && !roots.isEmpty()) {
            list = firstList(roots.get(roots.size() - 1));
        }
        if (list == null) {
            throw new AssertionError("nothing to pull: " + id + " on " + screen());
        }
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View root = list.getRootView();
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 10;
        float end = root.getHeight() - 10;
        long down = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, end, 0));
    }

    private static View firstList(View view) {
        if (!view.isShown() || !onScreen(view)) {
            return null;
        }
        if (view instanceof android.widget.AbsListView || view instanceof androidx.recyclerview.widget.RecyclerView
                || view instanceof android.widget.ScrollView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the lists of the top window down by half their height, as a user looks for a row out of sight. */
    private boolean scrollDown() {
        return scroll(1);
    }

    /** Scrolls the lists of the top window by half their height: down (1) or up (-1). */
    private boolean scroll(int direction) {
        List<View> roots = roots();
        List<View> lists = new ArrayList<>();
        if (!roots.isEmpty()) {
            scrollables(roots.get(roots.size() - 1), lists, direction);
        }
        for (View list : lists) {
            if (list instanceof android.widget.AbsListView) {
                // as a finger drags it: its scroll listener hears the scroll start and stop (a chat loads its earlier
                // page at the top)
                scrollState(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                ((android.widget.AbsListView) list).scrollListBy(direction * list.getHeight() / 2);
                scrollState(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                list.scrollBy(0, direction * list.getHeight() / 2);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return !lists.isEmpty();
    }

    private static void scrollState(View list, int state) {
        try {
            java.lang.reflect.Method report = android.widget.AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
            report.setAccessible(true);
            report.invoke(list, state);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void scrollables(View view, List<View> found, int direction) {
        if (!view.isShown()) {
            return;
        }
        if (view.canScrollVertically(direction)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollables(((ViewGroup) view).getChildAt(i), found, direction);
            }
        }
    }

    /** The device's camera takes this picture (a file) when the app asks for one. */
    public String picture;

    /**
     * As the camera app does: the picture goes where the request says, and the app is told it was taken; a request
     * that names no place gets the picture back as a small bitmap ("data").
     */
    private void takePicture(Intent request, Intent capture) {
        if (capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT) == null) {
            android.graphics.Bitmap photo = android.graphics.BitmapFactory.decodeFile(picture);
            shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data",
                    android.graphics.Bitmap.createScaledBitmap(photo, 160, 160 * photo.getHeight() / photo.getWidth(), true)));
            return;
        }
        try (java.io.OutputStream out = new java.io.FileOutputStream(app.getContentResolver().openFileDescriptor(
                (android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), "w").getFileDescriptor())) {
            out.write(java.nio.file.Files.readAllBytes(new java.io.File(picture).toPath()));
            picture = null; // one picture a camera step
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    /** The screen goes off (the app's screen stops, the system says so) or on again (the screen on top resumes). */
    public void screen(boolean on) {
        Entry top = stack.get(stack.size() - 1);
        if (on) {
            top.controller.restart().start().resume();
        } else {
            top.controller.pause().stop();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        }
    }

    /** The soft keyboard opens (the window's visible part loses its lower two fifths, as the app measures it) or closes. */
    public void keyboard(boolean open) {
        View decor = top().getWindow().getDecorView();
        shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setHeight(open ? decor.getHeight() * 3 / 5 : decor.getHeight());
        decor.requestLayout();
    }

    /** The device's GPS gives this position (WGS-84), as Android's location service then has it. */
    public void position(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The back key, given to the top window (a dialog or pop-up before the activity). */
    public void back() {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        View root = roots.get(roots.size() - 1);
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The alarms the app set that are due now go off, as the device's alarm service sets them off. */
    private void fireAlarms() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == android.app.AlarmManager.RTC || alarm.getType() == android.app.AlarmManager.RTC_WAKEUP;
            // the wall clock is the one the app reads (this machine's), the elapsed one is the looper's
            long now = wallClock ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** Lets time pass: the main looper and the app's timers run, the alarms that fall due go off, background threads go on. */
    public void waitFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            fireAlarms();
            for (View root : roots()) {
                draw(root);
            }
            settle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Draws the window as the screen would, at the time of the frame: scrolls, page changes (ViewPager, Scroller) and
     * views' animations move on as they are drawn.
     */
    private static void draw(View root) {
        try {
            java.lang.reflect.Field attach = View.class.getDeclaredField("mAttachInfo");
            attach.setAccessible(true);
            Object info = attach.get(root);
            java.lang.reflect.Field time = info == null ? null : info.getClass().getDeclaredField("mDrawingTime");
            if (time != null) {
                time.setAccessible(true);
                time.setLong(info, android.os.SystemClock.uptimeMillis());
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    android.graphics.Bitmap.Config.ARGB_8888)));
        }
        showClocks(root);
    }

    /** A shown window's clocks tick (Robolectric's windows are not visible to their views, which stops a Chronometer). */
    private static void showClocks(View view) {
        if (view instanceof android.widget.Chronometer) {
            view.dispatchWindowVisibilityChanged(View.VISIBLE);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            showClocks(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Waits up to seconds until these words are shown; fails if they are not. */
    public void see(String words, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            if (find(words) != null) {
                return;
            }
            waitFor(100);
        }
        throw new AssertionError("not shown: " + words + " on " + screen());
    }

    /** What the screen shows now: the top activity, its dialogs and pop-ups, and toasts since the last look. */
    public String screen() {
        StringBuilder out = new StringBuilder("== screen " + (top() == null ? "(none)" : top().getClass().getName()) + "\n");
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                out.append("== window\n");
            }
            print(roots.get(i), "  ", out);
        }
        out.append(WebPage.newAnswer(roots));
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            StringBuilder text = new StringBuilder();
            if (toast.getView() != null) {
                print(toast.getView(), "", text);
            } else if (toastsSeen == toasts.size() - 1) {
                text.append(ShadowToast.getTextOfLatestToast());
            }
            out.append("== toast ").append(text.toString().trim().replace('\n', ' ')).append('\n');
        }
        for (String sound : SOUNDS_PLAYED) {
            out.append(sound);
            SOUNDS_PLAYED.remove(sound);
        }
        return out.append(notifications()).toString();
    }

    /** Starts the activities and services the app asked for and takes finished activities off the stack. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            while ((next = nextStarted()) != null) {
                launch(next.intent, next.requestCode);
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            WebPage.load(roots());
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(stack.get(i));
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
        // The app's task as Android lists it while the app shows a screen.
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).controller.get().getComponentName();
            task.topActivity = top().getComponentName();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private ShadowActivity.IntentForResult nextStarted() {
        if (!stack.isEmpty()) {
            return shadowOf(top()).getNextStartedActivityForResult();
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        Intent chosen = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(chosen.getAction()) && picture != null) {
            takePicture(intent, chosen);
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (Exception e) {
            System.out.println("-> not started, no such activity here: " + intent);
            if (requestCode >= 0 && !stack.isEmpty()) {
                systemCaller = stack.get(stack.size() - 1);
                systemIntent = intent;
            }
            elsewhere.add(intent);
            return;
        }
        int flags = intent.getFlags();
        int mode = launchMode(component);
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : new ArrayList<>(stack)) {
                e.controller.get().finish();
                finish(e);
            }
        }
        Entry existing = null;
        for (Entry e : stack) {
            if (e.controller.get().getClass() == cls) {
                existing = e;
            }
        }
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK
                || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        if (existing != null && (clearTop || singleTop && existing == stack.get(stack.size() - 1))) {
            boolean onTop = existing == stack.get(stack.size() - 1);
            if (singleTop && !onTop) {
                // as Android does: the new intent comes before those above it are destroyed
                existing.controller.newIntent(intent);
            }
            while (stack.get(stack.size() - 1) != existing) {
                Entry above = stack.get(stack.size() - 1);
                above.controller.get().finish();
                finish(above);
            }
            if (singleTop) {
                if (onTop) {
                    existing.controller.pause().newIntent(intent).resume();
                }
                return;
            }
            existing.controller.get().finish();
            finish(existing);
        }
        Entry entry = new Entry();
        // a screen that finished as the one below started this for a result (a permission screen whose grant
        // starts it) does not get the result
        for (int i = stack.size() - 1; i >= 0 && entry.caller == null; i--) {
            entry.caller = requestCode >= 0 && i > 0 && stack.get(i).controller.get().isFinishing() ? null : stack.get(i);
        }
        entry.requestCode = requestCode;
        entry.intent = intent;
        if (entry.caller != null) {
            entry.caller.controller.pause();
        }
        entry.controller = Robolectric.buildActivity(cls, intent);
        stack.add(entry);
        entry.controller.setup();
        if (entry.caller != null && stack.contains(entry.caller)) {
            entry.caller.controller.stop();
        }
        // a closing top hands its start on to the screen below, which gets the result (a permission screen does)
        for (int i = stack.size() - 2; i > 0 && entry.caller == stack.get(i) && entry.caller.controller.get().isFinishing(); i--) {
            entry.caller = stack.get(i - 1);
        }
    }

    private int launchMode(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (Exception e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private void finish(Entry entry) {
        int index = stack.indexOf(entry);
        if (index < 0) {
            return;
        }
        boolean wasTop = index == stack.size() - 1;
        stack.remove(index);
        if (wasTop) {
            entry.controller.pause();
        }
        if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
            ShadowActivity finished = shadowOf(entry.controller.get());
            shadowOf(entry.caller.controller.get()).receiveResult(entry.intent, finished.getResultCode(),
                    finished.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().start().resume();
        }
        entry.controller.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
            if (!services.containsKey(cls.getName())) {
                services.put(cls.getName(), Robolectric.buildService(cls, intent).create().get());
            }
            services.get(cls.getName()).onStartCommand(intent, 0, services.size());
        } catch (Exception e) {
            System.out.println("-> service not started: " + intent + ": " + e);
        }
    }

    /** The root views on the screen, bottom first: the top activity's window, then its dialogs and pop-ups. */
    @SuppressWarnings("unchecked")
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (top() == null) {
            return roots;
        }
        View decor = top().getWindow().getDecorView();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) views.get(instance));
            int start = all.indexOf(decor);
            for (int i = 0; i < all.size(); i++) {
                // a dialog the activity showed in onCreate was added before the activity's own window
                if (all.get(i).isShown() && (i >= start || (all.get(i) != decor && owner(all.get(i)) == top()))) {
                    roots.add(all.get(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        roots.remove(decor);
        roots.add(0, decor);
        return roots;
    }

    private static Activity owner(View view) {
        android.content.Context context = view.getContext();
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown view with that id name, or else the one whose text or description is these words. */
    public View find(String idOrWords) {
        java.util.regex.Matcher cell = java.util.regex.Pattern.compile("([a-zA-Z_][a-zA-Z0-9_]*)#(\\d+)").matcher(idOrWords);
        if (cell.matches()) {
            View container = find(cell.group(1));
            return container == null ? null : cell(container, Integer.parseInt(cell.group(2)) - 1);
        }
        boolean name = idOrWords.matches("[a-zA-Z_][a-zA-Z0-9_]*");
        int id = name ? app.getResources().getIdentifier(idOrWords, "id", app.getPackageName()) : 0;
        if (id == 0 && name) {
            id = app.getResources().getIdentifier(idOrWords, "id", "android");
        }
        List<View> roots = roots();
        // "window": the top window that is a single view (the float window of a call or conference)
        for (int i = roots.size() - 1; "window".equals(idOrWords) && i > 0; i--) {
            if (!(roots.get(i) instanceof ViewGroup)) {
                return roots.get(i);
            }
        }
        for (boolean onScreen : new boolean[] {true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), id, idOrWords, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item at that index of the list or grid in the view (scrolled to), or else the view's shown child at it. */
    private View cell(View container, int index) {
        View list = container instanceof AdapterView || container instanceof androidx.recyclerview.widget.RecyclerView
                ? container : firstList(container);
        if (list instanceof AdapterView) {
            AdapterView<?> items = (AdapterView<?>) list;
            if (index < items.getFirstVisiblePosition() || index > items.getLastVisiblePosition()) {
                items.setSelection(index);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return items.getChildAt(index - items.getFirstVisiblePosition());
        }
        if (list instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView items = (androidx.recyclerview.widget.RecyclerView) list;
            items.scrollToPosition(index);
            shadowOf(Looper.getMainLooper()).idle();
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = items.findViewHolderForAdapterPosition(index);
            return holder == null ? null : holder.itemView;
        }
        for (int i = 0; container instanceof ViewGroup && i < ((ViewGroup) container).getChildCount(); i++) {
            View child = ((ViewGroup) container).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && index-- == 0) {
                return child;
            }
        }
        return null;
    }

    private static View find(View view, int id, String words, boolean onScreen) {
        if (!view.isShown() || onScreen && !onScreen(view)) {
            return null;
        }
        if (id != 0 && view.getId() == id) {
            return view;
        }
        // the words a user typed into a field are not what he taps: a label showing them is
        if (id == 0 && (view instanceof TextView && !(view instanceof EditText) && words.equals(((TextView) view).getText().toString().trim())
                || view instanceof EditText && ((EditText) view).length() == 0 && words.equals(String.valueOf(((EditText) view).getHint()))
                || view.getContentDescription() != null && words.equals(view.getContentDescription().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, words, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of that type in the view's tree, the view itself first. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the texts of shown views: [words] for what can be tapped, [field] for input fields. */
    public static void print(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && !onScreen(view)) {
            return;
        }
        if (view instanceof androidx.swiperefreshlayout.widget.SwipeRefreshLayout
                && ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) view).isRefreshing()) {
            out.append(indent).append("(refreshing)\n");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (view instanceof EditText) {
                out.append(indent).append("[field ").append(idName(view)).append("] ")
                        .append(shown.isEmpty() ? text.getHint() : shown).append('\n');
            } else if (!shown.trim().isEmpty()) {
                out.append(indent).append(clickable(view) ? "[" + shown.trim() + "]" : shown.trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent, out);
            }
        }
    }

    /** Whether some of the view lies within its window (not scrolled or paged out of sight). */
    private static boolean onScreen(View view) {
        return !(view.getParent() instanceof View) || view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static boolean clickable(View view) {
        for (ViewParent v = view.getParent(); ; v = v.getParent()) {
            if (view.isClickable() || view.hasOnClickListeners()) {
                return true;
            }
            if (!(v instanceof View) || v instanceof AdapterView) {
                return v instanceof AdapterView;
            }
            view = (View) v;
        }
    }

    private static String idName(View view) {
        for (ViewParent v = view.getParent(); view.getId() == View.NO_ID && v instanceof View; v = v.getParent()) {
            view = (View) v;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
