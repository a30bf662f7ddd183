package plus.genteags.com.jadoremontreal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): brings up the backend replacement and
 * the device's network, starts the app on MainActivity as the host does, prints the texts on its
 * screen and saves the screen as target/inicio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "+w360dp-h640dp-xhdpi")
public class Inicio {

    @Test
    public void arrancar() throws Exception {
        Anfitrion.preparar();
        // visible() attaches the window so the views are laid out with a nonzero size.
        // createBitmap throws on a zero width or height.
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View pantalla = inicio.getWindow().getDecorView();
        imprimir(pantalla);
        // With the qualifiers 360x640dp at xhdpi (2x), the screen is 720 by 1280 pixels.
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        // The target directory must exist, or FileOutputStream throws.
        try (FileOutputStream salida = new FileOutputStream("target/inicio.png")) {
            // PNG is lossless; the quality of 100 is ignored for it.
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("saved target/inicio.png");
    }

    private static void imprimir(View vista) {
        // Only text views on screen are printed. A hidden group is still walked, but its children
        // fail isShown.
        if (vista instanceof TextView && vista.isShown()) {
            System.out.println(((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
