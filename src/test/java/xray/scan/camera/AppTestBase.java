package xray.scan.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Every job begins at the menu, started with the host's set-up. */
abstract class AppTestBase {

    MainActivity menu;

    @Before
    public void abrirMenu() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(menu).getNextStartedActivity(); // the permission request at start
    }

    /** The screen that desde started last, opened as Android would open it. */
    static <T extends Activity> T abrir(Activity desde, Class<T> pantalla) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** A tap: finger down and up at (x, y). */
    static void tocar(View vista, float x, float y) {
        long t = SystemClock.uptimeMillis();
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        vista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }
}
