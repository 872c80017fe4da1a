/*
 * Progress bar that paints its progress as white text over the bar. setProgress builds the text
 * before handing the value to the superclass. onDraw then draws that text near the left edge,
 * vertically centred. Values up to 100000 are shown as value/max, and larger ones as the bare
 * value.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class NewProgressBar extends ProgressBar
{

    private Paint mPaint;

    /**
     * onDraw reads this string's length, so setProgress must run before the first draw.
     */
    private String text;
    
    private int max;
    
    private int lastProgress;
    
    private Handler handler;

    private int mwidth = 0, mheight = 0;

    public NewProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initText();
    }

    public NewProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initText();
    }

    public NewProgressBar(Context context)
    {
        super(context);
        initText();
    }

    @Override
    public synchronized void setMax(int max)
    {
        // The max is kept in a field as well as passed to the superclass.
        this.max = max;
        super.setMax(max);
    }

    private void initText()
    {
        this.mPaint = new Paint();
        this.mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(20);
    }

    private void setText(int progress)
    {
        // For example, 150000 shows as "150000", and 500 with max 1000 shows as "500/1000".
        if(progress > 100000)
        {
            this.text = progress + "";
        }
        else if(progress < 100000 || progress == 100000)
        {
            this.text = progress + "/" + getMax();
        }
        
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Rect rect = new Rect();
        this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        int x =  rect.left + 15;
        // Text bounds are relative to the baseline, so subtracting their centre Y from half the
        // view height puts the text's middle on the view's middle line.
        int y =  getHeight() / 2 - rect.centerY();
        canvas.drawText(this.text, x, y, this.mPaint);
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        // The text is updated before super.setProgress, which triggers the redraw that paints it.
        setText(progress);
        super.setProgress(progress);
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
}
