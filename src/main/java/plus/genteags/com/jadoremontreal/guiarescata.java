/*
 * Shows the list of places for one category. On creation it reads the category id and title from
 * the intent, builds the list URL with the language string, and starts SendPostRequest if a Wi-Fi
 * or mobile network is connected. That task posts to the advertising endpoint. Its onPostExecute
 * starts getStudents, then splits the reply into a banner image URL and a click-counter link.
 * getStudents downloads the category JSON into studentslist and binds it to the ListView through a
 * SimpleAdapter that tints rows and loads thumbnails according to the saved data-saving flag.
 * Tapping a row opens resguia with that row's id and coordinates; tapping the banner opens
 * linkpubli.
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

public class guiarescata extends AppCompatActivity {
    ImageView image,loader;
    ImageButton btn1, btn2,btn3,btn4;
    /**
     * Default list endpoint without query parameters. onCreate replaces it with the category and
     * language query only when the intent carries extras, and getStudents fetches whatever value
     * it holds at that moment.
     */
    private String url = "http://www.guide-host.example/app/rellenaguia.php";
    private Animation rotation;
    private String clasgui ="guiarescata";
    private String obtenir;
    private TextView categoria;
    private ProgressDialog progress;
    int simenu,novacio;
    Button cherch;
    /**
     * ahorro is the data-saving flag loaded from preferences. nointernet becomes 1 when the ad
     * request throws and is not cleared after onCreate. contador and numero hold the reply length
     * and last whitespace index used to split the ad reply.
     */
    public int ahorro,contador, nointernet,numero;
    private ListView lv;
    /**
     * Scratch state shared by the tasks and the adapter: imgcat, lat and lon end up holding the
     * last parsed row, imgpubli and linkpubli the banner image and click target, and imagel the
     * thumbnail URL of the row being drawn.
     */
    public String lat, lon, glat,glon,datoch,imgpubli,linkpubli,imagel,chg, imgcat,verifi,idg,idioma;
    private FloatingActionButton floatmenu,floatregresar ;
    /**
     * One map per place, keyed by the names the SimpleAdapter maps onto row views; getStudents
     * replaces it with a fresh list before each load.
     */
    ArrayList<HashMap<String, String>> studentslist;
    ImageView imagepubc;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guiarescata);
        loader=(ImageView)findViewById(R.id.loader);
        rotation=AnimationUtils.loadAnimation(this,R.anim.loading);
        // Keeps the loader at its animated end state; the animation is cleared and the view hidden
        // only once the list has been bound.
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        chg="https";

        obtenir = getResources().getString( R.string.obtenerdatos);
        idioma=getResources().getString(R.string.idioma);
        nointernet = 0;
        simenu=0;
        LinearLayout barras = findViewById(R.id.barra);


        LinearLayout anuncio = findViewById(R.id.anuncio);
        //obtenemos el valor de ahorro de datos

        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // A value above 0 turns on data saving, which later restricts thumbnail downloads to
        // Wi-Fi.
        ahorro= prefs.getInt("ahorro", 0 ); //0 is the default value.



        floatregresar =findViewById(R.id.floatingback);
        floatmenu=findViewById(R.id.floatinginicio);
        categoria =findViewById(R.id.categoria);

        //recibimos algun parametro
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            datoch = (String) extras.get("newid");
            categoria.setText((String) extras.get("cat"));

            url = chg+"://www.guide-host.example/app/rellenaguia.php?cat=" + datoch+"&idioma="+ idioma;
        }


        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listguiarescat);

        // Wi-Fi is checked first and mobile data second. The list is only loaded from
        // SendPostRequest.onPostExecute, so when neither network is connected only a toast is
        // shown, no list is requested and the loader keeps turning.
        if(checkwifi()){ //si hay wifi ejecuta sin importar nada
            new SendPostRequest().execute();
        }else {
            if (checkConection()) {
                new SendPostRequest().execute();
            }
            else if(!checkConection()){
                Toast.makeText(guiarescata.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
        }

        //imagen de publicidad
        imagepubc=(ImageView)findViewById(R.id.imageViewrescat);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // linkpubli is null until the ad request has completed; any failure to parse
                    // or launch is caught and only printed.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(i);

                }catch(Exception e){
                    e.printStackTrace();

                }
            }
        });
        floatmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Starts another ad request, whose completion also reloads the list in this
                    // activity, before opening MainActivity with the stored mail address as the
                    // tocel extra.
                    new SendPostRequest().execute();
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String email= prefs.getString("mail", "");


                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", email);
                    startActivityForResult(intent, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(getApplicationContext(), guiacat.class);
                    startActivityForResult(intent, 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });



    }
    /**
     * Returns true when any network whose type name is MOBILE, ignoring case, reports itself
     * connected; one connected match among all entries is enough.
     */
    private boolean checkConection() {
        boolean isConnected = false; // Initial Value
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo networkInfo : networkInfoArray)
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (networkInfo.isConnected())
                    isConnected = true;
        return isConnected;
    }
    /**
     * Same scan for type WIFI; the adapter also calls this on every row it draws while data saving
     * is on.
     */
    private boolean checkwifi() {
        boolean isConnected = false; // Initial Value
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo networkInfo : networkInfoArray)
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (networkInfo.isConnected())
                    isConnected = true;
        return isConnected;
    }





    //obtiene la publicidad y luego carga el catalogo

    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String... arg0) {

            try {
                String idiomajs = getResources().getString(R.string.idioma);

                URL url = new URL(chg+"://www.guide-host.example/app/publicidad.php"); // here is your URL path

                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // Empty string when no registration id has been stored yet.
                String fcmRegId = prefs.getString("fcmRegId", "");

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma",idiomajs);
                postDataParams.put("email","");
                postDataParams.put("apa", fcmRegId);
                postDataParams.put("identifica","506");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 15 seconds, which lands in the catch
                // block below.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                // The body is written and the stream closed before getResponseCode, which sends
                // the request and waits for the status.
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // The break stops after the first line, so only one line of the reply is kept;
                    // an empty body yields an empty string.
                    while((line = in.readLine()) != null) {

                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();
                }


                else{
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                // Any failure, including timeouts and unknown hosts, reaches onPostExecute through
                // this flag rather than through the returned text alone.
                nointernet= 1;
                return new String("Exception: " + e.getMessage());

            }

        }

        @Override
        public void onPostExecute(String result) {

            numero=0;
            contador=0;
            // The toast appears whenever the flag is above 0, including on a later successful
            // request, since nothing here resets it.
            if(nointernet>0) { //no hay internet

                Toast.makeText(getApplicationContext(),getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();

            }
            // the list loads whether or not the ad request succeeded
            new getStudents().execute();
            for(int i=0;i<result.length();i++){
                verifi=result.substring(i, i + 1);
                verifi=verifi.trim();
                if(verifi.isEmpty()){
                    numero=i;
                }
                contador++;
            }
            imgpubli=result.substring(0,numero);
            imgpubli= imgpubli.replace( "http://",chg+"://");

            // An empty reply leaves both counters at 0, so the guard yields an empty id instead of
            // calling substring past the end.
            linkpubli = numero < contador ? result.substring(numero+1,contador) : "";
            // The banner link always targets the click counter, with the id from the reply as
            // noreg, even when that id is empty.
            linkpubli =chg+"://www.guide-host.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image=(ImageView)findViewById(R.id.imageViewrescat);
            // The banner is only requested when an image URL was found; otherwise the view keeps
            // whatever it already showed.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }





    /**
     * Builds a form-encoded body: each key and value is UTF-8 URL-encoded, and pairs are joined
     * with & in the order params.keys() returns them. Example: idioma=es and identifica=506 give
     * "idioma=es&identifica=506"; an empty value still produces "email=".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Iterator<String> itr = params.keys(); itr.hasNext();){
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




    /*
     * Loads the places of the category
     * Including Id, Name, Hour, Date, Map Location, Category, Category Image and free/premium flags
     */

    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts from an empty list so a repeated load, such as the one triggered by the menu
            // button, does not append the same places a second time.
            studentslist = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();

            // Creating service handler class instance
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);
            // A null reply is treated as no response: the list stays empty and a toast is posted
            // to the UI thread.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting tags catalogue node array
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    // Every entry must hold all of these keys. getString throws on a missing one,
                    // which ends the loop, so entries read before it stay in the list and the rest
                    // are dropped after the parsing toast.
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String id = c.getString("id");
                        String nombre = c.getString("nombre");
                        String hora = c.getString("hora");
                        String fecha= c.getString("fecha");
                        imgcat = c.getString("catimg");
                        // Thumbnail links are switched to the chg scheme before they are stored
                        // for the adapter.
                        imgcat    = imgcat.replace("http://", chg+"://");

                        String cat = c.getString("cat");
                        lat = c.getString("lat");
                        lon = c.getString("lon");
                        String free = c.getString("nfree");
                        String premium = c.getString("npremium");

                        // Create The Hash Map For each node
                        HashMap<String, String> student = new HashMap<>();

                        // Add each child node to HashMap key => value
                        student.put("id", id);
                        student.put("nombre", nombre);
                        student.put("hora", hora);
                        student.put("fecha",fecha);

                        student.put("imgcat",imgcat);
                        student.put("cat",cat);
                        student.put("lat", lat);
                        student.put("lon",lon);
                        student.put("free",free);
                        student.put("premium",premium);

                        // adding student to students list
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts need the main thread, hence runOnUiThread from this background
                    // method.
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
            /**
             * Updating parsed JSON data into ListView
             * */
                    /**
                     * Adding menu items to ListView
                     * */
                    ListAdapter adapter = new SimpleAdapter(

                            guiarescata.this, studentslist,
                            R.layout.bucketrescat, new String[]{ "nombre","hora", "cat","id", "lat", "lon","fecha","free","imgcat","premium"}, new int[]{R.id.ruta,R.id.horag,
                            R.id.catg, R.id.idg, R.id.latg, R.id.longi,R.id.fecha, R.id.free, R.id.latg2, R.id.premium}) {


                        // Lets SimpleAdapter bind the texts first, then reads the bound free and
                        // premium values back from the row to pick its colour. The thumbnail URL
                        // comes from the latg2 text view, which holds imgcat.
                        @Override
                        public View getView (int position, View convertView, ViewGroup parent){
                            View v = super.getView(position, convertView, parent);

                            TextView free = (TextView)  v.findViewById(R.id.free);
                            TextView premium = (TextView)  v.findViewById(R.id.premium);

                            LinearLayout fondo = v.findViewById(R.id.layprincipal);

                            // Colours are ARGB. A free place gets a faint green, otherwise a
                            // premium place gets half-transparent red, and other rows alternate
                            // between fully transparent on even positions and opaque white on odd
                            // ones. Free wins when both flags are 1.
                            if(free.getText().toString().equalsIgnoreCase("1")){
                                fondo.setBackgroundColor(0x2600FF00);
                            }else if(premium.getText().toString().equalsIgnoreCase("1")){
                                fondo.setBackgroundColor(0x80FF0000);
                            }else{
                                if (position % 2 == 0) {
                                    fondo.setBackgroundColor(0x00FFFFCC);
                                }else{
                                    fondo.setBackgroundColor(0xFFFFFFFF);
                                }}


                            // With data saving on, thumbnails load only while Wi-Fi is connected;
                            // on mobile data this branch leaves the row's image view as it is.
                            if (ahorro > 0) {

                                if (checkwifi()) {
                                    TextView textimagen = (TextView) v.findViewById(R.id.latg2);
                                    imagel = textimagen.getText().toString();
                                    novacio = imagel.length();
                                    // An empty URL shows the nowifi drawable instead of starting a
                                    // download.
                                    if (novacio < 1) {
                                        ImageView imgeved = (ImageView) v.findViewById(R.id.imgeved);
                                        imgeved.setImageResource(R.drawable.nowifi);
                                    } else {
                                        // The row's ImageView is cached in its tag so a recycled
                                        // row skips the findViewById lookup.
                                        ImageView imageview = (ImageView) v.getTag();
                                        if (imageview == null) {
                                            imageview = (ImageView) v.findViewById(R.id.imgeved);
                                            v.setTag(imageview);
                                        }
                                        Picasso.get().load(imagel).into(imageview);
                                    }
                                }
                            } else {
                                TextView textimagen = (TextView) v.findViewById(R.id.latg2);
                                imagel = textimagen.getText().toString();
                                novacio = imagel.length();
                                if (novacio < 1) {
                                    ImageView imgeved = (ImageView) v.findViewById(R.id.imgeved);
                                    imgeved.setImageResource(R.drawable.nowifi);
                                } else {
                                    ImageView imageview = (ImageView) v.getTag();
                                    if (imageview == null) {
                                        imageview = (ImageView) v.findViewById(R.id.imgeved);
                                        v.setTag(imageview);
                                    }
                                    Picasso.get().load(imagel).into(imageview);
                                }
                            }


                            return v;
                        }
                    };



                    lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    ListView listado = (ListView) parent;

                    // position counts from the top of the whole list while getChildAt counts only
                    // visible children, so the first visible position is subtracted; for example,
                    // tapping position 12 with position 9 at the top reads child 3.
                    View fila = listado.getChildAt(position -
                            listado.getFirstVisiblePosition());

                    // Id and coordinates are read back from the row's bound text views rather than
                    // from studentslist, then passed to resguia as newid, lat and lon.
                    TextView idg = (TextView) fila.findViewById(R.id.idg);
                    String newid = idg.getText().toString();
                    TextView lat = (TextView) fila.findViewById(R.id.latg);
                    String newlat = lat.getText().toString();
                    TextView lon = (TextView) fila.findViewById(R.id.longi);
                    String newlon = lon.getText().toString();
                    TextView cath = (TextView) findViewById(R.id.textViewhidrescat);
                    String oculto = cath.getText().toString();

                    Intent intent = new Intent(getApplicationContext(), resguia.class);
                    intent.putExtra("newid", newid);
                    intent.putExtra("lat", newlat);
                    intent.putExtra("lon", newlon);

                    startActivity(intent);
                }

            });
            // The loader stops here once a load attempt has finished, whether or not any place was
            // parsed.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);




        }}}
