/*
 * Draws one central bitmap inside a stroked circle, with the bitmaps of a list spaced evenly on a
 * ring around it. Each ring bitmap is framed by a smaller stroked circle and joined to the centre
 * by a line. Radii and spacing come from XML attributes, or from the field defaults when an
 * attribute is missing. setImgs supplies the bitmaps and requests a redraw. Nothing is drawn until
 * a centre bitmap has been set, which only the two-argument setImgs does.
 */
package com.share.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.share.R;

import java.util.ArrayList;

/**
 * 参与用户头像显示
 */
public class UserPartakeView extends View {

    Paint paint = new Paint();

    private ArrayList<Bitmap> mIcons;
    private Bitmap mIcon;

    //参与用户个数
    private int minCircleCount = 3;
    //大圆半径
    private int bigRadius = 100;
    //小圆半径
    private int minRadius = 70;
    //两圆直径距离
    private int distance = 120;
    //大圆的距离
    private int bigCircle = bigRadius + minRadius + distance;

    private int centerX,centerY;

    public UserPartakeView(Context context) {
        this(context,null);
    }

    public UserPartakeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserPartakeView (Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A missing attribute keeps the field default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.userPartakeView);
        bigRadius = typedArray.getDimensionPixelSize(R.styleable.userPartakeView_bigRadius, bigRadius);
        minRadius = typedArray.getDimensionPixelSize(R.styleable.userPartakeView_minRadius, minRadius);
        distance  = typedArray.getDimensionPixelSize(R.styleable.userPartakeView_distance, distance);
        typedArray.recycle();

        // Recomputed here because the field initializer ran with the default sizes, before the
        // attributes were read. With the defaults, 100 + 70 + 120 puts each small circle's centre
        // 290 px from the view centre.
        bigCircle = bigRadius + minRadius + distance;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    /**
     * 设置头像
     * @param icon
     * @param icons
     */
    public void setImgs(Bitmap icon, ArrayList<Bitmap> icons) {
        mIcon  = icon;
        mIcons = icons;
        // The loop in onDraw runs once per list entry, so the count must match the list size or
        // get(i) would run past the end.
        this.minCircleCount = mIcons.size();
        invalidate();
    }

    public void setImgs( ArrayList<Bitmap> icons) {
        mIcons = icons;
        this.minCircleCount = mIcons.size();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The one-argument setImgs leaves mIcon unchanged, so calling only that overload keeps the
        // view blank.
        if(mIcon == null) return;

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        centerX = getWidth()/2;
        centerY = getHeight()/2;

        paint.setColor(getResources().getColor(R.color.colorButton));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);

        for(int i=0 ; i<minCircleCount ; i++){
            canvas.save();
            Matrix matrix = getMatrix();
            matrix.reset();
            // Each icon is rotated 360/count * i degrees about the centre. With 3 icons the angles
            // are 0, 120 and 240.
            matrix.postRotate( ( 360.0F / minCircleCount * i) , centerX , centerY  );
            // The unrotated point lies straight above the centre at distance bigCircle, so icon 0
            // always sits at the top.
            float[] mapX = {centerX , (centerY - ( bigCircle ) )};
            matrix.mapPoints(mapX);

            canvas.drawCircle(mapX[0] , mapX[1] ,  minRadius  , paint);
            canvas.drawLine(centerX , centerY , mapX[0] , mapX[1] , paint);

            Bitmap mB = mIcons.get(i);

            // This square has side 2 * minRadius and is centred on the mapped point, so the bitmap
            // is scaled into the small circle's bounding box.
            RectF rectf = new RectF();
            rectf.left = mapX[0] - minRadius;
            rectf.right = rectf.left + minRadius * 2;
            rectf.top = mapX[1] - minRadius;
            rectf.bottom = rectf.top + minRadius * 2;

            canvas.drawBitmap(mB , null , rectf , paint);

            canvas.restore();
        }

        // The centre circle and bitmap are drawn after the loop so that they cover the inner ends
        // of the lines.
        canvas.drawCircle( centerX , centerY, bigRadius, paint );

        RectF rectf = new RectF();
        rectf.left = centerX   - bigRadius;
        rectf.right = rectf.left + bigRadius * 2;
        rectf.top = centerY - bigRadius;
        rectf.bottom = rectf.top + bigRadius * 2;

        canvas.drawBitmap(mIcon , null , rectf , paint);
    }
}
