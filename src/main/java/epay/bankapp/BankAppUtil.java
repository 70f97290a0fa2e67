/*
 * Paying through the bank's app: tells whether the bank's app is installed and starts it with the
 * pay token. The app is looked up by its package
 * name through the package manager; starting it hands over the token, the return activity and the
 * action as intent extras.
 */
package epay.bankapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BankAppUtil {

    /**
     * The package of the bank's app (the system property epay.bankapp.package may name another).
     */
    public static String bankAppPackage = System.getProperty("epay.bankapp.package", "com.chinamworld.main");

    public static boolean isBankAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(bankAppPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startBankAppPay(Activity activity, String returnPackage, String returnActivity, String action, String token) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(bankAppPackage);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(bankAppPackage);
        }
        intent.putExtra("token", token);
        intent.putExtra("action", action);
        intent.putExtra("returnPackage", returnPackage);
        intent.putExtra("returnActivity", returnActivity);
        activity.startActivity(intent);
    }
}
