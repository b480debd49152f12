/*
 * Robolectric tests that drive the game activity, its board view and its two timers on the
 * emulated main looper, checking layout, drawing, ticks, the clock, held buttons, the end-of-game
 * dialog, the toggles, the readme and file storage. Most tests go through start(), which cancels
 * both timers so the test runs each tick itself by calling timerTask (clock) or timerTask2
 * (board). The board builds its stairs and man only on its first draw, so tests call draw() before
 * ticking; before that, a tick leaves the stair list null. The drawnText field records what the
 * board's last drawText call painted.
 */
package com.elsalin.goupstairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileNotFoundException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Last text passed to the overridden drawText, as "text@x,y" with coordinates cut to ints;
     * each call overwrites it, so after draw() it holds only the final text painted.
     */
    private String drawnText;

    /** Starts the game as the host does, then stops its timers so that each step is the test's. */
    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Cancelling both timers leaves the test in charge of every tick; the sleep and idle let a
        // tick already under way post its work and run it before the test begins.
        activity.timer.cancel();
        activity.timer2.cancel();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws the board into a bitmap, keeping the last text drawn, as the host's fonts draw none here. */
    private Bitmap draw(Maze maze) {
        Bitmap bitmap = Bitmap.createBitmap(maze.getWidth(), maze.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the four-argument drawText is overridden, so text drawn through other overloads is
        // not recorded.
        maze.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawnText = text + "@" + (int) x + "," + (int) y;
                super.drawText(text, x, y, paint);
            }
        });
        return bitmap;
    }

    /** A new game: score and clock at 0, and the next draw builds a new board with the man at the centre. */
    private void assertNewGame(MainActivity activity) {
        Maze maze = activity.mazeview;
        assertEquals(0, activity.count);
        assertEquals(0, maze.score);
        // The board is rebuilt on draw, so the man's position is checked only afterwards; on a
        // 1080×1200 board he starts at (540, 600).
        draw(maze);
        assertEquals(maze.getWidth() / 2, maze.man.x);
        assertEquals(maze.getHeight() / 2, maze.man.y);
    }

    private <T extends View> T view(MainActivity activity, String name) {
        // Resolves a view by its id name, so loops can build names such as "toggleButton1003".
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are the same instant; the touch lands at (1, 1) inside the button.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void launchShowsBoardButtonsBlankTogglesAndBanner() throws Exception {
        // Only create() runs here, so the eight toggles 1000 to 1007 are checked before the
        // activity starts: visible and with empty text.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals(0, activity.count);
        for (int i = 1000; i < 1008; i++) {
            ToggleButton t = view(activity, "toggleButton" + i);
            assertEquals(View.VISIBLE, t.getVisibility());
            assertEquals("", t.getText().toString());
        }
        // Making the activity visible gives the board its laid-out size, and idling runs work
        // posted during start-up.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(activity.mazeview, activity.findViewById(R.id.maze));
        assertTrue(activity.mazeview.getWidth() > 0 && activity.mazeview.getHeight() > 0);
        for (int i = 0; i < 3; i++) {
            Button b = view(activity, "button" + i);
            assertTrue(b.isShown() && b.getText().length() > 0);
        }
        assertEquals(100, activity.findViewById(R.id.adView).getLayoutParams().height);

        // Both timers run on their own: the clock counts, and after the first draw the stairs move.
        draw(activity.mazeview);
        int y = activity.mazeview.list.get(0).y;
        for (int i = 0; i < 30 && activity.count < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.count >= 2);
        assertNotEquals(y, activity.mazeview.list.get(0).y);
        // The live timers are stopped so they do not keep ticking after the test.
        activity.timer.cancel();
        activity.timer2.cancel();
        System.out.println("Go Upstairs started: board " + activity.mazeview.getWidth() + "x" + activity.mazeview.getHeight()
                + ", clock " + ((TextView) activity.findViewById(R.id.toggleButton1005)).getText());
    }

    @Test
    public void closingTheGameStopsItsTimers() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Maze maze = controller.get().mazeview;
        draw(maze);
        // After destroy, one wait and idle drain any tick already posted; a stair moves 5 per
        // tick, so an unchanged y after a second wait shows no timer still runs.
        controller.pause().stop().destroy();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        int y = maze.list.get(0).y;
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(y, maze.list.get(0).y);
    }

    @Test
    public void firstDrawBuildsStairsAndManAndPaintsThem() throws Exception {
        Maze maze = start().mazeview;
        // A cell is one tenth of the board width, e.g. 108 on a 1080-wide board.
        int w = maze.getWidth(), h = maze.getHeight(), cell = w / 10;
        Bitmap bitmap = draw(maze);

        assertEquals(6, maze.list.size());
        for (int i = 0; i < 6; i++) {
            Stair s = maze.list.get(i);
            // Stairs are spaced by sixths of the height: with h = 1200, y is 0, 200, … 1000.
            assertEquals(i * h / 6, s.y);
            assertEquals(cell, s.height);
            // With w = 1080 the width falls in [270, 630), and one cell must stay free at the
            // right.
            assertTrue(s.width >= w / 4 && s.width < w / 4 + w / 3);
            assertTrue(s.x >= 0 && s.x + s.width + cell < w);
        }
        assertEquals(w / 2, maze.man.x);
        assertEquals(h / 2, maze.man.y);
        assertEquals(cell, maze.man.width);

        Stair s = maze.list.get(1);
        // The two pixels, just inside the top-left corner and 7 px inside the bottom-right corner,
        // show the stair's light and dark shades.
        assertEquals(Color.parseColor("#C9C9C9"), bitmap.getPixel(s.x + 1, s.y + 1));
        assertEquals(Color.parseColor("#9C9C9C"), bitmap.getPixel(s.x + s.width - 7, s.y + s.height - 7));
        // The man is painted as a text glyph whose position is exactly his x and y.
        assertEquals("\uD83D\uDE2C@" + maze.man.x + "," + maze.man.y, drawnText);
    }

    @Test
    public void tickScrollsWrapsScoresAndMovesMan() throws Exception {
        MainActivity activity = start();
        Maze maze = activity.mazeview;
        // Before any draw a tick must not fail; it leaves the list unbuilt.
        activity.timerTask2.run();
        assertNull(maze.list);

        draw(maze);
        int h = maze.getHeight();
        Stair last = maze.list.get(5);
        // Stair 5 at h − 2 passes the bottom after a 5-pixel step and wraps to 3, keeping the
        // overshoot, and each wrap scores one point.
        last.y = h - 2;
        // Placing the man 10 px below stair 3's top plus his height keeps him off every stair, so
        // he falls 15 in one tick.
        maze.man.y = maze.list.get(3).y + maze.man.height + 10;
        int y0 = maze.list.get(0).y, manY = maze.man.y;
        activity.timerTask2.run();
        assertEquals(y0 + 5, maze.list.get(0).y);
        assertEquals(3, last.y);
        assertEquals(1, maze.score);
        // The wrapped stair is rolled again and still leaves its own height free at the right.
        assertTrue(last.x + last.width + last.height < maze.getWidth());
        assertEquals(manY + 15, maze.man.y);

        // On a stair he snaps onto its top, and he is kept inside the board.
        Stair s = maze.list.get(2);
        maze.man.x = -50;
        s.x = 0;
        maze.man.y = s.y + 10;
        activity.timerTask2.run();
        assertEquals(0, maze.man.x);
        // s.y is read after the tick has moved the stair, so he snaps to its new top.
        assertEquals(s.y, maze.man.y);

        // Once the game has ended, ticks move nothing and score nothing.
        maze.game_end = true;
        activity.timerTask2.run();
        assertEquals(s.y, maze.man.y);
        assertEquals(1, maze.score);
    }

    @Test
    public void clockShowsMinutesAndSecondsAndScore() throws Exception {
        MainActivity activity = start();
        activity.mazeview.score = 7;
        // Toggle 1001 resets the count to 0, so the first tick shows 00:00; after 126 ticks the
        // clock shows 125 s, i.e. 02:05.
        activity.findViewById(R.id.toggleButton1001).performClick();
        TextView clock = activity.findViewById(R.id.toggleButton1005);
        activity.timerTask.run();
        assertEquals("00:00", clock.getText().toString());
        activity.timerTask.run();
        assertEquals("00:01", clock.getText().toString());
        for (int i = 0; i < 124; i++) activity.timerTask.run();
        assertEquals("02:05", clock.getText().toString());
        assertEquals("7", ((TextView) activity.findViewById(R.id.toggleButton1003)).getText().toString());
    }

    @Test
    public void heldButtonsWalkAndJumpOncePerPress() throws Exception {
        MainActivity activity = start();
        Maze maze = activity.mazeview;
        draw(maze);
        Stair s = maze.list.get(3), above = maze.list.get(2);
        // Giving the stair above the same span means a jump from stair 3 lands on it.
        above.x = s.x;
        above.width = s.width;
        maze.man.x = s.x + s.width - 1;
        maze.man.y = s.y;

        Button left = view(activity, "button0"), jump = view(activity, "button1"), right = view(activity, "button2");
        hold(left);
        // Walking left from the right edge, each repeat of a held button moves a multiple of 10
        // pixels.
        int onStair = s.x + s.width - 1 - maze.man.x;
        assertTrue(onStair > 0 && onStair % 10 == 0);
        // Another 50 ms after the release must not move him, so the repeat stops when the button
        // is let go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(s.x + s.width - 1 - onStair, maze.man.x);

        // He lands on the stair above and, with the button still held, jumps no further.
        hold(jump);
        assertEquals(above.y, maze.man.y);

        // In the air the same hold steps half as far, and a jump does nothing.
        int x = maze.man.x, air = s.y + s.height + 2;
        maze.man.y = air;
        hold(right);
        hold(jump);
        assertEquals(x + onStair / 2, maze.man.x);
        assertEquals(air, maze.man.y);
    }

    /** Holds a button down for 10 ms of the host's clock, then lets it go. */
    private void hold(View button) {
        touch(button, MotionEvent.ACTION_DOWN);
        // Advancing the looper clock by 10 ms runs any repeats scheduled within that window while
        // the button is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        touch(button, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingTheBoardOpensOneDialogWhoseYesStartsANewGame() throws Exception {
        MainActivity activity = start();
        Maze maze = activity.mazeview;
        draw(maze);
        maze.score = 4;
        // A y at the board's height counts as leaving the board; the second tick checks that only
        // one dialog opens, because ticks stop once the game has ended.
        maze.man.y = maze.getHeight();
        activity.timerTask2.run();
        activity.timerTask2.run();

        assertTrue(maze.game_end);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.congratuation), shadowOf(dialog).getTitle().toString());
        // The message is a newline, the cost text, the score, a blank line, then the ask-again
        // text.
        assertEquals("\n" + activity.getString(R.string.cost) + 4 + "\n\n" + activity.getString(R.string.again),
                shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(maze.game_end);
        assertNewGame(activity);
    }

    @Test
    public void togglesRestartResetClockAndComeBackUnchecked() throws Exception {
        MainActivity activity = start();
        Maze maze = activity.mazeview;
        draw(maze);
        maze.score = 3;
        activity.count = 9;
        // Toggle 1001 resets only the clock: the score and the six stairs stay.
        activity.findViewById(R.id.toggleButton1001).performClick();
        assertEquals(0, activity.count);
        assertEquals(3, maze.score);
        assertEquals(6, maze.list.size());

        activity.count = 9;
        maze.man.x = 0;
        // Toggle 1000 starts a new game, resetting the clock, the score and the man.
        activity.findViewById(R.id.toggleButton1000).performClick();
        assertNewGame(activity);

        // After one click each, only toggles 1002, 1003 and 1004 stay checked; the rest come back
        // unchecked.
        for (int i = 1000; i < 1008; i++) {
            ToggleButton t = view(activity, "toggleButton" + i);
            t.performClick();
            assertEquals("toggleButton" + i, i == 1002 || i == 1003 || i == 1004, t.isChecked());
        }
    }

    @Test
    public void readmeShowsManualAndLetterWithTappableLinks() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.toggleButton1006).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.readme), shadowOf(dialog).getTitle().toString());
        TextView message = dialog.findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text.contains(activity.getString(R.string.manual)));
        // The manual comes first, then a dashed rule, then the letter; its links are spans made
        // tappable by LinkMovementMethod.
        assertTrue(text.indexOf("-----") < text.indexOf(activity.getString(R.string.letter)));
        Spanned spanned = (Spanned) message.getText();
        assertTrue(spanned.getSpans(0, spanned.length(), URLSpan.class).length > 0);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void filesSaveReplaceAndLoad() throws Exception {
        MainActivity activity = start();
        // A 2800-character text, 7 characters repeated 400 times; saving it over "12" must replace
        // the file, not append.
        String big = "stairs ".repeat(400);
        activity.saveFile("best", "12");
        activity.saveFile("best", big);
        assertEquals(big, activity.loadFile("best"));
        activity.saveFile("empty", "");
        assertEquals("", activity.loadFile("empty"));
        // Loading a name never saved must raise FileNotFoundException.
        try {
            activity.loadFile("never");
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
