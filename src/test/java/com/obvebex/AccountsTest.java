/*
 * Robolectric tests of SavedAccountActivity and MainFragmentActivity against the real
 * DataBaseHelper and preferences. They cover choosing an account, deleting one after a long press,
 * opening login for a new account, and the device list. Each account test seeds two accounts
 * first, and the device test signs in through signIn.
 */
package com.obvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.obvebex.activities.SavedAccountActivity;
import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.db.DataBaseHelper;
import com.obvebex.entities.Credentials;
import com.obvebex.fragment.activity.LoginActivity;
import com.obvebex.fragment.activity.MainFragmentActivity;
import com.obvebex.fragment.activity.PlugsTotalActivity;
import com.obvebex.fragment.activity.ThermostatDetailsActivity;
import com.obvebex.entities.Device;
import com.obvebex.utils.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Saved accounts and the main screen. */
public class AccountsTest extends ServiceTest {

    private DataBaseHelper helper;

    private ListView savedAccounts(SavedAccountActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.accounts);
        // Without populateItems, the ListView has no child rows here, so getChildAt would give
        // null.
        shadowOf(list).populateItems();
        return list;
    }

    private SavedAccountActivity twoSavedAccounts() {
        helper = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // bram is added unchecked, then ANNA checked, which first unchecks every row. Rows come
        // back ordered by id, so bram is row 0 and ANNA is row 1 with the check mark.
        for (String[] account : new String[][] { { "bram", "Water7", "false" }, { ANNA, ANNA_PASSWORD, "true" } }) {
            Credentials credentials = new Credentials();
            credentials.setLogin(account[0]);
            credentials.setPassword(account[1]);
            credentials.setChecked(account[2]);
            helper.addNewCredentials(credentials);
        }
        // ANNA is also stored as the last used login, which the delete test later finds cleared.
        new SharedPreferencesUtils(RuntimeEnvironment.getApplication()).saveCredntials(ANNA, ANNA_PASSWORD);
        return Robolectric.setupActivity(SavedAccountActivity.class);
    }

    @Test
    public void tapSelectsAccountAndReturnsToFilledInLogin() {
        SavedAccountActivity activity = twoSavedAccounts();
        ListView list = savedAccounts(activity);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checked).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checked).getVisibility());

        // Tapping row 0 must move the check to bram, both in the adapter's items and in the
        // database, and then open LoginActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(((Credentials) list.getItemAtPosition(0)).isChecked());
        assertFalse(((Credentials) list.getItemAtPosition(1)).isChecked());
        assertTrue(helper.selectCredentialsByLogin("bram").isChecked());
        assertFalse(helper.selectCredentialsByLogin(ANNA).isChecked());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the intent that was started, and its fields must show
        // bram's saved login and password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("bram", ((EditText) login.findViewById(R.id.login)).getText().toString());
        assertEquals("Water7", ((EditText) login.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void longPressShowsDeleteWhichDeletesAccount() {
        SavedAccountActivity activity = twoSavedAccounts();
        ListView list = savedAccounts(activity);
        View row = list.getChildAt(1);
        // A long press and the finger lifted: the row is not selected as by a tap.
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Idling the main looper for twice the long-press timeout lets the posted long-press check
        // run before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_btn).getVisibility());
        // While the delete button shows, the check mark is hidden, although ANNA is the checked
        // account.
        assertEquals(View.GONE, row.findViewById(R.id.checked).getVisibility());

        row.findViewById(R.id.delete_btn).performClick();
        // The row disappears from both the adapter and the database; bram, row 0, remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, helper.getAllCredentials().size());
        assertEquals("bram", helper.getAllCredentials().get(0).getLogin());
        // The deleted account was the last used login, so the stored login now reads as empty
        // text.
        assertEquals("", new SharedPreferencesUtils(activity).getCredentials()[0]);
    }

    @Test
    public void addNewAccountRowOpensLogin() {
        SavedAccountActivity activity = twoSavedAccounts();
        activity.findViewById(R.id.add_new_acc).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The add row sets the shared flags: createNewAccount on, launch off.
        assertTrue(ObvebexApplication.createNewAccount);
        assertFalse(ObvebexApplication.launch);
    }

    @Test
    public void mainScreenListsDevicesAndOpensThermostatAndTotals() throws Exception {
        signIn();
        MainFragmentActivity activity = Robolectric.setupActivity(MainFragmentActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.devices);
        // The signed-in account yields eight devices, with the thermostat Living room at position
        // 6.
        assertEquals(8, list.getCount());
        assertEquals("Living room", list.getItemAtPosition(6));

        // A null view is enough because onItemClick reads only the position. Row 0 is not a
        // thermostat, so nothing is started.
        list.performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        list.performItemClick(null, 6, 6);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each check sees only
        // the newest start.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThermostatDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The Device arrives as a parcelable extra and keeps the LIVING_ROOM id.
        assertEquals(LIVING_ROOM, ((Device) details.getParcelableExtra(ThermostatDetailsActivity.DEVICE)).getDeviceId());

        activity.findViewById(R.id.totals).performClick();
        assertEquals(PlugsTotalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
