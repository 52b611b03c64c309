package com.obvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.db.DataBaseHelper;
import com.obvebex.fragment.activity.LoginActivity;
import com.obvebex.fragment.activity.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServiceTest {

    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    private void logIn(LoginActivity activity, String login, String password, boolean remember) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.remember)).setChecked(remember);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void goodLoginOpensMainScreenWithDevicesAndSavesAccount() throws Exception {
        LoginActivity activity = launch();
        logIn(activity, ANNA, ANNA_PASSWORD, true);
        await(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        assertEquals(8, ObvebexApplication.devices.size());
        assertEquals("Solar panels", device(SOLAR).getName());
        assertEquals(ANNA_PASSWORD, DataBaseHelper.getInstance(activity).selectCredentialsByLogin(ANNA).getPassword());
    }
}
