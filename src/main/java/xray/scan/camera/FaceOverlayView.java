package xray.scan.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Esta clase se encarga de realizar el reconocimiento
 * de cara mediante las últimas imágenes que haya
 * capturado el objeto surfaceview
 */
@SuppressLint("ClickableViewAccessibility")
public class FaceOverlayView extends View  implements  Runnable{

    // Máximo número de caras a detectar, pero podemos encontrar más o menos
    public static final int MAX_FACES = 10;
    int estado;

    private Paint mPaint;
    private Paint mTextPaint;
    private int face_count;
    private FaceDetector.Face[] faces;

    //Lista de imágenes a guardar para pasarlas en carrete
    public static ArrayList<Bitmap>imagenes; //Imágenes guardadas
    public static Bitmap imgMostrar;


    RectF rectF = new RectF();
    PointF puntoMedio = new PointF();
    float distanciaOjos;
    float anchoCara;
    float altoCara;
    float posY;

    boolean escanear;   //Variable que indica si estamos escaneando
    boolean hayCara;
    boolean ejecutando;
    public static boolean imgGuardada;    //Variable que indica si la imagen ha sido guardada en carrete
    public static boolean mostrarAyuda;
    Bitmap boton;
    Bitmap botonPrs;
    Bitmap ayuda1;
    Bitmap btnBack;


    Handler manejador;

    MediaPlayer mp;


    Intent haciaVideo;
    public static  boolean ayudaCargada;



