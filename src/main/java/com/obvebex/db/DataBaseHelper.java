/*
 * Keeps one SQLite database with a credentials table, whose checked column holds the text true or
 * false, and a favourites table keyed by device id. All access goes through the single instance
 * from getInstance. addNewCredentials and the two-id updateSelectedCredentials keep a single
 * account checked. The other updates change one column of one row by id and leave every other row
 * alone.
 */
package com.obvebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvebex.entities.Credentials;
import com.obvebex.entities.Device;

import java.util.ArrayList;

/**
 * Saved accounts (one of them checked: the selected one) and favourite devices.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "obvebex.db";
    /**
     * onUpgrade does nothing, so raising this number leaves the old tables as they are.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String CREDENTIALS = "credentials";
    private static final String FAVOURITES = "favourites";
    private static final String ID = "id";
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";
    private static final String CHECKED = "checked";
    private static final String DEVICE_ID = "device_id";

    private static DataBaseHelper sInstance;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the instance holds on
            // to no Activity. synchronized stops two threads from making two helpers.
            sInstance = new DataBaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CREDENTIALS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + LOGIN
                + " TEXT, " + PASSWORD + " TEXT, " + CHECKED + " TEXT)");
        // device_id as primary key lets each device appear at most once.
        db.execSQL("CREATE TABLE " + FAVOURITES + " (" + DEVICE_ID + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<Credentials> getAllCredentials() {
        return selectCredentials(null, null);
    }

    /**
     * @return the saved account, or an empty one with id 0 when the login is not saved
     */
    public Credentials selectCredentialsByLogin(String login) {
        // When a login is saved twice, the row with the lowest id wins, since rows come back
        // ordered by id.
        ArrayList<Credentials> list = selectCredentials(LOGIN + " = ?", new String[] { login });
        if (list.isEmpty()) {
            Credentials empty = new Credentials();
            // Its id stays 0, which matches no row because AUTOINCREMENT ids start at 1, and
            // isChecked on it is false.
            empty.setPassword("");
            return empty;
        }
        return list.get(0);
    }

    /**
     * A new checked account becomes the only checked one.
     */
    public void addNewCredentials(Credentials credentials) {
        if (credentials.isChecked()) {
            // This runs before the insert, so the new row itself is not unchecked.
            updateSelectedCredentials();
        }
        ContentValues values = new ContentValues();
        values.put(LOGIN, credentials.getLogin());
        values.put(PASSWORD, credentials.getPassword());
        values.put(CHECKED, String.valueOf(credentials.isChecked()));
        getWritableDatabase().insert(CREDENTIALS, null, values);
    }

    public void updateCredentials(Credentials credentials, String checked) {
        // Sets only this row's flag; any other checked row stays checked.
        update(credentials.getId(), CHECKED, checked);
    }

    public void updateCredentals(Credentials credentials, String password) {
        update(credentials.getId(), PASSWORD, password);
    }

    /**
     * Unchecks every account.
     */
    public void updateSelectedCredentials() {
        ContentValues values = new ContentValues();
        values.put(CHECKED, "false");
        // A null where clause updates every row.
        getWritableDatabase().update(CREDENTIALS, values, null, null);
    }

    public void updateSelectedCredentials(int oldId, int newId) {
        // The order matters: if oldId equals newId, the row ends checked because true is written
        // last. An unknown id updates nothing.
        update(oldId, CHECKED, "false");
        update(newId, CHECKED, "true");
    }

    public void deleteCredential(int id) {
        // Deleting the checked account leaves no row checked.
        getWritableDatabase().delete(CREDENTIALS, ID + " = ?", new String[] { String.valueOf(id) });
    }

    public boolean isDeviceInFavourites(Device device) {
        Cursor cursor = getReadableDatabase().query(FAVOURITES, null, DEVICE_ID + " = ?",
                new String[] { device.getDeviceId() }, null, null, null);
        try {
            // moveToFirst is true exactly when at least one row matched.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void addToFavourite(Device device) {
        ContentValues values = new ContentValues();
        values.put(DEVICE_ID, device.getDeviceId());
        // Adding a device that is already present breaks the primary key. SQLiteDatabase.insert
        // reports that by returning -1 instead of throwing, and that return value is not read
        // here.
        getWritableDatabase().insert(FAVOURITES, null, values);
    }

    public void deleteFavouriteDevice(Device device) {
        getWritableDatabase().delete(FAVOURITES, DEVICE_ID + " = ?", new String[] { device.getDeviceId() });
    }

    /**
     * Sets one column of the credentials row with this id; values are stored as text.
     */
    private void update(int id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(CREDENTIALS, values, ID + " = ?", new String[] { String.valueOf(id) });
    }

    private ArrayList<Credentials> selectCredentials(String selection, String[] args) {
        ArrayList<Credentials> list = new ArrayList<Credentials>();
        // A null selection and null args read every row; results are sorted by id, ascending.
        Cursor cursor = getReadableDatabase().query(CREDENTIALS, null, selection, args, null, null, ID);
        try {
            while (cursor.moveToNext()) {
                Credentials credentials = new Credentials();
                credentials.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                credentials.setLogin(cursor.getString(cursor.getColumnIndex(LOGIN)));
                credentials.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
                // The raw stored text is kept, and Credentials.isChecked parses it.
                credentials.setChecked(cursor.getString(cursor.getColumnIndex(CHECKED)));
                list.add(credentials);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
