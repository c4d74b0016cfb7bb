package com.galveto.sisfu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galveto.sisfu.newui.NLoginActivitySlider;
import com.galveto.sisfu.newui.NMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric against the backend replacement, as README's start command does:
 * the launcher runs until its next screen shows, whose picture is saved under target/. With
 * -Dsisfu.signin=email:password that member is signed in first, so the app starts on the main
 * screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        String signIn = System.getProperty("sisfu.signin");
        if (signIn != null && !signIn.isEmpty()) {
            // The limit of 2 lets the password hold ':'; a value without ':' fails here.
            String[] parts = signIn.split(":", 2);
            // The member is stored before launch, so the app starts on the main screen.
            storeSignedIn(post("/login/email", "email=" + parts[0] + "&password=" + parts[1]));
        }
        System.out.println("[start] backend on port " + backend.port());
        launch();
        // Waits for whichever of the two screens shows first.
        Activity shown = nextOf(NLoginActivitySlider.class, NMainActivity.class);
        waitFor("the screen to settle", () -> true);
        View root = shown.getWindow().getDecorView();
        // The screen must be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory has to exist, or opening the file throws.
        File file = new File("target/start-" + shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + shown.getClass().getSimpleName() + " shows; picture: " + file.getAbsolutePath());
    }

}
