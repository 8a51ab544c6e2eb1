/*
 * Shows an image through an explicit image matrix that the user can drag with one finger and
 * pinch-zoom with two. On each touch event, applyGesture rebuilds drawMatrix from a snapshot taken
 * when the gesture began. fitToView then clamps it into the view and records the result in
 * fitMatrix, and only after that is it applied. updateMatrix combines that clamp with centerImage,
 * which resets the translation and scales an oversized image down; it runs on the first layout and
 * after each image change. rotateWhenLaidOut waits for one global layout, swaps the view's width
 * and height, rotates it and then refits the image.
 */
package kr.co.obbelix.disclink.platinum.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import kr.co.obbelix.disclink.platinum.HLDS;

public class PinchZoomImageView extends AppCompatImageView implements View.OnTouchListener {
    /**
     * The matrix actually applied to the image; every gesture edits this one.
     */
    private Matrix drawMatrix =new Matrix();
    /**
     * Copy of drawMatrix taken when a finger goes down, so each move is applied to it from scratch
     * rather than added to the previous move.
     */
    private Matrix savedMatrix=new Matrix();
    /**
     * Result of the last fitToView pass, used to roll back a zoom that goes past the limit.
     */
    private Matrix fitMatrix =new Matrix();

    // We can be in one of these 3 states
    private int touchMode=0;
    /**
     * Values for touchMode: NONE ignores moves, DRAG pans and ZOOM pinch-scales.
     */
    private static final int NONE=0;
    private static final int DRAG=1;
    private static final int ZOOM=2;
    // Remember some things for zooming
    private PointF startPoint =new PointF();
    /**
     * Pinch centre captured when the second finger goes down, kept as the fixed scale pivot for
     * the whole pinch.
     */
    private PointF midPoint =new PointF();
    /**
     * Finger spacing at pinch start; each move scales by the current spacing divided by this.
     */
    private float oldDistance=1f;

    /**
     * Lets onLayout refit only on the first layout after construction or an image change, so later
     * layouts keep the user's zoom and pan.
     */
    private boolean initialFitDone = false;

    public PinchZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener (this);
        // setImageMatrix only affects drawing when the scale type is MATRIX.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Clamps a gesture-edited matrix in place, reading only scale (indices 0 and 4) and
     * translation (2 and 5), then writes it back and records it in fitMatrix. Translation is
     * bounded so an image larger than the view leaves no gap at an edge; for example, view width
     * 1000 and display width 1500 allow x from -500 to 0. A scale above 10 reverts to the last
     * fitted scale and offset, and any axis smaller than the view is centred.
     */
    private void fitToView(Matrix matrix, ImageView view) {
        float [] values=new float [9];
        matrix.getValues(values);
        float [] fit=new float [9];
        fitMatrix.getValues(fit);
        int viewWidth =view.getWidth();
        int viewHeight =view.getHeight();

        Drawable drawable = view.getDrawable();
        if (drawable == null)
            return;

        int drawableWidth =drawable.getIntrinsicWidth();
        int drawableHeight =drawable.getIntrinsicHeight();
        int displayWidth =(int)(drawableWidth *values[0]);
        int displayHeight =(int)(drawableHeight *values[4]);

        // For an image narrower than the view, these bounds push the offset positive and the next
        // checks pin it to 0; the centring step below then replaces it.
        if (values[2]<(viewWidth - displayWidth))
            values[2]=viewWidth - displayWidth;
        if (values[5]<(viewHeight - displayHeight))
            values[5]=viewHeight - displayHeight;
        if (values[2]>0)
            values[2]=0;
        if (values[5]>0)
            values[5]=0;

        // Zoomed in too far: restore the last fitted matrix
        if (values[0]>10|| values[4]>10) {
            values[0]=fit[0];
            values[4]=fit[4];
            values[2]=fit[2];
            values[5]=fit[5];
        }

        // Image no larger than the view: never shrink it below its natural size
        if (drawableWidth <=viewWidth && drawableHeight <=viewHeight) {
            // An image whose natural size fits the view cannot be pinched below scale 1.
            if (values[0] <1)
                values[0]=1;
            if (values[4] <1)
                values[4]=1;
        }
        // Image shrunk inside the view: fit it to the view again
        else if (displayWidth<viewWidth && displayHeight<viewHeight) {
            // 가로, 세로 사진이면 가로, 세로를 꽉채우고, 정사각형 이면 가로 기준으로....
            boolean isPort = drawableWidth<drawableHeight?true:false;
            if(!isPort){    // 가로 사진 일때
                values[0] = values[4] = viewWidth / (float)drawableWidth;
            }
            if(isPort){
                values[0] = values[4] = viewHeight / (float)drawableHeight;
            }

            int imageWidth = (int) (drawableWidth *values[0]);
            int imageHeight = (int) (drawableHeight *values[4]);

            // Example: a 1000x400 view with a 2000x1000 landscape image first gets 0.5, which
            // makes it 500 tall, so the height check lowers the scale to 0.4 for 800x400.
            if(imageWidth > viewWidth){
                values[0] = values[4] = viewWidth / (float)drawableWidth;
            }

            if(imageHeight > viewHeight){
                values[0] = values[4] = viewHeight / (float)drawableHeight;
            }
        }

        // Center the image
        int imageWidth = (int) (drawableWidth *values[0]);
        int imageHeight = (int) (drawableHeight *values[4]);
        // Centring uses the final scale, so for any axis smaller than the view it overrides the
        // clamped offset; width 1000 with an 800-wide image gives x = 500 - 400 = 100.
        if(imageWidth < viewWidth){
            values[2] = (viewWidth/2f) - (imageWidth/2f);   // x 축 중심 정렬...
        }
        if(imageHeight < viewHeight){
            values[5] = (viewHeight/2f) - (imageHeight/2f);   // y 축 중심 정렬...
        }
        matrix.setValues(values);
        // Only clamped results are stored, so the over-zoom rollback returns to the last state
        // that passed these checks.
        fitMatrix.set(matrix);
    }

