/*
 * Shows an alert screen built from intent extras: a title, a description, an image URL and a link.
 * The description text, the more-info button and the image each appear only when their extra is
 * non-empty. The more-info button opens the link in an external viewer, printing any exception
 * instead of throwing it, and the floating button closes the screen.
 */
package plus.genteags.com.jadoremontreal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

public class aviso extends AppCompatActivity {

    Button btinf;
    Button bt8;
    private FloatingActionButton btnclosefen;
    TextView tt;
    TextView txtalerta ;
    ImageView Alertaimg;
    String alertaLink;
    String alertaimgtxt;
    String alertaDesc;
    String alertaTitulo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso);
        this.txtalerta = (TextView) findViewById(R.id.textalerta);
        this.Alertaimg = (ImageView) findViewById(R.id.alertaimagen);
        Bundle infosalon = getIntent().getExtras();
        // Without extras, all four alert values stay null, so the title is set to null and the
        // optional parts keep their layout state.
        if (infosalon != null) {
            SharedPreferences prefalerta = getSharedPreferences("datos", Context.MODE_PRIVATE);
            alertaLink = (String) infosalon.get("alertaLink");
            alertaimgtxt = (String) infosalon.get("alertaimg");
            alertaDesc = (String) infosalon.get("alertadesc");
            alertaTitulo = (String) infosalon.get("tituloalerta");
        }
        this.btnclosefen = (FloatingActionButton) findViewById(R.id.floatingclosemenu);

        this.btinf = (Button) findViewById(R.id.masinfo);

        btinf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent myIntentalert = new Intent(Intent.ACTION_VIEW, Uri.parse(alertaLink));

                    startActivity(myIntentalert);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        btnclosefen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });




        // An empty or missing description leaves the text the layout defines.
        if (alertaDesc != null && alertaDesc.length()>0) {
            txtalerta.setText(alertaDesc);
        }
        // The more-info button is made visible only when a link exists; otherwise it keeps the
        // layout's visibility.
        if (alertaLink != null && alertaLink.length()>0) {
            btinf.setVisibility(View.VISIBLE);

        }


        this.tt = (TextView) findViewById(R.id.tituloalerta);
        tt.setText(alertaTitulo);
        // The image is fitted to the view without cropping, and loading is skipped when no image
        // URL was passed.
        if (alertaimgtxt != null && alertaimgtxt.length()>0){
            Picasso.get()
                    .load(alertaimgtxt)
                    .fit()
                    .into(Alertaimg);
        }
    }
}
