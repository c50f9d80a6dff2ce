/*
 * Draws a vertical picker from a WheelViewAdapter and moves the selection by touch. onTouchEvent
 * passes finger deltas to doScroll, which adds them to a pixel offset and turns each full item
 * height of it into a change of currentItem. On release, a tap selects the touched row, and
 * otherwise justify snaps the leftover offset to the nearest item. onDraw paints the rows around
 * currentItem shifted by that offset and fades them with distance from the center. Listeners get
 * onScrollingStarted on finger down and onScrollingFinished once currentItem is settled.
 */
package com.tg.traveldemo.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tg.traveldemo.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示 visibleItems 项，当前项在正中并高亮。
 * 上下拖动按整项滚动，松手后对齐到最近的一项；轻点上方或下方的项会选中该项。
 * 循环模式下首尾相接，否则停在首项或末项。
 */
public class WheelView extends View {

    /** 每项高度（dp） */
    private static final int ITEM_HEIGHT_DP = 40;
    /** 左右留白（dp） */
    private static final int PADDING_DP = 10;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;

    /**
     * Pixel sizes are fixed at construction from the screen density, rounded by adding 0.5; e.g.
     * 40dp at density 2.75 gives 110.5, cut to 110 px.
     */
    private final int itemHeight;
    private final int padding;
    /**
     * System distance in pixels the finger must move away from the down point before the gesture
     * counts as a drag instead of a tap.
     */
    private final int touchSlop;

