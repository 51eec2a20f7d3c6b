/*
 * Scans a QR code from the camera preview and returns its text in the "result" extra with
 * RESULT_OK. The camera opens only once a preview surface exists, from onResume or surfaceCreated,
 * and is released in onPause. Frames are requested one at a time through a one-shot callback and
 * decoded on the "decode" background thread. When a frame fails, the main thread asks for the next
 * single frame. hasSurface ties the surface callbacks to onResume so the camera is never opened
 * before there is a surface.
 */
package com.garlanix.taozhubao.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garlanix.taozhubao.R;
import com.garlanix.taozhubao.util.zToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：相机预览的画面交给 zxing 识别，识别出的文字以 "result" 返回（RESULT_OK）
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	/**
	 * True between surfaceCreated and surfaceDestroyed, which lets onResume open the camera at
	 * once when the surface survived a pause.
	 */
	private boolean hasSurface = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Created on the main thread, so anything posted here runs on the UI thread, where setResult,
	 * finish and the camera calls happen.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One reader is shared by all frames; decode jobs run one after another on the single decode
	 * thread, and the reader is reset after each.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		findViewById(R.id.capture_imageview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 识别在后台线程里进行，不卡预览
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the decode looper; frame jobs still queued are dropped.
		decodeThread.quit();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// Continuous-picture focus is set only when the device lists it; otherwise the default
			// focus mode stays.
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Rotates only the on-screen preview for a portrait screen; the frame bytes handed to
			// the decoder keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// One-shot means only the next frame is delivered, so a new frame is asked for only
			// after the previous one has failed to decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			zToast.showShort(this, "相机打开失败，请检查相机权限");
			finish();
		}
	}

	/** 每次取一帧画面识别，识别不出再取下一帧 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// The size is read here because the decode job runs later on another thread, when the
		// camera may already have been released.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width, height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The whole frame, from offset 0,0 at full width and height, goes to zxing as
					// a grey image; for example, a 1280x720 preview uses its first 921600 bytes.
					final String text = reader.decode(new BinaryBitmap(new HybridBinarizer(
							new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.putExtra("result", text);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				} catch (ReaderException e) {
					// No code was found, so ask the main thread for another frame, but only if
					// onPause has not released the camera in the meantime.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (CaptureActivity.this.camera != null) {
								CaptureActivity.this.camera.setOneShotPreviewCallback(CaptureActivity.this);
							}
						}
					});
				} finally {
					// Clears the reader's state so the next frame starts fresh, whether or not
					// this one decoded.
					reader.reset();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second surfaceCreated opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
