/*
 * DialogFragment base whose layout and title are set through initDialog before showing. Both
 * values are written to saved state and restored in onCreate, so a dialog recreated by the system
 * keeps them. onCreateView inflates that layout, which must contain buttonCloseDialog and
 * textViewDialogTitle: the button gets an icon font and dismisses the dialog, and the text view
 * shows the title.
 */
package com.ixmetia.wixme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetia.wixme.util.Common;

/**
 * Creates a dialog class that performs common task initialize dialog, setting dialog title etc.
 */
public class BaseDialog  extends DialogFragment {

	View view;
	String title;
	int layoutId;

	public View getDialogView() {
		return view;
	}

	public int getLayout() {
		return layoutId;
	}

	public String getTitle() {
		return title;
	}

	public void initDialog(int layoutId, String title) {
		this.layoutId = layoutId;
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// recreated by the system: initDialog is not called again
		if (savedInstanceState != null)
			initDialog(savedInstanceState.getInt("layoutId"), savedInstanceState.getString("title"));
		setStyle(STYLE_NORMAL, R.style.Sherlock___Theme_Light);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putInt("layoutId", layoutId);
		outState.putString("title", title);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// populate the view with layout 

		view = inflater.inflate(getLayout(), container);
		// A layout without this id yields null here and fails on the next line.
		Button buttonCloseDialog = (Button) view.findViewById(R.id.buttonCloseDialog);
		// The button's label is rendered in the font from Common.getFontAwesomeFont.
		buttonCloseDialog.setTypeface(Common.getFontAwesomeFont(getActivity().getAssets()));

		buttonCloseDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		TextView textViewDialogTitle = (TextView)view.findViewById(R.id.textViewDialogTitle);
		textViewDialogTitle.setText(getTitle());

		return view;
	}

	/**
	 * Rejects every password at this level.
	 */
	public boolean verifyCriticalPassword(String password){
		return false;
	}
}
