/*
 * Shows a bitmap turned 90 degrees, fitted and centred in the view, and lets the user pinch to
 * zoom between minScale and maxScale and drag the zoomed image with its edges kept inside the
 * view. All placement lives in one Matrix applied to the ImageView: onMeasure rebuilds it to the
 * fitted, centred state, ScaleListener.onScale scales it, and the touch listener translates it.
 * These share currentScale, touchMode, the offsets and the maxScroll bounds. The bitmap size from
 * setImageBitmap and a measure pass must therefore both come before gestures get meaningful
 * limits. A touch that travels under 3 pixels becomes a click.
 */
package com.lanlazo.mccplugin.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class MitekCustomZoomableImageView extends ImageView {
    Context context;
    /**
     * Half the empty space left around the fitted image on each axis, set in onMeasure and used to
     * shrink the scroll limits.
     */
    float offsetX, offsetY;
    /**
     * contentWidth and contentHeight are the fitted image size at scale 1. maxScrollX and
     * maxScrollY are how far the translation may go below 0 on each axis.
     */
    float viewWidth, viewHeight, maxScrollX, maxScrollY, contentWidth, contentHeight, imageWidth, imageHeight;
    ScaleGestureDetector scaleDetector;
    Matrix imageMatrix = new Matrix();
    // 0 = idle, 1 = dragging, 2 = zooming
    int touchMode = 0;
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    /**
     * Scales are relative to the fitted size, so 1 means the whole image is visible.
     */
    float minScale = 1f;
    float maxScale = 4f;
    float currentScale = 1f;
    float[] matrixValues;

    public MitekCustomZoomableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        super.setClickable(true);

        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        imageMatrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so onScaleBegin can set touchMode to 2
                // before the switch below reads it.
                scaleDetector.onTouchEvent(event);
                imageMatrix.getValues(matrixValues);
                // The current translation in view pixels, read before this event moves the matrix;
                // the clamps below compare against it.
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 1;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A one-finger drag only pans once zoomed in beyond minScale, while motion
                        // during a pinch always pans.
                        if (touchMode == 2 || (touchMode == 1 && currentScale > minScale)) {
                            float deltaX = curr.x - lastTouch.x;
                            float deltaY = curr.y - lastTouch.y;
                            float fixTransX = Math.round(contentWidth * currentScale);
                            float fixTransY = Math.round(contentHeight * currentScale);

                            // If the zoomed width is still narrower than the view, only vertical
                            // panning happens, and if the height is shorter, only horizontal. Each
                            // panned axis keeps its translation in [-maxScroll, 0]. With
                            // maxScrollY 100, y -80 and deltaY -40, y+deltaY is -120, so deltaY
                            // becomes -20 and y stops at -100.
                            if (fixTransX < viewWidth) {
                                deltaX = 0;
                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -maxScrollY) {
                                    deltaY = -(y + maxScrollY);
                                }
                            } else if (fixTransY < viewHeight) {
                                deltaY = 0;
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -maxScrollX) {
                                    deltaX = -(x + maxScrollX);
                                }
                            } else {
                                if (x + deltaX > 0) {
                                    deltaX = -x;
                                } else if (x + deltaX < -maxScrollX) {
                                    deltaX = -(x + maxScrollX);
                                }

                                if (y + deltaY > 0) {
                                    deltaY = -y;
                                } else if (y + deltaY < -maxScrollY) {
                                    deltaY = -(y + maxScrollY);
                                }
                            }
                            imageMatrix.postTranslate(deltaX, deltaY);
                            lastTouch.set(curr.x, curr.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        // Truncation makes 2.9 pixels count as 2, and only travel under 3 on both
                        // axes counts as a tap.
                        int xDiff = (int) Math.abs(curr.x - startTouch.x);
                        int yDiff = (int) Math.abs(curr.y - startTouch.y);
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;

                    // Lifting one of two fingers stops panning until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // getX() with no index gives the position of pointer 0.
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 2;
                        break;
                }
                setImageMatrix(imageMatrix);
                invalidate();
                // Returning true consumes every event, so the view's own onTouchEvent never runs
                // and clicks come only from performClick above.
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // A 1000x2000 view and a 500x500 image give a fit scale of min(2, 4) = 2. setScale
        // replaces the whole matrix, so each measure discards any zoom, pan or the constructor's
        // translate.
        float scale = Math.min(viewWidth / (float) imageWidth, viewHeight / (float) imageHeight);
        imageMatrix.setScale(scale, scale);
        setImageMatrix(imageMatrix);

        currentScale = 1f;
        // In the example, the scaled image is 1000x1000, so offsetY is 500 and offsetX is 0, which
        // centres it.
        offsetY = viewHeight - (scale * imageHeight);
        offsetX = viewWidth - (scale * imageWidth);
        offsetY = offsetY / 2;
        offsetX = offsetX / 2;
        imageMatrix.postTranslate(offsetX, offsetY);

        contentWidth = viewWidth - (2 * offsetX);
        contentHeight = viewHeight - (2 * offsetY);
        // This reduces to contentWidth*currentScale - viewWidth, which at scale 1 is -2*offsetX;
        // in the example maxScrollX is 0 and maxScrollY is -1000.
        maxScrollX = viewWidth * currentScale - viewWidth - (2 * offsetX * currentScale);
        maxScrollY = viewHeight * currentScale - viewHeight - (2 * offsetY * currentScale);
        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // A 400x300 bitmap becomes 300x400 here, and onMeasure fits those swapped sizes.
        matrix.postRotate(90);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        super.setImageBitmap(rotatedBitmap);
        imageWidth = rotatedBitmap.getWidth();
        imageHeight = rotatedBitmap.getHeight();
    }

    public void setMaxZoom(float maxZoom) { maxScale = maxZoom; }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            float originalScale = currentScale;
            float deltaScale = detector.getScaleFactor();
            // Clamping resets deltaScale so the matrix lands exactly on the limit. A currentScale
            // of 3.5 and a factor of 1.2 give 4.2, which is cut to 4 with deltaScale 4/3.5, about
            // 1.14.
            currentScale *= deltaScale;

            if (currentScale > maxScale) {
                currentScale = maxScale;
                deltaScale = maxScale / originalScale;
            }
            else if (currentScale < minScale) {
                currentScale = minScale;
                deltaScale = minScale / originalScale;
            }

            // The bounds follow the new scale before the clamps below use them.
            maxScrollX = viewWidth * currentScale - viewWidth - (2 * offsetX * currentScale);
            maxScrollY = viewHeight * currentScale - viewHeight - (2 * offsetY * currentScale);

            // While the image still fits the view on at least one axis, it scales about the view
            // centre. When shrinking, one axis is then pulled back into bounds: vertical if the
            // width fits, horizontal otherwise.
            if (contentWidth * currentScale <= viewWidth || contentHeight * currentScale <= viewHeight) {
                imageMatrix.postScale(deltaScale, deltaScale, viewWidth / 2, viewHeight / 2);
                if (deltaScale < 1) {
                    imageMatrix.getValues(matrixValues);
                    // Indices 2 and 5 are Matrix.MTRANS_X and Matrix.MTRANS_Y.
                    float x = matrixValues[2];
                    float y = matrixValues[5];
                    if (deltaScale < 1) {
                        float fixTransX = Math.round(contentWidth * currentScale);
                        if (fixTransX < viewWidth) {
                            if (y < -maxScrollY) imageMatrix.postTranslate(0, -(y + maxScrollY));
                            else if (y > 0) imageMatrix.postTranslate(0, -y);
                        } else {
                            if (x < -maxScrollX) imageMatrix.postTranslate(-(x + maxScrollX), 0);
                            else if (x > 0) imageMatrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                // Once the image overflows both axes, it scales about the pinch focus, and
                // shrinking re-clamps both translations into [-maxScroll, 0].
                imageMatrix.postScale(deltaScale, deltaScale, detector.getFocusX(), detector.getFocusY());
                imageMatrix.getValues(matrixValues);
                float x = matrixValues[2];
                float y = matrixValues[5];
                if (deltaScale < 1) {
                    if (x < -maxScrollX) imageMatrix.postTranslate(-(x + maxScrollX), 0);
                    else if (x > 0) imageMatrix.postTranslate(-x, 0);
                    if (y < -maxScrollY) imageMatrix.postTranslate(0, -(y + maxScrollY));
                    else if (y > 0) imageMatrix.postTranslate(0, -y);
                }
            }
            return true;
        }

        @Override
        public final boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marks a pinch, so ACTION_MOVE pans even at minScale.
            touchMode = 2;
            return true;
        }
    }
}
