package com.example.fpisti35.msmas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

/**
 * Draws a fixed target, made of three black rings and a cross at the centre of a width-by-height
 * area, plus one blue circle at (mX, mY). Those coordinates are public fields that callers can
 * change.
 */
public class CircleView extends View {
    private final Paint mPaint = new Paint();
    private final Paint mBackground = new Paint();
    public float mX;
    public float mY;
    private final  int mW;
    private final int mH;

    public CircleView(Context context,int width,int height, float x, float y) {
        super(context);
        mX = x;
        mY = y;
        mW = width;
        mH = height;
        mPaint.setColor(Color.BLUE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths scale with width; at 1080 px the blue stroke is 3.78 px and the black
        // stroke is 3.24 px.
        mPaint.setStrokeWidth(Float.valueOf(String.valueOf(width*0.0035)));
        mBackground.setColor(Color.BLACK);
        mBackground.setAntiAlias(true);
        mBackground.setStyle(Paint.Style.STROKE);
        mBackground.setStrokeWidth(Float.valueOf(String.valueOf(width*0.003)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division sets the geometry. For 1080 by 1920 the centre is (540, 960), the ring
        // radii are 180, 120 and 72, and both cross arms reach 216 from the centre, because the
        // vertical arm also uses mW.
        canvas.drawCircle(mW/2,mH/2,mW/6, mBackground);
        canvas.drawCircle(mW/2,mH/2,mW/9, mBackground);
        canvas.drawCircle(mW/2,mH/2,mW/15, mBackground);
        canvas.drawLine(mW/2-mW/5,mH/2,mW/2+mW/5,mH/2, mBackground);
        canvas.drawLine(mW/2,mH/2-mW/5,mW/2,mH/2+mW/5, mBackground);
        // The moving circle's radius of mW/5 equals the cross half-length, so a centred circle
        // touches the ends of both arms.
        canvas.drawCircle(mX, mY, mW/5, mPaint);
        Log.d (" Center x",String.valueOf(mW/2));
        Log.d (" Center y",String.valueOf(mH/2));
    }
}
