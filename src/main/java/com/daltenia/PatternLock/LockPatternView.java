/*
 * Draws a 3x3 grid of dots and turns touch input into an ordered list of distinct cells.
 * ACTION_DOWN resets and starts a pattern when the touch lands in a dot's hit area; each
 * ACTION_MOVE sample, historical ones included, adds newly hit cells and fills in a skipped middle
 * cell; ACTION_UP reports the finished pattern, and ACTION_CANCEL clears one in progress. mPattern
 * keeps the order and mPatternDrawLookup marks the same cells by row and column, so resetPattern
 * and addCellToPattern always change both together. The view is square, split into three equal
 * squares per side, and onDraw colours the path and selected dots by display mode.
 */
package com.daltenia.PatternLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import norsatro.app.lock.photovodeo.daltenia.R;

/**
 * The 3x3 pattern view: a finger drawn over the dots selects cells, and the listener hears
 * start, each added cell, the finished pattern and clearing. Dots are circles, the path is lines.
 */
public class LockPatternView extends View {

    /**
     * One of the nine cells; instances are shared, so equal cells are the same object.
     */
    public static class Cell implements Parcelable {
        /**
         * All nine instances are made once here, so Cell.of(2, 2) always returns sCells[2][2] and
         * == works between cells.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        /**
         * @param id row * 3 + column
         */
        public static Cell of(int id) {
            // e.g. id 5 gives 5 / 3 = 1 and 5 % 3 = 2, row 1, column 2.
            return of(id / 3, id % 3);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(r=" + row + ",c=" + column + ")";
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // The id, 0 to 8, which differs for each of the nine cells and matches equals.
            return getId();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Parcelable.Creator<Cell> CREATOR = new Parcelable.Creator<Cell>() {
            @Override
            public Cell createFromParcel(Parcel in) {
                int row = in.readInt();
                int column = in.readInt();
                // Goes through of(), so an unparcelled cell is the shared instance.
                return of(row, column);
            }

            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    /**
     * Correct: the pattern as drawn; Animate: a shown pattern (captcha); Wrong: in the error colour.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Part of a cell's square that counts as a hit, around its centre.
     */
    private static final float HIT_FACTOR = 0.6f;

    /**
     * Nine is enough: a pattern never holds a cell twice.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    /**
     * [row][column] is true while that cell is in mPattern; used to reject repeats without
     * searching the list.
     */
    private final boolean[][] mPatternDrawLookup = new boolean[3][3];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRegularColor;
    private final int mSuccessColor;
    private final int mErrorColor;

    private OnPatternListener mOnPatternListener;
    private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
    private boolean mInStealthMode = false;
    private boolean mEnableHapticFeedback = true;
    private boolean mPatternInProgress = false;
    /**
     * Last touch point, the far end of the trailing line drawn while the pattern is in progress.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    /**
     * Set in onSizeChanged; zero before the first layout.
     */
    private float mSquareWidth;
    private float mSquareHeight;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mRegularColor = context.getResources().getColor(R.color.alp_42447968_lockpatternview_regular);
        mSuccessColor = context.getResources().getColor(R.color.alp_42447968_lockpatternview_success);
        mErrorColor = context.getResources().getColor(R.color.alp_42447968_lockpatternview_error);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mDotPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mPatternDisplayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return mPatternDisplayMode;
    }

    /**
     * A copy of the cells drawn so far.
     */
    public List<Cell> getPattern() {
        // A copy, so callers and listeners cannot change mPattern, and later touches do not change
        // what they hold.
        return new ArrayList<Cell>(mPattern);
    }

    public void clearPattern() {
        resetPattern();
    }

    /**
     * In stealth mode the path of a correct pattern is not drawn.
     */
    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mEnableHapticFeedback = tactileFeedbackEnabled;
    }

