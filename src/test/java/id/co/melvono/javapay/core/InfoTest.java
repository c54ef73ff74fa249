/*
 * Checks the two news lists and the receipt page for an online agent. Info and Info2 must each
 * show only their own endpoint's items. Struk must load its page and hide the progress dialog once
 * loading finishes.
 */
package id.co.melvono.javapay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.widget.ListView;
import id.co.melvono.javapay.Info;
import id.co.melvono.javapay.Info2;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.Struk;
import library.plugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private static String list(Class<? extends Activity> screen) {
        ListView lv = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.lv_history);
        // The adapter appears only after the screen's load completes, and waitFor idles the main
        // looper meanwhile. Items are joined one per line so a failing assert prints the whole
        // list.
        Phone.waitFor(screen.getSimpleName() + "'s list", 15, () -> lv.getAdapter() != null);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++) b.append(lv.getItemAtPosition(i)).append('\n');
        return b.toString();
    }

    @Test
    public void infoAndPromoListsFromTheirEndpoints() {
        Agen.online();
        String info = list(Info.class), promo = list(Info2.class);
        assertTrue(info, info.contains("Laporan: rekap transaksi bulan ini sudah tersedia"));
        assertFalse(info, info.contains("Promo:"));
        assertTrue(promo, promo.contains("Promo: pulsa Telkomsel 10.000"));
        assertTrue(promo, promo.contains("Promo: bonus 1 poin"));
    }

    @Test
    public void strukShowsTheReceiptPage() {
        Agen.online();
        WebView web = Robolectric.buildActivity(Struk.class).setup().get().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://infoserver.example/sfor_mobile", url);
        // Fetches the same URL directly, since the shadow WebView records the load but does not
        // fetch the page.
        assertTrue(new plugin().getURL(url).contains("<h3>Struk K"));      // the page the WebView gets
        // onPageFinished is called by hand to mark the end of loading; it must dismiss the
        // progress dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }
}
