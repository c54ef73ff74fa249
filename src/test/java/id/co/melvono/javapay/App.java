package id.co.melvono.javapay;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the phone's launcher does, with the phone's part set (Phone.setUp), and prints where it
 *  lands. Not a test (no test name pattern matches it): stubs/start-app.sh runs it with -Dtest=App. */
@RunWith(RobolectricTestRunner.class)
public class App {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Phone.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher activity is read from the manifest, so a different launch screen needs no
        // change here.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(launcher, launch).setup();
        // substring(1) drops the leading dot of the short class name: ".Loginr" becomes "Loginr".
        System.out.println("JPmobile: " + launcher.getSimpleName() + " started, landed on "
                + Phone.nextStarted(60).getComponent().getShortClassName().substring(1));
    }
}
