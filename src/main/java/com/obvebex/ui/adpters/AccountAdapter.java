/*
 * Adapter over the saved accounts that also tracks which account id is checked. On each change it
 * also records the list position of the previously checked account.
 */
package com.obvebex.ui.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvebex.R;
import com.obvebex.entities.Credentials;

import java.util.List;

/**
 * Saved accounts: the login, the check mark on the checked account, and a delete button shown
 * only after a long press.
 */
public class AccountAdapter extends ArrayAdapter<Credentials> {

    /**
     * Id of the checked account.
     */
    private int checkedIndex;
    /**
     * List position of the account that was checked before the last setChecedIndex.
     */
    private int credentialIndex;

    public AccountAdapter(Context context, List<Credentials> credentials) {
        super(context, R.layout.account_list_item, credentials);
        for (Credentials credential : credentials) {
            if (credential.isChecked()) {
                // The last checked account in list order wins; with none checked, the id stays 0.
                checkedIndex = credential.getId();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so any redraw starts again with the delete button hidden
        // and the check mark taken from the item.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.account_list_item, parent, false);
        Credentials credential = getItem(position);
        ((TextView) view.findViewById(R.id.account_login)).setText(credential.getLogin());
        view.findViewById(R.id.checked).setVisibility(credential.isChecked() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.delete_btn).setVisibility(View.GONE);
        return view;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setChecedIndex(int checkedIndex) {
        // The old id is looked up before it is overwritten. Example: items with ids 3 and 5 and
        // checked id 5, then setChecedIndex(3), give credentialIndex 1 and checkedIndex 3. An old
        // id that is not in the list leaves credentialIndex at 0.
        credentialIndex = 0;
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == this.checkedIndex) {
                credentialIndex = i;
            }
        }
        this.checkedIndex = checkedIndex;
    }

    public int getCredentialIndex() {
        return credentialIndex;
    }
}
