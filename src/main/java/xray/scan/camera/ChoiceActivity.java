package xray.scan.camera;

import android.app.Activity;
import android.os.Bundle;

/**
 * Pantalla de elección de cráneo: muestra VistaChoice, que la cierra con su botón de atrás.
 */
public class ChoiceActivity extends Activity {

    public static ChoiceActivity instancia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instancia = this;
        setContentView(R.layout.activity_choice);
    }
}
