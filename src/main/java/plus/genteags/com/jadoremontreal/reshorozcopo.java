/*
 * Shows one horoscope sign's name, date range, description and image, plus a tappable banner
 * image, all fetched over HTTPS. onCreate starts a spinning loader and checks Wi-Fi, then mobile
 * data. If either is connected, it launches two AsyncTasks that run independently. SendPostRequest
 * posts form-encoded parameters to get the banner image and its click id. getStudents reads the
 * sign JSON from the url field. Both tasks write activity fields on a worker thread and apply them
 * to views in onPostExecute on the UI thread.
 */
package plus.genteags.com.jadoremontreal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class reshorozcopo extends AppCompatActivity {
    private ListView lv;
    /**
     * Shared by onCreate and both tasks: did and url come from onCreate, imgpubli and linkpubli
     * from SendPostRequest, and quien, programa, foto, descrip and idemision from getStudents.
     */
    public String url, foto,imgpubli, imagel,programa,horario,obtenir,did,linkpubli,idemision,idioma,dia, descrip;
    private ProgressDialog progress;
    ArrayList<HashMap<String, String>> studentslist;
    private String clasgui = "emergencia";
    ImageView image, imagepubc,imagesigno;
    private Animation rotation;
    ImageView loader;
    ImageButton btn1, btn2, btn3;
    Button btcall1, btcall2, btcall3;
    public String quien,verifia;
    /**
     * numero and contador hold the split index and the length of the banner response, and
     * nointernet becomes 1 once the banner request throws.
     */
    int contador,novacio,numero,nointernet,simenu,ahorro;
    public String id;
    TextView desctxt,signo,rango;
    private String chg;
    private FloatingActionButton floatregresar, floatinicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reshorozcopo);
        loader = (ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        // The loader keeps spinning until getStudents' onPostExecute clears and hides it, so it
        // never stops when neither task was started.
        loader.startAnimation(rotation);
        // Every device uses https
        chg = "https";
        idioma = getResources().getString(R.string.idioma);
        // Wi-Fi is tried first and mobile data second, and either one starts both tasks. With no
        // connected network only a toast is shown and nothing is fetched.
        if (checkwifi() == true) {
            new SendPostRequest().execute();
            new getStudents().execute();
        } else {
            if (checkConection() == true) {
                new SendPostRequest().execute();
                new getStudents().execute();
            } else {
                if (checkConection() == false) {
                    Toast.makeText(reshorozcopo.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }
        }
        final LinearLayout bardown = findViewById(R.id.barra);
        final LinearLayout barup = findViewById(R.id.anuncio);
        simenu = 0;
        floatregresar = (FloatingActionButton) findViewById(R.id.floatingregresar);
        floatinicio = (FloatingActionButton) findViewById(R.id.floatinginicio);
        imagesigno=(ImageView)findViewById(R.id.img_profile3);
        Bundle extrasb = getIntent().getExtras();
        if (extrasb != null) {
            getSharedPreferences("datos", MODE_PRIVATE);
            did = (String) extrasb.get("newid");
        }
        // The sign endpoint takes the language resource and the "newid" extra. When the intent has
        // no extras, did stays null and string concatenation puts the text "null" in the query.
        url = chg+"://www.sitehost.example/app/rellenahoroscopores.php?idioma="+idioma+"&id="+did;
        // The home button passes the stored "mail" preference, or an empty string when it is
        // unset, to MainActivity under the key "tocel".
        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SharedPreferences prob = getSharedPreferences("datos", MODE_PRIVATE);
                    String fprob = prob.getString("mail", "");
                    Intent into = new Intent(getApplicationContext(), MainActivity.class);
                    into.putExtra("tocel", fprob);
                    startActivityForResult(into, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imagepubc = (ImageView) findViewById(R.id.imageViewgg);
        // A banner tap opens whatever linkpubli holds at that moment in a viewer app. Any
        // exception from parsing or starting the activity is only printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scans every network the system reports and returns true if any MOBILE-type network is
     * connected.
     */
    private boolean checkConection() {
        boolean isMobileConn = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo net : networkInfo) {
            if (net.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (net.isConnected()) {
                    isMobileConn = true;
                }
            }
        }
        return isMobileConn;
    }

    /**
     * Same scan as checkConection but for WIFI-type networks.
     */
    private boolean checkwifi() {
        boolean isWifi = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo net : networkInfo) {
            if (net.getTypeName().equalsIgnoreCase("WIFI")) {
                if (net.isConnected()) {
                    isWifi = true;
                }
            }
        }
        return isWifi;
    }

    /**
     * Builds a form body from each JSON key with its value's toString(), both URL-encoded as UTF-8
     * and joined by "&". For example, {"idioma":"es","email":""} gives "idioma=es&email=", in the
     * JSONObject's key iteration order.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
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

    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        protected void onPreExecute() {
        }

        /**
         * The String arguments are ignored, because every parameter comes from activity fields and
         * the "datos" preferences.
         */
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(chg+"://www.sitehost.example/app/publicidad.php");
                SharedPreferences pre = getSharedPreferences("datos", MODE_PRIVATE);
                // The stored "fcmRegId" token is sent as "apa", or an empty string if none was
                // saved.
                String apa = pre.getString("fcmRegId", "");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idioma", idioma);
                jsonParam.put("email", "");
                jsonParam.put("apa", apa);
                jsonParam.put("identifica", "536");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                // Reading the response code completes the request. A non-200 status returns the
                // text "false : code", and onPostExecute splits that text like a normal response.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in =
                            new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // Only the first line of the response is used
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();

                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // Any failure, whether I/O, timeout or JSON, is reported to onPostExecute through
                // this flag, which triggers the error toast there.
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String result) {
            numero = 0;
            contador = 0;
            if (nointernet > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // The response holds the image URL and the link id, split at the last whitespace
            for (int i = 0; i < result.length(); i++) {
                verifia = result.substring(i, i + 1).trim();
                if (verifia.isEmpty()) {
                    numero = i;
                }
                contador++;
            }
            imgpubli = result.substring(0, numero);
            imgpubli = imgpubli.replace("http://", chg + "://");
            linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";
            // The tap target is a click-counting page on the same host that carries the trimmed id
            // and apareil=1.
            linkpubli = chg+"://www.sitehost.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image = (ImageView) findViewById(R.id.imageViewgg);
            // An empty image path is skipped because Picasso rejects empty paths. In that case the
            // banner view is left unchanged.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get()
                        .load(imgpubli)
                        .fit()
                        .centerCrop()
                        .into(image);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            String jsonStr = sh.makeHTTPCall(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray jarray = jsonObj.getJSONArray("studentsinfo");
                    // Each array element overwrites the same fields, so with several entries only
                    // the last one is displayed.
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsono = jarray.getJSONObject(i);
                        quien = jsono.getString("signo");
                        String de=jsono.getString("de");
                        String hasta=jsono.getString("hasta");
                        // The range text is the "de" and "hasta" values joined by " - ".
                        programa = de+" - "+hasta;
                        foto = jsono.getString("foto");
                        // Image URLs are rewritten to the scheme in chg before Picasso loads them.
                        foto = foto.replace("http://", chg + "://");
                        descrip = jsono.getString("desc");
                        idemision = jsono.getString("id");
                    }
                } catch (final JSONException e) {
                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
                // Toasts have to be shown from the UI thread, and doInBackground runs on a worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check internet connection!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // This runs even after a failed fetch, so the views may receive null values, which a
            // TextView shows as empty text.
            signo = (TextView) findViewById(R.id.titulo);
            signo.setText(quien);
            rango = (TextView) findViewById(R.id.rango);
            rango.setText(programa);
            desctxt = (TextView) findViewById(R.id.descrip);
            desctxt.setText(descrip);
            Picasso.get()
                    .load(foto)
                    .into(imagesigno);
            // The loader is hidden here whether or not the sign data loaded. It does not wait for
            // the banner task.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }
}
