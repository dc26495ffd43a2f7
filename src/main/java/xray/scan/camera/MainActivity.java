package xray.scan.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Menú principal: guarda el tamaño de la pantalla que usan las vistas, toca la música de fondo y
 * abre el escáner o la elección de cráneo.
 */
public class MainActivity extends Activity {

    public static int anchoPantalla;
    public static int altoPantalla;
    public static MainActivity instancia;
    public static int craneoSeleccionado = 0; //Índice 0-7 del cráneo elegido en VistaChoice
    public static MediaPlayer mPlayer; //Música de fondo

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        DisplayMetrics medidas = getResources().getDisplayMetrics();
        anchoPantalla = medidas.widthPixels;
        altoPantalla = medidas.heightPixels;

        mPlayer = MediaPlayer.create(this, R.raw.musica);
        mPlayer.setLooping(true);

        setContentView(R.layout.activity_main);
        findViewById(R.id.btnEscanear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CameraActivity.class));
            }
        });
        findViewById(R.id.btnElegir).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ChoiceActivity.class));
            }
        });

        if (savedInstanceState == null) {
            requestPermissions(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    //La música suena cada vez que se muestra el menú
    @Override
    protected void onResume() {
        super.onResume();
        if (!mPlayer.isPlaying()) mPlayer.start();
    }
}
