package com.ic.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A menu tile drawn as a filled hexagon with an optional label in its middle. The label is read
 * from android:text in the layout. A tap calls the OnHexagonViewClickListener with this view, so
 * the listener can tell the tiles apart by getId().
 */
public class HexagonView extends View {

    /**
     * Called with the tapped HexagonView itself.
     */
    public interface OnHexagonViewClickListener {
        void onClick(View view);
    }

    private static final int[] LABEL_ATTRS = new int[]{android.R.attr.text};

    private final Path hexagonPath = new Path();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence label;
    private OnHexagonViewClickListener listener;

    public HexagonView(Context context) {
        this(context, null);
    }

    public HexagonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, LABEL_ATTRS, defStyleAttr, 0);
            label = a.getText(0);
            a.recycle();
        }
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setClickable(true);
        setFocusable(true);
    }

    public void setOnHexagonClickListener(OnHexagonViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * A tap ends here through View's own touch handling, as does a direct performClick(); both
     * reach the hexagon listener.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onClick(this);
            handled = true;
        }
        return handled;
    }

    /**
     * With wrap_content the tile is 96dp square instead of taking all the space the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (96 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A pointy-top hexagon as large as fits inside the padded area.
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float radius = Math.min(width / (float) Math.sqrt(3), height / 2f);

        hexagonPath.reset();
        for (int i = 0; i < 6; i++) {
            double angle = Math.toRadians(60 * i - 90);
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                hexagonPath.moveTo(x, y);
            } else {
                hexagonPath.lineTo(x, y);
            }
        }
        hexagonPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(hexagonPath, fillPaint);
        if (label != null && label.length() > 0) {
            float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(label.toString(), cx, baseline, textPaint);
        }
    }
}
