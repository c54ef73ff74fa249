/*
 * Lets the user pick a phone number from the device's contacts and hands it to a purchase screen
 * chosen by the "class" extra. onCreate reads the "class", "pos" and "pos2" extras into fields,
 * then builds the list with an empty filter; every change of the search text rebuilds the whole
 * list with the upper-cased query. SetStandardGroups queries the Contacts provider, making one
 * group per contact whose upper-cased display name contains the query, with that contact's phone
 * numbers as children. Tapping a number starts the target activity with the number in the "tujuan"
 * extra and closes this screen.
 */
package id.co.melvono.javapay.pulsa;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import id.co.melvono.javapay.R;
import id.co.melvono.javapay.lain.agen.Transfertarik;
import id.co.melvono.javapay.paketbb.Axisb;
import id.co.melvono.javapay.paketbb.Isatb;
import id.co.melvono.javapay.paketbb.Xlb;
import id.co.melvono.javapay.paketinet.Axis;
import id.co.melvono.javapay.paketinet.Bolt;
import id.co.melvono.javapay.paketinet.Isat;
import id.co.melvono.javapay.paketinet.Trii;
import id.co.melvono.javapay.paketinet.Xl;
import id.co.melvono.javapay.tris.Trikpk;
import id.co.melvono.javapay.voucher.Game;
import id.co.melvono.javapay.voucher.Tri;
import id.co.melvono.javapay.voucher.Visik;

import java.util.ArrayList;

import library.Sharedpref;
import library.expandable.Child;
import library.expandable.ExpandListAdapter;
import library.expandable.Group;
import library.format;
import library.yahooMessenger;

public class Contact extends Activity {

