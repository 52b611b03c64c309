package com.obvebex.support;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * enum package has reference to the current package
 *
 */
public enum Package {
    /**
     * Each string must equal the id returned by Context.getPackageName. Any other id makes
     * getPackage throw NameNotFoundException.
     */
    GREEN("com.obvebex"),
    DELTA("com.obvebex.delta");
    private final String mName;

    private Package(String aName) {
        mName = aName;
    }

    /**
     *
     * @param context current context
     * @return package matching the current package name
     * @throws android.content.pm.PackageManager.NameNotFoundException thrown when no package matches context.getPackageName()
     */
    public static Package getPackage(Context context) throws PackageManager.NameNotFoundException {
        final String name= context.getPackageName();
        // The first exact, case-sensitive match wins.
        for(Package app: values()){
            if(app.mName.equals(name)){
                return app;
            }
        }
        throw new PackageManager.NameNotFoundException("package name not found");
    }
}
