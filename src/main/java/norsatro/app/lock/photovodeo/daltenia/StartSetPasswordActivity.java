/*
 * Sets up the first password and a security question in two steps. The create button first
 * requires a recorded storage-and-camera permission grant. It then checks that the two password
 * fields match and swaps the first panel for the second. The save button checks the question and
 * answer, writes them with the password into default shared preferences, and returns the password
 * as the "pass" result. The create step must run first, because it fills the password field that
 * save reads. Permission state lives as a "PERMISSIONS" string in the separate "LOGIN" preferences
 * file.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class StartSetPasswordActivity extends Activity {
   /**
    * The "LOGIN" file, which holds only the permission flag. The password, question and answer go
    * to default preferences.
    */
   public SharedPreferences prefs;
   /**
    * Filled by the create click and read by the save click; it stays null until create has run.
    */
   public String password;
   public String repeatPassword;
   /**
    * Ties the permission request to the AfterPermissionGranted method, so EasyPermissions can call
    * it again once all permissions are granted.
    */
   private static final int RC_WRITE_READ_EXTERNAL = 124;

   public static void showMessage(StartSetPasswordActivity startSetPasswordActivity, String message) {
      startSetPasswordActivity.showToast(message);
   }

   @AfterPermissionGranted(RC_WRITE_READ_EXTERNAL)
   public void ReadAndWirteExternal() {
      String[] perms = {permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};
      // Records "YES" only when all three permissions are already held.
      if (EasyPermissions.hasPermissions(this, perms)) {
         Editor editor = prefs.edit();
         editor.putString("PERMISSIONS", "YES");
         editor.apply();
      } else {
         // Do not have permissions, request them now
         EasyPermissions.requestPermissions(this, "This app needs access to Read Storage.", RC_WRITE_READ_EXTERNAL, perms);
         // "NO" is written right after the request is sent, before the user answers. A full grant
         // re-runs this method through the annotation and overwrites it with "YES".
         Editor editor = prefs.edit();
         editor.putString("PERMISSIONS", "NO");
         editor.apply();
      }
   }

   private void showToast(String message) {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_start);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // An editor on default preferences, where ResetActivity later reads the question, answer and
      // password.
      Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      EditText newPwd = findViewById(R.id.new_pwd);
      EditText rptPwd = findViewById(R.id.repeat_pwd);
      EditText et_que = findViewById(R.id.et_que);
      EditText et_ans = findViewById(R.id.et_ans);
      LinearLayout llOp1 = findViewById(R.id.llOp1);
      LinearLayout llOp2 = findViewById(R.id.llOp2);
      ((ImageView) findViewById(R.id.create_btn)).setOnClickListener(new CreatePasswordClickListener(newPwd, rptPwd, llOp1, llOp2));
      // Loads the shared typeface only once into Utils.tf, which ResetActivity also applies to its
      // text views.
      if (Utils.tf == null) {
         Utils.tf = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
      }
      ((ImageView) findViewById(R.id.save_btn)).setOnClickListener(new SaveQuestionClickListener(et_que, et_ans, editor));
      // prefs must be assigned before ReadAndWirteExternal, which writes through it on the next
      // line.
      prefs = getSharedPreferences("LOGIN", MODE_PRIVATE);
      ReadAndWirteExternal();
   }

   @Override
   public void onPause() {
      overridePendingTransition(0, R.anim.exit);
      super.onPause();
   }

   @Override
   public void onResume() {
      overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
      super.onResume();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      // Forward results to EasyPermissions
      EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
   }

   public class SaveQuestionClickListener implements OnClickListener {
      private final EditText questionEdit;
      private final EditText answerEdit;
      private final Editor edit;

      public SaveQuestionClickListener(EditText et_que, EditText et_ans, Editor editor) {
         this.questionEdit = et_que;
         this.answerEdit = et_ans;
         this.edit = editor;
      }

      @Override
      public void onClick(View v) {
         String question = this.questionEdit.getText().toString();
         String answer = this.answerEdit.getText().toString();
         // A question or answer made only of spaces is rejected, but the saved strings keep their
         // original spacing.
         if (question.trim().length() < 1) {
            StartSetPasswordActivity.showMessage(StartSetPasswordActivity.this, "Please Enter Question");
         } else if (answer.trim().length() < 1) {
            StartSetPasswordActivity.showMessage(StartSetPasswordActivity.this, "Please Enter Answer");
         } else {
            this.edit.putString("seq_question", question);
            this.edit.putString("seq_answer", answer);
            this.edit.putString("mpass", StartSetPasswordActivity.this.password);
            // commit writes synchronously, so all three values are stored before the result is set
            // and the activity finishes.
            this.edit.commit();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("pass", StartSetPasswordActivity.this.password);
            // RESULT_OK with the password under "pass" lets the caller that started this screen
            // for a result use the new password.
            StartSetPasswordActivity.this.setResult(RESULT_OK, resultIntent);
            StartSetPasswordActivity.this.finish();
         }
      }
   }

   public class CreatePasswordClickListener implements OnClickListener {
      private final EditText newPwd;
      private final EditText rptPwd;
      private final LinearLayout llOp1;
      private final LinearLayout llOp2;

      public CreatePasswordClickListener(EditText newPwd, EditText rptPwd, LinearLayout llOp1, LinearLayout llOp2) {
         this.newPwd = newPwd;
         this.rptPwd = rptPwd;
         this.llOp1 = llOp1;
         this.llOp2 = llOp2;
      }

      @Override
      public void onClick(View v) {
         // Permissions count as granted only when the stored flag is set and is not "NO"
         if (prefs.getString("PERMISSIONS", "").
                         equalsIgnoreCase("NO") || prefs.getString("PERMISSIONS", "").
                         equalsIgnoreCase("") ||
                         prefs.getString("PERMISSIONS", "").isEmpty()) {
            // Requests permissions again and stops before reading the password fields.
            ReadAndWirteExternal();
            Toast.makeText(getApplicationContext(), "This app needs permissions.", Toast.LENGTH_LONG).show();
            return;
         }

         password = this.newPwd.getText().toString();
         repeatPassword = this.rptPwd.getText().toString();
         // Password checks are not trimmed, so a single space counts as a valid password.
         if (password.length() < 1) {
            StartSetPasswordActivity.showMessage(StartSetPasswordActivity.this, "Please Enter New Password");
         } else if (repeatPassword.length() < 1) {
            StartSetPasswordActivity.showMessage(StartSetPasswordActivity.this, "Please reEnter Password");
         } else if (repeatPassword.equals(password)) {
            Animation anim = AnimationUtils.loadAnimation(StartSetPasswordActivity.this.getApplicationContext(), R.anim.fade_out);
            anim.setAnimationListener(new FadeOutAnimationListener(this.llOp1, this.llOp2,
                AnimationUtils.loadAnimation(StartSetPasswordActivity.this.getApplicationContext(), R.anim.fade_in)));
            this.llOp1.startAnimation(anim);
         } else {
            StartSetPasswordActivity.showMessage(StartSetPasswordActivity.this, "Please reEnter Correct Password");
         }
      }

      public class FadeOutAnimationListener implements AnimationListener {
         private final LinearLayout llOp1;
         private final LinearLayout llOp2;
         private final Animation fadeIn;

         /**
          * The panel swap happens here, when the listener is built, rather than in onAnimationEnd.
          * So llOp1 is already gone when its fade-out starts, and llOp2 fades in at once.
          */
         public FadeOutAnimationListener(LinearLayout llOp1, LinearLayout llOp2, Animation fadeIn) {
            this.llOp1 = llOp1;
            this.llOp2 = llOp2;
            this.fadeIn = fadeIn;
            this.llOp1.setVisibility(View.GONE);
            this.llOp2.setVisibility(View.VISIBLE);
            this.llOp2.startAnimation(this.fadeIn);
         }

         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }
      }
   }
}
