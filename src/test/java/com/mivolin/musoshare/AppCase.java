/*
 * Gives each test a reset app and the fakes it arranges before launching MainActivity: subclasses
 * bind the store or register other apps, then launch builds the activity through Robolectric.
 * controller and activity always hold the latest launch, so launching again replaces them and
 * later helpers act on the new screen.
 */
package com.mivolin.musoshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.UnpaidBillingService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPopupMenu;

import hotchemi.android.rate.AppRate;

import java.lang.reflect.Field;

/** Opens MainActivity as the launcher does, with the app's singletons cleared before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void clearSingletons() throws Exception {
        // Static instances outlive a test's application, so nulling them stops one test's state
        // from reaching the next.
        clear(Storage.class.getDeclaredField("instance"));
        clear(AppRate.class.getDeclaredField("singleton"));
    }

    private static void clear(Field field) throws IllegalAccessException {
        field.setAccessible(true);
        // The fields are static, so null is passed as the target; setAccessible lets private
        // fields be written.
        field.set(null, null);
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    protected Storage storage() {
        return Storage.getInstance(app);
    }

    protected void launch() {
        // Uses the intent a launcher would send for this package, resolved from the manifest.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected void launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // on return.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    // hands the store's billing stand-in to the app's bind intent, as the phone's store would
    protected UnpaidBillingService bindStore() {
        UnpaidBillingService store = new UnpaidBillingService(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When the app binds with an intent matching bind, Robolectric connects it to store under
        // this component instead of a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    protected static IntentFilter viewing(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        return filter;
    }

    protected void install(String packageName, IntentFilter filter) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // CATEGORY_DEFAULT is added because implicit startActivity only resolves to filters that
        // have it; the caller's filter is changed in place.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    protected void pickMenuItem(String title) {
        activity.findViewById(R.id.btn_popup_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric popups can't be tapped, so the listener is called directly for every item
        // whose title matches; with no match nothing happens.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.equals(item.getTitle())) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            }
        }
    }

    protected String dialogTitle() {
        // Assumes the latest dialog is a MaterialDialog; any other kind makes the cast throw.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
    }
}
