/*
 * Shows the details of one inventory item and lets the user delete it. onCreate reads the item id,
 * a client flag and a company name from the intent extras, then builds the item query URL. If
 * Wi-Fi or mobile data is connected, it starts SendPostRequest, which loads a banner and then
 * chains getStudents to fill the name, price, units, description and image views. The delete
 * button opens a confirmation panel; confirming computes the sbm digest and then runs
 * SendPostdelete, which closes the screen on success. The background tasks and their UI-thread
 * callbacks share fields such as numero, contador, nointernet, produc, img and sbm.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class articulo extends AppCompatActivity {

    ImageButton btn1;
    ImageButton btn2;
    ImageButton btn3;
    TextView txtcat;
    TextView costo;
    TextView unidades;
    TextView descripcion;
    private FloatingActionButton floatregresar;
    private FloatingActionButton floatmenu;
    private FloatingActionButton floatelimina;
    private FloatingActionButton floatedita;
    private ImageView imagepubc;
    /**
     * Holds one character of the banner response at a time while onPostExecute scans it for
     * whitespace.
     */
    public String verifi;
    /**
     * Click-through URL for the banner, set in SendPostRequest.onPostExecute and opened when the
     * banner is tapped.
     */
    public String linkpubli;
    public String imgpubli;
    public String idcliente;
    public String nomcat;
    public String imgcat;
    /**
     * After the banner scan, the index of the last whitespace character in the response, or 0 if
     * there is none.
     */
    public int numero;
    /**
     * After the banner scan, the number of characters scanned, which equals the response length.
     */
    public int contador;
    public String idg;
    public String empresa;
    public String lat;
    public String lon;
    public String idcat;
    public String imagel;
    /**
     * Reset to 0 in onCreate and set to 1 by either task's exception path;
     * SendPostRequest.onPostExecute reads it to decide whether to start getStudents.
     */
    public int nointernet;
    public String idioma;
    /**
     * Copied from the "cliente" extra; a positive value reveals the edit and delete buttons.
     */
    int clientesi;
    /**
     * Item query URL fetched by getStudents; it is built only when the activity received extras.
     */
    public String url;
    private String chg;
    private ImageView image;
    Button cherch;
    int novacio;
    int simenu;
    int ahorro;
    private ImageView loader;
    private Animation rotation;

    public String glat;
    public String glon;

    private ProgressDialog progress;
    // creating the arraylist of type Hashmap
    ArrayList<HashMap<String, String>> studentslist;
    //Log tag
    private String clasgui = "puntos";
    //creating the ListView
    private ListView lv;
    private ImageView imgcatimg;

    //Creating the elements in String
    private String produc, img, precioS, unidadeS, descripcionS, obtenir;
    /**
     * Hex digest produced by transformersmail and sent as the "verify" parameter by
     * SendPostdelete.
     */
    private String sendmails, sbm;

    /**
     * Confirmation panel that the delete button fades in and the yes and no buttons fade out.
     */
    private LinearLayout avisoborrar;
    Button siborrar, noborrar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls find nothing.
        setContentView(R.layout.activity_articulo);

        this.loader = (ImageView) findViewById(R.id.loader);
        // The loader keeps rotating until getStudents.onPostExecute clears it; setFillAfter keeps
        // the last frame's transform applied.
        this.rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        chg= "https";

        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);
        nointernet = 0;
        clientesi = 0;

        Bundle infosalon = getIntent().getExtras();
        if (infosalon != null) {
            idcliente =(String) infosalon.get("newid");
            clientesi =(int) infosalon.get("cliente");
            empresa =(String) infosalon.get("empresa");
            // The language and the item id go into the query string by plain concatenation, as the
            // idioma and cat parameters.
            this.url = chg + "://www.catalog-app.example/app/prod/rellenaarticulo.php?idioma="+idioma+"&cat="+idcliente+"";
        }
        Log.e("ID del producto",idcliente);

        simenu = 0;

        this.imgcatimg = (ImageView) findViewById(R.id.imgPord);

        this.avisoborrar = (LinearLayout) findViewById(R.id.layavisoborrar);
        this.siborrar = (Button) findViewById(R.id.siborra);
        this.noborrar = (Button) findViewById(R.id.noborra);

        this.txtcat = (TextView) findViewById(R.id.titulocat);
        this.costo = (TextView) findViewById(R.id.precio);
        this.unidades = (TextView) findViewById(R.id.unidades);
        this.descripcion = (TextView) findViewById(R.id.descripcion);

        this.floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        this.floatmenu = (FloatingActionButton) findViewById(R.id.floatinginicio);
        this.floatelimina = (FloatingActionButton) findViewById(R.id.floatingdelete);
        this.floatedita = (FloatingActionButton) findViewById(R.id.floatingedit);
        // With no positive cliente value, the edit and delete buttons keep whatever visibility the
        // layout gives them.
        if (clientesi>0){
            floatedita.setVisibility(View.VISIBLE);
            floatelimina.setVisibility(View.VISIBLE);
        }

        SharedPreferences prefseg = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro = prefseg.getInt("ahorro",0);



        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listpuntos);




        // Wi-Fi is tried first, then mobile data, and either one starts the banner request. With
        // neither connected, only a toast is shown, and the loader keeps spinning because
        // getStudents never runs.
        if (checkwifi()){
            new SendPostRequest().execute();
        } else {
            if (checkConection()){
                new SendPostRequest().execute();
            } else {
                if (!checkConection()){
                    Toast.makeText(articulo.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }
        }

        this.imagepubc = (ImageView) findViewById(R.id.imageViewgp);

        // Tapping the banner opens linkpubli in an external viewer; any exception from parsing or
        // starting the activity is printed instead of being thrown.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent myIntentpubc = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(myIntentpubc);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });


        // The steps run in order after the 500 ms fade ends: hide the panel, compute sbm, then
        // send the delete. SendPostdelete reads sbm, so the digest must exist before the request
        // starts.
        siborrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    avisoborrar.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            avisoborrar.setVisibility(View.GONE);
                            transformersmail();
                            new SendPostdelete().execute();
                        }
                    });



                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        // Cancel fades the panel out, then restores the opacity and enabled state of the four
        // floating buttons, undoing what the delete click did.
        noborrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    avisoborrar.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            avisoborrar.setVisibility(View.GONE);
                            floatmenu.animate().alpha(1f).setDuration(500);
                            floatmenu.setEnabled(true);

                            floatregresar.animate().alpha(1f).setDuration(500);
                            floatregresar.setEnabled(true);

                            floatedita.animate().alpha(1f).setDuration(500);
                            floatedita.setEnabled(true);

                            floatelimina.animate().alpha(1f).setDuration(500);
                            floatelimina.setEnabled(true);

                        }
                    });



                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });


        // Shows the confirmation panel and fades and disables all four floating buttons, so
        // nothing else can be triggered until yes or no is pressed.
        floatelimina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    avisoborrar.setVisibility(View.VISIBLE);
                    avisoborrar.animate().alpha(1f).setDuration(500);

                    floatmenu.animate().alpha(0f).setDuration(500);
                    floatmenu.setEnabled(false);

                    floatregresar.animate().alpha(0f).setDuration(500);
                    floatregresar.setEnabled(false);

                    floatedita.animate().alpha(0f).setDuration(500);
                    floatedita.setEnabled(false);

                    floatelimina.animate().alpha(0f).setDuration(500);
                    floatelimina.setEnabled(false);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        floatregresar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        // Opens MainActivity and passes the stored "mail" preference, or an empty string, as the
        // "tocel" extra.
        floatmenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String correos = prefs.getString("mail", "");
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("tocel",correos);
                    startActivityForResult(i, 0);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

    }

    // builds the SHA-512 hex token sent along with the delete request
    private void transformersmail(){

        // Hashes the default-charset bytes of this fixed string with SHA-512; the 64-byte digest
        // becomes 128 lowercase hex characters in sbm.
        sendmails = "YOUR_SHARED_SECRET";

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
            md.update(sendmails.getBytes());

            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff turns a signed byte into the range 0 to 255, and adding 0x100
                // forces three hex digits so that substring(1) keeps exactly two. For example,
                // 0x0a becomes 0x10a, then "10a", then "0a"; and -1 becomes 255, then 0x1ff, then
                // "ff".
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            sbm = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every network that getAllNetworkInfo returns and reports true if any network of type
     * "MOBILE" is connected.
     */
    private boolean checkConection(){
        boolean isconnected=false;
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] mNetworkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo mNetInfo : mNetworkInfo) {
            if (mNetInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (mNetInfo.isConnected())
                    isconnected=true;
            }
        }
        return isconnected;
    }

    /**
     * Same scan as checkConection, but for networks of type "WIFI".
     */
    private boolean checkwifi(){
        boolean isconnectedwifi=false;
        ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] mNetworkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo mNetInfo : mNetworkInfo) {
            if (mNetInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (mNetInfo.isConnected())
                    isconnectedwifi=true;
            }
        }
        return isconnectedwifi;
    }

    /**
     * Posts the language, an empty email, the stored "fcmRegId" as apa, and a fixed identifica
     * value to the banner endpoint. It returns the response body's first line on HTTP 200, "false
     * : <code>" for any other status, and "Exception: <message>" if the request fails.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute(){}

        protected String doInBackground(String... arg0) {


            try {
                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL(chg + "://www.catalog-app.example/app/publicidad.php"); // here is your URL path

                SharedPreferences prefdev = getSharedPreferences("datos", Context.MODE_PRIVATE);
                String pinid = prefdev.getString("fcmRegId","");

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa",pinid);
                postDataParams.put("identifica","543");
                Log.e("params", postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // getPostDataString turns the JSON parameters into a form-encoded body before it
                // is written.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // The break ends the loop after one line, so only the first line of the
                    // response is kept.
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
                nointernet =1;
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override
        public void onPostExecute(String result) {
            // Both counters are reset before each scan because they are fields shared with
            // SendPostdelete.
            numero = 0;
            contador = 0;
            // getStudents starts only if the request did not throw; a non-200 status still leads
            // to the item load.
            if (nointernet > 0){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            } else {
                new getStudents().execute();
            }
            // the response holds the image url and the link id, split at the last whitespace
            for (int iterator = 0; iterator < result.length(); iterator++) {
                verifi = result.substring(iterator, iterator + 1);
                verifi = verifi.trim();
                if (verifi.isEmpty()) {

                    numero = iterator;
                }
                contador++;
            }
            imgpubli = result.substring(0, numero);
            imgpubli = imgpubli.replace("http://", chg + "://");
            // An empty response leaves numero and contador both at 0, so the link id becomes an
            // empty string instead of causing an out-of-range substring.
            linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";
            // Wraps the id in a click-counter URL and adds apareil=1.
            linkpubli = chg + "://www.catalog-app.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";

            image = (ImageView) findViewById(R.id.imageViewgp);

            // The image load is skipped when the image part is blank.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get()
                        .load(imgpubli)
                        .fit()
                        .centerCrop()
                        .into(image);
            }

        }
    }

    /**
     * Posts the language, the item id as cat, and sbm as verify to the delete endpoint, using the
     * same response handling as SendPostRequest.
     */
    public class SendPostdelete extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute(){}

        protected String doInBackground(String... arg0) {


            try {
                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL(chg + "://www.catalog-app.example/app/prod/borraarticulo.php"); // here is your URL path

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma", idioma);
                postDataParams.put("cat", idcliente);
                postDataParams.put("verify", sbm);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line="";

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
                nointernet =1;
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override
        public void onPostExecute(String result) {
            numero = 0;
            contador = 0;
            // the texts doInBackground returns when the request failed
            if (result.startsWith("false : ") || result.startsWith("Exception: ")){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.siborro), Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }


    /**
     * Builds a form-encoded body: each key and value is URL-encoded as UTF-8, and the pairs are
     * joined with "&" in the JSONObject's key order. For example, idioma=fr and cat=42 give
     * "idioma=fr&cat=42", and an empty object gives "".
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
     * Fetches url through HTTP_Handler and expects a JSON object whose "studentsinfo" array holds
     * elements with precio, unidades, descrip, nomprod and img. A missing key throws
     * JSONException, which stops parsing and shows a toast.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);
            Log.e(clasgui, "Response from URL: " + jsonStr);
            // A null response is reported on the UI thread instead of being parsed.
            if (jsonStr != null) {
                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    // looping through All Students
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        // The price is shown with a "$ " prefix in front of the server value.
                        precioS= "$ " + c.getString("precio");
                        unidadeS= c.getString("unidades");
                        descripcionS= c.getString("descrip");

                        produc= c.getString("nomprod");
                        // The server sends only an image file name, which is joined to the
                        // inventory image base URL here.
                        img= chg + "://www.catalog-app.example/imginventario/" + c.getString("img");

                        // tmp hash map for single student
                        HashMap<String, String> student = new HashMap<>();
                        student.put("producto", produc);
                        student.put("img", img);

                        // adding student to students list
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, so the background thread posts them
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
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
            // Runs on the UI thread after doInBackground and shows the last parsed element's
            // values; these fields stay null if parsing failed or the array was empty.
            txtcat.setText(produc);
            costo.setText(precioS);
            unidades.setText(unidadeS);
            descripcion.setText(descripcionS);

            Picasso.get()
                    .load(img)
                    .fit()
                    .centerCrop()
                    .into(imgcatimg);

            // The loader is stopped and hidden here whether or not the item loaded.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);

        }

    }
}
