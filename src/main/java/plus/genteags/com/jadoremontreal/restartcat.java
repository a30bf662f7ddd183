/*
 * Shows one category screen with its title, its image, an ad banner and a list of entries that the
 * server returns for it. onCreate reads the category extras and builds the list URL. If Wi-Fi or
 * mobile data is connected, it starts SendPostRequest. That task's result is split into a banner
 * image and a click link; only when it threw no exception does it start getStudents. getStudents
 * fills studentslist off the UI thread, binds it to the ListView, and makes each row open artista
 * with the row's id. The two tasks share the activity's fields, so url and imgcat must be set
 * before either runs.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

public class restartcat extends AppCompatActivity{
    /**
     * nointernet is set to 1 only when SendPostRequest throws, and nothing in this class sets it
     * back to 0. numero and contador hold the split positions used when parsing the ad response.
     */
    public int nointernet,numero,contador;
    /**
     * url is built once in onCreate and read later by getStudents. imgpubli and linkpubli come
     * from the ad response. imagel is overwritten for each list row as it is drawn.
     */
    public String idioma,nomcat,idg,idcat,glon,glat,lon,lat,chg,verifi,url,imgpubli,linkpubli,imgcat,imagel;
    private String obtenir;
    private Animation rotation;
    ImageButton btn1,btn2,btn3;
    private ListView lv;
    private ProgressDialog progress;
    private String clasgui="puntos";
    /**
     * Filled on a background thread in getStudents.doInBackground, and read by the adapter only
     * after that task's onPostExecute runs.
     */
    ArrayList<HashMap<String, String>> studentslist; //listado de la primera clase
    ImageView loader,image,imagepubc,imgcatimg;
    TextView txtcat;
    private FloatingActionButton floatregresar,floatmenu;
    Button cherch;
    int novacio,ahorro,simenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restartcat);
        //****************************loader animation**********************
        loader = (ImageView) findViewById(R.id.loader);
        // setFillAfter keeps the last rotated frame; the spinner is stopped and hidden only at the
        // end of getStudents.onPostExecute.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);
        // Every API level gets https; every URL built in this class takes its scheme from chg.
        chg = "https";
        //**********recibe variables*********************
        Resources rs = getResources();
        obtenir =rs.getString(R.string.obtenerdatos);
        idioma =rs.getString(R.string.idioma);
        nointernet=0;
       //***recibir parametros
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, nomcat, idcat, imgcat and url all stay null. With idioma "fr" and newid
        // "12", url ends in rellenacatartres.php?idioma=fr&cat=12.
        if (bundle != null) {
            nomcat = (String) bundle.get("nomcat");
            idcat= (String) bundle.get("newid");
            imgcat= (String) bundle.get("img");
            url =chg+"://www.appportal.example/app/rellenacatartres.php?idioma="+idioma+"&cat="+idcat;
        }
        //*******LAYOUT*********************
        simenu=0;
        imgcatimg = (ImageView) findViewById(R.id.imgcat);
        // ****TEXTOS***
        txtcat=(TextView) findViewById(R.id.titulocat);
        txtcat.setText(nomcat);
        floatregresar=(FloatingActionButton) findViewById(R.id.floatingback);
        floatmenu=(FloatingActionButton) findViewById(R.id.floatinginicio);

        SharedPreferences pref = getSharedPreferences("datos", MODE_PRIVATE);
        ahorro = pref.getInt("ahorro", 0);
        studentslist = new ArrayList<>();
        lv = (ListView)findViewById(R.id.listpuntos);

        //************VALIDAR CONEXION A INTERNET
        if (checkwifi() == true) {
            new SendPostRequest().execute();
        } else if (checkConection() == true) {
            new SendPostRequest().execute();
        } else if (checkConection() == false) {
            Resources res = getResources();
            String algomal= res.getString(R.string.algomal);
            Toast.makeText(this,algomal, Toast.LENGTH_LONG).show();
        }
        //****************ACCIÓN 1 AL HACER CLICK SOBRE EL ANUNCIO**************************************
        //************************ CLICK A LA IMAGEN SUPERIOR DE ANUNCIO*******************************
        imagepubc = (ImageView)findViewById(R.id.imageViewgp);
        // linkpubli stays null until SendPostRequest has finished; any exception from parsing or
        // starting the viewer is caught and printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        //******************btn regreso*************************************
        floatregresar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                try
                {
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
        //*****************btn menu**************************************************************************************
        floatmenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                try
                {
                    SharedPreferences pref = getSharedPreferences("datos", MODE_PRIVATE);
                    // An empty string is sent when no mail has been stored.
                    String mail = pref.getString("mail", "");
                    Intent intent= new Intent(getApplicationContext(),MainActivity.class);
                    intent.putExtra("tocel", mail);
                    startActivityForResult(intent, 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    } //**********************ONCREATE
    //***************************validar conexion**********************************************************************************
    private boolean checkConection() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isConnected = true;
        }
        return isConnected;
    }
    //**************************************************************************************************************
    private boolean checkwifi() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    isConnected = true;
        }
        return isConnected;
    }
    //**************************************************************************************************************
    //************ segunda clase de POST de datos***************************
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        protected void onPreExecute(){}

        protected String doInBackground(String... arg0) {

            try{

                Resources rs = getResources();
                String idioma=rs.getString(R.string.idioma);
                //****************************************************
                URL url = new URL(chg+"://www.appportal.example/app/publicidad.php"); //le dice a que URL el post va dirigido
                SharedPreferences pref = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // An empty string is posted as "apa" when no token has been saved.
                String regId = pref.getString("fcmRegId","");
                JSONObject postDataParams = new JSONObject(); //***creamos un objeto JOSN
                postDataParams.put("idioma",idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", regId);
                postDataParams.put("identifica", "538");
                // Both timeouts are 15 seconds, so a stalled server ends in the exception branch.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);  //***segundos que escuchara
                conn.setConnectTimeout(15000 /* milliseconds */); //***segundos que intentara conectar
                conn.setRequestMethod("POST");  //***Metodo utilizado
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is the form-encoded string built by getPostDataString, for example
                // idioma=fr&email=&apa=...&identifica=538.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                // Reading the code sends the request and waits for the reply status.
                int responseCode=conn.getResponseCode();

                // A status other than 200, for example "false : 404", leaves nointernet at 0, so
                // the list still loads.
                if(responseCode==HttpURLConnection.HTTP_OK){
                    BufferedReader in=new BufferedReader( new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // only the first line of the response is used
                    String line=in.readLine();
                    if(line != null) {
                        sb.append(line);}
                    in.close();
                    return sb.toString();
                }
                else {return new String("false : "+responseCode);}
            }
            catch(Exception e){
                // This is written on the worker thread and read in onPostExecute on the UI thread.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String result) {
            // The split positions are reset so that each result is parsed from scratch.
            numero=0;
            contador=0;
            if (nointernet > 0) {
                Resources res = getResources();
                String algomal= res.getString(R.string.algomal);
                Toast.makeText(getApplicationContext(), algomal, Toast.LENGTH_LONG).show();
            } else {

                new getStudents().execute();
            }
            //****************************************************************CINTE LA URL DE LA IMAGEN ESTATICA
            for (int i = 0; i < result.length(); i++) {
                verifi = result.substring(i, i + 1);
                verifi = verifi.trim();
                if (verifi.isEmpty()) {
                   numero = i;
                }
                contador++;
            }
            imgpubli = result.substring(0, numero);
            // An http:// address takes the chosen scheme; an https one stays as it is.
            imgpubli= imgpubli.replace("http://",chg+"://");
            linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";
            //**************hace tracking**********
            linkpubli=chg+"://www.appportal.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image = (ImageView) findViewById(R.id.imageViewgp);
            // The banner is loaded only when an image address was found.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).fit().centerCrop().into(image);
            }
            // imgcat comes from the "img" extra read in onCreate.
            Picasso.get().load(imgcat).fit().centerCrop().into(imgcatimg);
       }
    }
/**
 * Each key and value is URL-encoded in UTF-8 and joined as key=value with "&" between pairs; the
 * first flag keeps a leading "&" out. {idioma:"fr", email:""} gives "idioma=fr&email=", and an
 * empty object gives "".
 */
public String getPostDataString(JSONObject params) throws Exception { //cambia el link a un formato adecuado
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
    return result.toString();}
    //******************************************************************************************************************************************
    //************ primera clase de POST de datos*******************************************************************************************
    //******************************************************************************************************************************************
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
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo"); //carga los datos del mapa en un array
                    // looping through All Students, crea un ARRAY INTERACTIVO
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String idp=c.getString("idart");
                        String nombre = c.getString("nomart");
                        // Because this always starts with the scheme prefix, the hidden nomimg
                        // text is never empty for these rows.
                        String imgfamoso=chg+"://www.appportal.example/artistas/perfil/"+c.getString("imgart");

                        //**** el objeto ARRAY INTERACTIVO se procesa en el "HASH"
                        HashMap<String, String> student = new HashMap<>();

                        // adding each child node to HashMap key => value carga los key al ARRAY y los asocia con la información
                        student.put("id", idp);
                        student.put("nombre", nombre);
                        student.put("imgfamoso", imgfamoso);

                        // adding student de este estudiante al studentslist
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, but doInBackground runs on a worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Couldn't get json from server. Check internet connection!",Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //**********************genera la salida en la lista***********************************************
            // from and to are matched by position: "nombre" goes to nombrep, "id" to idp, and the
            // image URL to the hidden nomimg text.
            String[] from = { "nombre","id","imgfamoso"};
            int[] to = { R.id.nombrep,R.id.idp,R.id.nomimg};
            // SimpleAdapter copies each map's values into the row text views named in from and to.
            SimpleAdapter adapter = new SimpleAdapter(
                    restartcat.this, studentslist,R.layout.bucketcatartres, from, to){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    // alternate row backgrounds
                    if (position % 2 == 0) {
                        view.setBackgroundColor(0xffffcc);
                    } else {
                        view.setBackgroundColor(Color.WHITE);
                    }
                    TextView imagen = (TextView) view.findViewById(R.id.nomimg);
                    // The image address is read back from the hidden text view that the adapter
                    // just filled.
                    imagel = imagen.getText().toString();
                    novacio=imagel.length();
                    if (novacio >= 1){
                        // the row's ImageView is cached in the view tag
                        ImageView imagencell = (ImageView) view.getTag();
                        if (imagencell == null) {
                            imagencell = (ImageView) view.findViewById(R.id.imgcat);
                            view.setTag(imagencell);
                        }
                        // Picasso loads the row image in the background and puts it into that
                        // row's image view.
                        Picasso.get().load(imagel).into(imagencell);
                    }
                    return view;
                }
            };
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> lv, View v, int position, long id)
                {
                    // getChildAt counts only visible children, so the first visible position is
                    // subtracted. Tapping position 12 while 10 is first visible reads child 2.
                    int firstListItemPosition = ((ListView) lv).getFirstVisiblePosition();
                    View vw = lv.getChildAt(position - firstListItemPosition);
                    TextView textid=(TextView) vw.findViewById(R.id.idp);
                    String idc=textid.getText().toString();
                    Intent artistas= new Intent(getApplicationContext(),artista.class);
                    // The id is passed under "newid", the same key this activity reads from its
                    // own extras.
                    artistas.putExtra("newid",idc);
                    startActivity(artistas);
                }
            });
            // This is the only place where the spinner stops. It runs after the list is bound,
            // even when the list is empty.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    } //***************************************************************

}
