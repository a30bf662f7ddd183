/*
 * Shows a list of guide categories with an ad image above it. onCreate checks for a connected
 * Wi-Fi network, then a mobile one, and starts SendPostRequest if either is up. That task POSTs
 * form-encoded fields to the ad endpoint and reads the first line of the reply. Its onPostExecute
 * splits that line into an image address and a link id, loads the image with Picasso, then starts
 * getStudents, which parses the category JSON from url into studentslist, binds it to the ListView
 * and hides the spinning loader. chg must be set before url is built and before any task runs,
 * because both tasks build their addresses from it.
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
import android.os.Build;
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

public class guiacat extends AppCompatActivity {
    private ListView lv;

    /**
     * Used as the log tag for the JSON error messages in getStudents.
     */
    private String clasgui = guiacat.class.getSimpleName();
    public String obtenir;
    public int nointernet;
    public  String idioma;
    public String chg;

    int simenu;
    /**
     * Stored under "ahorro" in the "datos" preferences, default 0. When it is greater than 0, list
     * thumbnails load only while Wi-Fi is connected.
     */
    public int ahorro;
    private ProgressDialog progress;
    public String glat;
    public String glon;
    public String lat;
    public String lon;
    public String idg;


    public String url;
    private FloatingActionButton floatregresar;
    private FloatingActionButton floatmenu;
    /**
     * Holds one trimmed character of the ad reply at a time while it is scanned for blanks.
     */
    public String verifi;
    /**
     * numero ends as the index of the last blank in the ad reply, and contador as the number of
     * characters scanned, which equals the reply length.
     */
    public  int numero;
    public int contador;
    public String imgpubli;
    public String linkpubli;

    /**
     * Each row maps the keys id, nombre, imagen and numero to strings. getStudents replaces the
     * whole list each time it starts.
     */
    ArrayList<HashMap<String, String>> studentslist;
    ImageView imagepubc;
    ImageView image;

    ImageButton btn3;
    ImageButton btn1;
    ImageButton btn2;
    Button cherch;

    private Animation rotation;
    ImageView loader;

    /**
     * Scratch values that each getView call overwrites for the row it is building.
     */
    int novacio;
    public String imagel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiacat);
        loader = (ImageView) findViewById(R.id.loader);
        // The loader spins until getStudents finishes. When no connection is found, no task
        // starts, so it stays visible.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);
        // Set before url is built and before any task is started, since both concatenate chg.
        chg ="https";

        obtenir=getResources().getString(R.string.obtenerdatos);

        idioma= getResources().getString(R.string.idioma);
        nointernet=0;
        simenu=0;
        final LinearLayout barra = (LinearLayout) findViewById(R.id.barra);
        LinearLayout anuncio = (LinearLayout) findViewById(R.id.anuncio);

        floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        floatmenu = (FloatingActionButton) findViewById(R.id.floatinginicio);
        SharedPreferences ahorrodatos = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro=ahorrodatos.getInt("ahorro",0);

        // The language comes from a string resource, so the category list follows the app's
        // locale. getStudents requests this address.
        url= chg+"://www.appguide.example/app/rellenacat.php?idioma="+idioma;

        studentslist = new ArrayList<>();

        lv = (ListView) findViewById(R.id.listguiacat);

        // Wi-Fi is tried first, then mobile. For example, with Wi-Fi off and mobile connected, the
        // second branch starts the request. The third check repeats the mobile test and shows the
        // error toast only when it still fails.
        boolean result= checkwifi();
        if(result){
            new  SendPostRequest().execute();
        }else{
            result= checkConection();
            if(result){
                new  SendPostRequest().execute();
            }else{
                result= checkConection();
                if(!result){
                    Toast.makeText(guiacat.this, getResources().getString(R.string.algomal),Toast.LENGTH_LONG).show();
                }
            }
        }


        //////////// Para abrir el enlace de la publicidad /////////////
        imagepubc = (ImageView) findViewById(R.id.imageViewcat);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // linkpubli stays null until the ad reply has been parsed. Any exception from
                    // building the intent or starting the viewer is caught and printed here.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //////Bouton Floattant
        floatmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Each tap sends a fresh ad request before leaving. Its result also starts
                    // another category reload in this activity.
                    new  SendPostRequest().execute();
                    //enviar parametros
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // The stored "mail" preference, empty when absent, is passed to MainActivity
                    // as the "tocel" extra.
                    String tocel = prefs.getString("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", tocel);
                    startActivityForResult(intent, 0);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new  SendPostRequest().execute();
                    Intent intent = new Intent(getApplicationContext(), guia.class);
                    startActivityForResult(intent, 0);

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Walks every entry from getAllNetworkInfo without stopping early. It returns true if any
     * entry whose type name is "MOBILE", in any case, reports connected.
     */
    private boolean checkConection() {
        boolean connection=false;
        ConnectivityManager conex = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo [] mConex = conex.getAllNetworkInfo();

        for(NetworkInfo m : mConex) {
            if (m.getTypeName().equalsIgnoreCase("MOBILE") && m.isConnected()) {
                connection=true;
            }
        }
        return connection;
    }

    /**
     * Same scan as checkConection, but it matches the type name "WIFI".
     */
    private  boolean checkwifi() {
        boolean connwifi=false;
        ConnectivityManager conex = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo [] mConex = conex.getAllNetworkInfo();

        for(NetworkInfo m : mConex) {
            if (m.getTypeName().equalsIgnoreCase("WIFI") && m.isConnected()) {
                connwifi=true;
            }

        }

        return connwifi;
    }

    //////////// Para enviar los datos del usuario /////////////
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        protected void onPreExecute(){}

        /**
         * Runs on a worker thread. It returns the first line of the body on HTTP 200, "false : "
         * plus the code on any other status, and "Exception: " plus the message if anything
         * throws. onPostExecute parses whichever of these comes back as the ad reply.
         */
        protected String doInBackground(String... arg0) {

            try {
                String idioma= getResources().getString(R.string.idioma);
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // The stored registration id is sent as "apa"; it is empty if none has been saved.
                String fcmRegId = prefs.getString("fcmRegId", "");


                URL url = new URL(chg+"://www.appguide.example/app/publicidad.php");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma",    idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", fcmRegId);
                postDataParams.put("identifica", "505"); //identificador de emplazamiento

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each get 15 seconds before an exception ends the request.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded by getPostDataString, with pairs in the order the
                // JSONObject iterates its keys.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Reading the status code completes the request and waits for the server's reply.
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // only the first line of the response is used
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
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            // Both counters are fields, so they are reset before each reply is scanned.
            numero=0;
            contador=0;
            // nointernet is only ever set to 1, in doInBackground's catch, and nothing resets it.
            // After one failed request, every later response shows the error toast.
            if(  nointernet>0) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // The category list is fetched after the ad request has returned, whether or not it
            // succeeded, so the list loader keeps spinning until both requests are done.
            new getStudents().execute();

            // the response is "<image url> <link id>"; find the last blank
            for (int i = 0; i < result.length ();i++) {

                // trim removes every character up to the space, so a tab counts as a blank too.
                // Example: "img.jpg 42" has length 10 and its only blank at 7, giving numero 7 and
                // contador 10. Then imgpubli is "img.jpg" and linkpubli is "42". If there is no
                // blank, numero stays 0: imgpubli is empty and linkpubli is the reply from its
                // second character on.
                verifi = result.substring (i, i + 1);
                verifi= verifi.trim();
                if (verifi.isEmpty ()) {

                    numero = i;

                }
                contador++;
            }
            imgpubli=result.substring(0,numero);
            // An "http://" address is switched to chg; one that already starts with "https://"
            // stays as it is.
            imgpubli=imgpubli.replace("http://", chg+"://");
            // The link id is trimmed before it is put into the click-counter URL, because the text
            // after the last blank can still carry trailing whitespace. An empty reply has none.
            linkpubli = numero < contador ? result.substring(numero+1,contador) : "";
            linkpubli=chg+"://www.appguide.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";

            image = (ImageView) findViewById(R.id.imageViewcat);
            // An empty address skips Picasso, so the ImageView keeps whatever it showed before.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }

        }

    }

    /**
     * Joins the pairs with "&", with nothing before the first pair. Each key and each value's
     * toString is URL-encoded as UTF-8, so spaces become "+". Example: idioma "fr" and email ""
     * give "idioma=fr&email=".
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


    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list is created on the UI thread before the fetch. The adapter from an
            // earlier run keeps the old list until onPostExecute sets a new adapter.
            studentslist = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs after the ad request. The rows it parses go into the list that onPreExecute
            // started anew, so running it again does not duplicate entries.
            HTTP_Handler sh = new HTTP_Handler();

            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    //now look through all the studentsinfo
                    for (int i = 0; i < students.length(); i++) {
                        //get the current student
                        JSONObject s = students.getJSONObject(i);

                        //get the individual values from the current student
                        String id = s.getString("id");
                        String fname = s.getString("nombre");
                        //place only the thumbnail in the initial array
                        String imagen = s.getString("catimg");
                        // The same "http://" to chg rewrite is applied to category thumbnails as to
                        // the ad image.
                        imagen=imagen.replace("http://", chg+"://");
                        // This local shadows the numero field. It joins the count from the server
                        // with the resource text, e.g. "12 " followed by that text.
                        String numero = s.getString("numero")+" "+ getString(R.string.evetotal);


                        //now place these values into the student hashmap
                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", id);
                        student.put("nombre", fname);
                        student.put("imagen", imagen);
                        student.put("numero", numero);

                        //finally place this hashmap into the arraylist studentslist
                        studentslist.add(student);

                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());

                    // doInBackground runs on a worker thread, so the toast is posted to the UI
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

            //set the parsed data to the Listview
            ListAdapter adapter = new SimpleAdapter(guiacat.this, studentslist,
                    R.layout.bucketguiacat, new String[]{"nombre", "id", "imagen", "numero" }, new int[]{R.id.ruta, R.id.idg, R.id.imgtemporal,R.id.noeventos}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // Even and odd positions get different background values so that adjacent rows
                    // differ.
                    if (position % 2 == 0) {
                        view.setBackgroundColor(0xFFFFCC);
                    } else {
                        view.setBackgroundColor(0xFFFFFFFF);
                    }
                    // The saver setting is checked again on every getView call. With it on and
                    // Wi-Fi off, the icon is not loaded and a recycled row keeps whatever image it
                    // last held.
                    if(ahorro>0) {
                        boolean result = checkwifi();
                        if (result) {
                            //ici il a des connexion wifi.
                            TextView textimagen = (TextView) view.findViewById(R.id.imgtemporal);
                            imagel = textimagen.getText().toString();

                            novacio=imagel.length();
                            if (novacio >=1) {;
                                // The icon view is cached in the row's tag so that recycled rows
                                // skip findViewById.
                                ImageView miv = (ImageView) view.getTag();
                                if (miv == null) {
                                    miv = (ImageView) view.findViewById(R.id.ico);
                                    view.setTag(miv);
                                }
                                Picasso.get().load(imagel).into(miv);

                            }
                        }
                    }else{
                        TextView textimagen = (TextView) view.findViewById(R.id.imgtemporal);
                        imagel = textimagen.getText().toString();
                        novacio=imagel.length();
                        if (novacio >=1) {;
                            ImageView miv = (ImageView) view.getTag();
                            if (miv == null) {
                                miv = (ImageView) view.findViewById(R.id.ico);
                                view.setTag(miv);
                            }
                            Picasso.get().load(imagel).into(miv);

                        }

                    }

                    return view;
                }
            };
            lv.setAdapter(adapter);
            // When an item is tapped, open the selected category.

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //idg
                    ListView listado=(ListView)parent;
                    // The adapter position is converted to an index among the visible children.
                    // For example, position 12 with first visible position 10 reads child 2. The
                    // id and name are then read from that row's TextViews.
                    String idg=((TextView)parent.getChildAt(position-listado.getFirstVisiblePosition()).findViewById(R.id.idg)).getText().toString();
                    String ruta=((TextView)parent.getChildAt(position-listado.getFirstVisiblePosition()).findViewById(R.id.ruta)).getText().toString();

                    Intent chgpagina = new Intent(getApplicationContext(), guiarescata.class);
                    chgpagina.putExtra("newid", idg);
                    chgpagina.putExtra("cat",ruta);
                    startActivity(chgpagina);
                }

            });

            //finally hide the loader, once the listview has been set
            loader.clearAnimation();
            // Hidden only here, after the adapter and the click listener have been set.
            loader.setVisibility(View.GONE);
        }
    }


}
