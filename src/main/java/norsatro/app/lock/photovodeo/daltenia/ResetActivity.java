/*
 * Lets the user recover access by answering the security question stored in default shared
 * preferences, then either choose a new password or go on to set a fresh pattern or password. The
 * save button's listener runs a two-stage flow, and which stage runs depends on whether the
 * new-password panel is visible. After three wrong answers a mail panel can appear. Its send
 * button hands the registered email and stored password to Utils.showSendMailDialog and to a
 * Utils.RequestTask. The static act field gives these dialog callbacks the live instance, and
 * onDestroy clears it.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calculator.applock.LockPatternActivity;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ResetActivity extends Activity {
   // Wrong answers given to the security question so far
   public int wrongAnswerCount = 0;
   /**
    * Set in onCreate before any listener can fire, and cleared in onDestroy only while it still
    * points to this instance, so an older instance being destroyed cannot null out a newer one.
    */
   public static ResetActivity act;
   public LinearLayout mailLayout;
   /**
    * Hidden at first; once the correct answer reveals it, the same save button switches from
    * checking the answer to saving a new password.
    */
   public LinearLayout newPasswordLayout;

   @Override
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // setStatusBarColor and the system-bar flag exist only from Lollipop, so older devices keep
      // the default status bar.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         Window window = this.getWindow();
         window.addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(-13615201);
      }

      this.setContentView(R.layout.activity_reset_password_new);
      // permitAll lifts every StrictMode thread check for the main thread, so nothing run from
      // these click handlers is flagged by StrictMode.
      StrictMode.ThreadPolicy policy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();
      StrictMode.setThreadPolicy(policy);

      this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
      this.getWindow()
         .setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
      act = this;
      // Defaults to false. When true, a correct answer leads to creating a new pattern or password
      // instead of the in-place panel, and the mail panel is never offered.
      boolean isFromReset = this.getIntent().getBooleanExtra("isFromReset", false);
      newPasswordLayout = this.findViewById(R.id.llNewPwd);
      mailLayout = this.findViewById(R.id.llMail);
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      Editor edit = prefs.edit();
      // The stored answer is read once here, so the save listener compares against this snapshot
      // for the life of the activity.
      String realAns = prefs.getString("seq_answer", "default");
      EditText newPwd = this.findViewById(R.id.new_pwd);
      EditText rptPwd = this.findViewById(R.id.repeat_pwd);
      TextView tvQue = this.findViewById(R.id.tv_que);
      EditText et_ans = this.findViewById(R.id.et_ans);
      // Shows a fixed placeholder when no question has been saved yet.
      String question = prefs.getString("seq_question", "Doesn't save any " + "question yet.");
      tvQue.setText(question);
      tvQue.setTypeface(Utils.tf);
      TextView txt = this.findViewById(R.id.textView1);
      txt.setTypeface(Utils.tf);
      View saveBtn = this.findViewById(R.id.save_btn);
      // The listener gets the default-preferences editor, so a reset password lands under the same
      // "mpass" key that the send dialog reads.
      saveBtn.setOnClickListener(new ResetActivity.SaveClickListener(newPwd, rptPwd, et_ans,
              realAns, prefs, isFromReset, edit));
      View sendBtn = this.findViewById(R.id.send_btn);
      sendBtn.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            // Shows the Utils mail dialog first, then builds a second, non-cancelable dialog with
            // its own send and OK buttons.
            Utils.showSendMailDialog(ResetActivity.this,
               prefs.getString("regEmail", ""), prefs.getString("mpass", ""));
            View dialogView = ResetActivity.act.getLayoutInflater().inflate(R.layout.set_pwd_dialog, null);
            final Dialog dialog = new Dialog(ResetActivity.act, R.style.Theme_AppCompat_Dialog);
            View okBtn = dialogView.findViewById(R.id.button2);
            TextView tvmailid = dialogView.findViewById(R.id.tvmailid);
            tvmailid.setVisibility(View.VISIBLE);
            tvmailid.setText(prefs.getString("regEmail", ""));
            View saveBtn = dialogView.findViewById(R.id.button1);
            saveBtn.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Without a connection the dialog stays open and only a toast is shown, so the
                  // user can retry.
                  if (Utils.isConnectingToInternet(ResetActivity.act)) {
                     // Uri.encode escapes both values, so characters such as '&' or spaces in the
                     // email or password cannot break the query string.
                     new Utils.RequestTask(ResetActivity.act).execute("http://www.vault-service.example/reset/index.php?email=" + Uri.encode(prefs.getString("regEmail", "")) + "&password=" + Uri.encode(prefs.getString("mpass", "")));
                     dialog.dismiss();
                  } else {
                     Toast.makeText(ResetActivity.act, "Please connect to internet", Toast.LENGTH_LONG).show();
                  }

               }
            });
            // OK closes the dialog and then finishes the activity. isDestroyed exists only from
            // API 17, which matches the class-level TargetApi.
            okBtn.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  dialog.dismiss();

                  try {
                     Activity activity = ResetActivity.act;
                     if (null != activity) {
                        if (!activity.isDestroyed()) {
                           ResetActivity.act.finish();
                        }
                     }
                  } catch (Exception e) {

                  }

               }
            });
            dialog.setContentView(dialogView);
            // Not cancelable, so back or an outside tap cannot dismiss it; only its two buttons
            // close it.
            dialog.setCancelable(false);
            dialog.show();
         }
      });
   }

   public static void showMessage(ResetActivity act, String msg) {
      act.showToast(msg);
   }

   private void showToast(String msg) {
      Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
      toast.show();
   }

   @Override
   public void onBackPressed() {
      // Back launches the home screen as a new task, and the super call then finishes this
      // activity, so back never returns to the screen that opened the reset.
      Intent homeIntent = new Intent("android.intent.action.MAIN");
      homeIntent.addCategory("android.intent.category.HOME");
      homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      this.startActivity(homeIntent);
      super.onBackPressed();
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
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onDestroy() {
      // The identity check matters when a newer instance has already replaced act.
      if (act == this) {
         act = null;
      }
      super.onDestroy();
   }

   /**
    * Captures the form fields and preference handles that onCreate built, so each click reads the
    * current text while comparing against the answer captured at creation.
    */
   public class SaveClickListener implements OnClickListener {
      private final EditText newPwd;
      private final EditText rptPwd;
      private final EditText et_ans;
      private final String realAns;
      private final SharedPreferences prefs;
      private final boolean isFromReset;
      private final Editor edit;

      public SaveClickListener(EditText newPwd, EditText rptPwd, EditText et_ans, String realAns, SharedPreferences prefs, boolean isFromReset, Editor edit) {
         this.newPwd = newPwd;
         this.rptPwd = rptPwd;
         this.et_ans = et_ans;
         this.realAns = realAns;
         this.prefs = prefs;
         this.isFromReset = isFromReset;
         this.edit = edit;
      }

      @Override
      public void onClick(View v) {
         String newPassword = this.newPwd.getText().toString();
         String repeatPassword = this.rptPwd.getText().toString();
         String answer = this.et_ans.getText().toString();
         if (newPasswordLayout.getVisibility() != View.VISIBLE) {
            // Only the answer is trimmed for the blank check. A non-blank answer is compared
            // untrimmed, so " blue" does not match a stored "blue".
            if (answer.trim().length() < 1) {
               ResetActivity.showMessage(ResetActivity.this, "Please Enter Answer First");
            } else if (!answer.equalsIgnoreCase(this.realAns)) {
               ResetActivity.this.wrongAnswerCount = ResetActivity.this.wrongAnswerCount + 1;
               ResetActivity.showMessage(ResetActivity.this, "Incorrect Answer!!!");
               // The counter never resets. The third wrong answer and every later one re-show and
               // re-animate the mail panel when it qualifies.
               if (ResetActivity.this.wrongAnswerCount >= 3) {
                  // The panel needs a registered email longer than three characters; an empty or
                  // unset email keeps it hidden.
                  if (prefs.getString("regEmail", "").length() > 3 && !this.isFromReset) {
                     mailLayout.setVisibility(View.VISIBLE);
                     Animation anim = AnimationUtils.loadAnimation(ResetActivity.this.getApplicationContext(), R.anim.fade_in);
                     mailLayout.startAnimation(anim);
                  }


               }
            } else if (!isFromReset) {
               newPasswordLayout.setVisibility(View.VISIBLE);
               Animation anim = AnimationUtils.loadAnimation(ResetActivity.this.getApplicationContext(), R.anim.fade_in);
               newPasswordLayout.startAnimation(anim);
               mailLayout.setVisibility(View.GONE);
            } else {
               // "isPattern" picks the setup screen. Only the pattern branch finishes this
               // activity; the password branch leaves it underneath.
               if (prefs.getBoolean("isPattern", false)) {
                  Intent patternIntent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, ResetActivity.this, LockPatternActivity.class);
                  patternIntent.putExtra("isFromReset", true);
                  ResetActivity.this.startActivity(patternIntent);
                  ResetActivity.this.finish();
               } else {
                  ResetActivity.this.startActivity(new Intent(ResetActivity.this.getApplicationContext(), StartSetPasswordActivity.class));
               }


            }
         } else if (newPassword.length() < 1) {
            ResetActivity.showMessage(ResetActivity.this, "Please Enter New Password");
         } else if (repeatPassword.length() < 1) {
            ResetActivity.showMessage(ResetActivity.this, "Please reEnter Password");
         } else if (repeatPassword.equals(newPassword)) {
            this.edit.putString("mpass", newPassword);
            // commit writes synchronously, so the new "mpass" is stored before the home intent
            // fires and the activity finishes.
            this.edit.commit();
            Toast.makeText(ResetActivity.this.getApplicationContext(), "Password has been reset.", Toast.LENGTH_LONG).show();
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResetActivity.this.startActivity(homeIntent);
            ResetActivity.this.finish();
         } else {
            ResetActivity.showMessage(ResetActivity.this, "Both passwords did not match.");
         }
      }
   }
}
