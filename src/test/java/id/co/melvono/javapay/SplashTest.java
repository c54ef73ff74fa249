package id.co.melvono.javapay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void freshInstallLandsOnLoginr() {
        Phone.setUp();
        Robolectric.buildActivity(Splash.class).setup();
        Intent next = Phone.nextStarted(15);
        assertEquals(Loginr.class.getName(), next.getComponent().getClassName());
    }
}
