/*
 * Shows an image through two matrices: baseMatrix fits the drawable centered in the view, and
 * zoomMatrix holds the user's pinch and drag on top of that fit. applyMatrix combines them into
 * the image matrix. Touches go to both a scale detector and a gesture detector, and a new drawable
 * or a new size resets both matrices and the zoom.
 */
package com.obdera.chinaacc.bank.caishui.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的ImageView，单击时回调PhotoViewAttacher.OnPhotoTapListener
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;

	private Matrix baseMatrix;
	private Matrix zoomMatrix;
	private float zoom = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseMatrix = new Matrix();
		zoomMatrix = new Matrix();
		// MATRIX scale type is needed because the image matrix is used for drawing only in that
		// mode.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The target zoom is clamped to 1..3 and the applied factor is recomputed from it:
				// at zoom 2.5 with factor 1.5 the target 3.75 becomes 3, so the factor applied is
				// 1.2.
				float next = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
				factor = next / zoom;
				zoom = next;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Back at zoom 1 the pan offset is dropped as well, so the image returns to its
				// fitted position.
				if (zoom == 1f) {
					zoomMatrix.reset();
				}
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans only when zoomed in and not during a pinch; scroll distances are previous
				// minus current position, hence the negation.
				if (zoom > 1f && !scaleDetector.isInProgress()) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (photoTapListener != null && getWidth() > 0 && getHeight() > 0) {
					// Position is divided by view size, so a tap at x 180 in a 360 px wide view
					// gives 0.5; the size check keeps the divisor from being 0.
					photoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		this.photoTapListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * 图片居中完整显示，缩放复位
	 */
	private void resetMatrix() {
		// 父类构造方法中可能先调用setImageDrawable，此时字段尚未初始化
		if (baseMatrix == null) {
			return;
		}
		Drawable drawable = getDrawable();
		baseMatrix.reset();
		zoomMatrix.reset();
		zoom = 1f;
		if (drawable != null && getWidth() > 0 && getHeight() > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		// zoomMatrix is applied after the fit, so zoom and pan work in view coordinates, the same
		// space as the focus points given to postScale.
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}
}
