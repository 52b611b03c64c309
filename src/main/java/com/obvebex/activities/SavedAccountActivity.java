/*
 * Shows the credentials stored in the local database as a list and lets the user pick, delete or
 * add an account; each of these paths ends by opening LoginActivity. A tap saves that login and
 * password to shared preferences, moves the selected mark in the database and the adapter, then
 * leaves through onBackPressed. A long press reveals that row's delete button and hides its check
 * icon. The row views it changed are kept in two fields so the next tap or long press can undo it.
 * onBackPressed sets ObvebexApplication.createNewAccount from whether any credentials remain
 * before starting LoginActivity.
 */
package com.obvebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvebex.R;
import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.db.DataBaseHelper;
import com.obvebex.entities.Credentials;
import com.obvebex.fragment.activity.LoginActivity;
import com.obvebex.ui.adpters.AccountAdapter;
import com.obvebex.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SavedAccountActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener
{
	private final static String TAG = "SavedAccountActivity";
	private ViewGroup createAccount;
	private DataBaseHelper helper;
	private	ListView listView;
	private ArrayList<Credentials> credentials;
	private AccountAdapter adapter;
	/**
	 * Delete button and check icon of the row last long-pressed; both stay null until the first
	 * long press.
	 */
	private Button lastDeleteButton;
	private ImageView lastSelectedCredentials;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_account_screen_layout);
		initComponents();

		helper = DataBaseHelper.getInstance(SavedAccountActivity.this);

		Calendar calendar = Calendar.getInstance();
		Log.i(TAG, "First day of week = " + calendar.getFirstDayOfWeek());
	}

	private void initComponents()
	{
		createAccount = (ViewGroup) findViewById(R.id.add_new_acc);
		createAccount.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.accounts);

		initAdapter();
	}

	/**
	 * Gets the helper itself because onCreate calls initComponents before it assigns helper.
	 */
	private void initAdapter()
	{
		helper = DataBaseHelper.getInstance(SavedAccountActivity.this);
		credentials = helper.getAllCredentials();
		adapter = new AccountAdapter(this, credentials);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws the rows from the adapter's current data on each return to this screen.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final Credentials credential = credentials.get(position);

		// Undoes the previous long press: that row's delete button is hidden and its check icon
		// shown again.
		if(lastDeleteButton != null)
		{
			lastDeleteButton.setVisibility(View.GONE);
		}
		if(lastSelectedCredentials != null)
		{
			if(lastSelectedCredentials.getVisibility() == View.GONE)
			{
				lastSelectedCredentials.setVisibility(View.VISIBLE);
			}
		}

		SharedPreferencesUtils utils = new SharedPreferencesUtils(this);
		utils.saveCredntials(credential.getLogin(), credential.getPassword());
		// Moves the selected flag in the database from the adapter's checked entry to this
		// credential; this must run before setChecedIndex replaces that old index.
		helper.updateSelectedCredentials(adapter.getCheckedIndex(), credential.getId());
		adapter.setChecedIndex(credential.getId());
		// Clears the checked flag on the entry at the adapter's credential index, then sets it on
		// the tapped entry.
		credentials.get(adapter.getCredentialIndex()).setChecked("false");
		credentials.get(position).setChecked("true");
		adapter.notifyDataSetChanged();
		// launch is set true on this path, while the add-account click sets it false.
		ObvebexApplication.launch = true;
		utils.deletePreLogin();
		// Leaves through onBackPressed, which sets createNewAccount and opens LoginActivity.
		onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		// Tells LoginActivity to create a new account, with createNewAccount true and launch
		// false; finish removes this screen from the back stack.
		ObvebexApplication.createNewAccount = true;
		ObvebexApplication.launch = false;
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
	{
		if (lastDeleteButton != null)
		{
			lastDeleteButton.setVisibility(View.GONE);
		}

		Button delete = (Button) view.findViewById(R.id.delete_btn);
		ImageView selected = (ImageView) view.findViewById(R.id.checked);
		lastDeleteButton = delete;
		lastSelectedCredentials = selected;
		if(selected.getVisibility() == View.VISIBLE)
		{
			selected.setVisibility(View.GONE);
		}
		delete.setVisibility(View.VISIBLE);

		// The position is captured when the listener is set; a later long press on the same row
		// replaces this listener.
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Credentials credential = credentials.get(position);
				// Deleting the account that is currently selected also blanks the login and
				// password saved in preferences.
				if(credential.isChecked())
				{
					SharedPreferencesUtils utils = new SharedPreferencesUtils(SavedAccountActivity.this);
					utils.saveCredntials("", "");
				}
				helper.deleteCredential(credential.getId());
				adapter.remove(credential);
				lastDeleteButton.setVisibility(View.GONE);
			}
		});
		// Consumed, so lifting the finger does not also select the account and leave the screen.
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Counts credentials in the database rather than the in-memory list, so deletions made
		// here are included; with zero left, LoginActivity is told to create a new account.
		if(helper.getAllCredentials().size() == 0)
		{
			ObvebexApplication.createNewAccount = true;
		} else
		{
			ObvebexApplication.createNewAccount = false;
		}
		super.onBackPressed();

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

		finish();
	}
}
