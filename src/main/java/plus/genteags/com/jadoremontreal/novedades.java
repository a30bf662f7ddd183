/*
 * Shows a five-panel walkthrough, an embedded web page and a tappable ad image whose data is
 * fetched from a server. onCreate binds the views and starts the embedded page. If Wi-Fi or mobile
 * data is connected, it also starts SendPostRequest, which posts form fields and returns the first
 * response line. On the UI thread that line is split into an image URL and a link id; tapping the
 * image opens the click link built from the id. The shared counter tiempo is changed by the
 * forward and back taps and read by two animation-end listeners that swap the visible panels.
 */
package plus.genteags.com.jadoremontreal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class novedades extends AppCompatActivity {
    /**
     * Index of the last blank character that onPostExecute finds in the ad response; the image URL
     * ends just before it.
     */
    public int numero;
    /**
     * Counts the characters scanned in the ad response, so it equals the response length once the
     * loop ends; it is the end bound for the link id.
     */
    public int contador;

    TextView avance;

    TextView recul;

    TextView mail;
    public String nouser;
    /**
     * Holds one character of the response at a time while onPostExecute looks for the split point.
     */
    public String verifi;
    public String linkex;
    public String exito;
    public String idioma;
    public String usergu;
    public String quien;
    public String como;
    public String telp;
    CheckBox chek;
    CheckBox chek2;

    Button linkir;
    Button money;

    /**
     * Click-through URL, ad image URL and the scheme string that prefixes every URL this activity
     * builds.
     */
    public String linkpubli, imgpubli,chg;

    TextView nombre;
    Animation startAnimation;
    Animation finanimacion;
    Animation finanimacionr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novedades);


        chg="https";


        browser=(WebView)findViewById(R.id.web);
        browser.getSettings().setJavaScriptEnabled(true);
        // Loading the URL in the same view and returning true keeps followed links inside the
        // embedded WebView instead of handing them to another app.
        browser.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });


nouser=getResources().getString(R.string.wrong);
        idioma=getResources().getString(R.string.idioma);

        // Wi-Fi is checked first, then mobile data. The ad request starts once if either is
        // connected; otherwise only a long toast is shown and the ad stays unset.
        if (checkwifi()==true) {
            new SendPostRequest().execute();

        } else {

            if (checkConection()==true) {
                new SendPostRequest().execute();


            } else {
                if (checkConection()==false) {
                    Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();

                }}}


        nombre=(TextView)findViewById(R.id.nombre);
        mail=(TextView)findViewById(R.id.mail);
        chek=(CheckBox)findViewById(R.id.gardNom);
        chek2=(CheckBox)findViewById(R.id.gardPass);
        titulo=(TextView)findViewById(R.id.titulover);
        promos=(RelativeLayout)findViewById(R.id.promo);
        princ=(ScrollView)findViewById(R.id.scrool);
        uno=(LinearLayout)findViewById(R.id.primero);
        dos=(LinearLayout)findViewById(R.id.segundo);
        tres=(LinearLayout)findViewById(R.id.tercero);
        cuatro=(LinearLayout)findViewById(R.id.cuarto);
        cinco=(LinearLayout)findViewById(R.id.quinto);

titulo.setText("J'adore Montréal Ver: Hardi");
        // Walkthrough step: 0 means panel uno is showing, and each forward step up to 5 moves on
        // by one panel.
        tiempo=0;//para animacion
        chk3=(CheckBox)findViewById(R.id.checkBox);
        browser.loadUrl(chg+"://www.portal-app.example/app/repeticion.php?idvideo=i0trPcRdJtQ");
        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.aparece);
        finanimacion = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.desaparece);
        // Both fade-outs come from the same resource but are separate objects, so each carries its
        // own end listener. Ending finanimacion advances to the next panel, while ending
        // finanimacionr steps back.
        finanimacionr = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.desaparece);
      imagepubc=(ImageView)findViewById(R.id.imageViewacerca);

      imagepubc.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              try {
                  // linkpubli is filled in only after onPostExecute parses the ad response; any
                  // failure to open it is caught and printed.
                  Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                  startActivity(link);
              }
              catch (Exception e){e.printStackTrace();}

          }
      });

