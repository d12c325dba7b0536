/*
 * Runs a four-digit passcode setup screen with a confirm step. Each keypad tap appends a digit to
 * enteredDigits and pressedKeys, copies enteredDigits into the disabled EditText, refreshes the
 * four toggle dots through InsertDot, and then calls exitActivity. The first complete entry is
 * held as firstPasscode and the user is asked to repeat it. A matching repeat stores it under
 * "password" in the default shared preferences and returns it to the caller as the "pass" extra. A
 * mismatch clears the entry and shakes the dots. onPause schedules a one-off check that can close
 * this screen and the other lock screens.
 */
package calculator.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daltenia.AppLock.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import norsatro.app.lock.photovodeo.daltenia.Calculator_Activity;
import norsatro.app.lock.photovodeo.daltenia.MainActivity;
import norsatro.app.lock.photovodeo.daltenia.R;

public class SetAppPwdActivity extends Activity {
    /**
     * Disabled in onCreate, so only the keypad listeners write to it; exitActivity reads its
     * length and text, not enteredDigits.
     */
    private EditText mEdtxtPassword;
    public Animation shakeAnimation;
    public ToggleButton dotButton1, dotButton2, dotButton3, dotButton4;
    /**
     * Its length is what InsertDot turns into filled dots; every path that changes it also changes
     * pressedKeys so the two stay the same length.
     */
    public String enteredDigits = "";
    public TextView statusTextView;
    public LinearLayout dotsLayout;
    /**
     * Null until the first four-digit entry, which switches the screen into the confirm stage. It
     * is not cleared after a mismatch, so later entries keep being compared with it.
     */
    public String firstPasscode;
    public RelativeLayout digit1Layout, digit2Layout, digit3Layout, digit4Layout, digit5Layout, digit6Layout, digit7Layout, digit8Layout, digit9Layout, digit0Layout, deleteLayout, closeLayout;
    public Vibrator vibrator;
    /**
     * Taken once from the default shared preferences; exitActivity uses it only to write the
     * "password" key.
     */
    public SharedPreferences.Editor prefsEditor;
    public PowerManager powerManager;
    public TelephonyManager telephonyManager;

    /**
     * The delete listener checks this list, not the string, to decide whether there is anything to
     * remove.
     */
    public ArrayList<String> pressedKeys= new ArrayList<String>(); // в этом списке хранится информация о нажатых клавишах пользователем

    /**
     * Static accessor used by the digit listeners to reach the private field.
     */
    public static EditText getPasswordEditText(SetAppPwdActivity activity) {
        return activity.mEdtxtPassword;
    }
    /**
     * Static entry point the digit listeners call after every tap so that a fourth digit is acted
     * on at once.
     */
    public static void invokeExitActivity(SetAppPwdActivity activity) {
        activity.exitActivity();
    }

    /**
     * Does nothing until the EditText holds exactly four characters. For example, after taps 1, 2
     * and 3 the length is 3 and nothing happens; the fourth tap either starts confirmation or
     * checks the match.
     */
    private void exitActivity() {

        if (mEdtxtPassword.getText().length() == 4) {
            if (firstPasscode == null) {

                // First pass: the full entry is saved and every input holder is emptied, ready for
                // the repeat.
                statusTextView.setText("Confirm Passcode");
                firstPasscode = mEdtxtPassword.getText().toString();
                mEdtxtPassword.setText("");
                enteredDigits = "";
                pressedKeys.clear();


                // The reset of the dots is delayed by 200 ms so the fourth dot stays visibly
                // filled for a moment; by then enteredDigits is empty, so InsertDot clears all
                // four.
                final Handler handler = new Handler();
                handler.postDelayed(new TimerTask() {
                    @Override
                    public void run() {

                        InsertDot();

                    }
                }, 200);

            } else {

                // Second pass: string comparison of the repeat with the saved first entry.
                if (mEdtxtPassword.getText().toString().equals(firstPasscode)) {

                    prefsEditor.putString("password", firstPasscode);
                    // commit writes synchronously, so the value is stored before finish() runs.
                    prefsEditor.commit();
                    Toast.makeText(SetAppPwdActivity.this, "Applock Password Set", Toast.LENGTH_LONG).show();
                    // The caller gets the passcode both through preferences and in the result
                    // intent under "pass".
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("pass", firstPasscode);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();

                } else {
                    // Mismatch: the entry is cleared but the dots are left filled until the shake
                    // ends; the animation listener then clears them and restores the prompt.
                    statusTextView.setText("Wrong Match");
                    statusTextView.setTextColor(Color.RED);
                    mEdtxtPassword.setText("");
                    enteredDigits = "";
                    pressedKeys.clear();
                    dotsLayout.startAnimation(shakeAnimation);
                    vibrator.vibrate(100);

                }

            }

        }


    }


