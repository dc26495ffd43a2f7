package xray.scan.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Environment;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Pantalla del vídeo de rayos X: pone el cráneo elegido sobre cada cara de las imágenes guardadas
 * por FaceOverlayView, graba el vídeo en VIDEO_FINAL y lo reproduce en VistaVideo.
 */
public class EsqueletosVideo extends Activity {

    public static EsqueletosVideo instancia;
    public static boolean buscarCaras; //Hay imágenes nuevas que pasar a rayos X
    public static String VIDEO_FINAL;
    static final int[] CRANEOS = {R.drawable.choice1, R.drawable.choice2, R.drawable.choice3,
            R.drawable.choice4, R.drawable.choice5, R.drawable.choice6, R.drawable.choice7,
            R.drawable.choice8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        VIDEO_FINAL = new File(Environment.getExternalStorageDirectory(), "xray_video.mp4").getPath();
        setContentView(R.layout.activity_video);
        if (buscarCaras) {
            VistaVideo.cargando = true;
            new Thread(new Runnable() {
                public void run() {
                    ponerCraneos();
                    grabarVideo();
                    VistaVideo.crearImagenes();
                    VistaVideo.cargando = false;
                    buscarCaras = false;
                    VistaVideo.hayVideo = true;
                    VistaVideo.playVideo();
                }
            }).start();
        }
    }

    /**
     * Dibuja el cráneo elegido centrado en el punto medio de cada cara, con un tamaño según la
     * distancia entre los ojos.
     */
    void ponerCraneos() {
        Bitmap craneo = BitmapFactory.decodeResource(getResources(), CRANEOS[MainActivity.craneoSeleccionado]);
        float relAltoAncho = (float) craneo.getHeight() / craneo.getWidth();
        Bitmap primera = FaceOverlayView.imagenes.get(0); //Todas tienen el tamaño de la vista previa
        FaceDetector detector = new FaceDetector(primera.getWidth(), primera.getHeight(), FaceOverlayView.MAX_FACES);
        FaceDetector.Face[] caras = new FaceDetector.Face[FaceOverlayView.MAX_FACES];
        PointF medio = new PointF();
        for (int i = 0; i < FaceOverlayView.imagenes.size(); i++) {
            // FaceDetector solo acepta RGB_565; la copia es también la imagen de rayos X
            Bitmap imagen = FaceOverlayView.imagenes.get(i).copy(Bitmap.Config.RGB_565, true);
            int numCaras = detector.findFaces(imagen, caras);
            Canvas canvas = new Canvas(imagen);
            for (int c = 0; c < numCaras; c++) {
                caras[c].getMidPoint(medio);
                float ancho = caras[c].eyesDistance() * 3;
                float alto = ancho * relAltoAncho;
                canvas.drawBitmap(craneo, null, new RectF(medio.x - ancho / 2, medio.y - alto / 2,
                        medio.x + ancho / 2, medio.y + alto / 2), null);
            }
            FaceOverlayView.imagenes.set(i, imagen);
        }
    }

    //Graba las imágenes como MP4 a 10 fotogramas por segundo, el ritmo de VistaVideo
    void grabarVideo() {
        try {
            SequenceEncoder codificador = SequenceEncoder.createSequenceEncoder(new File(VIDEO_FINAL), 10);
            for (Bitmap imagen : FaceOverlayView.imagenes) {
                int ancho = imagen.getWidth(), alto = imagen.getHeight();
                int[] pixeles = new int[ancho * alto];
                imagen.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
                Picture cuadro = Picture.create(ancho, alto, ColorSpace.RGB);
                byte[] rgb = cuadro.getPlaneData(0);
                for (int p = 0; p < pixeles.length; p++) {
                    rgb[3 * p] = (byte) (((pixeles[p] >> 16) & 0xff) - 128);
                    rgb[3 * p + 1] = (byte) (((pixeles[p] >> 8) & 0xff) - 128);
                    rgb[3 * p + 2] = (byte) ((pixeles[p] & 0xff) - 128);
                }
                codificador.encodeNativeFrame(cuadro);
            }
            codificador.finish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Vuelve atrás: para el hilo de VistaVideo y cierra la pantalla
    public void irAtras() {
        VistaVideo.seguir = false;
        finish();
    }

    //Al cerrar la pantalla de otro modo (botón atrás del sistema) también para el hilo de VistaVideo
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VistaVideo.seguir = false;
    }
}
