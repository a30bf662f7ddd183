/*
 * Shows a list of places fetched from the jadore-montreal server, along with a clickable ad
 * banner. onCreate checks for a connected Wi-Fi or mobile network and, if one is found, starts
 * SendPostRequest, which posts form data to publicidad.php. Its onPostExecute then starts
 * getStudents, so the ad request always finishes first and the place list follows. The ad reply is
 * split into an image URL and a click id that fill imgpubli and linkpubli, while the place reply
 * fills studentslist, which backs the ListView. Tapping a row opens guiaresplace with that row's
 * id and name, and the floating buttons open MainActivity or guia.
 */
package plus.genteags.com.jadoremontreal;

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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

public class guiaplace extends AppCompatActivity  {
    public String obtenir;
    public int ahorro;
    /**
     * Rows for the ListView, one map per place with "id" and "nombre" keys; getStudents replaces
     * it with a new list before each load and fills it on its background thread.
     */
    ArrayList<HashMap<String, String>> studentslist;

    /**
     * Index of the last whitespace character found in the ad reply; it is the split point between
     * imgpubli and linkpubli in SendPostRequest.onPostExecute.
     */
    public int numero;
    public String idioma;
    ImageView imagepubc;
    public String idg;
    public String lat;
    public String lon;
    public String glat;
    public String glon;
    /**
     * Reset to 0 in onCreate; the ad request's catch block sets it to 1 from the background
     * thread.
     */
    public int nointernet;

    private FloatingActionButton floatmenu;
    private FloatingActionButton floatregresar;

    private Animation rotation;
    ImageView loader;

    public String chg;

    private String clasgui = "guiaplace";

    ImageView image;
    /**
     * Endpoint that getStudents loads the place list from; it is set in onCreate, so getStudents
     * must not start before onCreate has run.
     */
    public String url;

