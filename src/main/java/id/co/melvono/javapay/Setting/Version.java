/*
 * Android screen that only displays the activity_update layout, with no logic of its own.
 */
package id.co.melvono.javapay.Setting;

import android.app.Activity;
import android.os.Bundle;

import id.co.melvono.javapay.R;

public class Version extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
	}
}
