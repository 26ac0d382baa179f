/*
 * Runs one long Robolectric session as a command-line simulator: main feeds the input and runs the
 * single test method, and run arranges a local link shortener, the unpaid store and a browser,
 * then loops over input lines. Each line goes through act, which dispatches on its first word and
 * waits for queued work and any link shortening. Then show reports what changed since the last
 * step along with the current screen state. toasts and purchase carry that state between steps, so
 * each toast and each purchase request is handled once.
 */
package com.mivolin.musoshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.pddstudio.urlshortener.ShortUrlServer;
import com.pddstudio.urlshortener.URLShortener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on Robolectric as a phone with a web browser and no store or Twitter app would, reads one
 * user action a line (standard input, or the file named as the first argument) and prints what a person
 * would see after each. Not a test: the README's start command runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone extends AppCase {

    private static final String ACTIONS = "tap <view id> | menu <item title> | press <dialog button text> | back"
            + " | play <broadcast action>|<track>|<artist>|<album> | notification | install twitter"
            + " | close | open | screenshot <file.png>";

    /**
     * How many toasts have been printed so far; show compares against it to print only new ones.
     */
    private int toasts;
    /**
     * The last purchase request already answered, so each request is cancelled once and not again
     * on later steps.
     */
    private ShadowActivity.IntentSenderRequest purchase;

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setIn(new FileInputStream(args[0]));
        }
        // The hook runs on any JVM exit, including the System.exit below.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("(the app exited)")));
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the server take any free port; the app is pointed at it through a system
        // property.
        ShortUrlServer shortener = new ShortUrlServer(0);
        System.setProperty(URLShortener.SERVICE_PROPERTY, shortener.getAddress());
        bindStore();
        shadowOf(app).checkActivities(true);
        install("org.example.browser", viewing("http"));
        install("org.example.browser", viewing("https"));
        // Registers an activity for the fake store's purchase action so the buy intent resolves
        // while checkActivities is on.
        install("com.android.vending", new IntentFilter(UnpaidBillingService.PURCHASE_SCREEN));

        System.out.println("Actions: " + ACTIONS);
        System.out.println("> open");
        launch();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // The first word is the action and the trimmed rest the argument: "menu Remove
                // Ads" gives "menu" and "Remove Ads", and a one-word line gives an empty argument.
                act(line.split(" ")[0], line.substring(line.split(" ")[0].length()).trim());
            } catch (Exception e) {
                // Any exception is printed and the loop goes on, so one bad step does not end the
                // session.
                System.out.println("The app stopped: " + e);
            }
            show();
        }
        shortener.stop();
    }

    private boolean open() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void act(String action, String argument) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        if (action.equals("open")) {
            launch();
        } else if (action.equals("install") && argument.equals("twitter")) {
            install("com.twitter.android", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        } else if (action.equals("play")) {
            // Padding with "|||" and split limit -1 keep empty fields, so four parts always exist:
            // "X|T" becomes X, T, empty, empty, empty.
            String[] parts = (argument + "|||").split("\\|", -1);
            app.sendBroadcast(new Intent(parts[0]).putExtra("track", parts[1]).putExtra("artist", parts[2])
                    .putExtra("album", parts[3]));
        } else if (action.equals("notification")) {
            Notification notification = notifications().getNotification(1337);
            if (notification == null) {
                System.out.println("No notification to open.");
                return;
            }
            // actions[0] is the tweet button; its intent goes to the running activity as a new
            // intent, or starts it when the app is closed.
            Intent intent = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
            if (open()) {
                controller.newIntent(intent);
            } else {
                launch(intent);
            }
        } else if (action.equals("back") && dialogShown) {
            dialog.onBackPressed();
        } else if (action.equals("press") && dialogShown) {
            View button = null;
            // Press matches visible non-empty text case-insensitively; the last match in tree
            // order wins, and no match prints a notice.
            for (TextView view : textViews(dialog.getWindow().getDecorView())) {
                button = view.getText().toString().equalsIgnoreCase(argument) ? view : button;
            }
            click(button, argument);
        } else if (dialogShown && (action.equals("tap") || action.equals("menu"))) {
            System.out.println("A dialog covers the app: press one of its buttons, or back.");
        } else if (!open()) {
            System.out.println("The app is closed; open it first.");
        } else if (action.equals("tap")) {
            // The argument is a resource id name from the layout, such as btn_popup_menu, looked
            // up in this package.
            click(activity.findViewById(activity.getResources().getIdentifier(argument, "id", app.getPackageName())), argument);
        } else if (action.equals("menu")) {
            pickMenuItem(argument);
        } else if (action.equals("back") || action.equals("close")) {
            // Back with no dialog closes the app like close: the activity is destroyed and every
            // shown dialog dismissed so none still counts as showing.
            controller.pause().stop().destroy();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                shown.dismiss();
            }
        } else if (action.equals("screenshot")) {
            screenshot(argument, dialogShown ? dialog : null);
        } else {
            System.out.println("Unknown action. Actions: " + ACTIONS);
        }
        // wait for the link shortener, whose progress dialog stays until it answers
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            // Stops once the latest dialog is gone, hidden or not the shortener's; otherwise
            // retries up to 100 times 50 ms, about five seconds.
            if (dialog == null || !dialog.isShowing() || !texts(dialog).startsWith("Shortening tweet")) {
                break;
            }
            Thread.sleep(50);
        }
    }

    private static void click(View view, String name) {
        if (view == null) {
            System.out.println("Nothing named " + name + " on the screen.");
        } else {
            view.performClick();
        }
    }

    private static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        // Collects, in pre-order, only shown TextViews with text, so blank labels and views inside
        // hidden groups are skipped.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    private static String texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(dialog.getWindow().getDecorView())) {
            texts.add(view.getText().toString());
        }
        // Joins the texts in tree order, e.g. a title T and buttons A and B give "T | A | B".
        return String.join(" | ", texts);
    }

    private void show() {
        // Prints the latest toast only when the count grew; two toasts in one step print just the
        // last, while the count takes in both.
        if (shadowOf(app).getShownToasts().size() > toasts) {
            toasts = shadowOf(app).getShownToasts().size();
            System.out.println("  Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains every activity started since the last step, printing action, data, target package
        // and shared text when present.
        for (Intent sent; (sent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  Sent to another app: " + sent.getAction() + (sent.getData() != null ? " " + sent.getData() : "")
                    + (sent.getComponent() != null ? " to " + sent.getComponent().getPackageName() : "")
                    + (sent.hasExtra(Intent.EXTRA_TEXT) ? ", text: " + sent.getStringExtra(Intent.EXTRA_TEXT) : ""));
        }
        ShadowActivity.IntentSenderRequest request = open() ? shadowOf(activity).getLastIntentSenderRequest() : null;
        // Compared by reference, since Robolectric keeps returning the same last request; a new
        // one is answered RESULT_CANCELED as an unpaid store would.
        if (request != null && request != purchase) {
            purchase = request;
            System.out.println("  The store's purchase screen opened and closed unpaid.");
            shadowOf(activity).callOnActivityResult(purchase.requestCode, Activity.RESULT_CANCELED, null);
        }
        // Every current notification is listed after each step, not only new ones.
        for (Notification notification : notifications().getAllNotifications()) {
            System.out.println("  Notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  Dialog: " + texts(dialog));
        }
        if (!open()) {
            System.out.println("  (the app is closed)");
            return;
        }
        System.out.println("  Switches: service " + state(R.id.switch_service) + ", SoundCloud link "
                + state(R.id.switch_link_soundcloud) + ", YouTube link " + state(R.id.switch_link_youtube));
    }

    private String state(int id) {
        return ((Switch) activity.findViewById(id)).isChecked() ? "on" : "off";
    }

    private void screenshot(String file, Dialog dialog) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen: a 1080-wide screen and a 900-wide dialog shift it
            // 90 px right.
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  Screen saved to " + file);
    }
}
