/*
 * Shows an alert screen that loads a title, image and link from a server, then counts down and
 * opens a link passed in the starting intent. onCreate reads the "Link" and "tw" extras, derives a
 * daily verify token from the current date, builds the request URL, and starts getAviso only when
 * a Wi-Fi or mobile network is connected. getAviso fetches JSON on a worker thread and stores the
 * alert fields in the activity. Its UI-thread step fills the views and starts a one-second
 * countdown that opens the link and finishes the activity.
 */
package plus.genteags.com.jadoremontreal;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class anunciotw extends AppCompatActivity {
    Runnable runnable;
    ShimmerFrameLayout container;
    Button iranuncio;
    ImageView imgalerta;
    TextView txtcount;
    TextView txttitulo;
    /**
     * These fields are written by getAviso's background step and read by its UI-thread step; sb
     * holds the hex token that goes into the request URL.
     */
    private String tituloalerta,alertaimg,alertaLink, alertadesc,usuarioadd,chg,sb,idioma;
    private String link,urld;
    private Integer tw;
    private String clasgui = "anunciotw";
    Handler handler = new Handler();
    int delay = 1000; //milliseconds
    /**
     * Countdown start value; each tick shows it and then subtracts one.
     */
    int count=5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anunciotw);
        container = findViewById(R.id.shimmer_view_container);
        idioma = getResources().getString(R.string.idioma);

        txtcount = (TextView) findViewById(R.id.textView10);
        txttitulo = (TextView) findViewById(R.id.titalertgo);
        imgalerta = (ImageView) findViewById(R.id.imageView14);

        iranuncio = (Button) findViewById(R.id.button2);
        iranuncio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // alertaLink is only set once the server reply has been parsed; any exception
                    // here is only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alertaLink)));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


        // link and tw are read here and used only when the countdown ends.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getSharedPreferences("datos", Context.MODE_PRIVATE);
            link = (String) extras.get("Link");
            tw = (Integer) extras.get("tw");
        }
        // Must run before urld is built, because it sets sb, which becomes the verify parameter.
        transformers();

        // Every API level uses https. The same chg value is also put into the image URL after
        // parsing.
        chg = "https";
        urld ="" + chg + "://www.ads-portal.example/app/rellenalaerta.php?&verify="+sb+"&idioma="+idioma;

        // Wi-Fi is checked first, then mobile data; the request starts if either is connected,
        // otherwise an error toast is shown.
        if(checkwifi()==true){
            new getAviso().execute();
        }else{
            if(checkConection()==true){
                new getAviso().execute();
            }else{
                if(checkConection()==false){
                    Toast.makeText(anunciotw.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen that is left stops its countdown, so the link does not open afterwards.
        handler.removeCallbacks(runnable);
    }

    /**
     * Scans every network the manager reports and returns true if any entry of type MOBILE is
     * connected.
     */
    private boolean checkConection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net[] = conMgr.getAllNetworkInfo();
        boolean conectado = false;
        for (NetworkInfo anInfo : net)
            if (anInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (anInfo.isConnected()) {
                    conectado = true;
                }
        return conectado;
    }

    /**
     * Same scan as checkConection, but for entries of type WIFI.
     */
    private boolean checkwifi() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net[] = conMgr.getAllNetworkInfo();
        boolean conectado = false;
        for (NetworkInfo anInfo : net)
            if (anInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (anInfo.isConnected()) {
                    conectado = true;
                }
        return conectado;
    }

    /**
     * Hashes today's date with SHA-512, so the token changes once per calendar day.
     */
    private void transformers() {
        Date dataAtual = new Date();
        SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd");
        usuarioadd = formatador.format(dataAtual);

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(usuarioadd.getBytes());

            byte byteData[] = md.digest();

            StringBuilder sb1 = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // byte 0x0a becomes "10a" and then "0a"; 64 digest bytes give 128 characters.
                sb1.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            sb = sb1.toString();
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute runs on the UI thread afterwards,
     * which is why the views are touched only there.
     */
    public class getAviso extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();

            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(urld);

            // A null reply from the HTTP call leads to the connection toast instead of parsing.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray eventos = jsonObj.getJSONArray("studentsinfo");

                    // looping through all alerts
                    for (int i = 0; i < eventos.length(); i++) {
                        // Each pass overwrites the same fields, so only the last element's values
                        // remain; an empty array leaves them as they were.
                        JSONObject jsonObj2 = eventos.getJSONObject(i);
                        tituloalerta = jsonObj2.getString("alertaTitulo");
                        alertaimg = jsonObj2.getString("alertaImg");
                        // Rewrites the image URL's scheme to chg before Picasso loads it.
                        alertaimg = alertaimg.replace("http://", chg + "://");
                        alertaLink = jsonObj2.getString("alertaLink");

                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing errora: " + e.getMessage());

                    // Toasts must be shown on the UI thread, so they are posted from the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing errorb: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check internet connection!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs after the background step whether or not parsing succeeded, so the fields may
            // still be unset.
            txttitulo.setText(tituloalerta);
            Picasso.get()
                    .load(alertaimg)
                    .into(imgalerta);

            container.stopShimmer();
            // A screen left before the reply starts no countdown.
            if (isDestroyed()) {
                return;
            }
            // The runnable reposts itself first on every tick. The first tick runs after one
            // second and shows 5. The fifth tick, about five seconds in, shows 1 and drops count
            // to 0, which opens the link.
            handler.postDelayed(runnable = new Runnable() {
                public void run() {
                    handler.postDelayed(runnable, delay);
                    txtcount.setText(String.valueOf(count));
                    count = count-1;

                    if(count < 1){
                        // A positive tw targets one fixed app package; if that app is missing,
                        // ActivityNotFoundException falls back to any viewer for the link.
                        if(tw > 0) {
                            Uri uri = Uri.parse(link);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            i.setPackage("com.twitter.android");
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                            }
                        }else{
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        }
                        // Cancels the repost queued at the start of this tick, so the link opens
                        // only once.
                        handler.removeCallbacks(runnable);
                        finish();
                    }

                }
            }, delay);
        }

    }
}
