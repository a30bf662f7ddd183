/*
 * Shows one broadcast's statistics as a list, with an advertising banner above it and floating
 * buttons that open other screens. onCreate reads the "iduser" extra into numapp and builds the
 * list URL from it. When Wi-Fi or mobile data is connected, it starts SendPostRequest, which posts
 * to the ad endpoint. That task's onPostExecute then starts getStudents and splits the ad reply
 * into an image address and a click link. getStudents fetches the list JSON off the UI thread into
 * studentslist and binds it to the ListView, so the list request only ever runs after the ad
 * request has finished.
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

public class Programatv extends AppCompatActivity {
    private FloatingActionButton floatRegresar,  floatbanner, floatesta, floatcalend, floatchat, floatpdf, floatmenu,floatinicio;
    private Button btcall1,btcall2,btcall3,iravideo;

    private ListView lv;                                            //Lista de estudiantes

    // link de nuestro json
    public String url,chg,noventa,treinta,sesenta,siempre,hoy,han,nan,tan,san,sian,nio,
            obtenir;

    /**
     * nointernet stays 0 until the ad request throws; novacio holds the length of the current
     * row's image file name in getView.
     */
    int nointernet, novacio, simenu;
    ImageView image,imagepubc,imgClick;
    public String verifia,imgpubli,linkpubli,idioma;
    private ProgressDialog progress;
    ArrayList<HashMap<String, String>> studentslist;
    private String clasgui = "emergencia";
    public String quien, programa, foto,siio,sio,hio,tio,id;
    /**
     * numero and contador are scratch values for splitting the ad reply: the index of its last
     * whitespace character and its length.
     */
    int numero, contador,ahorro;
    public String imagel,numapp;
    TextView titulovideo;
    ImageButton btnclose,btn1,btn2;
    LinearLayout laysivideos,laymenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programatv);

        // This scheme is put in front of every server address built here, and the banner image's
        // http-to-https rewrite also uses it.
        chg="https";

        simenu=0;
        nointernet=0;
        LinearLayout barra =(LinearLayout)findViewById(R.id.barra);
        LinearLayout anuncio =(LinearLayout)findViewById(R.id.anuncio);
        // The click listeners below capture this local view, while the field with the same name is
        // not assigned anywhere in this class.
        LinearLayout laymenu=(LinearLayout)findViewById(R.id.menulat);
        floatRegresar = (FloatingActionButton) findViewById(R.id.floatingback4);
        floatmenu=(FloatingActionButton) findViewById(R.id.floatingmenu);
        floatcalend=(FloatingActionButton) findViewById(R.id.floatingcalend);
        floatchat=(FloatingActionButton) findViewById(R.id.floatingchat);
        btnclose=(ImageButton)findViewById(R.id.imageButton3);
        floatpdf=(FloatingActionButton) findViewById(R.id.floatingpdf);

        SharedPreferences preferencesm = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro=preferencesm.getInt("ahorro", 0);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numapp = (String) extras.get("iduser");
        }

        // The back button appears only for this one emission id. numapp comes only from the
        // "iduser" extra and is dereferenced here, so the launching intent must carry that extra.
        if (numapp.equals("3259000")){
            floatRegresar.setVisibility(View.VISIBLE);}

        idioma =getResources().getString(R.string.idioma);
        obtenir =getResources().getString(R.string.obtenerdatos);


        TextView hideidioma = (TextView) findViewById(R.id.hideidioma);
        id=hideidioma.getText().toString();

        // getStudents reads this list address once the ad request has finished; both the language
        // and the emission id travel as query parameters.
        url=chg+"://www.tvportal.example/app/rellenadatosemision.php?idioma="+idioma+"&emision="+numapp;
        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listatels);


        // Wi-Fi is checked first, then mobile data, and either one starts the same ad request.
        // With neither, only a toast appears, and because the list is started from the ad request,
        // the list is not loaded either.
        if (checkwifi()){
            new SendPostRequest().execute();

        } else {
            if (checkConection()){
                new SendPostRequest().execute();
            }else {
                if (checkConection() == false) {
                    Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();}
            }
        }

        btnclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    laymenu.setVisibility(View.GONE);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        floatpdf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    laymenu.setVisibility(View.GONE);
                    Intent intent =new Intent(getApplicationContext(), comunicados.class);
                    startActivityForResult(intent, 0);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        floatcalend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    laymenu.setVisibility(View.GONE);
                    Intent intent =new Intent(getApplicationContext(), navega.class);
                    // The extra's key is the value of chg, "https", and its value is the address
                    // without a scheme.
                    intent.putExtra(chg,"www.tvportal.example/app/calendario.php");
                    startActivityForResult(intent, 0);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        floatmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // Each tap of the menu button flips the side menu between shown and gone.
                    if (laymenu.getVisibility() == View.VISIBLE){
                        laymenu.setVisibility(View.GONE);
                    }else{
                        laymenu.setVisibility(View.VISIBLE);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        floatRegresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    finish();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        floatinicio = (FloatingActionButton) findViewById(R.id.floatinginicio);
        floatinicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // The stored "mail" preference, or "" when absent, is passed to MainActivity
                    // under "tocel".
                    SharedPreferences preferencesm = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String tocel=preferencesm.getString("mail", "");
                    Intent intent =new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", tocel);
                    startActivityForResult(intent, 0);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        floatbanner = (FloatingActionButton) findViewById(R.id.floatingback2);
        floatbanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(getApplicationContext(), emibanner.class);
                    // The banner, statistics and chat screens all receive the same emission id
                    // under "iduser".
                    intent.putExtra("iduser",numapp);
                    startActivity(intent);

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        floatesta = (FloatingActionButton) findViewById(R.id.floatingback5);
        floatesta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    laymenu.setVisibility(View.GONE);
                    Intent intent = new Intent(getApplicationContext(), emiestadistica.class);
                    intent.putExtra("iduser",numapp);
                    startActivity(intent);

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        floatchat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    laymenu.setVisibility(View.GONE);
                    Intent intent =new Intent(getApplicationContext(), emichat.class);
                    intent.putExtra("iduser",numapp);
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});

        imagepubc =(ImageView)findViewById(R.id.imageViewmain);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // linkpubli is set only when the ad request's onPostExecute runs, so a tap
                    // before then has no link to open; any exception from starting the intent is
                    // caught and printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }});





    } // cierra oncreate



    /**
     * Returns true if any network reported by the ConnectivityManager has the type name "MOBILE",
     * compared ignoring case, and is connected; checkwifi below does the same for "WIFI".
     */
    private boolean checkConection(){
        boolean conectado = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] net = cm.getAllNetworkInfo();

        for (NetworkInfo ni:net){
            if(ni.getTypeName().equalsIgnoreCase("MOBILE")){
                if (ni.isConnected()){
                    conectado =true;
                }
            }
        }
        return conectado;
    }

    private boolean checkwifi(){
        boolean conectado = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] net = cm.getAllNetworkInfo();

        for (NetworkInfo ni:net){
            if(ni.getTypeName().equalsIgnoreCase("WIFI")){
                if (ni.isConnected()){
                    conectado =true;
                }
            }
        }
        return conectado;
    }



    /**
     * Posts the language, an empty email, the stored Firebase token and a fixed identifier to the
     * ad endpoint. The background step returns the reply, "false : <code>" for a non-200 status,
     * or "Exception: <message>" with nointernet set to 1.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(chg+"://www.tvportal.example/app/publicidad.php");


                SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // PushNotificationService.onNewToken stores this token; the value is "" until a
                // token has been saved.
                String fcmRegId=preferences.getString("fcmRegId", "");

                String myresult;
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", fcmRegId);
                postDataParams.put("identifica", "548");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both connect and read time out after 15 seconds, and a timeout lands in the
                // catch below like any other failure.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // getPostDataString turns the parameters into URL-encoded key=value pairs joined
                // with "&".
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // The loop breaks after appending the first line, so the ad parsing below
                    // never sees anything past the reply's first line break.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        break; }
                    br.close();
                    myresult = sb.toString();
                } else {
                    myresult = new String("false : " + responseCode);
                }

                return myresult;

            } catch(Exception e){
                // onPostExecute reads this flag on the UI thread to show the failure toast and to
                // throw away the exception text.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String result) {
            // The counters are reset so the scan below starts from zero.
            numero=0; contador=0;
             if (nointernet>0){
                 Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
             }
             // The list request starts here whether or not the ad request succeeded, so the list
             // still loads when no banner can be shown.
             new getStudents().execute();

            // un pedido fallido ("false : codigo" / "Exception: ...") no trae publicidad
            if (nointernet>0 || result.startsWith("false : ")){ result=""; }
            // la respuesta es "imagen enlace": se busca el ultimo espacio
            for(int i=0;i<result.length();i++){
                verifia=result.substring(i, i+1); verifia=verifia.trim();  if(verifia.isEmpty()){numero=i;} contador++;
            }

            imgpubli=result.substring(0, numero);
            imgpubli=imgpubli.replace("http://", chg+"://");

            // The text after the last whitespace is the ad id, "42" in that example, giving
            // contadorclick.php?noreg=42&apareil=1. An empty reply leaves numero equal to
            // contador, so the id is empty.
            linkpubli=numero<contador ? result.substring((numero)+1, contador) : "";
            linkpubli=chg+"://www.tvportal.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";

                image = (ImageView) findViewById(R.id.imageViewmain);
                // Picasso is called only for a non-empty address, and fit() sizes the image to the
                // ImageView's measured bounds.
                if (!imgpubli.trim().isEmpty()) {
                    Picasso.get().load(imgpubli).fit().centerCrop().into(image);
                }

        }
    }//cierra la clase

    /**
     * Each key and value is URL-encoded as UTF-8, with values turned into text by toString, and
     * the pairs are joined with "&" in the order the keys iterator returns them. For example,
     * {"a":"x y","b":"1"} gives "a=x+y&b=1", and an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            // The first flag skips the separator before the first pair only.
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



    //inicio de la otra clase
    public class getStudents extends AsyncTask<Void, Void, Void> {
        /**
         * Shows a progress dialog the user cannot dismiss before the download starts;
         * onPostExecute closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(Programatv.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Llamada al URL
            String jsonStr = sh.makeHTTPCall(url);

            // A null reply is treated as no data and is only logged and shown in a toast, leaving
            // the list empty.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The reply must be an object whose "studentsinfo" array holds the rows. Any
                    // missing key throws JSONException, which ends the loop, while rows already
                    // added stay in the list.
                    JSONArray studentsinfo = jsonObj.getJSONArray("studentsinfo");


                    for (int i = 0; i < studentsinfo.length(); i++) {

                        JSONObject c = studentsinfo.getJSONObject(i);
                        // The activity fields serve as scratch values for the current row, and
                        // only the map built below keeps them. The JSON keys ending in "an" and
                        // "i" are stored under shorter map keys, so "hoyan" becomes "han" and
                        // "hoyi" becomes "hio".
                        quien = c.getString("quien");
                        programa= c.getString("programa");
                        foto= c.getString("foto");
                        hoy= c.getString("hoy");
                        treinta= c.getString("treinta");
                        sesenta= c.getString("sesenta");
                        noventa= c.getString("noventa");
                        siempre= c.getString("siempre");
                        han= c.getString("hoyan");
                        tan= c.getString("treintaan");
                        san= c.getString("sesentaan");
                        nan= c.getString("noventaan");
                        sian= c.getString("siemprean");
                        hio= c.getString("hoyi");
                        tio= c.getString("treintai");
                        sio= c.getString("sesentai");
                        nio= c.getString("noventai");
                        siio= c.getString("siemprei");



                        // Each row gets its own new map, so rows do not share values.
                        HashMap<String, String> student = new HashMap<>();

                        // agregamos cada estudiante una a una

                        student.put("quien", quien);
                        student.put("programa", programa);
                        student.put("foto", foto);
                        student.put("hoy", hoy);
                        student.put("treinta", treinta);
                        student.put("sesenta", sesenta);
                        student.put("noventa", noventa);
                        student.put("siempre", siempre);
                        student.put("han", han);
                        student.put("tan", tan);
                        student.put("san", san);
                        student.put("nan", nan);
                        student.put("sian", sian);
                        student.put("hio", hio);
                        student.put("tio", tio);
                        student.put("sio", sio);
                        student.put("nio", nio);
                        student.put("siio", siio);


                        // agregamos la hash list a nuestro studentlist
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, so errors from the background step
                    // are posted through runOnUiThread.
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

            // Cerramos el dialogo
            if (progress.isShowing())
                progress.dismiss();
            // SimpleAdapter binds each map key to the view id at the same index in the second
            // array, 18 pairs in all. "foto" goes into the TextView R.id.imagen, whose text
            // getView then reads as the image file name.
            ListAdapter adapter = new SimpleAdapter(
                    Programatv.this, studentslist,
                    R.layout.bucket_esta, new String[]{"quien", "programa", "foto", "hoy","treinta","sesenta","noventa"
                        ,"siempre","han","tan","san","nan","sian","hio","tio","sio","nio","siio"}, new int[]{R.id.quien,
                    R.id.programa, R.id.imagen, R.id.hoy, R.id.treinta, R.id.sesenta, R.id.noventa, R.id.siempre, R.id.hoya,
                    R.id.treintaa, R.id.sesentaa, R.id.noventaa, R.id.siemprea, R.id.hoyi, R.id.treintai, R.id.sesentai, R.id.noventai, R.id.siemprei }) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Vista de la fila actual
                    View view = super.getView(position,convertView,parent);

                    LinearLayout item = (LinearLayout)view.findViewById(R.id.layprincipal);

                    TextView tv=(TextView)view.findViewById(R.id.imagen);
                    // super.getView has already set this text from the row's "foto" value.
                    imagel=tv.getText().toString();

                    novacio = imagel.length();

                    // Reutiliza el ImageView guardado en la etiqueta de la vista
                    if (novacio>=1) {
                        // The row's ImageView is looked up once and cached in the view's tag, so a
                        // recycled row skips findViewById.
                        ImageView imageView = (ImageView)view.getTag();
                        if(imageView == null) {
                            imageView = (ImageView)view.findViewById(R.id.foto);
                            view.setTag(imageView);
                        }

                        // The file name is appended to the img/tv/ folder of the same host, so
                        // "a.jpg" is loaded from img/tv/a.jpg.
                        String imgnoticias=chg+"://www.tvportal.example/img/tv/"+imagel;
                        Picasso.get().load(imgnoticias).into(imageView);
                    }
                    return view;
                }
            };


            // studentslist is created once in onCreate and filled by a single request, so the
            // adapter shows only that request's rows.
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                }
            });}

    }

}//Fin
