/*
 * Sells airtime and similar products through the pulsa screens, mostly with Agen's common form,
 * which fills the picks and number, confirms BELI and checks the request row and SUKSES answer in
 * tb_history. It also checks the Dharga price table, the contact picker, number validation on Gsm
 * and a purchase with a wrong PIN. The contact tests register the Kontak provider under the
 * contacts authority, so Contact reads the two contacts defined below. Agen.login runs before each
 * test and Agen.logout after it.
 */
package id.co.melvono.javapay.pulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import java.util.ArrayList;
import java.util.List;
import library.Sharedpref;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PulsaTest {
    @Before public void in() { Agen.login(); }
    @After public void out() { Agen.logout(); }

    @Test
    public void gsmSellsAirtimeOfTheNumbersOperator() {
        Gsm a = Agen.open(Gsm.class, null);
        // The number is typed with dashes; the confirmation below shows it without them and names
        // the operator, Telkomsel.
        Agen.form(a, "0812-3456-7801", "10.000");
        assertEquals("Anda Yakin Membeli Telkomsel 10.000 Untuk Nomor 081234567801?", Agen.buy(a, "Anda Yakin"));
        // The request and the answer are looked up under product code 10 and the number without
        // dashes.
        Agen.sold("10", "081234567801");
    }

    /**
     * Picks Esia and 10.000, then expects the ES10 request and its SUKSES answer.
     */
    @Test public void cdma() { Agen.sell(Agen.open(Cdma.class, null), "02191234509", "ES10", "Esia", "10.000"); }

    @Test
    public void ketLeadsToPmurah() {
        Ket k = Agen.open(Ket.class, null);
        assertTrue(Phone.text(k.findViewById(R.id.tv_judul)).startsWith("Pulsa murah diproses maksimal 1x24 jam"));
        // b_next stays disabled until the cb_setuju box is ticked.
        assertFalse(k.findViewById(R.id.b_next).isEnabled());
        k.findViewById(R.id.cb_setuju).performClick();
        k.findViewById(R.id.b_next).performClick();
        // Pmurah is opened with the intent Ket started, so any extras it set are kept.
        Agen.sell(Agen.open(Pmurah.class, Phone.nextStarted(5)), "081712345608", "XM10", "XL", "10.000");
    }

    @Test public void plain() { Agen.sell(Agen.open(Plain.class, null), "085612345610", "OJ25", "Ojek Online", "Saldo Ojek"); }

    @Test public void plain2() { Agen.sell(Agen.open(Plain2.class, null), "081234567811", "DN25", "Donasi"); }

    @Test
    public void dhargaShowsPricesPerOperator() {
        Dharga a = Agen.open(Dharga.class, null);
        Agen.pick(a, "Esia");
        TableLayout t = a.findViewById(R.id.tb_status);
        // Four children are the header and three more rows; row 3 holds code, name, nominal and
        // price of the Esia product.
        assertEquals(4, t.getChildCount());
        assertEquals("PULSA CDMA", Agen.cell(t, 1, 1));
        assertEquals("ES10 Esia 10.000 10.400", Agen.cell(t, 3, 0) + " " + Agen.cell(t, 3, 1) + " " + Agen.cell(t, 3, 2));
    }

    @Test
    public void dhargaShowsAnOperatorWithoutProductsAsAnEmptyTable() {
        Dharga a = Agen.open(Dharga.class, null);
        Agen.pick(a, "Flexi");
        // An operator without products leaves only the header row.
        assertEquals(1, ((TableLayout) a.findViewById(R.id.tb_status)).getChildCount());
    }

    /** The phone's contacts. */
    public static class Kontak extends ContentProvider {
        /**
         * Keeps every contacts cursor handed out so a test can check that Contact closed each one;
         * it is static, so tests clear it first.
         */
        static final List<Cursor> given = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            // The contacts path returns two people; any other path is taken as a phone-number
            // query for one contact.
            if (u.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
                c.addRow(new Object[] {1, "Ani", 1});
                c.addRow(new Object[] {2, "Budi Santoso", 1});
                given.add(c);
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"data1"});
            // args[0] is the contact id: 1 gives Ani's number, any other id gives the dashed
            // number.
            c.addRow(new Object[] {args[0].equals("1") ? "081234567852" : "0896-1234-5650"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactOpensTheBuyScreenWithThePickedNumber() {
        Robolectric.setupContentProvider(Kontak.class, ContactsContract.AUTHORITY);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Contact.class).putExtra("class", "tri");
        Contact a = Robolectric.buildActivity(Contact.class, i).setup().get();
        ExpandableListView l = a.findViewById(R.id.elv_contact);
        // Both contacts are listed before any search.
        assertEquals(2, l.getExpandableListAdapter().getGroupCount());
        ((SearchView) a.findViewById(R.id.sv_nama)).setQuery("bud", false);
        // The query bud keeps only Budi Santoso.
        assertEquals(1, l.getExpandableListAdapter().getGroupCount());
        l.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first child, Budi's number.
        l.performItemClick(null, 1, 0);
        Intent next = Phone.nextStarted(5);
        assertEquals(id.co.melvono.javapay.voucher.Tri.class.getName(), next.getComponent().getClassName());
        // The picked number reaches the Tri screen with its dashes kept.
        assertEquals("0896-1234-5650", next.getStringExtra("tujuan"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void contactClosesTheContactsCursorOfEachSearch() {
        Robolectric.setupContentProvider(Kontak.class, ContactsContract.AUTHORITY);
        // Clears cursors left by earlier tests, since the list is static.
        Kontak.given.clear();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Contact.class).putExtra("class", "tri");
        Contact a = Robolectric.buildActivity(Contact.class, i).setup().get();
        ((SearchView) a.findViewById(R.id.sv_nama)).setQuery("bud", false);
        // Two cursors are expected: one from opening the screen and one from the search.
        assertEquals(2, Kontak.given.size());
        for (Cursor c : Kontak.given) assertTrue(c.isClosed());
    }

    @Test
    public void numbersOfAWrongFormatOrOperatorAreRefusedAndAWrongPinFails() {
        Gsm a = Agen.open(Gsm.class, null);
        Phone.type(a, R.id.et_nomortujuan, "6281234567890");
        // A number starting with 62 is refused as a wrong format.
        Phone.click(Phone.dialog("6281234567890, Format nomor salah", 5), AlertDialog.BUTTON_POSITIVE);
        Phone.type(a, R.id.et_nomortujuan, "0881-1234-5678");
        // The 0881 prefix is CDMA, so Gsm refuses it, clears the field and keeps BELI disabled.
        Phone.click(Phone.dialog("0881 adalah CDMA, silahkan pilih menu CDMA", 5), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", Phone.text(a.findViewById(R.id.et_nomortujuan)));
        assertFalse(a.findViewById(R.id.b_beli).isEnabled());

        Sharedpref sp = new Sharedpref(a);
        // Stores a PIN that differs from Agen.PIN, so the center answers that the PIN is wrong.
        sp.setPin("1111");
        sp.setCommit();
        Cdma c = Agen.open(Cdma.class, null);
        Agen.form(c, "088112345612", "Smartfren", "20.000");
        Agen.buy(c, "Anda Yakin");
        // Status 3 is GAGAL; the answer names the agent whose PIN failed.
        assertEquals("3 SM20.088112345612 GAGAL, PIN K0105 SALAH", Agen.answer("SM20."));
    }
}
