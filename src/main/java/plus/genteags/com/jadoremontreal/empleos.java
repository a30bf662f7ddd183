/*
 * Shows a list of job posts fetched from the server, an ad banner, and a switch for job
 * notifications. onCreate builds the list and notification URLs, checks for a connected Wi-Fi or
 * mobile network, and starts SendPostRequest, which posts to the ad endpoint. If that request
 * threw no exception, its onPostExecute starts getStudents, which fills the job list, and
 * getStudentsnoti, which reads the notification state into the switch. The tasks share state
 * through activity fields (url, urlnoti, studentslist, nempleo, nointernet) written on background
 * threads and read on the UI thread. Turning the switch rewrites urlnoti and runs getStudentsnoti
 * again; tapping a row opens empleo with that row's id.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;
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

public class empleos extends AppCompatActivity{

    /**
     * Log tag used by getStudentsnoti; clasgui below is the tag used by getStudents.
     */
    private String clasguie = "empleos";
    private ListView lve;
    private ListView lv;
    private String clasgui = "puntos";
    public String chg;
    public String nempleo;
    public String verifi;
    public String glat;
    public String glon;
    public String imgpubli;
    public String linkpubli;
    public String idg;
    public String lat;
    public String lon;
    /**
     * numero and contador are reset in SendPostRequest.onPostExecute and used only while splitting
     * the ad response there.
     */
    public int numero;
    public int contador;
    public String noti;
    public String idioma;
    ImageButton btn1;
    ImageButton btn2;
    public String urlnoti;
    Button cherch;
    Switch tg1;
    /**
     * Set to 1 when the ad request throws, which stops the list and notification requests from
     * starting.
     */
    int nointernet;
    private String obtenir;
    ImageView imagepubc;
    int simenu;
    ImageView image;
    public String url;
    private FloatingActionButton btnfloatinicio;
    public String toke;
    private String imagel;
    private ProgressDialog progresse;
    int novacio;
    private ProgressDialog progress;
    /**
     * Read from the "datos" preferences; when above zero, row images load only while Wi-Fi is
     * connected.
     */
    int ahorro;
    /**
     * Rows shown in lv, one map per job with keys nombre, id, imagen and horas; getStudents
     * appends to it and does not clear it.
     */
    ArrayList<HashMap<String, String>> studentslist;
    /**
     * Collects one map per notification entry parsed by getStudentsnoti; each run appends to it.
     */
    ArrayList<HashMap<String, String>> studentsliste;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate so the activity is not first laid out in
        // another orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        //establecemos el diseño
        setContentView(R.layout.activity_empleos);
        chg="https";
        obtenir=getResources().getString(R.string.obtenerdatos);
