/*
 * Exercises the pattern-lock library from outside: hashing cell lists, generating captcha patterns
 * and passing them through a Parcel, drawing on a LockPatternView with synthetic touches, and
 * storing and validating AlpSettings values. Robolectric supplies the application context, so the
 * view can be measured and touched and preferences can be written without a device. The two view
 * tests each build their own 300x300 view and attach a listener that records callbacks. The
 * settings test expects no pattern to be stored when it starts.
 */
package com.daltenia.PatternLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {

    /**
     * Builds an ordered list with Cell.of(id), so cells(0, 1, 2) is the top row from left to
     * right; order matters because the hash and the equality checks compare ordered lists.
     */
    private static List<LockPatternView.Cell> cells(int... ids) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int id : ids) {
            list.add(LockPatternView.Cell.of(id));
        }
        return list;
    }

    @Test
    public void patternToSha1_hashesTheCellIds() {
        // "012" is the top row
        assertEquals("c4a2d99bc28d236098a095277b7eb0718d6be068", LockPatternUtils.patternToSha1(cells(0, 1, 2)));
        // A different list of cells is expected to give a different digest.
        assertEquals("962aa61d74078f2e4390f31368dd8f05540495e5", LockPatternUtils.patternToSha1(cells(0, 1, 2, 4, 6, 7, 8)));
    }

    @Test
    public void captchaPattern_hasDistinctDrawableCellsAndSurvivesParcel() {
        // Covers every length, from a single cell up to all nine cells of the grid.
        for (int n = 1; n <= 9; n++) {
            ArrayList<LockPatternView.Cell> pattern = LockPatternUtils.genCaptchaPattern(n);
            assertEquals(n, pattern.size());
            // The HashSet has the same size only if no cell repeats, which relies on Cell's equals
            // and hashCode.
            assertEquals(n, new HashSet<>(pattern).size());
            for (int i = 1; i < n; i++) {
                LockPatternView.Cell a = pattern.get(i - 1), b = pattern.get(i);
                int dr = Math.abs(a.getRow() - b.getRow()), dc = Math.abs(a.getColumn() - b.getColumn());
                // Moves to a neighbour differ by 1 in a row or a column and are skipped. (0,0) to
                // (0,2) gives dr 0 and dc 2, so the middle is (0,1); (0,0) to (2,2) gives middle
                // (1,1). A knight-like (0,0) to (2,1) has dc 1 and is skipped.
                if (dr != 1 && dc != 1) {
                    // a jump over a middle cell is only allowed when that cell was drawn before
                    LockPatternView.Cell middle = LockPatternView.Cell.of((a.getRow() + b.getRow()) / 2, (a.getColumn() + b.getColumn()) / 2);
                    assertTrue(pattern.subList(0, i).contains(middle));
                }
            }
            Parcel parcel = Parcel.obtain();
            parcel.writeTypedList(pattern);
            // Rewinds to the start before reading; otherwise reading begins at the end of the
            // written data.
            parcel.setDataPosition(0);
            assertEquals(pattern, parcel.createTypedArrayList(LockPatternView.Cell.CREATOR));
            // Returns the parcel to Parcel's pool once the comparison is done.
            parcel.recycle();
        }
    }

    @Test
    public void drawingByTouch_reportsStartCellsAndPattern() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        // Measuring and laying out at an exact 300x300 gives the view the size the touch
        // coordinates below are based on.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        final List<String> events = new ArrayList<>();
        final List<List<LockPatternView.Cell>> detected = new ArrayList<>();
        // Records the order of the callbacks; each cell addition logs the pattern size at that
        // moment.
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { events.add("start"); }
            public void onPatternCleared() { events.add("cleared"); }
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) { events.add("add" + pattern.size()); }
            public void onPatternDetected(List<LockPatternView.Cell> pattern) { detected.add(pattern); }
        });

        // cell centres are at 50, 150 and 250; the moves jump over cells 1 and 5, which join in
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 250, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 250, 250, 0));

        // Cell 0 on down gives start and add1. The move to cell 2 adds cell 1, then cell 2 (add2,
        // add3), and the move to cell 8 adds cells 5 and 8 (add4, add5). No "cleared" event
        // appears.
        assertEquals(Arrays.asList("start", "add1", "add2", "add3", "add4", "add5"), events);
        assertEquals(Arrays.asList(cells(0, 1, 2, 5, 8)), detected);
        assertEquals(cells(0, 1, 2, 5, 8), view.getPattern());

        view.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // Clearing empties the pattern and is expected to put the display mode back to Correct
        // even though Wrong was set.
        view.clearPattern();
        assertEquals(0, view.getPattern().size());
        assertEquals(LockPatternView.DisplayMode.Correct, view.getDisplayMode());
    }

    @Test
    public void touchOutsideTheDots_startsNoPattern() {
        // Same size and layout as the drawing test, so the dots sit at the same places.
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        final List<List<LockPatternView.Cell>> detected = new ArrayList<>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { }
            public void onPatternCleared() { }
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) { }
            public void onPatternDetected(List<LockPatternView.Cell> pattern) { detected.add(pattern); }
        });
        // (100, 100) lies between the hit areas of cells 0, 1, 3 and 4
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 100, 0));
        // The down touch hit no dot, so the up touch reports no pattern.
        assertEquals(0, detected.size());
    }

    @Test
    public void settings_keepPatternAndValidateRanges() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Null means nothing is stored yet.
        assertEquals(null, AlpSettings.Security.getPattern(context));
        AlpSettings.Security.setPattern(context, "abc".toCharArray());
        assertEquals("abc", new String(AlpSettings.Security.getPattern(context)));
        AlpSettings.Display.setStealthMode(context, true);
        assertTrue(AlpSettings.Display.isStealthMode(context));
        // An out-of-range 10 comes back as 4, while 3 is kept as given; a retry count of 0 comes
        // back as 5.
        assertEquals(4, AlpSettings.Display.validateMinWiredDots(context, 10));
        assertEquals(3, AlpSettings.Display.validateMinWiredDots(context, 3));
        assertEquals(5, AlpSettings.Display.validateMaxRetries(context, 0));
    }
}
