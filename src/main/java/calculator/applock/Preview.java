package calculator.applock;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Runs the camera preview on a SurfaceView of the lock screen's layout, so the intruder photo
 * can be taken. The lock screens add it to their flMain layout and hand it the opened camera.
 */
public class Preview extends ViewGroup implements SurfaceHolder.Callback {

    public SurfaceView mSurfaceView;
    public SurfaceHolder mHolder;
    public Camera mCamera;

    public Preview(Context context, SurfaceView surfaceView) {
        super(context);
        this.mSurfaceView = surfaceView;
        this.mHolder = surfaceView.getHolder();
        this.mHolder.addCallback(this);
        this.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Sets auto focus when the camera has it (the photo is taken from the focus callback) and
     * shows the preview on the surface if it already exists.
     */
    public void setCamera(Camera camera) {
        this.mCamera = camera;
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
        }
        if (this.mHolder.getSurface() != null && this.mHolder.getSurface().isValid()) {
            startPreview(this.mHolder);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            this.mCamera.setPreviewDisplay(holder);
            this.mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.mCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.mCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.mCamera != null) {
            try {
                this.mCamera.stopPreview();
            } catch (RuntimeException e) {
            }
        }
    }
}
