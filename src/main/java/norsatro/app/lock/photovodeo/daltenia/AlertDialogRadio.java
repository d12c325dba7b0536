package norsatro.app.lock.photovodeo.daltenia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Single-choice dialog for the face-down action: 0 home screen, 1 another app, 2 a website. The
 * argument "position" preselects the current choice; OK hands the checked position to the
 * activity's AlertPositiveListener.
 */
public class AlertDialogRadio extends DialogFragment {

	public interface AlertPositiveListener {
		void onPositiveClick(int position);
	}

	public int position = 0;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null)
			position = bundle.getInt("position", 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				android.R.style.Theme_Material_Light_Dialog_Alert);
		builder.setTitle(R.string.set_face_down_action);
		builder.setSingleChoiceItems(R.array.set_face_down_actions, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						position = which;
					}
				});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((AlertPositiveListener) getActivity()).onPositiveClick(position);
			}
		});
		builder.setNegativeButton("CANCEL", null);
		return builder.create();
	}
}
