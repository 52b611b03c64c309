/*
 * One saved account row: database id, login, password and checked flag. An account not read from
 * the database keeps the default id 0.
 */
package com.obvebex.entities;

public class Credentials {
    private int id;
    private String login;
    private String password;
    /**
     * "true" or "false", as stored in the database.
     */
    private String checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        // Null, or any text other than true in any case, counts as unchecked.
        return Boolean.parseBoolean(checked);
    }
}
