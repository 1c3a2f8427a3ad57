/*
 * Shows a static screen built only from the info layout, with no state or handlers of its own.
 */
package com.bellarel.voice;

import android.app.Activity;
import android.os.Bundle;

public class Info extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        //mostra le informazioni sul programma
	        setContentView(R.layout.info);
	}
}
