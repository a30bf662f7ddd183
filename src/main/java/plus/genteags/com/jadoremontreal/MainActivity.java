package plus.genteags.com.jadoremontreal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * The launcher and home screen: every screen's home button comes back here (extra "tocel").
 * Each entry of activity_main starts a screen that no other screen opens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language chosen in ajustes (prefs "datos"/"lang") lasts only as long as the process:
        // each start applies it again, with ajustes' mapping; nothing stored changes nothing.
        Configuration config = new Configuration();
        // Any other stored value, the empty default included, leaves config.locale null and the
        // device's language as it is.
        switch (getSharedPreferences("datos", MODE_PRIVATE).getString("lang", "")) {
            case "en":
                config.locale = new Locale("en", "CA");
                break;
            case "fr":
                config.locale = new Locale("fr", "CA");
                break;
            case "es":
                config.locale = new Locale("es", "MX");
                break;
        }
        if (config.locale != null) {
            getResources().updateConfiguration(config, null);
        }
        // The layout is inflated only after the language is set, so its strings come out in the
        // chosen language.
        setContentView(R.layout.activity_main);
        entrada(R.id.btemision, emision.class);
        entrada(R.id.btresultemision, resultemision.class);
        entrada(R.id.bthoroscopo, horoscopo.class);
        entrada(R.id.btcomunidad, comunidad.class);
        // empleos and ajustes are the only entries here that pass the push token.
        entradaToc(R.id.btempleos, empleos.class);
        entrada(R.id.btguia, guia.class);
        entrada(R.id.btpresstoi, presstoi.class);
        entrada(R.id.btpuntos, puntos.class);
        findViewById(R.id.bttrouve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trouve opens with an empty search term.
                startActivity(new Intent(MainActivity.this, trouve.class).putExtra("abuscar", ""));
            }
        });
        findViewById(R.id.btemergencia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emergency screen gets the page to show in the extra "web".
                startActivity(new Intent(MainActivity.this, emergencia.class)
                        .putExtra("web", "http://www.emisoras-app.example/app/envivo.php"));
            }
        });
        entrada(R.id.btlogin, login.class);
        entrada(R.id.btnovedades, novedades.class);
        entrada(R.id.btalertaclima, alertaclima.class);
        entrada(R.id.btanunciogral, anunciogral.class);
        entradaToc(R.id.btajustes, ajustes.class);
    }

    /**
     * An entry that starts the screen with no extras.
     */
    private void entrada(int boton, final Class<?> pantalla) {
        findViewById(boton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, pantalla));
            }
        });
    }

    /** An entry that hands the screen "toc", the device's push token (prefs "datos"/"fcmRegId"). */
    private void entradaToc(int boton, final Class<?> pantalla) {
        findViewById(boton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a token stored after this screen opened still goes along;
                // it is empty when none is stored.
                String toc = getSharedPreferences("datos", MODE_PRIVATE).getString("fcmRegId", "");
                startActivity(new Intent(MainActivity.this, pantalla).putExtra("toc", toc));
            }
        });
    }
}
