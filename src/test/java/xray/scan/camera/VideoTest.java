/*
 * Runs EsqueletosVideo and VistaVideo against thirty saved frames: the skull pass, the MP4 file,
 * sharing, both back paths, play and stop, the loading animation and the rescaling of frames to
 * the screen. The shared state lives in static fields of FaceOverlayView, VistaVideo and
 * EsqueletosVideo. So each test rebuilds the frames and resets the flags before it runs, and stops
 * the playback thread after.
 */
package xray.scan.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTestBase {

    EsqueletosVideo video;
    VistaVideo vista;

    @Before
    public void guardarFotogramas() {
        // As the scan keeps them: 30 frames, blue with a skin-coloured disc around (200 + i, 240).
        FaceOverlayView.imagenes = new ArrayList<>();
        Paint piel = new Paint();
        piel.setColor(0xffddaa8b);
        for (int i = 0; i < 30; i++) {
            Bitmap fotograma = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(fotograma);
            canvas.drawColor(0xff223698);
            canvas.drawCircle(200 + i, 240, 80, piel);
            FaceOverlayView.imagenes.add(fotograma);
        }
        // Both flags are static and would otherwise carry the last test's playback into this one.
        VistaVideo.hayVideo = false;
        VistaVideo.reproduciendo = false;
    }

    @After
    public void pararHiloDelVideo() throws InterruptedException {
        // The pause gives the playback thread time to see the flag and end before the next test
        // starts.
        VistaVideo.seguir = false;
        Thread.sleep(200);
    }

    void abrirVideo(boolean buscarCaras) {
        // This is set before the activity is built, because onCreate reads it to decide whether to
        // start the skull and recording thread.
        EsqueletosVideo.buscarCaras = buscarCaras;
        video = Robolectric.buildActivity(EsqueletosVideo.class).setup().get();
        vista = (VistaVideo) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Polls every 5 ms and fails the test after 60 seconds, since the work runs on its own
        // thread.
        long limite = System.currentTimeMillis() + 60000;
        while (!condicion.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < limite);
            Thread.sleep(5);
        }
    }

    @Test
    public void lasCarasLlevanElCraneoElegidoYSeGrabanYReproducen() throws Exception {
        // Index 2 selects choice3 in EsqueletosVideo.CRANEOS.
        MainActivity.craneoSeleccionado = 2;
        abrirVideo(true);
        assertTrue(VistaVideo.cargando);
        // Frame counter 29 is the last of the thirty frames, numbered 0 to 29.
        esperar(() -> VistaVideo.hayVideo && !VistaVideo.arrancar && VistaVideo.contadorFrames == 29);
        assertFalse(VistaVideo.cargando);
        assertFalse(EsqueletosVideo.buscarCaras);
        assertFalse(VistaVideo.reproduciendo);

        Bitmap primero = FaceOverlayView.imagenes.get(0);
        // crearImagenes resizes the frames to the screen, so the disc centre (200, 240) of a
        // 640×480 frame is scaled to the new size.
        int cara = primero.getPixel(200 * primero.getWidth() / 640, 240 * primero.getHeight() / 480);
        // The tolerance of 8 absorbs the rounding from the RGB_565 copy and from the resizing.
        assertEquals(0xc8, Color.red(cara), 8); // choice3 is #c8e6c9
        assertEquals(0xe6, Color.green(cara), 8);
        assertEquals(0xc9, Color.blue(cara), 8);
        // The corner keeps its background blue, so only the faces are covered.
        assertEquals(0x98, Color.blue(primero.getPixel(1, 1)), 8);

        MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(new File(EsqueletosVideo.VIDEO_FINAL)));
        DemuxerTrackMeta pista = mp4.getVideoTrack().getMeta();
        assertEquals(30, pista.getTotalFrames());
        // Thirty frames at the encoder's 10 per second last 30 / 10 = 3.0 s.
        assertEquals(3.0, pista.getTotalDuration(), 0.01);
    }

    @Test
    public void compartirEnviaElVideoSoloCuandoLoHay() {
        abrirVideo(false);
        float y = MainActivity.altoPantalla - 1, x = MainActivity.anchoPantalla - 1;
        // The bottom-right corner is the share button; while no video has been made, it starts
        // nothing.
        tocar(vista, x, y);
        assertNull(shadowOf(video).getNextStartedActivity());

        VistaVideo.hayVideo = true;
        tocar(vista, x, y);
        Intent selector = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("video/*", envio.getType());
        assertEquals(Uri.fromFile(new File(EsqueletosVideo.VIDEO_FINAL)), envio.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(envio.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }

    @Test
    public void atrasParaElHiloYCierra() {
        abrirVideo(false);
        // The bottom-left corner is the back button, which runs irAtras.
        tocar(vista, 1, MainActivity.altoPantalla - 1);
        assertFalse(VistaVideo.seguir);
        assertTrue(video.isFinishing());
    }

    @Test
    public void elAtrasDelSistemaTambienParaElHilo() {
        abrirVideo(false);
        video.onBackPressed();
        // Back only finishes the activity; destroying it runs onDestroy, which clears the flag.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(video);
        assertFalse(VistaVideo.seguir);
    }

    @Test
    public void soloLaBandaCentralDeAbajoReproduceYPara() {
        abrirVideo(false);
        int ancho = MainActivity.anchoPantalla, alto = MainActivity.altoPantalla;
        tocar(vista, ancho / 2, alto - 1);
        assertTrue(VistaVideo.reproduciendo);
        // A tap one pixel above a band ancho / 10 high misses the play control, and so does a tap
        // a quarter of the way across, so playback goes on.
        tocar(vista, ancho / 2, alto - ancho / 10 - 1);
        tocar(vista, ancho / 4, alto - 1);
        assertTrue(VistaVideo.reproduciendo);
        tocar(vista, ancho / 2, alto - 1);
        assertFalse(VistaVideo.reproduciendo);
        assertEquals(29, VistaVideo.contadorFrames);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(VistaVideo.mp).getState());

        // The sound may end before the frames do: stopping afterwards still works.
        tocar(vista, ancho / 2, alto - 1);
        shadowOf(VistaVideo.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Idling for one second outlasts the 500 ms sound length set in AppTestBase, so the sound
        // has ended before the stop tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tocar(vista, ancho / 2, alto - 1);
        assertFalse(VistaVideo.reproduciendo);
    }

    @Test
    public void laCargaVaYVuelveSinRepetirLosExtremos() throws Exception {
        abrirVideo(false);
        // Records each change of contadorLoading, starting from 0, until fourteen values have been
        // seen.
        List<Integer> vistos = new ArrayList<>(List.of(0));
        VistaVideo.cargando = true;
        esperar(() -> {
            if (vista.contadorLoading != vistos.get(vistos.size() - 1)) vistos.add(vista.contadorLoading);
            return vistos.size() == 14;
        });
        VistaVideo.cargando = false;
        // The count rises from 0 to 6 and falls back, with each end shown once per turn rather
        // than twice.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 5, 4, 3, 2, 1, 0, 1), vistos);
    }

    @Test
    public void crearImagenesAjustaAlAnchoOAlAltoDeLaPantalla() {
        // A 470x320 screen: the width allows 142 pixels, the height 320 / 2.7.
        FaceOverlayView.imagenes = new ArrayList<>(List.of(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        VistaVideo.crearImagenes();
        // The 400×300 bitmap is bound by width: 142 wide gives 142 · 300 / 400 = 106.5, kept as
        // 106, which is under the 118 the height allows.
        assertEquals(142, FaceOverlayView.imagenes.get(0).getWidth());
        assertEquals(106, FaceOverlayView.imagenes.get(0).getHeight());

        FaceOverlayView.imagenes = new ArrayList<>(List.of(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888)));
        VistaVideo.crearImagenes();
        // The 100×300 bitmap is bound by height: 320 / 2.7 = 118.5 gives 118 high, and 118 · 100 /
        // 300 = 39.3 gives 39 wide.
        assertEquals(39, FaceOverlayView.imagenes.get(0).getWidth());
        assertEquals(118, FaceOverlayView.imagenes.get(0).getHeight());
    }
}
