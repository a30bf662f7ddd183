/*
 * Shows the details of one job listing, identified by the "newid" intent extra, plus an advert
 * image. onCreate builds the listing URL, checks for a connected Wi-Fi or mobile network and
 * starts SendPostRequest. SendPostRequest posts form-encoded parameters to the advert endpoint. On
 * the UI thread it then starts getStudents, unless the request threw, and splits the reply into an
 * image URL and a click-counter link. getStudents shows a blocking progress dialog, reads JSON
 * from url through HTTP_Handler, copies each record into activity fields and fills the text views,
 * day checkboxes and job image. The background thread writes the shared fields, and
 * getStudents.onPostExecute reads them on the UI thread afterwards.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class empleo extends AppCompatActivity {
    /**
     * Advert image URL and click-counter link, both derived from the SendPostRequest reply in its
     * onPostExecute.
     */
    public String imgpubli;
    public String linkpubli;
    /**
     * Listing fields, overwritten for each JSON record, so after parsing they hold the last
     * record's values.
     */
    String nombre;
    String horas;
    String horario;
    String descripcion;
    String imagene;
    String sueldo;
    String empresa;
    String telefono;
    String direccion ;
    ImageView image;
    private ProgressDialog progress;
    /**
     * Receives one map per JSON record with keys id, nombre, imagen and horas.
     */
    ArrayList<HashMap<String, String>> studentslist;
    private ListView lv;
    CheckBox chlun;
    CheckBox chmar;
    CheckBox chmie;
    CheckBox chjue;
    CheckBox chvie;
    CheckBox chsab;
    CheckBox chdom;
    /**
     * Day flags parsed from the lun..dom JSON strings; any value above zero ticks the matching
     * checkbox.
     */
    int nlun;
    int nmar;
    int nmie;
    int njue;
    int nvie;
    int nsab;
    int ndom;
    int novacio;
    ImageView imagepubc;
    ImageButton ibtn1;
    ImageButton ibtn2;
    ImageButton ibtn3;
    public String chg;
    public String verifi;
    public String nempleo;
    /**
     * Data-saving preference; when above zero, the job image is loaded only while Wi-Fi is
     * connected.
     */
    public int ahorro;
    /**
     * Index of the last whitespace character in the advert reply, and the reply's character count.
     */
    public int numero;
    public int contador;
    public int simenu;
    public String noti;
    private String clasgui= "puntos";


    @Override
    protected  void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empleo);

        chg = "https";

        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);

        // Cleared here; SendPostRequest sets it to 1 when its request throws, which stops
        // getStudents from starting.
        nointernet=0;
        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro = prefs.getInt("ahorro", 0);

        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listpuntos);
        simenu=0;

        LinearLayout llayout = (LinearLayout) findViewById(R.id.barra);
        LinearLayout ll = (LinearLayout) findViewById(R.id.anuncio);

        chlun= (CheckBox) findViewById(R.id.chlu);
        chmar=(CheckBox) findViewById(R.id.chma);
        chmie=(CheckBox) findViewById(R.id.chmi);
        chjue=(CheckBox) findViewById(R.id.chju);
        chvie=(CheckBox) findViewById(R.id.chvi);
        chsab=(CheckBox) findViewById(R.id.chsa);
        chdom=(CheckBox) findViewById(R.id.chdo);

        btnfloatregresar = (FloatingActionButton) findViewById(R.id.floatingregresar2);
        btnfloatinicio = (FloatingActionButton) findViewById(R.id.floatinginicio3);



        // url is assigned only when extras exist; the id is appended unencoded alongside the
        // language string.
        Bundle extras =getIntent().getExtras();
        if(extras!=null){
            nempleo=(String) extras.get("newid");
            url = chg + "://www.classifieds-site.example/app/rellenaempleosel.php?idioma="+idioma+"&id="+ nempleo;
        }

        // Wi-Fi is tried first, then a mobile connection; with neither connected nothing is
        // fetched and only the toast appears.
        if( checkwifi()) {
            new SendPostRequest().execute();
        }else{
            if (checkConection()) {
                new SendPostRequest().execute();
            }else if (!checkConection()){
                Toast.makeText(empleo.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
        }


        // Opens MainActivity, passing the stored "mail" preference (empty string if unset) as the
        // "tocel" extra.
        btnfloatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    SharedPreferences prefs =getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String email = prefs.getString("mail","");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel",email);
                    startActivityForResult(intent, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Closes this activity, returning to whichever screen started it.
        btnfloatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });


    }


    /**
     * Returns true if any network whose type name equals "MOBILE" (case-insensitive) reports
     * connected; an empty network list gives false.
     */
    private boolean checkConection() {
        boolean isConnected = false;

        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        for (NetworkInfo anInfo : info)
            if (anInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (anInfo.isConnected()) {
                    isConnected = true;


                }
        return isConnected;
    }

    /**
     * Same scan as checkConection, but matching type name "WIFI".
     */
    private boolean checkwifi() {
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        for (NetworkInfo anInfo : info)
            if (anInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (anInfo.isConnected()) {
                    isConnected = true;

                }
        return isConnected;

    }


    /**
     * Execute arguments are ignored; everything sent comes from resources, preferences and
     * constants.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {

            try {
                String idioma= getResources().getString(R.string.idioma);

                URL url = new URL(chg +"://www.classifieds-site.example/app/publicidad.php");
                // The stored "fcmRegId" preference, or an empty string if absent, is sent as
                // "apa".
                SharedPreferences prefs =getSharedPreferences("datos", Context.MODE_PRIVATE);
                String apa = prefs.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", apa);
                postDataParams.put("identifica", "531");


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15 seconds; when either expires an exception is thrown and the
                // catch sets nointernet.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(getPostDataString(postDataParams));

                // The writer and stream are flushed and closed before getResponseCode, so the full
                // body is sent before the response is awaited.
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line="";
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");

                    // The break leaves the loop after the first line, so only the reply's first
                    // line is returned.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();

                    return sb.toString();

                }
                else {
                    // A non-200 status does not set nointernet, so getStudents still runs and
                    // "false : 500" is parsed as advert data: last space at index 7 gives image
                    // "false :" and link id "500".
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                // Flags the failure for onPostExecute; the returned message text is still parsed
                // as advert data.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }

        }


        /**
         * Runs on the UI thread after doInBackground, resetting the split counters before scanning
         * the reply.
         */
        public void onPostExecute(String result){
            numero=0;
            contador=0;
            if (nointernet>0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }else{
                new getStudents().execute();
            }
            // Each character that trims to empty moves numero to its index, and contador counts
            // every character. For "img.jpg 42": numero=7, contador=10, so the image is "img.jpg"
            // and the link id is "42".
            for (int i = 0; i < result.length(); i++) {
                verifi = result.substring(i,i+1);
                verifi=verifi.trim();
                if ( verifi.isEmpty() ){
                    numero = i ;
                }
                contador=contador+1;
            }

            // With no whitespace numero stays 0, so the image URL is empty and the link id is the
            // reply minus its first character.
            imgpubli=result.substring(0,numero);
            imgpubli=imgpubli.replace("http://",chg + "://");

            // The guard gives an empty link id when numero is not below contador, which happens
            // for an empty reply.
            linkpubli=numero < contador ? result.substring(numero+1,contador) : "";
            // The trimmed id is embedded in the click-counter URL with apareil=1.
            linkpubli = chg + "://www.classifieds-site.example/contadorclick.php?noreg=" + linkpubli.trim() + "&apareil=1";

            image= (ImageView) findViewById(R.id.imageViewgp);
            // An empty image URL is skipped so Picasso is not asked to load it.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }



        }
    }

    private FloatingActionButton btnfloatregresar;
    private FloatingActionButton btnfloatinicio ;
    public String url;
    public String idioma;
    public String obtenir;
    public int nointernet;



    /**
     * Joins every key=value pair with "&", URL-encoding both sides as UTF-8 in the JSONObject's
     * key iteration order. An object with no keys yields "".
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
            // Values are converted with toString before encoding, so an empty string becomes
            // "email=".
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }


    /**
     * Async task class to get json by making HTTP call
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        /**
         * The dialog cannot be cancelled by the user, so it stays up until onPostExecute dismisses
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            progress = new ProgressDialog(empleo.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Making a request to url and getting response
            HTTP_Handler sh = new HTTP_Handler();
            // A null reply skips parsing and shows the connection toast instead.
            String jsonStr = sh.makeHTTPCall(url);


            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The reply must be an object holding a "studentsinfo" array; any missing key
                    // throws JSONException and aborts the remaining records.
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    // Every record overwrites the shared fields, so what is displayed later
                    // belongs to the last element of the array.
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String id = c.getString("id") ;
                        nombre = c.getString("nombre");
                        String img = c.getString("img");
                        horas = c.getString("horas");

                        horario = c.getString("horario");

                        sueldo = c.getString("sueldo");
                        empresa = c.getString("empresa");
                        telefono = c.getString("telefono");
                        direccion = c.getString("direccion");


                        descripcion = c.getString("descripcion");
                        imagene = c.getString("imagen");
                        // The image URL is moved to the chg scheme before Picasso loads it.
                        imagene = imagene.replace("http://",chg + "://");

                        // Day values arrive as strings and are parsed to ints for the later
                        // above-zero checks.
                        nlun = Integer.parseInt(c.getString("lun"));
                        nmar = Integer.parseInt(c.getString("mar"));
                        nmie = Integer.parseInt(c.getString("mie"));
                        njue = Integer.parseInt(c.getString("jue"));
                        nvie = Integer.parseInt(c.getString("vie"));
                        nsab = Integer.parseInt(c.getString("sab"));
                        ndom = Integer.parseInt(c.getString("dom"));



                        // Only id, nombre, img and horas are kept per record; the other fields
                        // exist only in the activity fields.
                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", id);
                        student.put("nombre", nombre);
                        student.put("imagen", img);
                        student.put("horas",horas);

                        studentslist.add(student);

                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, so the error is posted there from the
                    // background thread.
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


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismiss the progress dialog
            if (progress.isShowing()) {
                progress.dismiss();


                TextView txtpuesto;

                txtpuesto = (TextView) findViewById(R.id.puesto);
                txtpuesto.setText(nombre);

                TextView txtdescrip;
                txtdescrip= (TextView) findViewById(R.id.descrip);
                txtdescrip.setText(descripcion);

                TextView txthorario;
                txthorario= (TextView) findViewById(R.id.horario);
                txthorario.setText(horario);

                TextView txtsueldo;
                txtsueldo= (TextView) findViewById(R.id.sueldo);
                txtsueldo.setText(sueldo);

                TextView txthoras;
                txthoras= (TextView) findViewById(R.id.horasemana) ;
                txthoras.setText(horas);


                TextView txtempresa;
                txtempresa= (TextView) findViewById(R.id.empresa);
                txtempresa.setText(empresa);

                TextView txttelefono;
                txttelefono= (TextView) findViewById(R.id.telefono);
                // Address and phone share one view, formatted as "<address> Tel: <phone>".
                txttelefono.setText(direccion + " Tel: "  + telefono);


                // Checkboxes are only ever set checked here, never cleared, so a day flag of zero
                // leaves the box as the layout defines it.
                if (nlun>0 ){
                    chlun.setChecked(true);
                }
                if (nmar>0){
                    chmar.setChecked(true);
                }
                if (nmie>0){
                    chmie.setChecked(true);
                }
                if (njue>0){
                    chjue.setChecked(true);
                }
                if (nvie>0){
                    chvie.setChecked(true);
                }
                if (nsab>0){
                    chsab.setChecked(true);
                }
                if (ndom>0){
                    chdom.setChecked(true);
                }


                // With data saving on, the job image loads only over a connected Wi-Fi network;
                // otherwise it always loads.
                if ( ahorro>0 ){
                    if (checkwifi()) {
                        ImageView imagemo = (ImageView) findViewById(R.id.imgpuesto);
                        Picasso.get().load(imagene).into(imagemo);
                    }
                }else{
                    ImageView imagemo = (ImageView) findViewById(R.id.imgpuesto);
                    Picasso.get().load(imagene).into(imagemo);
                }

            }

        }

    }

}
