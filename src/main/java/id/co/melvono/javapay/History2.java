/*
 * Shows the same stored history as plain message strings, with no dates, and copies a row's
 * visible text on a long press. Unlike History, it opens the history table once in onCreate, runs
 * selectHistoryall, binds th.getAlMessage() to an ArrayAdapter, attaches the listener and only
 * then closes the table. No markup is stripped, so a row's text is copied exactly as the TextView
 * shows it.
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.os.Bundle;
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

public class History2 extends Activity {

    private ListView ls_history;
    private String[] listHistory;
    private plugin p;
    private tbHistory th;
    private format f;
    private ArrayList alMessage, alDate, alStatus;
    private yahooMessenger ym;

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
        //clas tbHistory
        th = new tbHistory(this);
        // The table stays open from here until after the adapter and listener are set up at the
        // end of onCreate.
        th.open();

        //ambil jumlah pesan di clas format biar bisa juga di akses di tempat lain
        f.setJmlpsn(getIntent().getIntExtra("jmlPsn", 0));

        th.selectHistoryall();

        ls_history = (ListView) findViewById(R.id.lv_history);

        // Because the ArrayAdapter is given only a layout resource, the root of
        // R.layout.tv_history must itself be a TextView.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.tv_history, th.getAlMessage());

        ls_history.setAdapter(dataAdapter);
        addListenerListView();
        th.close();
    }

    private void addListenerListView() {
        ls_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int index, long arg3) {

                // The cast to TextView holds only because each row comes from the tv_history
                // layout used by the adapter above.
                p.setCopy(History2.this, String.valueOf(((TextView) v).getText()));
                p.setToast(getBaseContext(), "Copy");
                return false;
            }
        });
    }
}
