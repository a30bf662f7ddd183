/*
 * Shows one place's list of entries, loaded from a server, with a banner image above it. onCreate
 * reads the place id and name from the intent and builds the list URL. If a wifi or mobile network
 * reports connected, it starts SendPostRequest, which posts form data to fetch a one-line banner
 * response. That task's onPostExecute then starts getStudents, which downloads and parses the JSON
 * list on a background thread and binds it to the ListView. Rows are tinted by their free and
 * premium flags, show a category image subject to the saved data-saving setting, and open resguia
 * with the row's id and coordinates when tapped.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
 * The activity's fields are shared by the UI thread and both AsyncTasks: background code writes
 * nointernet, studentslist, imgcat, lat and lon, and the UI-thread callbacks read them afterwards.
 */
public class guiaresplace extends AppCompatActivity {

    private ListView lv;
    private Animation rotation;
    ImageView loader;
    public String lat;
    public String imgcat;
    Button cherch;
    private FloatingActionButton floatregresar;
    private FloatingActionButton floatmenu;
    public String idioma;
    public String obtenir;
    private TextView lugar;
    ImageView image;
    ImageButton btn1;
    ImageButton btn2;
    ImageButton btn3;
    ImageButton btn4;
    int simenu;
    /**
     * Copy of the "ahorro" preference, read once in onCreate; above zero, row images load only
     * while a wifi network is connected.
     */
    int ahorro;
    /**
     * Set to 1 when the banner request throws, which makes SendPostRequest.onPostExecute show the
     * error toast; it is reset to 0 only in onCreate.
     */
    int nointernet;
    int novacio;
    public String imagel;
    private ProgressDialog progress;
    /**
     * Adapter rows, one map per JSON entry; getStudents.onPreExecute replaces this with a new
     * empty list before the background fill.
     */
    ArrayList<HashMap<String, String>> studentslist;
    public String datoch;
    public String chg;
    public String verifi;
    public String imgpubli;
    public String linkpubli;
    private String clasgui = guiaresplace.class.getSimpleName();
    public String glat;
    public String glon;
    public String idg;
    /**
     * Index of the last blank in the banner response; contador ends as the response length.
     */
    public int numero;
    public int contador;
    public String lon;
    /**
     * List endpoint; if the intent carries extras, onCreate rebuilds it with the place id and
     * language as query parameters, otherwise this value is used unchanged.
     */
    private String url = "http://www.guide-service.example/app/rellenaguia.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiaresplace);
        obtenir=getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);
        nointernet = 0;
        floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        floatmenu= (FloatingActionButton) findViewById(R.id.floatinginicio);
        lugar = findViewById(R.id.lugar);
        chg = "https";
        loader =  findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        // getStudents.onPostExecute is the only place that stops and hides this spinner.
        loader.startAnimation(rotation);

        simenu = 0;
        LinearLayout limen=(LinearLayout)findViewById(R.id.barra);
        LinearLayout lianun=(LinearLayout)findViewById(R.id.anuncio);
        SharedPreferences pdat = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro = pdat.getInt("ahorro", 0);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            datoch = (String) extras.get("newid");
            lugar.setText((String) extras.get("nombre"));
            url = chg + "://www.guide-service.example/app/rellenaguia.php?place=" + datoch+"&idioma="+idioma;
        }
        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listguiaresplace);
        // Wifi is checked first and mobile only as a fallback, and both paths start the same
        // request. The list is fetched only after that request completes, so with neither network
        // connected only the toast appears and no request is made.
        boolean wifi=checkwifi();
        if(wifi) {
            new SendPostRequest().execute();
        }else{
            boolean movil = checkConection();
            if(movil) {
                new SendPostRequest().execute();
            }else{
                if (!movil) { Toast.makeText(guiaresplace.this, getResources().getString(R.string.algomal),Toast.LENGTH_LONG).show(); }
            }
        }
        floatmenu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                try {
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // An empty string is passed on as "tocel" when no mail has been saved.
                    String mailload = prefs.getString("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", mailload);
                    startActivityForResult(intent, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        floatregresar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                try {
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        image = findViewById(R.id.imageViewresplace);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // linkpubli is set only once the banner response has been handled; any
                    // exception from parsing the link or starting the viewer is caught and
                    // printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true if any network whose type name is "MOBILE" (case-insensitive) reports
     * connected; it does not look at whether that network is the active one.
     */
    private boolean checkConection() {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;

        NetworkInfo[] activeNetwork = manager.getAllNetworkInfo();
        for (NetworkInfo nInfo : activeNetwork)
            if (nInfo.getTypeName().equalsIgnoreCase("MOBILE"))
            if (nInfo.isConnected()) {
                isConnected = true;
            }
        return isConnected;
    }
    /**
     * Same scan as checkConection, but for type name "WIFI"; it is also called for each row from
     * getView.
     */
    private boolean checkwifi() {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;

        NetworkInfo[] activeNetwork = manager.getAllNetworkInfo();
        for (NetworkInfo nInfo : activeNetwork)
            if (nInfo.getTypeName().equalsIgnoreCase("WIFI"))
            if (nInfo.isConnected()) {
                isConnected = true;
            }
        return isConnected;
    }

    /**
     * Fetches the banner line. Its onPostExecute parses that line into an image URL and a
     * click-counter link, then starts getStudents.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String>{
        private String mGlobalVarValue;
        protected void onPreExecute(){}

        protected String doInBackground(String... arg0) {

            try{
                // This local idioma shadows the activity field but reads the same string resource.
                String idioma = getResources().getString(R.string.idioma);
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                URL url = new URL(chg + "://www.guide-service.example/app/publicidad.php");
                String fcmRegId=prefs.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma",idioma);
                postDataParams.put("email","");
                postDataParams.put("apa",fcmRegId);
                postDataParams.put("identifica","509");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the form encoding built by getPostDataString, in the key order of
                // the JSONObject's iterator; for example,
                // idioma=en&email=&apa=<token>&identifica=509.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    // Only the first line of the reply is read; anything after it is dropped.
                    String line = in.readLine();

                    if (line!= null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                }
                else {
                    // Non-200 replies and the exception text below are returned as ordinary
                    // strings, so onPostExecute parses them in the same way as a real banner line.
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                // Written on the background thread and read in onPostExecute, which AsyncTask runs
                // after this method returns.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String result) {
            numero=0;
            contador=0;
            if( nointernet > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // the list loads whether or not the ad request succeeded
            new getStudents().execute();
            // the response is "<image url> <link id>": find the separating blank
            for (int i = 0; i < result.length(); i++) {
                // A one-character substring trims to empty when it is a space or any other
                // character at or below U+0020. This makes numero the index of the last such
                // character, or leaves it at 0 if there is none.
                verifi= result.substring(i,i+1);
                verifi= verifi.trim();
                if(verifi.isEmpty()){numero=i;}
                contador=contador+1;
            }
            imgpubli = result.substring(0,numero);
            imgpubli = imgpubli.replace("http://",chg + "://");
            // The guard keeps substring from being called with a start past the end, for example
            // on an empty response, where both counters stay 0.
            linkpubli = numero < contador ? result.substring(numero+1,contador) : "";
            linkpubli = chg + "://www.guide-service.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image = findViewById(R.id.imageViewresplace);
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }

    /**
     * Joins every key and value of params as URL-encoded key=value pairs separated by "&". Values
     * are converted with toString, and an empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Downloads the list from the url field, turns each JSON entry into a map in studentslist,
     * then binds the list to the ListView and stops the loader.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            studentslist = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // The url field is read here, so it must already hold the place-specific address that
            // onCreate built.
            String jsonStr = sh.makeHTTPCall(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String idd = c.getString("id");
                        String nombre = c.getString("nombre");
                        String hora = c.getString("hora");
                        String fecha = c.getString("fecha");
                        // imgcat, lat and lon are activity fields, overwritten for each entry;
                        // after the loop they hold the last entry's values.
                        imgcat=  c.getString("catimg");
                        imgcat=imgcat.replace("http://",chg + "://");
                        // getString throws JSONException for a missing key. The loop then stops,
                        // and rows added before the bad entry stay in the list and are still
                        // shown.
                        String cat = c.getString("cat");
                        String ncat =  c.getString("ncat");
                        lat=  c.getString("lat");
                        lon=  c.getString("lon");
                        String free=  c.getString("nfree");
                        String premium=  c.getString("npremium");
                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", idd);
                        student.put("nombre", nombre);
                        student.put("hora", hora);
                        student.put("fecha", fecha);
                        student.put("cat", cat);
                        student.put("lat", lat);
                        student.put("imgcat", imgcat);
                        student.put("lon", lon);
                        student.put("ncat", ncat);
                        student.put("free", free);
                        student.put("premium", premium);
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, but this code runs in doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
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
            // Each key in the string array is bound to the view id at the same index. "imgcat"
            // therefore lands in the latg2 text view, and getView reads the image URL back from
            // there.
            ListAdapter adapter = new SimpleAdapter(guiaresplace.this, studentslist, R.layout.bucketguiaresplace,
                    new String[]{"nombre", "hora","id","lat","lon","fecha","ncat","free","imgcat","premium"}, new int[]{R.id.ruta,
                    R.id.horag, R.id.idg, R.id.latg, R.id.longi,R.id.fecha,R.id.ncat,R.id.free,R.id.latg2,R.id.premium}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    final TextView free = (TextView) view.findViewById(R.id.free);
                    final TextView premium= (TextView) view.findViewById(R.id.premium);
                    LinearLayout fondo=(LinearLayout)view.findViewById(R.id.layprincipal);
                    // free wins over premium: a row with both flags set to "1" gets the
                    // translucent green tint. Rows with neither flag alternate by position.
                    if (free.getText().toString().equalsIgnoreCase("1")) {
                        fondo.setBackgroundColor(0X2600FF00);
                    }else if (premium.getText().toString().equalsIgnoreCase("1")) {
                        fondo.setBackgroundColor(0X80FF0000);
                    }else if (position % 2 == 0) {
                        // The alpha byte of this colour is 00, so even rows come out fully
                        // transparent, while odd rows are white.
                        fondo.setBackgroundColor(0X00FFFFCC);
                    } else { fondo.setBackgroundColor(Color.WHITE);}
                    TextView textimagen;
                    // in data-saving mode, category images are only loaded over wifi
                    if(ahorro>0){ if(checkwifi()){ textimagen = (TextView) view.findViewById(R.id.latg2); imagel = textimagen.getText().toString(); novacio=imagel.length(); if (novacio < 1) { ImageView imgviw = (ImageView) view.findViewById(R.id.imgeved); imgviw.setImageResource(R.drawable.nowifi); }else{ View v = (View)view.getTag(); ImageView imgviw; if(v==null){imgviw = (ImageView) view.findViewById(R.id.imgeved); view.setTag(imgviw); }else{ imgviw = (ImageView)v; } Picasso.get().load(imagel).into(imgviw); } } }else{ textimagen = (TextView) view.findViewById(R.id.latg2); imagel = textimagen.getText().toString(); novacio=imagel.length(); if (novacio < 1) { ImageView imgviw = (ImageView) view.findViewById(R.id.imgeved); imgviw.setImageResource(R.drawable.nowifi); }else{ View v = (View)view.getTag(); ImageView imgviw; if(v==null){imgviw = (ImageView)view.findViewById(R.id.imgeved); view.setTag(imgviw); } else { imgviw = (ImageView)v; } Picasso.get().load(imagel).into(imgviw); } }
                    return view;
                }
            };
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView lev=(ListView)parent;
                    // getChildAt takes an index among the visible rows, so the first visible
                    // position is subtracted; for example, position 15 with 12 first visible gives
                    // child 3.
                    final TextView cogeid=(TextView)parent.getChildAt(position - lev.getFirstVisiblePosition()).findViewById(R.id.idg);
                    String selid=   cogeid.getText().toString();
                    final TextView cogelat=(TextView)parent.getChildAt(position - lev.getFirstVisiblePosition()).findViewById(R.id.latg);
                    String sellat=   cogelat.getText().toString();
                    final TextView cogelon=(TextView)parent.getChildAt(position - lev.getFirstVisiblePosition()).findViewById(R.id.longi);
                    String sellon=   cogelon.getText().toString();
                    final TextView cogehide=(TextView)findViewById(R.id.textViewhidresplace);
                    cogehide.getText().toString();
                    // resguia receives the row's id and its latitude and longitude text exactly as
                    // the adapter displayed them.
                    Intent intent = new Intent(getApplicationContext(), resguia.class);
                    intent.putExtra("newid",selid);
                    intent.putExtra("lat",sellat);
                    intent.putExtra("lon",sellon);
                    startActivity(intent);
                }
            });
            // Runs after the adapter is set, whether the list came back full, partial or empty.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }
}
