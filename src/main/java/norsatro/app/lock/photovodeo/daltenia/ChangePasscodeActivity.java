/*
 * Replaces the stored vault password after checking the old one. savePassword reads the three
 * fields and runs its checks in a fixed order: wrong old password, empty new password, empty
 * repeat, then a mismatch. It shows a toast for the first check that fails. Only when every check
 * passes is "mpass" written, and the screen then closes.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Changes the vault password ("mpass") that the calculator compares its display with. The old
 * password must be typed first and the new one twice.
 */
public class ChangePasscodeActivity extends Activity {

	public EditText oldPwd, newPwd, repeatPwd;
	public SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passcode);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);

		oldPwd = (EditText) findViewById(R.id.old_pwd);
		newPwd = (EditText) findViewById(R.id.new_pwd);
		repeatPwd = (EditText) findViewById(R.id.repeat_pwd);

		findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.save_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				savePassword();
			}
		});
	}

	public void savePassword() {
		String oldPassword = oldPwd.getText().toString();
		String newPassword = newPwd.getText().toString();
		String repeatPassword = repeatPwd.getText().toString();
		// "0000" is the password the calculator uses when none was saved.
		if (!oldPassword.equals(prefs.getString("mpass", "0000"))) {
			showToast("Old password is not correct");
		} else if (newPassword.length() < 1) {
			showToast("Please Enter New Password");
		} else if (repeatPassword.length() < 1) {
			showToast("Please reEnter Password");
		} else if (!repeatPassword.equals(newPassword)) {
			showToast("Both passwords did not match.");
		} else {
			// commit writes synchronously, so the new value is stored before finish closes the
			// screen.
			prefs.edit().putString("mpass", newPassword).commit();
			showToast("Password has been changed.");
			finish();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPause() {
		// No enter animation; R.anim.exit plays for the screen that leaves.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
}
