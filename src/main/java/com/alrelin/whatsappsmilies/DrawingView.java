/*
 * Custom view for drawing freehand red strokes by touch that also records the touched points as
 * text. A press starts the current path, and each drag of at least 4 pixels on either axis extends
 * it with a smoothing curve. Release ends the path, draws it onto a separate canvas and opens a
 * new empty one. onDraw repaints every stored path, and getPathList exposes the "x:y" strings
 * collected along the way.
 */
package com.alrelin.whatsappsmilies;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class DrawingView extends View implements View.OnTouchListener {

    /**
     * Always the last element of paths. The list holds it by reference, so changes made to it
     * appear on the next onDraw.
     */
    private Path currentPath;
    private Paint paint;
    private Canvas drawCanvas;
    private ArrayList<Path> paths = new ArrayList<Path>();
    private float lastX;
    private float lastY;
    /**
     * Point log of "x:y" strings: one for the press and one per accepted move, none for the
     * release.
     */
    private ArrayList pointStrings = new ArrayList();

    public DrawingView(Context context) {
        // inicialización
        super(context);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnTouchListener(this);
        // configuramos el lápiz para pintar
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        
        this.paint.setColor(Color.RED);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(10);
        // definimos el canvas
        this.drawCanvas = new Canvas();
        this.setDrawingCacheEnabled(true);
        // creamos el primer camino
        this.currentPath = new Path();
        this.paths.add(currentPath);
    }

    private void finishPath() {
        // pinta el camino actual sobre el canvas y empieza otro
        this.currentPath.lineTo(this.lastX, this.lastY);
        this.drawCanvas.drawPath(this.currentPath, this.paint);
        this.currentPath = new Path();
        this.paths.add(currentPath);
    }
    private void startPath(float X, float Y) {
        // reinicia el camino actual, lo situa en las nuevas coordenadas y prepara
        // los contadores con los últimos puntos X,Y
        this.currentPath.reset();
        this.currentPath.moveTo(X, Y);
        this.lastX = X;
        this.lastY = Y;
        // posicion X e Y del puntero directamente a un string
        String str = X + ":" + Y;
        this.pointStrings.add(str);
    }
    private void extendPath(float X, float Y) {
        // extiende el camino actual hasta X,Y
        float dx = Math.abs(X-this.lastX);
        float dy = Math.abs(Y-this.lastY);
        // Moves under 4 pixels on both axes are ignored and lastX/lastY stay put, so small steps
        // add up until one axis reaches 4. From (0,0), a move to (2,1) is skipped. A move to (5,1)
        // then curves to the midpoint (2.5,0.5) with (0,0) as control and logs "5.0:1.0".
        if (dx>= 4 || dy >= 4) {
            this.currentPath.quadTo(this.lastX, this.lastY, (X+ this.lastX)/2, (Y + this.lastY)/2);
            this.lastX = X;
            this.lastY = Y;
            // posicion X e Y del puntero directamente a un string
            String str = X + ":" + Y;
            this.pointStrings.add(str);
        }
    }

    public Canvas getDrawView() {
         // devuelve el canvas
        return this.drawCanvas;
    }

    /**
     * Returns the live list, so later touches keep appending to what the caller holds.
     */
    public ArrayList getPathList() {
    	// devuelve el recorrido
    	return this.pointStrings;
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        // representa en pantalla los caminos guardados
        Iterator<Path> myPathIterator = this.paths.iterator();
        while(myPathIterator.hasNext()) {
            canvas.drawPath(myPathIterator.next(), this.paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // programamos los gesto que vamos a utilizar
        float x = event.getX(); // eje X donde toca el puntero
        float y = event.getY(); // eje Y donde toca el puntero
        // que hace segun la acción recibida:
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // boton pulsado
                this.startPath(x, y);
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // puntero arrastrado
                this.extendPath(x, y);
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                 // boton suelto
                 this.finishPath();
                 this.invalidate();
                 break;
            }
        // Returning true consumes every event, including unhandled actions such as cancel, so the
        // view keeps receiving the rest of the gesture.
        return true;
    }
}