// inicio de datos **************************************************************************
        //recibimos el idioma inicial del sistema
        idioma=getResources().getString(R.string.idioma);
        nointernet=0;
        // The list query carries only the language read from resources, so the same list loads
        // each time for a given locale.
        url=chg+"://www.classifieds-portal.example/app/rellenaempleos.php?idioma=" + idioma;
        simenu=0;
        LinearLayout layou = (LinearLayout) findViewById(R.id.barra);
        LinearLayout falayout = (LinearLayout) findViewById(R.id.anuncio);
        tg1 = (Switch) findViewById(R.id.switch3);

        btnfloatinicio=(FloatingActionButton) findViewById(R.id.floatinginicio2);

        LayoutInflater inflater = getLayoutInflater();
        // Inflate the custom toast layout
        View toastRoot = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
        TextView toastTextView = (TextView) toastRoot.findViewById(R.id.toastTextView);
        // The "toc" extra supplies the token used in every notification URL; it is read once here.
        Bundle  extras = getIntent().getExtras();
        if (extras != null) {
            toke=(String)extras.get("toc");
        }
        // With no empleo parameter, the first getStudentsnoti call only reads the stored setting,
        // while the switch handler adds empleo=1 or 0 to change it.
        urlnoti= chg+"://www.classifieds-portal.example/app/setnotificacion.php?tocel="+toke;
        SharedPreferences pref2 = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro = pref2.getInt("ahorro", 0);
        studentsliste = new ArrayList<>();
        lve = (ListView) findViewById(R.id.list);
        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listpuntos);
        //aqui estableceremos las imagenes
        if (checkwifi()==true){
            // Wi-Fi is tried first, then mobile data; on Wi-Fi the cover image is also fitted and
            // center-cropped, on mobile it is loaded at its own size.
            new SendPostRequest().execute();
            ImageView image = (ImageView) findViewById(R.id.portada);
            Picasso.get().load(chg+"://www.classifieds-portal.example/img/imagenempleo.jpg").fit().centerCrop().into(image);
        }else{
            if (checkConection()==true){
                new SendPostRequest().execute();
                ImageView image = (ImageView) findViewById(R.id.portada);
                Picasso.get().load(chg+"://www.classifieds-portal.example/img/imagenempleo.jpg").into(image);
            }else{
                // Always true in this branch, since checkConection already returned false just
                // above, so the error toast shows whenever neither network is connected.
                if (checkConection()==false){
                    Toast.makeText(empleos.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }
        }
        btnfloatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The token sent to MainActivity comes from the "mail" preference, not from
                    // the "toc" extra held in toke; an empty string is used if it is absent.
                    SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String toke = pref.getString("mail", "");
                    Intent intent =  new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", toke);
                    // Request code 0 is passed, but this activity does not override
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the new state when the click listener runs, so the
                // value sent matches what the user just chose.
                if (tg1.isChecked()) {
                    urlnoti= chg+"://www.classifieds-portal.example/app/setnotificacion.php?tocel="+toke+"&empleo=1";
                } else {
                    urlnoti= chg+"://www.classifieds-portal.example/app/setnotificacion.php?tocel="+toke+"&empleo=0";
                }
                // A new task is needed each time because an AsyncTask instance can run only once.
                new getStudentsnoti().execute();
            }
        });
        //aqui el publicitario
        imagepubc=(ImageView) findViewById(R.id.imageViewgp);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // linkpubli is filled only after the ad response arrives; exceptions from
                    // parsing it or from starting the viewer are caught and printed, so the tap
                    // does nothing instead of crashing.
                    Intent fd = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(fd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //chequeando el 3 g
    private boolean checkConection() {
        boolean i3g = false;
        ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
        // Every network the manager reports is checked; any one of type "MOBILE" that is connected
        // makes the result true, matched without regard to case.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    i3g = true;
        }
        return i3g;
    }
    /**
     * Same scan as checkConection but for networks of type "WIFI".
     */
    private boolean checkwifi() {
        boolean iwifi = false;
        ConnectivityManager conMgr =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    iwifi = true;
        }
        return iwifi;
    }
    /**
     * Posts the language, the stored FCM id and fixed fields to the ad endpoint and returns the
     * response text, or "false : <code>" on a non-200 reply, or "Exception: <message>" on failure.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;
        protected void onPreExecute(){ }
        @Override
        protected String doInBackground(String... arg0) {
            try {
                String idioma=getResources().getString(R.string.idioma);
                URL url;
                url = new URL(chg+"://www.classifieds-portal.example/app/publicidad.php");
                SharedPreferences preffcm = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // fcmRegId comes from the same "datos" preferences; an empty string is sent if it
                // is missing.
                String apa = preffcm.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa",apa);
                postDataParams.put("identifica", "530");
                Log.e("params",postDataParams.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each give up after 15 seconds, which raises an exception and so
                // sets nointernet.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The parameters are sent form-encoded, not as JSON, by getPostDataString.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // Only the first line of the body is kept, because the loop breaks after one
                    // append.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break; }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : "+responseCode);
                }
            } catch (Exception e) {
                // Any exception, including a JSON or I/O error, counts as no internet for
                // onPostExecute.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            } }
        @Override
        public void onPostExecute(String result) {
            // Runs on the UI thread after the ad request, so the follow-up tasks and image loading
            // start from here.
            contador=0;
            numero=0;
            if (nointernet>0){
                Toast.makeText(empleos.this, (getResources().getString(R.string.algomal)), Toast.LENGTH_LONG).show();
            }else {
                // The list and notification requests start only after the ad request, and only
                // when it did not throw.
                new getStudents().execute();
                new getStudentsnoti().execute();
            }
            // the response holds the ad image URL and the ad id, split at the last whitespace
            for (int i=0; i < result.length(); i++) {
                // For example, "a.jpg 42" has length 8 with a space at index 5, so numero becomes
                // 5 and contador 8, giving imgpubli "a.jpg" and linkpubli "42".
                verifi = result.substring(i , i+1);
                verifi=verifi.trim();
                if (verifi.isEmpty()){
                    numero=i;
                }
                contador=contador+1;
            }
            // Everything before the last whitespace is taken as the ad image URL.
            imgpubli=result.substring(0 , numero);
            imgpubli=imgpubli.replace("http://", chg + "://");
            // The part after the last whitespace is the ad id; the guard gives an empty id when
            // there is nothing after it.
            linkpubli=numero < contador ? result.substring(numero+1 , contador) : "";
            // Taps on the ad go through a click-counting URL carrying the id and apareil=1, not
            // straight to the advertiser.
            linkpubli=chg+"://www.classifieds-portal.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image=(ImageView) findViewById(R.id.imageViewgp);
            // Picasso is skipped when no image URL was found, leaving the view as it was.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }}
    /**
     * Builds an application/x-www-form-urlencoded body from the object's keys, e.g. idioma "es"
     * and email "" give "idioma=es&email=".
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Keys are written in whatever order the iterator gives them; "&" goes before every pair
        // but the first.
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
            result.append(URLEncoder.encode(value.toString(), "UTF-8")); }
        return result.toString(); }

    /**
     * Downloads the job list from url, turns each entry into a row map, then binds the rows to lv
     * and opens the detail screen on tap.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            progress = new ProgressDialog(empleos.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // A null response is treated as a failed download and reported with a toast rather
            // than parsed.
            HTTP_Handler sh = new HTTP_Handler();
            String jsonStr = sh.makeHTTPCall(url);
            Log.e(clasgui, "Response from URL: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The array under "studentsinfo" holds the jobs; any missing key throws
                    // JSONException and stops parsing, keeping the rows added before it.
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    // looping through All Students
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String id = c.getString("id");
                        String name = c.getString("nombre");
                        String img = c.getString("img").replace("http://", chg + "://");
                        String hors = c.getString("horas");
                        //tmp hash map for single student
                        String horass = ("H / S " + hors);
                        // For hours "20" the row shows "H / S 20".
                        HashMap<String, String> student = new HashMap<>();
                        //adding each child node to HashMap key => value
                        student.put("id", id);
                        student.put("nombre", name);
                        student.put("imagen", img);
                        student.put("horas", horass);
                        //adding student to students list
                        studentslist.add(student);
                    }} catch (final JSONException e) {
                    // Toasts must be posted to the UI thread because this runs in doInBackground.
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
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
            // The dialog is dismissed before binding, even when parsing failed and the list is
            // empty.
            if (progress.isShowing())
                progress.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            ListAdapter adapter = new SimpleAdapter(
                    empleos.this, studentslist, R.layout.bucketempleos,
                    new String[]{"nombre", "id", "imagen", "horas"}, new int[]{
                    R.id.ruta, R.id.idg,R.id.latg, R.id.horag}
            ){@Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // SimpleAdapter fills ruta, idg, latg and horag from nombre, id, imagen and horas,
                // so latg holds the image URL as text.
                View view = super.getView(position, convertView, parent);
                // Even rows get a fully transparent background (alpha 00); odd rows get dark red
                // name and hours text on white.
                if (position%2 == 0){
                    view.setBackgroundColor(0x00FFFFCC);
                }else {
                    TextView nombre = (TextView) view.findViewById(R.id.ruta);
                    TextView horas = (TextView) view.findViewById(R.id.horag);
                    nombre.setTextColor(
                            getResources().getColor(
                                    android.R.color.holo_red_dark));
                    horas.setTextColor(
                            getResources().getColor(
                                    android.R.color.holo_red_dark));
                    view.setBackgroundColor(Color.WHITE);
                }
                //imagen
                if (ahorro>0){
                    //aqui revisamos si es wifi para poner las imagenes, en caso contrario no
                    if (checkwifi()==true){
                        // The image URL is read back from the bound latg text, and rows with an
                        // empty URL get no image load.
                        TextView latg = (TextView) view.findViewById(R.id.latg);
                        imagel= latg.getText().toString();
                        novacio=imagel.length();
                        if (novacio >= 1) {
                            // The row's ImageView is cached in the view tag so a recycled row
                            // reuses it.
                            ImageView iconView = (ImageView) view.getTag();
                            if (iconView == null) {
                                //If the tag is null we know that the ListView is not being recycled,
                                //this saves calling findViewById() on each scroll
                                iconView = (ImageView) view.findViewById(R.id.imgeved);
                                view.setTag(iconView);
                            }
                            Picasso.get().load(imagel).into(iconView);
                        }
                    }
                }else {
                    // With ahorro at zero, images load whatever the network type.
                    TextView latg = (TextView) view.findViewById(R.id.latg);
                    imagel= latg.getText().toString();
                    novacio=imagel.length();
                    if (novacio >= 1) {
                        ImageView iconView = (ImageView) view.getTag();
                        if (iconView == null) {
                            //If the tag is null we know that the ListView is not being recycled,
                            //this saves calling findViewById() on each scroll
                            iconView = (ImageView) view.findViewById(R.id.imgeved);
                            view.setTag(iconView);
                        }
                        Picasso.get().load(imagel).into(iconView);
                    }
                }
                return view;
            }
            };
            // A new adapter is set on every run, built from the whole studentslist.
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {

                    // getChildAt counts only visible children, so the first visible position is
                    // subtracted; for example, position 12 with first visible 10 reads child 2.
                    View v = arg0.getChildAt(position - ((ListView) arg0).getFirstVisiblePosition());
                    TextView textid = (TextView) v.findViewById(R.id.idg);
                    String valueselect = textid.getText().toString();
                    Intent intent = new Intent(getApplicationContext(), empleo.class);
                    intent.putExtra("newid",valueselect);
                    //Aqui finaliza enviando los datos al otro activity
                    startActivity(intent);
                }});}}

    /**
     * Calls urlnoti, which either reads or sets the notification flag depending on the parameters,
     * and reflects the returned empleo value in the switch.
     */
    public class getStudentsnoti extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog left from an earlier run is dismissed first, since the switch can start
            // this task again before the last one ends.
            if (progresse != null) progresse.dismiss();
            progresse = new ProgressDialog(empleos.this);
            progresse.setMessage(obtenir);
            progresse.setCancelable(false);
            progresse.show();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // urlnoti is read when the task runs, so it carries whatever the switch handler last
            // wrote.
            String jsonStr = sh.makeHTTPCall(urlnoti);
            Log.e(clasguie, "Response from URL: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray student = jsonObj.getJSONArray("studentsinfo");
                    // looping through All Students
                    for (int i = 0; i < student.length(); i++) {
                        JSONObject c = student.getJSONObject(i);
                        noti = c.getString("noti");
                        // nempleo is overwritten on each pass, so only the last entry's value
                        // reaches onPostExecute.
                        nempleo= c.getString("empleo");
                        HashMap<String, String> me = new HashMap<>();
                        me.put("noti", noti);
                        studentsliste.add(me);
                    }} catch (final JSONException e) {
                    Log.e(clasguie, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });}
            } else {
                Log.e(clasguie, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check internet connection!",
                                Toast.LENGTH_LONG).show();
                    }
                });}
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progresse.isShowing())
                progresse.dismiss();
            // A value above zero checks the switch; zero or a missing value leaves it unchanged,
            // and a non-numeric value makes parseInt throw NumberFormatException.
            if (nempleo != null && Integer.parseInt(nempleo) > 0) {
                tg1.setChecked(true);
            }

        }}
}
