package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Stand-in for AndEngine's game activity: it builds the engine, the resources and the scene in
 * onCreate and hands the surface's touches to the scene. It renders nothing.
 */
public abstract class SimpleBaseGameActivity extends Activity {
    private Engine engine;
    private final TextureManager textureManager = new TextureManager();
    private final VertexBufferObjectManager vertexBufferObjectManager = new VertexBufferObjectManager();

    public abstract EngineOptions onCreateEngineOptions();

    protected abstract void onCreateResources();

    protected abstract Scene onCreateScene();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new Engine(onCreateEngineOptions());
        FrameLayout surface = new FrameLayout(this);
        surface.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                Scene scene = engine.getScene();
                // View pixels go to the scene unchanged; AndEngine maps surface touches to scene
                // coordinates through the camera.
                return scene != null && scene.onSceneTouchEvent(new TouchEvent(event.getX(), event.getY(), event.getActionMasked()));
            }
        });
        setContentView(surface);
        // Resources and scene are built here in onCreate; AndEngine builds them later, once the
        // render surface exists.
        onCreateResources();
        engine.setScene(onCreateScene());
    }

    public Engine getEngine() {
        return engine;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return vertexBufferObjectManager;
    }
}
