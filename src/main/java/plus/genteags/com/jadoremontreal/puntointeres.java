/*
 * Shows the detail screen for one place. onCreate reads the place id, image and coordinates from
 * the launching intent. It builds the place-data URL with a date-based verification code from
 * transformers(), then starts SendPostRequest if Wi-Fi or mobile data is connected.
 * SendPostRequest posts to the advertising endpoint and splits the first response line into an ad
 * image and a click-counter link; only when no exception occurred does it start getStudents.
 * getStudents fetches the place JSON in the background, stores its values in activity fields, then
 * fills the text views, reveals the call and web cards and stops the loading animation. The option
 * buttons read those same fields at click time to open the map, dial, open the web page, list
 * guide entries or share a short dynamic link.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared through fields: the two AsyncTasks write them when they finish and the click
 * listeners read them later, so what a button sends depends on how far the requests have got when
 * it is pressed.
 */
public class puntointeres extends AppCompatActivity {
    //data
    private String clasgui = "puntointeres";
    TextView textLastLocation;
    Button btnGetLastLocation, btnshowev,getShowev,btn1;
    /**
     * latpig and longpig come from the launching intent and are passed unchanged to the map
     * screen; telplar is filled from the place JSON and is the number handed to the dialer.
     */
    public String url, glat, glon,datoch,idg,verifi,lat,lon,urlev,imgpi,urlrgr,imgpubli,linkpubli,latev,lonev,
            telplar,latpig, longpig, tshare, contentshare;
    public int numero,contador,noEventos;
    ArrayList<HashMap<String, String>> studentslist,studentslistev,studentslistrgu;
    private String    direccion, idioma,
            nombre,descripcion,categoria,link,obtenir,imgcat,alertaTitulo,alertaLink, alertaDesc,alertaImg,
            stxteventos;
    private TextView textView;

    private int ahorro,novacio,simenu;
    private CardView cardcall, cardweb;
    private String latstring,lonstring,imagel,chg;
    TextView btntxteventos;
    private ProgressDialog progress,progressev,progressrgu;
    private LinearLayout menu;
    private FloatingActionButton floatregresar,floatmenu,floatclosemenu,floatinicio,floatinfclosela;
    private Button btnop1,btnop2,btnop3,btnop4,btnop5;
    ImageButton ibtn1,ibtn2,ibtn3,ibtn4,ibtn5,ibtn6,ibtn7;
    ImageView image,imagepubc;
    private ImageView imageal;
    RelativeLayout layllamar,layweb,layeventos;

    /**
     * nointernet is set to 1 by SendPostRequest when its request throws, which stops getStudents
     * from starting; noeventos holds the event count parsed from the place JSON and is distinct
     * from noEventos.
     */
    int nointernet,noeventos;
    private ListView lv,lvev;
    LinearLayout linearev;
    Animation animTranslate,animTranslateout;
    private Animation rotation;
    Button close,masinf;
    ImageButton irMap;
    ArrayList<String> mylats = new ArrayList<>();
    ArrayList<String> mylons = new ArrayList<>();
    ArrayList<String> myruta = new ArrayList<>();

    private String classtagru = "resguia";
    ScrollView alerta;

