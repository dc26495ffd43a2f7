package xray.scan.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

/**
 * Draws the background, the bottom buttons, and either the loading animation or the current
 * skeleton frame. A worker thread ticks every 100 ms and asks for redraws through the handler.
 */
public class VistaVideo extends View implements Runnable{

	
	static Bitmap bg;
	static Bitmap btnBack;
	static Bitmap btnPlay;
	static Bitmap btnShare;
	static Bitmap[] loading;
	public static boolean arrancar=false;
	public static boolean reproduciendo;
	public static float ancho; //ancho y alto del esqueleto
	public static float alto;
	static int contadorFrames; //cuenta de Frames
	public static boolean cargando;
	int anchoBoton = MainActivity.anchoPantalla/10;
	int contadorLoading = 0; //para hacer la animacion del load
	static MediaPlayer mp; //para reproducir audio
	public static boolean seguir, hayVideo; //si hay video o si se sigue ejecutando

	Handler manejadorFrames; //para los Frames
	
	public VistaVideo(Context contexto, AttributeSet attrs) {
		super(contexto);
		arrancar = false;
		bg = BitmapFactory.decodeResource(getResources(), R.drawable.background);
		bg = Bitmap.createScaledBitmap(bg, MainActivity.anchoPantalla, MainActivity.altoPantalla, true);

		btnBack = BitmapFactory.decodeResource(getResources(), R.drawable.btn_back);
		btnBack = Bitmap.createScaledBitmap(btnBack, anchoBoton, anchoBoton, true);
		
		btnPlay = BitmapFactory.decodeResource(getResources(), R.drawable.btn_play);
		btnPlay = Bitmap.createScaledBitmap(btnPlay, anchoBoton, anchoBoton, true);
		
		btnShare = BitmapFactory.decodeResource(getResources(), R.drawable.btn_share);
		btnShare = Bitmap.createScaledBitmap(btnShare, anchoBoton, anchoBoton, true);
		
		contadorFrames = 0;
		
		//imagenes de load
		loading = new Bitmap[7];
		// Loading frames are square, one third of the screen height per side.
		int anchoLoading = MainActivity.altoPantalla / 3;
		loading[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
	  	        R.drawable.load1),anchoLoading,anchoLoading,true);
		loading[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
		  	        R.drawable.load2),anchoLoading,anchoLoading,true);
		loading[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
		  	        R.drawable.load3),anchoLoading,anchoLoading,true);
		loading[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
		  	        R.drawable.load4),anchoLoading,anchoLoading,true);
		loading[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
		  	        R.drawable.load5),anchoLoading,anchoLoading,true);
		loading[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
		  	        R.drawable.load6),anchoLoading,anchoLoading,true);
		loading[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
		  	        R.drawable.load7),anchoLoading,anchoLoading,true);
		
		// The handler is created on the thread running the constructor, so invalidate always runs
		// there and the worker thread only posts messages.
		manejadorFrames = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				invalidate(); //redibuja el lienzo
				return false;
			}
		});
		
		Thread hiloVideo = new Thread(this);
		// The flag is set before start so the loop runs. Clearing it ends the thread.
		seguir = true;
		hiloVideo.start();
		
	}
	
	public static void crearImagenes(){
		//escalar las imagenes de la lista, los esqueletos
    	float relAnchoAlto = (float)FaceOverlayView.imagenes.get(0).getWidth() /
    			FaceOverlayView.imagenes.get(0).getHeight();
    	
    	//se averiguan las proporciones y se da el ajuste para que el modelo se vea 100%
    	ancho = (int) (MainActivity.anchoPantalla/3.29);
    	// Worked example on a 1080x1920 screen with a 1:3 image: ancho = 328 and alto = 984. Since
    	// 984*2.7 is over 1920, alto becomes 711 and ancho becomes 237.
    	alto = (ancho / relAnchoAlto);
    	if (alto*2.7 > MainActivity.altoPantalla){
    		alto = (int)(MainActivity.altoPantalla /2.7);
    		ancho = (int)(alto * relAnchoAlto);
    	}
    	
    	// Entries are replaced in place, so a second call rescales images that were already
    	// scaled. Index 0 must exist.
    	for (int x =0; x < FaceOverlayView.imagenes.size(); x++){
    		FaceOverlayView.imagenes.set(x,
    				Bitmap.createScaledBitmap(FaceOverlayView.imagenes.get(x), (int)ancho, (int)alto, true));
    	}
    	contadorFrames = 0; //contador de Frames
	}
	
	//compartir el video
	private void compartirVideo(){

		String type = "video/*";
		String caption = "X-Ray Magic! #XRayMagic";
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		File media = new File(EsqueletosVideo.VIDEO_FINAL);
		Uri uri = Uri.fromFile(media);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		//texto que acompana al video
		share.putExtra(Intent.EXTRA_TEXT, caption);
		EsqueletosVideo.instancia.startActivity(Intent.createChooser(share, "Share to"));
	}
	
	//ir atras, compartir o reproducir o parar
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) { 
        case MotionEvent.ACTION_DOWN:
        	// The touch strip is the bottom width/10 pixels. The left tenth goes back, the right
        	// tenth shares only when hayVideo is set, and a centred band width/10 wide toggles
        	// playback.
        	if (event.getY() > MainActivity.altoPantalla - MainActivity.anchoPantalla/10){
        		if (event.getX() < MainActivity.anchoPantalla/10) {
        			EsqueletosVideo.instancia.irAtras();
        		}
        		else if (event.getX() > MainActivity.anchoPantalla - MainActivity.anchoPantalla/10) {
        			if (hayVideo) compartirVideo();
        		}
        		else if (event.getX() > MainActivity.anchoPantalla / 2 - MainActivity.anchoPantalla /20
        				&& event.getX() < MainActivity.anchoPantalla / 2 + MainActivity.anchoPantalla /20) 
        			reproducirParar();
        	}
            break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            break; 
        default: 
            break;
        } 
        return super.onTouchEvent(event);
	}
	
	//reproducir o parar
	private void reproducirParar(){
		if (reproduciendo) stopVideo();
		else playVideo();
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//para centrar la imagen ver con su ancho y alto
		canvas.drawBitmap(bg, 0, 0, null);
		canvas.drawBitmap(btnBack, 0, (float)(MainActivity.altoPantalla - anchoBoton*1.3), null);
		canvas.drawBitmap(btnPlay, MainActivity.anchoPantalla / 2 - anchoBoton/2, (float)(MainActivity.altoPantalla -  anchoBoton*1.3), null);
		if (hayVideo) canvas.drawBitmap(btnShare, MainActivity.anchoPantalla - anchoBoton, (float)(MainActivity.altoPantalla -  anchoBoton*1.3), null);
    	//cargando
        if (cargando && loading[contadorLoading] != null){ //para evitar errores
	        // Loading images are square, so their width also serves as the vertical offset when
	        // centring at altoPantalla/2.3.
	        canvas.drawBitmap(loading[contadorLoading], MainActivity.anchoPantalla / 2 -loading[contadorLoading].getWidth()/2,
	        		(float)(MainActivity.altoPantalla / 2.3) - loading[contadorLoading].getWidth()/2, null);
        }
        else{
	        if (!cargando && FaceOverlayView.imagenes.get(contadorFrames) != null){ //para evitar errores
		        canvas.drawBitmap(FaceOverlayView.imagenes.get(contadorFrames), 
		        		MainActivity.anchoPantalla / 2 -ancho/2, (float)(MainActivity.altoPantalla / 2.3) - alto/2, null);
	        }
        }
	}
	
	//reproducir audio y los Frames
	public static void playVideo(){
		reproduciendo = true;
		contadorFrames = 0; //contador de Frames
		arrancar = true;
		// Each play creates a new MediaPlayer. It is released when the audio completes or stops.
		mp = MediaPlayer.create(MainActivity.instancia, R.raw.rayo4);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				
			}
		});
		mp.start();
	}
	
	private void stopVideo(){
		//detener el audio y el Frameando
		reproduciendo = false;
		contadorFrames = FaceOverlayView.imagenes.size()-1;
		arrancar = false;
		mp.release();
		// stopVideo can run on the worker thread, so the redraw is posted through the handler
		// rather than calling invalidate directly.
		manejadorFrames.sendEmptyMessage(0);
	}

	@Override
	public void run() {
		boolean subiendo = true;
		//bucle para saber cuando hay que mostrar el load y cuando el video
		while (seguir){
			// One tick is 100 ms, so both animations advance at 10 frames per second.
			try {				Thread.sleep(100);			} 
			catch (InterruptedException e) 					{				e.printStackTrace();			}
			if (cargando){
				// The loading frames bounce back and forth. With 7 images, 7 becomes 5 and -1
				// becomes 1, giving 0..6..0 without repeating the end frames.
				if (subiendo) contadorLoading++;
				else contadorLoading--;
				if (contadorLoading >= loading.length){
					contadorLoading = loading.length-2;
					subiendo = false;
				}
				if (contadorLoading < 0) {
					contadorLoading = 1;
					subiendo = true;
				}
				manejadorFrames.sendEmptyMessage(0); //redibujar el lienzo
			}
			if (arrancar){
				// Reaching the end stops playback, and stopVideo parks the counter on the last
				// index so the final frame stays drawn. The counter never passes the last index.
				if (contadorFrames >= FaceOverlayView.imagenes.size()-1) stopVideo();
				else contadorFrames++;
				manejadorFrames.sendEmptyMessage(0);
			}
		}
	}

}
