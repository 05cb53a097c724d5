/*
 * Draws each bitmap passed to setBitmap onto the surface, stretched to the full size of the view.
 */
package com.zennora.icamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * Shows the camera's live frames, each scaled to the view.
 */
public class SurfaceView extends android.view.SurfaceView {

	public SurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bmp) {
		Canvas canvas = getHolder().lockCanvas();
		// lockCanvas returns null while the surface is not ready, so the frame is dropped instead
		// of drawn.
		if (canvas == null) {
			return;
		}
		// A null source rectangle takes the whole bitmap, which is scaled to fill the view
		// whatever its aspect ratio.
		canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
		getHolder().unlockCanvasAndPost(canvas);
	}
}
