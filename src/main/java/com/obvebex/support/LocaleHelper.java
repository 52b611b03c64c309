/*
 * Decides which locale the app should use. A single shared instance is created on the first
 * getInstance call, from the package the context belongs to. It keeps, for each package, the set
 * of supported languages as English display names. getLocale returns the device's configured
 * locale when its language is in that package's set, and the English fallback otherwise.
 * getInstance must run before getLocale, and each call swaps in the new context. The static
 * predicates compare a locale's English display language with the constants.
 */
package com.obvebex.support;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Locale;

/**
 * helps to solve the translation problems
 *
 */
public class LocaleHelper {
    /**
     * These values are English display names, compared with Locale.getDisplayLanguage(sEnLocale);
     * for example, new Locale("de") gives "German".
     */
    public static final String DE = "German";
    public static final String ES = "Spanish";
    public static final String FR = "French";
    public static final String NL = "Dutch";
    /**
     * Serves two roles: it is the language in which display names are produced, and it is the
     * fallback locale.
     */
    public static final Locale sEnLocale=new Locale("en", "EN");
    private static final Locale sDefaultLocale = sEnLocale;
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    public static LocaleHelper sInstance = null;
    private static Object mLock = new Object();
    private final Package mPackage;
    /**
     * DELTA supports only Dutch, while GREEN supports all four languages.
     */
    private HashSet<String> mDeltaLangs;
    private HashSet<String> mGreenLangs;
    /**
     * Replaced on every getInstance call, so getLocale reads whichever context was passed most
     * recently.
     */
    private volatile Context mContext;


    private LocaleHelper(Package aPackage) {
        mPackage = aPackage;
        mDeltaLangs = new HashSet<String>();

        mDeltaLangs.add(NL);
        mGreenLangs = new HashSet<String>();

        mGreenLangs.add(DE);
        mGreenLangs.add(ES);
        mGreenLangs.add(FR);
        mGreenLangs.add(NL);

    }

    /**
     *
     * @param context current context
     * @return instance that helps to work with languages
     * @throws android.content.pm.PackageManager.NameNotFoundException thrown by Package.getPackage - means that this lib has been used
     *   wrongly or the package name not found
     */
    public static LocaleHelper getInstance(Context context) throws PackageManager.NameNotFoundException {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    // Throws NameNotFoundException when the context's package name matches no
                    // Package. The field then stays null, and the next call tries again.
                    sInstance = new LocaleHelper(Package.getPackage(context));
                }
            }
        }
        // An instance that already exists also receives the new context.
        sInstance.setContext(context);
        return sInstance;
    }


    public Locale getLocale() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        HashSet<String> set = null;
        switch (mPackage) {
            case GREEN:
                set = mGreenLangs;
                break;
            case DELTA:
                set = mDeltaLangs;
                break;
            default:
                break;
        }
        // With device locale fr_FR, the name is "French": GREEN keeps fr_FR, and DELTA, whose set
        // is {Dutch}, gets en_EN. A kept locale keeps its country.
        if (!set.contains(locale.getDisplayLanguage(sEnLocale))) {
            locale = sDefaultLocale;
        }
        return locale;
    }

    private void setContext(Context context){
        mContext=context;
    }

    /**
     * Only the language is compared, so de_AT also counts as German.
     */
    public static boolean isDeLocale(Locale  l){
        return l.getDisplayLanguage(sEnLocale).equals(DE);
    }

    public static boolean isFrLocale(Locale  l){
        return l.getDisplayLanguage(sEnLocale).equals(FR);
    }
    public static boolean isEsLocale(Locale  l){
        return l.getDisplayLanguage(sEnLocale).equals(ES);
    }
    public static boolean isNlLocale(Locale  l){
        return l.getDisplayLanguage(sEnLocale).equals(NL);
    }

}
