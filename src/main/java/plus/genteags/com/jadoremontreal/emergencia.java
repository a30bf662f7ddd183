/*
 * Activity that fills a list of broadcast schedule entries from a JSON service, shows one
 * advertising image with a tracked click link, and reveals a live-video banner when a live title
 * is returned. On create, if a Wi-Fi or mobile network is connected, SendPostRequest (ad) and
 * SendPostvi (live title) run; when the ad request finishes, its onPostExecute starts getStudents,
 * which parses the schedule into studentslist and binds it through a SimpleAdapter. The background
 * tasks write fields such as linkpubli, tituloenviar and nointernet that click handlers and later
 * tasks read. Tapping a row reads the text back from that row's views and forwards it as extras to
 * another activity.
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

public class emergencia extends AppCompatActivity {

    private FloatingActionButton floatinicio;
    /**
     * imgpubli and linkpubli are split out of the ad response; linkpubli stays null until
     * SendPostRequest finishes, and the ad image click opens it.
     */
    public String foto, imgpubli, linkpubli, imagel;
    ImageView image, imgClick;
    private ListView lv;
    public String obtenir;
    /**
     * url is built in onCreate from the language resource and fetched by getStudents; numapp comes
     * from the "web" extra and is forwarded to the live screen; verifia holds one trimmed
     * character while the ad response is scanned.
     */
    public String url, numapp, idioma, verifia;

    // The student info JSON Array
    ArrayList<HashMap<String, String>> studentslist;
    /**
     * Created in getStudents.onPreExecute and dismissed in its onPostExecute, so it exists only
     * while a list load is running.
     */
    private ProgressDialog progress;
    ImageView imagepubc;
    /**
     * Scratch values overwritten on every iteration of the JSON loop in getStudents; each row's
     * values are copied into its own HashMap before the next iteration.
     */
    public String quien, programa, idemision, dia, horario, emision, mailemi;
    private String clasgui = "emergencia";
    /**
     * nointernet is set to 1 by either POST task when it throws, and only
     * SendPostRequest.onPostExecute checks it. ahorro is the data-saving setting: above 0, row
     * images load only on Wi-Fi. numero and contador mark the split point and length of the ad
     * response. novacio is the length of a row's image URL text.
     */
    int simenu, nointernet, contador, numero, novacio, ahorro;
    /**
     * id holds the text of the hidden language view; tituloenviar is the live title set by
     * SendPostvi and sent to the live screen.
     */
    public String id, tituloenviar;
    private Button iravideo, btcall1, btcall2, btcall3;
    LinearLayout laysivideos;
    TextView titulovideo;
    ImageButton btn1,btn2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergencia);

        simenu=0;
        nointernet=0;
        LinearLayout barralay = (LinearLayout) findViewById(R.id.barra);
        LinearLayout anunlay = (LinearLayout) findViewById(R.id.anuncio);
        laysivideos=(LinearLayout) findViewById(R.id.laysivideo);
        iravideo = (Button) findViewById(R.id.button9);
        titulovideo=(TextView) findViewById(R.id.txttitvideo);
        SharedPreferences prefsconfg = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // With no saved value the default 0 means row images load on any connection.
        ahorro=prefsconfg.getInt("ahorro", 0);

        //!!!!!!!!!   RECUPERAR EXTRAS   !!!!!!!!!!
        //!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
        Bundle bundle = getIntent().getExtras();
        // Without extras numapp stays null and null is what gets forwarded to the live screen.
        if (bundle != null) {
            numapp = (String) bundle.get("web");
        }

        idioma=getResources().getString(R.string.idioma);
        obtenir=getResources().getString(R.string.obtenerdatos);
        TextView latraducc=(TextView) findViewById(R.id.hideidioma);
        id=latraducc.getText().toString();
        // Query string carries the language resource value, so the server returns the schedule for
        // that language.
        url = "http://www.emisoras-app.example/app/rellenaemision.php?idioma="+idioma;
        studentslist = new ArrayList<>();

        lv = (ListView) findViewById(R.id.listatels);

        // Wi-Fi is checked first and mobile second; either one starts both requests, and only when
        // neither is connected is the error toast shown instead.
        if (checkwifi())
        {
            new SendPostRequest().execute();
            new SendPostvi().execute();

        }
        else
        {

            if (checkConection())
            {
                new SendPostRequest().execute();
                new SendPostvi().execute();

            }
            else
            {
                // Connectivity is queried again here, so the toast depends on the mobile state at
                // this moment, not on the earlier result.
                if (!checkConection())
                {

                    Toast toast1 = Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG);
                    toast1.show();

                }

            }
        }

        iravideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Passes the app extra and the live title to the live screen; tituloenviar is
                    // whatever SendPostvi last set, or null if it has not finished.
                    Intent abrirgui= new Intent(getApplicationContext(),envivo.class);
                    abrirgui.putExtra("web", numapp);
                    abrirgui.putExtra("titulo", tituloenviar);
                    startActivityForResult(abrirgui,0);
                } catch(Exception e1) {
                    e1.printStackTrace();
                }
            }
        });


        //VOLTAR ÀINÌcio
        floatinicio = (FloatingActionButton) findViewById(R.id.floatinginicio);
        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences prefs3 = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // An empty string is sent when no mail has been saved.
                    String correo = prefs3.getString("mail", "");
                    Intent ir = new Intent(getApplicationContext(), MainActivity.class);
                    ir.putExtra("tocel", correo);
                    startActivityForResult(ir, 0);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });



        imagepubc=(ImageView) findViewById(R.id.imageViewmain);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //!!!!!!!!!!!!!!!!!!!!!  ADS de eu INTERNET
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                } catch (Exception e5) {

                    e5.printStackTrace();

                }
            }
        });
    }

    /**
     * Walks every NetworkInfo the system reports and returns true if any entry whose type name is
     * MOBILE (case ignored) is connected; false when none match.
     */
    private boolean checkConection() {

        boolean estadoRed = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networ = cm.getAllNetworkInfo();

        for (NetworkInfo ni : networ) {
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) estadoRed = true;
        }


        return estadoRed;
    }


    /**
     * Same scan as checkConection but for entries whose type name is WIFI.
     */
    private boolean checkwifi() {

        boolean estadoRed = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networ = cm.getAllNetworkInfo();

        for (NetworkInfo ni : networ) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) estadoRed = true;
        }


        return estadoRed;
    }



    /**
     * Builds an application/x-www-form-urlencoded body from the JSON object: each key and value is
     * URL-encoded as UTF-8, joined as key=value, and pairs are separated by "&" in keys()
     * iteration order. For example {"idioma":"a b"} becomes "idioma=a+b". SendPostvi uses this
     * one; getPostDataString does the same for SendPostRequest.
     */
    public String getPostDatav(JSONObject params) throws Exception {
        StringBuilder sbv = new StringBuilder();
        boolean primero = true;

        Iterator<String> itv = params.keys();

        while(itv.hasNext()){
            String favorito = itv.next();
            Object valor = params.get(favorito);

            // The flag skips the separator before the first pair, so the body never starts with
            // "&"; an empty object yields an empty body.
            if (primero)
                primero=false;
            else
                sbv.append("&");

            sbv.append(URLEncoder.encode(favorito, "UTF-8"));
            sbv.append("=");
            // toString lets non-string JSON values such as numbers be encoded as well.
            sbv.append(URLEncoder.encode(valor.toString(), "UTF-8"));
        }

        return sbv.toString();
    }



    ///////////////////////PEGAR IMAGEM PUB
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute(){

        }

        /**
         * Posts the language, an empty email and a fixed identifier to the ad endpoint. Returns
         * the first response line on HTTP 200, "false : <code>" for other status codes, and
         * "Exception: <message>" on any error; onPostExecute receives each of these strings.
         */
        protected String doInBackground(String... params) {
            try {

                URL url5 = new URL("http://www.emisoras-app.example/app/publicidad.php");

                JSONObject emailinsert = new JSONObject();
                emailinsert.put("idioma", idioma);
                emailinsert.put("email", "");
                emailinsert.put("identifica", "510");

                Log.e("params",emailinsert.toString());

                HttpURLConnection conn = (HttpURLConnection) url5.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream ost = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(ost, "UTF-8"));
                // Encoding must match the form body the server expects; getPostDataString supplies
                // it.
                writer.write(getPostDataString(emailinsert));

                writer.flush();
                writer.close();
                ost.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // Only the first line of the reply is kept because the response is read with
                    // an if, not a loop.
                    if ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    br.close();
                    return sb.toString();
                }
                else {
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                // Written from the worker thread and read later on the UI thread in onPostExecute.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String result) {

            // Reset so a previous split cannot leak into this one.
            numero=0; contador=0;
            if (nointernet>0)
            {
                Toast toast1 = Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG);
                toast1.show();

            }
            // The schedule list is loaded only after the ad request has finished, whatever its
            // outcome, so the progress dialog appears at that point.
            new getStudents().execute();

            // The response is "<image url> <link id>", split at the last blank
            for (int n = 0; n < result.length(); n=n+1) {
                verifia = result.substring(n, n+1);
                // trim turns any whitespace character into an empty string, so tabs count as
                // separators too, and since numero is overwritten each time the last blank wins.
                verifia=verifia.trim();
                if (verifia.isEmpty())
                {
                    numero=n;
                }
                contador=contador+1;
            }
            // Example: "img.jpg 42" has length 10 and its blank at index 7, so numero=7 and
            // contador=10, giving imgpubli "img.jpg" and linkpubli "42". With no blank numero
            // stays 0, imgpubli is empty and linkpubli is everything after the first character.
            imgpubli= result.substring(0,numero);
            // numero is below contador whenever the response is non-empty; for an empty response
            // both are 0 and the link id becomes "".
            linkpubli= numero < contador ? result.substring(numero+1,contador) : "";
            // The id is wrapped in the click-counter address, which becomes the target of the ad
            // image click.
            linkpubli="http://www.emisoras-app.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";


            image = (ImageView) findViewById(R.id.imageViewmain);
            // Picasso is skipped when the image part is blank, for example when the reply held no
            // separator.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).fit().centerCrop().into(image);
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, downloads the schedule JSON from url on a worker
     * thread, turns each element of the "studentsinfo" array into a map of eight strings in
     * studentslist, then binds the list and a row click handler on the UI thread.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progress = new ProgressDialog(emergencia.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler mhttp_handler = new HTTP_Handler();

            // Making a request to url and getting response
            String jsonStr = mhttp_handler.makeHTTPCall(url);

            Log.e(clasgui, "Response from URL: " + jsonStr);

            // A null response is treated as a network failure and reported with a toast; the list
            // is still bound afterwards, possibly empty.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray students = jsonObject.getJSONArray("studentsinfo");

                    // Each element must carry all eight keys; getString throws JSONException on a
                    // missing key, which ends the loop and leaves the rows parsed so far in the
                    // list.
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);

                        quien = c.getString("quien");
                        programa = c.getString("programa");
                        foto = c.getString("foto");
                        emision = c.getString("fotoemi");
                        horario = c.getString("hora");
                        idemision=c.getString("id");
                        dia=c.getString("dia");
                        mailemi=c.getString("correo");

                        // tmp hashmap for single student
                        HashMap<String, String> student = new HashMap<>();

                        // adding each child node to HashMap key => value
                        student.put("quien", quien);
                        student.put("programa", programa);
                        student.put("foto", foto);
                        student.put("horario", horario);
                        student.put("dia", dia);
                        student.put("idemision",idemision);
                        student.put("emision", emision);
                        student.put("mail", mailemi);

                        // adding student to students list
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, and doInBackground runs on a worker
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

            // Dismiss the progress dialog
            if (progress.isShowing())
                progress.dismiss();

            // The eight map keys are bound in order to the eight view ids; "foto" goes into the
            // text view R.id.imagen, whose text is read back in getView to load the picture.
            ListAdapter adapter = new SimpleAdapter(
                    emergencia.this, studentslist,
                    R.layout.bucket_tels, new String[]{"quien", "programa",
                    "foto", "horario", "dia", "idemision", "emision", "mail"}, new int[]{R.id.quien,
                    R.id.programa,R.id.imagen, R.id.hora, R.id.dia, R.id.idemision, R.id.emision, R.id.mailemi}) {





                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    //Llamamos nuestro linear layout mediante la varible tempLayout
                    LinearLayout tempLayout = (LinearLayout) view.findViewById(R.id.layprincipal);

                    //Si la posicion es par o impar aplica el color
                    if (position % 2 == 0) {
                        // Rows alternate colors by position: even rows use alpha 0x00 (fully
                        // transparent), odd rows alpha 0xBF, roughly 75% opaque.
                        tempLayout.setBackgroundColor(0x00FFFFCC);
                    } else {
                        tempLayout.setBackgroundColor(0xBFCCFFCC);

                    }

                    //IMAGEM DOS PROGRAMAS
                    TextView textimagen = (TextView) view.findViewById(R.id.imagen);

                    // The URL is read back from the bound text, so its value depends on
                    // SimpleAdapter having bound this row first in super.getView.
                    imagel = textimagen.getText().toString();

                    novacio = imagel.length();

                    if (novacio >= 1) {

                        // The row's ImageView is cached in the view tag so recycled rows skip
                        // findViewById.
                        ImageView imagenfila = (ImageView) view.getTag();
                        if (imagenfila == null) {
                            imagenfila = (ImageView) view.findViewById(R.id.foto);
                            view.setTag(imagenfila);
                        }

                        // Utilizar a biblioteca Picasso para buscar e carregar a imagem
                        if (ahorro > 0) {
                            if (checkwifi()) {
                                Picasso.get()
                                        .load(imagel)
                                        .into(imagenfila);
                            }
                        } else {
                            Picasso.get()
                                    .load(imagel)
                                    .into(imagenfila);
                        }
                    }
                    return view;
                }
            };
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView lv = (ListView) parent;
                    // position minus the first visible position gives the index among currently
                    // visible child views; for example position 12 with first visible 10 reads
                    // child 2. All values are taken from that row's text views, not from
                    // studentslist.
                    String idemi=((TextView) parent.getChildAt(position-lv.getFirstVisiblePosition()).findViewById(R.id.idemision)).getText().toString();
                    String qui=((TextView) parent.getChildAt(position-lv.getFirstVisiblePosition()).findViewById(R.id.quien)).getText().toString();
                    String prog=((TextView) parent.getChildAt(position-lv.getFirstVisiblePosition()).findViewById(R.id.programa)).getText().toString();
                    String foto=((TextView) parent.getChildAt(position-lv.getFirstVisiblePosition()).findViewById(R.id.imagen)).getText().toString();
                    String hora=((TextView) parent.getChildAt(position-lv.getFirstVisiblePosition()).findViewById(R.id.hora)).getText().toString();
                    String dia=((TextView) parent.getChildAt(position-lv.getFirstVisiblePosition()).findViewById(R.id.dia)).getText().toString();
                    String imgemis=((TextView) parent.getChildAt(position-lv.getFirstVisiblePosition()).findViewById(R.id.emision)).getText().toString();
                    String tomail=((TextView) parent.getChildAt(position-lv.getFirstVisiblePosition()).findViewById(R.id.mailemi)).getText().toString();

                    // The emission id is sent under the key "newid"; the other extras keep their
                    // map key names except the emission image, sent as "imgemision".
                    Intent cuer = new Intent(getApplicationContext(), prueba.class);
                    cuer.putExtra("newid", idemi);
                    cuer.putExtra("quien", qui);
                    cuer.putExtra("programa", prog);
                    cuer.putExtra("foto", foto);
                    cuer.putExtra("horario", hora);
                    cuer.putExtra("dia", dia);
                    cuer.putExtra("mail", tomail);
                    cuer.putExtra("imgemision", imgemis);
                    startActivity(cuer);

                }
            });
        }


    }


    // Asks the server for the title of the current live broadcast
    public class SendPostvi extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute(){

        }

        /**
         * Posts only the language to the live-check endpoint, with the same status and exception
         * strings as SendPostRequest.
         */
        protected String doInBackground(String... params) {
            try {

                URL url5 = new URL("http://www.emisoras-app.example/app/verifyenvivo.php");

                JSONObject emailinsert = new JSONObject();
                emailinsert.put("idioma", idioma);

                Log.e("params",emailinsert.toString());

                HttpURLConnection conn = (HttpURLConnection) url5.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream ost = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(ost, "UTF-8"));
                // getPostDatav produces the same encoding as getPostDataString.
                writer.write(getPostDatav(emailinsert));

                writer.flush();
                writer.close();
                ost.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    if ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    br.close();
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

            Log.e("params",result);

            // An empty reply leaves the banner as it was; any other reply becomes the title shown
            // in the banner and sent to the live screen.
            if (result.length()>0)
            {
                tituloenviar=result;
                titulovideo.setText(tituloenviar);
                laysivideos.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Same URL-encoded form builder as getPostDatav, used by SendPostRequest; for example
     * {"idioma":"fr"} becomes "idioma=fr".
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean primero = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){
            String favorito = itr.next();
            Object valor = params.get(favorito);

            if (primero)
                primero=false;
            else
                result.append("&");

            result.append(URLEncoder.encode(favorito, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(valor.toString(), "UTF-8"));
        }

        return result.toString();
    }
}
