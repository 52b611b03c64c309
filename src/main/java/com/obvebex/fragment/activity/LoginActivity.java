/*
 * Runs the login screen. It prefills the login and password fields from stored preferences and the
 * credentials database, starts a LoginTask when the button is pressed, and handles the answer in
 * onResult. On success it parses the returned devices and stores them with the credentials in
 * static fields of ObvebexApplication. It saves or updates stored credentials according to the
 * remember box, then opens MainFragmentActivity. The static flags launch and createNewAccount
 * steer prefill and saving, and the login field's watcher sets createNewAccount and wipes the
 * password on every change.
 */
package com.obvebex.fragment.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvebex.R;
import com.obvebex.activities.SavedAccountActivity;
import com.obvebex.aplication.ObvebexApplication;
import com.obvebex.connection.soap.parser.DevicePullParser;
import com.obvebex.db.DataBaseHelper;
import com.obvebex.entities.Credentials;
import com.obvebex.entities.Device;
import com.obvebex.tasks.LoginTask;
import com.obvebex.tasks.callback.CommonListener;
import com.obvebex.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, CommonListener {

    private static final String TAG = "LoginActivity";
    private static final boolean DEBUG = true;

    public static final String PLUGS = "plugs";

    private EditText mLoginInput;
    private EditText mPasswordInput;
    private Button mLoginBtn;

    private SharedPreferencesUtils utils;
    private LoginTask loginTask;
    private DataBaseHelper helper;
    private ImageView mSelectAccount;
    /**
     * Never set to true in this class, so the watcher always clears the password when the login
     * changes.
     */
    private boolean clearPassword = false;
    private CheckBox mRememberPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_layout);

        utils = new SharedPreferencesUtils(this);
        helper = DataBaseHelper.getInstance(this);
        initComponents();
    }

    private void initComponents() {
        mLoginInput = (EditText) findViewById(R.id.login);
        mLoginInput.addTextChangedListener(new InnerTextWatcher());
        mPasswordInput = (EditText) findViewById(R.id.password);
        mPasswordInput.setTypeface(Typeface.DEFAULT);
        mPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        mRememberPassword = (CheckBox) findViewById(R.id.remember);
        mSelectAccount = (ImageView) findViewById(R.id.select_account);
        mSelectAccount.setOnClickListener(this);
        // launch decides whether to prefill; onBackPressed sets it to true again.
        if (ObvebexApplication.launch) {
            if (utils.isPreLoginSaved()) {
                // Setting the login text fires InnerTextWatcher, which clears the password and
                // remember box and sets createNewAccount to true.
                mLoginInput.setText(utils.getPreLogin());
                helper.updateSelectedCredentials();
                if (helper.getAllCredentials() != null && helper.getAllCredentials().size() > 0) {
                    mSelectAccount.setVisibility(View.VISIBLE);
                }
            }
            else if (utils.isCredentialsSaved()) {
                // The array holds the login at index 0 and the password at index 1.
                String[] credentials = utils.getCredentials();
                mLoginInput.setText(credentials[0]);
                if (helper.selectCredentialsByLogin(credentials[0]).isChecked()) {
                    // The password is set after the login text because the login's watcher would
                    // otherwise wipe it again.
                    mPasswordInput.setText(credentials[1]);
                    if (!credentials[0].equals("")) {
                        mRememberPassword.setChecked(true);
                    }
                    // An empty stored password, as saved when remember was off, unchecks the box
                    // again; for login "a" with password "" the box ends unchecked.
                    if (credentials[1].equals("")) {
                        mRememberPassword.setChecked(false);
                    }
                }
                // Undoes the createNewAccount value that the watcher set when the login was filled
                // in above.
                ObvebexApplication.createNewAccount = false;
                mSelectAccount.setVisibility(View.VISIBLE);
            }
        } else {
            if (utils.isCredentialsSaved() && helper.getAllCredentials() != null && helper.getAllCredentials().size() > 0) {
                mSelectAccount.setVisibility(View.VISIBLE);
            }
        }
        // The caption beside the account selector follows the selector's visibility.
        findViewById(R.id.select_account_text).setVisibility(mSelectAccount.getVisibility());
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.requestFocus();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // Passes this activity as the listener, so the outcome arrives in onResult.
                loginTask = new LoginTask(this, mLoginInput.getText().toString(), mPasswordInput.getText().toString(),
                        this);
                loginTask.startTask();
                break;

            case R.id.select_account:
            	// An id of 0 means no stored credentials exist for the typed login, so it is kept
            	// as a pre-login before the saved-account list opens.
            	if(helper.selectCredentialsByLogin(mLoginInput.getText().toString()).getId() == 0) {
	                utils.savePreLogin(mLoginInput.getText().toString());
	                helper.updateSelectedCredentials();
            	}
                if(ObvebexApplication.createNewAccount) {
                	ObvebexApplication.createNewAccount = false;
                }
                Intent intent = new Intent(this, SavedAccountActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onResult(String result, boolean status) {
        // The result is parsed for devices before status is checked; parse errors are only
        // printed, and devices holds whatever the parser collected.
        Log.i(TAG, result);
        DevicePullParser parser = new DevicePullParser(result);
        try {
            parser.parse();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ArrayList<Device> devices = parser.getDevice();

        if (status) {
            ObvebexApplication.login = mLoginInput.getText().toString();
            ObvebexApplication.password = mPasswordInput.getText().toString();
            // Saved to preferences with the password first; if remember is off, it is saved again
            // below with an empty password.
            utils.saveCredntials(mLoginInput.getText().toString(), mPasswordInput.getText().toString());
            if (mRememberPassword.isChecked()) {
                // For a newly typed login, an id of 0 means no stored row exists, so a new checked
                // row is added; otherwise the existing row is reselected and marked checked.
                if (ObvebexApplication.createNewAccount) {
                    ObvebexApplication.createNewAccount = false;
                    Credentials credentials = helper.selectCredentialsByLogin(ObvebexApplication.login);
                    if (credentials.getId() == 0) {
                        saveCredentials();
                    } else {
                        helper.updateSelectedCredentials();
                        helper.updateCredentials(credentials, "true");
                    }
                } else {
                    // For a prefilled login, the stored password is updated only when it differs
                    // from the one just used.
                    if (ObvebexApplication.password != null
                            && !helper.selectCredentialsByLogin(ObvebexApplication.login).getPassword()
                            .equals(ObvebexApplication.password)) {
                        helper.updateCredentals(helper.selectCredentialsByLogin(ObvebexApplication.login),
                                ObvebexApplication.password);
                        utils.saveCredntials(mLoginInput.getText().toString(), mPasswordInput.getText().toString());
                    }

                }
            } else {
                // This empty password is what initComponents later finds, and it then leaves the
                // remember box unchecked.
                utils.saveCredntials(mLoginInput.getText().toString(), "");
            }
            ObvebexApplication.devices = devices;
            Intent intent = new Intent(this, MainFragmentActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The toast is posted through a Handler on the current thread's looper rather than
            // shown directly.
            Handler handler = new Handler();
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.auth_error), Toast.LENGTH_LONG)
                            .show();
                }
            });

        }

    }

    private void saveCredentials() {
        Credentials credentials = new Credentials();
        credentials.setLogin(mLoginInput.getText().toString());
        credentials.setPassword(mPasswordInput.getText().toString());
        // Marks the new row as checked, the state initComponents tests before prefilling the
        // password.
        credentials.setChecked("true");

        helper.addNewCredentials(credentials);
    }

    private class InnerTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            // Any change to the login text marks it as a new account, which onResult checks before
            // saving credentials.
            ObvebexApplication.createNewAccount = true;

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Editing the login clears the shown password and the remember choice.
            if (!clearPassword) {
                mPasswordInput.setText("");
                mRememberPassword.setChecked(false);
            }

        }

    }
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Clearing the pre-login and setting launch to true make the next LoginActivity prefill
    	// from the saved credentials instead.
    	utils.deletePreLogin();
		ObvebexApplication.launch = true;
    }

}
