/*
 * A horizontal picker that draws strings in a row and moves them through one float offset in
 * pixels. Drags change offset directly. Flings and taps run a Scroller, and computeScroll copies
 * its position into offset each frame. Once touching or scrolling stops, settle picks the nearest
 * item and snaps to it. selectedIndex changes only through changeSelection, which calls the
 * listener only on a real change.
 */
package com.video.zhizuo.ruanjian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚轮选择器，选中项居中高亮，拖动或快滑后停在最近的一项，点击某项即选中
 */
public class WheelView extends View {
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_SELECTED = 0xFFF5B13C;

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final GestureDetector detector;
    /**
     * 64dp per item, for example 168 px at density 2.625; offsets and hit-testing all scale by it.
     */
    private final float itemWidth;
    private final float textSize;
    private final float selectedTextSize;
    // Item i sits in the centre when offset == i * itemWidth.
    private float offset;
    /**
     * Index last reported to the listener. During a drag the highlighted item can differ from it
     * until settle runs.
     */
    private int selectedIndex;
    private OnWheelItemSelectedListener listener;

    public interface OnWheelItemSelectedListener {
        void onWheelItemSelected(int index);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises offset and brings
                // later items to the centre. The clamp stops the first and last items from passing
                // the centre.
                offset = Math.max(0, Math.min(offset + distanceX, maxOffset()));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated for the same reason as distanceX. fling's min and max keep
                // the end position within 0..maxOffset.
                scroller.fling(Math.round(offset), 0, Math.round(-velocityX), 0, 0, Math.round(maxOffset()), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap's distance from the centre into items. For example, with width
                // 1080, itemWidth 168 and offset 336 (item 2 centred), a tap at x 708 gives
                // (336+708-540)/168 = 3.
                int index = Math.round((offset + e.getX() - getWidth() / 2f) / itemWidth);
                if (index >= 0 && index < items.size()) {
                    changeSelection(index);
                    animateTo(index);
                }
                return true;
            }
        });
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // A previous selection is kept if it is still in range, and it is not reported to the
        // listener.
        selectedIndex = clampIndex(selectedIndex);
        offset = selectedIndex * itemWidth;
        invalidate();
    }

    public void selectIndex(int index) {
        // Cancelling a running fling stops computeScroll from overwriting the new offset.
        scroller.forceFinished(true);
        index = clampIndex(index);
        offset = index * itemWidth;
        changeSelection(index);
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener l) {
        listener = l;
    }

    private void changeSelection(int index) {
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onWheelItemSelected(index);
            }
        }
        invalidate();
    }

    private int clampIndex(int index) {
        // For an empty list this yields 0, because max wins over min(index, -1).
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private float maxOffset() {
        return Math.max(0, (items.size() - 1) * itemWidth);
    }

    private void animateTo(int index) {
        int start = Math.round(offset);
        // The rounded target can sit under a pixel away from index * itemWidth; settle corrects
        // that when the scroll ends.
        scroller.startScroll(start, 0, Math.round(index * itemWidth) - start, 0);
        postInvalidateOnAnimation();
    }

    /**
     * Selects the item nearest the centre and moves it exactly there.
     */
    private void settle() {
        // For example, offset 250 with itemWidth 168 rounds 1.49 to item 1, which is 82 px away,
        // so the wheel animates back to 168.
        int index = clampIndex(Math.round(offset / itemWidth));
        changeSelection(index);
        // Under one pixel away, the offset is set exactly without another animation, and that ends
        // the computeScroll loop.
        if (Math.abs(offset - index * itemWidth) >= 1) {
            animateTo(index);
        } else {
            offset = index * itemWidth;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that a fling started by this ACTION_UP makes isFinished false
        // below. Flings and tap animations then settle in computeScroll instead.
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            if (scroller.isFinished()) {
                settle();
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 2.5 times the selected text size plus padding; for example, 20sp at scale 3 is
        // 60 px, giving 150 px before padding.
        int height = Math.round(selectedTextSize * 2.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The highlight follows offset rather than selectedIndex, so it moves under the finger
        // before the selection is reported.
        int current = clampIndex(Math.round(offset / itemWidth));
        for (int i = 0; i < items.size(); i++) {
            float x = centerX + i * itemWidth - offset;
            if (x < -itemWidth || x > getWidth() + itemWidth) {
                continue;
            }
            paint.setTextSize(i == current ? selectedTextSize : textSize);
            paint.setColor(i == current ? COLOR_SELECTED : COLOR_NORMAL);
            // Subtracting half of descent plus ascent puts the vertical middle of the text on
            // centerY.
            canvas.drawText(items.get(i), x, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        }
        paint.setColor(COLOR_SELECTED);
        // Draws the indicator under the centre, half an item wide and a twentieth of an item tall,
        // for example 84 by 8.4 px.
        canvas.drawRect(centerX - itemWidth / 4, getHeight() - itemWidth / 20, centerX + itemWidth / 4, getHeight(), paint);
    }
}
