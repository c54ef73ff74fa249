/*
 * Loads an info list from a remote endpoint on a background thread, decodes it as JSON and shows
 * each entry as HTML-rendered text; a long press copies a row's text. A progress dialog shows
 * while the request runs. If the request fails, a network-check dialog appears and the screen
 * closes once it is confirmed. Building the list view and adapter is posted to the UI thread with
 * runOnUiThread, and a long press copies a row's text through p.setCopy.
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import database.tbHistory;

import java.util.ArrayList;

import library.format;
import library.plugin;
import library.yahooMessenger;

public class Info extends Activity {

    private ListView ls_history;
    private plugin p;
    private tbHistory th;
    private format f;
    private yahooMessenger ym;
    /**
     * Filled on the worker thread and handed to the adapter only after the loop has finished
     * adding to it.
     */
    ArrayList msg = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        //auto login
        ym = new yahooMessenger();
        ym.isLogin();
        //clas format
        f = new format();
        //clas plugin
        p = new plugin();

        setInfo();
    }

    private void setInfo() {
        p.setProgresdialog(this, "", "mohon tunggu..");
        new Thread() {
            public void run() {
                String hasil = p.getURL("http://info.example/pulsa.php?h=info&k=");
                // A result of "xxx" is treated as a failed request: the progress dialog closes and
                // the network-check dialog is shown on the UI thread.
                if (hasil.equals("xxx")) {
                    p.stopProgresdialog();

                    p.setValueDialog("-");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            p.setDialog(Info.this, "PERIKASA KONEKSI JARINGAN ANDA");
                        }
                    });
                    // wait until the dialog is confirmed, then close
                    while (true) {
                        // Waits in p.setDelay(1) steps; only a dialog value of "1" ends the loop,
                        // and the screen then closes.
                        p.setDelay(1);
                        if (p.getValueDialog().equals("1")) {
                            finish();
                            break;
                        }
                    }

                } else {
                    p.setDecode_json(hasil);

                    // "jk" gives the entry count, and the loop reads keys "1" through jmk-1. For
                    // example, a jk of 4 reads entries "1", "2" and "3" into indices 0 to 2. A
                    // non-numeric "jk" throws NumberFormatException on this thread.
                    int jmk = Integer.valueOf(p.getDecode_json("jk"));
                    for(int i=1; i<jmk; i++){

                        p.setDecode_json2(String.valueOf(i));
                        // Html.fromHtml turns the "n" field's markup into styled text, and
                        // inserting at i-1 keeps entries in key order.
                        msg.add(i-1, Html.fromHtml(p.getDecode_json2("n")));
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // View lookup, adapter binding and the listener must run on the UI
                            // thread, which is why they sit inside this posted Runnable.
                            ls_history = (ListView) findViewById(R.id.lv_history);

                            ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<>(Info.this, R.layout.tv_history, msg);

                            ls_history.setAdapter(dataAdapter);
                            addListenerListView();

                        }
                    });
                    p.stopProgresdialog();
                }
            }
        }.start();
    }

    private void addListenerListView() {
        ls_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3) {

                // The cast holds because each row comes from the tv_history layout given to the
                // adapter.
                p.setCopy(Info.this, String.valueOf(((TextView) v).getText()));
                p.setToast(getBaseContext(), "Copy");
                return false;
            }
        });
    }
}
