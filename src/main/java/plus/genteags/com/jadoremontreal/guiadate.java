/*
 * Shows a list of guide entries for one date passed in the starting intent, with one ad banner
 * above the list. onCreate builds the list URL from that date and the language string, and starts
 * SendPostRequest only when a Wi-Fi or mobile network reports connected. That task posts to the ad
 * endpoint; its onPostExecute starts getStudents and then splits the ad response into an image URL
 * and a click link. getStudents downloads the JSON into studentslist, binds it with a
 * SimpleAdapter, sends row clicks to resguia and hides the spinner. The tasks share the activity
 * fields url, chg, studentslist, nointernet and ahorro.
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
 * The activity owns every piece of state that its two inner tasks read and write.
 */
public class guiadate extends AppCompatActivity {
    private Animation rotation;
    private ListView lvd;
    private FloatingActionButton floatmenu,floatregresar;
    /**
     * Each map holds one parsed entry, keyed by the names that the adapter's from-array lists.
     * getStudents.onPreExecute replaces this list before each download.
     */
    ArrayList<HashMap<String, String>> studentslist;
    /**
     * url is set in onCreate only when the intent has extras. datoch is the date string shown in
     * the title. imgcat is overwritten for every parsed entry, so after parsing it holds the last
     * entry's image URL.
     */
    public String glat,glon,idg,titdate,imgcat,datoch,chg,idioma,obtenir;
    private String clasgui="guiadate";
    public String url;
    /**
     * Length of the current row's image URL; a value below 1 means the row has no image.
     */
    int novacio;
    ImageView loader;
    ImageView image;
    public String imagel;
    int simenu;
    private ProgressDialog progress;
    private TextView titfecha;
    ImageView imagepubc;
    Button cherch;
    /**
     * Filled by SendPostRequest.onPostExecute. linkpubli stays null until then, and the banner
     * click handler reads it.
     */
    public String imgpubli,verifi,linkpubli;
    /**
     * numero and contador are scratch values for splitting the ad response. nointernet becomes 1
     * when the ad request throws, and nothing shown resets it after onCreate.
     */
    public int contador,numero,nointernet;
    /**
     * Read from preferences. A value above 0 makes getView load row images only while Wi-Fi is
     * connected.
     */
    public int ahorro;
    ImageButton btn1,btn2,btn3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiadate);
        // Only the language string is used below; obtenir is assigned here and not read again.
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);
        nointernet=0;
        loader = (ImageView)findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        // Keeps the spinner on its last frame if the animation ends, until getStudents clears it.
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        // Every API level builds each server URL with https; the same prefix also goes into the
        // image URLs returned by the server.
        chg = "https";

        simenu=0;
        LinearLayout lay = (LinearLayout)findViewById(R.id.barra);
        LinearLayout lay2 = (LinearLayout)findViewById(R.id.anuncio);
        floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        floatmenu = (FloatingActionButton) findViewById(R.id.floatinginicio);
        SharedPreferences prefer = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // A missing key gives 0, which means row images load on any network.
        ahorro = prefer.getInt("ahorro",0);

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    // Here "newid" carries the date that the list is filtered by, not an entry id.
                    // The same value is shown as the title.
                    datoch = (String) extras.get("newid");
                    url = chg + "://www.guideserver.example/app/rellenaguia.php?fechan="+datoch+"&idioma="+idioma;

                }
                titfecha =(TextView)findViewById(R.id.textView);
                titfecha.setText(datoch);

                // Wi-Fi is tried first, then mobile. With neither network, only a toast appears,
                // no task runs, and the spinner is never cleared.
                if(checkwifi()) {
                    new SendPostRequest().execute();
                } else {
                    if(checkConection()) {
                        new SendPostRequest().execute();
                    } else if (!checkConection()) {
                        Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                    }
                }


                // Assigned after the task is started, but getStudents.onPreExecute assigns its own
                // fresh list anyway.
                studentslist = new ArrayList<>();

                lvd = (ListView) findViewById(R.id.listguiada);

        imagepubc =(ImageView) findViewById(R.id.imageViewda);

        // The banner opens linkpubli in a browser. Any exception from parsing the link or starting
        // the activity, including before the ad response arrives, is printed and not rethrown.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent navegador = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(navegador);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Opens MainActivity and passes the saved mail under "tocel"; an empty string is sent if
        // none is stored. The result is requested with code 0.
        floatmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SharedPreferences prefer = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String mail=prefer.getString("mail", "");
                    Intent inn = new Intent(getApplicationContext(), MainActivity.class);
                    inn.putExtra("tocel",mail);
                    startActivityForResult(inn, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same as the menu button, but it opens guia.
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SharedPreferences prefer = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String mail=prefer.getString("mail", "");
                    Intent inn = new Intent(getApplicationContext(), guia.class);
                    inn.putExtra("tocel",mail);
                    startActivityForResult(inn, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

            }
    /**
     * Walks every network the ConnectivityManager reports and returns true if any one whose type
     * name is MOBILE (in any case) is connected. It returns false when the array is empty.
     */
    private boolean checkConection() {
        boolean isConnected = false;
        ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] redes = conn.getAllNetworkInfo();

        for ( NetworkInfo netInfo : redes ) {
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE")){
                if (netInfo.isConnected()) {
                    isConnected = true;
                }
            }
        }

        return isConnected;
    }
    /**
     * Same scan as checkConection, but it matches type name WIFI.
     */
    private boolean checkwifi() {
        boolean isConnected = false;
        ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] redes = conn.getAllNetworkInfo();

        for ( NetworkInfo netInfo : redes ) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI")){
                if (netInfo.isConnected()) {
                    isConnected = true;
                }
            }
        }

        return isConnected;
    }
    /**
     * Posts a form to the ad endpoint off the UI thread and returns the raw reply text, or an
     * error string, to onPostExecute. That method also starts the list download.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute() {

        }

        /**
         * The returned string is never null. It is the reply body, "false : " plus the HTTP code,
         * or "Exception: " plus the message.
         */
        protected String doInBackground(String... arg0) {

            try {
                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL(chg+"://www.guideserver.example/app/publicidad.php");
                SharedPreferences prefer = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // The stored FCM registration id is sent as "apa"; an empty string is sent if none
                // is saved.
                String fcmRegId = prefer.getString("fcmRegId", "");

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", fcmRegId);
                postDataParams.put("identifica", "508");

                // Both timeouts are 15000 ms, so a dead server fails after about 15 s on connect
                // and again on read.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded text, built by getPostDataString from the four params.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                // Any status other than 200 skips reading the body. The status string is still
                // parsed by onPostExecute as if it were an ad reply.
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // The break keeps only the first line of the body, so any later lines are
                    // ignored.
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
            } catch (Exception e) {
                // Setting this flag makes onPostExecute show the error toast; the list is still
                // loaded.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }

        }
        /**
         * Runs on the UI thread. It shows the error toast if the request threw, starts
         * getStudents, then parses result.
         */
        public void onPostExecute(String result) {

            // Both counters are reset because the loop below only increments and overwrites them.
            numero=0;
            contador=0;
            if (nointernet>0) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // The list is downloaded whether or not the ad request succeeded.
            new getStudents().execute();

            // the response holds the ad image URL and the ad id separated by whitespace
            for(int a=0;a<result.length();a++) {
                // Each character is trimmed on its own, so a space or any control character
                // becomes empty and counts as a separator.
                verifi= result.substring(a, a + 1);
                verifi=verifi.trim();
                // numero ends at the last separator index. For "abc 12", index 3 is the space,
                // numero=3 and contador=6, giving image "abc" and id "12".
                if(verifi.isEmpty()){
                    numero=a;
                }
                // contador always ends equal to result.length().
                contador++;
            }
            // With no whitespace in result, numero stays 0, so the image URL is empty (no image is
            // loaded) and the id is everything after the first character.
            imgpubli=result.substring(0,numero);
            imgpubli=imgpubli.replace("http://",chg+"://");
            // An empty result has no id.
            linkpubli = numero < contador ? result.substring(numero + 1,contador) : "";
            // The trimmed id becomes the noreg parameter of the click-counting link that the
            // banner opens.
            linkpubli=chg+"://www.guideserver.example/contadorclick.php?noreg=" + linkpubli.trim() + "&apareil=1";



            image = (ImageView) findViewById(R.id.imageViewda);
            // Blank image text leaves the banner with whatever the layout shows.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get()
                        .load(imgpubli)
                        .into(image);
            }

        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body. For example {"idioma":"fr","email":""}
     * gives "idioma=fr&email=". Keys come in the order the JSONObject iterator returns them.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // An "&" goes before every pair except the first, so there is no leading or trailing
            // separator.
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
     * Downloads and parses the entry list for the date, then binds it to the ListView and stops
     * the spinner.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list is made for each run, so a repeated execute never appends duplicates.
            studentslist = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // HTTP_Handler.makeHTTPCall fetches url. A null reply leads to the "Couldn't get json"
            // toast.
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);

            // A parse error part way through the array keeps the entries already added, and they
            // are still shown.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    // looping through All Students
                    for (int i = 0; i < students.length(); i++) {


                        // Each entry needs all ten string keys. A missing key throws JSONException
                        // and ends the loop.
                        JSONObject c = students.getJSONObject(i);

                        String id = c.getString("id");
                        String nombre = c.getString("nombre");
                        String hora = c.getString("hora");
                        String fecha = c.getString("fecha");
                        String lat = c.getString("lat");
                        // The image URL passes through the same http-to-chg rewrite as the ad
                        // image.
                        imgcat= c.getString("catimg");
                        imgcat=imgcat.replace("http://",chg+"://");

                        String lon = c.getString("lon");
                        String ncat = c.getString("ncat");
                        String nfree = c.getString("nfree");
                        String npremium = c.getString("npremium");

                        // tmp hash map for single student
                        HashMap<String, String> student = new HashMap<>();

                        // adding each child node to HashMap key => value
                        student.put("id", id);
                        // The keys written here must match the adapter's from-array in
                        // onPostExecute.
                        student.put("nombre", nombre);
                        student.put("hora", hora);
                        student.put("lat", lat);
                        student.put("lon", lon);
                        student.put("fecha", fecha);
                        student.put("imgcat", imgcat);
                        student.put("ncat", ncat);
                        student.put("free",nfree);
                        student.put("premium",npremium);
                        // adding student to students list
                        studentslist.add(student);

                    }

                } catch (final JSONException e) {
                    // Errors are logged under the clasgui tag. The toast is posted with
                    // runOnUiThread because doInBackground runs off the UI thread.
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }

            } else {
                // A null reply still reaches onPostExecute, which binds the list, empty or not,
                // and hides the spinner.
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


            // Results travel through the studentslist field, not the return value.
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // SimpleAdapter pairs keys and view ids by index, so "imgcat" fills the hidden
            // TextView latgdd. getView then reads that text back as the row's image URL.
            super.onPostExecute(result);
            /**
             * Updating parsed JSON data into ListView
             * */
            final ListAdapter adapter = new SimpleAdapter(
                    guiadate.this, studentslist,
                    R.layout.bucketguiada, new String[]{ "nombre","hora", "id", "lat", "lon","fecha","ncat","free","imgcat","premium" }, new int[]{R.id.ruta, R.id.horagd,R.id.idgd,R.id.latgd,R.id.longid,R.id.fecha,R.id.ncat,R.id.free,R.id.latgdd,R.id.premium}) {
                // Colours the row, then loads its image by the rules below. Both steps run for
                // every binding, so a recycled row gets its colour reset.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(R.id.free);
                    TextView textViewp = (TextView) view.findViewById(R.id.premium);
                    LinearLayout layoutm=(LinearLayout) view.findViewById(R.id.layprincipal);

                    // free "1" wins over premium "1". Other rows alternate: even positions get
                    // 0x00FFFFCC, which has zero alpha and so is fully transparent, and odd
                    // positions get white.
                    if(textView.getText().toString().equalsIgnoreCase("1")) {
                        layoutm.setBackgroundColor(0x2600FF00);
                    } else if(textViewp.getText().toString().equalsIgnoreCase("1")) {
                        layoutm.setBackgroundColor(0x80FF0000);
                    } else if (position % 2 == 0) {
                        layoutm.setBackgroundColor(0x00FFFFCC);
                    } else {
                        layoutm.setBackgroundColor(Color.WHITE);
                    }
                    // With saving on and no Wi-Fi, this block is skipped and the row's image view
                    // is left as it was.
                    if(ahorro>0) {
                        if(checkwifi()) {
                            ImageView imageView = null;
                            TextView latimagd = (TextView) view.findViewById(R.id.latgdd);
                            imagel = latimagd.getText().toString();
                            novacio=imagel.length();
                            // An empty URL shows the nowifi drawable instead of loading anything.
                            if (novacio<1){
                                ImageView callImage=(ImageView) view.findViewById(R.id.imgeved);
                                callImage.setImageResource(R.drawable.nowifi);
                            } else {
                                // The row's ImageView is cached in the view tag, so recycled rows
                                // skip findViewById.
                                imageView = (ImageView) view.getTag();
                                if (imageView == null) {
                                    imageView = (ImageView) view.findViewById(R.id.imgeved);
                                    view.setTag(imageView);
                                }
                                Picasso.get().load(imagel).into(imageView);
                            }
                        }
                    } else {
                        // With saving off, images load on any network by the same empty-URL and
                        // tag rules.
                        ImageView imageView = null;
                        TextView latimagd = (TextView) view.findViewById(R.id.latgdd);
                        imagel = latimagd.getText().toString();
                        novacio = imagel.length();
                        if (novacio < 1) {
                            ImageView callImage = (ImageView) view.findViewById(R.id.imgeved);
                            callImage.setImageResource(R.drawable.nowifi);
                        } else {
                            imageView = (ImageView) view.getTag();
                            if (imageView == null) {
                                imageView = (ImageView) view.findViewById(R.id.imgeved);
                                view.setTag(imageView);
                            }
                            Picasso.get().load(imagel).into(imageView);
                        }
                    }
                    return view;
                }
            };
            // Set only after parsing ends, so the list stays empty while the download runs.
            lvd.setAdapter(adapter);

            // A row click opens resguia with that row's id, lat and lon, which are read from the
            // hidden TextViews filled by the adapter.
            lvd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    ListView listado = (ListView) parent;

                    // getChildAt counts only visible rows, so the first visible position is
                    // subtracted. For example, position 12 with first visible 10 is child 2.
                    TextView text = (TextView) parent.getChildAt(position - listado.getFirstVisiblePosition()).findViewById(R.id.idgd);
                    String idvolver = text.getText().toString();
                    text = (TextView) parent.getChildAt(position - listado.getFirstVisiblePosition()).findViewById(R.id.latgd);
                    String latvolver = text.getText().toString();
                    text = (TextView) parent.getChildAt(position - listado.getFirstVisiblePosition()).findViewById(R.id.longid);
                    String longvolver = text.getText().toString();
                    text=(TextView)findViewById(R.id.textViewhideda);
                    String oculto=text.getText().toString();

                        // The clicked entry's id is passed under "newid", the same key this
                        // activity receives its date under.
                        Intent intent = new Intent(getApplicationContext(), resguia.class);
                        intent.putExtra("newid", idvolver);
                        intent.putExtra("lat",latvolver);
                        intent.putExtra("lon",longvolver);
                        startActivity(intent);
                }
            });
            // The spinner is stopped only here, so when no network is found it keeps spinning.
            loader.clearAnimation();
            // GONE also removes the spinner's space from the layout.
            loader.setVisibility(View.GONE);

        }

    }

}
