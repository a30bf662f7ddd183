/*
 * Shows an ad banner and a list of videos for the id passed in the launching intent. onCreate
 * resolves the device token, reads the data-saving flag and, when a wifi or mobile network is
 * connected, starts SendPostRequest. That task posts form data to the ad endpoint, splits the
 * reply into an image address and a link id, and, if its request did not throw, starts
 * getStudentsrg. getStudentsrg downloads the video JSON in the background into studentslistrg and
 * then binds it to the ListView, whose rows load thumbnails subject to the data-saving flag. Two
 * floating buttons open MainActivity or close this screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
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

public class emiestadistica extends AppCompatActivity {

    /**
     * Created in getStudentsrg.onPreExecute and dismissed in its onPostExecute, so it spans the
     * whole list download.
     */
    private ProgressDialog progressrg;

    /**
     * Shared between onCreate, both tasks and the row adapter; for example linkpubli and imgpubli
     * stay null until SendPostRequest.onPostExecute sets them, and the banner click reads
     * linkpubli.
     */
    public String numapp,voto,idemision,urlrg,hora,linkv,nombrev,programa,linkpubli,imgpubli,verifia,obtenir,idioma,idvideo,fechav,quien,visita,imagel,mail;

    private String classtagrg = "resguia";

    /**
     * One map per video row, filled on the background thread of getStudentsrg and read by the
     * adapter only after its onPostExecute.
     */
    ArrayList<HashMap<String, String>> studentslistrg;

    private ListView lvrg;

    public String url;

    /**
     * numero and contador hold the split positions of the ad reply; nointernet starts at 0 and
     * SendPostRequest sets it to 1 when its request throws; ahorro is the data-saving flag, where
     * any value above 0 limits thumbnails to wifi.
     */
    public Integer numero,simenu,nointernet=0,ahorro,contador,novacio;

    ImageView image;
    ImageView imagepubc;

    private FloatingActionButton floatinicio,floatregresar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emiestadistica);

        obtenir=getResources().getString(R.string.obtenerdatos);

        idioma=getResources().getString(R.string.idioma);

        url = "http://www.app-server.example/app/rellenaguia.php?idioma="+idioma;

        studentslistrg = new ArrayList<>();

        lvrg = (ListView) findViewById(R.id.listvideos);

        simenu=0;

        LinearLayout layout_MainMenu = (LinearLayout)findViewById(R.id.barra);

        LinearLayout layoutpubli = (LinearLayout)findViewById(R.id.anuncio);

        floatregresar =(FloatingActionButton)findViewById(R.id.floatingregresar);
        floatinicio =(FloatingActionButton)findViewById(R.id.floatinginicio);

        SharedPreferences prean = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // Token saved earlier under "tokenavant", used as a fallback when the live token comes
        // back as the text "null".
        String mariaprean = prean.getString("tokenavant", "");
        ahorro = prean.getInt("ahorro", 0);

        numapp=FirebaseInstanceId.getInstance().getToken();

        // Only the literal text "null" triggers the fallback; a real null token is kept as null.
        if(numapp!=null && numapp.equalsIgnoreCase("null")){
            numapp=mariaprean;
        }

        // When the stored token differs from the current one, the current token is written under
        // "mail", which the home button later reads; "tokenavant" itself is not updated here.
        if(!mariaprean.equals(numapp)){
            SharedPreferences prefsn = getSharedPreferences("datos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorn = prefsn.edit();
            editorn.putString("mail", numapp);
            editorn.commit();

        }

        // Without extras idemision stays null, and the concatenation below then puts the text
        // "null" into urlrg.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            idemision=(String) bundle.get("iduser");
        }

        urlrg="http://www.app-server.example/app/rellenavideoscvv.php?id="+idemision;

        // Wifi is checked first and mobile data second; either one starts the same ad request, and
        // only when neither is connected is the error toast shown.
        boolean resultwifi=checkwifi();

        if(resultwifi){

            new SendPostRequest().execute();

        }else{

            boolean result = checkConection();

            if(result){

                new SendPostRequest().execute();

            }else{
                if(!result) {

                    Toast toast = Toast.makeText(this,getResources().getString(R.string.algomal), Toast.LENGTH_LONG);
                    toast.show();

                }

            }

        }

        imagepubc =(ImageView)findViewById(R.id.imageViewgo);

        // Any exception from parsing linkpubli or starting the browser intent is printed instead
        // of crashing, which covers a tap before the ad reply has set linkpubli.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Reads the value stored under "mail" in onCreate and hands it to MainActivity
                    // as the "tocel" extra.
                    SharedPreferences prean = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String mail = prean.getString("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", mail);
                    startActivityForResult(intent, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    finish();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

    }

    /**
     * Returns true if any network whose type name is "MOBILE" is connected; every network is
     * scanned, so the order of the array does not matter.
     */
    private boolean checkConection(){
        boolean result=false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {

            if(ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    result=true;

        }

        return result;

    }

    /**
     * Same scan as checkConection but for type name "WIFI"; it is also called from getView for
     * each row when data saving is on.
     */
    private boolean checkwifi(){

        boolean result=false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {

            if(ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    result=true;

        }

        return result;

    }

    /**
     * Builds an application/x-www-form-urlencoded body, keys in the order the JSONObject iterator
     * yields them, each key and value UTF-8 encoded; for example idioma=fr and email="" give
     * "idioma=fr&email=", and an empty object gives "".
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

    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute(){}

        protected String doInBackground(String... arg0) {

            try {

                URL url = new URL("http://www.app-server.example/app/publicidad.php");

                SharedPreferences prefsvrf = getSharedPreferences("datos",Context.MODE_PRIVATE);
                // The token stored under "fcmRegId" is sent as the "apa" parameter; an empty
                // string is sent if none is stored.
                String numap = prefsvrf.getString("fcmRegId", "");

                JSONObject postDataParams = new JSONObject();

                // The email parameter is always sent empty.
                String email="";

                postDataParams.put("idioma", idioma);
                postDataParams.put("email", email);
                postDataParams.put("apa", numap);
                postDataParams.put("identifica", "556");

                Log.e("params",postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and the read wait are capped at 15 seconds; a timeout surfaces
                // as an exception handled by the catch below.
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
                // The writer and stream are closed before getResponseCode so the whole body is
                // sent before the status is read.
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                // On 200 the first line of the body is returned, or "" if the body is empty; any
                // other status yields the text "false : " followed by the code.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line=in.readLine();

                    // only the first line of the response is used
                    if(line != null){
                        sb.append(line);
                    }

                    in.close();

                    return sb.toString();

                }else{
                    return new String("false : "+responseCode);
                }
            }catch(Exception e){
                // The flag tells onPostExecute to skip the video list and show the error toast.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override

        public void onPostExecute(String result) {

            // Counters are reset before the split so it starts from the beginning of the reply.
            numero=0;
            contador=0;

            // The video list is loaded only after the ad request finishes without an exception, so
            // both requests never run at the same time.
            if(nointernet>0){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }else {
                new getStudentsrg().execute();
            }

            // the response holds the image address and the link id separated by whitespace
            for(int i = 0; i < result.length(); i++) {

                // Each single character is trimmed; it becomes empty only for whitespace, so
                // numero ends at the index of the last whitespace character and contador ends
                // equal to the reply length.
                verifia = result.substring(i, i + 1);
                verifia = verifia.trim();

                if(verifia.isEmpty()){
                    numero=i;

                }

                contador=contador+1;

            }

            // Example: the reply "pic.jpg 42" has length 10 and its space at index 7, so imgpubli
            // is "pic.jpg" and linkpubli is substring(8,10), "42". With no whitespace numero stays
            // 0, giving an empty image and the reply minus its first character as the link; an
            // empty reply gives both empty. The split runs on whatever text doInBackground
            // returned, error texts included.
            imgpubli = result.substring(0, numero);
            linkpubli = numero < contador ? result.substring(numero+1,contador) : "";

            // The link id is wrapped in the click-counting URL that the banner opens, with apareil
            // fixed at 1.
            linkpubli="http://www.app-server.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";

            image = (ImageView) findViewById(R.id.imageViewgo);

            // The banner is loaded only when an image address was found, scaled to fill the view
            // and cropped in the center.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get()
                        .load(imgpubli)
                        .fit()
                        .centerCrop()
                        .into(image);
            }

        }

    }

    public class getStudentsrg extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressrg = new ProgressDialog(emiestadistica.this);
            progressrg.setMessage(obtenir);
            progressrg.setCancelable(false);
            progressrg.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HTTP_Handler sh = new HTTP_Handler();

            // A null reply takes the "Couldn't get json" branch; anything else is parsed as a JSON
            // object.
            String jsonStr = sh.makeHTTPCall(urlrg);

            Log.e(classtagrg, "Response from URL: " + jsonStr);

            if (jsonStr != null) {

                try {

                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Throws JSONException if "studentsinfo" is missing or not an array, which
                    // lands in the catch below with an empty list.
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    for (int i = 0; i < students.length(); i++) {

                        JSONObject c = students.getJSONObject(i);

                        // These activity fields are overwritten on every pass, so after the loop
                        // they hold only the last video's values.
                        linkv = c.getString("link");
                        nombrev= c.getString("nombre");
                        fechav= c.getString("fecha");
                        idvideo= c.getString("idvideo");
                        visita= c.getString("vistas");
                        voto=c.getString("votos");

                        HashMap<String, String> student = new HashMap<>();

                        student.put("link", linkv);
                        student.put("nombre", nombrev);
                        student.put("fecha", fechav);
                        student.put("idvideo", idvideo);
                        // The JSON field "vistas" is stored under the key "visitas", which is the
                        // key the adapter maps to R.id.vistas.
                        student.put("visitas", visita);
                        student.put("votos", voto);

                        // On a parse error part way through, rows added before the failing entry
                        // remain in the list and are still shown.
                        studentslistrg.add(student);

                    }

                } catch (final JSONException e) {

                    Log.e(classtagrg, "Json parsing error: " + e.getMessage());
                    // Toasts must run on the UI thread, and doInBackground runs off it.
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
                Log.e(classtagrg, "Couldn't get json from server.");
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

            if (progressrg.isShowing())
                progressrg.dismiss();

                // Each key in the from array is copied into the view at the same position in the
                // to array, for example "visitas" into R.id.vistas.
                ListAdapter adapter = new SimpleAdapter(
                        emiestadistica.this, studentslistrg,
                        R.layout.bucket_videosvotos, new String[]{"nombre","fecha","link","idvideo","visitas","votos"},
                        new int[]{R.id.nombre,R.id.fecha, R.id.link, R.id.idvideo,R.id.vistas,R.id.votos}) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // The parent class fills the six text views first, so the code below can
                        // read the bound idvideo and fecha text.
                        View myView = super.getView(position, convertView, parent);
                        LinearLayout laylist = (LinearLayout) myView.findViewById(R.id.layprincipal);

                        // When idemision is "16", rows whose date is the text "cero" show the name
                        // in titular alone, hiding fecha and nombre; other rows show the date and
                        // name. Both branches set all three visibilities because a recycled row
                        // keeps the state of its last use.
                        if(idemision.equals("16")){

                            TextView nombre=(TextView)myView.findViewById(R.id.nombre);
                            TextView titular=(TextView)myView.findViewById(R.id.titular);
                            TextView fecha=(TextView)myView.findViewById(R.id.fecha);

                            if(fecha.getText().toString().equals("cero")){
                                titular.setText(nombre.getText().toString());
                                fecha.setVisibility(View.GONE);
                                nombre.setVisibility(View.GONE);
                                titular.setVisibility(View.VISIBLE);
                            }else{
                                fecha.setVisibility(View.VISIBLE);
                                nombre.setVisibility(View.VISIBLE);
                                titular.setVisibility(View.GONE);
                            }

                        }

                        // Rows alternate background color by position parity, so row 0 gets the
                        // first color, row 1 the second, and so on.
                        if ( position % 2 == 0 ) {
                            laylist.setBackgroundColor(0xffffcc);

                        }else{
                            laylist.setBackgroundColor(0x59ff0000);

                        }

                        // in data saving mode, thumbnails are only loaded over wifi
                        if (ahorro>0){
                            boolean resultwifi=checkwifi();

                            if(resultwifi){

                                TextView videoid= (TextView)myView.findViewById(R.id.idvideo);
                                imagel = videoid.getText().toString();

                                novacio=imagel.length();

                                // The preview ImageView is cached in the row's tag, so a recycled
                                // row skips findViewById.
                                ImageView holder = (ImageView) myView.getTag();

                                if(holder == null) {
                                    holder = (ImageView) myView.findViewById(R.id.preview);
                                    myView.setTag(holder);
                                }

                                String posterURL = "https://img.youtube.com/vi/" + imagel + "/0.jpg";

                                Picasso.get()
                                        .load(posterURL)
                                        .into(holder);

                            }

                        }else{

                            // Same thumbnail loading as the wifi branch, done without any network
                            // check.
                            TextView videoid= (TextView)myView.findViewById(R.id.idvideo);
                            imagel = videoid.getText().toString();

                            novacio=imagel.length();

                            ImageView holder = (ImageView) myView.getTag();

                            if(holder == null) {
                                holder = (ImageView) myView.findViewById(R.id.preview);
                                myView.setTag(holder);
                            }

                            String posterURL = "https://img.youtube.com/vi/" + imagel + "/0.jpg";

                            Picasso.get()
                                    .load(posterURL)
                                    .into(holder);

                        }

                        return myView;
                    }
                };

                // The adapter is attached only after the download finished, so the list shows
                // whatever rows were parsed, possibly none.
                lvrg.setAdapter(adapter);
        }
        
    }
}
