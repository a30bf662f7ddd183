/*
 * Settings screen that reads this device's notification preferences from a server, keyed by its
 * push token, and shows them as toggles. It also loads one ad image, keeps a local battery-saving
 * flag and lets the user pick the app language. onCreate starts SendPostRequest for the ad and
 * getStudents for the settings. Each server toggle rewrites the shared url field and starts a new
 * getStudents, which reads url in doInBackground, so url must be set before execute. The radio
 * buttons only set cholang; the save button stores it under "lang" in the "datos" preferences,
 * applies the locale and restarts MainActivity.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ajustes extends AppCompatActivity {
    /**
     * Log tag used by getStudents for its error messages.
     */
    private String clasgui = ajustes.class.getSimpleName();
    private ListView listView;
    /**
     * Rows built by the last getStudents run, each a map with the single key "noti";
     * doInBackground replaces the list on every run so rows never pile up across toggle clicks.
     */
    ArrayList<HashMap<String, String>> studentslist;
    /**
     * url is the settings query that the next getStudents run sends; obtenir holds the text of the
     * pasdat view as read during onCreate.
     */
    private String url,obtenir;
    /**
     * Push token sent as the tocel parameter: read from the "fcmRegId" preference, then replaced
     * by the "toc" extra whenever the activity was started with extras.
     */
    private String toke;
    /**
     * Server flag per toggle: tg1 envio, tg2 guias, tg3 ofertas, tg4 noticias, tg5 video, tg7
     * empleo; tg6 is only the local "ahorro" preference.
     */
    ToggleButton tg1,tg2,tg3,tg4,tg5,tg6,tg7;
    /**
     * Flag strings from the last settings reply, written in getStudents.doInBackground and read in
     * its onPostExecute; each holds the value from the last element of the reply array.
     */
    private String noti,noferta,nempleo,nguia,nnoticia,nvideo;
    Button btng;
    /**
     * Reused by the save button, which sets only its locale before applying it to the resources.
     */
    private Configuration config = new Configuration();
    /**
     * Chosen language code: "" means device language, otherwise "en", "fr" or "es"; it is
     * persisted only when the save button is pressed.
     */
    public String cholang;
    private Locale locale;
    ImageButton btn1,btn2;
    private ProgressDialog progress;
    /**
     * verifi is a one-character scratch value while the ad reply is scanned; imgpubli and
     * linkpubli are the image URL and click URL parsed from that reply.
     */
    public String verifi, imgpubli, linkpubli,idioma;
    /**
     * While the ad reply is scanned, numero ends as the index of the last whitespace character and
     * contador as the reply length.
     */
    public int numero,contador;
    ImageView image,imagepubc;
    ShimmerFrameLayout containerajus;
    private FloatingActionButton btnfloatinicio;
    public String chg;
    int simenu,ahorro,notievento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);
        containerajus = findViewById(R.id.shimmer_view_containeraj);
        chg="https";
        // Language buttons are taken by position in the group; index 2 is Spanish and index 3
        // French, an order that differs from the case order in onRadioButtonClicked.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio);
        RadioButton btncol = (RadioButton) radioGroup.getChildAt(0);
        RadioButton btningles = (RadioButton) radioGroup.getChildAt(1);
        RadioButton btnfrances = (RadioButton) radioGroup.getChildAt(3);
        RadioButton btnespanol = (RadioButton) radioGroup.getChildAt(2);
        simenu=0;
        final LinearLayout btnsubmenu = findViewById(R.id.barra);
        LinearLayout btnanucio = findViewById(R.id.anuncio);
        btnfloatinicio = findViewById(R.id.floatingperirinicio);
        TextView btndatos = findViewById(R.id.pasdat);
        obtenir = btndatos.getText().toString();
        idioma = getResources().getString(R.string.idioma);
        // The ad request reads the token from preferences itself, so it does not wait for toke
        // below.
        new SendPostRequest().execute();
        Bundle extras = getIntent().getExtras();
        SharedPreferences getPrefs = getSharedPreferences("datos",
                Context.MODE_PRIVATE);
        ahorro = getPrefs.getInt("ahorro", 0);


            toke = getPrefs.getString("fcmRegId","");
        // The saved language is shown only when extras are present; an empty or missing "lang"
        // checks the device-language button.
        if (extras != null) {
            toke=(String) extras.get("toc");
            String lang  = getPrefs.getString("lang","");
            if (lang.length()>0){
                switch (lang){
                    case "fr":
                        cholang="fr";
                        btnfrances.setChecked(true);
                        break;
                    case "en":
                        cholang="en";
                        btningles.setChecked(true);
                        break;
                    case "es":
                        cholang="es";
                        btnespanol.setChecked(true);
                        break;
                }
            }else {
                cholang="";
                btncol.setChecked(true);
            }
        }
        Log.e("Token",toke);

        // No flag parameter yet, so the first getStudents run only reads the current settings.
        url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke;

        studentslist = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listguia);

        // Wi-Fi is tried first, then mobile data; if neither is connected, a toast is shown and
        // nothing is fetched, leaving the toggles as laid out and the shimmer running.
        if (checkwifi()){
            new getStudents().execute();
        }else if (checkConection()){
            new getStudents().execute();
        } else if (!checkConection()){
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        tg1 = findViewById(R.id.toggleButton);
        tg2 = findViewById(R.id.toggleguia);
        tg3 = findViewById(R.id.toggleoferta);
        tg4 = findViewById(R.id.togglenoticia);
        tg5 = findViewById(R.id.toggleVideo);
        tg6 = findViewById(R.id.toggleeco);
        tg7 = findViewById(R.id.toggleEmpleos);
        // Any stored "ahorro" above 0 shows the battery toggle as on.
        if(ahorro>0){
            tg6.setChecked(true);
        }
        imagepubc = findViewById(R.id.imageViewset);
        // Opens the click URL built from the ad reply; before that reply arrives, or on any
        // failure, the exception is caught and printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Log.e("notievento", String.valueOf(notievento));
        // Each server toggle sends its new state as one flag, 1 or 0, e.g. checking tg1 adds
        // "&envio=1". The same getStudents call then reads the settings back and refreshes the
        // toggles.
        tg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tg1.isChecked()) {
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&envio=1";
                }else{
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&envio=0";
                }
                new getStudents().execute();
            }
        });
        tg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tg2.isChecked()) {
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&guias=1";
                }else{
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&guias=0";
                }
                new getStudents().execute();
            }
        });
        tg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tg3.isChecked()) {
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&ofertas=1";
                }else{
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&ofertas=0";
                }
                new getStudents().execute();
            }
        });
        tg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tg4.isChecked()) {
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&noticias=1";
                }else{
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&noticias=0";
                }
                new getStudents().execute();
            }
        });
        tg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tg5.isChecked()) {
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&video=1";
                }else{
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&video=0";
                }
                new getStudents().execute();
            }
        });
        tg7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tg7.isChecked()) {
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&empleo=1";
                }else{
                    url = chg+"://www.portal-host.example/app/setnotificacion.php?tocel="+toke+"&empleo=0";
                }
                new getStudents().execute();
            }
        });
        // Battery saving never reaches the server: it only writes "ahorro" 1 or 0, and commit
        // writes synchronously.
        tg6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tg6.isChecked()) {
                    SharedPreferences.Editor editor = getSharedPreferences("datos",
                            Context.MODE_PRIVATE).edit();
                    editor.putInt("ahorro", 1);
                    editor.commit();
                }else{
                    SharedPreferences.Editor editor = getSharedPreferences("datos",
                            Context.MODE_PRIVATE).edit();
                    editor.putInt("ahorro", 0);
                    editor.commit();
                }
            }
        });

        // Opens MainActivity with the saved "mail" as the "tocel" extra and keeps this screen on
        // the back stack.
        btnfloatinicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    SharedPreferences pref = getSharedPreferences("datos", MODE_PRIVATE);
                    String correo = pref.getString("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", correo);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btng = findViewById(R.id.save);
        // Saves the language, then maps it to a locale: "" to the device default, "en" to en_CA,
        // "fr" to fr_CA, "es" to es_MX. It updates this app's resource configuration and restarts
        // MainActivity, then finishes so screens are rebuilt in the new language.
        btng.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    SharedPreferences.Editor editor = getSharedPreferences("datos",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("lang", cholang);
                    editor.commit();
                    switch (cholang){
                        case "":
                                config.locale =  Locale.getDefault();
                            break;
                        case "en":
                                locale = new Locale("en", "CA");
                                config.locale = locale;
                            break;
                        case "fr":
                                locale = new Locale("fr", "CA");
                                config.locale = locale;
                            break;
                        case "es":
                                locale = new Locale("es", "MX");
                                config.locale = locale;
                            break;
                    }
                    getResources().updateConfiguration(config, null);
                    SharedPreferences pref = getSharedPreferences("datos", MODE_PRIVATE);
                    String correo = pref.getString("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", correo);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * True if any network whose type name is "MOBILE", in any letter case, reports connected;
     * false when none are listed.
     */
    private boolean checkConection(){

        ConnectivityManager info = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = info.getAllNetworkInfo();
        boolean isConnectedData=false;

        for (NetworkInfo redes : netInfo) {
            if (redes.getTypeName().equalsIgnoreCase("MOBILE"))
                if (redes.isConnected())
                    isConnectedData=true;
        }
        return isConnectedData;
    }

    /**
     * Same scan as checkConection but for type name "WIFI".
     */
    private boolean checkwifi(){
        ConnectivityManager info = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = info.getAllNetworkInfo();
        boolean isConnectedData=false;
        for (NetworkInfo redes : netInfo) {
            if (redes.getTypeName().equalsIgnoreCase("WIFI"))
                if (redes.isConnected())
                    isConnectedData=true;

        }
        return isConnectedData;

    }

    /**
     * Sets cholang from the id of the clicked button; a click that leaves the button unchecked
     * keeps the previous value.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioButton:
                if (checked)
                    // Use the device language
                    cholang = "";
                break;
            case R.id.radioButton2:
                if (checked)
                    // Change  to Ang
                    cholang = "en";
                break;
            case R.id.radioButton3:
                if (checked)
                    // Change  to Esp
                    cholang = "es";
                break;
            case R.id.radioButton4:
                if (checked)
                    // Change  to Franses
                cholang = "fr";
                break;
        }
    }

    /**
     * Posts the ad request and hands the first line of the reply body to onPostExecute. On a
     * non-200 status it hands over "false : " and the code, and on any exception "Exception: " and
     * the message. These error strings are parsed as ad data too.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {
            try {
                // Local idioma and toke shadow the activity fields, so this request always uses
                // the stored token, not the "toc" extra.
                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL(chg+"://www.portal-host.example/app/publicidad.php");

                SharedPreferences pref = getSharedPreferences("datos", MODE_PRIVATE);
                String toke = pref.getString("fcmRegId","");

                // Sent form-encoded by getPostDataString, in the order the JSONObject iterates its
                // keys.
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", toke);
                postDataParams.put("identifica", "545");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both connecting and reading give up after 15 seconds, which surfaces as the
                // "Exception: " result.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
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

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // The break stops after the first line, so any later lines of the reply are
                    // dropped.
                    while ((line = in.readLine()) != null) {

                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();

                }
                else {
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                return new String("Exception: " + e.getMessage());
            }

        }


        @Override
        public void onPostExecute(String result) {
            //publicidad
            // The response holds the image URL and the ad id, split at the last whitespace
            numero = 0;
            // Example: for "a.jpg 42" the space at index 5 gives numero 5 and contador 8. The
            // split below yields "a.jpg" and "42". With no whitespace numero stays 0, so the image
            // URL is empty and the id is everything after the first character.
            contador = 0;
            for (int count = 0; count <result.length(); count++) {
                verifi = result.substring(count, count+1);
                verifi = verifi.trim();
                if(verifi.isEmpty()){
                    numero = count;
                }
                contador = contador + 1;
            }

            // Everything before the last whitespace is the image URL. Every "http://" in it is
            // rewritten to the chg scheme.
            imgpubli = result.substring(0,numero);
            imgpubli = imgpubli.replace("http://",chg+"://");
            // The guard covers an empty reply, where numero and contador are both 0 and the id
            // becomes "".
            linkpubli = numero < contador ? result.substring(numero+1,contador) : "";
            // The tap target is a click-counting URL carrying the parsed id as noreg and
            // apareil=1.
            linkpubli = (chg+"://www.portal-host.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1");
            // Same view as imagepubc, so the loaded ad image is the one whose tap opens linkpubli.
            image = findViewById(R.id.imageViewset);
            // An empty image URL skips loading and leaves the view as laid out.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }


    }

    /**
     * Joins every key and value as key=value pairs separated by "&", each side URL-encoded in
     * UTF-8. For example {"a":"b c"} gives "a=b+c", and an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        // A flag decides whether "&" is needed, so only pairs after the first get a separator.
        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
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

    /**
     * Sends the current url (a read, or a read plus one flag change) and shows the returned
     * settings as toggle states and a list of "noti" values.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // The handler's result is taken as the reply body; null is handled as a failed request
            // below.
            String jsonStr = sh.makeHTTPCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The reply must hold a "studentsinfo" array whose elements each carry noti,
                    // guia, oferta, noticia, video and empleo; a missing key throws JSONException
                    // and lands in the catch.
                    JSONArray guias = jsonObj.getJSONArray("studentsinfo");
                    studentslist = new ArrayList<>();
                    for (int i = 0; i < guias.length(); i++) {
                        final JSONObject student = guias.getJSONObject(i);
                        noti = student.getString("noti");
                        nguia = student.getString("guia");
                        noferta = student.getString("oferta");
                        nnoticia = student.getString("noticia");
                        nvideo = student.getString("video");
                        nempleo = student.getString("empleo");
                        HashMap<String, String> students = new HashMap<>();
                        students.put("noti", noti);
                        studentslist.add(students);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts are posted to the UI thread because doInBackground runs on a worker
                    // thread.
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
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Each row shows its "noti" value in R.id.idg; the getView override only returns what
            // the default adapter builds.
            ListAdapter adapter = new SimpleAdapter(ajustes.this, studentslist, R.layout.bucketguia, new String[]{"noti"},
                    new int[]{R.id.idg}){
                @NonNull
                @Override
                public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                    View view = super.getView(position, convertView, parent);
                    return view;
                }
            };
            listView.setAdapter(adapter);
            // Row taps are accepted but do nothing.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                }
            });
            // No settings reply read yet (the request failed or its JSON did not parse): the
            // toggles keep what they show. The flags are read together, nempleo last.
            if (nempleo == null){
                return;
            }
            // Toggles are only switched on here, never off. noti must equal "1". The other flags
            // count as on for any integer above 0.
            if (noti.equals("1")){
                tg1.setChecked(true);
            }
            if (Integer.parseInt(nguia)>0){
                tg2.setChecked(true);
            }
            if (Integer.parseInt(noferta)>0){
                tg3.setChecked(true);
            }
            if (Integer.parseInt(nnoticia)>0){
                tg4.setChecked(true);
            }
            if (Integer.parseInt(nvideo)>0){
                tg5.setChecked(true);
            }
            if (Integer.parseInt(nempleo)>0){
                tg7.setChecked(true);
            }
            // The placeholder shimmer stops only after a reply was read; on the early return it
            // keeps running.
            containerajus.stopShimmer();
            containerajus.hideShimmer();
        }
        }

}
