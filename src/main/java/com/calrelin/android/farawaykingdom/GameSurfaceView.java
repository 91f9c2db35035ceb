/*
 * Connects a GLSurfaceView to the native engine. The renderer forwards surface creation, size
 * changes and each frame to DirectorJNI. Touch events are copied into runnables queued to the GL
 * thread.
 */
package com.calrelin.android.farawaykingdom;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.calrelin.android.engine.DirectorJNI;
import com.calrelin.android.engine.PlatformContext;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface the engine draws into. Surface calls arrive on the GL thread; touches are queued to
 * it, so the engine sees every call on one thread.
 */
public class GameSurfaceView extends GLSurfaceView {
	private final PlatformContext platformContext;
	private final Context appContext;

	public GameSurfaceView(PlatformContext platformContext, Activity activity) {
		super(activity);
		this.platformContext = platformContext;
		this.appContext = activity.getApplicationContext();
		// Asks for an OpenGL ES 2.0 context; this must come before setRenderer.
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				DirectorJNI.onSurfaceCreated(GameSurfaceView.this.platformContext, appContext);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				DirectorJNI.onSurfaceChanged(GameSurfaceView.this.platformContext, appContext, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				DirectorJNI.onDrawFrame(GameSurfaceView.this.platformContext, appContext);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pointer that changed; for moves every pointer is sent.
		final int action = event.getActionMasked();
		// When a second finger lands, the action is ACTION_POINTER_DOWN with index 1, so only
		// pointer 1 is sent.
		final int changed = event.getActionIndex();
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (action != MotionEvent.ACTION_MOVE && i != changed) {
				continue;
			}
			// Read now rather than inside the runnable, because the MotionEvent may be recycled
			// once this method returns.
			final int pointerId = event.getPointerId(i);
			final float x = event.getX(i);
			final float y = event.getY(i);
			queueEvent(new Runnable() {
				@Override
				public void run() {
					DirectorJNI.onTouch(platformContext, appContext, action, pointerId, x, y);
				}
			});
		}
		// Returning true claims the gesture, so the later move and up events are delivered here
		// too.
		return true;
	}
}
