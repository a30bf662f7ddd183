package plus.genteags.com.jadoremontreal;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class navega extends AppCompatActivity {

    public String direccion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navega);

        // El unico extra: su clave es el esquema ("http" o "https"), su valor el resto de la direccion
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Every key overwrites direccion, so with several extras the last key the set yields
            // wins; with none, direccion stays null.
            for (String esquema : extras.keySet()) {
                direccion = esquema + "://" + extras.getString(esquema);
            }
        }

        WebView browser = (WebView) findViewById(R.id.web);
        browser.loadUrl(direccion);
    }
}
