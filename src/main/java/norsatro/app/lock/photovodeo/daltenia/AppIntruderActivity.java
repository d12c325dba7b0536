/*
 * Shows the intruder photos from DbIntruderData in a vertical list, or a text when there are none,
 * and opens the intruder settings screen. The running instance is kept in the static act so that
 * ExpandIntruderActivity can take a deleted photo out of the list. removeSelfie keeps the list,
 * the adapter's header and the empty text consistent, and onDestroy clears act only if act still
 * points to this instance.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import calculator.applock.DbIntruderData;

import com.daltenia.Adapter.SelfieAdapter;
import com.daltenia.Adapter.SelfieModel;

import java.util.ArrayList;

/**
 * Lists the intruder photos the lock screens saved in DbIntruderData, newest first. Opening it
 * clears "isNew", the flag with which MainActivity shows this screen after a new photo.
 */
public class AppIntruderActivity extends Activity {

	/**
	 * Assigned in onCreate and cleared in onDestroy, so it is null when no instance is alive and
	 * callers must check it first.
	 */
	public static AppIntruderActivity act;
	public RecyclerView recyclerView;
	public SelfieAdapter adapter;
	public ArrayList<SelfieModel> selfies = new ArrayList<SelfieModel>();
	public TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_intruder);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act = this;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putBoolean("isNew", false).commit();

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
		emptyText = (TextView) findViewById(R.id.tvNoIntruder);

		selfies = new DbIntruderData(getApplicationContext()).getAllSelfies();

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The last argument is true only when there are photos; removeSelfie calls removeHeader
		// once the last one is gone.
		adapter = new SelfieAdapter(this, selfies, !selfies.isEmpty());
		recyclerView.setAdapter(adapter);
		emptyText.setVisibility(selfies.isEmpty() ? View.VISIBLE : View.GONE);

		findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.rlSetting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						IntruderSettingActivity.class));
			}
		});
	}

	/**
	 * Called by ExpandIntruderActivity after it deleted the photo at data index pos.
	 */
	public void removeSelfie(int pos) {
		// A position out of range changes nothing, for example the -1 ExpandIntruderActivity
		// passes when it got no "pos" extra.
		if (pos < 0 || pos >= selfies.size())
			return;
		selfies.remove(pos);
		// When the last photo is removed, the header is dropped and the empty text is shown
		// instead of refreshing an empty list.
		if (selfies.isEmpty()) {
			adapter.removeHeader();
			emptyText.setVisibility(View.VISIBLE);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// A newer instance may already have replaced act; it is cleared only if it still refers to
		// this one.
		if (act == this)
			act = null;
		super.onDestroy();
	}
}
