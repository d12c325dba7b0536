/*
 * Plays a fade-in animation on each touched view and returns false, so the view's own click
 * handling still receives the touch event.
 */
package calculator.applock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import norsatro.app.lock.photovodeo.daltenia.R;

public class BtnTouchListener implements View.OnTouchListener {
	public Context context;

	public BtnTouchListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.abc_fade_in));
		return false;
	}
}
