/*
 * Shows a puzzle image that can be zoomed by pinch or buttons, panned within clamped bounds, and
 * tapped to find differences. Touches go through handleTouch, which feeds the scale detector, pans
 * imageMatrix and reports short taps. handleTap maps each tap into bitmap coordinates, and
 * checkHit asks the Puzzle for a result, records a mark and notifies listeners. Correct marks are
 * painted into a mutable copy of the bitmap, while wrong marks are drawn in view coordinates by
 * onDraw and fade out. A paired view set through setViewUpdateListener receives zoom steps, mark
 * lists and raw touches, so two instances stay in step; onMeasure derives the fit-to-view matrix
 * from the image size that setImageBitmap records.
 */
package com.game.baby_find_the_difference_puzzles.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.game.baby_find_the_difference_puzzles.model.Puzzle;
import com.game.baby_find_the_difference_puzzles.utils.OnDoneListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZoomableImageView extends AppCompatImageView implements ViewUpdateListener {

    private Canvas canvas;
    private Bitmap bitmap;
    private Puzzle level;
    private OnSolvedListener onSolvedListener;
    private List<CorrectMark> correctMarks;
    private List<WrongMark> wrongMarks;
    private ViewUpdateListener viewUpdateListener;

    private float screenSize;
    private float markRadius;

    private float strokeWidth;
    private Paint correctPaint;

    //Zooming
    ScaleGestureDetector scaleDetector;
    /**
     * Scratch buffer for Matrix.getValues; only the translation entries are read from it.
     */
    float[] matrixValues;
    float viewWidth, viewHeight;
    Matrix imageMatrix = new Matrix();

    /**
     * 0 means no touch, 1 one finger down, 2 a second pointer or pinch in progress; only mode 2,
     * or mode 1 while zoomed, lets ACTION_MOVE pan.
     */
    int touchMode = 0;
    /**
     * lastTouch is the reference for each pan delta, while downPoint stays fixed to test for a tap
     * on release.
     */
    PointF lastTouch = new PointF();
    PointF downPoint = new PointF();
    Context context;


    float minScale = 1f;
    float maxScale = 4f;
    /**
     * Zoom relative to the fit-to-view size set in onMeasure; every zoom path keeps it within
     * [minScale, maxScale].
     */
    float currentScale = 1f;

    /**
     * Empty margin on each side when the image is fitted at scale 1, computed in onMeasure.
     */
    float offsetY, offsetX;
    float scaledHeight, scaledWidth;
    /**
     * How far the translation may go negative on each axis: displayed image size minus view size,
     * negative when the image is smaller than the view.
     */
    float maxDragY, maxDragX;
    float imageWidth, imageHeight;

    /**
     * init reads display metrics through context, so context is stored before init runs.
     */
    public ZoomableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        init();
    }

    public void setViewUpdateListener(ViewUpdateListener listener) {
        this.viewUpdateListener = listener;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    private void handleTap(MotionEvent event) {
        Matrix inverse = new Matrix();
        // With the MATRIX scale type this is the matrix currently applied, so its inverse takes
        // view pixels back to bitmap pixels at any zoom or pan.
        getImageMatrix().invert(inverse);
        float[] viewPoint = new float[]{event.getX(), event.getY()};
        // Mapped through the inverse matrix into bitmap coordinates for the puzzle check; viewPoint
        // keeps view coordinates so wrong marks are drawn where the finger was.
        float[] bitmapPoint = new float[]{event.getX(), event.getY()};
        inverse.mapPoints(bitmapPoint);
        checkHit(viewPoint, bitmapPoint);
    }

    /**
     * A fresh Paint per wrong mark, because onDraw lowers each mark's alpha on its own paint to
     * fade it.
     */
    private Paint getWrongCirclePaint() {
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(strokeWidth);
        return circlePaint;
    }

    public void setLevel(Puzzle level) {
        this.level = level;
    }

    private void init() {
        touchMode = 0;
        currentScale = 1;

        int screen_w = context.getResources().getDisplayMetrics().widthPixels;
        int screen_h = context.getResources().getDisplayMetrics().heightPixels;
        screenSize = Math.max(screen_w, screen_h);
        // Sizes scale with the longer screen side: on a 1920 px side markRadius is 50 px and
        // strokeWidth is 10 px.
        markRadius = screenSize * 0.026041666f;

        strokeWidth = screenSize * 0.0052083335f;
        correctMarks = new ArrayList<CorrectMark>();
        wrongMarks = new ArrayList<WrongMark>();

        correctPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        correctPaint.setColor(Color.GREEN);
        correctPaint.setStyle(Paint.Style.STROKE);
        correctPaint.setStrokeCap(Paint.Cap.ROUND);
        correctPaint.setStrokeJoin(Paint.Join.ROUND);
        correctPaint.setStrokeWidth(strokeWidth);

        //Zooming
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // The MATRIX scale type makes the view draw with imageMatrix; onMeasure later replaces
        // this initial translate with the fit-to-view transform.
        imageMatrix = new Matrix();
        imageMatrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ScaleType.MATRIX);

        // Each touch is handled locally, where taps are scored, then forwarded raw to the paired
        // view; returning true keeps the rest of the gesture coming.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event, new TapListener() {
                    @Override
                    public void onTap(MotionEvent event) {
                        handleTap(event);
                    }
                });
                if (viewUpdateListener != null) {
                    viewUpdateListener.onMirroredTouch(event);
                }
                return true;
            }
        });


    }

    /**
     * Halves the scale about the view center with clamping: from 1.5 the result 0.75 is below
     * minScale 1, so localScale becomes 1/1.5 and currentScale becomes 1.
     */
    private void zoomOut() {
        float localScale;
        float preScale = currentScale;
        currentScale = currentScale * 0.5f;
        if (currentScale > maxScale) {
            localScale = maxScale / preScale;
            currentScale = maxScale;
        } else if (currentScale < minScale) {
            localScale = minScale / preScale;
            currentScale = minScale;
        } else {
            localScale = 0.5f;
        }
        constrainMatrix(this.imageMatrix, localScale, getWidth() / 2, getHeight() / 2);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    /**
     * Doubles the scale the same way: from 3 with maxScale 4 the result 6 is clamped, so
     * localScale is 4/3; from 2, reaching exactly 4 still gives factor 2.
     */
    private void zoomIn() {
        float localScale;
        float preScale = currentScale;
        currentScale = currentScale * 2f;
        if (currentScale >= maxScale) {
            localScale = maxScale / preScale;
            currentScale = maxScale;
        } else if (currentScale < minScale) {
            localScale = minScale / preScale;
            currentScale = minScale;
        } else {
            localScale = 2f;
        }
        constrainMatrix(this.imageMatrix, localScale, getWidth() / 2, getHeight() / 2);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    /**
     * Shared by local and mirrored touches; only local ones pass a TapListener, so mirrored events
     * pan and zoom but never score.
     */
    private void handleTouch(MotionEvent event, TapListener tapListener) {
        // Runs first so that onScaleBegin can set touchMode to 2 before the switch below sees this
        // event.
        scaleDetector.onTouchEvent(event);
        // Translation as it stood before this event, used to clamp the pan.
        imageMatrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];

        // Current touch position
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                downPoint.set(lastTouch);
                touchMode = 1;
                break;

            case MotionEvent.ACTION_MOVE:
                // With one finger, panning only happens when zoomed past minScale; during a pinch
                // it always runs.
                if (touchMode == 2 || (touchMode == 1 && currentScale > minScale)) {
                    float deltaX = curr.x - lastTouch.x; // x difference
                    float deltaY = curr.y - lastTouch.y; // y difference
                    // Displayed image size at the current zoom, rounded to whole pixels.
                    float scaleWidth = Math.round(scaledWidth * currentScale); // width after applying current scale
                    float scaleHeight = Math.round(scaledHeight * currentScale); // height after applying current scale

                    //check for perfect fit along x-axis
                    if (scaleWidth < viewWidth) { // image width is less than view Width i.e no dragging along X axis
                        // When the image is narrower than the view, only vertical movement is
                        // allowed, clamped to [-maxDragY, 0].
                        deltaX = 0;
                        if (y + deltaY > 0) // means image along top edge
                            deltaY = -y;
                        else if (y + deltaY < -maxDragY) {
                            deltaY = -(y + maxDragY);
                        }
                    }//perfect fit along y axis
                    else if (scaleHeight < viewHeight) { // image height is less than view Height i.e no dragging along Y axis
                        // Likewise, an image shorter than the view only pans horizontally.
                        deltaY = 0;
                        if (x + deltaX > 0) // means image along left side
                            deltaX = -x;
                        else if (x + deltaX < -maxDragX)
                            deltaX = -(x + maxDragX);
                    } else { //image is larger than the view along both axes
                        // for left and right side
                        if (x + deltaX > 0) // means image along left side
                            deltaX = -x;
                        else if (x + deltaX < -maxDragX)
                            deltaX = -(x + maxDragX);

                        // for top and bottom
                        if (y + deltaY > 0) // means image along top side
                            deltaY = -y;
                        else if (y + deltaY < -maxDragY)
                            deltaY = -(y + maxDragY);
                    }

                    // Each delta has been trimmed so the translation stays within [-maxDrag, 0] on
                    // a draggable axis; for example, x = -100 with deltaX = 150 becomes deltaX =
                    // 100 and lands at 0.
                    imageMatrix.postTranslate(deltaX, deltaY);
                    // Updated only when a pan was applied, so the next delta is measured from
                    // here.
                    lastTouch.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                touchMode = 0;
                // A release within 3 px of the down point on both axes counts as a tap; moving 2
                // px right and 1 px down still scores.
                int dx = (int) Math.abs(curr.x - downPoint.x);
                int dy = (int) Math.abs(curr.y - downPoint.y);
                if (dx < 3 && dy < 3) {
                    if (tapListener != null)
                        tapListener.onTap(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra finger stops panning until a new down event.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // getX reads pointer index 0; resetting lastTouch here makes the next MOVE delta
                // start from that pointer's current position.
                lastTouch.set(event.getX(), event.getY());
                downPoint.set(lastTouch);
                touchMode = 2;
                break;

        }

        // Applied after every event, including scale changes made by ScaleListener, which does not
        // set the matrix itself.
        setImageMatrix(imageMatrix);
        invalidate();
    }

    /**
     * Statuses other than correct or wrong are ignored entirely: no mark is added and no callback
     * fires.
     */
    private void checkHit(float[] viewPoint, float[] bitmapPoint) {
        // bitmapPoint is in bitmap coordinates, matching the puzzle's own coordinates.
        int resultTouch = level.checkTouch(bitmapPoint[0], bitmapPoint[1]);
        if (resultTouch == Puzzle.STATUS_CORRECT || resultTouch == Puzzle.STATUS_WRONG) {
            if (resultTouch == Puzzle.STATUS_CORRECT) {
                // Correct marks keep bitmap coordinates because redrawMarks paints them into the
                // bitmap copy, so they zoom and pan with the image.
                correctMarks.add(new CorrectMark(bitmapPoint[0], bitmapPoint[1], correctPaint));
            } else {
                // Wrong marks keep view coordinates because onDraw paints them over the view.
                wrongMarks.add(new WrongMark(viewPoint[0], viewPoint[1], getWrongCirclePaint()));
                // Each wrong tap costs the level one life.
                level.lives--;
            }

            // Fires after every correct or wrong tap, leaving the outcome to the listener.
            if (onSolvedListener != null)
                onSolvedListener.onSolved();

            // The paired view adopts these same list objects in onMarksChanged, so both views then
            // share one pair of lists.
            if (viewUpdateListener != null)
                viewUpdateListener.onMarksChanged(correctMarks, wrongMarks);
            redrawMarks();
        }
    }

    /**
     * Paints every correct mark into the mutable copy through canvas, then shows that copy;
     * setImageBitmap makes a new copy and canvas, so marks carry into each successive copy. canvas
     * exists only after a bitmap has been set.
     */
    private void redrawMarks() {
        for (CorrectMark correctMark : correctMarks) {
            canvas.drawCircle(correctMark.centerX, correctMark.centerY, markRadius, correctMark.paint);
        }

        setBitmap(bitmap);
    }

    // Applies the scale and, when zooming out, pulls the image back inside the view bounds
    private void constrainMatrix(Matrix matrix, float localScale, float focusX, float focusY) {
        // Computed with currentScale already updated by the caller: viewWidth 1000, offsetX 100
        // and scale 2 give 2000 - 1000 - 400 = 600.
        this.maxDragX = viewWidth * currentScale - viewWidth - (2 * this.offsetX * currentScale);
        this.maxDragY = viewHeight * currentScale - viewHeight - (2 * this.offsetY * currentScale);

        // If the image fits the view on either axis at the new scale, it is scaled about the view
        // center rather than the gesture focus.
        if (scaledWidth * currentScale <= viewWidth || scaledHeight * currentScale <= viewHeight) {
            matrix.postScale(localScale, localScale, viewWidth / 2, viewHeight / 2);
            if (localScale < 1.0F) {
                matrix.getValues(this.matrixValues);
                float transX = this.matrixValues[Matrix.MTRANS_X];
                float transY = this.matrixValues[Matrix.MTRANS_Y];
                if (localScale < 1.0F) {
                    // Only one axis is clamped here: vertical when the width fits, otherwise
                    // horizontal.
                    if (Math.round(this.scaledWidth * this.currentScale) < this.viewWidth) {
                        if (transY < -this.maxDragY) {
                            matrix.postTranslate(0.0F, -(transY + this.maxDragY));
                        } else if (transY > 0.0F) {
                            matrix.postTranslate(0.0F, -transY);
                        }
                    } else if (transX < -this.maxDragX) {
                        matrix.postTranslate(-(transX + this.maxDragX), 0.0F);
                    } else if (transX > 0.0F) {
                        matrix.postTranslate(-transX, 0.0F);
                    }
                }
            }
        } else {
            // Larger than the view on both axes: scale about the focus point and, when zooming
            // out, clamp both translations into [-maxDrag, 0].
            matrix.postScale(localScale, localScale, focusX, focusY);
            matrix.getValues(this.matrixValues);
            float transX = this.matrixValues[Matrix.MTRANS_X];
            float transY = this.matrixValues[Matrix.MTRANS_Y];
            if (localScale < 1.0F) {
                if (transX < -maxDragX) {
                    matrix.postTranslate(-(transX + maxDragX), 0);
                } else if (transX > 0) {
                    matrix.postTranslate(-transX, 0);
                }
                if (transY < -maxDragY) {
                    matrix.postTranslate(0, -(transY + maxDragY));
                } else if (transY > 0) {
                    matrix.postTranslate(0, -transY);
                }
            }
        }
    }

    /**
     * Applies the zoom without notifying back, so a mirrored zoom does not echo between the two
     * views.
     */
    @Override
    public void onZoomOut() {
        zoomOut();
    }

    @Override
    public void onZoomIn() {
        zoomIn();
    }


    /**
     * Adopts the sender's lists by reference and repaints the correct marks; a bitmap must already
     * be set.
     */
    @Override
    public void onMarksChanged(List<CorrectMark> correctMarks, List<WrongMark> wrongMarks) {
        this.correctMarks = correctMarks;
        this.wrongMarks = wrongMarks;
        redrawMarks();
    }

    /**
     * Replays the partner's touch without tap scoring, then fires onSolved for every forwarded
     * event.
     */
    @Override
    public void onMirroredTouch(MotionEvent event) {
        handleTouch(event, null);
        if (onSolvedListener != null)
            onSolvedListener.onSolved();
    }

    /**
     * A found difference in bitmap coordinates; the constructor always overwrites the -1 defaults.
     */
    public class CorrectMark {
        float centerX = -1;
        float centerY = -1;

        Paint paint;

        CorrectMark(float centerX, float centerY, Paint paint) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.paint = paint;
        }
    }

    /**
     * A missed tap in view coordinates; onDraw lowers its paint's alpha to fade it.
     */
    public class WrongMark {
        float centerX = -1;
        float centerY = -1;

        Paint paint;

        WrongMark(float centerX, float centerY, Paint paint) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.paint = paint;
        }
    }

    /**
     * Clears the marks and recycles the private copy; super.setImageBitmap is called because the
     * override would call getWidth on null.
     */
    public void release() {
        correctMarks.clear();
        wrongMarks.clear();
        super.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Zooms here, then has the paired view apply the same step through onZoomOut.
     */
    public void zoomOutAndNotify() {
        zoomOut();
        if (viewUpdateListener != null) viewUpdateListener.onZoomOut();
    }

    public void zoomInAndNotify() {
        zoomIn();
        if (viewUpdateListener != null) viewUpdateListener.onZoomIn();
    }

    /**
     * Fits the image centered: a 1000x800 view and a 500x500 image give scale min(2, 1.6) = 1.6,
     * an 800x800 image, offsetX 100 and offsetY 0. Any earlier zoom or pan is discarded and
     * currentScale returns to 1.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        imageMatrix.setScale(scale, scale);
        setImageMatrix(imageMatrix);
        currentScale = 1f;

        offsetY = (viewHeight - (scale * imageHeight)) / 2;
        offsetX = (viewWidth - (scale * imageWidth)) / 2;

        imageMatrix.postTranslate(offsetX, offsetY);

        // Equals the fitted image size, for example 1000 - 2 * 100 = 800.
        scaledWidth = viewWidth - 2 * offsetX;
        scaledHeight = viewHeight - 2 * offsetY;

        // At scale 1 these are zero or negative, such as -200 horizontally in the example above.
        maxDragX = (viewWidth * currentScale - viewWidth) - (2 * offsetX * currentScale);
        maxDragY = (viewHeight * currentScale - viewHeight) - (2 * offsetY * currentScale);

        setImageMatrix(imageMatrix);
    }

    /**
     * init builds new lists, paints, matrix and touch listener, and release leaves no bitmap set.
     */
    public void reset() {
        release();
        init();
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Records the size for onMeasure and keeps a mutable ARGB_8888 copy with its own canvas for
     * painting marks, while the view displays bm itself; bm must not be null.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        invalidate();
    }

    /**
     * Wrong marks fade by one alpha step per frame and are dropped once alpha falls below 10,
     * which from red's full alpha of 255 takes 246 frames. The radius of 50 grows with
     * currentScale, but the center stays in view coordinates.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (wrongMarks.size() > 0) {
            Iterator<WrongMark> iterator = wrongMarks.iterator();

            while (iterator.hasNext()) {
                WrongMark mark = iterator.next();
                int alpha = mark.paint.getAlpha();
                canvas.drawCircle(mark.centerX, mark.centerY, 50 * currentScale, mark.paint);

                mark.paint.setAlpha(alpha - 1);
                if (mark.paint.getAlpha() < 10) {
                    iterator.remove();
                }
            }

            // Keeps requesting frames while any wrong mark is still fading.
            invalidate();
        }
    }

    public void setOnSolvedListener(OnSolvedListener onSolvedListener) {
        this.onSolvedListener = onSolvedListener;
    }

    /**
     * A scale already past the new limit is not reduced here.
     */
    public void setMaxZoom(float x) {
        maxScale = x;
    }

    /**
     * Pinch zoom: onScaleBegin marks a pinch so ACTION_MOVE may pan, and onScale multiplies
     * currentScale by the frame's factor, clamps it and passes the effective factor to
     * constrainMatrix.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float localScale = detector.getScaleFactor();
            float preScale = currentScale;

            currentScale *= localScale;
            // At 3.8 with factor 1.1, the product 4.18 is clamped and localScale becomes 4/3.8.
            if (currentScale > maxScale) {
                currentScale = maxScale;
                localScale = maxScale / preScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                localScale = minScale / preScale;
            }

            constrainMatrix(imageMatrix, localScale, detector.getFocusX(), detector.getFocusY());

            return true;
        }
    }

    /**
     * nextHint gives a bitmap point, with -1 meaning none is left; a hint is scored like a tap at
     * that point, and onDone runs only when a hint existed.
     */
    public void showHint(OnDoneListener onDoneListener) {
        float[] nextHint = level.nextHint();
        if (nextHint[0] != -1 && nextHint[1] != -1) {
            float[] viewPoint = new float[]{-1, -1};
            checkHit(viewPoint, nextHint);
            if (onDoneListener != null)
                onDoneListener.onDone();
        }
    }

    /**
     * Receives release events that handleTouch judged to be taps.
     */
    interface TapListener {
        void onTap(MotionEvent event);
    }


}
