package com.dravenix.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Test helper: the running server stand-in (stubs/run) and the app's own way through login and PIN. */
public class Server {
    static final String DOMAIN = System.getenv().getOrDefault("GATEWAY_HOST", "127.0.0.1") + ":"
            + System.getenv().getOrDefault("GATEWAY_PORT", "8089");

    /** Loads schema and seed afresh. */
    static void reset() throws Exception {
        run("bash", new File("stubs/load").getAbsolutePath());
    }

    /** Runs SQL on the stand-in's database, as stubs/load does. */
    static void sql(String statement) throws Exception {
        run("mariadb", "dravenix", "-e", statement);
    }

    static void run(String... command) throws Exception {
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
            throw new IllegalStateException("failed: " + String.join(" ", command));
    }

    /** Runs the main looper until every MyAsyncTaskUrl has answered (its progress dialog is gone). */
    static void await() throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                busy |= dialog instanceof ProgressDialog && dialog.isShowing();
            if (!busy)
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("no answer from the server stand-in at " + DOMAIN);
    }

    /** The newest dialog still open that is not a progress dialog. */
    static Dialog dialog() {
        Dialog open = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (!(dialog instanceof ProgressDialog) && dialog.isShowing())
                open = dialog;
        assertNotNull("no dialog is open", open);
        return open;
    }

    /** Presses a dialog's positive button and waits for the answer it sends. */
    static void confirm(Dialog dialog) throws InterruptedException {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await();
    }

    /** The texts of a screen's list, myTable. */
    static String list(Activity screen) {
        return texts(screen.findViewById(R.id.myTable));
    }

    /** Every text that a view and its children show, one a line. */
    static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    /** The text that a screen's view shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The error that a screen's field shows. */
    static String error(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getError().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        await();
    }

    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return intent;
    }

    /** Presses Login on MainActivity with this device's ANDROID_ID set. */
    static MainActivity login(String user, String pass) throws InterruptedException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-" + user);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, R.id.txtDomain, DOMAIN);
        type(main, R.id.txtUser, user);
        type(main, R.id.txtPass, pass);
        click(main, R.id.btnLogin);
        return main;
    }

    /** Opens PinActivity from a login and presses its button with this PIN. */
    static PinActivity pin(MainActivity main, String pin) throws InterruptedException {
        PinActivity activity = Robolectric.buildActivity(PinActivity.class, next(main)).setup().get();
        type(activity, R.id.txtPin, pin);
        click(activity, R.id.btnPin);
        return activity;
    }

    /** Logs in, confirms the PIN, and gives the extras that BaseActivity was opened with. */
    static Intent session(String user, String pass, String pin) throws InterruptedException {
        return next(pin(login(user, pass), pin));
    }

    /** Opens an activity from the intent that started it and waits for its first answer. */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        await();
        return activity;
    }

    /** Opens BaseActivity on a tab, presses one of its buttons and opens the screen that this starts. */
    static <T extends Activity> T screen(Intent session, int tab, int button, Class<T> type) throws InterruptedException {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, session).setup().get();
        click(base, tab);
        base.findViewById(button).performClick();
        return open(type, next(base));
    }
}
