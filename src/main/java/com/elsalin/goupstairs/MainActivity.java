/*
 * Runs one screen of a falling-stairs game. onCreate wires three hold-to-repeat move buttons,
 * eight toggle buttons and a banner ad, resets the Maze view and then starts two daemon timers.
 * The 1-second timer updates the clock label (toggleButton1005) and the score label
 * (toggleButton1003). The 10 ms timer scrolls the stairs, adds one point per wrapped stair and
 * moves the man; once he leaves the area it ends the game with a dialog whose Yes button restarts
 * it. Both timers hand their work to the UI thread, so they and the touch handlers change the Maze
 * state on one thread.
 */
package com.elsalin.goupstairs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {
    /**
     * The game view whose list, man, score and game_end are read and changed by both timer tasks
     * and the move buttons; assigned in onCreate before the timers start.
     */
    Maze mazeview;
    GestureDetector detector;
    /**
     * timer drives timerTask every 1000 ms and timer2 drives timerTask2 every 10 ms; both are
     * cancelled in onDestroy.
     */
    Timer timer;
    Timer timer2;
    /**
     * Elapsed seconds shown on the clock, advanced once per second and reset to 0 on every
     * restart.
     */
    int count;

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @SuppressLint("DefaultLocale")
                @Override
                public void run() {
                    ToggleButton t = findViewById(R.id.toggleButton1005);
                    // Minutes and seconds, e.g. count 125 gives "02:05"; %02d only sets a minimum
                    // width, so 6000 gives "100:00".
                    t.setText(String.format("%02d:%02d", count/60, count%60));
                    // A ToggleButton swaps in textOn or textOff when its checked state changes, so
                    // both are set to the shown text to keep it from being replaced.
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    // Incremented after display, so the first run (delay 0) shows 00:00.
                    count++;

                    t = findViewById(R.id.toggleButton1003);
                    t.setText(Integer.toString(mazeview.score));
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                }
            });
        }
    };

    TimerTask timerTask2 = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // list is null from initial_all until the next onDraw rebuilds it together
                    // with man, so ticks in that gap are skipped; game_end freezes everything once
                    // the game is over.
                    if (!mazeview.game_end && mazeview.list != null) {
                        for (int i=0; i<mazeview.list.size(); i++) {
                            // Stair.move returns true when a stair wraps from the bottom back to
                            // the top, and each wrap earns one point.
                            if (mazeview.list.get(i).move()) mazeview.score++;
                        }

                        // Man.move returns true once the man is outside the playing area; setting
                        // game_end stops later ticks, so the dialog opens only once.
                        if (mazeview.man.move()) {
                            mazeview.game_end = true;
                            System.out.println("x="+ mazeview.man.x +", y="+ mazeview.man.y);

                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(getResources().getString(R.string.congratuation));
                            builder.setMessage("\n" + getResources().getString(R.string.cost)
                                    + mazeview.score + "\n\n"
                                    + getResources().getString(R.string.again));
                            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // initial_all clears the stairs and the man so the next draw
                                    // rebuilds them, and the clock restarts from zero.
                                    mazeview.initial_all();
                                    count = 0;
                                }
                            });
                            builder.show();
                        }

                        // Requests a redraw so onDraw shows the moved stairs and man.
                        mazeview.postInvalidate();
                    }

                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // After each layout pass the banner is held at a minimum of 100 pixels high
                // through its layout params.
                if(mAdView.getHeight() < 100) mAdView.getLayoutParams().height = 100;
            }
        });

        // One flag shared by all three buttons through a one-element array, since the inner
        // classes may only capture final locals; it limits the up button to one jump per press.
        final boolean[] jump = { false };
        // Finds button0, button1 and button2 by name; finalI picks the move: 0 left, 1 up, 2
        // right.
        for(int i=0; i<3; i++) {
            final int finalI = i;

            Button b = findViewById(getResources().getIdentifier("button"+finalI, "id", getPackageName()));
            // Holding a button repeats its move every 5 ms until release
            b.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A second ACTION_DOWN while already repeating is ignored, so only one
                            // repeating callback runs per button.
                            if (mHandler != null) return true;
                            mHandler = new Handler();
                            // First move comes 5 ms after the press, then mAction reposts itself
                            // every 5 ms.
                            mHandler.postDelayed(mAction, 5);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (mHandler == null) return true;
                            mHandler.removeCallbacks(mAction);
                            mHandler = null;
                            jump[0] = false;
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the button's own touch
                    // handling still runs.
                    return false;
                }

                Runnable mAction = new Runnable() {
                    @Override
                    public void run() {
                        // ground() also snaps man.y to the top of the stair he stands on, so he is
                        // aligned before being moved.
                        boolean ground = mazeview.man.ground();
                        int offset = 5;

                        switch (finalI) {
                            case 0:
                                // Steps are 10 px on a stair and 5 px in the air.
                                if (ground) offset = 10;
                                mazeview.man.x -= offset;
                                // Horizontal moves clear the flag, so the up button can jump again
                                // afterwards.
                                jump[0] = false;
                                break;
                            case 1:
                                // A jump from a stair lifts the man by one stair spacing, e.g.
                                // view height 1200 / 6 = 200 px. Each airborne tick sets the flag
                                // with offset 0, so he is still flagged on landing and holding the
                                // button never jumps twice; only release or a side move clears it.
                                if (!ground) jump[0] = false;
                                if (!jump[0]) {
                                    if (ground) offset = mazeview.getHeight()/mazeview.STR_NUM;
                                    else offset = 0;

                                    mazeview.man.y -= offset;
                                    jump[0] = true;
                                }
                                break;
                            case 2:
                                if (ground) offset = 10;
                                mazeview.man.x += offset;
                                jump[0] = false;
                                break;
                        }

                        // mHandler is non-null here because ACTION_UP and ACTION_CANCEL remove this
                        // callback before clearing the field, and all run on the UI thread.
                        mHandler.postDelayed(this, 5);
                    }
                };
                // Non-null exactly while this button is held; each of the three listeners has its
                // own.
                private Handler mHandler;
            });
        }

        // Looks up toggleButton1000 to toggleButton1007 by name, gives each the shared click
        // handler and auto-sized text of 5 to 25 sp. Every case applies the same steps: visible,
        // empty text in both states, text size 0.
        for (int i=1000; i<1008; i++) {
            final ToggleButton t = findViewById(getResources().getIdentifier("toggleButton"+i, "id", getPackageName()));
            t.setOnClickListener(button_handler);
            t.setAutoSizeTextTypeUniformWithConfiguration(5, 25, 1, TypedValue.COMPLEX_UNIT_SP);
            switch (i) {
                case 1000:
                    t.setVisibility(View.VISIBLE);
                    t.setText("");
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    t.setTextSize(0);
                    break;
                case 1001:
                    t.setVisibility(View.VISIBLE);
                    t.setText("");
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    t.setTextSize(0);
                    break;
                case 1002:
                    t.setVisibility(View.VISIBLE);
                    t.setText("");
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    t.setTextSize(0);
                    break;
                case 1003:
                    t.setVisibility(View.VISIBLE);
                    t.setText("");
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    t.setTextSize(0);
                    break;
                case 1004:
                    t.setVisibility(View.VISIBLE);
                    t.setText("");
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    t.setTextSize(0);
                    break;
                case 1005:
                    t.setVisibility(View.VISIBLE);
                    t.setText("");
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    t.setTextSize(0);
                    break;
                case 1006:
                    t.setVisibility(View.VISIBLE);
                    t.setText("");
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    t.setTextSize(0);
                    break;
                case 1007:
                    t.setVisibility(View.VISIBLE);
                    t.setText("");
                    t.setTextOn(t.getText());
                    t.setTextOff(t.getText());
                    t.setTextSize(0);
                    break;
            }

        }

        // mazeview must be assigned before the timers start, since their tasks dereference it at
        // once (both have delay 0).
        mazeview = findViewById(R.id.maze);
        mazeview.initial_all();
        count = 0;
        detector = new GestureDetector(this, this);

        // true makes each timer thread a daemon thread.
        timer = new Timer(true);
        timer.schedule(timerTask, 0, 1000);
        timer2 = new Timer(true);
        timer2.schedule(timerTask2, 0, 10);
    }

    /**
     * Each toggle is unchecked at once, so it acts as a push button. 1000 restarts the game and
     * the clock, 1001 restarts only the clock, 1006 opens the readme, and 1005 and 1007 only
     * uncheck; other ids do nothing.
     */
    private View.OnClickListener button_handler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleButton t = findViewById(v.getId());

            switch (v.getId()) {
                case R.id.toggleButton1000:
                    t.setChecked(false);
                    mazeview.initial_all();
                    count = 0;
                    break;
                case R.id.toggleButton1001:
                    t.setChecked(false);
                    count = 0;
                    break;
                case R.id.toggleButton1005:
                    t.setChecked(false);
                    break;
                case R.id.toggleButton1006:
                    t.setChecked(false);
                    SpannableString s = new SpannableString("\n" + getResources().getString(R.string.manual) + "\n\n----------------------------------------\n\n" + getResources().getString(R.string.letter));
                    // Turns web addresses, email addresses and phone numbers in the text into link
                    // spans.
                    Linkify.addLinks(s, Linkify.ALL);

                    AlertDialog alertDia = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getResources().getString(R.string.readme))
                            .setPositiveButton(android.R.string.yes, null)
                            .setMessage(s)
                            .create();

                    alertDia.show();

                    ((TextView)alertDia.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case R.id.toggleButton1007:
                    t.setChecked(false);
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by child views go to the gesture detector; every callback below
        // does nothing and returns false.
        return this.detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops both timer threads so they stop posting work to this activity after it is
        // destroyed.
        timer.cancel();
        timer2.cancel();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes value, encoded with the platform default charset, to the app-private file named key,
     * replacing any earlier content; I/O failures propagate to the caller.
     */
    public void saveFile(String key, String value) throws Exception {
        FileOutputStream fos = openFileOutput(key, Context.MODE_PRIVATE);
        fos.write(value.getBytes());
        fos.close();
    }

    /**
     * Reads the whole file in chunks of up to 1024 bytes and decodes it at once, so no character is
     * split. An empty file gives "", and a missing file throws.
     */
    public String loadFile(String key) throws IOException {
        FileInputStream fis = openFileInput(key);

        byte[] data = new byte[1024];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Local byte count; it shadows the clock field of the same name.
        int count = 0;
        while ((count = fis.read(data)) > 0) {
            buffer.write(data, 0, count);
        }
        fis.close();

        // Decodes with the platform default charset, the same one saveFile uses to encode.
        return buffer.toString();
    }

}
