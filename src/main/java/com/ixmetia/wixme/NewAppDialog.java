/*
 * Dialog fragment for entering a new app's name and tag. The host activity must implement
 * OnSaveAppCallback; it is captured on attach and receives the values once both fields are filled
 * and no app with that name exists, after which the fragment dismisses itself. A duplicate name
 * shows an alert and leaves the dialog open.
 */
package com.ixmetia.wixme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixmetia.wixme.interfaces.OnSaveAppCallback;
import com.ixmetia.wixme.models.CustomApp;

public class NewAppDialog extends SherlockDialogFragment {

	private H5Application app;
	OnSaveAppCallback onSaveCallback;
	
	EditText txtAppName;
	EditText txtAppTag;
	
	/**
	 * Factory for creating the fragment; it takes no arguments.
	 */
	static NewAppDialog newInstance() {
        return new NewAppDialog();
    }

	@Override
    public void onAttach( Activity activity ) {
        try {
			super.onAttach(activity);
			// The cast fails fast when the host does not implement the callback, rethrown with the
			// host's name in the message.
			this.onSaveCallback = (OnSaveAppCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Needs the activity, so it runs after onAttach; saveApp uses this application object for
        // the duplicate-name lookup.
        app = (H5Application)getActivity().getApplication();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.setTitle("New App");
	    return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		// Fields are looked up from this view, so saveApp depends on onCreateView having run.
		View view = inflater.inflate(R.layout.newapp_dialog, container);
		
		txtAppName = (EditText)view.findViewById(R.id.txtAppName);
		txtAppTag = (EditText)view.findViewById(R.id.txtAppTag);
		
		return view;
	}
	
	private void saveApp() {
		if( isEditTextEmpty( txtAppName ) ) {
			Toast.makeText( getActivity(), "Name is required", Toast.LENGTH_SHORT).show();
		} else if( isEditTextEmpty( txtAppTag ) ){
			Toast.makeText( getActivity(), "Tag is required", Toast.LENGTH_SHORT).show();
		} else {
 			// Duplicates are checked by app name only; a repeated tag with a new name passes.
 			CustomApp foundApp = app.getCustomAppManager().findCustomApp(txtAppName.getText().toString());
 			if (foundApp != null) {
 				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( getActivity() );
 				alertDialogBuilder.setTitle("New App")
 					.setMessage("App Name already exists")
 					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
 						public void onClick(DialogInterface dialog,int arg1) {
 							dialog.cancel();
 						}
 					});

 				AlertDialog dialog = alertDialogBuilder.create();
 				dialog.show();
 				
 			} else {
 				onSaveCallback.saveNewApp(txtAppName.getText().toString(), txtAppTag.getText().toString());
				// The fragment closes only after a successful save; validation errors and the
				// duplicate alert keep it open.
				dismiss();
 			}
		}
	}
	
	private boolean isEditTextEmpty( EditText text ) {
		// True for a null field or empty text; spaces alone count as filled in.
		return (text == null ||
				text.getText() == null ||
				text.getText().toString() == null || 
				text.getText().toString().equals(""));
	}
}