cerrar=(ImageView)findViewById(R.id.cerrarvent);
cerrar.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        try {
            // The version marker goes into the private "datos" preferences only when the checkbox
            // is ticked. commit writes synchronously before finish closes the activity.
            if (chk3.isChecked()) {
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                SharedPreferences.Editor s = prefs.edit();
                s.putString("version", "Hardi");
                s.commit();
            }
            finish();
        }
        catch (Exception e) {e.printStackTrace();}

    }
});


avance=(TextView)findViewById(R.id.adelante);
avance.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        try {
            // After any forward tap there is a panel to return to, so back is made visible.
            recul.setVisibility(View.VISIBLE);


            // tiempo is advanced here, before the fade-out ends, and the finanimacion listener
            // reads the new value to pick the panels to swap. Example: a tap at 0 fades uno and
            // sets 1; when the fade ends, the listener hides uno and fades in dos. At 5 no branch
            // matches.
            if (tiempo==0) {
                uno.startAnimation(finanimacion);
                tiempo=1;
               princ.setBackgroundColor(Color.parseColor("#34a853"));
            } else if (tiempo==1) {
            dos.startAnimation(finanimacion);
                princ.setBackgroundColor(Color.parseColor("#34a853"));
                tiempo=2;
            }
         else if (tiempo==2) {
                tres.startAnimation(finanimacion);
                princ.setBackgroundColor(Color.parseColor("#FFF5EE"));
                tiempo=3;
            }
            else if (tiempo==3) {
                cuatro.startAnimation(finanimacion);
                princ.setBackgroundColor(Color.parseColor("#34a853"));
                tiempo=4;
            }
            else if (tiempo==4) {
                cinco.startAnimation(finanimacion);
                princ.setBackgroundColor(Color.parseColor("#34a853"));
                tiempo=5;
            }


        }
        catch (Exception e) {e.printStackTrace();}

    }
});
recul=(TextView)findViewById(R.id.atras);
recul.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        try {
            avance.setVisibility(View.VISIBLE);

            // Back leaves tiempo unchanged here: it fades out the current panel, and the
            // finanimacionr end listener swaps panels and lowers the counter. At tiempo 1 the
            // panel showing is dos.
            if (tiempo==1) {

                dos.startAnimation(finanimacionr);
                princ.setBackgroundColor(Color.parseColor("#4285f4"));
                }
                else if (tiempo==2) {
                    tres.startAnimation(finanimacionr);
}
             else if (tiempo==3) {
                cuatro.startAnimation(finanimacionr);

            }
            else if (tiempo==4) {
                cinco.startAnimation(finanimacionr);

            }
            else if (tiempo==5) {
                cinco.startAnimation(finanimacionr);

                }


        }
        catch (Exception e) {e.printStackTrace();}

    }
});

        //animaciones

        finanimacionr.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {

// Uses the step left by the back tap. At 2, dos is shown again, tres hidden and tiempo set to 1.
// At 1 it returns to uno and hides back, since there is no earlier panel. There is no branch for
// 5.
if (tiempo==0) {

                } else if (tiempo==1) {
                   uno.setVisibility(View.VISIBLE);
                 dos.setVisibility(View.GONE);
                    uno.startAnimation(startAnimation);
                    tiempo=0;
                    recul.setVisibility(View.INVISIBLE);
                } else if (tiempo==2){
                    dos.setVisibility(View.VISIBLE);
                    tres.setVisibility(View.GONE);
                    dos.startAnimation(startAnimation);
                    tiempo=1;
                } else if (tiempo==3) {
                    tres.setVisibility(View.VISIBLE);
                    cuatro.setVisibility(View.GONE);
                    tres.startAnimation(startAnimation);
                    tiempo=2;
                } else if (tiempo==4){
                    cuatro.setVisibility(View.VISIBLE);
                    cinco.setVisibility(View.GONE);
                    cuatro.startAnimation(startAnimation);
                    tiempo=3;
                }



            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
            }
        });
        finanimacion.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationEnd(Animation animation)
            {

                // The forward tap has already incremented tiempo, so a value n here hides the
                // panel for step n-1 and fades in the one for step n. Forward is hidden on
                // reaching dos and on reaching cinco.
                if (tiempo==0){
                    avance.setVisibility(View.VISIBLE);

                } else if (tiempo==1) {
                   uno.setVisibility(View.GONE);
                    dos.setVisibility(View.VISIBLE);
                    dos.startAnimation(startAnimation);
                   avance.setVisibility(View.GONE);

                }
              else  if (tiempo==2){
                    dos.setVisibility(View.GONE);
                    tres.setVisibility(View.VISIBLE);
                    tres.startAnimation(startAnimation);
                }
                else if (tiempo==3){
                    tres.setVisibility(View.GONE);
                    cuatro.setVisibility(View.VISIBLE);
                    cuatro.startAnimation(startAnimation);
                }
              else  if (tiempo==4){
                    cuatro.setVisibility(View.GONE);
                    cinco.setVisibility(View.VISIBLE);
                    cinco.startAnimation(startAnimation);
                    avance.setVisibility(View.GONE);
                }
            }

            public void onAnimationRepeat(Animation animation)
            {
            }

            public void onAnimationStart(Animation animation)
            {
            }
        });  }




    /**
     * Scans every network ConnectivityManager reports and returns true if any whose type name is
     * MOBILE, ignoring case, is connected; otherwise it returns false.
     */
    private boolean checkConection() {

        boolean estado = false;
        ConnectivityManager connectivity = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
        for (NetworkInfo net : networkInfo) {
            if (net.getTypeName().equalsIgnoreCase("MOBILE"))
                if (net.isConnected()) {
                    estado = true;
                }
        }
        return estado;
    }



    /**
     * Same scan as checkConection, but for the WIFI type name.
     */
    private boolean checkwifi() {

        boolean estado = false;
        ConnectivityManager connec = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connec.getAllNetworkInfo();
        for (NetworkInfo net : networkInfo) {
            if (net.getTypeName().equalsIgnoreCase("WIFI"))
                if (net.isConnected()) {
                    estado = true;
                }
        }
        return estado;
    }



    /**
     * Builds a form-encoded body: each key and value is URL-encoded as UTF-8 into key=value, and
     * the pairs are joined in the JSONObject's iterator order. Example: idioma=fr, email empty and
     * identifica=522 give "idioma=fr&email=&identifica=522"; an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // The flag puts & only between pairs, never before the first.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    WebView browser;

    ImageView cerrar;
    CheckBox chk3;
    Integer tiempo;
    TextView titulo;

    RelativeLayout promos;
    ScrollView princ;
    LinearLayout uno, dos, tres, cuatro,cinco;
    /**
     * Fetches the ad off the main thread and applies it in onPostExecute, which runs on the UI
     * thread after onCreate has returned and the views are bound.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        protected void onPreExecute() {

        }

        protected String doInBackground(String... arg0) {

            try {



                // Sends the app's language string, an empty email and the fixed identifier 522 as
                // form fields.
                String idiomac=getResources().getString(R.string.idioma);
                URL url = new URL(chg+"://www.portal-app.example/app/publicidad.php");

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma", idiomac );
                postDataParams.put("email", "");
                postDataParams.put("identifica", "522");



                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each time out after 15 seconds; a timeout is thrown and
                // comes back as the "Exception: " result.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // A non-200 status returns "false : " plus the code instead of a body, and
                // onPostExecute parses that text like any other response.
                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    // only the first line of the response is used
                    String line = in.readLine();

                    // An empty body yields an empty result string.
                    if (line != null) {
                        sb.append(line);
                    }


                    in.close();

                    return sb.toString();

                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }


        }



        @Override
        public void onPostExecute(String result) {
            // the response holds the image URL and the link id, split at the last blank
            numero=0;contador=0;
            for (int i=0;i<result.length();i++) {
                verifi=result.substring(i,i+1);

                verifi=verifi.trim();
                if (verifi.isEmpty()) {
                    numero=i;

                }
                contador++;


            }



            imgpubli=result.substring(0,numero);
            imgpubli=imgpubli.replace("http://",chg+"://");
            linkpubli=numero<contador ? result.substring(numero+1,contador) : "";
            linkpubli=chg+"://www.portal-app.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil="+1;

            // Bound to the same layout view as imagepubc, so the loaded picture is the one whose
            // tap opens linkpubli.
            image=(ImageView)findViewById(R.id.imageViewacerca);
            // Picasso is called only for a non-empty image URL; otherwise the view keeps whatever
            // it already shows.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }

        }

        }
    ImageView image;
    ImageView imagepubc;

}
