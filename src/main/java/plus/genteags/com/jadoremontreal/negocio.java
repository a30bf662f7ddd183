/*
 * Shows the detail screen for one place. On creation it reads the place id and coordinates from
 * the launching intent and builds the detail and events addresses with a token that changes daily.
 * If wifi or mobile data is connected, it then posts an ad request. When the ad reply arrives, it
 * shows the ad banner and starts two loads: one fills the header texts, counters, rating bars and
 * description, and the other fills the list of events tied to the place and hides the spinner.
 * Background tasks write activity fields, and the click listeners set up in onCreate read those
 * fields later to open the dialer, browser, map, contact, products, offers, events and vote
 * screens.
 */
package plus.genteags.com.jadoremontreal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class negocio extends AppCompatActivity {
    /**
     * Rows for the detail list. getStudents adds one map per element of the server's array, using
     * the keys that the bucket_pi adapter binds.
     */
    ArrayList<HashMap<String, String>> studentslist;
    WebView myWebView;
    public String usuario;
    public int ahorro;
    private ProgressDialog progressrgu;
    private ListView listView;
    RelativeLayout verFace;
    public  String latev;
    public String chg;
    Button btngorating, btnshowev,getShowev,btnshowoferta,close,showFac,goMail,btnnoshow,btnfermr,btn1,btnGetLastLocation,masinf;
    ImageButton ibtn1,ibtn2,ibtn3,ibtn4, ibtn5, ibtn6,gomessenger,goweb,irMap;
    public  String lonev,urlev,linkpubli;
    public int rating;
    public LinearLayout menu,principal,layeventos,layofertas,layfacebook,linearev,linearproductos,layventrating, laymensaje,laymapa,layllamar,laymessenger,layweb;
    public String url;
    public String latpig;
    private int simenu;
    /**
     * Set to 1 when the ad request throws. SendPostRequest.onPostExecute then shows an error toast
     * instead of starting the detail and events loads.
     */
    int nointernet;
    private ImageView imagepubc;
    private String idioma;
    private String  obtenir;
    public String m666;
    private int novacio;
    public String txtemp;
    ScrollView alerta;
    private ImageView imageal;
    Animation animTranslate, animTranslateout, aparecel, desaparecel;
    private Animation rotation;
    private Float getrating;
    private TextView textView,txteventos,txtofertas,txtvisitas,txtyacalifica;
    TextView textLastLocation;
    ViewGroup transitionsContainer;
    public String longpig,verifi;
    public  String imgpi;
    /**
     * Place details copied from the detail response; they stay null until getStudents has parsed
     * one. Several click listeners read them, and so do the sharing methods.
     */
    private String nombre,descripcion,direccion,link,messengerj,facebookj,slogan,visitas,idusuario,idcliente,latstring,lonstring,imagel;
    public String telplar;
    private String categoria,imgcat;
    public String idg;
    public String contentshare;
    public String alertaDesc, alertaImg, alertaLink, alertaTitulo;
    private String clasgui = "puntointeres";
    private  String classtagru= "resguia";
    private FloatingActionButton btnfloat,btnfloatingprod,btnfloathome,btnfloatregresar,btnfloatclosemenu,fermface,btnfloatH;
    private RatingBar ratingbtn, ratingvotat;
    /**
     * numero is the index of the last blank found in the ad reply; contador counts the characters
     * scanned, so it ends equal to the reply's length.
     */
    public int numero,contador;
    /**
     * sivoto is non-zero when the server reports that this user has already voted. suvoto holds
     * the user's vote: first from the detail response, then from the vote bar, then from the vote
     * reply.
     */
    public int noEventos,sivoto,suvoto;
    public String tshare;
    public String lat,lon;
    public String imgpubli,glon,glat;
    private  ProgressDialog progress;
    private  ProgressDialog progressev;

    /**
     * Rows for the events list, one map per element of the events response, filled by
     * getStudentsplace.
     */
    ArrayList<HashMap<String, String>> studentslistev;
    ArrayList<HashMap<String, String>> studentslistrgu;
    ArrayList<String>  mylats = new ArrayList<>(),mylons = new ArrayList<>(),myruta = new ArrayList<>();
    private ListView lvev;
    private ImageView loader;
    private  ImageView ivBasic,image;
    private  int numprod;
    /**
     * Hex SHA-512 of today's date, built by transformers. It is sent as verify with the detail,
     * events and vote requests.
     */
    private  String verifyHash;
    boolean visible;
    public String datoch;
    private String usuarioadds;
    /**
     * noeventos and noofertas are counts from the detail response. A count below 1 hides its
     * panel, and the click listeners only open the screen when the count is positive.
     */
    int noeventos,noofertas,noanimacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negocio);
        // Animacion
        loader = (ImageView) findViewById(R.id.loader);
        // The spinner keeps rotating until getStudentsplace finishes and clears it. If no network
        // is found, nothing clears it.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);
        // Must be set before transformers and before the extras block, since every address below
        // is built as chg + "://...".
        this.chg="https";
        alerta = (ScrollView)findViewById(R.id.flayer);
        obtenir=getResources().getString(R.string.obtenerdatos);
        // Language code from resources, sent as the idioma parameter of the detail, events and ad
        // requests.
        idioma=getResources().getString(R.string.idioma);
        simenu=0;
        noEventos=0;
        nointernet=0;

        LinearLayout  layBarra = (LinearLayout) findViewById(R.id.barra);
        LinearLayout  layAnuncio = (LinearLayout) findViewById(R.id.anunciolayout);
        menu = (LinearLayout)findViewById(R.id.menu);
        principal = (LinearLayout)findViewById(R.id.principal);
        LinearLayout  layFacebook = (LinearLayout) findViewById(R.id.layfacebook);

        layeventos=(LinearLayout)findViewById(R.id.layeventos);
        layofertas=(LinearLayout)findViewById(R.id.layofertas);
        LinearLayout  layMensaje = (LinearLayout) findViewById(R.id.laymensaje);
        LinearLayout  layMapa = (LinearLayout) findViewById(R.id.laymapa);
        LinearLayout  layLlamar = (LinearLayout) findViewById(R.id.layllamar);
        LinearLayout  layMessenger = (LinearLayout) findViewById(R.id.laymessenger);
        LinearLayout  layWeb = (LinearLayout) findViewById(R.id.layweb);
        LinearLayout  layPart = (LinearLayout) findViewById(R.id.laypart);
        LinearLayout  layRating = (LinearLayout) findViewById(R.id.layrating);
        LinearLayout layventrating = (LinearLayout) findViewById(R.id.layventrating);
        LinearLayout  layintrating = (LinearLayout) findViewById(R.id.layintrating);
        ratingbtn = (RatingBar)findViewById(R.id.ratingBar);
        ratingvotat = (RatingBar)findViewById(R.id.ratingBar2);
        linearproductos=(LinearLayout)findViewById(R.id.productos23);
        txtvisitas=(TextView) findViewById(R.id.visitas);
        txtofertas=(TextView)findViewById(R.id.ofertatxt);
        txteventos=(TextView)findViewById(R.id.eventostxt);
        linearev =(LinearLayout)findViewById(R.id.aqui);
        verFace = (RelativeLayout)findViewById(R.id.facebook);

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.translate);
        animTranslateout = AnimationUtils.loadAnimation(this, R.anim.translateout);
        aparecel = AnimationUtils.loadAnimation(this,R.anim.aparece);
        desaparecel = AnimationUtils.loadAnimation(this,R.anim.desaparece);
        btnfloatregresar=(FloatingActionButton)findViewById(R.id.floatingregresar);
        btnfloathome=(FloatingActionButton)findViewById(R.id.floatinginicio);
        btnfloatclosemenu=(FloatingActionButton)findViewById(R.id.floatingclosemenu);
        btnfloatingprod = (FloatingActionButton)findViewById(R.id.floatingActionprod);

        // Runs before the extras block because the detail and events addresses embed verifyHash;
        // if it ran later, Java string concatenation would write "null" in its place.
        transformers();

        // "qui" is the signed-in user: an empty string makes the rating panel offer a sign-in
        // dialog. "666" is sent as the send parameter of the detail address.
        SharedPreferences preferences = this.getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro=preferences.getInt("ahorro",0);
        usuario=preferences.getString("qui","");
        m666=preferences.getString("666","");
        ivBasic=(ImageView) findViewById(R.id.Viewimglugar);

        Bundle extras = getIntent().getExtras();
        // Without extras, latpig, longpig, datoch, url and urlev stay null, and the WebView
        // address ends in id=null.
        if(extras != null) {
            latpig = (String) extras.get("newlat");
            longpig = (String) extras.get("newlon");
            datoch = (String) extras.get("newid");
            url = chg+"://www.cityguide.example/app/rellenapuntosr.php?IDR="+datoch+"&idioma="+idioma+"&verify="+verifyHash+"&send="+m666;
            TextView masinfoView = (TextView) findViewById(R.id.masinfoen);
            // The events address carries the same place id, language and token but no send
            // parameter.
            urlev = chg+"://www.cityguide.example/app/rellenaguia.php?place="+datoch+"&idioma="+idioma+"&verify="+verifyHash;
        }

        studentslist = new ArrayList<HashMap<String, String>>();
        studentslistev = new ArrayList<HashMap<String, String>>();
        listView = (ListView) findViewById(R.id.listpi);
        lvev = (ListView) findViewById(R.id.listguiaresplace);
        studentslistrgu = new ArrayList<HashMap<String, String>>();
        // Wifi is checked first, then mobile data. Only when neither is connected does the error
        // toast appear, and then no request is made at all.
        if(checkwifi()) {
            // Starts the load chain: the ad request first, then in its onPostExecute the detail
            // and events loads.
            new SendPostRequest().execute();
        }else{
            if ( checkConection() ) {
                new SendPostRequest().execute();
            } else {
                if (!checkConection()) {
                    Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }
        }

        // For a signed-out user, the rating row opens a dialog offering the usuariosmas screen.
        // For a signed-in user, it shows the vote panel and hides the floating buttons. Any
        // exception in either path is only printed.
        layRating.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                try {
                    if(usuario.equals("")) {
                        final AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(negocio.this);
                        dialogbuilder.setMessage(getResources().getString(R.string.podervotar)).setTitle("City Guide").setCancelable(false).setPositiveButton(getResources().getString(R.string.siborrar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), usuariosmas.class);
                                // Opened with request code 0.
                                startActivityForResult(intent, 0);
                            }
                        }).setNegativeButton(getResources().getString(R.string.noborrar), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
                        });
                        AlertDialog alerta = dialogbuilder.create();
                        alerta.show();
                    }else{
                        layintrating.startAnimation(aparecel);
                        layventrating.setVisibility(View.VISIBLE);
                        btnfloat.setVisibility(View.GONE);
                        btnfloatregresar.setVisibility(View.GONE);
                        btnfloathome.setVisibility(View.GONE);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Made visible by getStudents when the server reports an earlier vote.
        txtyacalifica=(TextView)findViewById(R.id.yacalifica);

        // The contact screen receives the place id and name; the name is null if the detail
        // response has not been parsed yet.
        layMensaje.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), forContacto.class);
                    intent.putExtra("newid",datoch);
                    intent.putExtra("empresa",nombre);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The Facebook panel opens only when the detail response gave a non-empty facebook value.
        // The panel holds the WebView loaded at the end of onCreate.
        layFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                try {
                    if(facebookj.length()>0){
                        principal.setAlpha((float) 1);
                        verFace.setVisibility(View.VISIBLE);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // getStudents hides this row when numprod is below 1. The products screen gets the client
        // id, the name, and a cliente value of 0.
        linearproductos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), verarticulos.class);
                    intent.putExtra("idcliente",idcliente);
                    intent.putExtra("cliente", 0);
                    intent.putExtra("empresa",nombre);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        btngorating=(Button)findViewById(R.id.button7);
        // Submitting a vote truncates the bar's float with intValue, so 3.5 stars becomes 3. The
        // value is stored in suvoto, which SendPostvoto posts. The panel closes at once without
        // waiting for the reply.
        btngorating.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    getrating=ratingvotat.getRating();
                    suvoto=getrating.intValue();
                    new SendPostvoto().execute();
                    layventrating.startAnimation(desaparecel);
                    layventrating.setVisibility(View.GONE);
                    btnfloat.setVisibility(View.VISIBLE);
                    btnfloatregresar.setVisibility(View.VISIBLE);
                    btnfloathome.setVisibility(View.VISIBLE);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        btnfermr=(Button)findViewById(R.id.button8);
        // Closing without voting makes the same view changes as after a vote but posts nothing.
        btnfermr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    layventrating.startAnimation(desaparecel);
                    layventrating.setVisibility(View.GONE);
                    btnfloat.setVisibility(View.VISIBLE);
                    btnfloatregresar.setVisibility(View.VISIBLE);
                    btnfloathome.setVisibility(View.VISIBLE);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        layofertas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The offers screen opens only when the detail response reported at least one
                    // offer.
                    if (noofertas>0) {
                        Intent intent = new Intent(getApplicationContext(), oferta.class);
                        intent.putExtra("idcliente", idcliente);
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        layeventos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                try {
                    // The events screen receives the place id and name, and opens only when the
                    // event count is positive.
                    if(noeventos>0) {
                        Intent intent = new Intent(getApplicationContext(), guiaresplace.class);
                        intent.putExtra("newid", datoch);
                        intent.putExtra("nombre", nombre);
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        imagepubc = (ImageView) findViewById(R.id.Viewgpi);

        // A tap on the ad banner opens linkpubli, the click-counting address built from the ad
        // reply in SendPostRequest.onPostExecute.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)); startActivity(browserIntent); }catch (Exception e) {e.printStackTrace();}

            }});

        layWeb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                try {
                    // The website opens through ACTION_VIEW only when the detail response gave a
                    // non-empty link.
                    if (link.length() > 0) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(browserIntent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        layMessenger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                try {
                    // The messenger address is opened the same way, and only when it is non-empty.
                    if (messengerj.length() > 0) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(messengerj));
                        startActivity(browserIntent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        fermface = (FloatingActionButton)findViewById(R.id.cerrarface);
        fermface.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                try {
                    // Only hides the Facebook panel; the WebView keeps its loaded page for the
                    // next time it is shown.
                    verFace.setVisibility(View.GONE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        layMapa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                try {
                    // The map uses the coordinates from the launching intent, not values from the
                    // detail response.
                    Intent intent = new Intent(getApplicationContext(), mapGuia.class);
                    intent.putExtra("lat", latpig);
                    intent.putExtra("lon", longpig);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        layLlamar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                try {
                    if(telplar.length()>0) {
                        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in
                        // but does not place the call. telplar is the raw "telefonos" value; the
                        // "Tel: " prefix is added only to the list row.
                        Intent tel = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telplar, null));
                        startActivity(tel);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        layPart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {   try {
                Intent i = new Intent();

                // The share text is three resource strings around the place name, the same text
                // shareLink sends. It goes out as a plain-text ACTION_SEND.
                String message = getResources().getString(R.string.compartelugarsend)+" "+nombre+" "+getResources().getString(R.string.masinfolieu)+" "+ getResources().getString(R.string.iosandroid);
                i.setAction(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_TEXT, message);
                i.setType("text/plain");
                startActivity(i);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            }
        });

        btnfloathome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    // The saved "mail" preference, or an empty string, is passed to MainActivity
                    // as the "tocel" extra.
                    String tocel = preferences.getString("mail","");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", tocel);
                    startActivityForResult(intent, 0);
            }
             catch (Exception e)
             {
                e.printStackTrace();
             }
            }
        });

        btnfloatregresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        WebView view = (WebView) this.findViewById(R.id.webvisor);
        // JavaScript is enabled for the page, and setting a WebViewClient keeps link navigation
        // inside this view instead of handing it to a browser.
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient());
        view.loadUrl(chg+"://www.cityguide.example/app/facebookCli.php?id="+datoch+"");

    }
    /**
     * Sets verifyHash from today's date on the device clock. The date is formatted as yyyy-MM-dd
     * and hashed with SHA-512, and the 64 digest bytes are hex-encoded into 128 lowercase
     * characters, so the token changes once per calendar day.
     */
    private void transformers() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // day only
        usuarioadds = dateFormat.format(date);

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
            md.update(usuarioadds.getBytes());
            byte byteData[] = md.digest();
            StringBuilder hexString = new StringBuilder();
            // Ciclo que construye cada byte como Hexadecimal
            for (int i = 0; i < byteData.length; i++){
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // giving a zero-padded pair. For example, byte 0x0a gives 266 → "10a" → "0a", and
                // byte -1 gives 255 + 256 = 511 → "1ff" → "ff".
                hexString.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            verifyHash = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a long dynamic link to j.php with where=2 and the place id, with app store parameters
     * for Android and iOS and a social preview using nombre, categoria and imgpi. It then asks
     * Firebase Dynamic Links for a short form. The request is asynchronous, and only a successful
     * result reaches shareLink; a failure does nothing.
     */
    public void createDynamicLink_Advanced() {
        Uri link = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(chg+"://www.cityguide.example/j.php?where=2&txtcherc="+datoch+""))
                .setDomainUriPrefix(chg+"://links.cityguide.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("ANDROID_PACKAGE_NAME").setMinimumVersion(80).build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID").setAppStoreId("APP_STORE_ID").setMinimumVersion("5").build())
                .setSocialMetaTagParameters( new DynamicLink.SocialMetaTagParameters.Builder().setTitle(nombre).setDescription(categoria).setImageUrl(Uri.parse(imgpi)).build())
                .buildDynamicLink()
                .getUri();
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(link).buildShortDynamicLink()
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
    /**
     * Starts the same plain-text share intent as the share row, built from resource strings and
     * the place name.
     */
    public void shareLink(Uri shortLink) {
        Intent i = new Intent();
        String message = getResources().getString(R.string.compartelugarsend)+" "+nombre+" "+getResources().getString(R.string.masinfolieu)+" "+ getResources().getString(R.string.iosandroid);
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, message);
        i.setType("text/plain");
        startActivity(i);
    }
    /**
     * Returns true when any network whose type name matches "MOBILE", ignoring case, reports a
     * connection; otherwise false.
     */
    private boolean checkConection() {
        ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean is = false;

        NetworkInfo[] networkInfo = connec.getAllNetworkInfo();

        for(NetworkInfo netInfo:networkInfo)
        {

            if(netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if(netInfo.isConnected())
                    is = true;

        }
        return is;
    }
    /**
     * Same scan as checkConection, but matches networks whose type name is "WIFI".
     */
    private boolean checkwifi() {
        ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean is = false;
        NetworkInfo[] networkInfo = connec.getAllNetworkInfo();
        for(NetworkInfo netInfo:networkInfo)
        {
            if(netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if(netInfo.isConnected())
                    is = true;
        }
        return is;
    }
    /**
     * Form-encodes every key and value of the JSON object as key=value pairs joined by &, each
     * part URL-encoded as UTF-8, in the order keys() returns them. Example: {"mail":"a
     * b","nvovoto":3} → mail=a+b&nvovoto=3. SendPostvoto uses it for its body.
     */
    public String getPostString(JSONObject params) throws Exception {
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
     * Posts the ad request on a worker thread. Its onPostExecute starts the detail and events
     * loads, then splits the reply into the banner image address and the ad id.
     */
    public  class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        protected void onPreExecute(){

        }

        /**
         * The body carries the language, an empty email, the stored FCM token as apa, and the
         * fixed identifica value 517. Both timeouts are 15 seconds.
         */
        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(chg+"://www.cityguide.example/app/publicidad.php");
                SharedPreferences preferences = getSharedPreferences("datos",Context.MODE_PRIVATE);
                String fcmToken = preferences.getString("fcmRegId","");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", fcmToken);
                postDataParams.put("identifica", "517");


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The form body has to be fully written and closed before getResponseCode, which
                // sends the request and waits for the status.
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

                    // The loop breaks after its first pass, so only the first line of the reply is
                    // kept.
                    while((line = in.readLine()) != null) {

                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();

                }
                else {
                    // A non-200 status returns "false : <code>", and onPostExecute parses that
                    // text like any other reply.
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                // Any failure (no route, timeout, bad address) marks the activity as offline and
                // returns the exception text.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override
        public void onPostExecute(String result) {
            // Reset before each parse because both counters are activity fields.
            numero=0;
            contador=0;
            // The detail and events loads start here, so they wait for the ad reply and are
            // skipped once the ad request has failed.
            if(nointernet>0){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }else{
                new getStudents().execute();
                new getStudentsplace().execute();
            }

            // the response is "<image url> <ad id>": find the last blank
            for (int i = 0; i < result.length(); i++) {
                verifi = result.substring(i,i+1);
                verifi = verifi.trim();
                if(verifi.isEmpty()){
                    numero=i;
                }
                contador++;
            }

            imgpubli=result.substring(0,numero);
            imgpubli = imgpubli.replace("http://", chg + "://");
            // The guard gives an empty id for an empty reply. In the example, the id is "42",
            // which becomes the noreg value of the click-counter address with apareil=1.
            linkpubli=numero < contador ? result.substring(numero+1,contador) : "";
            linkpubli=chg+"://www.cityguide.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image = (ImageView) findViewById(R.id.Viewgpi);
            // Picasso rejects an empty path, so the banner is loaded only when an image address
            // was found. With no blank in the reply, numero stays 0 and nothing loads.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).fit().centerCrop().into(image);
            }
        }

    }
    /**
     * Loads the events tied to the place from urlev, fills studentslistev, binds it to the events
     * list and then hides the spinner.
     */
    public class getStudentsplace extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();

            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(urlev);
            // A null reply from makeHTTPCall is treated as no connection and reported with a
            // toast.
            if (jsonStr != null) {
                try {
                    // Expects {"studentsinfo":[...]} where each element has the keys read below. A
                    // missing key throws JSONException, which ends the loop and keeps the rows
                    // already added.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    // looping through All Students
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String id = c.getString("id");
                        String nombre = c.getString("nombre");
                        String hora = c.getString("hora");
                        String fecha = c.getString("fecha");
                        // imgcat, latev and lonev are activity fields, so after the loop they hold
                        // the last row's values; each row's own copy goes into its map.
                        imgcat=c.getString("catimg");
                        imgcat = imgcat.replace("http://", chg + "://");
                        String cat = c.getString("cat");
                        String ncat = c.getString("ncat");
                        latev=c.getString("lat");
                        lonev=c.getString("lon");
                        String free = c.getString("nfree");
                        HashMap<String, String> student = new HashMap<String, String>();
                        student.put("id", id);
                        student.put("nombre", nombre);
                        student.put("hora", hora);
                        student.put("fecha", fecha);
                        student.put("cat", cat);
                        student.put("latev", latev);
                        student.put("lonev", lonev);
                        student.put("ncat", ncat);
                        student.put("free", free);
                        student.put("imgcat", imgcat);
                        studentslistev.add(student);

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

            // Keys map in order to view ids. The category image address is bound to the latg2 text
            // view, which getView reads to load the row picture.
            ListAdapter adapter = new SimpleAdapter(
                    negocio.this, studentslistev,R.layout.bucketguiaresplace,
                    new String[]{ "nombre","hora", "id","latev","lonev","fecha","ncat", "free","imgcat"}, new int[]{R.id.ruta, R.id.horag, R.id.idg,R.id.latg,R.id.longi,R.id.fecha,R.id.ncat,R.id.free,R.id.latg2})
            {
                @Override
                public View getView(int position, View convertView, ViewGroup container) {
                    View view = super.getView(position, convertView, container);

                    TextView txtahorro = (TextView) view.findViewById(R.id.free);
                    String aho = txtahorro.getText().toString();
                    // Rows whose "free" value is "1" get the 0x2600FF00 background. Other rows
                    // alternate between 0xFFFFCC on even positions and white on odd ones.
                    if(aho.equalsIgnoreCase("1")){
                        view.setBackgroundColor(0x2600FF00);
                    }else {
                        if (position % 2 == 0) {
                            view.setBackgroundColor(0xFFFFCC);
                        } else {
                            view.setBackgroundColor(Color.WHITE);
                        }
                    }
                    // category image url of the row
                    final TextView txtimagen = (TextView) view.findViewById(R.id.latg2);
                    // imagel and novacio are activity fields reused for each row while it is
                    // drawn.
                    imagel = txtimagen.getText().toString();
                    novacio=imagel.length();

                    // An empty image address shows the landscape drawable instead of calling
                    // Picasso.
                    if(novacio<1){
                        final ImageView imaged = (ImageView) view.findViewById(R.id.imgeved);
                        imaged.setImageResource(R.drawable.landscape);
                    }else {
                        // The ImageView is cached in the row's tag so that recycled rows skip the
                        // lookup.
                        ImageView viewHolder = (ImageView) view.getTag();
                        if (viewHolder == null) {
                            viewHolder = (ImageView) view.findViewById(R.id.imgeved);
                            view.setTag(viewHolder);
                        }

                        Picasso.get().load(imagel).into(viewHolder);
                    }
                    return view;
                }
            };
            // updating listview
            lvev.setAdapter(adapter);
            lvev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    ListView adapt = (ListView) parent;
                    // getChildAt counts only the rows on screen, so the tapped position minus the
                    // first visible position gives the child index. For example, position 12 with
                    // first visible 10 reads child 2.
                    String idg = ((TextView) parent.getChildAt(position
                            - adapt.getFirstVisiblePosition()).findViewById(R.id.idg))
                            .getText().toString();
                    String lat = ((TextView) parent.getChildAt(position
                            - adapt.getFirstVisiblePosition()).findViewById(R.id.latg))
                            .getText().toString();
                    String lon = ((TextView) parent.getChildAt(position
                            - adapt.getFirstVisiblePosition()).findViewById(R.id.longi))
                            .getText().toString();
                    // The event screen receives the event id and coordinates read from the tapped
                    // row's hidden texts.
                    Intent intent = new Intent(getApplicationContext(), resguia.class);
                    intent.putExtra("newid",idg);
                    intent.putExtra("lat",lat);
                    intent.putExtra("lon",lon);

                    startActivity(intent);
                }
            });
            // The spinner stops when the events list is ready, whether or not the detail load has
            // finished.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);

        }
    }
    /**
     * Loads the place detail from url, copies its values into activity fields for the listeners
     * and sharing, and fills the detail list and header views.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            HTTP_Handler sh = new HTTP_Handler();

            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    // looping through All Students
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        numprod=c.getInt("numeroprod");
                        direccion = c.getString("direccion");
                        nombre = c.getString("nombre");
                        descripcion = c.getString("descripcion");
                        imgpi = c.getString("imgrp");
                        imgpi = imgpi.replace("http://", chg + "://");
                        categoria = c.getString("categoria");
                        telplar = c.getString("telefonos");
                        link = c.getString("link");
                        facebookj = c.getString("facebook");
                        slogan = c.getString("slogan");
                        messengerj = c.getString("messenger");
                        // Counts, rating and votes arrive as strings and are parsed to int.
                        noeventos =Integer.parseInt(c.getString("noeventos"));
                        noofertas =Integer.parseInt(c.getString("nooferta"));
                        idcliente = c.getString("idcliente");
                        visitas=c.getString("visitas");
                        rating=Integer.parseInt(c.getString("rating"));
                        sivoto=Integer.parseInt(c.getString("sivoto"));
                        suvoto=Integer.parseInt(c.getString("suvoto"));
                        idusuario = c.getString("idusuario");
                        HashMap<String, String> student = new HashMap<>();
                        student.put("direccion", direccion);
                        student.put("nombre", nombre);
                        student.put("descripcion", descripcion);
                        student.put("categoria", categoria);
                        student.put("telpla", "Tel: "+telplar);
                        // The alert values are stored in activity fields with their image address
                        // switched to chg.
                        alertaImg =c.getString("alertaImg");
                        alertaImg = alertaImg.replace("http://", chg + "://");
                        alertaLink =c.getString("alertaLink");
                        alertaTitulo = c.getString("alertaTitulo");
                        alertaDesc = c.getString("alertaDesc");
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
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
            // With no products, the products row is hidden.
            if(numprod<1){
                linearproductos.setVisibility(View.GONE);
            }
            // Appends the visit count to the label's existing text, so a label "Visits" with
            // visitas "42" shows "Visits 42".
            txtvisitas.setText(txtvisitas.getText().toString()+" "+visitas);
            // The top bar shows the place rating from the server.
            ratingbtn.setRating(rating);
            if(sivoto>0){
                txtyacalifica.setVisibility(View.VISIBLE);
            }
            if(noeventos<1){
                layeventos.setVisibility(View.GONE);
            }else {
                // Prefixes the count to the existing label, so 3 and "events" give "3 events".
                txtemp = noeventos + " " + txteventos.getText().toString();
                layeventos.setVisibility(View.VISIBLE);
                txteventos.setText(txtemp);
            }
            if(noofertas<1){
                layofertas.setVisibility(View.GONE);
            }else {
                txtemp = noofertas+" "+txtofertas.getText().toString();
                layofertas.setVisibility(View.VISIBLE);
                txtofertas.setText(txtemp);
            }
            // The vote bar starts at the user's own earlier vote.
            ratingvotat.setRating(suvoto);
            TextView empresa=(TextView)findViewById(R.id.Empresa);
            empresa.setText(nombre);
            TextView mensajel=(TextView)findViewById(R.id.messenger);
            TextView slogan1=(TextView)findViewById(R.id.Slogan);
            slogan1.setText(slogan);
            TextView te=(TextView)findViewById(R.id.text);
            // A null or empty description is replaced by the sindesc resource before its length is
            // measured.
            if (descripcion == null || descripcion.length()==0){
                descripcion=getResources().getString(R.string.sindesc);
            }
            // longer descriptions get a smaller font
            if (descripcion.length()<=750) {
                if (descripcion.length() > 700) {
                    te.setTextSize(12);
                } else if (descripcion.length() > 650) {
                    te.setTextSize(13);
                } else if (descripcion.length() > 600) {
                    te.setTextSize(14);
                } else if (descripcion.length() > 550) {
                    te.setTextSize(15);
                } else if (descripcion.length() > 500) {
                    te.setTextSize(16);
                } else if (descripcion.length() > 450) {
                    te.setTextSize(17);
                } else {
                    te.setTextSize(18);
                }
            }
            te.setText(descripcion);
            // Keys bind in order to the five text views of the bucket_pi row.
            ListAdapter adapter = new SimpleAdapter(
                    negocio.this, studentslist,R.layout.bucket_pi,
                    new String[]{ "nombre","telpla","categoria", "descripcion","direccion"}, new int[]{R.id.nombre,R.id.telefono,R.id.categoria, R.id.descripcion,R.id.direccion});
            listView.setAdapter(adapter);
            // A place that the backend does not know comes back with an empty image address.
            if (imgpi != null && !imgpi.trim().isEmpty()) {
                Picasso.get().load(imgpi).fit().into(ivBasic);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // rows do nothing when tapped
                }
            });

        }
    }
    /**
     * Same form encoding as getPostString. SendPostRequest uses it for the ad request body.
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
     * Posts the user's vote and shows the number the server returns on the top rating bar.
     */
    private class SendPostvoto extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        protected void onPreExecute(){

        }

        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(chg+"://www.cityguide.example/app/calificalugar.php");
                JSONObject postDataParams = new JSONObject();
                // The mail parameter carries idusuario from the detail response, along with the
                // daily token, the place id as idart and the chosen stars as nvovoto.
                postDataParams.put("mail", idusuario);
                postDataParams.put("verify", verifyHash);
                postDataParams.put("idart", datoch);
                postDataParams.put("nvovoto", suvoto);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body must be written and closed before getResponseCode sends the request.
                writer.write(getPostString(postDataParams));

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

                    // As with the ad reply, only the first line is kept.
                    while((line = in.readLine()) != null) {

                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();

                }
                else {
                    // A non-200 status returns "false : <code>", which fails the integer parse
                    // below and shows the error toast.
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override
        public void onPostExecute(String result) {
            if(result.equals("")|| result ==null) {
                // mostrar error
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }else{
                try {
                    // The reply is read as an integer that replaces suvoto and sets the top bar,
                    // so "4" shows 4 stars. Any non-numeric text, such as an "Exception: ..."
                    // reply, ends in the catch below.
                    suvoto = Integer.parseInt(result);
                    ratingbtn.setRating(suvoto);
                } catch (NumberFormatException e) {
                    // error text instead of the new vote
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