    /** 拖动中尚未凑够一整项的偏移（像素，向下为正） */
    private float scrollingOffset;
    /**
     * Y of the previous touch event, so each MOVE adds only the change since the last event; downY
     * is kept only for the slop test.
     */
    private float lastTouchY;
    private float downY;
    /**
     * True from DOWN until UP or CANCEL; MOVE and UP without a DOWN seen by this view are ignored.
     */
    private boolean isScrollingPerformed;
    /**
     * Set once the finger leaves the slop and not cleared until the next DOWN, so a finger that
     * drifts back to where it started still counts as a drag.
     */
    private boolean moved;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();
    private final Paint linePaint = new Paint();

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (ITEM_HEIGHT_DP * density + 0.5f);
        padding = (int) (PADDING_DP * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initPaints();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (ITEM_HEIGHT_DP * density + 0.5f);
        padding = (int) (PADDING_DP * density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initPaints();
    }

    private void initPaints() {
        // Rows use 16sp text; the highlighted row uses the same size times 1.15 and bold, which is
        // also the paint onMeasure uses for widths.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.parseColor("#888888"));

        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize * 1.15f);
        currentPaint.setColor(Color.parseColor("#222222"));
        currentPaint.setTypeface(Typeface.DEFAULT_BOLD);

        centerPaint.setColor(Color.parseColor("#F0F0F0"));
        linePaint.setColor(Color.parseColor("#CCCCCC"));
        // At least one pixel wide, so the divider lines do not vanish at density below 1.
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * 设置数据源；当前项超出新数据的范围时收到最后一项
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Keeps currentItem inside the new data; e.g. item 7 with a 5-item adapter becomes 4. The
        // clamp applies in cyclic mode too, since it runs before any wrapping.
        int count = getItemsCount();
        if (count == 0) {
            currentItem = 0;
        } else if (currentItem >= count) {
            currentItem = count - 1;
        }
        // The partial drag offset belonged to the old data, so it is dropped.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least one row, so this setting never makes the measured height collapse to the
        // padding alone.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中第 index 项：循环模式下取模，否则限制在 [0, 项数-1]
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no adapter or no items the index is kept, and only negatives become 0, so a
        // selection made before setViewAdapter survives; setViewAdapter then clamps it, e.g. 3
        // stays 3 once 10 items arrive.
        currentItem = count == 0 ? Math.max(index, 0) : normalize(index);
        scrollingOffset = 0;
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** 把下标放回有效范围（循环取模，非循环截断） */
    private int normalize(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (isCyclic) {
            // The double modulo maps negative indexes into range: index -1 with 5 items gives ((-1
            // % 5) + 5) % 5 = 4, the last item.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Wrap-content width is the widest item text, measured with the larger bold paint so
            // the highlighted row fits, plus the inner margin on both sides and the view's own
            // padding. Every item's text is fetched, so the cost grows with the item count.
            float max = 0;
            int count = getItemsCount();
            for (int i = 0; i < count; i++) {
                CharSequence text = viewAdapter.getItemText(i);
                if (text != null) {
                    max = Math.max(max, currentPaint.measureText(text.toString()));
                }
            }
            width = (int) Math.ceil(max) + padding * 2 + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Height fits exactly visibleItems rows, e.g. 5 rows of 110 px give 550 plus vertical
            // padding.
            height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float width = getWidth();

        // 中间选中区
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawRect(0, top, width, bottom, centerPaint);
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, bottom, width, bottom, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // One extra row beyond each edge is drawn so rows sliding in during a drag appear before
        // they are fully inside; e.g. visibleItems 5 gives half 3, drawing offsets -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = normalize(index);
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            // Row i sits i item heights from the center, moved by the pending drag offset.
            float itemCenter = centerY + i * itemHeight + scrollingOffset;
            float distance = Math.abs(itemCenter - centerY);
            // Whichever row lies within half an item of the center gets the highlighted style, so
            // the highlight moves mid-drag before currentItem changes.
            Paint paint = distance < itemHeight / 2f ? currentPaint : itemPaint;
            // 离中间越远越淡
            float fade = centerY > 0 ? 1f - distance / (centerY + itemHeight / 2f) : 1f;
            paint.setAlpha((int) (255 * Math.max(0.2f, Math.min(1f, fade))));
            // The ascent is negative, so subtracting half of (descent + ascent) puts the middle of
            // the glyphs on itemCenter.
            float baseline = itemCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text.toString(), width / 2f, baseline, paint);
        }
        itemPaint.setAlpha(255);
        currentPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through when the view is disabled or empty, and no
        // listener callback fires.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the vertical drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = y;
                lastTouchY = y;
                moved = false;
                // A new gesture starts from the aligned position, with no leftover offset.
                scrollingOffset = 0;
                isScrollingPerformed = true;
                notifyScrollingStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed) {
                    break;
                }
                if (Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                // Passes the change since the last event, not since DOWN, because doScroll adds it
                // up itself.
                doScroll(y - lastTouchY);
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isScrollingPerformed) {
                    break;
                }
                // The last finger movement is applied before deciding between tap and snap, so it
                // is not lost.
                doScroll(y - lastTouchY);
                // Only an UP that never left the slop counts as a tap; a CANCEL always goes
                // through justify.
                boolean tap = !moved && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
                if (tap) {
                    // 轻点：选中被点的那一项
                    scrollingOffset = 0;
                    // Counts the rows between the finger and the center: with itemHeight 110 and
                    // height 550, y 420 gives (420 - 275)/110 ≈ 1.32, rounded to 1, so the next
                    // item is selected; a touch on the center row gives 0 and changes nothing.
                    int shift = Math.round((y - getHeight() / 2f) / itemHeight);
                    if (shift != 0) {
                        currentItem = normalize(currentItem + shift);
                    }
                } else {
                    justify();
                }
                isScrollingPerformed = false;
                invalidate();
                // Called after currentItem and the offset are final, so getCurrentItem inside the
                // callback returns the settled item.
                notifyScrollingFinished();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 拖动 delta 像素：凑够一整项就换当前项，非循环时到首尾不再移动
     */
    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            scrollingOffset = 0;
            return;
        }
        scrollingOffset += delta;
        // The int cast drops the fraction toward zero, so only whole items change currentItem and
        // the remainder stays in the offset; e.g. itemHeight 110 and offset 250 give shift 2 and
        // leave 30.
        int shift = (int) (scrollingOffset / itemHeight);
        if (shift != 0) {
            // A downward drag (positive offset) brings earlier items to the center, hence the
            // subtraction.
            int pos = currentItem - shift;
            if (isCyclic) {
                scrollingOffset -= shift * itemHeight;
                pos = normalize(pos);
            } else {
                pos = normalize(pos);
                // When not cyclic, only the items actually passed after clamping are removed from
                // the offset: at item 1 with offset 330, shift 3 clamps pos to 0, the offset drops
                // by 110 to 220, and the end check below then sets it to 0.
                scrollingOffset -= (currentItem - pos) * itemHeight;
            }
            currentItem = pos;
        }
        if (!isCyclic) {
            // The first item cannot be dragged further down and the last cannot be dragged further
            // up, so the offset is held at zero and the wheel cannot run past its ends.
            if ((currentItem == 0 && scrollingOffset > 0)
                    || (currentItem == count - 1 && scrollingOffset < 0)) {
                scrollingOffset = 0;
            }
        }
        invalidate();
    }

    /**
     * 松手对齐：剩余偏移超过半项则再走一项
     */
    private void justify() {
        // More than half an item left over moves one more item in the drag's direction; e.g.
        // offset -60 with itemHeight 110 selects the next item, while +40 stays put.
        if (Math.abs(scrollingOffset) > itemHeight / 2f) {
            int step = scrollingOffset > 0 ? -1 : 1;
            currentItem = normalize(currentItem + step);
        }
        scrollingOffset = 0;
    }
}
