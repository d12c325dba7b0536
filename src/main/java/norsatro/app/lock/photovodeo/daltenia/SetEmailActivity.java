/*
 * The screen opens with the stored address prefilled, checks the trimmed input against Android's
 * e-mail pattern on save, and writes it with commit before returning RESULT_OK and finishing. An
 * invalid address only shows a Toast and leaves the screen open. Back goes through onBackPressed
 * without setting a result, so the caller gets RESULT_CANCELED. fromReset changes only the title.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stores the recovery e-mail ("regEmail") to which ResetActivity can have the password sent, and
 * returns RESULT_OK. With "fromReset" the screen changes an address already in use.
 */
public class SetEmailActivity extends Activity {

	public EditText emailEdit;
	public SharedPreferences prefs;
	public boolean fromReset;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_email);
		// The screen stays on and the window runs fullscreen while the address is typed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fromReset = getIntent().getBooleanExtra("fromReset", false);

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTypeface(Utils.tf);
		title.setText(fromReset ? "Change recovery e-mail" : "Set recovery e-mail");

		emailEdit = (EditText) findViewById(R.id.et_email);
		// The field is empty when no address has been stored yet.
		emailEdit.setText(prefs.getString("regEmail", ""));

		findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.save_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = emailEdit.getText().toString().trim();
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					Toast.makeText(SetEmailActivity.this, "Please enter a valid e-mail",
							Toast.LENGTH_LONG).show();
					return;
				}
				// commit writes synchronously, so the address is stored before the caller sees
				// RESULT_OK.
				prefs.edit().putString("regEmail", email).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onPause() {
		// The exit animation replaces the default transition when the screen leaves.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
}
