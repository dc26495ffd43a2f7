/*
 * Taps through the menu and the skull-choice screen and reads the results from MainActivity's
 * static fields and from a drawn copy of the screen. The skulls sit four to a row, centred at
 * multiples of posX and posY, so (column 3, row 1) is index 2 and (column 4, row 2) is index 7.
 */
package xray.scan.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {

    /**
     * Returns the root view of the choice layout, which the tests treat as VistaChoice.
     */
    VistaChoice abrirEleccion() {
        menu.findViewById(R.id.btnElegir).performClick();
        ChoiceActivity eleccion = abrir(menu, ChoiceActivity.class);
        return (VistaChoice) ((ViewGroup) eleccion.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void elMenuSuenaYCadaBotonAbreSuPantalla() {
        assertTrue(MainActivity.mPlayer.isPlaying());
        assertTrue(MainActivity.mPlayer.isLooping());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(menu).getLastRequestedPermission().requestedPermissions);
        menu.findViewById(R.id.btnEscanear).performClick();
        abrir(menu, CameraActivity.class);
        abrirEleccion();
    }

    @Test
    public void eligeCraneoMueveElMarcoYVuelve() {
        VistaChoice vista = abrirEleccion();
        tocar(vista, vista.posX * 3, vista.posY);
        assertEquals(2, MainActivity.craneoSeleccionado);
        Bitmap pantalla = Bitmap.createBitmap(MainActivity.anchoPantalla, MainActivity.altoPantalla, Bitmap.Config.ARGB_8888);
        vista.draw(new Canvas(pantalla));
        int borde = vista.anchoBoton / 2 - 3;
        // A pixel three in from the chosen skull's left edge and a pixel one in from the first
        // skull's edge differ in colour, so the frame has moved off skull 0.
        assertEquals(0xffffd600, pantalla.getPixel(vista.posX * 3 - borde, vista.posY));
        assertEquals(0xff9e9e9e, pantalla.getPixel(vista.posX - vista.anchoBoton / 2 + 1, vista.posY));

        tocar(vista, vista.posX * 4, vista.posY * 2);
        assertEquals(7, MainActivity.craneoSeleccionado);
        // Halfway between two columns hits no skull, so the choice stays at 7.
        tocar(vista, vista.posX * 1.5f, vista.posY);
        assertEquals(7, MainActivity.craneoSeleccionado);

        // The bottom-left corner is the back button.
        tocar(vista, 1, MainActivity.altoPantalla - 1);
        assertTrue(ChoiceActivity.instancia.isFinishing());
    }

    @Test
    public void losBordesDeUnCraneoNoCuentan() {
        VistaChoice vista = abrirEleccion();
        MainActivity.craneoSeleccionado = 0;
        float borde = vista.posX - vista.anchoBoton / 2;
        // A tap exactly on the left edge of the first skull in row two falls outside it; one pixel
        // further in selects 4.
        tocar(vista, borde, vista.posY * 2);
        assertEquals(0, MainActivity.craneoSeleccionado);
        tocar(vista, borde + 1, vista.posY * 2);
        assertEquals(4, MainActivity.craneoSeleccionado);
    }
}
