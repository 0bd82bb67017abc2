/*
 * Wraps one shared android.hardware.Camera as a singleton: it opens the camera, starts a portrait
 * preview sized to a screen ratio, saves a JPEG into the activity's cache directory, and releases
 * the camera. Calls must follow that order: doStartPreview assumes doOpenCamera has run, and
 * saving needs the activity set by getInstance(activity).
 */
package com.evbemex.zkq.view;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机操作:打开、预览、拍照(照片存为jpg文件)、关闭
 * */
public class CameraInterface {

	private static CameraInterface mCameraInterface;
	private Camera mCamera;
	private boolean isPreviewing = false;
	private Activity activity;
	private String currentFileName;

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	private CameraInterface() {
	}

	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	public static synchronized CameraInterface getInstance(Activity activity) {
		CameraInterface cameraInterface = getInstance();
		// Replaces the stored activity on every call, so pictures go to the cache directory of the
		// last caller.
		cameraInterface.activity = activity;
		return cameraInterface;
	}

	/**
	 * 打开相机,完成后回调cameraHasOpened
	 * */
	public void doOpenCamera(CamOpenOverCallback callback) {
		mCamera = Camera.open();
		callback.cameraHasOpened();
	}

	/**
	 * 按预览比例设置尺寸并开始预览
	 * */
	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		// Stops a running preview, so the new settings and holder take effect on a fresh start.
		if (isPreviewing) {
			mCamera.stopPreview();
		}
		Camera.Parameters params = mCamera.getParameters();
		params.setPictureFormat(ImageFormat.JPEG);
		Size pictureSize = getPropSize(params.getSupportedPictureSizes(), previewRate);
		params.setPictureSize(pictureSize.width, pictureSize.height);
		Size previewSize = getPropSize(params.getSupportedPreviewSizes(), previewRate);
		params.setPreviewSize(previewSize.width, previewSize.height);
		// 竖屏拍摄
		params.setRotation(90);
		mCamera.setDisplayOrientation(90);
		mCamera.setParameters(params);
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
		isPreviewing = true;
	}

	public void startPreview() {
		mCamera.startPreview();
		isPreviewing = true;
	}

	/**
	 * 拍照,照片保存后预览停止
	 * */
	public void doTakePicture() {
		if (isPreviewing && mCamera != null) {
			mCamera.takePicture(null, null, mJpegPictureCallback);
		}
	}

	public void doStopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			isPreviewing = false;
			mCamera.release();
			mCamera = null;
		}
	}

	public String getCurrentFileName() {
		return currentFileName;
	}

	private PictureCallback mJpegPictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The preview stops after each shot; startPreview must be called before doTakePicture
			// will take another.
			mCamera.stopPreview();
			isPreviewing = false;
			File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
				// Set only after a successful write, so a failed save keeps the previous path.
				currentFileName = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 宽高比最接近rate的尺寸,比例相同时取较大的
	 * */
	private Size getPropSize(List<Size> list, float rate) {
		// For rate 1.778, 1920x1080 and 1280x720 both give 16/9, so their diffs tie and 1920x1080
		// wins on width, while 800x600 at 1.333 loses. An empty list throws here.
		Size best = list.get(0);
		for (Size s : list) {
			float diff = Math.abs((float) s.width / s.height - rate);
			float bestDiff = Math.abs((float) best.width / best.height - rate);
			if (diff < bestDiff || (diff == bestDiff && s.width > best.width)) {
				best = s;
			}
		}
		return best;
	}
}
