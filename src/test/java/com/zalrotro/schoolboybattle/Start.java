package com.zalrotro.schoolboybattle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the stand-in game server, then the app on its host from the manifest, and a
 * screenshot of the launcher screen in target/splash.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends GameHost {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        await(() -> true);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + " in target/splash.png; game server at " + server.getApiUrl());
    }
}
