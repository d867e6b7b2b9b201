/*
 * Login screen for read-only mode. It collects an email and password, sends them through
 * LoginService, and on success saves the account and moves on. Empty fields, a failed or empty
 * response and a network error all end in the same missing-details dialog. The layout depends on
 * whether the app is single-title, and the register button is optional.
 */
package com.dorvavo.magclonerbase.pm.readonly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorvavo.magclonerbase.pm.ui.fragments.PmBaseFragment;
import com.dorvavo.magclonerreader.account.AccountData;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.datamodel.v5.GetLogin;
import com.dorvavo.magclonerreader.util.DialogHelper;
import com.pacificmagazines.bridetobe.R;

public class ReadOnlyLoginFragment extends PmBaseFragment {

	private EditText emailField;
	private EditText passwordField;
	
	public static ReadOnlyLoginFragment newInstance(){
		ReadOnlyLoginFragment f = new ReadOnlyLoginFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v;
		
		// Single-title apps use the proofing layout. Both layouts must contain the email, password
		// and login button ids, while the register button may be absent.
		if(appConfig.isSingleTitle()){
			v = inflater.inflate(R.layout.fragment_proofing_login, container, false);
		} else {
			v = inflater.inflate(R.layout.pm_readonly_login, container, false);
		}
		
		bindViews(v);
		
		return v;
	}
	
	private void bindViews(View v){
		
		emailField = (EditText) v.findViewById(R.id.readOnlyLoginEmail);
		passwordField = (EditText) v.findViewById(R.id.readOnlyLoginPassword);
		
		// Pressing Done in the password field hides the keyboard and logs in, as the button does;
		// other actions return false and keep their default handling.
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(passwordField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					attemptLogin();
					return true;
				}
				return false;
			};
		});
		
		v.findViewById(R.id.readOnlyLoginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
		
		Button b = (Button) v.findViewById(R.id.readOnlyLoginButtonRegister);
		if(b != null){
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the fixed site address in an outside app through ACTION_VIEW.
					Uri uri = Uri.parse("https://www.magstore.example");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));

				}
			});
		}
	}
	
	private void attemptLogin(){
		
		// Both fields must be non-empty before any request is sent; spaces count as content.
		if(emailField.getText().length() == 0 || passwordField.getText().length() == 0){
			showMissingDetailsDialog();
			return;
		}
		
		// Progress is shown before the request and hidden in both the response and error
		// listeners.
		DialogHelper.showProgress(getActivity());
		LoginService.login(emailField.getText().toString(), passwordField.getText().toString(), new Response.Listener<GetLogin>() {
			@Override
			public void onResponse(GetLogin response) {
				DialogHelper.hideProgress();
				// A null response, success set to false or a missing value all count as failure;
				// only a complete response is saved.
				if(response == null || !response.success || response.value == null){
					showMissingDetailsDialog();
				} else {
					AccountData.save(getActivity(), response);
					onLoginSuccess();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DialogHelper.hideProgress();
				showMissingDetailsDialog();
			}
		});
	}
	
	private void showMissingDetailsDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so only the OK button closes it, and that handler does nothing else.
		builder.setMessage(R.string.account_create_missing_details).setTitle(R.string.error).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Embedded-login configs hand control back through loginCallback. Single-title configs open
	 * that title's issues and finish the host activity. Other configs do nothing more here.
	 */
	private void onLoginSuccess(){
		if(appConfig.isEmbeddedLogin() == true)
			loginCallback.onLoginComplete(false);
		else if(appConfig.isSingleTitle()){
			Magazine m = appConfig.getSingleTitle();
			PMLibraryIssues.startForMagazine(getActivity(), m, null);
			getActivity().finish();
		}
	}
	
	
	
}
