/*
 * Replays a script of steps against the app under Robolectric and logs what changed after each
 * one. play reads the file named by the calls property and skips blank lines and lines starting
 * with #. It splits each remaining line with tokens, runs it through step, then calls report. step
 * handles device actions by keyword and sends any other first word to call, which finds a public
 * method by reflection. report compares the device with the fields shown, overlay and
 * permissionRequest, so each change prints once, and it records the sign-in intent that a later
 * signin-result step answers.
 */
package com.cocos.game;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.shikudo.civilization.google.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The start: plays the game's script and the device from a calls file (-Dcalls=FILE), one step a
 * line, and prints what the script receives and what the device shows.
 */
public class ScriptSide extends GameHost {
    /**
     * call searches these packages in this order, and the first package holding a class of the
     * given simple name wins.
     */
    private static final String[] PACKAGES = {"com.cocos.game", "com.cocos.game.account", "com.cocos.game.admediator",
            "com.cocos.game.notification", "com.cocos.game.tracking"};

    /**
     * Holds the notification text by id as of the last report. report replaces the whole map each
     * time, so an id missing from the new map was cancelled.
     */
    private Map<Integer, String> shown = new TreeMap<>();
    /**
     * Holds the popup texts as of the last report. An empty string means no popup, which a shown
     * popup never produces because its text always contains the " | " separators.
     */
    private String overlay = "";
    private ShadowActivity.PermissionsRequest permissionRequest;
    /**
     * Holds the latest sign-in intent started for result, captured by report. A signin-result step
     * answers this intent, so a sign-in screen must have been started first.
     */
    private Intent signInRequest;

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls");
        assertNotNull("give the calls file with -Dcalls=FILE", calls);
        // A new device: the game in front, no usage access, no overlay, notifications not granted.
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        // The tracking fields all start empty, so this first report prints everything present at
        // startup.
        idle();
        report();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            // The line is trimmed before the checks, so an indented # line still counts as a
            // comment and a line of spaces is skipped.
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Each line gets its own report, so the log shows the "> " echo of a line followed by
            // the changes it caused.
            step(tokens(line));
            report();
        }
    }

    private void step(List<String> words) throws Exception {
        // The first word picks the action, and any word not listed below is a Class.method call
        // with the rest as arguments. For example, "wait 5" becomes waitSeconds(5), and "screen
        // off" becomes setScreen(false), since every word but on counts as off.
        String word = words.get(0);
        switch (word) {
            case "wait":
                waitSeconds(Integer.parseInt(words.get(1)));
                break;
            case "screen":
                setScreen(words.get(1).equals("on"));
                break;
            case "leave":
                bringToFront(words.get(1));
                break;
            case "return":
                bringToFront(app.getPackageName());
                break;
            // Only usage and overlay are matched by name; any other word, such as notifications,
            // grants POST_NOTIFICATIONS.
            case "grant":
                grant(words.get(1));
                break;
            case "signin-result":
                Intent data = null;
                // "signin-result p42 Ann" answers RESULT_OK with the id and name as extras. With
                // fewer words, the result is RESULT_CANCELED with no data.
                if (words.size() > 2) {
                    data = new Intent().putExtra(GoogleSignInClient.EXTRA_PLAYER_ID, words.get(1))
                            .putExtra(GoogleSignInClient.EXTRA_PLAYER_NAME, words.get(2));
                }
                shadowOf(activity).receiveResult(signInRequest, data == null ? AppActivity.RESULT_CANCELED : AppActivity.RESULT_OK, data);
                break;
            case "home":
                app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                break;
            case "press":
                // Finds the view by its R.id name, such as backBtn, inside the current popup, so a
                // popup must be up for the click to happen.
                popup().findViewById(id(words.get(1))).performClick();
                break;
            default:
                call(word, words.subList(1, words.size()));
        }
        // Runs the work the step queued before play calls report.
        idle();
    }

    private void grant(String what) {
        switch (what) {
            case "usage":
                setUsageAccess(AppOpsManager.MODE_ALLOWED);
                break;
            case "overlay":
                ShadowSettings.setCanDrawOverlays(true);
                break;
            default:
                shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /** Class.method or Class.field.method, as the script calls it. */
    private void call(String name, List<String> args) throws Exception {
        // "Utils.startTrainTimer 5 ..." has two parts and calls a static method with a null
        // target. "Utils.myService.updateTrainCoolDownTime 10" has three parts, so the static
        // field myService is read and the method is looked up on its value's runtime class.
        String[] parts = name.split("\\.");
        Class<?> type = null;
        for (String pkg : PACKAGES) {
            try {
                type = Class.forName(pkg + "." + parts[0]);
                break;
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        assertNotNull("no class " + parts[0], type);
        Object target = null;
        if (parts.length == 3) {
            // get(null) reads a static field; if the field is null, getClass() throws.
            target = type.getField(parts[1]).get(null);
            type = target.getClass();
        }
        // Takes the first public method, inherited ones included, whose name matches and whose
        // parameters fit the words. getMethods gives no order, so of two fitting overloads either
        // may run.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(parts[parts.length - 1])) {
                continue;
            }
            List<Object> values = new ArrayList<>();
            int next = 0;
            for (Class<?> param : method.getParameterTypes()) {
                // A Context parameter receives the activity and uses up no word. For example, a
                // method taking (Context, int) called with the word 5 gets (activity, 5).
                if (Context.class.isAssignableFrom(param)) {
                    values.add(activity);
                } else if (next < args.size()) {
                    values.add(convert(args.get(next++), param));
                } else {
                    // -1 marks a method that needs more words than were given.
                    next = -1;
                    break;
                }
            }
            // The equality also rejects a method with fewer parameters than words, because
            // leftover words keep next below args.size().
            if (next == args.size()) {
                Object result = method.invoke(target, values.toArray());
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no method " + name + " taking " + args.size() + " arguments");
    }

    private static Object convert(String arg, Class<?> type) {
        // Only int, long, boolean and String are converted directly; every other type, boxed ones
        // included, is parsed by fastjson from a {JSON} word. Boolean.parseBoolean yields false
        // for anything but true, in any case.
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == String.class) {
            return arg;
        }
        return JSON.parseObject(arg, type);
    }

    /** Words split at spaces; "quoted text" and {JSON} are one word each. */
    private static List<String> tokens(String line) {
        // A space only advances i, so runs of spaces give no empty words. For example, 'X.y "a b"
        // {"k":"v w"} 3' gives X.y, a b, {"k":"v w"} and 3.
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            int start = i;
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '"') {
                // Both quotes are dropped, and with no escapes a quote cannot appear inside a
                // quoted word.
                i = line.indexOf('"', i + 1) + 1;
                words.add(line.substring(start + 1, i - 1));
            } else if (c == '{') {
                boolean quoted = false;
                int depth = 0;
                // quoted flips at each double quote, so braces inside a JSON string are not
                // counted, and the word keeps its outer braces. For example, {"a":"}"} ignores the
                // quoted } and closes at the last one. Unbalanced braces run past the end and
                // throw StringIndexOutOfBoundsException.
                do {
                    char d = line.charAt(i++);
                    quoted ^= d == '"';
                    depth += quoted ? 0 : d == '{' ? 1 : d == '}' ? -1 : 0;
                } while (depth > 0);
                words.add(line.substring(start, i));
            } else {
                while (i < line.length() && line.charAt(i) != ' ') {
                    i++;
                }
                words.add(line.substring(start, i));
            }
        }
        return words;
    }

    @Override
    protected void alarmFired(ShadowAlarmManager.ScheduledAlarm alarm) {
        System.out.println("alarm fired: " + shadowOf(alarm.operation).getSavedIntent());
    }

    @Override
    protected void secondPassed() {
        report();
    }

    /** Prints what changed on the device since the last report. */
    private void report() {
        // The key is the id alone, so two notifications sharing an id but not a tag keep only one
        // entry.
        Map<Integer, String> now = new TreeMap<>();
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            Notification n = posted.getNotification();
            now.put(posted.getId(), "[" + n.getChannelId() + "] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // A new id, or a known id whose text changed, prints posted, so a ticking countdown prints
        // again each time its text changes.
        now.forEach((id, text) -> {
            if (!text.equals(shown.get(id))) {
                System.out.println("notification " + id + " posted " + text);
            }
        });
        shown.keySet().stream().filter(id -> !now.containsKey(id)).forEach(id -> System.out.println("notification " + id + " cancelled"));
        shown = now;

        View view = popup();
        // A shown popup prints, for example, "00:00:20 | Come back | [Back]": countdown,
        // description, then button label.
        String texts = view == null ? "" : popupText(R.id.countDownText) + " | " + popupText(R.id.descText) + " | [" + popupText(R.id.backBtn) + "]";
        if (!texts.equals(overlay)) {
            System.out.println(texts.isEmpty() ? "overlay hidden" : "overlay: " + texts);
            overlay = texts;
        }

        // Keyed by object identity, so a started Intent matches only the very object recorded as
        // started for result.
        Map<Intent, Integer> forResults = new IdentityHashMap<>();
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // startActivity itself is a request for no result (-1).
            if (forResult.requestCode >= 0) {
                forResults.put(forResult.intent, forResult.requestCode);
            }
            if (GoogleSignInClient.ACTION_SIGN_IN.equals(forResult.intent.getAction())) {
                signInRequest = forResult.intent;
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started + (forResults.containsKey(started) ? " for result " + forResults.get(started) : ""));
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Prints only a request that differs from the last one printed, since the shadow keeps
        // returning the last request.
        if (request != null && !Objects.equals(request, permissionRequest)) {
            System.out.println("permission requested: " + String.join(",", request.requestedPermissions) + " code " + request.requestCode);
            permissionRequest = request;
        }
    }

    private int id(String name) {
        // getIdentifier returns 0 for an unknown name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
