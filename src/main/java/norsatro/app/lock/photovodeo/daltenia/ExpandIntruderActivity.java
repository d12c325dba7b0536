/*
 * Loads the photo at the "path" extra with Glide, scaled to fit, and shows the "appName" and
 * "time" extras as text. Delete works in this order: the file, then its database row, then the
 * list entry if the intruder list screen is still alive. It then closes the screen.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.DbIntruderData;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows one intruder photo (extras path, time, appName) full size; delete removes the file, its
 * DbIntruderData row and the entry at "pos" in AppIntruderActivity's list.
 */
public class ExpandIntruderActivity extends Activity {

	public String path, time, appName;
	public int pos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expand_intruder);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		path = getIntent().getStringExtra("path");
		time = getIntent().getStringExtra("time");
		appName = getIntent().getStringExtra("appName");
		// -1 when the extra is missing; removeSelfie ignores that value.
		pos = getIntent().getIntExtra("pos", -1);

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));
		((TextView) findViewById(R.id.tvTitle)).setText(appName);
		((TextView) findViewById(R.id.tvTime)).setText(time);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		Glide.with(this).load(path).fitCenter().into(imageView);

		findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.rlDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new File(path).delete();
				new DbIntruderData(getApplicationContext()).deletePath(path);
				// act is null once the list screen is destroyed; that screen rebuilds its list
				// from the database when it is next created.
				if (AppIntruderActivity.act != null)
					AppIntruderActivity.act.removeSelfie(pos);
				Toast.makeText(getApplicationContext(), "Photo deleted",
						Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
