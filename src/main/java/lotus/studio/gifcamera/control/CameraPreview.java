/*
 * Shows a live camera preview on this view's own surface and sizes the view to the preview's
 * aspect ratio. A caller hands in an opened Camera through attachCamera or setCamera, which binds
 * it to the SurfaceHolder; applyParameters then stops the preview, applies the size picked while
 * measuring and the NV21 format, and restarts it. The surface callbacks re-bind the display when
 * the surface appears, reapply parameters when it changes and stop the preview when it goes away.
 * Touching the view asks the camera to autofocus.
 */
package lotus.studio.gifcamera.control;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.List;

import lotus.studio.gifcamera.CameraPreviewSizes;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    final private String logTag = "Preview";
    /**
     * May be null; then onMeasure fills all the space it is given and surfaceChanged only logs.
     */
    Camera camera;
    SurfaceHolder surfaceHolder;
    SurfaceView surfaceView;
    Camera.Parameters parameters;
    /**
     * Filled by setCamera on API level 5 and above; while it is null, onMeasure falls back to the
     * camera's current preview size.
     */
    List<Camera.Size> supportedSizes;
    /**
     * Chosen in onMeasure and pushed to the camera by applyParameters, so it stays null until the
     * view has been measured with a camera set.
     */
    Camera.Size previewSize;
    double aspectRatio;
    final String focusMode = "auto";
    private AutoFocusListener autoFocusListener = new AutoFocusListener();
    /**
     * Set to 1 when the view is measured taller than wide; nothing in this class sets it back to
     * 0.
     */
    int orientation = 0;

    public CameraPreview(Context context) {
        super(context);
        surfaceView = this;

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are required for camera preview surfaces on older Android versions; newer
        // versions ignore the setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Prefers sizes whose width/height ratio is within 0.1 of the target's and picks the one with
     * the nearest height. For a 640x480 target (ratio 1.333), 1280x720 (1.778) is skipped, 800x600
     * differs by 120 and 640x480 by 0, so 640x480 wins. A null or empty list gives null.
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        if (sizes == null) { return null; }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) { continue; }
            // Strict comparison keeps the first of several sizes with equal height distance.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // No size had a close enough ratio, so the nearest height is taken regardless of ratio.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        return optimalSize;
    }

    /**
     * Needs a non-null camera. startPreview is outside any try, so a failure there reaches the
     * caller.
     */
    private void applyParameters() {
        try {
            // Each step is tried on its own so a rejected preview size does not stop the format
            // from being set or the preview from starting. The size is changed only while the
            // preview is stopped.
            camera.stopPreview();
            if (previewSize != null) {
                Camera.Parameters p = camera.getParameters();
                p.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(p);
            }
        }
        catch (Exception e) {}
        try {
            camera.setParameters(camera.getParameters());
        }
        catch (Exception e) {}

        try {
            parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
        }
        catch (Exception e) {}

        camera.startPreview();
    }

    /**
     * Binds and starts the preview at once, without checking the camera for null.
     */
    public void attachCamera(Camera camera) {
        setCamera(camera);
        applyParameters();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if (supportedSizes != null) {
            // The target is always 640x480, whatever size the view is offered.
            previewSize = chooseOptimalSize(supportedSizes, 640, 480);
        }
        else if (camera != null) {
            previewSize = camera.getParameters().getPreviewSize();
        }

        if (camera != null) {
            // Landscape: fits a rectangle of the preview's width/height ratio inside the bounds.
            // For a 1920x1080 view and a 640x480 preview, 1.778 is not below 1.333, so the result
            // is floor(1080 * 1.333) = 1440 by 1080.
            if (width > height) {
                aspectRatio = (double) previewSize.width / previewSize.height;
                if ((double) width / height < aspectRatio) {
                    setMeasuredDimension(width, (int)Math.floor(width / aspectRatio));
                }
                else {
                    setMeasuredDimension((int)Math.floor(height * aspectRatio), height);
                }
            }
            else {
                orientation = 1;
                // Portrait treats the preview as rotated by using height/width. For a 1080x1920
                // view and 640x480, the ratio is 0.75; 0.5625 is below it, so the result is 1080
                // by floor(1080 / 0.75) = 1440.
                aspectRatio = (double)previewSize.height / previewSize.width;
                if ((double)width / height < aspectRatio) {
                    setMeasuredDimension(width, (int)Math.floor(width / aspectRatio));
                }
                else {
                    setMeasuredDimension((int)Math.floor(height * aspectRatio), height);
                }
            }
        }
        else {
            setMeasuredDimension(width, height);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        try {
            // Runs for each touch event delivered here; a null camera or a camera that rejects
            // autofocus is caught and only printed.
            camera.autoFocus(autoFocusListener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Passing null clears the camera but keeps the previously read supported sizes.
     */
    public void setCamera(Camera c) {
        camera = c;
        if (camera != null) {
            // Below API level 5, supportedSizes is left as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                supportedSizes = CameraPreviewSizes.getPreviewSizes(camera.getParameters());
            }

            try {
                c.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                Log.e(logTag, "IOException caused by setPreviewDisplay()", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera != null) {
            // Each surface change restarts the preview with the current previewSize and format.
            applyParameters();
        }
        else {
            Log.d(logTag, "surfaceChanged: mCamera == null!!!");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The Surface has been created, tell the camera where to draw.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            Log.e(logTag, "IOException caused by setPreviewDisplay()", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Surface will be destroyed when we return, so stop the preview.
        if (camera != null) {
            // Only the preview is stopped; the camera is not released here.
            camera.stopPreview();
        }
    }

    /**
     * Only logs whether focusing succeeded.
     */
    private final class AutoFocusListener implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera c) {
            Log.v(logTag, "auto focus: " + success);
        }
    }

}
