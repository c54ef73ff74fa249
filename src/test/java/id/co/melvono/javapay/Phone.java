package id.co.melvono.javapay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAlertDialog;

/** The phone's part in tests (permissions, IMEI, operator) and waits that let the app's threads run. */
public final class Phone {
    private Phone() {}

    /**
     * 15 digits. AgentSession keeps only the first 7 of them.
     */
    public static final String IMEI = "356938035643809";

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, as if the user had already accepted the permission prompts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId(IMEI);
        // The app stores the operator upper-cased, as "TELKOMSEL" (see AgentSession).
        shadowOf(tm).setNetworkOperatorName("Telkomsel");
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        // The app starts in the foreground; tests call foreground(false) to send it to the
        // background.
        foreground(true);
        // The shadow media player needs media info for a source before it can play it. This one is
        // 500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,                       // a notification sound
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        return app;
    }

    /** The system delivers a broadcast (e.g. BOOT_COMPLETED) to the receivers the manifest declares for it. */
    public static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Each receiver is a new instance built with its no-arg constructor, as the system builds
        // them. Reflection failures fail the test.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the app's process is in the foreground, as ActivityManager reports it. */
    public static void foreground(boolean yes) {
        Application app = RuntimeEnvironment.getApplication();
        // The process list holds only the app's own process.
        RunningAppProcessInfo p = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // CACHED is what counts as not in the foreground.
        p.importance = yes ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
    }

    /** An SMS arrives in the inbox now. */
    public static void sms(String from, String body) {
        ContentValues v = new ContentValues();
        v.put("address", from);
        v.put("body", body);
        // In milliseconds, like the system's SMS dates.
        v.put("date", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    /** The phone's SMS store (content://sms/inbox), empty after setUp(). */
    public static class SmsInbox extends ContentProvider {
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // An in-memory database, so the inbox starts empty each time the provider is created.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, read INTEGER DEFAULT 0)");
            return true;
        }
        /**
         * The Uri is ignored: every query reads the single inbox table.
         */
        @Override public Cursor query(Uri u, String[] cols, String where, String[] args, String order) {
            return db.query("inbox", cols, where, args, null, null, order);
        }
        @Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "" + db.insert("inbox", null, v)); }
        @Override public int update(Uri u, ContentValues v, String where, String[] args) { return db.update("inbox", v, where, args); }
        @Override public int delete(Uri u, String where, String[] args) { return db.delete("inbox", where, args); }
        @Override public String getType(Uri u) { return null; }
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier done) {
        // Multiplied as a long so large timeouts cannot overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Runs what background threads have posted, such as their runOnUiThread blocks, before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // The pause gives the app's own threads time to make progress between polls.
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted(int seconds) {
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] got = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        waitFor("an activity to start", seconds, () -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Waits for a showing dialog whose message contains the text. */
    public static AlertDialog dialog(String text, int seconds) {
        AlertDialog[] got = new AlertDialog[1];
        waitFor("dialog '" + text + "'", seconds, () -> {
            // Only the most recent dialog is looked at. An older dialog that is still showing is
            // never matched.
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d == null || !d.isShowing()) return false;
            CharSequence m = shadowOf(d).getMessage();
            if (m == null || !m.toString().contains(text)) return false;
            got[0] = d;
            return true;
        });
        return got[0];
    }

    /** Clicks a dialog button (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
    public static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling runs the click's listener and anything it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into an input dialog (plugin.setInputDialog) and presses its button. */
    public static void answer(AlertDialog d, String text) {
        ((EditText) shadowOf(d).getView()).setText(text);
        click(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** Picks an item of a list dialog (plugin.setListDialog). */
    public static void pick(String item, int seconds) {
        waitFor("list dialog with " + item, seconds, () -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d == null || !d.isShowing()) return false;
            CharSequence[] items = shadowOf(d).getItems();
            if (items == null) return false;
            for (int i = 0; i < items.length; i++) {
                if (items[i].toString().equals(item)) { shadowOf(d).clickOnItem(i); return true; }
            }
            return false;
        });
        // Lets the item's click handler run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field of the screen, which takes the focus as a tap on it would. */
    public static EditText type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.requestFocus();
        // A shadow-only setting: it makes getCurrentFocus report the field, as a real tap would.
        shadowOf(a).setCurrentFocus(e);
        e.setText(text);
        return e;
    }

    /** Back on the showing dialog: it is cancelled (its cancel message runs). */
    public static void back() {
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Runs at most 20 tasks instead of idling, so a task that keeps reposting itself cannot
        // hang the test.
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Whether a thread of the screen's own (an inner class of it) still runs after the given seconds. */
    public static boolean running(Class<?> screen, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            boolean found = Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                    .anyMatch(e -> e.getClassName().startsWith(screen.getName() + "$"));
            if (!found || System.currentTimeMillis() > end) return found;
            Thread.yield();
        }
    }

    public static String text(TextView v) {
        return v.getText().toString();
    }
}
