package com.mivolin.musoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;

import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensFromLauncherWithSwitchesFromStorage() {
        Storage.getInstance(RuntimeEnvironment.getApplication()).setServiceEnabled(true);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivolin.musoshare");
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        RippleBackground ripple = activity.findViewById(R.id.content);
        assertNotNull(ripple);
        assertTrue(((Switch) activity.findViewById(R.id.switch_service)).isChecked());
        assertEquals(false, ((Switch) activity.findViewById(R.id.switch_link_youtube)).isChecked());
        assertTrue(ripple.isRippleAnimationRunning());
    }
}