    private ListView lv;
    ImageButton btn1;
    ImageButton btn2;
    ImageButton btn3;
    int simenu;
    /**
     * Click-tracking URL opened by the ad image; it stays null until the ad reply has been parsed.
     */
    public String linkpubli;
    /**
     * Counts the characters scanned in the ad reply, ending equal to its length.
     */
    public int contador;
    public String verifi;
    public String imgpubli;
    Button cherch;

    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiaplace);

        // Every API level uses https for every request. chg is also used later to rewrite the ad
        // image URL.
        chg = "https";

        loader = (ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        // The same "datos" preferences later supply the stored mail and FCM id; ahorro defaults to
        // 0 when nothing is stored.
        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro = prefs.getInt("ahorro", 0);
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);

        nointernet = 0;

        floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        // Creamos los eventos clic
        floatmenu = (FloatingActionButton) findViewById(R.id.floatinginicio);
        simenu = 0;
        LinearLayout barra = (LinearLayout) findViewById(R.id.barra);

        LinearLayout anuncio = (LinearLayout) findViewById(R.id.anuncio);

        // Takes its scheme from chg, so it is an https address.
        url = chg + "://www.jadore-montreal.com/app/rellenaplace.php";
        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listguiaplace);

        // Wi-Fi is checked first, and a mobile network only when no Wi-Fi network is connected.
        // With neither, no request runs, so neither the ad nor the list loads and the loader keeps
        // spinning.
        if (checkwifi())
            new SendPostRequest().execute();
        else {
            if (checkConection())
                new SendPostRequest().execute();
            else if (!checkConection())
                Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        imagepubc = findViewById(R.id.imageViewplace);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            try {
                // Any failure to start a viewer for linkpubli is caught and only printed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
            }catch(Exception e){
                e.printStackTrace();
            }

            }
        });

        floatmenu.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = null;
                        try {
                            // Passes the stored "mail" preference, or an empty string if none, to
                            // MainActivity under the "tocel" extra.
                            SharedPreferences prefemail = getSharedPreferences("datos", Context.MODE_PRIVATE);
                            String mailrecuperado = prefemail.getString("mail", "");
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("tocel", mailrecuperado);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


        floatregresar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = null;
                        try {
                            intent = new Intent(getApplicationContext(), guia.class);
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Returns true when any network whose type name is MOBILE (ignoring case) reports connected;
     * it scans every network rather than stopping at the first match.
     */
    private boolean checkConection() {
        boolean isConnected = false;
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo[] networks = connec.getAllNetworkInfo();
        for (android.net.NetworkInfo network : networks) {
            if (network.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (network.isConnected()) {
                    isConnected = true;

                }
            }
        }

        return isConnected;
    }

    /**
     * Same scan as checkConection, but for networks of type WIFI.
     */
    private boolean checkwifi() {
        boolean isConnected = false;
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo[] networks = connec.getAllNetworkInfo();
        for (android.net.NetworkInfo network : networks) {
            if (network.getTypeName().equalsIgnoreCase("WIFI")) {
                if (network.isConnected())
                    isConnected = true;
            }
        }
        return isConnected;
    }


    /**
     * Posts the ad request off the UI thread and hands its reply to onPostExecute, which parses it
     * and then starts getStudents.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;


        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {
            try {

                String idioma = getResources().getString(R.string.idioma);

                URL url = new URL(chg + "://www.jadore-montreal.com/app/publicidad.php");

                SharedPreferences prefefcm = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // The FCM registration id stored under fcmRegId, or an empty string if none, is
                // sent as "apa".
                String valorFCM = prefefcm.getString("fcmRegId", "");

                // Turned into a URL-encoded key=value body by getPostDataString before being
                // written to the connection.
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", valorFCM);
                postDataParams.put("identifica", "509"); // aqui va uno para identificas el reg.

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The body must be written and closed before getResponseCode, which sends the
                // request and waits for the reply.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                // Only the first line of the reply body is kept, and anything after the first line
                // break is dropped; an empty body gives an empty string.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();

                    if (line != null) {
                        sb.append(line);
                    }

                    in.close();

                    return sb.toString();

                } else {
                    // The status text reaches onPostExecute like a normal reply.
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // This flag is read in onPostExecute on the UI thread to decide whether to show the
                // error toast.
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        public void onPostExecute(String result) {

            int a;
            numero = 0;
            contador = 0;
            // nointernet is only set to 1 when the ad request throws, and it is never reset. A
            // non-200 reply's "false : code" text is parsed as an ad.
            if (nointernet > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // The place list is fetched after the ad request finishes, whether or not it
            // succeeded.
            new getStudents().execute();

            // Finds the position of the last whitespace character in the response; a reply like
            // "img lnk" (7 chars) gives numero=3 and contador=7. If there is no whitespace, numero
            // stays 0, so imgpubli becomes empty (no image is loaded) and linkpubli starts at
            // index 1.
            for (a = 0; a < result.length(); a++) {
                // trim removes any character at or below a space, so control characters count as
                // separators here just as spaces do.
                verifi = result.substring(a, a + 1);
                verifi = verifi.trim();

                if (verifi.isEmpty())
                    numero = a;

                contador++;
            }

            // Text before the last whitespace is the ad image URL. An "http://" scheme in it is
            // switched to the one in chg; an "https://" URL stays as it is.
            imgpubli = result.substring(0, numero);
            imgpubli = imgpubli.replace("http://", chg + "://");
            // contador always equals result.length() here, so this takes everything after the last
            // whitespace. An empty result has none.
            linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";
            linkpubli = chg + "://www.jadore-montreal.com/contadorclick.php?noreg=" + linkpubli.trim() + "&apareil=1";

            image = (ImageView) findViewById(R.id.imageViewplace);
            // An empty image part skips Picasso and leaves the view's existing content.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }

    /**
     * Joins each key and value as key=value with & between pairs, URL-encoding both in UTF-8. For
     * example, {"email":"a b"} gives email=a+b, and an empty JSONObject gives an empty string. The
     * order of pairs is the order params.keys() yields.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // The first flag keeps a leading & out of the body.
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


    /**
     * Loads rellenaplace.php and appends one map per "studentsinfo" entry, holding its "id" and
     * "nombre", to studentslist, which onPreExecute starts anew.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so a rerun does not append to the
            // previous rows.
            studentslist = new ArrayList<>();
        }

        protected Void doInBackground(Void... arg0) {
            HTTP_Handler my_request = new HTTP_Handler();
            // A null reply counts as no data and leads to the connection toast below.
            String jsonStr = my_request.makeHTTPCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonobj = new JSONObject(jsonStr);
                    JSONArray studs = jsonobj.getJSONArray("studentsinfo");
                    // A JSONException partway through leaves the entries already added in
                    // studentslist. The catch only logs and toasts, and onPostExecute still builds
                    // the adapter from whatever was added.
                    for (int q = 0; q < studs.length(); q++) {
                        JSONObject c = studs.getJSONObject(q);
                        String id = c.getString("id");
                        String nombre = c.getString("nombre");
                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", id);
                        student.put("nombre", nombre);
                        studentslist.add(student);
                    }
                } catch (final JSONException erru) {
                    Log.e(clasgui, "Json parsing error: " + erru.getMessage());
                    // Toasts must be shown from the UI thread, so both error paths post them with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + erru.getMessage(), Toast.LENGTH_LONG).show();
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

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Binds each map's "nombre" to R.id.nombrep and its "id" to R.id.idp in the
            // bucketplace row layout.
            SimpleAdapter adapter = new SimpleAdapter(
                    guiaplace.this,
                    studentslist,
                    R.layout.bucketplace,
                    new String[]{"nombre", "id"},
                    new int[]{R.id.nombrep, R.id.idp}
            ) {


                // MODIFICACOR COLOR FONDO CADA COLUMNA
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    LinearLayout p = (LinearLayout) view.findViewById(R.id.layprincipal);
                    // Even positions get 0xFF0000 and odd ones opaque white. The colour is set on
                    // every call because a recycled convertView keeps the previous row's
                    // background.
                    if (position % 2 == 0) p.setBackgroundColor(0xFF0000);
                    else p.setBackgroundColor(0xFFFFFFFF);
                    return view;
                }
            };

            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parente, View view, int position, long id) {

                    ListView list = (ListView) parente;
                    // getChildAt counts only the rows currently on screen, so the adapter position
                    // is shifted by the first visible position; for example, position 12 with row
                    // 10 at the top reads child 2. The id and name come from the row's TextViews
                    // rather than from studentslist.
                    String idp = ((TextView) parente.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.idp)).getText().toString();
                    String nom = ((TextView) parente.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.nombrep)).getText().toString();
                    String oculto = ((TextView) findViewById(R.id.textViewhidplace)).getText().toString();
                    // guiaresplace receives the row's id as "newid" and its name as "nombre".
                    Intent intent = new Intent(getApplicationContext(), guiaresplace.class);
                    intent.putExtra("newid", idp);
                    intent.putExtra("nombre", nom);
                    startActivity(intent);
                }
            });
            // The loader started in onCreate is stopped only here, once the list adapter is in
            // place.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }


    }
}
