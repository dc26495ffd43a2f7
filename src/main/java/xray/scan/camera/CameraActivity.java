package xray.scan.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Pantalla de escaneo: la vista previa de la cámara en un SurfaceView y FaceOverlayView encima.
 * Cada fotograma de la vista previa pasa a FaceOverlayView.imgMostrar como un Bitmap nuevo.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static CameraActivity instancia;
    Camera camara;
    Camera.Size tamPrevia;
    FaceOverlayView overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        SurfaceView vistaPrevia = new SurfaceView(this);
        vistaPrevia.getHolder().addCallback(this);
        overlay = new FaceOverlayView(this);
        FrameLayout marco = new FrameLayout(this);
        marco.addView(vistaPrevia);
        marco.addView(overlay);
        setContentView(marco);
    }

    //La vista previa arranca cuando existe la superficie
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camara = Camera.open();
        try {
            camara.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        tamPrevia = camara.getParameters().getPreviewSize();
        camara.setPreviewCallback(this);
        camara.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Pasa el fotograma NV21 a píxeles ARGB y lo deja en imgMostrar para que el overlay lo guarde.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        int ancho = tamPrevia.width, alto = tamPrevia.height;
        int[] pixeles = new int[ancho * alto];
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                int lum = data[y * ancho + x] & 0xff;
                int uv = ancho * alto + (y / 2) * ancho + (x & ~1);
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                int r = Math.max(0, Math.min(255, (int) (lum + 1.402f * v)));
                int g = Math.max(0, Math.min(255, (int) (lum - 0.344f * u - 0.714f * v)));
                int b = Math.max(0, Math.min(255, (int) (lum + 1.772f * u)));
                pixeles[y * ancho + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        FaceOverlayView.imgMostrar = Bitmap.createBitmap(pixeles, ancho, alto, Bitmap.Config.ARGB_8888);
        FaceOverlayView.imgGuardada = false;
    }

    //Se libera la cámara y se para el hilo del overlay al cerrar la pantalla
    @Override
    protected void onDestroy() {
        super.onDestroy();
        overlay.ejecutando = false;
        if (camara != null) {
            camara.setPreviewCallback(null);
            camara.stopPreview();
            camara.release();
            camara = null;
        }
    }
}
