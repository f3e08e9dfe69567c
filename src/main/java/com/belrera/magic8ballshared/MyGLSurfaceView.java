/*
 * Sets up an OpenGL ES 2.0 surface with a depth buffer and installs a renderer that draws
 * continuously. It routes each touch first to the parent view, then as the start, move or end of a
 * drag to the renderer. Both constructors share the same setup.
 */
package com.belrera.magic8ballshared;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyGLSurfaceView extends GLSurfaceView {
    private MyGLRenderer m_Renderer;

    /**
     * The context version and config chooser must be set before setRenderer, or GLSurfaceView
     * rejects them.
     */
    private void localInit() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(true);

        m_Renderer = new MyGLRenderer(this);
        setRenderer(m_Renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public MyGLSurfaceView(Context context) {
        super(context);
        MainActivity.logMessage("MyGLSurfaceView.MyGLSurfaceView(Context context)");
        localInit();
    }

    public MyGLSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        MainActivity.logMessage("MyGLSurfaceView.MyGLSurfaceView(Context context, AttributeSet attributeSet)");
        localInit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        ((MainView)this.getParent()).onTouchEvent(e);

        float x = e.getX();
        float y = e.getY();

        // Only down, move and up reach the renderer; any other action, such as cancel, is dropped
        // but still consumed.
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                m_Renderer.drag(x, y);
                break;

            case MotionEvent.ACTION_DOWN:
                m_Renderer.beginDrag(x, y);
                break;

            case MotionEvent.ACTION_UP:
                m_Renderer.endDrag(x, y);
                break;
        }

        // Returning true keeps the move and up events of the same gesture coming to this view.
        return true;
    }
}
