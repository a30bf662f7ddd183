/*
 * Shows a screen with a list of workshops loaded as JSON, an advertising banner, and a slide-in
 * menu whose entry changes with the user's ad status. Startup chains three background tasks:
 * SendPostRequest posts for the banner, its onPostExecute starts getStudents to fill the list, and
 * getStudents' onPostExecute starts getcat, which reads the ad status, shows either myanuncio or
 * add, and stops the loading spinner. The tasks share their results through activity fields such
 * as url, urlc, studentslist, nooferta and estado rather than through return values. Returning
 * from any activity started for a result hides both ad entries and runs getcat again, so the menu
 * follows any change made there.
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

public class comunidad extends AppCompatActivity {

    /**
     * Used as the Log tag by getStudents and getcat.
     */
    private String clasgui = "puntos"; // Etiqueta para los logs
    private ProgressDialog progress;
    private ListView lv;
    /**
     * Both fields are overwritten on every getView call, so after drawing they hold only the
     * values of the last row bound.
     */
    public String  stringt1,imagel; //Variables con el fin de controlar que existant las tags.
    Animation animTranslate,animTranslateout;
    /**
     * verifi holds one trimmed character at a time while SendPostRequest.onPostExecute scans the
     * banner response.
     */
    public String url,verifi,idioma; //url es la variable de la cual depende el contenido del list view.
    /**
     * Both are set only in SendPostRequest.onPostExecute. Until then linkpubli is null, and a
     * banner click goes to the catch block in its listener.
     */
    public  String imgpubli,linkpubli;
    private String obtenir;
    ImageView image,imagepubc;
    /**
     * numero ends as the index of the last whitespace character in the banner response, and
     * contador ends as the response length.
     */
    public int numero,contador;
    /**
     * Length of the image URL text of the row being drawn; getView loads an image only when it is
     * at least 1.
     */
    public int novacio;
    Button cherch;
    private String usuario;
    /**
     * These int fields start at 0, so if getcat never gets a status, nooferta stays 0 and
     * onPostExecute shows the add entry.
     */
    int  ahorro,nooferta,estado,simenu; // nooferta lo es ha sabiendas si el usuario tiene anuncio activo
    public String urlc; // urlc es para obtener datos correspondientes al estado del anuncio por tanto la opcion  a poner .
    public int nointernet; //Contador ha sabiendas si existe internet
    public  String chg; // Esquema (https) usado en las urls del servidor.
    public String idg,lat,glat,lon,glon;
    ImageView loader;
    Animation rotation;
    ArrayList<HashMap<String, String>> studentslist,studenlistm;// lista de los talleres que se muestran.
    private FloatingActionButton btnfloatinicio, floatingajustes,floatingusuario,floatinginfo;
    ImageButton btn1;


    private LinearLayout myanuncio, add;// boton para ir a mostrar la oferta. Y en caso contrario ir add oferta

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comunidad);

        // chg must be set before any URL below is built, because every server URL starts with it.
        chg="https";
        obtenir=getResources().getString(R.string.obtenerdatos);
        idioma=getResources().getString(R.string.idioma);
        nointernet=0; // Valor que indica ha saber si exite o no internet en caso contrario el valor ira puntuando con un numero superior a 0
        // getStudents reads this field when it runs, so a different value must be assigned before
        // that task starts.
        url=chg+"://www.portal-host.example/app/rellenataller.php?idioma="+idioma; // url inicial al program de php obtener contenido.

        animTranslate= AnimationUtils.loadAnimation(this,R.anim.translate);
        animTranslateout= AnimationUtils.loadAnimation(this,R.anim.translateout);
        simenu=0;

        // Donde son cojidas en cuenta cada objeto del activity atraves de nuestra  clase R y procedidos para su manipulacion con java.
        LinearLayout lay = (LinearLayout)findViewById(R.id.barra);
        LinearLayout anuncio=(LinearLayout)findViewById(R.id.anuncio);
        LinearLayout menu=(LinearLayout)findViewById(R.id.menu);
        LinearLayout laymy=(LinearLayout)findViewById(R.id.laymy);
        myanuncio=(LinearLayout)findViewById(R.id.myanuncio);
        add=(LinearLayout)findViewById(R.id.addanuncio);
        LinearLayout layexpo=(LinearLayout)findViewById(R.id.layexpo);
        btnfloatinicio= (FloatingActionButton) findViewById(R.id.floatingperirinicio);
        floatingajustes= (FloatingActionButton) findViewById(R.id.floatingActionButton12);
        floatingusuario= (FloatingActionButton) findViewById(R.id.floatingmnuusuario);
        floatinginfo= (FloatingActionButton) findViewById(R.id.floatinginfor);
        btn1=(ImageButton)findViewById(R.id.imageButton4);

        loader=(ImageView)findViewById(R.id.loader) ;
        // The spinner runs until getcat.onPostExecute clears it; setFillAfter keeps the last
        // rotation frame in place while the animation is active.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        //Obtenemos los datos guardados del usuario.
        SharedPreferences prefs = getSharedPreferences("datos", MODE_PRIVATE);
        ahorro = prefs.getInt("ahorro", 0);
        // usuario is empty when "qui" was never stored, and it becomes the query value of urlc on
        // the next line.
        usuario=prefs.getString("qui", "");

        //Intanciamos el studentslist la lista totalmente vacia antes de empezar a a desebolsar dicha array.
        studentslist=new ArrayList<>();
        urlc=chg+"://www.portal-host.example/app/getusuarioanuncio.php?idioma="+usuario;
        lv=(ListView)findViewById(R.id.listpuntos);

        //Al iniciar actividad despues usa dos soluciones ha carga los metodo internet o casos contrario error
        if (checkwifi()) {  new SendPostRequest().execute();} else {if (checkConection()) { new SendPostRequest().execute();} else if (!checkConection()) {
            Toast.makeText(this,getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();}}

        imagepubc = (ImageView) findViewById(R.id.imageViewgp);
        // Opens linkpubli with ACTION_VIEW. Before the banner task finishes, or if no app handles
        // the link, the exception is caught and printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                }catch (Exception e) {
                    e.printStackTrace();}}});

        btnfloatinicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the "mail" preference, empty if unset, and passes it to MainActivity as
                // the "tocel" extra.
                try {SharedPreferences prefs = getSharedPreferences("datos", MODE_PRIVATE);
                    String tocel = prefs.getString("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel",tocel);
                    startActivityForResult(intent, 0);
                }catch (Exception e) {
                    e.printStackTrace();}}});


        // Shown only when getcat finds nooferta above 0; on return, onActivityResult hides it and
        // runs getcat again.
        myanuncio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The menu is hidden before leaving so it is closed when this screen comes back;
                // the same step appears in the other menu entries.
                try {menu.setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), plus.genteags.com.jadoremontreal.myanuncio.class);
                    startActivityForResult(intent, 0);
                }catch (Exception e) {
                    e.printStackTrace();}}});


        laymy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {menu.setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), plus.genteags.com.jadoremontreal.usuariosmas.class);
                    startActivityForResult(intent, 0);
                }catch (Exception e) {
                    e.printStackTrace();}}});

        layexpo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {menu.setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), plus.genteags.com.jadoremontreal.tutorialimg.class);
                    intent.putExtra("newid","1");
                    startActivityForResult(intent, 0);
                }catch (Exception e) {
                    e.printStackTrace();}}});


        // Shown only when getcat finds nooferta at 0 or below.
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {menu.setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), addanuncio.class);
                    intent.putExtra("newid", "1");
                    startActivityForResult(intent, 0);
                }catch (Exception e) {
                    e.printStackTrace();}}});


        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Visibility is checked before animating so the slide direction matches the
                    // change; floatingajustes below repeats the same toggle.
                    if (menu.getVisibility() == View.VISIBLE){
                        menu.startAnimation(animTranslateout);
                        menu.setVisibility(View.GONE);
                    } else {
                        menu.startAnimation(animTranslate);
                        menu.setVisibility(View.VISIBLE);}}catch (Exception e) {
                    e.printStackTrace();}}});

        floatingajustes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (menu.getVisibility() == View.VISIBLE){
                        menu.startAnimation(animTranslateout);
                        menu.setVisibility(View.GONE);}else{
                        menu.startAnimation(animTranslate);
                        menu.setVisibility(View.VISIBLE);}}catch (Exception e) {
                    e.printStackTrace();}}});
    }

    /**
     * Request and result codes are ignored, so this runs after every activity started with
     * startActivityForResult from this screen.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both entries are hidden first because getcat.onPostExecute only makes one of them
        // visible and never hides the other.
        myanuncio.setVisibility(View.GONE); add.setVisibility(View.GONE);
        new getcat().execute();
    }

    /**
     * Returns true if any network with type name "MOBILE" (case ignored) reports connected; it
     * returns false when the array is empty.
     */
    private boolean checkConection() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
        boolean isMobileAvailable = false;
        for (NetworkInfo netInfo : networkInfo) {if
        (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
            if (netInfo.isConnected())
                isMobileAvailable = true;
        }
        return isMobileAvailable;
    }

    /**
     * Same scan as checkConection, but for networks with type name "WIFI".
     */
    private boolean checkwifi() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
        boolean isWifiAvail = false;
        for (NetworkInfo netInfo : networkInfo) {if
        (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
            if (netInfo.isConnected())
                isWifiAvail = true;
        }
        return isWifiAvail;
    }


    /**
     * Builds a form-encoded body from every key of params in the order keys() returns them. For
     * example, {"idioma":"fr","email":""} gives "idioma=fr&email=", and an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){
            String key= itr.next();
            Object value = params.get(key);

            // The flag puts "&" before each pair except the first, so the result has no leading or
            // trailing separator.
            if (first)
                first = false;
            else

                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Non-string values are turned to text with toString before encoding; URLEncoder
            // writes a space as "+".
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }


    /**********************************************************************************************************************************************************************************************
     * Clase para obtener por php la imagen y el enlace de la publicidad que se muestra en la actividad.
     * *********************************************************************************************************************************************************************************************
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        @Override protected void onPreExecute() {}

        @Override protected String doInBackground(String... arg0) {
            try {
                //url del programa de php que devuelve la publicidad.
                String idioma=getResources().getString(R.string.idioma);
                // This local idioma hides the field but reads the same string resource.
                URL url = new URL(chg+"://www.portal-host.example/app/publicidad.php");
                //creamos un menseje a la url de php
                SharedPreferences prefs = getSharedPreferences("datos", MODE_PRIVATE);
                String fcmRegId = prefs.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                // fcmRegId is sent as an empty string when it was never stored in preferences.
                postDataParams.put("apa", fcmRegId);
                postDataParams.put("identifica", "558");
                Log.e("params",postDataParams.toString());
                //Inicio de menseje
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both connecting and reading give up after 15 seconds, and the timeout exception
                // lands in the catch block below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Writing to the output stream sends the form body in UTF-8; the writer is flushed
                // and closed before the response is read.
                OutputStream os = conn.getOutputStream(); // aqui enviamos los parametros a la url.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                // getResponseCode waits for the server's reply to the request body written above.
                int responseCode=conn.getResponseCode();
                //Obtenemos la contestacion de la url de php (solo la primera linea)
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    // Only the first line of the body is kept, so any further lines are dropped.
                    if((line = in.readLine()) != null) sb.append(line);
                    in.close();
                    // A non-200 reply returns "false : " plus the code, and onPostExecute parses
                    // that text like banner data.
                    return sb.toString();} else {return new String("false : "+responseCode);}}
            catch(Exception e){nointernet=1; return new String("Exception: " + e.getMessage());}}

        @Override public void onPostExecute(String result) {
            // Both counters are reset because they are fields and keep their values between runs.
            numero=0; contador=0;
            // nointernet is set to 1 only when doInBackground throws, and nothing here sets it
            // back to 0. The list loads by its own request either way.
            if (nointernet>0){Toast.makeText(getApplicationContext(),getResources().getString(R.string.algomal),Toast.LENGTH_LONG).show();}
            // The list is requested whatever the banner result was, so the list and the ad status
            // still load when the banner request fails.
            new getStudents().execute();

            //La respuesta trae la imagen y el enlace separados por el ultimo espacio.
            for (int i=0;i < result.length();i++){
                verifi=result.substring(i,i+1);  verifi=verifi.trim();
                if (verifi.isEmpty()) { numero=i;}
                contador++;}
            imgpubli=result.substring(0,numero);
            // The guard avoids substring(numero+1, contador) with a start past the end when numero
            // equals contador, as with an empty response.
            linkpubli=numero<contador ? result.substring(numero+1,contador) : "";
            // The trimmed link part is sent as the noreg value of a server URL, and that URL is
            // what the banner click opens.
            linkpubli=chg+"://www.portal-host.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";

            image = (ImageView) findViewById(R.id.imageViewgp);
            // With an empty image part Picasso is not called, and the ImageView keeps what it
            // showed before.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).fit().centerCrop().into(image);
            }
        }
    }

    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override protected void onPreExecute() {super.onPreExecute();}
        @Override protected Void doInBackground(Void... arg0) {

            // A null reply from makeHTTPCall takes the else branch below, and then the list stays
            // empty.
            HTTP_Handler httpHandler = new HTTP_Handler(); String jsonStr = httpHandler.makeHTTPCall(url);
            Log.e(clasgui, "Response from URL: " + jsonStr);
            // Each entry needs all thirteen keys: getString throws JSONException on a missing one,
            // which ends the loop, while rows already added stay in the list.
            if (jsonStr != null) {try{ JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray studentsinfoo = jsonObj.getJSONArray("studentsinfo");
                for (int i =0;i < studentsinfoo.length(); i++){JSONObject c = studentsinfoo.getJSONObject(i);
                    String id= c.getString("id");
                    // The file name is prefixed with the server image path, so img is never empty,
                    // even when the JSON value is.
                    String img = chg + "://www.portal-host.example/imgtalleres/" + c.getString("img");
                    String titulo= c.getString("titulo");
                    String descripcion= c.getString("descripcion");
                    String ponente= c.getString("ponente");
                    String especial= c.getString("especial");
                    String t1= c.getString("t1");
                    String t2= c.getString("t2");
                    String t3= c.getString("t3");
                    String t4= c.getString("t4");
                    String t5= c.getString("t5");
                    String t6= c.getString("t6");
                    String fecha= c.getString("fecha");
                    // These keys must match the from array given to SimpleAdapter in
                    // onPostExecute, or the matching views stay unbound.
                    HashMap<String, String> Students = new HashMap<>();
                    Students.put("id",id); Students.put("img", img);  Students.put("titulo", titulo);
                    Students.put("descripcion", descripcion);  Students.put("ponente", ponente);
                    Students.put("especial", especial);  Students.put("t1", t1);
                    Students.put("t2", t2);  Students.put("t3", t3);
                    Students.put("t4", t4);  Students.put("t5", t5);
                    Students.put("t6", t6);  Students.put("fecha", fecha);
                    studentslist.add(Students);
                }
            } catch (final JSONException e) {
                Log.e(clasgui, "Json parsing error: " + e.getMessage());
                // The toast is posted with runOnUiThread because doInBackground runs off the main
                // thread.
                runOnUiThread(new Runnable() {@Override public void run() {Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(),Toast.LENGTH_LONG) .show();}});}

        }
        else { Log.e(clasgui, "Couldn't get json from server.");

            runOnUiThread(new Runnable() { @Override public void run() {
                Toast.makeText(getApplicationContext(),"Couldn't get json from server. Check internet connection!",
                        Toast.LENGTH_LONG).show(); }});}
        return null;}

        @Override protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // SimpleAdapter binds by position: the i-th key fills the i-th view id, so the image
            // URL lands as text in nomimg, and getView reads it back from there.
            ListAdapter adapter = new SimpleAdapter(comunidad.this, studentslist,
                    R.layout.bucketaller, new String[]{"id", "img", "titulo", "descripcion","ponente","especial","t1","t2","t3","t4","t5","t6","fecha"},
                    new int[]{R.id.idp, R.id.nomimg, R.id.nombrep,R.id.descripcion,R.id.ponente,R.id.puesto,R.id.btag1,R.id.btag2,R.id.btag3,R.id.btag4,R.id.btag5,R.id.btag6,R.id.fecha}) {

                @Override public View getView(int position, View convertView, ViewGroup parent) {

                    // super.getView binds all the texts first; the code below then reads the bound
                    // values back from the row.
                    View rowView = super.getView(position, convertView, parent);
                    TextView mytext = (TextView) rowView.findViewById(R.id.nomimg);
                    imagel = mytext.getText().toString(); novacio=imagel.length();
                    // Rows built by getStudents always have a prefixed URL, so this check passes
                    // for them.
                    if (novacio  >= 1) { ImageView imagenfila = (ImageView) rowView.getTag();
                        // The ImageView is stored as the row's tag, so a recycled row skips the
                        // findViewById lookup.
                        if (imagenfila == null) { imagenfila = (ImageView) rowView.findViewById(R.id.imgcat);
                            rowView.setTag(imagenfila); }
                        Picasso.get().load(imagel).into(imagenfila);
                    }

                    // Visibility is set in both branches because rows are reused through
                    // convertView, and a tag hidden in one row would otherwise stay hidden in the
                    // next. The same check repeats for all six tags.
                    Button  btan1 = (Button) rowView.findViewById(R.id.btag1);
                    stringt1 = btan1.getText().toString();
                    if (stringt1.equals("")) { btan1.setVisibility(View.GONE);} else { btan1.setVisibility(View.VISIBLE);}

                    Button  btan = (Button) rowView.findViewById(R.id.btag2);
                    stringt1 = btan.getText().toString();
                    if (stringt1.equals("")) { btan.setVisibility(View.GONE);} else { btan.setVisibility(View.VISIBLE);}

                    Button  btan3 = (Button) rowView.findViewById(R.id.btag3);
                    stringt1 = btan3.getText().toString();
                    if (stringt1.equals("")) { btan3.setVisibility(View.GONE);} else { btan3.setVisibility(View.VISIBLE);}

                    Button  btan4 = (Button) rowView.findViewById(R.id.btag4);
                    stringt1 = btan4.getText().toString();
                    if (stringt1.equals("")) { btan4.setVisibility(View.GONE);} else { btan4.setVisibility(View.VISIBLE);}

                    Button  btan5 = (Button) rowView.findViewById(R.id.btag5);
                    stringt1 = btan5.getText().toString();
                    if (stringt1.equals("")) { btan5.setVisibility(View.GONE);} else { btan5.setVisibility(View.VISIBLE);}

                    Button  btan6 = (Button) rowView.findViewById(R.id.btag6);
                    stringt1 = btan6.getText().toString();
                    if (stringt1.equals("")) { btan6.setVisibility(View.GONE);} else { btan6.setVisibility(View.VISIBLE);}

                    return rowView;}};
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getChildAt takes an index among the visible children, so the first visible
                    // position is subtracted; the workshop id is read from the row's idp text.
                    TextView textid = (TextView)parent.getChildAt(position - ((ListView) parent).getFirstVisiblePosition()).findViewById(R.id.idp);
                    String newid=textid.getText().toString();
                    // Opens restaller with the row id as the "newid" extra.
                    Intent intent = new Intent(getApplicationContext(), restaller.class);
                    intent.putExtra("newid",newid);
                    startActivity(intent);
                }
            });
            //Tambien sabemos los posibles ofertas del usuario.
            new getcat().execute();

        }}

    public class getcat extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            HTTP_Handler httpHandler = new HTTP_Handler();
            // urlc is built in onCreate from the saved "qui" preference.
            String jsonStr = httpHandler.makeHTTPCall(urlc);
            Log.e(clasgui, "Response from URL: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray studentsinfoo = jsonObj.getJSONArray("studentsinfo");
                    // Each element overwrites nooferta and estado, so only the last element
                    // counts. Integer.parseInt throws NumberFormatException on empty or non-numeric
                    // text, which this catch block takes like a parsing error.
                    for (int i =0;i < studentsinfoo.length(); i++){
                        JSONObject c = studentsinfoo.getJSONObject(i);
                        nooferta =Integer.parseInt(c.getString("hayoferta"));
                        estado= Integer.parseInt(c.getString("estado"));
                    }
                } catch (final JSONException | NumberFormatException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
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

            // Example: nooferta=1 and estado=1 makes myanuncio visible with an opaque yellow
            // background. Estado 0 or below gives green, and 2 or more gives red, as ARGB colours.
            if (nooferta >0){
                myanuncio.setVisibility(View.VISIBLE);
                if (estado<1){ myanuncio.setBackgroundColor(0xFF00FF00);}
                else if(estado<2){myanuncio.setBackgroundColor(0xFFFFFF00);}
                else{myanuncio.setBackgroundColor(0xFFFF0000);}

            } else{add.setVisibility(View.VISIBLE);}

            // This is the only place the spinner stops, so it keeps turning if getcat never runs.
            loader.clearAnimation(); loader.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {}
    }

}
