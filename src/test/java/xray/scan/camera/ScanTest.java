/*
 * Feeds NV21 preview frames through CameraActivity's preview callback and taps the overlay. The
 * tests check the move to the video, the help shown when no face is seen, and the tap that closes
 * the scan and pauses the music.
 */
package xray.scan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends AppTestBase {

    CameraActivity camara;
    FaceOverlayView overlay;
    Bitmap pantalla;

    @Before
    public void abrirCamara() {
        // The flag is static, so it is reset here so that every test starts with the help hidden.
        FaceOverlayView.mostrarAyuda = false;
        menu.findViewById(R.id.btnEscanear).performClick();
        camara = abrir(menu, CameraActivity.class);
        overlay = camara.overlay;
        // The test host makes no surface by itself, so surfaceCreated is called by hand. That
        // opens the camera and registers the preview callback.
        SurfaceView vistaPrevia = (SurfaceView) ((ViewGroup) overlay.getParent()).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(vistaPrevia).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(vistaPrevia.getHolder());
        }
        pantalla = Bitmap.createBitmap(MainActivity.anchoPantalla, MainActivity.altoPantalla, Bitmap.Config.ARGB_8888);
    }

    /** A 640x480 NV21 preview frame: blue, with a skin-coloured disc around (caraX, 240) when caraX >= 0. */
    static byte[] fotograma(int caraX) {
        // Luma takes 640 × 480 bytes and the interleaved V/U plane takes half that again, 460800
        // bytes in all.
        byte[] datos = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean cara = caraX >= 0 && (x - caraX) * (x - caraX) + (y - 240) * (y - 240) < 80 * 80;
                datos[y * 640 + x] = (byte) (cara ? 182 : 60);
                if (y % 2 == 0 && x % 2 == 0) {
                    // One V, U pair per 2×2 block, at the index where onPreviewFrame looks for it.
                    int uv = 640 * 480 + y / 2 * 640 + x;
                    datos[uv] = (byte) (cara ? 156 : 110);
                    datos[uv + 1] = (byte) (cara ? 104 : 180);
                }
            }
        }
        return datos;
    }

    void verYDibujar(byte[] datos) {
        shadowOf(camara.camara).invokePreviewCallback(datos);
        // Drawing after each frame gives the overlay its chance to keep the frame, since
        // onPreviewFrame clears imgGuardada.
        overlay.draw(new Canvas(pantalla));
    }

    void pulsarEscanear() {
        // The top-right corner is the scan button.
        tocar(overlay, MainActivity.anchoPantalla - 1, 1);
    }

    @Test
    public void unaCaraLlevaAlVideoConTreintaImagenes() {
        shadowOf(camara.camara).invokePreviewCallback(fotograma(200));
        pulsarEscanear();
        overlay.draw(new Canvas(pantalla));
        for (int i = 1; i <= 30; i++) {
            verYDibujar(fotograma(200 + i));
        }
        assertEquals(EsqueletosVideo.class.getName(),
                shadowOf(camara).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camara.isFinishing());
        assertTrue(EsqueletosVideo.buscarCaras);
        assertEquals(30, FaceOverlayView.imagenes.size());
        assertEquals(30, new HashSet<>(FaceOverlayView.imagenes).size());
        // The disc decodes from Y 182, V 28, U −24: r = 182 + 1.402·28 = 221, g = 182 + 8.26 −
        // 19.99 = 170, b = 182 − 42.53 = 139, that is 0xdd, 0xaa, 0x8b. The background, Y 60, V
        // −18, U 52, gives 34, 54, 152.
        assertEquals(0xffddaa8b, FaceOverlayView.imagenes.get(0).getPixel(201, 240));
        assertEquals(0xff223698, FaceOverlayView.imagenes.get(0).getPixel(5, 5));
    }

    @Test
    public void sinCaraSaleLaAyudaHastaTocarFuera() {
        shadowOf(camara.camara).invokePreviewCallback(fotograma(-1));
        pulsarEscanear();
        overlay.draw(new Canvas(pantalla));
        overlay.draw(new Canvas(pantalla));
        assertTrue(FaceOverlayView.mostrarAyuda);
        assertEquals(0xfff9a825, pantalla.getPixel(5, 5));
        pulsarEscanear();
        assertTrue(FaceOverlayView.mostrarAyuda);
        tocar(overlay, MainActivity.anchoPantalla / 2, MainActivity.altoPantalla / 2);
        assertFalse(FaceOverlayView.mostrarAyuda);
    }

    @Test
    public void unToqueParaLaMusicaYElBotonAtrasCierra() throws InterruptedException {
        assertTrue(MainActivity.mPlayer.isPlaying());
        // The top-left corner closes the scan and stops the music. It leaves the player PREPARED,
        // a state from which MainActivity.onResume can start it again.
        tocar(overlay, 1, 1);
        assertTrue(camara.isFinishing());
        assertFalse(MainActivity.mPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(MainActivity.mPlayer).getState());

        // Once the screen is gone, the overlay's thread stops asking for redraws.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(camara);
        // The first pause lets the overlay's thread see the stop flag. Idling runs any redraw it
        // posted before stopping, and the second pause leaves time for a new one that must not
        // come.
        Thread.sleep(150);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(150);
        assertFalse(overlay.manejador.hasMessages(0));
    }
}
