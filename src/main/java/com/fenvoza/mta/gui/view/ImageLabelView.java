package com.fenvoza.mta.gui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvoza.mta.amadeus.R;

/**
 * Helper view to display an image with a label and a counter.
 */
public class ImageLabelView extends ImageView {
    /**
     * The tag for the logger.
     */
    public static final String TAG = ImageLabelView.class.getSimpleName();

    /**
     * The default text size.
     */
    private static final int DEFAULT_TEXT_SIZE = 18;

    /**
     * The label text.
     */
    private String label;

    /**
     * The painter for the label. 
     */
    private Paint labelPaint;

    /**
     * The counter to display.
     */
    private long counter;

    /**
     * The painter for the counter on the top right corner.
     */
    private Paint counterPaint;

    /**
     * The color of the label text.
     */
    private int foreground;

    /**
     * The internal counter for the correction of the counter position.
     */
    private int ascentCounter;

    /**
     * The size of the used text.
     */
    private int textSize;

    /**
     * Default constructor. 
     * 
     * @param context the context of the view.
     * @param foreground the color of the text.
     */
    public ImageLabelView(Context context, int foreground) {
        this(context, foreground, DEFAULT_TEXT_SIZE);
    }
    
    /**
     * Default constructor. 
     * 
     * @param context the context of the view.
     * @param foreground the color of the text.
     * @param textSize the size of the text.
     */
    public ImageLabelView(Context context, int foreground, int textSize) {
        super(context);

        this.foreground = foreground;
        
        this.textSize = textSize;

        initLabelView();
    }

    /**
     * Default constructor with default blue color. 
     * 
     * @param context the context of the view.
     * @param attrs the attributes of the view.
     */
    public ImageLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.foreground = context.getResources().getColor(R.color.light_blue);
        this.textSize = DEFAULT_TEXT_SIZE;

        initLabelView();
    }

    /**
     * Default constructor with default blue color. 
     * 
     * @param context the context of the view.
     * @param attrs the attributes of the view.
     * @param defStyle the used style. 
     */
    public ImageLabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.foreground = context.getResources().getColor(R.color.light_blue);
        this.textSize = DEFAULT_TEXT_SIZE;

        initLabelView();
        
    }

    /**
     * Initialization of the label view with the drawing paints, and the padding.
     */
    private void initLabelView() {
        // foreground and textSize must already be assigned, since both go into the label paint.
        labelPaint = create(textSize, foreground);

        counterPaint = create(12, getResources().getColor(R.color.red));

        // A padding of 8 on every side adds 16 to each measured dimension and sets the counter's
        // right margin when drawing.
        setPadding(8, 8, 8, 8);
    }

    /**
     * The utility function for the paint creation.
     * @param textSize the size of the text.
     * @param foreground the color of the text.
     * @return the created paint object with the modified attributes. 
     */
    private Paint create(int textSize, int foreground) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(textSize);
        p.setColor(foreground);

        return p;
    }

    /**
     * This function will set the label for the drawing text. 
     * 
     * @param label the text to draw.
     * @param count the counter to draw. Zero will hide the counter on the top. 
     */
    public void setLabelAndCounter(String label, long count) {
        // The size depends on both texts, so a new layout is requested, not just a redraw. A count
        // of zero or less hides the counter.
        counter = count;
        this.label = label;

        // Will refresh the view.
        requestLayout();
        invalidate();
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Helper function to calculate the correct size. 
     * 
     * @param measureSpec desired size from the parent.
     * 
     * @return the suitable width
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the parent's size as is. Otherwise the width is the wider of the
        // counter and label text plus left and right padding, e.g. 30 and 50 px give 50 + 16 = 66,
        // capped by specSize under AT_MOST. No label yet measures as an empty one.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the text
            result =
                Math.max((int) counterPaint.measureText(String.valueOf(counter)) + getPaddingLeft() + getPaddingRight(),
                        (int) labelPaint.measureText(label != null ? label : "") + getPaddingLeft() + getPaddingRight());

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }
    
    /**
     * Helper function to calculate the correct size. 
     * 
     * @param measureSpec desired size from the parent.
     * 
     * @return the suitable height
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        
        // Kept in a field because onDraw places the counter with it, so measuring has to run
        // before drawing.
        ascentCounter = (int) counterPaint.ascent();
        int ascentLabel = (int) labelPaint.ascent();

        // Height is -ascent + descent plus padding, taking the larger of the two paints, e.g.
        // ascent -12 and descent 3 give 15 + 16 = 31.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the text (beware: ascent is a negative number)
            result =
                Math.max((int) (-ascentCounter + counterPaint.descent()) + getPaddingTop() + getPaddingBottom(),
                        (int) (-ascentLabel + labelPaint.descent()) + getPaddingTop() + getPaddingBottom());

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until a label is set, only the image is drawn.
        if (label != null) {
            if (counter > 0) {
                // Right-aligned with twice the right padding as margin, e.g. width 100, padding 8
                // and text width 20 give x = 100 - 16 - 20 = 64.
                int px = (getWidth() - (getPaddingRight() * 2) - (int) counterPaint.measureText(String.valueOf(counter)));

                // The baseline sits 10 px below the top padding plus the ascent height, so the
                // digits begin just under the padding.
                canvas.drawText(String.valueOf(counter), px, getPaddingTop() + 10 - ascentCounter, counterPaint);
            }
            
            // Centered horizontally; the baseline is lifted by the descent so descenders stay
            // above the bottom padding.
            int lx = (getWidth() - (int) labelPaint.measureText(label)) / 2;
            canvas.drawText(label, lx, getHeight() - getPaddingBottom() - labelPaint.descent(), labelPaint);
        }
    }
}
