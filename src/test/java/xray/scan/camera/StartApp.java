package xray.scan.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

/**
 * The start: launches MainActivity in the host (Robolectric) with the host's set-up and saves the
 * screen it shows as target/menu.png. Run by `mvn test -Dtest=StartApp`; the plain test run
 * leaves it out (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        View pantalla = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/menu.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }
}
