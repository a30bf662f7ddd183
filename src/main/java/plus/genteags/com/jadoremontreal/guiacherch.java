/*
 * Shows a search result list of guide entries for the text passed in the "newid" extra, with an ad
 * image above the list. onCreate builds the list url from the language resource and the encoded
 * search text, then, if a Wi-Fi or mobile network is connected, runs SendPostRequest. That task
 * posts to the ad endpoint, splits the reply into an image url and an ad id, and starts
 * getStudents. getStudents fetches the list JSON through HTTP_Handler into studentslist and binds
 * it to the ListView, whose rows are colored by flags, load a category image and open resguia on
 * tap. The tasks share state through activity fields such as url, chg, studentslist, ahorro and
 * nointernet; url is set only when the intent has extras.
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
import android.view.LayoutInflater;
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

public class guiacherch extends AppCompatActivity {

    private FloatingActionButton floatmenu,floatregresar;
    private Animation rotation;
    private TextView palabra;
    ImageButton btn1;
    ImageButton btn2;
    ImageButton btn3;
    Button cherch;
    public String idg;
    public String lat;
    public String lon;
    public String glat;
    public String glon;
    public String url;
    /**
     * Each map is one list row, keyed by the names that the adapter in getStudents.onPostExecute
     * binds to row views.
     */
    ArrayList<HashMap<String, String>> studentslist;
    private ListView lv;
    private String clasgui="guiacherch";
    int simenu;
    ImageView loader;
    /**
     * Length of the current row's image url, set inside getView for every row drawn.
     */
    int novacio;
    /**
     * verifi holds one trimmed character of the ad reply at a time; imgpubli and linkpubli are the
     * ad image url and click url set by SendPostRequest.onPostExecute and read by the ad image
     * click listener.
     */
    public String datoch,verifi,imgpubli,linkpubli,imgcat;
    public String idioma,chg,imagel,obtenir;
    /**
     * ahorro comes from the "ahorro" preference and, when above zero, limits row images to Wi-Fi;
     * nointernet becomes 1 when the ad request throws; numero and contador are the split index and
     * the length of the ad reply.
     */
    public int ahorro,nointernet,numero,contador;
    ImageView image;
    ImageView imagepubc;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiacherch);
        loader=  (ImageView)findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        // Fill-after keeps the animation's last frame applied until getStudents clears it.
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        // Every API level uses https. The same scheme is reused for every url and image rewrite in
        // this class.
        chg="https";

        obtenir=getResources().getString(R.string.obtenerdatos);
        simenu=0;
        LinearLayout principal = (LinearLayout) findViewById(R.id.barra);
        LinearLayout anuncio = (LinearLayout) findViewById(R.id.anuncio);
        idioma = getResources().getString(R.string.idioma);

        nointernet=0;
        LayoutInflater inflater = getLayoutInflater();
        // The prompt toast uses the custom_toast layout and is shown each time the screen is
        // created.
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
        TextView text = (TextView) layout.findViewById(R.id.toastTextView);
        text.setText(getResources().getString(R.string.selecciona));
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

        floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        floatmenu = (FloatingActionButton) findViewById(R.id.floatinginicio);

        palabra=(TextView)findViewById(R.id.palabra);

        SharedPreferences sp = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // A missing preference reads as 0, which lets row images load on any network.
        ahorro = sp.getInt("ahorro", 0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The search text is shown in palabra and sent to the server as txtcherc.
            datoch = (String) extras.get("newid");
            // The search text is escaped as a URL value, so an "&", "#" or "+" in it stays part of
            // it; the replaceAll below then finds no space left.
            url = chg+"://www.cityguide.example/app/rellenaguia.php?idioma="+idioma+"&txtcherc="+Uri.encode(datoch);
            url= url.replaceAll(" ","%20");
        }

        palabra.setText(datoch);

        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listguiach);

        // Wi-Fi is checked first, then mobile; either one starts the same request. With Wi-Fi off
        // and mobile connected the second branch runs; with neither, only the error toast is shown
        // and no ad or list is fetched.
        if(checkwifi()){
            new SendPostRequest().execute();
        }else if(checkConection()){
            new SendPostRequest().execute();
        }else if(checkConection()==false) {
            Toast.makeText(guiacherch.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        imagepubc=  (ImageView)findViewById(R.id.imageViewch);
        // Before SendPostRequest finishes, linkpubli is still null; any exception from parsing the
        // link or starting the viewer is caught and only printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent newActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(newActivity);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Passes the stored "mail" preference, or an empty string if none, to MainActivity as
        // "tocel".
        floatmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try{
                    SharedPreferences sp;
                    sp = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String tocel = sp.getString("mail", "");
                    Intent newActivity = new Intent(getApplicationContext(), MainActivity.class);
                    newActivity.putExtra("tocel", tocel);
                    startActivityForResult(newActivity, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        floatregresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try{
                    Intent newActivity = new Intent(getApplicationContext(),guia.class);
                    startActivityForResult(newActivity, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts form fields to the ad endpoint and returns the first line of the reply, or a "false :
     * code" or "Exception: message" string; onPostExecute splits whichever string it receives the
     * same way.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }
        private String mGlobalVarValue;
        protected String doInBackground(String... arg0) {
            try {
                // Same resource as the activity field of this name; the local copy is what gets
                // posted.
                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL(chg+"://www.cityguide.example/app/publicidad.php");
                SharedPreferences sp;
                sp = getSharedPreferences("datos",Context.MODE_PRIVATE);
                // An unset registration id is posted as an empty string under "apa".
                String fcmRegId = sp.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma",idioma);
                postDataParams.put("email","");
                postDataParams.put("apa",fcmRegId);
                postDataParams.put("identifica","507");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds; a timeout throws into the catch
                // below, which sets nointernet.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded by getPostDataString, not sent as JSON.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    // The break stops after the first line, so any later lines of the reply are
                    // dropped.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    return sb.toString();
                }
                else {
                    return new String("false : " + responseCode);
                }
            }
            catch(Exception e){
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            // Both counters are reset here, so the scan below starts fresh each time the task
            // runs.
            numero=0;
            contador=0;
            // nointernet is set only by the catch in doInBackground. The list request goes ahead
            // whether or not the ad request succeeded.
            if(nointernet>0){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // The list request starts before the ad reply is parsed; the two results are shown
            // independently.
            new getStudents().execute();

            // The response holds the image url and the ad id separated by the last whitespace
            for(int i=0;i<result.length();i=i+1){
                verifi=result.substring(i, i+1);
                verifi=verifi.trim();

                if(verifi.isEmpty()){
                    numero=i;
                }
                contador++;
            }

            // With no whitespace in result, numero stays 0, so imgpubli is empty and no image is
            // loaded. An empty result has no id.
            imgpubli=result.substring(0,numero);
            // Only an "http://" scheme is switched to chg; an "https" url stays as it is.
            imgpubli = imgpubli.replace("http://",chg+"://");
            linkpubli = numero < contador ? result.substring(numero+1,contador) : "";
            // The trimmed ad id goes into the click-count url, which is opened when the ad image
            // is tapped.
            linkpubli =chg+"://www.cityguide.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";

            image=  (ImageView)findViewById(R.id.imageViewch);
            // Picasso is called only when the image url is not blank.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get()
                        .load(imgpubli)
                        .into(image);
            }
        }
    }

    /**
     * Returns true when any network whose type name equals "MOBILE", ignoring case, is connected.
     */
    private boolean checkConection() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")){
                if (netInfo.isConnected()){
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

    /**
     * Same scan as checkConection, but for type name "WIFI"; it is also called from getView for
     * each row drawn when ahorro is set.
     */
    private boolean checkwifi() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInfo.isConnected()) {
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

    /**
     * Joins every key of params, in the JSONObject's iteration order, as key=value pairs separated
     * by "&", with both sides URL-encoded as UTF-8. For example, idioma "fr" and email "" give
     * "idioma=fr&email=" in some order; an empty object gives an empty string, and non-string
     * values are sent as their toString text.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while(itr.hasNext()){
            String key= itr.next();
            Object value = params.get(key);
            if (first) {
                first = false;
            }
            else {
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Fetches the list for url in the background, fills studentslist with one map per entry and
     * then binds it to the ListView on the UI thread.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is replaced rather than cleared, so each run starts with no rows.
            studentslist = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // A null reply leads to the "Couldn't get json" branch below.
            String jsonStr = sh.makeHTTPCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The reply must be an object with a "studentsinfo" array; a missing key
                    // throws JSONException and is reported by the catch.
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);

                        // Each getString throws if its key is missing, which ends the loop at that
                        // entry.
                        String id = c.getString("id");
                        String nombre = c.getString("nombre");
                        String hora = c.getString("hora");
                        String fecha = c.getString("fecha");
                        // lat and lon are activity fields, so after the loop they hold the last
                        // entry's values.
                        lat = c.getString("lat");
                        imgcat = c.getString("catimg");
                        // Same replace as the ad image: only an "http://" scheme is switched.
                        imgcat = imgcat.replace("http://",chg+"://");
                        lon = c.getString("lon");
                        String ncat = c.getString("ncat");
                        String free = c.getString("nfree");
                        String premium = c.getString("npremium");


                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", id);
                        student.put("nombre", nombre);
                        student.put("hora", hora);
                        student.put("lat", lat);
                        student.put("lon", lon);
                        student.put("fecha",fecha);
                        student.put("imgcat", imgcat);
                        student.put("ncat", ncat);
                        student.put("free", free);
                        student.put("premium", premium);
                        // Rows are added from the background thread to the list that onPreExecute
                        // started anew, and shown by onPostExecute. If a parse fails halfway, the
                        // rows added before the error are still listed.
                        studentslist.add(student);
                   }

                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // The toast is posted to the UI thread because doInBackground runs on a worker
                    // thread.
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
                        Toast.makeText(getApplicationContext(),"Couldn't get json from server. Check internet connection!",Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Keys and view ids pair up by position, so "imgcat" is written as text into
            // R.id.latg2, and getView reads the image url back from that view.
            ListAdapter adaptador = new SimpleAdapter(guiacherch.this, studentslist, R.layout.bucketguiach, new String[]{"nombre", "hora", "id","lat","lon","fecha","ncat","free","imgcat","premium"}, new int[]{R.id.ruta, R.id.horag, R.id.idg, R.id.latg, R.id.longi,R.id.fecha,R.id.ncat,R.id.free,R.id.latg2,R.id.premium}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final View row = super.getView(position, convertView, parent);

                    TextView free = (TextView) row.findViewById(R.id.free);
                    TextView premium = (TextView) row.findViewById(R.id.premium);
                    LinearLayout fondo = (LinearLayout)row.findViewById(R.id.layprincipal);
                    // The free flag wins over premium: "1" in free gives translucent green,
                    // otherwise "1" in premium gives translucent red. Other rows alternate by
                    // position; even rows get 0x00ffffcc, whose alpha is zero, so they are
                    // transparent, and odd rows are opaque white.
                    if(free.getText().toString().equalsIgnoreCase("1"))
                        fondo.setBackgroundColor(0x2600ff00);
                    else if(premium.getText().toString().equalsIgnoreCase("1"))
                        fondo.setBackgroundColor(0x80FF0000);
                    else if(position % 2==0)
                        fondo.setBackgroundColor(0x00ffffcc);
                    else
                        fondo.setBackgroundColor(0xffffffff);

                    // When ahorro is above zero, row images load only on Wi-Fi; otherwise they
                    // load on any network.
                    if(ahorro>0){
                        if(checkwifi()) {
                            TextView textView = (TextView) row.findViewById(R.id.latg2);
                            imagel = textView.getText().toString();
                            novacio = imagel.length();
                            if (novacio >= 1) {
                                // The row's tag caches its ImageView, so a reused row view skips
                                // the lookup.
                                ImageView imageView = (ImageView) row.getTag();
                                if (imageView == null) {
                                    imageView = (ImageView) row.findViewById(R.id.imgevech);
                                    row.setTag(imageView);
                                }
                                Picasso.get()
                                        .load(imagel)
                                        .into(imageView);
                            }
                        }
                    } else {
                        TextView textView = (TextView) row.findViewById(R.id.latg2);
                        imagel = textView.getText().toString();
                        novacio = imagel.length();
                        if (novacio >= 1) {
                            ImageView imageView = (ImageView) row.getTag();
                            if (imageView == null) {
                                imageView = (ImageView) row.findViewById(R.id.imgevech);
                                row.setTag(imageView);
                            }
                            Picasso.get()
                                    .load(imagel)
                                    .into(imageView);
                        }
                    }

                    return row;
                }
            };

            lv.setAdapter(adaptador);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    // getChildAt counts only on-screen rows, so the first visible position is
                    // subtracted: tapping position 12 with row 10 at the top reads child 2.
                    ListView  lisz =(ListView) arg0;
                    TextView idg= (TextView) arg0.getChildAt(arg2 - lisz.getFirstVisiblePosition()).findViewById(R.id.idg);
                    String nid=idg.getText().toString();
                    TextView glats= (TextView) arg0.getChildAt(arg2 - lisz.getFirstVisiblePosition()).findViewById(R.id.latg);
                    String nlat=glats.getText().toString();
                    TextView glons =  (TextView) arg0.getChildAt(arg2 - lisz.getFirstVisiblePosition()).findViewById(R.id.longi);
                    String nlon=glons.getText().toString();

                    // The id and coordinates passed on are read from the tapped row's text views,
                    // not from studentslist.
                    Intent myIntent = new Intent(getApplicationContext(),resguia.class);
                    myIntent.putExtra("newid", nid);
                    myIntent.putExtra("lat", nlat);
                    myIntent.putExtra("lon", nlon);
                    startActivity(myIntent);
                }
            });
            // The loader is cleared only here, so it keeps spinning if no network was found and
            // the list was never fetched.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }
}
