package net.fenvaro.eq.bassbooster;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.music.tools.equalizer.bassbooster.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on Robolectric, its host here (see AppHost): it launches the app, draws the main
 * screen into target/main-screen.png and prints what the screen shows. It is not a test and asserts
 * nothing; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch().main.get();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The dials report their percent while they draw, so a second frame shows it.
        for (int frame = 0; frame < 2; frame++) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idle();
        }
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png.getAbsolutePath());
        int[] labels = {R.id.eqList, R.id.firstBarVal, R.id.secBarVal, R.id.thirdthBarVal, R.id.fourthBarVal,
                R.id.fifthBarVal, R.id.bassText, R.id.virtualizerText};
        String[] names = {"Preset", "60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz", "Bass", "Virtualizer"};
        for (int i = 0; i < labels.length; i++) {
            System.out.println(names[i] + ": " + ((TextView) activity.findViewById(labels[i])).getText());
        }
    }
}
