/*
 * Exercises LoginActivity through its own views against the EnergyServiceStub. logIn fills the
 * fields and clicks the button, and await runs the looper until the expected effect shows. A good
 * login finishes the screen, starts the main activity and fills the app's device list; with
 * remember checked, it also stores the password in DataBaseHelper, and a later launch reads it
 * back. Refused logins show a toast and leave the app state empty, and an unanswered call shows
 * the network dialog.
 */
package com.obvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.db.DataBaseHelper;
import com.obvebex.fragment.activity.LoginActivity;
import com.obvebex.fragment.activity.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging in and the remembered account, from the launcher activity. */
public class LoginTest extends ServiceTest {

    /**
     * Built with the launcher intent so the activity starts as it would from the home screen;
     * setup takes it through to resumed.
     */
    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private void logIn(LoginActivity activity, String login, String password, boolean remember) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.remember)).setChecked(remember);
        // The login call runs in the background, so callers must await its effect rather than
        // check it right away.
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void goodLoginOpensMainScreenWithDevicesAndSavesAccount() throws Exception {
        LoginActivity activity = launch();
        logIn(activity, ANNA, ANNA_PASSWORD, true);
        // The screen finishing is the sign that the login succeeded and the next activity was
        // started.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, ObvebexApplication.devices.size());
        assertEquals("Solar panels", device(SOLAR).getName());
        // Remember was checked, so the stored credentials for the login hold the same password.
        assertEquals(ANNA_PASSWORD, DataBaseHelper.getInstance(activity).selectCredentialsByLogin(ANNA).getPassword());
    }

    @Test
    public void refusedLoginShowsAuthError() throws Exception {
        LoginActivity activity = launch();
        String authError = activity.getString(R.string.auth_error);
        logIn(activity, ANNA, "wrong", false);
        await(() -> authError.equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the second wait cannot pass on the text of the first toast.
        ShadowToast.reset();
        // An empty password must be refused in the same way.
        logIn(activity, ANNA, "", false);
        await(() -> authError.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The device list is still null as ServiceTest left it, so neither failed login stored
        // one.
        assertEquals(null, ObvebexApplication.devices);
    }

    @Test
    public void noAnswerShowsNetworkErrorDialog() throws Exception {
        service.stop();
        LoginActivity activity = launch();
        logIn(activity, ANNA, ANNA_PASSWORD, false);
        // The refused call ends before the screen runs its queue again.
        Thread.sleep(500);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("network_error_dialog") != null);
        // By the time the error dialog shows, the progress dialog must already be gone.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
        service.start(port);
    }

    @Test
    public void rememberedAccountIsFilledInAtLaunch() throws Exception {
        LoginActivity first = launch();
        logIn(first, ANNA, ANNA_PASSWORD, true);
        await(first::isFinishing);

        // A fresh launch finds the saved account: both fields are filled, remember is checked, and
        // the account picker is visible.
        LoginActivity activity = launch();
        assertEquals(ANNA, ((EditText) activity.findViewById(R.id.login)).getText().toString());
        assertEquals(ANNA_PASSWORD, ((EditText) activity.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.remember)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_account).getVisibility());
    }
}