	private ExpandableListView	elvContact;
	private Sharedpref			prefs;
	private format				formatter;
	private yahooMessenger 		messenger;
	private ExpandListAdapter	ExpAdapter;
	/**
	 * Backs the current adapter and is read by the child-click listener, so it is replaced
	 * together with the adapter on every rebuild to keep positions matching.
	 */
	private ArrayList<Group>	ExpListItems;
	private SearchView  		svNama;
	/**
	 * Key that picks the target screen in onChildClick; pos and pos2 are forwarded unchanged and
	 * default to 0 when the extras are absent.
	 */
	private String				cls;
	private int					pos;
	private int					pos2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);

		messenger = new yahooMessenger();
		messenger.isLogin();
		
		formatter = new format();

		prefs = new Sharedpref(this);
		// Stores the current time from formatter.getNown() as both the active time and the timeout
		// reference, then commits the preferences.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();

		Intent	i 		 = getIntent();
		cls				 = i.getStringExtra("class" );
		pos				 = i.getIntExtra   (	"pos", 0);
		pos2			 = i.getIntExtra   (	"pos2", 0);

		// An empty filter lists every contact, because any string contains "".
		addListenerExpand("");
		addListenerOnSearchView();

	}

	public void addListenerOnSearchView () {
		
		svNama = (SearchView) findViewById(R.id.sv_nama);
		svNama.onActionViewExpanded ();
		
		svNama.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit to the default handling; filtering already happens
				// on each keystroke.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Upper-casing the query matches the upper-cased names in SetStandardGroups, so
				// the filter ignores case: typing "ba" becomes "BA" and matches a contact named
				// "Kebab Shop" via "KEBAB SHOP".
				addListenerExpand(newText.toUpperCase());
				return false;
			}
		});
		
	}
	
	public void addListenerExpand (String search) {

		
		// Each call builds a new adapter and a new click listener from a fresh contacts query.
		elvContact = (ExpandableListView) this.findViewById(R.id.elv_contact);
		ExpListItems = SetStandardGroups(search);
		
		ExpAdapter = new ExpandListAdapter(Contact.this, ExpListItems);
		elvContact.setAdapter(ExpAdapter);

		elvContact.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The child's name holds the phone number string as read from the provider.
				String	phone	= ExpListItems.get(groupPosition).getItems().get(childPosition).getName();
				Intent i = null;
				
				// Each key maps to one screen; "gsm" forwards no position, "pmurah" and "plain"
				// forward both pos and pos2, and the other keys forward only pos.
				if(cls.equals("gsm")) {
					i = new Intent(Contact.this, Gsm.class);
					
				} else if(cls.equals("cdma")) {
					i = new Intent(Contact.this, Cdma.class);
					i.putExtra("pos", pos);
					
				} else if(cls.equals("pmurah")) {
					i = new Intent(Contact.this, Pmurah.class);
					i.putExtra("pos", pos);
					i.putExtra("pos2", pos2);
					
				} else if(cls.equals("plain")) {
					i = new Intent(Contact.this, Plain.class);
					i.putExtra("pos", pos);
					i.putExtra("pos2", pos2);
					
				} else if(cls.equals("tt")) {
					i = new Intent(Contact.this, Transfertarik.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("game")) {
					i = new Intent(Contact.this, Game.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("visik")) {
					i = new Intent(Contact.this, Visik.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("tri")) {
					i = new Intent(Contact.this, Tri.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("trikpk")) {
					i = new Intent(Contact.this, Trikpk.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("trii")) {
					i = new Intent(Contact.this, Trii.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("bolt")) {
					i = new Intent(Contact.this, Bolt.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("xl")) {
					i = new Intent(Contact.this, Xl.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("xlb")) {
					i = new Intent(Contact.this, Xlb.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("axis")) {
					i = new Intent(Contact.this, Axis.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("axisb")) {
					i = new Intent(Contact.this, Axisb.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("tri")) {
					i = new Intent(Contact.this, Trikpk.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("isat")) {
					i = new Intent(Contact.this, Isat.class);
					i.putExtra("pos", pos);

				} else if(cls.equals("isatb")) {
					i = new Intent(Contact.this, Isatb.class);
					i.putExtra("pos", pos);

				}
				
				// Every target receives the tapped number under "tujuan".
				i.putExtra	( "tujuan", phone);
				startActivity(i);
				// Finishing here means going back from the target skips this picker.
				finish();
				return false;
			}
		});
	}


	public ArrayList<Group> SetStandardGroups(String search) {

		ArrayList<Group> list = new ArrayList<Group>();

		Uri	contactsUri	=	ContactsContract.Contacts.CONTENT_URI;
		Uri	phonesUri	=	ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

		ContentResolver resolver = getContentResolver();
		
		// A null projection and selection return all columns of all contacts.
		Cursor profile = resolver.query(contactsUri, null, null, null, null);

		// Rows are read only when the cursor is non-empty; it is closed afterwards either way.
		if (profile.getCount() > 0) {

			while (profile.moveToNext()) {

				String contactId = profile.getString( profile.getColumnIndex( ContactsContract.Contacts._ID ) ); 
				String Nama		 = profile.getString( profile.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME ) );

				String check	 = Nama.toUpperCase();
				
				if(check.contains(search)) {
					
					ArrayList<Child> ch_list = new ArrayList<Child>();
					Group group = new Group();
					group.setName(Nama);
					
					// HAS_PHONE_NUMBER is read as a string and parsed; a contact with 0 still gets
					// a group, just with no children.
					if (Integer.parseInt(profile.getString(profile.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER )
							)) > 0) {

						// One extra query per matching contact, restricted to that contact's id
						// through a bound "?" argument.
						Cursor pcur = resolver.query( phonesUri, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { contactId }, null);

						while (pcur.moveToNext()) {

							String ph = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							Child phone = new Child();
							phone.setName(ph);
							ch_list.add(phone);

						}

						pcur.close();
					}
					
					// Groups are added in the order the contacts cursor returns them.
					group.setItems(ch_list);
					list.add(group);

				}
			}
		}
		profile.close();

		return list;
	}
}
