/*
 * Shows a list of places fetched from a web service for an id passed in through the launching
 * intent, with a tappable banner image above it. onCreate first resolves a location and a
 * date-based verify hash, then builds the list URL and starts SendPostRequest. On success,
 * SendPostRequest fills the banner and chains into getStudents. getStudents parses the JSON into
 * studentslist on a background thread and binds it to the ListView in onPostExecute. The url,
 * studentslist, glat/glon and sb fields are shared between onCreate, the toggle button and these
 * tasks, so the location and the hash must be set before any URL is built.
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
import android.widget.Button;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class respuntos extends AppCompatActivity {

    /**
     * imgpubli and linkpubli are parsed from the banner response in SendPostRequest.onPostExecute;
     * chg holds the URL scheme prepended to every request.
     */
    public String imgpubli, chg;
    ImageButton btn1, btn2, btn3;
    private ImageView image, imagep, imagepubc;
    public String lat, idg;
    private String obtenir;
    public String lon;
    public String verifi;
    /**
     * numero and contador are scratch values for splitting the banner response: the index of the
     * last whitespace character and the total character count.
     */
    public int numero;
    public int contador;
    Button cherch;
    public String datoch;
    public String linkpubli;
    /**
     * Read from the "datos" preferences in onCreate but not used further in this activity.
     */
    public int ahorro;
    private TextView nombre;
    private ImageView loader;
    private Animation rotation;
    private ProgressDialog progress;
    private String clasgui = "respuntos";
    /**
     * url is the list request that getStudents fetches; it is rebuilt by onCreate and by the
     * toggle button. sb is the verify hash from transformers, and glat/glon are the coordinates as
     * strings.
     */
    public String url, usuarioadd, sb, idioma, glat, glon;
    private ListView lv;
    /**
     * Filled on the getStudents background thread and handed to the adapter in its onPostExecute;
     * the toggle replaces it with a fresh list so results do not accumulate.
     */
    ArrayList<HashMap<String, String>> studentslist;
    private FloatingActionButton floatinicio, floatregresar, floattipob;
    GPSTracker gpsTracker;
    /**
     * nointernet is set to 1 by SendPostRequest when its request throws, which stops the list
     * fetch from being chained.
     */
    int nointernet, simenu;
    /**
     * List mode toggled by floattipob: 0 requests the plain list, 1 adds how=1 with the
     * coordinates and language.
     */
    public int tipob;
    LocationManager locationManager;
    /**
     * latti/longi and the Temp copies always receive the same values; only glat/glon end up in a
     * request URL.
     */
    double latti, longi, latr, longr, latTemp, longTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respuntos);

        loader = findViewById(R.id.loader);
        // The spinner keeps rotating until getStudents.onPostExecute clears the animation and
        // hides it.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        chg = "https";

        // Request parameters are built from these resource strings, so the language sent follows
        // the device locale's resources.
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma =  getResources().getString(R.string.idioma);
        simenu = 0;
        nointernet = 0;
        tipob =0;

        LinearLayout barra = findViewById(R.id.barra);

        LinearLayout anuncio = findViewById(R.id.anuncio);

        floatregresar = findViewById(R.id.floatingregresar);
        floatinicio = findViewById(R.id.floatinginicio);
        floattipob = findViewById(R.id.floatingorden);

        nombre = findViewById(R.id.nombre);


        gpsTracker = new GPSTracker(respuntos.this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Order matters: location and hash must exist before the URLs below concatenate glat, glon
        // and sb into them.
        setLocationAddress();
        transformers();

        SharedPreferences preferences = getSharedPreferences("datos",
                Context.MODE_PRIVATE);
        ahorro = preferences.getInt("ahorro", 0);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            datoch = ((String) extras.get("newid"));
            nombre.setText(((String) extras.get("nombre")));
            // The initial request omits the location parameters, matching tipob 0.
            url = chg + "://www.jadore-montreal.com/app/rellenapuntosr.php?id=" + datoch + "&verify=" + sb;
        }
        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listrespuntos);

        // Wi-Fi is tried first and mobile data second; with neither, only a toast is shown and the
        // spinner keeps running because no task is started.
        if (checkwifi()) {
            new SendPostRequest().execute();
        } else if (checkConection()) {
            new SendPostRequest().execute();

        } else if (!checkConection()) {
            Toast.makeText(respuntos.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        imagepubc = findViewById(R.id.imageViewgrp);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // linkpubli is only set once the banner response arrives, so a tap before that
                    // parses a null string and lands in the catch.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        floattipob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Each tap flips between the two modes, swaps the icon and rebuilds the URL;
                    // for example, tipob 0 becomes 1 and the URL gains
                    // how=1&lat=...&lon=...&idioma=....
                    if (tipob < 1) {
                        floattipob.setImageResource(R.drawable.guia);
                        tipob = 1;
                        url = chg + "://www.jadore-montreal.com/app/rellenapuntosr.php?id=" + datoch + "&verify=" + sb + "&how=1&lat=" + glat + "&lon=" + glon +"&idioma=" + idioma;
                    } else {
                        floattipob.setImageResource(R.drawable.ic_my_location_red_500_24dp);
                        tipob = 0;
                        url = chg + "://www.jadore-montreal.com/app/rellenapuntosr.php?id=" + datoch + "&verify=" + sb;
                    }
                    // A new list is needed because getStudents appends to studentslist; reusing it
                    // would show the old rows followed by the new ones.
                    studentslist = new ArrayList<>();

                    if (checkwifi()) {
                        // Only the list is refetched here; the banner request is not repeated.
                        new getStudents().execute();
                    } else if (checkConection()) {
                        new getStudents().execute();

                    } else if (!checkConection()) {
                        Toast.makeText(respuntos.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SharedPreferences preferences = getSharedPreferences("datos",
                            Context.MODE_PRIVATE);
                    // The stored mail value (empty if never saved) is forwarded to MainActivity as
                    // the "tocel" extra.
                    String llaveemail = preferences.getString("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", llaveemail);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(getApplicationContext(), puntos.class);

                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the verify token: today's date formatted as yyyy-MM-dd is hashed with SHA-512 and
     * hex-encoded into sb. The token therefore changes once per day and is always 128 lowercase
     * hex characters.
     */
    private void transformers() {

        Date du = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        usuarioadd = sdf.format(du);

        MessageDigest mdtime = null;
        try {
            mdtime = MessageDigest.getInstance("SHA-512");
            mdtime.update(usuarioadd.getBytes());
            byte byteData[] = mdtime.digest();
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces a three-digit hex value, and dropping the first digit leaves
                // a zero-padded pair; for example, byte 0x0a gives 10+256=266, which is "10a" and
                // becomes "0a".
                sb2.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            sb = sb2.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports true if any network whose type name is MOBILE (compared case-insensitively) is
     * connected; it loops over every entry instead of stopping at the first match.
     */
    private boolean checkConection() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected())
                    isConnected = true;
            } //se puede usar or si tambien quiere revisar wifi
        }

        return isConnected;
    }

    /**
     * Same scan as checkConection, but only for networks of type WIFI.
     */
    private boolean checkwifi() {
        boolean isConnectedwifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo networkInfo : allNetworkInfo) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected())
                    isConnectedwifi = true;
            }
        }

        return isConnectedwifi;
    }

    /**
     * Posts form-encoded parameters to the banner endpoint and returns a status string: the first
     * response line on HTTP 200, "false : <code>" otherwise, or "Exception: <message>" when
     * anything throws.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute() {

        }

        protected String doInBackground(String... arg0) {

            try {

                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL(chg + "://www.jadore-montreal.com/app/publicidad.php");

                SharedPreferences preferences = getSharedPreferences("datos",
                        Context.MODE_PRIVATE);
                // The stored registration token is sent as "apa", or an empty string if none was
                // saved.
                String llaveapa = preferences.getString("fcmRegId", "");

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", llaveapa);
                postDataParams.put("identifica", "516");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read timeouts are 15 seconds, so a stalled server fails
                // into the catch block.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The parameters are sent form-encoded by getPostDataString, not as a JSON body.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // only the first line of the response is used
                    if ((line = in.readLine()) != null) {

                        sb.append(line);


                    }

                    in.close();

                    return sb.toString();

                } else {
                    // A non-200 reply does not set nointernet, so the list is still fetched and
                    // this text goes through the parsing below.
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // Runs on the background thread; the flag is read in onPostExecute on the UI
                // thread.
                nointernet =1;
                return new String("Exception: " + e.getMessage());
            }
        }


        /**
         * Chains the list fetch unless the request threw, then splits the result at its last
         * whitespace character into an image URL and a click id.
         */
        @Override
        public void onPostExecute(String result) {

            numero =0;
            contador =0;

            if (nointernet >0 ){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }else {
                new getStudents().execute();
            }

            // Each whitespace position overwrites numero, so the last one wins; for example,
            // "a.jpg 12" has a space at 5, giving numero 5 and contador 8.
            for ( int i =0; i<result.length(); i++ ) {
                verifi = result.substring(i , i+1 );
                verifi = verifi.trim();

                if (verifi.isEmpty()) {
                    numero =  i;
                }
                contador++;
            }

            // Continuing the example, the image is "a.jpg" and the id is substring(6, 8) = "12".
            // An empty result gives numero 0 and contador 0, so both parts are empty.
            imgpubli = result.substring(0, numero);
            // Image links served over http are rewritten to use the chg scheme.
            imgpubli = imgpubli.replace("http://", chg + "://");

            linkpubli = numero < contador ? result.substring( numero+1  ,contador) : "";
            // The tap target is a click-counting URL built from the parsed id, with apareil fixed
            // to 1.
            linkpubli = chg + "://www.jadore-montreal.com/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";

            imagep =  findViewById(R.id.imageViewgrp);

            // Picasso is only called with a non-blank URL, so an empty response leaves the banner
            // view as laid out.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load( imgpubli ).into(imagep);
            }

        }
    }

    /**
     * Joins the JSON fields into a URL-encoded query string in the keys iterator's order; for
     * example, idioma=es plus an empty email becomes "idioma=es&email=".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // The first-pair flag keeps an "&" from appearing before the first pair.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Values are converted with toString before encoding, so non-string JSON values are
            // sent as their text form.
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }

    /**
     * Downloads the list JSON from the url field, turns each entry of its "studentsinfo" array
     * into a map of six string fields, and binds the result to the ListView.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Void doInBackground(Void... args) {
            HTTP_Handler sh = new HTTP_Handler();
            // The URL is read when the task runs, so a toggle tap must rebuild url before starting
            // the task, as it does.
            String jsonStr = sh.makeHTTPCall(url);

            // A null body only produces a log entry and a toast; onPostExecute still runs and
            // binds whatever the list already holds.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        // getString throws when a key is missing, which ends the loop; rows added
                        // before that entry stay in the list.
                        String id = c.getString("id");
                        String nombre = c.getString("nombre");
                        String lat = c.getString("lat");
                        String lon = c.getString("lon");
                        String tipo = c.getString("tipo");
                        String imgrp = c.getString("imgrp");
                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", id);
                        student.put("nombre", nombre);
                        student.put("lon", lon);
                        student.put("lat", lat);
                        student.put("tipo", tipo);
                        student.put("imgrp", imgrp);

                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must run on the UI thread, hence runOnUiThread from doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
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

            // Each map key is bound to the TextView in the same position of the id array, so the
            // hidden id, coordinate, image and type fields travel with each row for the click
            // handler to read back.
            ListAdapter adapter = new SimpleAdapter(respuntos.this, studentslist,
                    R.layout.bucket_respuntos, new String[]{"nombre", "id",
                    "lat", "lon", "imgrp", "tipo"}, new int[]{R.id.nombrerp,
                    R.id.idrp, R.id.latrp, R.id.longrp, R.id.imagenrp, R.id.tipo}) {

                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // entries with id -1 are shown in black, the rest in red
                    TextView txtid = view.findViewById(R.id.idrp);
                    TextView tv = (TextView) view.findViewById(R.id.nombrerp);

                    // Rows whose id is "-1" are drawn in black and ignored on tap; every other row
                    // is red and opens a detail screen.
                    if ((txtid.getText().toString()).equalsIgnoreCase("-1")) {
                        tv.setTextColor(Color.parseColor("#000000"));
                    }
                    else {
                        tv.setTextColor(Color.parseColor("#e22426"));
                    }

                    return view;
                }
            };

            // updating listview
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ListView listView = (ListView)parent;
                    // The position is converted to a child index by subtracting the first visible
                    // position, because the ListView only holds views for visible rows; each field
                    // is read back from the row's TextViews.
                    String newid =   ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.idrp)).getText().toString();
                    String newlat =   ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.latrp)).getText().toString();
                    String newlon =   ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.longrp)).getText().toString();
                    String newimgrp =   ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.imagenrp)).getText().toString();
                    String newtipo =   ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.tipo)).getText().toString();

                    if(!newid.equals("-1")) {
                        // Type "1" opens negocio and any other type opens puntointeres; both
                        // receive the same four extras.
                        if (newtipo.equals("1")) {
                            Intent intent = new Intent(getApplicationContext(), negocio.class);
                            intent.putExtra("newid", newid);
                            intent.putExtra("newlat", newlat);
                            intent.putExtra("newlon", newlon);
                            intent.putExtra("newimg", newimgrp);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), puntointeres.class);
                            intent.putExtra("newid", newid);
                            intent.putExtra("newlat", newlat);
                            intent.putExtra("newlon", newlon);
                            intent.putExtra("newimg", newimgrp);
                            startActivity(intent);
                        }
                    }
                }
            });

            // The spinner is stopped here, so it stays visible until a list fetch finishes.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);

        }

    }

    // Method to get current location
    private void setLocationAddress() {

        // Falls back to fixed default coordinates and shows a toast when the tracker has no
        // location or reports exactly 0.0 for either coordinate.
        Location location = gpsTracker.getLocation();

        if (location != null) {
            // Both values must be non-zero; a reading of 0.0 for either one is treated as no fix.
            if (gpsTracker.getLatitude() != 0.0 && gpsTracker.getLongitude() != 0.0) {
                latti = gpsTracker.getLatitude();
                longi = gpsTracker.getLongitude();

                latTemp = gpsTracker.getLatitude();
                longTemp = gpsTracker.getLongitude();

                glat = String.valueOf(latti);
                glon = String.valueOf(longi);

            } else {
                latti = 45.501689;
                longi = -73.567256;

                latTemp = 45.501689;
                longTemp = -73.567256;

                glat = String.valueOf(latti);
                glon = String.valueOf(longi);

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.noubica), Toast.LENGTH_LONG).show();
            }
        } else {

            latti = 45.501689;
            longi = -73.567256;

            latTemp = 45.501689;
            longTemp = -73.567256;

            glat = String.valueOf(latti);
            glon = String.valueOf(longi);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.noubica), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the network provider's last known location once permission is held, or requests
     * fine-location permission with request code 1.
     */
    void getLocation() {
        // Permission is requested only when neither fine nor coarse location is granted; either
        // one is enough to continue.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // When there is no last known fix, the default coordinates are stored without updating
            // glat/glon.
            if (location != null) {

                latti = location.getLatitude();
                longi = location.getLongitude();

                latTemp = location.getLatitude();
                longTemp = location.getLongitude();

                glat = String.valueOf(latti);
                glon = String.valueOf(longi);

            } else {

                latti = 45.501689;
                longi = -73.567256;

                latTemp = 45.501689;
                longTemp = -73.567256;

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.noubica), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request in getLocation, which runs again and rechecks the
        // permission itself.
        switch (requestCode) {
            case 1:
                getLocation();
                break;
        }
    }

}
