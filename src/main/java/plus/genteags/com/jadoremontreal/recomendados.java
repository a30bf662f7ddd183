/*
 * Shows a list of recommended entries for the category passed in by the previous screen, with a
 * promotional banner above it. onCreate builds the list URL from the "newid" extra. When Wi-Fi or
 * mobile data is connected, it starts SendPostRequest, which posts to the ad endpoint and splits
 * the reply into a banner image and a click link. If that request did not throw, it then starts
 * getStudents. getStudents downloads the JSON list on a background thread into studentslist and
 * binds it to the ListView through a SimpleAdapter that tints rows and loads their images. The
 * steps share the fields url, linkpubli, nointernet and studentslist, so url must be set before
 * getStudents runs, and the banner click has a target only after SendPostRequest finishes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class recomendados extends AppCompatActivity {
    /**
     * chg is the scheme put in front of every URL built here. imgpubli and linkpubli hold the
     * parsed banner. imgcat, lat and lon are overwritten for each parsed row, so they end up
     * holding the last row's values.
     */
    public String idioma, datoch,imgpubli,linkpubli,verifi,chg,glon,glat,lon,lat,url,idg,imagel,imgcat;
    /**
     * Scratch counters that SendPostRequest.onPostExecute resets and uses to split the ad
     * response.
     */
    public int contador,numero;
    private FloatingActionButton floatinicio,floatregresar;
    Button cherch;
    /**
     * ahorro comes from the "ahorro" preference; when it is above zero, row images are loaded only
     * while Wi-Fi is connected.
     */
    int simenu,ahorro,novacio;
    private String obtenir,clasgui="recomendados";
    private ProgressDialog progress;
    private ListView lv;
    ArrayList<HashMap<String, String>> studentslist;
    ImageView image,imagepubc;
    ImageButton btn1,btn2,btn3,btn4;
    /**
     * Set to 1 by SendPostRequest when its request throws, and reset only in onCreate, so every
     * later run in this activity skips loading the list.
     */
    public int nointernet;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomendados);

        chg = "https";

        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);
        simenu=0;nointernet=0;

        LinearLayout lay = (LinearLayout) findViewById(R.id.barra);
        LinearLayout lay2 = (LinearLayout) findViewById(R.id.anuncio);
        floatregresar = findViewById(R.id.floatingregresar);
        floatinicio=findViewById(R.id.floatinginicio);
        LayoutInflater inflater =getLayoutInflater();
        // Shows a short custom toast asking the user to make a selection, using the inflated
        // custom_toast layout instead of a plain text toast.
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup)findViewById(R.id.custom_toast_layout));
        TextView txtmsg = (TextView)layout.findViewById(R.id.toastTextView);
        txtmsg.setText(getResources().getString(R.string.selecciona));
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

        SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // Read once here and used by every row drawn in getStudents' adapter.
        ahorro = preferences.getInt("ahorro", 0);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            datoch=(String)extras.get("newid");
            // Uri.encode escapes the category, so "Bars & Food" becomes "Bars%20%26%20Food". The
            // replace below only affects spaces that come from the language resource. Without the
            // extra, url stays null.
            url=chg+"://www.jadore-montreal.com/app/rellenarecomienda.php?idioma="+idioma+"&cat="+Uri.encode(datoch);
            url = url.replace(" ", "%20");
        }

        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listguiarescat);
        // Wi-Fi is checked first, then mobile data. If neither is connected, only a toast is shown
        // and no request starts, so both the list and the banner stay empty.
        if (checkwifi()) {
            new SendPostRequest().execute();
        } else if (checkConection()) {
            new SendPostRequest().execute();
        } else if (checkConection()==false) {
            Toast.makeText(this,getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        imagepubc=findViewById(R.id.imageViewrescat);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // linkpubli is set only once SendPostRequest has finished. Any exception from
                    // parsing it or from starting a viewer is caught and printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Runs the ad request again, which also reloads the list when it succeeds,
                    // then opens MainActivity with the saved mail under "tocel" and request code
                    // 0.
                    new SendPostRequest().execute();
                    SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String mail = preferences.getString("mail", "");
                    Intent Activity = new Intent(getApplicationContext(), MainActivity.class);
                    Activity.putExtra("tocel", mail);
                    startActivityForResult(Activity, 0);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });

        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    finish();
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when any entry whose type name is "MOBILE" is connected; every entry is checked
     * and there is no early return.
     */
    private boolean checkConection() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        boolean movil=false;
        for (NetworkInfo net : networkInfo) {
            if (net.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (net.isConnected()) {
                    movil = true;
                }
            }
        }
        return movil;
    }

    /**
     * Same scan as checkConection, matching the type name "WIFI" instead.
     */
    private boolean checkwifi() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        boolean wifi=false;
        for (NetworkInfo net : networkInfo) {
            if (net.getTypeName().equalsIgnoreCase("WIFI")) {
                if (net.isConnected()) {
                    wifi = true;
                }
            }
        }
        return wifi;
    }

    /**
     * Posts form-encoded parameters to the ad endpoint. It returns the first line of the reply,
     * "false : " plus the code for a non-200 status, or "Exception: " plus the message on failure.
     * onPostExecute parses each of these the same way.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute(){}

        protected String doInBackground(String... arg0) {
            try {
                String idiom = getResources().getString(R.string.idioma);
                // This local url shadows the field url, so the list URL built in onCreate is not
                // affected.
                URL url = new URL(chg+"://www.jadore-montreal.com/app/publicidad.php");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idiom);
                postDataParams.put("email", "");
                postDataParams.put("identifica", "504");

                Log.e("params", postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15 seconds; a timeout ends up in the catch below and sets
                // nointernet.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is sent as key=value pairs built by getPostDataString, not as JSON
                // text.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // getResponseCode sends the request and blocks until the status line arrives.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // The break after the first append means only the first line of the reply is
                    // kept.
                    while((line = in.readLine()) != null) {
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
                // Written on the background thread and read by onPostExecute on the UI thread to
                // decide whether the list is fetched.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }

        }
        @Override
        protected void onPostExecute(String result) {
            numero=0;
            contador=0;
            // The banner parsing below runs whether the request succeeded or not, so failure
            // strings are parsed as well.
            if(nointernet>0){
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }else{
                new getStudents().execute();
            }
            // the last blank character separates the image url from the ad id
            for (int i = 0; i < result.length(); i++) {
                // A whitespace character trims to an empty string, so numero ends at the index of
                // the last whitespace. For "a.jpg 42", numero becomes 5 and contador becomes 8.
                verifi = result.substring(i, i + 1);
                verifi = verifi.trim();
                if (verifi.isEmpty()) {
                    numero=i;
                }
                contador++;
            }
            // With the example above, imgpubli is "a.jpg". If the reply has no whitespace, numero
            // stays 0, imgpubli is empty and no image is loaded.
            imgpubli = result.substring(0, numero);
            imgpubli = imgpubli.replace("http://",chg+"://");
            // The guard keeps substring in range; with an empty reply both counters are 0 and the
            // link id becomes "".
            linkpubli = numero < contador ? result.substring(numero+1, contador) : "";
            // The click goes through the site's click counter, with the ad id as noreg and apareil
            // fixed at 1.
            linkpubli = chg+"://www.jadore-montreal.com/contadorclick.php?noreg="+linkpubli.trim()+"&apareil="+1;
            image = (ImageView) findViewById(R.id.imageViewrescat);
            // Picasso loads asynchronously into the banner view, which opens linkpubli when
            // tapped.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }

    /**
     * Builds a form body such as "idioma=es&email=&identifica=504", URL-encoding every key and
     * value in the order the key iterator returns them. An empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;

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
     * Shows a blocking progress dialog, fetches and parses the list JSON off the UI thread, then
     * builds the adapter and the row click handler on the UI thread.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list on each run keeps a reload from duplicating rows.
            studentslist = new ArrayList<>();
            progress = new ProgressDialog(recomendados.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);
            Log.e(clasgui, "Response from URL: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray id_ruta= jsonObj.getJSONArray("studentsinfo");

                    // looping through all entries
                    for (int i= 0; i<id_ruta.length(); i++) {
                        JSONObject c = id_ruta.getJSONObject(i);
                        String id = c.getString("id");
                        String nombre = c.getString("nombre");
                        String hora = c.getString("hora");
                        String fecha = c.getString("fecha");
                        imgcat = c.getString("catimg");
                        imgcat = imgcat.replace("http://",chg+"://");
                        String cat = c.getString("cat");
                        lat = c.getString("lat");
                        lon= c.getString("lon");
                        String free = c.getString("nfree");

                        // tmp hash map for a single entry
                        HashMap<String, String> students = new HashMap<>();

                        // adding each child node to HashMap key => value
                        students.put("id", id);
                        students.put("nombre", nombre);
                        students.put("hora", hora);
                        students.put("fecha", fecha);
                        students.put("imgcat", imgcat);
                        students.put("cat", cat);
                        students.put("lat", lat);
                        students.put("lon", lon);
                        students.put("free", free);

                        // adding entry to the list
                        studentslist.add(students);
                    }
                }
                catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, so the message is posted back from
                    // this background method.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            else {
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
            if (progress.isShowing())
                progress.dismiss();

            // The from and to arrays pair up by index. The image URL under "imgcat" goes into the
            // TextView latg2, which getView reads back. id, lat and lon land in TextViews that the
            // click listener reads.
            SimpleAdapter adapter =new SimpleAdapter(recomendados.this,studentslist,R.layout.bucketrescat,
                    new String[] { "nombre", "hora", "cat","id","lat","lon","fecha","free","imgcat"},
                    new int[] { R.id.ruta,R.id.horag,R.id.catg,R.id.idg,R.id.latg,R.id.longi,R.id.fecha,R.id.free,R.id.latg2,})
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super binds the text of every mapped view; the code below only adjusts the
                    // background and the image.
                    View view = super.getView(position, convertView, parent);
                    // Get reference of widgets from XML layout
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.layprincipal);
                    TextView tvfree = (TextView) view.findViewById(R.id.free);
                    String busc=tvfree.getText().toString();
                    // Rows whose free value is "1" get a translucent green (alpha 38 of 255);
                    // other rows alternate colour by even and odd position.
                    if (busc.equalsIgnoreCase("1")) {
                        ll.setBackgroundColor(Color.argb(38, 0, 255, 0));
                    } else {
                        if(position % 2==0){
                            ll.setBackgroundColor(0xFFFFCC);
                        }else{
                            ll.setBackgroundColor(Color.WHITE);
                        }
                    }

                    // When ahorro is above zero and Wi-Fi is off, the row image is not touched at
                    // all.
                    if(ahorro>0) {
                        if (checkwifi()) {
                            TextView tvimagen =view.findViewById(R.id.latg2);
                            imagel = tvimagen.getText().toString();
                            novacio = imagel.length();
                            // An empty URL shows the nowifi drawable instead of calling Picasso.
                            if (novacio < 1) {
                                ImageView imaged = (ImageView) view.findViewById(R.id.imgeved);
                                imaged.setImageResource(R.drawable.nowifi);
                            } else {
                                // The row's ImageView is cached in the view tag, so recycled rows
                                // skip the lookup.
                                ImageView viewImage = (ImageView) view.getTag();
                                if (viewImage == null) {
                                    viewImage = (ImageView) view.findViewById(R.id.imgeved);
                                    view.setTag(viewImage);
                                }
                                Picasso.get().load(imagel).into(viewImage);
                            }
                        }
                    }else{
                        TextView tvimagen =view.findViewById(R.id.latg2);
                        imagel = tvimagen.getText().toString();
                        novacio = imagel.length();
                        if (novacio < 1) {
                            ImageView imaged = (ImageView) view.findViewById(R.id.imgeved);
                            imaged.setImageResource(R.drawable.nowifi);
                        } else {
                            ImageView viewImage = (ImageView) view.getTag();
                            if (viewImage == null) {
                                viewImage = (ImageView) view.findViewById(R.id.imgeved);
                                view.setTag(viewImage);
                            }
                            Picasso.get().load(imagel).into(viewImage);
                        }
                    }
                    return view;
                }
            };

            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long l) {
                    ListView lv =(ListView)arg0;
                    // getChildAt indexes only the visible children, so the first visible position
                    // is subtracted; for position 12 with 10 first visible, child 2 is read.
                    TextView txt1 = (TextView) arg0.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.idg);
                    String idg = txt1.getText().toString();
                    txt1 = (TextView) arg0.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.latg);
                    String glat = txt1.getText().toString();
                    txt1 = (TextView) arg0.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.longi);
                    String glon = txt1.getText().toString();
                    txt1 = (TextView) findViewById(R.id.textViewhidrescat);
                    String mnombre= txt1.getText().toString();
                    // Opens resguia with the row's id, latitude and longitude taken from its bound
                    // TextViews.
                    Intent n1 = new Intent(getApplicationContext(), resguia.class);
                    n1.putExtra("newid", idg);
                    n1.putExtra("lat", glat);
                    n1.putExtra("lon", glon);
                    startActivity(n1);
                }
            });
        }
    }
}