    /** Determine the space between the first two fingers */
    private double spacing(MotionEvent event) {
        // Pointers 0 and 1 exist here because this is only called when a second pointer goes down
        // or while in ZOOM, and any pointer going up ends ZOOM.
        float x=event.getX(0)-event.getX(1);
        float y=event.getY(0)-event.getY(1);
        return Math.sqrt(x*x+y*y);
    }

    /** Calculate the mid point of the first two fingers */
    private void setMidPoint(PointF point, MotionEvent event) {
        float x=event.getX(0)+event.getX(1);
        float y=event.getY(0)+event.getY(1);
        point.set(x/2, y/2);
    }

    /**
     * fitToView clamps first, then centerImage resets the translation and shrinks an oversized
     * image, giving the centred start state; fitMatrix keeps fitToView's result, not
     * centerImage's.
     */
    protected void updateMatrix() {
        fitToView(drawMatrix,this);
        setImageMatrix(drawMatrix);
        centerImage();
    }

    /**
     * Defers the rotation until a global layout has given the view its measured size; the listener
     * removes itself so it runs only once.
     */
    public void rotateWhenLaidOut(final float rotation) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                applyRotation(rotation);
            }
        });
    }

    private void applyRotation(float rotation) {
        HLDS.log("feel1", "PicRot : "+rotation + " DevRot1 : " + getRotation());
        // Store current dimensions...
        int originalWidth = getWidth();
        int originalHeight = getHeight();

        // Swap width and height so the rotated view keeps its footprint
        ViewGroup.LayoutParams params = getLayoutParams();
        // For example, a 1080x1920 view is relaid out as 1920x1080.
        params.width = originalHeight;
        params.height = originalWidth;

        setLayoutParams(params);
        HLDS.log("feel2", "PicRot : "+rotation + " DevRot2 : " + getRotation());

        setRotation(rotation);

        HLDS.log("feel2", "PicRot : "+rotation + " DevRot3 : " + getRotation());


        // The subtraction and halving are integer math, done before the float conversion. For 1080
        // wide by 1920 tall this gives -420 and 420, moving the centre of the new 1920x1080 box
        // from (960,540) to (540,960), the centre of the old footprint, since rotation pivots on
        // the view's centre by default.
        float widthDiff = (originalWidth - originalHeight) / 2;
        float heightDiff = (originalHeight - originalWidth) / 2;

        setTranslationX(widthDiff);
        setTranslationY(heightDiff);

        // Refits the image on a later UI-thread pass instead of inside this call; the view is made
        // visible only after that refit.
        post(new Runnable() {
            @Override
            public void run() {
                updateMatrix();
                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds drawMatrix from its current scale with zero translation. An image larger than the
     * view on either axis is fitted by the width ratio for landscape or square images and by the
     * height ratio for portrait ones, then by the other ratio if that overflows. An image that
     * fits keeps whatever scale drawMatrix already had, and each axis smaller than the view is
     * centred. fitMatrix is not updated.
     */
    public void centerImage() {
        float [] values=new float [9];
        drawMatrix.getValues(values);
        int viewWidth =getWidth();
        int viewHeight =getHeight();

        Drawable drawable = getDrawable();
        if (drawable == null)
            return;

        int drawableWidth =drawable.getIntrinsicWidth();
        int drawableHeight =drawable.getIntrinsicHeight();

        values[2]=0;
        values[5]=0;

        // Image larger than the view: scale it down to fit
        if (drawableWidth >viewWidth|| drawableHeight >viewHeight) {
            boolean isPort = drawableWidth<drawableHeight?true:false;
            if(!isPort){    // 가로 사진 일때
                values[0] = values[4] = viewWidth / (float)drawableWidth;
            }
            if(isPort){
                values[0] = values[4] = viewHeight / (float)drawableHeight;
            }

            int imageWidth = (int) (drawableWidth *values[0]);
            int imageHeight = (int) (drawableHeight *values[4]);

            if(imageWidth > viewWidth){
               values[0] = values[4] = viewWidth / (float)drawableWidth;
            }

            if(imageHeight > viewHeight){
                values[0] = values[4] = viewHeight / (float)drawableHeight;
            }
        }

        // Center the image
        int imageWidth = (int) (drawableWidth *values[0]);
        int imageHeight = (int) (drawableHeight *values[4]);
        if(imageWidth < viewWidth){
            values[2] = (viewWidth/2f) - (imageWidth/2f);   // x 축 중심 정렬...
        }
        if(imageHeight < viewHeight){
            values[5] = (viewHeight/2f) - (imageHeight/2f);   // y 축 중심 정렬...
        }

        // Applied here directly, so calling this on its own also redraws.
        drawMatrix.setValues(values);
        setImageMatrix(drawMatrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getWidth and getHeight are zero before the first layout, so this pass redoes the fit
        // with real dimensions.
        if (!initialFitDone) {
            updateMatrix();
            initialFitDone = true;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView img = (ImageView) view;
        applyGesture(event);
        // Clamping runs on every event, including ones applyGesture ignores, so drawMatrix is
        // bounded before each touch-driven redraw.
        fitToView(drawMatrix,img);
        img.setImageMatrix(drawMatrix);
        // Returning false also leaves the event to the view's own onTouchEvent.
        return false;
    }

    /**
     * Each move resets drawMatrix to savedMatrix and applies the total change since the gesture
     * began, so rounding does not build up across events.
     */
    private void applyGesture(MotionEvent event){
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(drawMatrix);
                startPoint.set(event.getX(),event.getY());
                touchMode=DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers 10 pixels apart or closer do not start a pinch, which keeps oldDistance
                // away from zero as a divisor; the mode then stays as it was.
                oldDistance=(float)spacing(event);
                if (oldDistance>10f) {
                    savedMatrix.set(drawMatrix);
                    setMidPoint(midPoint,event);
                    touchMode=ZOOM;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting ends the gesture, and the remaining finger does not pan until
                // the next down event.
                touchMode=NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode==DRAG) {
                    drawMatrix.set(savedMatrix);
                    drawMatrix.postTranslate(
                            event.getX()-startPoint.x,
                            event.getY()-startPoint.y);
                }
                else if (touchMode==ZOOM) {
                    float newDistance=(float)spacing(event);
                    if (newDistance>10f) {
                        drawMatrix.set(savedMatrix);
                        // Example: fingers 200 pixels apart at the start and 300 now give a scale
                        // of 1.5 about midPoint.
                        float scale=newDistance/oldDistance;
                        drawMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Each image setter clears the flag and refits at once, and the next layout refits again
        // with the current dimensions.
        initialFitDone = false;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initialFitDone = false;
        updateMatrix();
    }

    @Override
    public void setImageResource(int resourceId) {
        super.setImageResource(resourceId);
        initialFitDone = false;
        updateMatrix();
    }


}
