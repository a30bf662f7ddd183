/*
 * Shows a list of horoscope signs fetched from a server, with an ad image above it. onCreate
 * starts a rotating loader, reads the stored preferences and the language string, and starts
 * SendPostRequest if a wifi or mobile connection is up. That request's onPostExecute splits the
 * reply into an ad image URL and an ad id, then starts getStudents. getStudents reads the JSON
 * list from url into studentslist, binds it to the ListView, and hides the loader. With no
 * connection at start, only a toast appears and neither request runs.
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

public class horoscopo extends AppCompatActivity {
    private String chg;
    public String obtenir,url,horario,programa,emision,idemision,quien,dia,id,idioma,foto,imgpubli,linkpubli;
    private ProgressDialog progress;
    private String clasgui = "emergencia";
    /**
     * ahorro comes from the "datos" preferences, and nointernet is raised when the ad request
     * throws; numero and contador are scratch values for splitting the ad reply.
     */
    int numero,contador,novacio,ahorro,nointernet,simenu;
    public String imagel;
    public String verifia;
    ImageButton btn1,btn2;
    Button btcall1,btcall2,btcall3;
    ImageView image,imagepubc,loader;
    private FloatingActionButton floatinicio,floatregresar,floatingclose;
    /**
     * One map per sign, with the keys quien, programa, foto and idemision, filled by getStudents
     * and read by the list adapter.
     */
    ArrayList<HashMap<String,String>> studentslist;
    private ListView lv;
    private Animation rotation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horoscopo);
        loader =(ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this,R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);
        chg = "https";
        simenu=0;
        nointernet=0;

        LinearLayout brrgeneral = (LinearLayout) findViewById(R.id.barra);
        LinearLayout seccionmp = (LinearLayout) findViewById(R.id.anuncio);

        floatregresar=(FloatingActionButton)findViewById(R.id.floatinginicio);

        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // A stored value above 0 limits list images to wifi; the default is 0 when nothing is
        // stored.
        ahorro=prefs.getInt("ahorro",0);
        idioma = getResources().getString(R.string.idioma);
        TextView codigoidioma=(findViewById(R.id.hideidioma));
        id=codigoidioma.getText().toString();

        // Built once here and read later by getStudents on its background thread.
        url=chg+"://www.jadore-montreal.com/app/rellenahoroscopo.php?idioma="+idioma;
        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listatels);

        // Wifi is tried first and mobile second; the last branch is reached whenever neither is
        // connected.
        if(checkwifi()==true){
            new SendPostRequest().execute();
        }else if(checkConection()==true){
            new SendPostRequest().execute();
        }else if(checkConection()==false){
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // Falls back to an empty string when no mail is stored, and that value is
                    // passed to MainActivity as "tocel".
                    String ausuario = prefs.getString("mail", "");
                    Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                    myIntent.putExtra("tocel", ausuario); // envias algo de informacion a la clase principal
                    startActivityForResult(myIntent, 0);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imagepubc = findViewById(R.id.imageViewmain);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // linkpubli stays null until the ad request finishes; any exception from
                    // parsing or launching is caught and printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }
    private boolean checkConection() {
        NetworkInfo[] netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        boolean tipoMovil = false;

        // Returns true if any network of type MOBILE reports connected, whatever the other
        // networks show.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) tipoMovil = true;
        }
        return tipoMovil;
    }
    private boolean checkwifi() {
        NetworkInfo[] netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        boolean tipoWifi = false;
        // Same scan as checkConection but for type WIFI; it is also called again in getView for
        // each row.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) tipoWifi = true;
        }
        return tipoWifi;
    }

    public class SendPostRequest extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {

            try {
                URL url = new URL(chg+"://www.jadore-montreal.com/app/publicidad.php");

                SharedPreferences prefs2 = getSharedPreferences("datos", Context.MODE_PRIVATE);
                String apareil = prefs2.getString("fcmRegId", "");

                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", apareil);
                // The parameters are sent form-encoded through getPostDataString, and apa is empty
                // when no fcmRegId is stored.
                postDataParams.put("identifica", "535");


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Each timeout is 15 seconds; when one expires, the catch below handles it.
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
                // A status other than 200 returns "false : <code>", and onPostExecute parses that
                // text like a normal reply.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    // The break keeps only the first line of the body.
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
                // Written on the background thread and read in onPostExecute, which AsyncTask runs
                // after doInBackground ends.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        protected void onPostExecute(String result) {
            numero=0;
            contador=0;
            // nointernet is set only by the exception branch of doInBackground. The horoscope list
            // loads by its own request either way. On failure, result is the "Exception: ..."
            // text, and the parsing below still runs on it.
            if(nointernet>0){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            new getStudents().execute();
            // the last whitespace separates the image URL from the ad id
            for(int i=0;i < result.length(); i++) {
                // Each character is trimmed on its own, so spaces, tabs and other whitespace all
                // count as separators.
                verifia = result.substring(i,(i + 1));
                verifia=verifia.trim();
                if (verifia.isEmpty()){
                    numero=i;
                }
                contador=contador+1;
            }
            imgpubli= result.substring(0,numero);
            imgpubli=imgpubli.replace("http://",chg+"://");

            // When numero is 0 because there was no whitespace, this takes every character except
            // the first; an empty reply gives an empty id.
            linkpubli= numero < contador ? result.substring( (numero + 1), contador) : "";
            // This is the link the ad image opens, with the trimmed id as noreg.
            linkpubli=chg+"://www.jadore-montreal.com/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image=findViewById(R.id.imageViewmain);
            // An empty image URL skips loading and leaves the ImageView as it was.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli)
                        .into(image);
            }



        }


    }
    /**
     * Builds an application/x-www-form-urlencoded body from the JSON keys, in the JSONObject's
     * iteration order. Example: {"a":"x y","b":"1"} gives "a=x+y&b=1". Values are converted with
     * toString before encoding.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // Puts "&" between pairs only, so there is no leading or trailing separator.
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

        }
        @Override
        protected Void doInBackground(Void... params) {
            HTTP_Handler httpHandler = new HTTP_Handler();
            // A null reply is treated as a failed fetch in the else branch below.
            String jsonstr = httpHandler.makeHTTPCall(url);

            if(jsonstr != null){
                try{
                    JSONObject jsonObject = new JSONObject(jsonstr);
                    // The reply must be an object with a "studentsinfo" array. A missing key in
                    // any entry throws JSONException and ends the loop, while rows added before it
                    // stay in the list.
                    JSONArray students = jsonObject.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++){
                        JSONObject c = students.getJSONObject(i);
                        quien = c.getString("signo");
                        String desde  = c.getString("de");
                        programa  = c.getString("hasta");

                        // Example: de "21 mar" and hasta "19 abr" give "21 mar - 19 abr".
                        programa = desde + " - "+ programa;
                        foto = c.getString("foto");
                        idemision  = c.getString("id");

                        HashMap<String,String> student = new HashMap<>();

                        student.put("quien",quien);
                        student.put("programa",programa);
                        student.put("foto",foto);
                        student.put("idemision", idemision);

                        studentslist.add(student);
                    }
                } catch(final JSONException e){
                    Log.e(clasgui,"Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, so they are posted from this
                    // background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();

                        }
                    });

                }

            } else{
                Log.e(clasgui,"Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check internet connection!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Binds each map to the row layout. The photo path goes into the fototxt TextView, and
            // getView reads it back from there.
            SimpleAdapter adapter = new SimpleAdapter(
                    horoscopo.this, studentslist,
                    R.layout.bucket_horoscopo,
                    new String[]{"quien","programa","idemision","foto" },
                    new int[]{R.id.quien,R.id.programa,R.id.idemision,R.id.fototxt}
            ){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView rutaFoto = (TextView) view.findViewById(R.id.fototxt);
                    // The text is read after super.getView has bound this row, so it belongs to
                    // this position.
                    imagel = rutaFoto.getText().toString();

                    novacio=imagel.length();
                    // An empty photo path skips image loading for this row.
                    if(novacio < 1){

                    }else{
                        // The tag caches the row's ImageView so recycled rows skip findViewById.
                        ImageView imageView=(ImageView)view.getTag();
                        if(null==imageView){
                            imageView=(ImageView)view.findViewById(R.id.img_profile2);
                            view.setTag(imageView);
                        }
                        imagel=imagel.replace("http://",chg+"://");
                        // in data-saving mode images load only over wifi
                        if(ahorro > 0){
                            if(checkwifi()==true){
                                Picasso.get().load(imagel).into(imageView);
                            }
                        }else {
                            Picasso.get().load(imagel).into(imageView);
                        }
                    }

                    return view;
                }
            };
            lv.setAdapter(adapter);
            //NAVEGAR A reshorozcopo
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id){
                    // Child indices count only the visible rows, so the position is offset by the
                    // first visible one. Example: position 7 with first visible 5 gives child 2.
                    // The id is then read from that row's hidden idemision view.
                    View fila = parent.getChildAt(position - ((ListView) parent).getFirstVisiblePosition());
                    TextView newid = (TextView)fila.findViewById(R.id.idemision);
                    String newidtxt = newid.getText().toString();
                    Intent home = new Intent(getApplicationContext(), reshorozcopo.class); // se crea un intent para iniciar otra clase
                    home.putExtra("newid", newidtxt);
                    startActivity(home);
                }
            });
            // The loader is hidden only here, once the list has been bound.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }
}