    /**
     * Measures with UNSPECIFIED 0 specs and lays out at that size so the view has a size and a
     * drawing cache before initialize runs and before it is attached.
     */
    public FaceOverlayView(Context context) {
        super(context);
        this.setDrawingCacheEnabled(true);
        this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        this.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        this.buildDrawingCache(true);
        initialize();
    }
    //Inicializa todas la variables que se van a utilizar a lo largo del programa
    private void initialize() {
        haciaVideo = new Intent(getContext(),EsqueletosVideo.class);
        imagenes = new ArrayList<Bitmap>();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setAlpha( 128 );
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither( true );
        mTextPaint.setTextSize( 20 );
        mTextPaint.setColor(Color.GREEN);
        mTextPaint.setStyle(Paint.Style.FILL);

        boton = BitmapFactory.decodeResource(getResources(),R.drawable.btn_home);
        boton =Bitmap.createScaledBitmap(boton,MainActivity.altoPantalla/5,MainActivity.altoPantalla/5,true);

        botonPrs= BitmapFactory.decodeResource(getResources(),R.drawable.btn_home_prs);
        botonPrs =Bitmap.createScaledBitmap(botonPrs,MainActivity.altoPantalla / 5,MainActivity.altoPantalla / 5,true);

        btnBack = BitmapFactory.decodeResource(getResources(),R.drawable.btn_back);
        btnBack =Bitmap.createScaledBitmap(btnBack,MainActivity.altoPantalla/5,MainActivity.altoPantalla/5,true);

        cargarAyuda();

        escanear = false;
        estado = 0;
        // Every message from run() only calls invalidate(), so onDraw, and with it the scan, runs
        // on this Handler's thread.
        manejador = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                invalidate();
                return false;
            }
        });

        // The loop in run() keeps going while ejecutando stays true.
        ejecutando = true;
        Thread hilo = new Thread(this);
        hilo.start();
    }
    //Carga la ayuda desde el recurso
    @SuppressLint("ClickableViewAccessibility")
    private void cargarAyuda() {
        ayuda1 = BitmapFactory.decodeResource(getResources(),R.drawable.help);
        ayuda1 = Bitmap.createScaledBitmap(ayuda1,MainActivity.anchoPantalla,MainActivity.altoPantalla,true);
        ayudaCargada = true;
    }
    //Controla los eventos del toque en la pantalla
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("touch!!!!!"+event.getAction());
        // Boton action down
        if (!FaceOverlayView.mostrarAyuda && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Escaneamos al ser presionado el botón
            if (event.getY() < MainActivity.altoPantalla / 5 && event.getX() > MainActivity.anchoPantalla - MainActivity.altoPantalla / 5) {
                // Starts a fresh static list, so frames from an earlier scan are dropped.
                imagenes = new ArrayList<Bitmap>();
                escanear = true;
                hayCara = false;
                mp = MediaPlayer.create(MainActivity.instancia, R.raw.rayo4);
                // Each press creates a new player, released when the sound ends or the scan stops it.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
                this.invalidate();
            }
            else if (event.getY() < MainActivity.altoPantalla / 5&& event.getX() < MainActivity.altoPantalla / 5) {
                CameraActivity.instancia.finish();
            }
        }
        // Boton action up
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Se oculta la ayuda al tocar fuera del botón de escanear
            if (!(event.getY() < MainActivity.altoPantalla / 5 && event.getX() > MainActivity.anchoPantalla - MainActivity.altoPantalla / 5)
                    && mostrarAyuda) {
                mostrarAyuda = false;
            }
            this.invalidate();
            // A stopped MediaPlayer must be prepared again before it can be started.
            if (MainActivity.mPlayer.isPlaying()) {
                MainActivity.mPlayer.stop();
                try {
                    MainActivity.mPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public void setOrientation(int orientation){
    }
    //Redibuja la vista
    public void setDisplayOrientation(int displayOrientation){
        invalidate();
   }
    
    //Se dibuja la ayuda o los botones según el estado del escaneo
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mostrarAyuda){
            if(ayuda1!=null){
                canvas.drawBitmap(ayuda1,0,0,null);
            }
        }
        else {
            if (escanear) { //Si se está escaneando
                if (!hayCara) { //Si todavía no se ha detectado una cara y estamos escaneando
                    // Face detection runs once per scan, on the first redraw after the press.
                    // hayCara is set either way, so later redraws go straight to collecting
                    // frames.
                    escanear = hayCaras();
                    hayCara = true;
                    if(!escanear) { //Si no hay caras
                        mp.release();
                        mostrarAyuda = true;
                    }
                } else {
                    // This view only sets imgGuardada to true. A new frame is added only after it
                    // is set back to false. The list holds the imgMostrar reference, not a new
                    // bitmap.
                    if (!imgGuardada) {
                        // Añadimos la imagen a la lista en cada intervalo de tiempo
                        imagenes.add(imgMostrar);
                        imgGuardada = true;
                    }
                    // Cuando hayamos añadido a la lista la cantidad
                    // necesaria de imágenes lo mandamos al vídeo
                    if(imagenes.size()>= 30){
                        escanear = false;
                        mp.release();
                        EsqueletosVideo.buscarCaras = true;
                        VistaVideo.hayVideo = false;
                        CameraActivity.instancia.startActivity(haciaVideo);
                        CameraActivity.instancia.finish();
                    }
                    // estado alternates 0,1,0,1, so the white flash covers every other redraw, 10
                    // times a second at the 50 ms rate.
                    if(estado ==0) canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(botonPrs,getWidth() - (boton.getWidth()),0 , null);
                    estado+=1;
                    if(estado>1) estado= 0;
                }
            } else {
                //Si no se está escaneando
                canvas.drawBitmap(boton,getWidth() - (boton.getWidth()),0 , null);
                canvas.drawBitmap(btnBack,0,0 , null);
            }
        }
    }

    /**
     * Detecta las caras y no las compara con nada.
     * @return boolean, Verdadero si hay caras y false si no
     * */
    public boolean hayCaras(){
        // Creamos un bitmap
        Bitmap convertedBitmap = Bitmap.createBitmap(imgMostrar.getWidth(),imgMostrar.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(imgMostrar,0,0,paint);
        FaceDetector face_detector  = new FaceDetector(convertedBitmap.getWidth(), convertedBitmap.getHeight(), MAX_FACES);
        faces = new FaceDetector.Face[MAX_FACES];

        //Chequeamos las imágenes
        face_count = face_detector.findFaces(convertedBitmap, faces);
        // The copy is only needed for findFaces. Results stay in faces and face_count.
        convertedBitmap.recycle();
        return face_count>0;
    }

    @Override
    public void run() {
        while (ejecutando){
            try {
                // An interrupt is only printed. The loop continues while ejecutando is true.
                Thread.sleep(50);
                manejador.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
