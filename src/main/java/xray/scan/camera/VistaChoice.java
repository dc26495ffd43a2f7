/*
 * Shows a selection screen with eight skull images in a grid of two rows and four columns over a
 * full-screen background, with a back button in the lower-left corner. Every size and centre comes
 * from the screen size held in MainActivity, so the same arithmetic sets both where onDraw paints
 * each cell and where onTouchEvent accepts a tap. A tap inside a cell plays the button sound,
 * stores the cell's index in MainActivity.craneoSeleccionado and invalidates, so onDraw moves the
 * highlighted frame there. A tap on the back button finishes ChoiceActivity, and the sound player
 * is released when the view leaves the window.
 */
package xray.scan.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VistaChoice extends View {
    /**
     * Field initializers run after the super constructor call, so getContext() already returns the
     * context passed in. One player serves every tap and is released in onDetachedFromWindow.
     */
    final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.btn2);//Sonido botón
    int anchoBoton;
    int posX;
    int posY;



    private Bitmap bg;//Fondo
    private Bitmap ch1,ch2,ch3,ch4,ch5,ch6,ch7,ch8,marco,marcoSelected,btnBack;//Botones
    /*  MARCOS:
    *
    *           * ch1 *  ch2 *  ch3 *  ch4 *
    *           * ch5 *  ch6 *  ch7 *  ch8 *
    * */

    public VistaChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cells are square, a seventh of the screen width. Column centres sit at posX times 1 to 4
        // and row centres at posY times 1 and 2. For a 1400x700 screen, anchoBoton is 200, the
        // columns are centred at 280, 560, 840 and 1120, and the rows at 233 and 466. All three
        // values use integer division.
        anchoBoton = MainActivity.anchoPantalla/7;
        posX = MainActivity.anchoPantalla/5;
        posY = MainActivity.altoPantalla/3;

        // MainActivity.anchoPantalla and altoPantalla must already be set when this view is
        // inflated, because every bitmap is scaled from them here.
        bg = BitmapFactory.decodeResource(getResources(),R.drawable.back_choice);
        bg = Bitmap.createScaledBitmap(bg,MainActivity.anchoPantalla,MainActivity.altoPantalla,true);

        ch1 = BitmapFactory.decodeResource(getResources(),R.drawable.choice1);
        ch1 = Bitmap.createScaledBitmap(ch1,anchoBoton,anchoBoton,true);

        ch2 = BitmapFactory.decodeResource(getResources(),R.drawable.choice2);
        ch2 = Bitmap.createScaledBitmap(ch2,anchoBoton,anchoBoton,true);

        ch3 = BitmapFactory.decodeResource(getResources(),R.drawable.choice3);
        ch3 = Bitmap.createScaledBitmap(ch3,anchoBoton,anchoBoton,true);

        ch4 = BitmapFactory.decodeResource(getResources(),R.drawable.choice4);
        ch4 = Bitmap.createScaledBitmap(ch4,anchoBoton,anchoBoton,true);

        ch5 = BitmapFactory.decodeResource(getResources(),R.drawable.choice5);
        ch5 = Bitmap.createScaledBitmap(ch5,anchoBoton,anchoBoton,true);

        ch6 = BitmapFactory.decodeResource(getResources(),R.drawable.choice6);
        ch6 = Bitmap.createScaledBitmap(ch6,anchoBoton,anchoBoton,true);

        ch7 = BitmapFactory.decodeResource(getResources(),R.drawable.choice7);
        ch7 = Bitmap.createScaledBitmap(ch7,anchoBoton,anchoBoton,true);

        ch8 = BitmapFactory.decodeResource(getResources(),R.drawable.choice8);
        ch8 = Bitmap.createScaledBitmap(ch8,anchoBoton,anchoBoton,true);

        marco = BitmapFactory.decodeResource(getResources(),R.drawable.marco_choice);
        marco = Bitmap.createScaledBitmap(marco,anchoBoton,anchoBoton,true);

        marcoSelected = BitmapFactory.decodeResource(getResources(),R.drawable.marco_selected);
        marcoSelected = Bitmap.createScaledBitmap(marcoSelected,anchoBoton,anchoBoton,true);

        btnBack = BitmapFactory.decodeResource(getResources(),R.drawable.btn_back);
        // The back button is two thirds of a cell, truncated to an int: 200 / 1.5 = 133.33 gives
        // 133.
        btnBack = Bitmap.createScaledBitmap(btnBack,(int)(anchoBoton/1.5),(int)(anchoBoton/1.5),true);

    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press is handled. Each cell accepts a tap strictly inside its centre plus or
        // minus half a cell, so with anchoBoton 200 the first column takes x from 181 to 379 (as
        // floats, ends excluded). A tap between cells changes nothing.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            float x = event.getX();
            float y = event.getY();
            if(y>(posY)-anchoBoton/2 && y<(posY)+anchoBoton/2){
                if(x>(posX)-anchoBoton/2 && x<(posX)+anchoBoton/2){
                    // Indices 0 to 3 are the top row from left to right. Indices 4 to 7 are the
                    // bottom row, matching the cases in onDraw.
                    cambiarIndicador(0);
                }
                else if(x>(posX*2)-anchoBoton/2 && x<(posX*2)+anchoBoton/2){
                    cambiarIndicador(1);
                }
                else if(x>(posX*3)-anchoBoton/2 && x<(posX*3)+anchoBoton/2){
                    cambiarIndicador(2);
                }
                else if(x>(posX*4)-anchoBoton/2 && x<(posX*4)+anchoBoton/2){
                    cambiarIndicador(3);
                }
            }
            else if(y>(posY*2)-anchoBoton/2 && y<(posY*2)+anchoBoton/2){
                if(x>(posX)-anchoBoton/2 && x<(posX)+anchoBoton/2){
                    cambiarIndicador(4);
                }
                else if(x>(posX*2)-anchoBoton/2 && x<(posX*2)+anchoBoton/2){
                    cambiarIndicador(5);
                }
                else if(x>(posX*3)-anchoBoton/2 && x<(posX*3)+anchoBoton/2){
                    cambiarIndicador(6);
                }
                else if(x>(posX*4)-anchoBoton/2 && x<(posX*4)+anchoBoton/2){
                    cambiarIndicador(7);
                }
            }
            else if(x<(int)(anchoBoton/1.5) && y>MainActivity.altoPantalla-(anchoBoton/1.5)){
                ChoiceActivity.instancia.finish();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Cambia el indicador
     * @param i índice del cráneo elegido
     */
    private void cambiarIndicador(int i) {
        // The sound starts before the index is stored. invalidate makes onDraw read the new shared
        // index and move the selected frame.
        mp.start();
        MainActivity.craneoSeleccionado = i;  //Esta variable se actualizará cuando se quiera elegir un cráneo nuevo
        this.invalidate();
    }

    //Libera el sonido del botón al cerrar la pantalla
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this call the player is no longer usable, so a later tap on this view would reach
        // mp.start() on a released player.
        mp.release();
    }

    /**
     * Dibuja el fondo, los cráneos a elegir y el marco del seleccionado
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters because each bitmap covers the ones painted before it: background first,
        // then skulls, then a plain frame over every skull, then the selected frame, then the back
        // button.
        canvas.drawBitmap(bg,0,0,null);
        canvas.drawBitmap(ch1, (posX)*1 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
        canvas.drawBitmap(ch2, (posX)*2 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
        canvas.drawBitmap(ch3, (posX)*3 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
        canvas.drawBitmap(ch4, (posX)*4 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
        canvas.drawBitmap(ch5, (posX)*1 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
        canvas.drawBitmap(ch6, (posX)*2 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
        canvas.drawBitmap(ch7, (posX)*3 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
        canvas.drawBitmap(ch8, (posX)*4 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);

        canvas.drawBitmap(marco, (posX)*1 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
        canvas.drawBitmap(marco, (posX)*2 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
        canvas.drawBitmap(marco, (posX)*3 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
        canvas.drawBitmap(marco, (posX)*4 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
        canvas.drawBitmap(marco, (posX)*1 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
        canvas.drawBitmap(marco, (posX)*2 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
        canvas.drawBitmap(marco, (posX)*3 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
        canvas.drawBitmap(marco, (posX)*4 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);

        // Only the values 0 to 7 draw the selected frame. Any other value in
        // MainActivity.craneoSeleccionado leaves every cell with only its plain frame.
        switch (MainActivity.craneoSeleccionado){
            case 0:
                canvas.drawBitmap(marcoSelected, (posX)*1 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
                break;
            case 1:
                canvas.drawBitmap(marcoSelected, (posX)*2 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
                break;
            case 2:
                canvas.drawBitmap(marcoSelected, (posX)*3 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
                break;
            case 3:
                canvas.drawBitmap(marcoSelected, (posX)*4 - anchoBoton/2, (posY)*1 - anchoBoton/2,null);
                break;
            case 4:
                canvas.drawBitmap(marcoSelected, (posX)*1 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
                break;
            case 5:
                canvas.drawBitmap(marcoSelected, (posX)*2 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
                break;
            case 6:
                canvas.drawBitmap(marcoSelected, (posX)*3 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
                break;
            case 7:
                canvas.drawBitmap(marcoSelected, (posX)*4 - anchoBoton/2, (posY)*2 - anchoBoton/2,null);
                break;
        }
        // The button is anchored to the bottom-left corner using the same truncated size as the
        // bitmap, so it lines up with the touch test in onTouchEvent.
        canvas.drawBitmap(btnBack,0,MainActivity.altoPantalla -((int)(anchoBoton/1.5)),null);
    }


}
