package plus.genteags.com.jadoremontreal;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page given in the extra "web", under the heading given in "titulo".
 */
public class envivo extends AppCompatActivity {

    public String web, titulo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envivo);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // get() plus a cast: a value under either key that is not a String throws
            // ClassCastException.
            web = (String) extras.get("web");
            titulo = (String) extras.get("titulo");
        }

        TextView txttitulo = (TextView) findViewById(R.id.titulo);
        txttitulo.setText(titulo);

        WebView browser = (WebView) findViewById(R.id.web);
        browser.loadUrl(web);
    }
}
