// Stand-in for me.dm7.barcodescanner.core.ViewFinderView (served as an AAR only): called members only.
// Draws the square frame the code is aimed into.
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ViewFinderView extends View implements IViewFinder {
    private final Paint borderPaint = new Paint();

    public ViewFinderView(Context context) {
        super(context);
        borderPaint.setColor(Color.GREEN);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);
    }

    /**
     * Draws a frame only, without the mask or laser line the library's view draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) * 3 / 4;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, borderPaint);
    }
}
