/*
 * Shows a banner image and a list of names, both fetched from the server. On create it checks
 * Wi-Fi, then mobile data, and if either is connected it starts SendPostRequest, which posts form
 * fields and reads back one line holding an image address and an id. Its onPostExecute starts
 * getStudents, so the list request always comes after the banner request ends. getStudents fills
 * the shared studentslist on a worker thread, shows a blocking progress dialog meanwhile, and then
 * binds the list to the ListView. Tapping the banner opens linkpubli in a browser, and the
 * floating button returns to MainActivity with the stored mail.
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

public class alertaclima extends AppCompatActivity {

    private  String clasgui="alertaclima";
    private ListView lv;
    /**
     * Address of the list request with the language code appended; it is set in onCreate before
     * either task starts.
     */
    public String url;
    public String idg;

    /**
     * One map per row with the single key "nombre"; getStudents.doInBackground fills it and the
     * adapter reads it afterwards, in that order.
     */
    ArrayList<HashMap<String, String>> studentslist;
    int ahorro;
    int simenu;

    /**
     * Created in getStudents.onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog progress;

    ImageView imagepubc;
    public String glat;
    public String imgpubli;
    public String linkpubli;

    /**
     * verifi holds one character at a time while the banner response is split.
     */
    public String chg, verifi,glon;
    /**
     * contador ends as the response length and numero as the index of its last blank; nointernet
     * becomes 1 when the banner request throws.
     */
    public int contador,numero,nointernet;
    private FloatingActionButton floatregresar;

    private String obtenir;
    public String idioma;
    ImageView image;
    public String lon,lat;
    ImageButton btn1,btn2;
    Button cherch;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alertaclima);
        chg = "https";



        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma= getResources().getString(R.string.idioma);
        nointernet=0;
        url = chg + "://www.city-guide.example/app/pedirmeteo.php?idioma="+idioma;
        simenu=0;
        final LinearLayout mlayout = (LinearLayout) findViewById(R.id.barra);
        final LinearLayout mlayout2 = (LinearLayout) findViewById(R.id.anuncio);
        ahorro = getSharedPreferences("datos", MODE_PRIVATE).getInt("ahorro", 0);

        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listpuntos);
        // Wi-Fi is tried first, then mobile data, and both paths start the same task; the toast
        // shows only when neither is connected.
        if (checkwifi()) {
            new SendPostRequest().execute();
        }else if(checkConection()) {
            new SendPostRequest().execute();
        }else if(!checkConection()) {
            Toast.makeText(alertaclima.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        imagepubc = (ImageView)findViewById(R.id.imageViewgp);
        imagepubc.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                try {
                    // linkpubli is set only in SendPostRequest.onPostExecute; any exception from
                    // parsing or from starting the activity is caught and printed, so the tap then
                    // does nothing.
                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(linkpubli)) ;
                    startActivity(browse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatregresar = (FloatingActionButton)findViewById(R.id.floatinginicio);
        floatregresar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                try {
                    // The default of "" means the extra is an empty string when no mail was
                    // stored.
                    String username = getSharedPreferences("datos", MODE_PRIVATE).getString("mail", "");
                    Intent myintent = new Intent( getApplicationContext() , MainActivity.class) ;
                    myintent.putExtra("tocel", username);
                    startActivityForResult(myintent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Verifica si hay internet
    private boolean checkConection() {
        // Scans every reported network and returns true if any one with type name MOBILE (case
        // ignored) is connected.
        boolean isConnected = false; // Initialize value
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks= connectivityManager.getAllNetworkInfo();
        for(NetworkInfo ni:networks){
            if (ni.getTypeName ().equalsIgnoreCase ("MOBILE"))
                if (ni.isConnected ())
                    isConnected = true;
        }
        return isConnected;
    }

    //Verifica si hay internet
    private boolean checkwifi() {
        // Same scan as checkConection, but for networks whose type name is WIFI.
        boolean isConnected = false; // Initialize value
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks= connectivityManager.getAllNetworkInfo();
        for(NetworkInfo ni:networks){
            if (ni.getTypeName ().equalsIgnoreCase ("Wifi"))
                if (ni.isConnected ())
                    isConnected = true;
        }
        return isConnected;
    }

/**
 * Joins each key and value as UTF-8 URL-encoded pairs separated by "&"; for example idioma=fr and
 * apa="a b" give "idioma=fr&apa=a+b". Values pass through toString, and pair order follows the
 * JSONObject key iterator. An empty object gives "".
 */
public String getPostDataString(JSONObject params) throws Exception {

    StringBuilder result = new StringBuilder();
    boolean first = true;

    Iterator<String> itr = params.keys();

    while(itr.hasNext()){

        String key= itr.next();
        Object value = params.get(key);

        // The flag keeps "&" out before the first pair.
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
     * The result is the first line of the body on HTTP 200, "false : " plus the code on any other
     * status, or "Exception: " plus the message when anything throws.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(String... arg0) {
            try{
                String idiomac=getResources().getString(R.string.idioma);
                // This local URL shadows the activity's url field, so the banner goes to its own
                // endpoint.
                URL url = new URL(chg+"://www.city-guide.example/app/publicidad.php");
                SharedPreferences prefs = getSharedPreferences("datos", MODE_PRIVATE);


                String registrationId = prefs.getString("fcmRegId", "");


                // apa carries the stored registration id, or "" if none was saved.
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idiomac);
                postDataParams.put("email", "");
                postDataParams.put("apa", registrationId);
                postDataParams.put("identifica", "533");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both limits are 15 seconds; a timeout throws and ends in the catch below.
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
                // The body is flushed and closed before getResponseCode, which sends the request
                // and waits for the reply.
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    // only the first line is used
                    while((line = in.readLine()) != null) {

                        sb.append(line);
                        // Only the first line is read, so later lines of the reply are ignored.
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
                // The flag is written on the worker thread and read later in onPostExecute on the
                // UI thread.
                nointernet=1;

                return new String("Exception: " + e.getMessage());

            }
        }

        @Override
        public void onPostExecute(String result) {
            // Both counters are reset because they are fields shared across runs.
            numero = 0;
            contador = 0;
            if (nointernet> 0)
            {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();

            }
            // The list task starts whatever the banner outcome is, and before the banner is
            // parsed.
            new getStudents().execute();


            // the response holds the image URL and the ad id, split at the last blank
            for (int i = 0; i < result.length(); i++) {
                verifi=result.substring(i, i + 1);
                verifi=verifi.trim();
                if(verifi.isEmpty())
                {
                    numero=i;
                }

                contador++;
            }
            imgpubli = result.substring(0, numero);
            imgpubli = imgpubli.replace("http://",chg+"://");


            // The guard covers an empty result, where numero and contador are both 0 and
            // substring(1, 0) would throw.
            linkpubli = numero < contador ? result.substring(numero+1, contador) : "";
            // The id is wrapped in the click-counting address with apareil=1, and that address is
            // what a banner tap opens.
            linkpubli = chg+"://www.city-guide.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil="+"1";

            image = (ImageView)findViewById(R.id.imageViewgp);
            // Loading is skipped when the response held no image part.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }



        }
    }



    /*GET PUNTOS*/
    public class getStudents extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before the fetch; the dialog cannot be cancelled, so it stays
         * until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(alertaclima.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }

        /**
         * A null reply shows a toast, while a JSON error is only logged. A missing "nombre" throws
         * and stops the loop, but rows added before that element stay in the list.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            // Creating service handler class instance
            HTTP_Handler serviceHandler = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = serviceHandler.makeHTTPCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray students = jsonObject.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String nombre = c.getString("nombre");
                        HashMap<String, String> student = new HashMap<>();
                        // adding the name to HashMap key => value
                        student.put("nombre",nombre);
                        // The list is never cleared, so running the task again appends duplicate
                        // rows.
                        studentslist.add(student);
                    }

                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // The posted runnable is empty, so a parse error shows the user nothing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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
            if (progress.isShowing())
                progress.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            ListAdapter adapter = new SimpleAdapter(alertaclima.this, studentslist,
                    R.layout.bucketpuntos, new String[]{"nombre"},
                    new int[]{R.id.nombrep}){

                // Rows alternate by position: odd positions get 0xFFFFFFFF and even positions get
                // 0xffffcc.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    if(position %2 == 1)
                    {
                        // Set a background color for ListView regular row/item
                        view.setBackgroundColor(0xFFFFFFFF);

                    }
                    else
                    {
                        // Set the background color for alternate row/item
                        view.setBackgroundColor(0xffffcc);
                    }
                    return view;
                }
            };
            lv.setAdapter(adapter);
            // getChildAt indexes only the visible rows, so the first visible position is
            // subtracted; position 12 with row 10 at the top gives child 2. The adapter binds only
            // nombrep, so the text in idp is not set here.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, View view,
                                        int position, long id) {
                    // getting values from selected ListItem
                    String name = ((TextView) listView.getChildAt(position -
                            listView.getFirstVisiblePosition()).findViewById(R.id.idp))
                            .getText().toString();


                                            }
            });
        }

    }
    /*FIN GET PUNTOS*/

}
