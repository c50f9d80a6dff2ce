/*
 * Draws a vertical index of the 26 letters and # in equal bands and maps each touch to a band.
 * onDraw highlights the band at choose in bold blue. onTouchEvent sets choose from the touch's y
 * position, and only when the band changes it notifies the listener and shows the letter in the
 * optional TextView. On release or cancel it resets choose to -1 and hides that TextView. Every
 * touch event is consumed.
 */
package com.tg.traveldemo.view.citySelect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：自上而下显示 A-Z 和 #，按下或滑动到某个字母时回调并在中间提示该字母。
 */
public class SideBar extends View {

    /**
     * The array order fixes the bands: entry i is drawn in the i-th band from the top, 27 bands in
     * all.
     */
    private static final String[] b = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /** 当前按住的字母下标，-1 表示未按住 */
    private int choose = -1;
    /**
     * One shared Paint; onDraw sets the color and typeface again for each letter, so the
     * highlighted style does not carry over to the next letter.
     */
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp is converted to pixels through the display metrics, so the letter size follows the
        // density and the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * 按住字母时显示该字母的提示框
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Float division keeps the bands exact; a 540px tall view gives 20px per band.
        float singleHeight = height / (float) b.length;
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Centers each glyph vertically in its band. With ascent -11 and descent 3, -(3 - 11)
            // / 2 = 4, so the baseline sits 4px below the band's middle.
            float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(b[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index, so the switch sees the plain action; secondary-pointer
        // actions fall to default.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final int height = getHeight();
        // 触点对应的字母下标
        final int c = height > 0 ? (int) Math.floor(event.getY() / height * b.length) : -1;

        // With height 540, y = 250 gives floor(250 / 540 * 27) = 12, the M band. A y outside the
        // view gives an index below 0 or at least 27, which the range check ignores, and a zero
        // height gives -1.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting choose means the next touch down on the same letter fires the listener
                // again.
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Callbacks fire only on a band change, so moving within one band produces one
                // callback rather than one per event.
                if (c != choose && c >= 0 && c < b.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(b[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Returning true claims the gesture, so MOVE and UP events keep arriving even after the
        // finger leaves the view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
