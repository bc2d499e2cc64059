/*
 * Vertical index bar that lays its keys out in equal cells centred in the view and maps a touch's
 * y to a cell. On ACTION_DOWN the bar is marked touched and the key under the finger is reported;
 * each ACTION_MOVE reports a newly entered key; ACTION_UP and ACTION_CANCEL clear the choice and
 * report onKeyUp. Drawing and hit testing share cellHeight and blockTop, so the highlighted letter
 * always matches the reported one. A listener must be set before the bar is touched.
 */
package com.cyraren.baobao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyraren.baobao.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Letter index bar: draws the index keys top to bottom; a touch picks the key under the finger.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String key);

        void onKeyDown();

        void onKeyUp();
    }

    private List<String> mKeys = Collections.emptyList();
    private OnTouchingLetterChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Background drawn behind the letters while the bar is touched. */
    private int mTouchedColor = 0x22000000;
    private boolean mTouched;
    /**
     * -1 means no key is chosen. The chosen key is drawn in index_red.
     */
    private int mChoose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /**
     * The callers map a key to its row themselves, so only the keys are kept.
     */
    public void setIndexList(List<String> keys, Map<String, Integer> keyRows) {
        mKeys = keys;
        invalidate();
    }

    public void setColorWhenListViewScrolling(int color) {
        mTouchedColor = color;
        invalidate();
    }

    /** Height of one key's cell: the keys share the height, at most 20dp each. */
    private float cellHeight() {
        // Example: height 400 px, 5 keys, density 2 gives min(80, 40), so 40 px cells. Math.max
        // avoids dividing by zero when the list is empty.
        return Math.min(getHeight() / (float) Math.max(mKeys.size(), 1), 20 * getResources().getDisplayMetrics().density);
    }

    /** The key block is centred vertically. */
    private float blockTop() {
        // With the example above: (400 - 40 * 5) / 2 = 100, so the keys span y 100 to 300.
        return (getHeight() - cellHeight() * mKeys.size()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTouched) {
            canvas.drawColor(mTouchedColor);
        }
        float cell = cellHeight();
        // ascent is negative, so this places the baseline such that the text's ascent-to-descent
        // box is centred in the first cell.
        float baseline = blockTop() + (cell - mPaint.ascent() - mPaint.descent()) / 2;
        for (int i = 0; i < mKeys.size(); i++) {
            mPaint.setColor(getResources().getColor(i == mChoose ? R.color.index_red : R.color.font_gray));
            canvas.drawText(mKeys.get(i), getWidth() / 2f, baseline + cell * i, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: y = 200 gives (200 - 100) / 40 = 2.5, then 2, the third key. floor matters just
        // above the block: -0.5 becomes -1, where a plain cast would give 0 and pick the first
        // key.
        int index = (int) Math.floor((event.getY() - blockTop()) / cellHeight());
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouched = true;
            mListener.onKeyDown();
            // fall through: the key under the finger is picked at once
        case MotionEvent.ACTION_MOVE:
            // Only a change of cell is reported, so moves within one cell do not fire again.
            // Touches above or below the block are ignored.
            if (index != mChoose && index >= 0 && index < mKeys.size()) {
                mChoose = index;
                mListener.onTouchingLetterChanged(mKeys.get(index));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouched = false;
            mChoose = -1;
            mListener.onKeyUp();
            break;
        }
        // Redraws for the touched background and the highlight change.
        invalidate();
        return true;
    }
}
