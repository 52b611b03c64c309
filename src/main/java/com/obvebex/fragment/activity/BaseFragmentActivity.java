/*
 * Empty base for fragment activities; it adds nothing to FragmentActivity.
 */
package com.obvebex.fragment.activity;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