    /**
     * Clears both the list and the lookup grid, and returns to Correct mode, not in progress.
     */
    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mPatternDrawLookup[i][j] = false;
            }
        }
        mPatternDisplayMode = DisplayMode.Correct;
        mPatternInProgress = false;
        invalidate();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // 48 dp per cell; at density 2.0 that is 3 * 96 = 288 px.
        return 3 * (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return getSuggestedMinimumWidth();
    }

    /**
     * Square: the smaller of the two measured sides.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the suggestion when unspecified, caps it under AT_MOST and takes the
        // given size under EXACTLY.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // e.g. 300 px wide with 15 px padding on each side gives (300 - 30) / 3 = 90 px per
        // column.
        mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
    }

    private int getRowHit(float y) {
        float hitSize = mSquareHeight * HIT_FACTOR;
        // Only the middle 60% of each square counts: with 90 px squares the band is 54 px wide and
        // starts 18 px in, so touches near square edges miss.
        float offset = getPaddingTop() + (mSquareHeight - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitTop = offset + mSquareHeight * i;
            if (y >= hitTop && y <= hitTop + hitSize) {
                return i;
            }
        }
        // -1 means between bands or outside the grid.
        return -1;
    }

    private int getColumnHit(float x) {
        float hitSize = mSquareWidth * HIT_FACTOR;
        float offset = getPaddingLeft() + (mSquareWidth - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitLeft = offset + mSquareWidth * i;
            if (x >= hitLeft && x <= hitLeft + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private Cell checkForNewHit(float x, float y) {
        int row = getRowHit(y);
        int column = getColumnHit(x);
        // An already used cell gives null, so a cell is never added twice.
        if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    /**
     * Adds the cell under (x, y), and first the cell jumped over on the way to it, if any.
     */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Both deltas are -2, 0 or 2 (both 0 cannot occur, as a repeat was rejected): a
            // straight or diagonal jump over one cell, e.g. (0,0) to (2,2) passes (1,1).
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!mPatternDrawLookup[middle.row][middle.column]) {
                    // The middle cell goes in first, so the list keeps the order in which the
                    // finger crossed the cells.
                    addCellToPattern(middle);
                }
            }
        }
        addCellToPattern(cell);
        if (mEnableHapticFeedback) {
            // These flags vibrate even when haptic feedback is off in the view or system settings.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCellToPattern(Cell cell) {
        mPatternDrawLookup[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            // The listener gets a fresh copy on each added cell, the jumped-over middle included.
            mOnPatternListener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view takes no part in the gesture.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts fresh, even while a previous pattern, e.g. in Wrong mode,
                // is still shown.
                resetPattern();
                // A touch outside every hit area starts nothing; the first MOVE sample that hits a
                // cell starts the pattern instead.
                if (checkForNewHit(x, y) != null) {
                    mPatternInProgress = true;
                    mPatternDisplayMode = DisplayMode.Correct;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternStart();
                    }
                    detectAndAddHit(x, y);
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                // Returning true on DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Index getHistorySize() stands for the current point; batched earlier points come
                // first, so a fast swipe does not skip cells between samples.
                for (int i = 0; i < event.getHistorySize() + 1; i++) {
                    float hx = i < event.getHistorySize() ? event.getHistoricalX(i) : x;
                    float hy = i < event.getHistorySize() ? event.getHistoricalY(i) : y;
                    if (!mPatternInProgress && checkForNewHit(hx, hy) != null) {
                        mPatternInProgress = true;
                        mPatternDisplayMode = DisplayMode.Correct;
                        if (mOnPatternListener != null) {
                            mOnPatternListener.onPatternStart();
                        }
                    }
                    if (mPatternInProgress) {
                        detectAndAddHit(hx, hy);
                    }
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // An UP with no cells reports nothing; a finished pattern stays drawn until the
                // next DOWN or clearPattern.
                if (!mPattern.isEmpty()) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(getPattern());
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only a pattern still in progress is cleared; after UP this flag is false, so a
                // finished pattern stays.
                if (mPatternInProgress) {
                    resetPattern();
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stealth mode hides the path and selected dots in Correct and Animate modes, but a Wrong
        // pattern is always shown.
        boolean drawPath = !mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong;
        int pathColor = mPatternDisplayMode == DisplayMode.Wrong ? mErrorColor : mSuccessColor;
        // 10% of the smaller square side: 90 px squares give a 9 px dot, 13.5 px for selected dots
        // and a 7.2 px stroke.
        float radius = Math.min(mSquareWidth, mSquareHeight) * 0.1f;

        if (drawPath && !mPattern.isEmpty()) {
            mPathPaint.setColor(pathColor);
            mPathPaint.setStrokeWidth(radius * 0.8f);
            Cell previous = null;
            for (Cell cell : mPattern) {
                if (previous != null) {
                    canvas.drawLine(getCenterXForColumn(previous.column), getCenterYForRow(previous.row),
                            getCenterXForColumn(cell.column), getCenterYForRow(cell.row), mPathPaint);
                }
                previous = cell;
            }
            // While drawing, one more segment runs from the last cell to the finger.
            if (mPatternInProgress && previous != null) {
                canvas.drawLine(getCenterXForColumn(previous.column), getCenterYForRow(previous.row),
                        mInProgressX, mInProgressY, mPathPaint);
            }
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // With the path hidden, used cells are drawn like the rest, so nothing shows which
                // were chosen.
                boolean selected = mPatternDrawLookup[i][j] && drawPath;
                mDotPaint.setColor(selected ? pathColor : mRegularColor);
                canvas.drawCircle(getCenterXForColumn(j), getCenterYForRow(i), selected ? radius * 1.5f : radius, mDotPaint);
            }
        }
    }
}