    private ImageView loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntointeres);
        //loading
        loader = (ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        // The loader keeps spinning until getStudents.onPostExecute hides it, so it stays visible
        // whenever that task never runs.
        loader.startAnimation(rotation);
        //elige protocolo: https en todas las versiones
        chg="https";

        alerta = (ScrollView) findViewById(R.id.flayer);

        obtenir=getResources().getString(R.string.obtenerdatos);
        // The language code comes from a string resource, so it follows the resource set chosen
        // for the device locale; it is sent in the place URL, the guide URL and the ad POST body.
        idioma=getResources().getString(R.string.idioma);
        nointernet=0;
        simenu=0;
        noEventos=0;

        LinearLayout barra = findViewById(R.id.barra);
        LinearLayout anuncio = findViewById(R.id.anuncio);
        //linear eventos
        linearev=(LinearLayout) findViewById(R.id.aqui);

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.translate);
        animTranslateout = AnimationUtils.loadAnimation(this, R.anim.translateout);

        floatregresar = (FloatingActionButton) findViewById(R.id.floatingregresar);
        floatmenu = (FloatingActionButton) findViewById(R.id.floatingActionabrir);
        floatclosemenu = (FloatingActionButton) findViewById(R.id.floatingclosemenu);
        floatinicio = (FloatingActionButton) findViewById(R.id.floatinginicio);
        btnop1= (Button) findViewById(R.id.buttonop1);
        btnop2= (Button) findViewById(R.id.buttonop2);
        btnop3= (Button) findViewById(R.id.buttonop3);
        btnop4= (Button) findViewById(R.id.buttonop4);
        btnop5= (Button) findViewById(R.id.buttonop5);

        btntxteventos= (TextView) findViewById(R.id.txteventos);

        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE );
        ahorro = prefs.getInt("ahorro",0);
        // Must run before the place URL is built below, because that URL appends the verification
        // code sb; if SHA-512 were unavailable, sb would stay null and the URL would carry the
        // text null.
        transformers();




        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imgpi= (String) bundle.get("newimg");
            // The same protocol switch is applied to the place image received from the previous
            // screen, unless that screen has already switched it (presstoi does).
            imgpi=imgpi.replace("http://",chg+"://");
            latpig= (String) bundle.get("newlat");
            longpig= (String) bundle.get("newlon");
            datoch = (String) bundle.get("newid");
            ImageView imagenlugar = (ImageView) findViewById(R.id.Viewimglugar);
            // When the stored "ahorro" value is positive, the place image is loaded only while a
            // Wi-Fi network is connected; otherwise it is loaded on any connection.
            if (ahorro>0){
                if(checkwifi()){
                    Picasso.get().load(imgpi).into(imagenlugar);
                }
            }else {
                Picasso.get().load(imgpi).into(imagenlugar);
            }
            // The send parameter is left empty; datoch is the place id received as "newid" and is
            // reused by the share link and the guide-list screen.
            url=chg+"://www.cityguide.example/app/rellenapuntosr.php?IDR="+datoch+"&idioma="+idioma+"&verify="+sb+"&send=";
            Log.e("direccion",url);
            urlev=chg+"://www.cityguide.example/app/rellenaguia.php?place="+datoch+"&idioma="+idioma;
        }

        studentslist = new ArrayList<>();
        studentslistev = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listpi);
        lvev = (ListView) findViewById(R.id.listguiaresplace);

        // Wi-Fi is checked first, then mobile data; with neither connected only a toast is shown
        // and no request starts, so the place fields stay unset and the loader is never hidden.
        if(checkwifi()){
            new SendPostRequest().execute();
        }else {
            if (checkConection()) {
                new SendPostRequest().execute();
            } else {
                if (!checkConection()) {
                    Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }
        }
        studentslistrgu = new ArrayList<>();
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                }catch (Exception e){e.printStackTrace();}
            }
        });

        //Publicidad
        imagepubc = (ImageView) findViewById(R.id.Viewgpi);
        // linkpubli is read at click time, so the ad opens the click-counter URL only after
        // SendPostRequest.onPostExecute has built it; before that the exception from the intent is
        // caught and printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent goanunciotw = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(goanunciotw);
                }catch (Exception e){e.printStackTrace();}
            }


        });
        // Coordinates are passed as the strings received from the intent, not as parsed numbers.
        btnop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(getApplicationContext(), mapGuia.class);
                    intent.putExtra("lat",latpig);
                    intent.putExtra("lon",longpig);
                    startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        btnop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // ACTION_DIAL only opens the dialer with telplar filled in; the call is placed
                    // by the user.
                    Intent call = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telplar,null));
                    startActivity(call);
                }catch (Exception e){e.printStackTrace(); }
            }
        });
        btnop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    createDynamicLink_Advanced();
                }catch (Exception e){e.printStackTrace();}
            }

        });
        btnop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Opens the place's web link, taken from the place JSON, in the anunciotw
                    // screen with tw set to 0.
                    Intent golink = new Intent(getApplicationContext(), anunciotw.class);
                    golink.putExtra("Link",link);
                    golink.putExtra("tw",0);
                    startActivity(golink);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        btnop5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The guide screen receives the place id and the name loaded by getStudents.
                    Intent up = new Intent(getApplicationContext(), guiaresplace.class);
                    up.putExtra("newid",datoch);
                    up.putExtra("nombre",nombre);
                    startActivity(up);
                }catch (Exception e){e.printStackTrace();}
            }
        });


        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The stored mail, or "" when none is saved, is passed to the main screen
                    // under the "tocel" key.
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String buscamail = prefs.getString("mail", "");

                    Intent goMain = new Intent(getApplicationContext(), MainActivity.class);
                    goMain.putExtra("tocel", buscamail);
                    startActivity(goMain);
                }catch (Exception e){e.printStackTrace();}
            }
        });

    }

    public void createDynamicLink_Advanced() {
        // The deep link carries the place id as txtcherc, so opening the shared link can point
        // back to this place.
        String url3 = "http://www.cityguide.example/evenements_montreal.php?where=2&txtcherc="+datoch;
        Uri dynamicLink = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(url3))
                .setDomainUriPrefix("https://links.cityguide.example")
                // Set parameters

                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("plus.genteags.com.jadoremontreal")
                                .setMinimumVersion(80)
                                .build())

                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .setMinimumVersion("5")
                                .build())

                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(nombre)
                                .setDescription(categoria)
                                .setImageUrl(Uri.parse(imgpi))
                                .build())

                .buildDynamicLink().getUri();

        // Shortening is asynchronous; the share sheet opens only when the task succeeds, and a
        // failed task does nothing.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLink) // manually
                .buildShortDynamicLink()

                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {

                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();

                            shareLink(shortLink);
                        }
                    }
                });

    }

    public void shareLink(Uri link){
        Intent intent=new Intent();
        // The shared text is the two localized phrases, the short link and the closing phrase,
        // joined by single spaces.
        String msg= getResources().getString(R.string.compartelugarsend)+" "
                +getResources().getString(R.string.masinfolieu)+" "
                +link+" "
                +getResources().getString(R.string.iosandroid);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setType("text/plain");
        startActivity(intent);
    }

    // verifica el tipo de conexión
    private boolean checkConection() {

        // Returns true if any network whose type name is MOBILE, compared case-insensitively,
        // reports connected; the loop does not stop early.
        ConnectivityManager Master = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean network = false;
        NetworkInfo[] RedesInfo = Master.getAllNetworkInfo();
        for (NetworkInfo InfoRedActual : RedesInfo) {
            if((InfoRedActual.getTypeName().equalsIgnoreCase("MOBILE"))&&(InfoRedActual.isConnected())){
                network=true;
            }
        }
        return network;

    }

    private boolean checkwifi() {

        // Same scan as checkConection but for networks whose type name is WIFI.
        ConnectivityManager Master = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean network = false;
        NetworkInfo[] RedesInfo = Master.getAllNetworkInfo();
        for (NetworkInfo InfoRedActual : RedesInfo) {
            if((InfoRedActual.getTypeName().equalsIgnoreCase("WIFI"))&&(InfoRedActual.isConnected())){
                network=true;
            }
        }
        return network;

    }


    private String usuarioadds;
    private String sb;
    // genera el código de verificación: SHA-512 en hexadecimal de la fecha actual
    private void transformers(){
        Date date = new Date();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        usuarioadds = simpleDateFormat.format(date);

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] hashInBytes = md.digest(usuarioadds.getBytes());
            StringBuilder sb1 = new StringBuilder();
            for (int i = 0; i < hashInBytes.length; i++) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
                // 0x0a becomes 0x10a, "10a", then "0a"; byte 0xff becomes 0x1ff, "1ff", then "ff".
                sb1.append(Integer.toString(( hashInBytes[i] & 0xff) + 0x100, 16).substring(1));

            }
            sb=sb1.toString();
        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }

    }


    // codifica los parámetros como formulario URL
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }


    // pide la publicidad al servidor
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;


        protected void onPreExecute() {
        }
        /**
         * Sends idioma, an empty email, the stored fcmRegId (or "" when none is stored) and
         * identifica as a form-encoded POST, with 15-second connect and read timeouts.
         */
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(chg+"://www.cityguide.example/app/publicidad.php");
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                String fcm = prefs.getString("fcmRegId", "");
                JSONObject postData = new JSONObject();
                postData.put("idioma", idioma);
                postData.put("email", "");
                postData.put("apa",fcm);
                postData.put("identifica","512");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 );
                conn.setConnectTimeout(15000 );
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postData));

                writer.flush();
                writer.close();
                os.close();
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    // This local StringBuffer shadows the field sb, so the verification code is
                    // not touched here.
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        // The break keeps only the first response line, so the ad image and link
                        // must both be on that line.
                        break;
                    }
                    in.close();
                    return sb.toString();
                }
                else {
                    // A non-200 status is returned as text, not flagged, so onPostExecute still
                    // starts getStudents and parses this text like a normal response.
                    return new String("false : "+responseCode);
                }

            } catch (Exception e){
                // Written on the background thread and read in onPostExecute, which AsyncTask runs
                // after doInBackground returns.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }
        protected void onPostExecute(String result ) {
            // Both counters are reset because the parsing loop below relies on contador starting
            // at 0 and advancing in step with i.
            numero=0;contador=0;

            if(nointernet>0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }else{

                // getStudents is started only from here, so the place data loads only after the ad
                // request has finished without an exception.
                new getStudents().execute();
            }
            // contador equals i on every pass, so substring(i, contador+1) is the single character
            // at i. numero ends as the index of the last whitespace character in result, and
            // contador ends as result.length(). For "img.jpg 42", numero is 7, imgpubli is
            // "img.jpg" and linkpubli is "42". When result has no whitespace, numero stays 0. Then
            // imgpubli is empty (no image is loaded) and linkpubli is result from its second
            // character on, or "" when result is empty.
            for (int i=0;i<result.length();i++){
                verifi=result.substring(i, contador+1);
                verifi=verifi.trim();
                if (verifi.isEmpty()){
                    numero=i;
                }
                contador++;
            }

            imgpubli=result.substring(0,numero);
            imgpubli=imgpubli.replace("http://",chg+"://");
            linkpubli=numero<contador ? result.substring(numero+1,contador) : "";
            linkpubli=linkpubli.trim();
            linkpubli=chg+"://www.cityguide.example/contadorclick.php?noreg="+linkpubli +"&apareil=1";
            image = (ImageView) findViewById(R.id.Viewgpi);
            // A blank image part leaves the ad view untouched instead of asking Picasso to load an
            // empty path.
            if (!imgpubli.trim().isEmpty()){
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }


    // obtiene los datos del lugar

    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler utils = new HTTP_Handler();

            // makeHTTPCall returns null on failure, which is handled by the else branch below.
            String JsonStr = utils.makeHTTPCall(url);

            if (JsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(JsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    // Each element overwrites the same fields, so with several entries the last
                    // one wins; with an empty array the fields keep their previous values,
                    // normally null.
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        direccion = c.getString("direccion");
                        nombre = c.getString("nombre");
                        descripcion = c.getString("descripcion");
                        categoria = c.getString("categoria");
                        telplar = c.getString("telefonos");
                        link = c.getString("link");
                        // The event count arrives as a JSON string and is parsed to an int.
                        noeventos=Integer.parseInt(c.getString("noeventos"));

                        Log.e("link",link);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui,
                            "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the main thread, so errors from this background
                    // method are posted through runOnUiThread.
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
                                "Couldn't get json from server."
                                        + " Check internet connection!",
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
            // With a positive count, the number is prefixed to the label's existing text: 3 and
            // "événements" give "3 événements".
            if (noeventos>0){

                stxteventos=String.valueOf(noeventos)+" "+btntxteventos.getText().toString() ;
                btntxteventos.setText(stxteventos);
            }

            ((TextView)findViewById(R.id.textptipo)).setText(categoria);
            ((TextView)findViewById(R.id.textpdire)).setText(direccion);

            ((TextView)findViewById(R.id.descrip3)).setText(descripcion);

            ((TextView)findViewById(R.id.titulolugar)).setText(nombre);

            ((TextView)findViewById(R.id.textptel)).setText(telplar);


            // An empty or missing description is replaced with the localized "no description"
            // text.
            if (descripcion==null || descripcion.length()<1){
                descripcion=getResources().getString(R.string.sindesc);
                ((TextView)findViewById(R.id.descrip3)).setText(descripcion);
            }

            // The web card is shown only for a link longer than one character, so null, "" or a
            // single character keep it as laid out.
            if (link!=null && link.length()>1){
                cardweb = (CardView) findViewById(R.id.cardweb);
                cardweb.setVisibility(View.VISIBLE);
            }

            // The same rule applies to the phone number for the call card.
            if (telplar!=null && telplar.length()>1){
                cardcall=(CardView) findViewById(R.id.cardcall);
                cardcall.setVisibility(View.VISIBLE);
            }
            // clearAnimation is needed before hiding because the rotation was started with
            // fillAfter set.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }

    }

}
