/*
 * Checks LocaleHelper, ObvebexApplication's saved state and device lookup, and DialogFragmentUtil,
 * without the service. The locale helper is reset through sInstance before each lookup so it reads
 * the current qualifiers. saveState and loadState go through a Bundle, with the static fields
 * cleared in between. Dialogs are shown on a bare activity, and the looper is idled after each
 * call so the fragment transactions complete.
 */
package com.obvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.dialogs.utils.DialogFragmentUtil;
import com.obvebex.entities.Device;
import com.obvebex.support.LocaleHelper;
import com.obvebex.support.Package;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Language, session state and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private static Locale locale(String qualifiers) throws Exception {
        // The qualifiers set the device language, and clearing sInstance makes getInstance read
        // that language again.
        RuntimeEnvironment.setQualifiers(qualifiers);
        LocaleHelper.sInstance = null;
        return LocaleHelper.getInstance(RuntimeEnvironment.getApplication()).getLocale();
    }

    @Test
    public void localeKeepsSupportedLanguagesOnly() throws Exception {
        assertSame(Package.GREEN, Package.getPackage(RuntimeEnvironment.getApplication()));
        assertEquals("de", locale("de-rDE").getLanguage());
        assertEquals("nl", locale("nl-rBE").getLanguage());
        // A language outside the supported set, here Japanese, falls back to the English locale.
        assertEquals(LocaleHelper.sEnLocale, locale("ja-rJP"));
    }

    @Test
    public void stateIsSavedAndLoadedAndDevicesFound() {
        Device meter = new Device();
        meter.setDeviceId("ABC-1");
        meter.setName("Meter");
        ObvebexApplication.devices = new ArrayList<>();
        ObvebexApplication.devices.add(meter);
        ObvebexApplication.login = "anna";
        ObvebexApplication.password = "zonnig42";
        Bundle bundle = new Bundle();
        ObvebexApplication.saveState(bundle);
        // Cleared so that loadState has to restore these values from the bundle alone.
        ObvebexApplication.devices = null;
        ObvebexApplication.login = null;
        ObvebexApplication.password = null;

        ObvebexApplication.loadState(bundle);
        assertEquals("anna", ObvebexApplication.login);
        assertEquals("zonnig42", ObvebexApplication.password);
        // Lookup ignores case: ABC-1 is found by abc-1.
        assertEquals("Meter", ObvebexApplication.findDeviceById("abc-1").getName());
        // An unknown id gives back a Device with a null id rather than null.
        assertNull(ObvebexApplication.findDeviceById("other").getDeviceId());
        // After loading, plugs is expected to be an empty collection.
        assertTrue(ObvebexApplication.plugs.isEmpty());
    }

    @Test
    public void progressAndNetworkDialogsOpenAndClose() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        DialogFragmentUtil.showProgressDialogFragment(activity);
        // Showing commits the fragment through the looper; idling makes it findable by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment progress = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress_dialog");
        assertTrue(progress.getDialog().isShowing());

        // Dismissal removes the fragment tagged progress_dialog once the looper has run.
        DialogFragmentUtil.dissmisProgressDialogFragment(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));

        DialogFragmentUtil.showDialog(DialogFragmentUtil.NETWORK_CONNECTION_ERROR, activity);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment network = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("network_error_dialog");
        assertNotNull(network);
        assertTrue(network.getDialog().isShowing());
    }
}
