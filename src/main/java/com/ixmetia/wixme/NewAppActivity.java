/*
 * Screen for adding an app either by scanning a QR code or by typing a name and tag into a dialog.
 * Both paths hand the name and tag to saveNewApp and then close the screen. The dialog's Save
 * button is wired after the dialog is shown so that failed validation keeps it open. A help action
 * in the action bar opens the help screen.
 */
package com.ixmetia.wixme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmetia.wixme.interfaces.OnSaveAppCallback;

public class NewAppActivity extends BaseActivity implements OnSaveAppCallback {
    
	static final int SCAN_QR_CODE = 0;
	
	Button btnScanQR;
	Button btnEnterTag;
	EditText txtAppName;
	EditText txtAppTag;
	
	/**
	 * Built once in onCreate and reused each time the enter tag button is tapped.
	 */
	AlertDialog newAppDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customapp_new);	
        
        initSideMenus();
        
		getSupportActionBar().setHomeButtonEnabled(true);
		setTitle( getResources().getString(R.string.newapp_title) );

        btnEnterTag = (Button)findViewById(R.id.btnEnterTag);
        btnEnterTag.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.document_edit), null, null, null);
        
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.newapp_dialog, null);
        
        txtAppName = (EditText)view.findViewById(R.id.txtAppName);
        txtAppTag = (EditText)view.findViewById(R.id.txtAppTag);
        
        newAppDialog = new AlertDialog.Builder(this)
        				.setView( view )
        				.setTitle("New App")
		                .setPositiveButton("Save", null )
		                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                    	dialog.dismiss();
		                    }
		                })
		                .create();
        
        newAppDialog.setOnShowListener( new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The button exists only once the dialog is shown. A listener set directly on it
				// replaces the builder's handling, so the dialog does not close on its own and
				// stays open when a field is empty.
				Button saveButton = newAppDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				saveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Name is checked first, so with both fields empty only the name message
						// shows.
						if( isEditTextEmpty( txtAppName ) ) {
							Toast.makeText( getApplicationContext(), "Name is required", Toast.LENGTH_SHORT).show();
						} else if( isEditTextEmpty( txtAppTag ) ) {
							Toast.makeText( getApplicationContext(), "Tag is required", Toast.LENGTH_SHORT).show();
						} else {
							saveNewApp(txtAppName.getText().toString(), txtAppTag.getText().toString());
							finish();
						}
					}
				});
			}
        	
        });
        
        btnEnterTag.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newAppDialog.show();
			}
		});
        
        btnScanQR = (Button)findViewById(R.id.btnScanQR);
        btnScanQR.setCompoundDrawablesWithIntrinsicBounds( getResources().getDrawable(R.drawable.barcode), null, null, null);
        btnScanQR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launches the scanner with an implicit action, asking for QR mode; the result
				// comes back in onActivityResult with SCAN_QR_CODE.
				Intent intent = new Intent("com.google.zxing.wixme.android.SCAN");
			    intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			    startActivityForResult(intent, SCAN_QR_CODE);
			}
		});
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (requestCode == SCAN_QR_CODE) {
	        if (resultCode == RESULT_OK) {
	            String contents = intent.getStringExtra("SCAN_RESULT"); 
	            
	            // Expects exactly "name||tag"; any other number of parts shows "Invalid Data!" and
	            // the screen stays open.
	            String []arrContents = contents.split("\\|\\|");
	            if( arrContents == null || arrContents.length != 2) {
	            	Toast.makeText(this.getApplicationContext(), "Invalid Data!", Toast.LENGTH_SHORT).show();
	            } else {
	            	saveNewApp(arrContents[0], arrContents[1]);
	            	finish();
				}
	        } else if (resultCode == RESULT_CANCELED) {
	        	Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
	        }
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		// Item id 1 is matched in onOptionsItemSelected to open the help screen.
		menu.add(0,1, 1, "HELP" ).setIcon(R.drawable.ic_action_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case 1:
			Intent i = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(i);
			handled = true;
			break;
		}
		
		// Only id 1 is handled here; all other items go to the base class, such as the home button
		// enabled in onCreate.
		return handled ? handled : super.onOptionsItemSelected(item);
	}
	
	void showMainActivity() {
		Intent i = new Intent(this, CustomAppListActivity.class);
		i.putExtra("showStartup", false);
		// CLEAR_TOP returns to an existing list activity in the back stack instead of stacking a
		// new one.
		i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/**
	 * True for a null field or empty text; text made only of spaces counts as filled in.
	 */
	private boolean isEditTextEmpty( EditText text ) {
		return (text == null ||
				text.getText() == null ||
				text.getText().toString() == null || 
				text.getText().toString().equals(""));
	}
}
