/*
 * Empty base for the app's plain activities; it adds nothing to Activity.
 */
package com.obvebex.activities;

import android.app.Activity;

public class BaseActivity extends Activity {
}