    /**
     * Fills as many dots, left to right, as enteredDigits has characters: length 2 checks dots 1
     * and 2 and unchecks 3 and 4. A length outside 0 to 4 matches no case and leaves the dots as
     * they are.
     */
    public void InsertDot() {
        switch (enteredDigits.length()) {
            case 0: {
                dotButton1.setChecked(false);
                dotButton2.setChecked(false);
                dotButton3.setChecked(false);
                dotButton4.setChecked(false);
            }
            break;

            case 1: {
                dotButton1.setChecked(true);
                dotButton2.setChecked(false);
                dotButton3.setChecked(false);
                dotButton4.setChecked(false);


            }
            break;

            case 2: {
                dotButton1.setChecked(true);
                dotButton2.setChecked(true);
                dotButton3.setChecked(false);
                dotButton4.setChecked(false);
            }
            break;

            case 3: {
                dotButton1.setChecked(true);
                dotButton2.setChecked(true);
                dotButton3.setChecked(true);
                dotButton4.setChecked(false);


            }
            break;

            case 4: {

                dotButton1.setChecked(true);
                dotButton2.setChecked(true);
                dotButton3.setChecked(true);
                dotButton4.setChecked(true);

            }
        }
    }


    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_app_pwd);

        // Turns off all StrictMode thread checks for the main thread of this screen.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        // Keeps the screen awake and hides the status bar while the keypad is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both services are only used by the delayed check scheduled in onPause.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        mEdtxtPassword = (EditText) findViewById(R.id.lock_editText1);
        mEdtxtPassword.setEnabled(false);
        statusTextView = (TextView) findViewById(R.id.lock_textView1);
        dotButton1 = (ToggleButton) findViewById(R.id.imageView11);
        dotButton2 = (ToggleButton) findViewById(R.id.imageView22);
        dotButton3 = (ToggleButton) findViewById(R.id.imageView33);
        dotButton4 = (ToggleButton) findViewById(R.id.imageView44);

        ((TextView) findViewById(R.id.lock_textView1)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView2)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView3)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView4)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView5)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView6)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView7)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView8)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView9)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView0)).setTypeface(Utils.tf);

        digit0Layout = (RelativeLayout) findViewById(R.id.r00);
        digit1Layout = (RelativeLayout) findViewById(R.id.r11);
        digit2Layout = (RelativeLayout) findViewById(R.id.r22);
        digit3Layout = (RelativeLayout) findViewById(R.id.r33);
        digit4Layout = (RelativeLayout) findViewById(R.id.r44);
        digit5Layout = (RelativeLayout) findViewById(R.id.r55);
        digit6Layout = (RelativeLayout) findViewById(R.id.r66);
        digit7Layout = (RelativeLayout) findViewById(R.id.r77);
        digit8Layout = (RelativeLayout) findViewById(R.id.r88);
        digit9Layout = (RelativeLayout) findViewById(R.id.r99);
        deleteLayout = (RelativeLayout) findViewById(R.id.rDelete);
        closeLayout = (RelativeLayout) findViewById(R.id.rClose);


        // initialize background image for filled and unfilled dots

        Bitmap dotPressed = BitmapFactory.decodeResource(getResources(),
                R.drawable.dot_presed);

        // The two bitmaps are decoded once and wrapped in new BitmapDrawables for each dot.
        final Bitmap dotUnpressed = BitmapFactory.decodeResource(getResources(),
                R.drawable.dot_unpresed);

        // Checked state shows the pressed dot, unchecked the unpressed one; a separate
        // StateListDrawable is built for each of the four buttons.
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_checked},
                new BitmapDrawable(getResources(), dotPressed));
        states.addState(
                new int[]{-android.R.attr.state_checked},
                new BitmapDrawable(getResources(), dotUnpressed));
        dotButton1.setBackgroundDrawable(states);

        states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_checked},
                new BitmapDrawable(getResources(), dotPressed));
        states.addState(
                new int[]{-android.R.attr.state_checked},
                new BitmapDrawable(getResources(), dotUnpressed));

        dotButton2.setBackgroundDrawable(states);

        states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_checked},
                new BitmapDrawable(getResources(), dotPressed));
        states.addState(
                new int[]{-android.R.attr.state_checked},
                new BitmapDrawable(getResources(), dotUnpressed));

        dotButton3.setBackgroundDrawable(states);


        states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_checked},
                new BitmapDrawable(getResources(), dotPressed));
        states.addState(
                new int[]{-android.R.attr.state_checked},
                new BitmapDrawable(getResources(), dotUnpressed));

        dotButton4.setBackgroundDrawable(states);


        statusTextView.setTypeface(Utils.tf);

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shake);

        // Set animation listener
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Runs after a mismatch shake: enteredDigits is already empty, so all dots are
                // cleared, and the prompt returns to the confirm text in white because
                // firstPasscode is still set.
                InsertDot();

                statusTextView.setText("Confirm Passcode");
                statusTextView.setTextColor(Color.WHITE);

            }
        });

        // Leaves without saving; the caller sees RESULT_CANCELED and no result intent.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Removes the last digit typed. The EditText is not rewritten here; the next digit tap
        // overwrites it from enteredDigits.
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // если обнаружены кнопки для удаления
                if (!pressedKeys.isEmpty()) {
                    // Drops the final character: "472" becomes "47", and InsertDot then shows two
                    // dots.
                    enteredDigits =  enteredDigits.replaceFirst(".$","");
                    pressedKeys.remove(pressedKeys.size() - 1); // удаляем последнюю

                    InsertDot();


                }

            }
        });

        // если нажата кнопка 0
        digit0Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, after "12" this makes "120", the EditText shows three characters,
                // three dots fill, and exitActivity returns without acting.
                enteredDigits += "0";
                pressedKeys.add("0");
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);
                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });

        // кнопка 1
        digit1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same sequence as the other digit keys: record the key, append it, mirror the
                // text, redraw the dots, then test for a complete entry.
                pressedKeys.add("1");
                enteredDigits += "1";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);

                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });
        // в основном здесь все также ...

        // 2
        digit2Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pressedKeys.add("2");
                enteredDigits += "2";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);
                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });

        // 3
        digit3Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                pressedKeys.add("3");
                enteredDigits += "3";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);

                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });

        //4
        digit4Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                pressedKeys.add("4");
                enteredDigits += "4";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);
                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });

        //5
        digit5Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pressedKeys.add("5");
                enteredDigits += "5";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);
                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });
        //6
        digit6Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pressedKeys.add("6");
                enteredDigits += "6";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);
                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });
        //7
        digit7Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pressedKeys.add("7");
                enteredDigits += "7";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);

                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });
        //8
        digit8Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pressedKeys.add("8");
                enteredDigits += "8";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);
                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });
        //9
        digit9Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                pressedKeys.add("9");
                enteredDigits += "9";
                getPasswordEditText(SetAppPwdActivity.this).setText(enteredDigits);
                InsertDot();
                invokeExitActivity(SetAppPwdActivity.this);
            }
        });

        // Each of the twelve keypad cells, including close and delete, also gets its own
        // BtnTouchListener built with the application context.
        findViewById(R.id.r00).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r11).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r22).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r33).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r44).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r55).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r66).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r77).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r88).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.r99).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.rClose).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));

        findViewById(R.id.rDelete).setOnTouchListener(
                new BtnTouchListener(
                        getApplicationContext()));
    }

    /**
     * Skipped when the telephony service is unavailable. Otherwise a Timer fires once after 500 ms
     * on its own thread and cancels itself at the end.
     */
    @Override
    public void onPause() {

        if (telephonyManager != null) {

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    try {

                        // If a call is ringing, or Utils reports a process other than this
                        // package, this screen and the list and main screens (when they exist) are
                        // finished. Any exception from this check is printed, and the screen-off
                        // check below still runs.
                        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())) {

                            if (ListApplicationActivity.act != null) {
                                ListApplicationActivity.act.finish();
                            }

                            if (MainActivity.main != null) {
                                MainActivity.main.finish();
                            }

                            finish();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // When the screen is off, Calculator_Activity is started and the same three
                    // screens are finished.
                    if (!Utils.isScreenOn(powerManager)) {

                        startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));

                        if (ListApplicationActivity.act != null) {
                            ListApplicationActivity.act.finish();
                        }

                        if (MainActivity.main != null) {
                            MainActivity.main.finish();
                        }

                        finish();

                    }

                    // Ends the Timer's thread so that each pause leaves no idle timer behind.
                    timer.cancel();
                }
            }, 500);

        }


        super.onPause();
    }

    @Override
    public void onResume() {
        // Sets the transition animation used when this screen comes to the front.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);

        super.onResume();
    }

}
