package com.welronor.xegg;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.welronor.xegg.main.MainActivity;
import com.welronor.xegg.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the app in its host on a 1080x1920 phone, from the welcome screen through play
 * into the board, lets the opening animation run, opens the score board with the back key, and
 * writes a picture of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws IOException {
        // The path is relative to the working directory.
        File dir = new File("target/screens");
        dir.mkdirs();

        WelcomeActivity welcome = Host.launch();
        write(Host.screenshot(welcome), new File(dir, "welcome.png"));

        MainActivity main = Host.play(welcome).get();
        Host.open(main);
        write(Host.screenshot(main), new File(dir, "board.png"));

        // A back press is a key down followed by a key up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle(100);
        Dialog board = ShadowDialog.getLatestDialog();
        Bitmap screen = Host.screenshot(main);
        // The dialog has its own window, which the screenshot lacks, so its decor is drawn over
        // it, moved by the window's x and y.
        WindowManager.LayoutParams lp = board.getWindow().getAttributes();
        Canvas canvas = new Canvas(screen);
        canvas.translate(lp.x, lp.y);
        board.getWindow().getDecorView().draw(canvas);
        write(screen, new File(dir, "score_board.png"));
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
