/*
 * Shows an ad image and a list of places that the server returns for a location and a distance.
 * onCreate picks coordinates from GPSTracker, from the fallback coordinates, or from the intent
 * extras, and builds url. It then checks Wi-Fi and mobile data before starting SendPostRequest.
 * When the ad reply arrives and no exception has set nointernet, that task splits the reply into
 * an image address and a link, then starts getStudents. getStudents parses the list on a worker
 * thread into studentslist, binds it to the ListView, routes row taps to one of two activities and
 * stops the loader animation.
 */
package plus.genteags.com.jadoremontreal;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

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

/**
 * The activity holds all state shared by its two AsyncTask inner classes: the scheme in chg, the
 * list url, studentslist and the nointernet flag.
 */
public class presstoi extends AppCompatActivity {
    private ListView lv;
    /**
     * contador and numero are scratch values for splitting the ad reply. Both are reset at the
     * start of SendPostRequest.onPostExecute.
     */
    public int contador;
    private ImageView image;
    public String imgpubli;
    public  String linkpubli;
    private ImageView imagepubc;
    public  String verifi;
    public int numero;
    public String chg;
    /**
     * Set to 1 only when the ad request throws. While it is above 0, the ad reply toasts an error
     * and getStudents is not started.
     */
    public int nointernet;
    private ProgressDialog progress;
    /**
     * Filled by getStudents.doInBackground, one map per JSON entry, then bound by its
     * onPostExecute. Entries are only added here, never cleared.
     */
    ArrayList<HashMap<String, String>> studentslist;
    int simenu;
    ImageButton chatButton;
    private String obtenir;
    private String pageSize;
    private ImageView loader;
    private Animation rotation;
    ImageButton btn1;
    ImageButton btn2;
    private FloatingActionButton btnfloatinicio;
    private String classtag = "presstoi";
    /**
     * Sent as the dis query value of the list url.
     */
    private int distance =1;
    private String idioma;
    private String glat;
    private String glon;
    LocationManager locationManager;
    double latti;
    double longi;
    double latr;
    double longr;
    int ahorro;
    double latTemp, longTemp;
    /**
     * The list address, read by getStudents on its worker thread.
     */
    private String url ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presstoi);
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma=getResources().getString(R.string.idioma);//recuperar idioma
        simenu = 0;
        nointernet =0;

        // The rotation is kept after each cycle by setFillAfter. It is cleared, and the view
        // hidden, only when getStudents finishes.
        loader = (ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        // https on every API level. The same scheme is applied to every url built here,
        // including image addresses rewritten from the server data.
        chg = "https";
        //anuncio debajo
        LinearLayout barr = (LinearLayout) findViewById(R.id.barra);
        LinearLayout anu = (LinearLayout) findViewById(R.id.anuncio) ;


        //Floating
        btnfloatinicio = (FloatingActionButton) findViewById(R.id.floatingperirinicio);
        //ubicar los
        gpsTracker = new GPSTracker(this);
        // setLocationAddress must run before url is built, because it is what first gives glat and
        // glon a value.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        setLocationAddress();

        // The "datos" preference file is also read by the floating button for the stored "mail"
        // value.
        SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);


        ahorro = preferences.getInt("ahorro", 0);


                // Extras are read as Strings, so a caller must pass "lat" and "lon" as text; a
                // value of another type would fail the cast.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    glat = (String) extras.get("lat");
                    glon = (String) extras.get("lon");

                }

                // Built once, after the location lookup and the intent extras have set glat/glon;
                // a later change to either does not reach getStudents. Extras "lat"/"lon" override
                // the device location (or its Montreal fallback) when present.
                url = chg+"://www.appserver.example/app/pressdemoiv1.php?lat=" + glat+"&lon="+glon+"&dis="+distance;


                studentslist = new ArrayList<>();

                lv = (ListView) findViewById(R.id.listpress);
                // Wi-Fi is checked first, then mobile data. Either one starts the same ad request.
                // With neither connected, only a toast appears and the loader keeps spinning.
                if (checkwifi()) {
                    new SendPostRequest().execute();
                } else {
                    if (checkConection()) {
                        new SendPostRequest().execute();
                    } else if (!checkConection()) {
                        Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                    }
                }

                imagepubc = (ImageView) findViewById(R.id.imageViewgg);

                // Opens whatever linkpubli holds when tapped. It is set by the ad reply, so it is
                // null before that reply. Any exception from parsing or launching is printed
                // rather than thrown.
                imagepubc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent net = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                            startActivity(net);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                //floatin de inicio
                btnfloatinicio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Passes the stored "mail" value, or an empty string if it is missing,
                            // to MainActivity as the "tocel" extra, with request code 0.
                            SharedPreferences preference = getSharedPreferences("datos", Context.MODE_PRIVATE);//recuperar tocel
                            String mailto = preference.getString("mail", "");
                            Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                            intent1.putExtra("tocel", mailto);
                            startActivityForResult(intent1, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            //verifica red movil
            private boolean checkConection() {
                // Returns true if any network whose type name is "MOBILE", in any letter case,
                // reports connected. Otherwise it returns false, including when there are no
                // networks at all.
                boolean connectionResult = false;

                ConnectivityManager conManager = (ConnectivityManager)
                        getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo[] allNetworInfo = conManager.getAllNetworkInfo();

                for (NetworkInfo currentNetwork : allNetworInfo) {
                    if (currentNetwork.getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (currentNetwork.isConnected())
                            connectionResult = true;
                    }
                }
                return connectionResult;
            }

            //verifica wifi
            private boolean checkwifi() {
                // Same scan as checkConection, matching the type name "WIFI" instead.
                boolean connectionResult = false;

                ConnectivityManager conManager = (ConnectivityManager)
                        getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo[] allNetworInfo = conManager.getAllNetworkInfo();

                for (NetworkInfo currentNetwork : allNetworInfo) {
                    if (currentNetwork.getTypeName().equalsIgnoreCase("WIFI")) {
                        if (currentNetwork.isConnected())
                            connectionResult = true;
                    }
                }
                return connectionResult;
            }

            GPSTracker gpsTracker;

            /**
             * Uses the tracker's coordinates only when getLocation() is non-null and both latitude
             * and longitude are non-zero. Every other case takes the fallback pair 45.501689,
             * -73.567256 and shows the noubica toast.
             */
            private void setLocationAddress() {
                if (gpsTracker.getLocation() != null) {
                    // Latitude & Longitude
                    if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
                        latti = gpsTracker.getLatitude();
                        longi = gpsTracker.getLongitude();
                        latTemp = latti;
                        longTemp = longi;
                        glat = String.valueOf(latti);
                        glon = String.valueOf(longi);
                    } else {
                        latti = 45.501689;
                        longi = -73.567256;
                        latTemp = latti;
                        longTemp = longi;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.noubica), Toast.LENGTH_LONG).show();

                    }
                } else {
                    latti = 45.501689;
                    longi = -73.567256;
                    latTemp = latti;
                    longTemp = longi;
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.noubica), Toast.LENGTH_LONG).show();

                }
                // Runs on every branch, so glat and glon always end up as the text form of latti
                // and longi. For example, the fallback gives "45.501689" and "-73.567256".
                glat = String.valueOf(latti);
                glon = String.valueOf(longi);

            }

            /**
             * Within this class it runs only from onRequestPermissionsResult. Fine location is
             * requested only when neither fine nor coarse permission is granted. Otherwise the
             * last network-provider fix, or the fallback pair, updates the coordinate fields.
             */
            void getLocation() {
                // get Last Location
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // Request code 1 is the value onRequestPermissionsResult matches to call
                    // getLocation again.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latti = location.getLatitude();
                        longi = location.getLongitude();
                        latTemp = latti;
                        longTemp = longi;
                        glat = String.valueOf(latti);
                        glon = String.valueOf(longi);
                    } else {
                        latti = 45.501689;
                        longi = -73.567256;
                        latTemp = latti;
                        longTemp = longi;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.noubica), Toast.LENGTH_LONG).show();

                    }
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // Whatever the grant result, code 1 leads back to getLocation, which checks the
                // permission again.
                if (requestCode == 1) {
                    getLocation();
                }
            }



            //publicidad enviar id ruta par recibir imagen y ruta
            public class SendPostRequest extends AsyncTask<String, Void, String> {

                /**
                 * mGlobalVarValue is declared but never read or written within this task.
                 */
                private String mGlobalVarValue;

                protected void onPreExecute() {
                }

                /**
                 * POSTs the form-encoded language, an empty email and a fixed identifica value. On
                 * HTTP 200 it returns the reply body; any other status returns "false : " followed
                 * by the code.
                 */
                protected String doInBackground(String... arg0) {
                    try {

                        String lang=getResources().getString(R.string.idioma);
                        URL url = new URL(chg+"://www.appserver.example/app/publicidad.php");
                        JSONObject postDataParams = new JSONObject();
                        postDataParams.put("idioma", lang);
                        postDataParams.put("email", "");
                        postDataParams.put("identifica", "511");

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // The connect and read timeouts are each 15 seconds. A timeout throws and
                        // ends in the catch block below.
                        conn.setReadTimeout(15000 /*milliseconds*/);
                        conn.setConnectTimeout(15000 /* milliseconds */);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        // The body is built by getPostDataString, so every key and value is
                        // URL-encoded before writing.
                        writer.write(getPostDataString(postDataParams));

                        writer.flush();
                        writer.close();
                        os.close();

                        int responseCode = conn.getResponseCode();

                        if (responseCode == HttpURLConnection.HTTP_OK) {

                            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                            StringBuffer sb = new StringBuffer("");
                            String line = "";
                            // readLine is called once, so only the first line of the reply is
                            // returned.
                            if ((line = in.readLine()) != null) {
                                sb.append(line);
                            }
                            in.close();
                            return sb.toString();

                        } else {
                            return new String("false : " + responseCode);
                        }

                    } catch (Exception e) {
                        // Written on the worker thread and read in onPostExecute. AsyncTask makes
                        // this write visible on the UI thread. The returned text is still split as
                        // if it were an ad reply.
                        nointernet = 1;
                        return new String("Exception: " + e.getMessage());
                    }
                }

                /**
                 * Runs on the UI thread. It starts the list request, then splits result at its
                 * last blank character: the part before is the image address and the part after is
                 * the ad id.
                 */
                public void onPostExecute(String result) {


                    // Both are reset here so that an earlier reply's split points do not carry
                    // over.
                    numero = 0;
                    contador = 0;
                    if (nointernet > 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                    } else {
                        new getStudents().execute();
                    }

                    // Each character is trimmed alone, so any whitespace or control character
                    // becomes empty and moves numero to its index. Because later matches overwrite
                    // earlier ones, numero ends at the last blank. contador ends equal to
                    // result.length(). For example, with "pic.jpg 42\n": length 11, blanks at 7
                    // and 10, so numero is 10.
                    for (int i = 0; i < result.length(); i++) {
                        verifi = result.substring(i, i + 1);
                        //eliminar espacio o salto de linea
                        verifi = verifi.trim();
                        if (verifi.isEmpty()) {
                            numero = i;
                        }
                        contador++;
                    }


                    // With no blank character numero stays 0, the image url is empty (no image is
                    // loaded) and the link takes everything after the first character. An empty
                    // result gives an empty link.
                    imgpubli = result.substring(0, numero);
                    // Only a plain "http://" address is switched to the chosen scheme; one already
                    // on "https://" stays as it is.
                    imgpubli = imgpubli.replace("http://", chg + "://");
                    // In the example above, the image part is "pic.jpg 42" and the link part is
                    // empty. With "pic.jpg 42" (no newline), numero is 7, giving "pic.jpg" and
                    // "42". The guard prevents substring(1, 0) when the result is empty.
                    linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";
                    // The trimmed id becomes the noreg value of the click address, always with
                    // apareil=1. The result is opened when the ad image is tapped.
                    linkpubli = chg+"://www.appserver.example/contadorclick.php?noreg=" + linkpubli.trim() + "&apareil=1";
                    image = (ImageView) findViewById(R.id.imageViewgg);
                    // Picasso is asked to load only when an image address remains after trimming.
                    if (!imgpubli.trim().isEmpty()) {
                        Picasso.get()
                                .load(imgpubli).into(image);
                    }


                }
            }

            //convertor data to erray convertir los datos
            public String getPostDataString(JSONObject params) throws Exception {

                // Joins each key and value as key=value with "&" between pairs, in the order
                // keys() yields them. For example, {"a":"x y","b":1} gives "a=x+y&b=1". A value of
                // JSONObject.NULL is written as the text "null".
                StringBuilder result = new StringBuilder();
                boolean first = true;

                Iterator<String> itr = params.keys();

                // An empty JSONObject returns an empty string.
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
            //cargar
            public class getStudents extends AsyncTask<Void, Void, Void> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... arg0) {
                    // Runs on a worker thread. If makeHTTPCall returns null, nothing is parsed and
                    // a toast is posted instead.
                    HTTP_Handler sh = new HTTP_Handler();

                    // Making a request to url and getting response
                    String jsonStr = sh.makeHTTPCall(url);

                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            // Getting JSON Array node
                            JSONArray students = jsonObj.getJSONArray("studentsinfo");
                            for (int i = 0; i < students.length(); i++) {
                                JSONObject c = students.getJSONObject(i);

                                String id = c.getString("id");
                                String nombre = c.getString("nombre");
                                String lat = c.getString("lat");
                                String lon = c.getString("lon");
                                String imgrp = c.getString("imgrp");
                                // Same scheme rewrite as for the ad image; a value that is not an
                                // address, such as the event marker, passes through unless it
                                // contains "http://".
                                imgrp = imgrp.replace("http://", chg + "://");
                                // tmp hash map for single student
                                HashMap<String, String> student = new HashMap<>();
                                // adding each child node to HashMap key => value
                                student.put("id", id);
                                student.put("nombre", nombre);
                                student.put("lon", lon);
                                student.put("lat", lat);
                                student.put("imgrp", imgrp);

                                // adding student to students list
                                studentslist.add(student);

                            }
                        } catch (final JSONException e) {
                            // doInBackground cannot touch views, so both error toasts are posted
                            // through runOnUiThread.
                            Log.e(classtag, "Json parsing error: " + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    } else {
                        Log.e(classtag, "Couldn't get json from server.");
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
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // Maps the keys nombre, id, lat, lon and imgrp to the five row views in that
                    // order. The click listener reads these same views back, so the mapping and
                    // the listener must change together.
                    ListAdapter adapter = new SimpleAdapter(presstoi.this, studentslist, R.layout.bucketpress, new String[]{"nombre", "id", "lat", "lon", "imgrp"}, new int[]{R.id.nombrerp, R.id.idrp, R.id.latrp, R.id.longrp, R.id.imagenrp}) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            // imagenrp holds the imgrp text. When it equals the marker string,
                            // ignoring case, the evento view is shown; otherwise it is removed
                            // from layout.
                            TextView textView = (TextView) view.findViewById(R.id.imagenrp);
                            TextView textView2 = (TextView) view.findViewById(R.id.evento);
                            String imgrp = (textView.getText().toString());

                            if (imgrp.equalsIgnoreCase("evento3259000")) {
                                textView2.setVisibility(View.VISIBLE);
                            } else {
                                textView2.setVisibility(View.GONE);
                            }
                            // Even rows get 0x00FFFFCC, whose alpha byte is 0, so they draw fully
                            // transparent. Odd rows are white.
                            if (position % 2 == 0) {
                                view.setBackgroundColor(0x00FFFFCC);
                            } else {
                                view.setBackgroundColor(Color.WHITE);
                            }
                            return view;
                        }
                    };

                    lv.setAdapter(adapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                            // position - getFirstVisiblePosition() turns the adapter position into
                            // a child index among the visible rows. For example, tapping position
                            // 12 with row 10 first on screen reads child 2.
                            ListView adapterView = (ListView) arg0;
                            TextView textView1 = (TextView) arg0.getChildAt(position - adapterView.getFirstVisiblePosition()).findViewById(R.id.idrp);
                            String newid = textView1.getText().toString();
                            String lat = ((TextView) arg0.getChildAt(position - adapterView.getFirstVisiblePosition()).findViewById(R.id.latrp)).getText().toString();
                            String lon = ((TextView) arg0.getChildAt(position - adapterView.getFirstVisiblePosition()).findViewById(R.id.longrp)).getText().toString();
                            String img = ((TextView) arg0.getChildAt(position - adapterView.getFirstVisiblePosition()).findViewById(R.id.imagenrp)).getText().toString();

                            // Marker rows go to resguia with the extras newid, lat and lon. All
                            // other rows go to puntointeres with newid, newlat, newlon and newimg.
                            if (img.equalsIgnoreCase("evento3259000")) {
                                //enviar a guia
                                Intent intent2 = new Intent(getApplicationContext(), resguia.class);
                                intent2.putExtra("newid", newid);
                                intent2.putExtra("lat", lat);
                                intent2.putExtra("lon", lon);
                                startActivity(intent2);

                            } else {
                                //enviar puntointeres
                                Intent intent = new Intent(getApplicationContext(), puntointeres.class);
                                intent.putExtra("newid", newid);
                                intent.putExtra("newlat", lat);
                                intent.putExtra("newlon", lon);
                                intent.putExtra("newimg",img);
                                startActivity(intent);
                            }
                        }
                    });

                    // This is the only place the loader is stopped, so it spins until the list
                    // request finishes, whether it succeeds or fails.
                    loader.clearAnimation();
                    loader.setVisibility(View.GONE);
                }
            }


        }
