/*
 * Shows one event's details and the features around it, driven by a chain of background requests.
 * onCreate wires the views and listeners. Then, when Wi-Fi or mobile data is connected, it posts
 * to the ad endpoint. When that request completes it starts getStudentsrg, which fills the screen
 * and then starts getsimilar to fill up to five suggestion cards. Tapping a card rewrites the
 * shared fields numerorgid, glat, glon and urlrg and reruns getStudentsrg, while the report form
 * and the reminder button send their own requests through getStudentsde and getStudentsno; since
 * the tasks pass data only through fields, the order in which they run matters.
 */
package plus.genteags.com.jadoremontreal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields act as the channel between the AsyncTask subclasses below: doInBackground writes them and
 * onPostExecute or a later click handler reads them, so a field is only meaningful once the task
 * that writes it has finished.
 */
public class resguia extends AppCompatActivity {

    private FloatingActionButton btnfloat;
    private FloatingActionButton btnfloatH;
    private FloatingActionButton btnfloatregresar;
    private FloatingActionButton btnfloatinicio;
    private FloatingActionButton btnclosefen;

    /**
     * SendPostRequest.onPostExecute resets both and fills them while splitting the ad response.
     * numero ends as the index of the last whitespace character and contador as the response
     * length.
     */
    public int contador;
    public int numero;
    /**
     * imgpubli is the ad image URL and linkpubli the URL opened when the ad image is tapped.
     * verifi holds one character at a time while the response is scanned.
     */
    public String imgpubli,linkpubli,verifi;
    private ProgressDialog progressrg,progressno,progressrgu;
    /**
     * Read from the "ahorro" preference. Any value above zero makes the category image load only
     * when Wi-Fi is connected.
     */
    private int ahorro;
    TextView txtevento, txthora, txtfecha, txtlugar, txtdireccion, txttelefono, txttipo,txtdescrip;
    ImageView image,imageal,imagep,imagepubc;
    private String nombre, hora,fecha,nompla,dirpla,imgcat,cat,catno,link;
    public String obser;

    public String contentshare;
    /**
     * Details URL read by getStudentsrg. It is built in onCreate from the intent extras and
     * rebuilt on each suggestion card tap, before the task is started.
     */
    public String urlrg;
    public String urlno;
    private String ob;
    private String classtagrg = "resguia";
    private String classtagru = "resguia";
    private String classno = "resguia";

    /**
     * Five slots filled by getsimilar, one per suggestion card: name, image URL, coordinates, free
     * flag and event id, for cards 1 to 5.
     */
    private String snombre1,simagen1,slat1,slon1,free1,sid1;
    private String snombre2,simagen2,slat2,slon2,free2,sid2;
    private String snombre3,simagen3,slat3,slon3,free3,sid3;
    private String snombre4,simagen4,slat4,slon4,free4,sid4;
    private String snombre5,simagen5,slat5,slon5,free5,sid5;
    public String tshare;
    /**
     * token comes from the "mail" preference and is sent as the token or mas parameter of several
     * requests. When usuario (the "qui" preference) is not empty, it prefills and locks the report
     * form's name field.
     */
    private String usuario, token;
    public String urlden;
    /**
     * Alert panel content from the details response. alertaLink decides whether the more-info
     * button is visible.
     */
    public String alertaImg,alertaLink,alertaTitulo,alertaDesc;
    private ImageView loader;

    /**
     * id is the event id returned by the details request, and an empty or null id triggers the
     * no-event dialog. urlreco is the suggestions URL built from the event's category code.
     */
    private String id,free,urlreco;
    /**
     * glat and glon are handed to the map screen. sb holds the hex SHA-512 digest that
     * transformers computes and that is sent as the report's verify parameter.
     */
    public String glat,glon,sb;
    private String idioma;
    /**
     * Id of the event on screen, inserted into the details and reminder URLs.
     */
    public String numerorgid;
    /**
     * Snapshots of the three report fields, taken by completoadd and by the send button. m666 is
     * the "666" preference that prefills the mail field.
     */
    private String txtusers,m666;
    private String txtobsers;
    private String txtmails;
    private String chg;
    private String imagel;

    private int simenu,yapubli;
    /**
     * Number of report fields that pass validation, from 0 to 3. completoadd recomputes it after
     * each edit.
     */
    public int add;
    private int voya;
    /**
     * 1 when a reminder is set and 0 otherwise. It starts from the server's siremin value and is
     * flipped by the remember and forget controls.
     */
    private int novacio,reminder;

    /**
     * Set to 1 by SendPostRequest when its request throws, which keeps the event details from
     * loading. It is set to 0 only in onCreate.
     */
    public int nointernet;
    private EditText txtuser;
    private EditText  txtmail;
    private EditText txtobser;

    Animation animTranslate,animTranslateout;
    Button irMap,masinf;
    LinearLayout remin,noremin;
    private Button mas,menos;
    Button ibtn1,ibtn2,ibtn3,ibtn5,ibtn6,ibtn8,ibtn11,ibtn12,ibtnsa,ibtnfva;
    ImageButton ibtn4,ibtn7,ibtn9,ibtn10;
    private LinearLayout menu,layllamar,laymapa,laycompartir,laydenuncia,layrecomienda;
    private LinearLayout laynorecordar,layrecordar,laylinks;
    Button close;
    private CardView card1,card2,card3,card4,card5;

    private Button button;
    private TextView textView;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    Button btnGetLastLocation;
    TextView textLastLocation,textfree;
    Location mLastLocation;
    GoogleApiClient mGoogleApiClient;
    Animation aparecel,desaparecel;
    private Animation rotation;
    ScrollView alerta;
    LinearLayout laytel,laylink;
    public String telpla,latitud,longitud;
    private LocationListener listener;
    private LocationManager locationManager;
    private ListView lvno;
    private ListView lvrg,lvrgu;
    private String latstring,lonstring;
    ArrayList<HashMap<String, String>> studentslistno;
    ArrayList<HashMap<String, String>> studentslistrg;
    /**
     * Raw list of single-key maps ("id" to a server response). getStudentsno and getStudentsde
     * both append to it, entries pile up across requests, and the whole list is bound to the list
     * view each time a report finishes.
     */
    ArrayList studentslistrgu;

    ArrayList<String> mylats = new ArrayList<>();
    ArrayList<String> mylons = new ArrayList<>();
    ArrayList<String> myruta = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resguia);
        // The spinner starts at once and keeps its final frame (setFillAfter) until an
        // onPostExecute clears the animation and hides the view.
        loader = (ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);
        chg = "https";

        // Alert panel, shown by the link button and hidden after its link is opened.
        alerta = (ScrollView) findViewById(R.id.flayer);

        // Message for the progress dialog that getStudentsno shows.
        ob = getResources().getString(R.string.obtenerdatos);

        // Language code from resources, sent with the details, suggestions and ad requests.
        idioma = getResources().getString(R.string.idioma);
        nointernet =0;
        simenu = 0;
        LinearLayout barra = (LinearLayout) findViewById(R.id.barra);
        LinearLayout anuncio = (LinearLayout) findViewById(R.id.anuncio);
        LinearLayout layoutrecordar = (LinearLayout) findViewById(R.id.layoutrecordar);

        LinearLayout layoutNorecordar = (LinearLayout) findViewById(R.id.layoutNorecordar);

        LinearLayout vacio = (LinearLayout) findViewById(R.id.vacio);
        LinearLayout denuncia = (LinearLayout) findViewById(R.id.denuncia);
        ScrollView cuerpo = (ScrollView) findViewById(R.id.cuerpo);

        laycompartir = (LinearLayout)findViewById(R.id.laycompartir);
        laymapa = (LinearLayout)findViewById(R.id.layoutIrMap);
        layrecordar = (LinearLayout)findViewById(R.id.layoutrecordar);
        laynorecordar = (LinearLayout)findViewById(R.id.layoutNorecordar);

        laylinks = (LinearLayout)findViewById(R.id.layoutlink);
        layllamar = (LinearLayout)findViewById(R.id.layoutLlamar);
        laydenuncia = (LinearLayout)findViewById(R.id.layoutDenunciar);

        animTranslate = AnimationUtils.loadAnimation(this, R.anim.subir);
        animTranslateout = AnimationUtils.loadAnimation(this, R.anim.bajar);

        btnfloatregresar = (FloatingActionButton)findViewById(R.id.floatingregresar);
        btnfloatinicio = (FloatingActionButton)findViewById(R.id.floatinginicio);
        btnclosefen = (FloatingActionButton)findViewById(R.id.floatingclose);

        // The report form starts hidden. laydenuncia fades the body out and this form in.
        denuncia.setVisibility(View.GONE);


        image = (ImageView) findViewById(R.id.imgeved);

        txtuser = (EditText) findViewById(R.id.user);
        // Checks the name after every edit. Characters outside the allowed set (letters including
        // many accented ones, digits, apostrophes and accents, comma, period, space) raise one
        // error, and fewer than 6 characters raise another. completoadd then rechecks all three
        // fields to enable or disable the send button. Example: "Ana" fails on length, and
        // "Jean-Luc" fails because the hyphen is not allowed.
        txtuser.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(!s.toString().matches("[a-zA-Z0-9'`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*"))
                {
                    txtuser.setError( getResources().getString(R.string.noespacios));
                }else if(s.toString().length() < 6) {
                    txtuser.setError(getResources().getString(R.string.menor5letras));
                }else{
                    txtuser.setError(null);
                }
                completoadd();
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        txtobser = (EditText) findViewById(R.id.mensaje);
        // The Done action combined with a raw plain-text input type makes the keyboard offer Done
        // instead of a newline in this message box.
        txtobser.setImeOptions(EditorInfo.IME_ACTION_DONE);

        txtobser.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Returning false lets the editor still run its default handling after the keyboard is
        // hidden.
        txtobser.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard(resguia.this);
                }
                return false;
            }
        });
        // Same checks as the name field, except that "?" is also allowed. Example: "Is this
        // cancelled?" passes, while "ok" fails on length.
        txtobser.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if(!s.toString().matches("[a-zA-Z0-9.? '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,.]*"))
                {
                    txtobser.setError( getResources().getString(R.string.noespacios));
                }else if(s.toString().length() < 6) {
                    txtobser.setError(getResources().getString(R.string.menor5letras));
                }else{
                    txtobser.setError(null);
                }
                completoadd();
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        txtmail = (EditText)findViewById(R.id.mailuser);
        // Sets an error only while the address is invalid. completoadd runs on every edit, so the
        // send button follows the mail's validity.
        txtmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (!isEmail(txtmail)) {
                    txtmail.setError(getResources().getString(R.string.mailvalido));
                }
                completoadd();
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        txtevento = (TextView) findViewById(R.id.evento);
        txthora = (TextView) findViewById(R.id.hora);
        txtfecha = (TextView) findViewById(R.id.fecha);
        txtlugar = (TextView) findViewById(R.id.lugar);
        txtdireccion = (TextView) findViewById(R.id.direccion);
        txttelefono = (TextView) findViewById(R.id.telefonore);
        txttipo = (TextView) findViewById(R.id.tipo);
        txtdescrip = (TextView) findViewById(R.id.descrip);
        textfree = (TextView)findViewById(R.id.gratuit2);
        // Preferences read once per creation: ahorro for image loading, plus the token and the
        // saved name and mail used by the report form.
        SharedPreferences cel = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro = cel.getInt("ahorro", 0);
        token = cel.getString("mail","");
        usuario=cel.getString("qui","");
        m666=cel.getString("666","");
        Bundle b = getIntent().getExtras();

        // Without extras, numerorgid, glat, glon and urlrg stay null until a suggestion card is
        // tapped.
        if(b != null)
        {
            numerorgid = (String) b.get("newid");
            glat =(String) b.get("lat");
            glon =(String) b.get("lon");

            // Only the token is encoded (Uri.encode), because it is placed by hand into the query
            // string. numerorgid and idioma go in as they are.
            urlrg  = chg + "://www.eventguide.example/app/rellenaguia.php?ID=" + numerorgid + "&token=" + Uri.encode(token) + "&idioma=" + idioma;
        }

        studentslistrg = new ArrayList<>();
        studentslistrgu = new ArrayList<>();
        lvrgu = (ListView) findViewById(R.id.expa);
        // Wi-Fi is tried first, then mobile data. With neither, only a toast appears, nothing is
        // requested and the spinner keeps turning.
        if(checkwifi()){
            new SendPostRequest().execute();
        }else{
            if(checkConection()){
                new SendPostRequest().execute();
            }else if(!checkConection()){
                Toast.makeText(this, "No hay conexion", Toast.LENGTH_LONG).show();
            }
        }
        studentslistno = new ArrayList<>();
        card1 = (CardView) findViewById(R.id.card1);
        // Hides all cards and restarts the spinner (visiblecard), scrolls to the top, then points
        // the shared id, coordinates and details URL at suggestion 1 and reloads. When
        // getStudentsrg completes it starts getsimilar, which shows cards again for the new event.
        card1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    visiblecard();
                    cuerpo.fullScroll(ScrollView.FOCUS_UP);


                    numerorgid=sid1;
                    glat=slat1;
                    glon=slon1;
                    urlrg  = chg+ "://www.eventguide.example/app/rellenaguia.php?ID=" + numerorgid + "&token=" + Uri.encode(token) + "&idioma=" + idioma;
                    new getStudentsrg().execute();

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same as card 1, using the second suggestion slot.
        card2 = (CardView) findViewById(R.id.card2);
        card2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    visiblecard();
                    cuerpo.fullScroll(ScrollView.FOCUS_UP);


                    numerorgid=sid2;
                    glat=slat2;
                    glon=slon2;
                    urlrg  = chg + "://www.eventguide.example/app/rellenaguia.php?ID=" + numerorgid + "&token=" + Uri.encode(token) + "&idioma=" + idioma;
                    new getStudentsrg().execute();

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same as card 1, using the third suggestion slot.
        card3 = (CardView) findViewById(R.id.card3);
        card3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    visiblecard();
                    cuerpo.fullScroll(ScrollView.FOCUS_UP);

                    numerorgid=sid3;
                    glat=slat3;
                    glon=slon3;
                    urlrg  = chg + "://www.eventguide.example/app/rellenaguia.php?ID=" + numerorgid + "&token=" + Uri.encode(token) + "&idioma=" + idioma;
                    new getStudentsrg().execute();

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same as card 1, using the fourth suggestion slot.
        card4 = (CardView) findViewById(R.id.card4);
        card4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    visiblecard();
                    cuerpo.fullScroll(ScrollView.FOCUS_UP);


                    numerorgid=sid4;
                    glat=slat4;
                    glon=slon4;
                    urlrg  = chg + "://www.eventguide.example/app/rellenaguia.php?ID=" + numerorgid + "&token=" + Uri.encode(token) + "&idioma=" + idioma;
                    new getStudentsrg().execute();

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same as card 1, using the fifth suggestion slot.
        card5 = (CardView) findViewById(R.id.card5);
        card5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    visiblecard();
                    cuerpo.fullScroll(ScrollView.FOCUS_UP);
                    numerorgid=sid5;
                    glat=slat5;
                    glon=slon5;
                    urlrg  = chg + "://www.eventguide.example/app/rellenaguia.php?ID=" + numerorgid + "&token=" + Uri.encode(token) + "&idioma=" + idioma;

                    new getStudentsrg().execute();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imagepubc = (ImageView)findViewById(R.id.imageViewrg);
        // Opens linkpubli, which SendPostRequest sets once the ad response arrives. Any failure to
        // start the viewer is caught and printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the event's own link, then hides the alert panel and its more-info button.
        btnclosefen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                    alerta.setVisibility(View.GONE);
                    masinf.setVisibility(View.GONE);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        masinf=(Button)findViewById(R.id.masinfoof);
        // Opens alertaLink. getStudentsrg shows this button only when that link is not empty.
        masinf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alertaLink));
                    startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Passes the server id and the current coordinates as extras to the mapGuia activity.
        laymapa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    Intent i = new Intent(getApplicationContext(), mapGuia.class); // This will call another activity

                    i.putExtra("newid",id);
                    i.putExtra("lat",glat);
                    i.putExtra("lon",glon);
                    startActivity(i);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens the dialer with the venue phone filled in. getStudentsrg hides this control when
        // telpla is empty.
        layllamar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    Intent sendIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", telpla, null));
                    startActivity(sendIntent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Builds a plain-text message from localized strings and the event name and sends it with
        // ACTION_SEND, so any app that accepts text/plain can receive it.
        laycompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    String shareBody = getResources().getString(R.string.comparteevento) + " " + nombre
                            + " " + getResources().getString(R.string.masinfoen) + " " + getResources().getString(R.string.iosandroid);
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    startActivity(sharingIntent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shows the alert panel. getStudentsrg shows this control only when the event has a link.
        laylinks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    alerta.setVisibility(View.VISIBLE);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Rereads the "mail" preference instead of using the token field, and passes it as the
        // "tocel" extra when opening MainActivity with request code 0.
        btnfloatinicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    SharedPreferences cel = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String token = cel.getString("mail","");
                    Intent i = new Intent(getApplicationContext(), MainActivity.class); // This will call another activity
                    i.putExtra("tocel",token);
                    startActivityForResult(i, 0);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnfloatregresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    finish();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Setting a reminder calls the reminder endpoint through getStudentsno, sets reminder to 1
        // and swaps the remember control for the forget one. The Wi-Fi and mobile branches run the
        // same steps, and with neither network only a toast appears and reminder keeps its value.
        layrecordar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    if(checkwifi()){
                        new getStudentsno().execute();
                        // The fade is cosmetic, because the visibility swap a few lines below
                        // happens at once, before the 100 ms animation ends.
                        layrecordar.animate().alpha(0.0f).setDuration(100L).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                laynorecordar.animate().alpha(1.0f).setDuration(100L);
                            }
                        });
                        Toast toast = Toast.makeText(resguia.this, getResources().getString(R.string.siremi), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        reminder=1;
                        laynorecordar.setVisibility(View.VISIBLE);
                        layrecordar.setVisibility(View.GONE);
                    }else{
                        if(checkConection()){
                            new getStudentsno().execute();
                            layrecordar.animate().alpha(0.0f).setDuration(100L).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    laynorecordar.animate().alpha(1.0f).setDuration(100L);
                                }
                            });
                            Toast toast = Toast.makeText(resguia.this, getResources().getString(R.string.siremi), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            reminder=1;
                            laynorecordar.setVisibility(View.VISIBLE);
                            layrecordar.setVisibility(View.GONE);
                        }else if(!checkConection()){
                            Toast.makeText(resguia.this, "No hay conexion", Toast.LENGTH_LONG).show();
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        vacio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    menu.animate().alpha(0.0f).setDuration(500L).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            menu.setVisibility(View.GONE);
                        }
                    }
                    );
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Clearing a reminder changes only the local controls and the reminder field, and sends no
        // request. layrecordar is reset to full alpha because its earlier fade left it
        // transparent.
        laynorecordar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    Toast toast = Toast.makeText(resguia.this, getResources().getString(R.string.noremi), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                    reminder=0;
                    laynorecordar.setVisibility(View.GONE);
                    layrecordar.setVisibility(View.VISIBLE);
                    layrecordar.setAlpha(1.0f);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the report form. A saved name prefills and locks the name and mail fields. The
        // body then fades out over 2 s, and after that the form fades in while the back and home
        // buttons fade out.
        laydenuncia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // Empty branch: with no saved name, both fields stay editable.
                    if(usuario.equals("") || usuario == null) {
                    }else{
                        txtuser.setText(usuario);
                        txtuser.setEnabled(false);
                        txtmail.setText(m666);
                        txtmail.setEnabled(false);
                    }

                    cuerpo.animate().alpha(0.0f).setDuration(2000L).withEndAction(new Runnable() {
                                                                                      @Override
                                                                                      public void run() {
                                                                                          cuerpo.setVisibility(View.GONE);
                                                                                          denuncia.setVisibility(View.VISIBLE);
                                                                                          denuncia.animate().alpha(1.0f).setDuration(2000L);
                                                                                          btnfloatregresar.animate().alpha(0.0f).setDuration(200L);
                                                                                          btnfloatinicio.animate().alpha(0.0f).setDuration(200L);
                                                                                      }
                                                                                  }
                    );
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ibtnsa  = (Button) findViewById(R.id.envoyera);
        // Sends the report. The form closes first, transformers computes sb from the name, and
        // Uri.Builder builds the query so each value is percent-encoded. getStudentsde then sends
        // it in the background, and the Wi-Fi and mobile branches repeat the same steps.
        ibtnsa.setOnClickListener(new View.OnClickListener() {
                                      public void onClick(View v) {
                                          try {
                                              if (checkwifi()) {
                                                  denuncia.animate().alpha(0.0f).setDuration(500L).withEndAction(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          denuncia.setVisibility(View.GONE);
                                                          cuerpo.setVisibility(View.VISIBLE);
                                                          cuerpo.animate().alpha(1.0f).setDuration(2000L);
                                                          btnfloatregresar.animate().alpha(1.0f).setDuration(500L);
                                                          btnfloatinicio.animate().alpha(1.0f).setDuration(500L);
                                                      }
                                                  }
                                                  );
                                                  // Must run before the URL is built, so that verify
                                                  // matches the name being sent. It also leaves the
                                                  // salted text in txtusers, which the next line
                                                  // replaces with the plain name.
                                                  transformers();
                                                  txtusers = txtuser.getText().toString();
                                                  txtobsers = txtobser.getText().toString();
                                                  txtmails = txtmail.getText().toString();

                                                  Uri build = Uri.parse(chg + "://www.eventguide.example").buildUpon()
                                                          .path("/app/denuncia.php")
                                                          .appendQueryParameter("txtid", id)
                                                          .appendQueryParameter("mas", token)
                                                          .appendQueryParameter("usuario", txtusers)
                                                          .appendQueryParameter("master", txtmails)
                                                          .appendQueryParameter("verify", sb)
                                                          .appendQueryParameter("quedice", txtobsers)
                                                          .build();
                                                  // Turning the string into a java.net.URL makes a
                                                  // malformed result throw before any request starts.
                                                  // The catch below then skips the send and the
                                                  // confirmation toast.
                                                  URL url = new URL(build.toString());
                                                  urlden = url.toString();
                                                  new getStudentsde().execute();

                                                  Toast toast = Toast.makeText(resguia.this, getResources().getString(R.string.denunciarapres), Toast.LENGTH_SHORT);
                                                  toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                                  toast.show();
                                              } else {
                                                  if (checkConection()) {
                                                      denuncia.animate().alpha(0.0f).setDuration(500L).withEndAction(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              denuncia.setVisibility(View.GONE);
                                                              cuerpo.setVisibility(View.VISIBLE);
                                                              cuerpo.animate().alpha(1.0f).setDuration(2000L);
                                                              if (btnfloat != null) {
                                                                  btnfloat.animate().alpha(1.0f).setDuration(500L);
                                                              }
                                                              btnfloatregresar.animate().alpha(1.0f).setDuration(500L);
                                                              btnfloatinicio.animate().alpha(1.0f).setDuration(500L);
                                                          }
                                                      }
                                                      );
                                                      transformers();
                                                      txtusers = txtuser.getText().toString();
                                                      txtobsers = txtobser.getText().toString();
                                                      txtmails = txtmail.getText().toString();
                                                      Uri build = Uri.parse(chg + "://www.eventguide.example").buildUpon()
                                                              .path("/app/denuncia.php")
                                                              .appendQueryParameter("txtid", id)
                                                              .appendQueryParameter("mas", token)
                                                              .appendQueryParameter("usuario", txtusers)
                                                              .appendQueryParameter("master", txtmails)
                                                              .appendQueryParameter("verify", sb)
                                                              .appendQueryParameter("quedice", txtobsers)
                                                              .build();
                                                      URL url = new URL(build.toString());
                                                      urlden = url.toString();

                                                      new getStudentsde().execute();
                                                      Toast toast = Toast.makeText(resguia.this, getResources().getString(R.string.denunciarapres), Toast.LENGTH_SHORT);
                                                      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                                      toast.show();
                                                  } else {
                                                      if (!checkConection()) {
                                                          Toast.makeText(resguia.this, "No hay conexion", Toast.LENGTH_LONG).show();
                                                      }
                                                  }

                                              }

                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          }

                                      }
                                  }
        );

        ibtnfva = (Button) findViewById(R.id.fermva);
        // Cancels the report with no request. It fades the form out, then fades the body back in
        // and makes it visible, and restores the back and home buttons.
        ibtnfva.setOnClickListener(new View.OnClickListener() {
                                       public void onClick(View v) {
                                           try {
                                               denuncia.animate().alpha(0.0f).setDuration(500L).withEndAction(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       denuncia.setVisibility(View.GONE);
                                                       cuerpo.animate().alpha(1.0f).setDuration(500L).withEndAction(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               cuerpo.setVisibility(View.VISIBLE);
                                                           }
                                                       });
                                                   }
                                               }
                                               );

                                               btnfloatregresar.animate().alpha(1.0f).setDuration(500L);
                                               btnfloatinicio.animate().alpha(1.0f).setDuration(500L);

                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                       }
                                   }
        );

    }
    /**
     * Downloads the details of the event at urlrg on a background thread and shows them on the UI
     * thread afterwards.
     */
    public class getStudentsrg extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // The response must hold a "studentsinfo" array. Every field is copied from each
            // element in turn, so with several elements the last one wins, and with none the
            // fields keep their earlier values.
            String jsonStr = sh.makeHTTPCall(urlrg);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        id = c.getString("id");
                        nombre = c.getString("nombre");
                        hora = c.getString("hora");
                        fecha = c.getString("fecha");
                        nompla = c.getString("nompla");
                        dirpla = c.getString("dirpla");
                        imgcat = c.getString("catimg");
                        telpla = c.getString("telpla");
                        cat = c.getString("cat");
                        catno = c.getString("catno");
                        obser = c.getString("obser");
                        link = c.getString("link");
                        // siremin arrives as a string and is parsed into the initial reminder
                        // state.
                        reminder = Integer.parseInt(c.getString("siremin"));
                        free = c.getString("nfree");
                        alertaImg = c.getString("alertaImg");
                        alertaLink = c.getString("alertaLink");
                        alertaTitulo = c.getString("alertaTitulo");
                        alertaDesc = c.getString("alertaDesc");
                    }
                } catch (final JSONException e) {
                    Log.e(classtagrg, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(),Toast.LENGTH_LONG).show();

                        }
                    });
                }
            } else {
                Log.e(classtagrg, "Couldn't get json from server.");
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

            // An empty id from the server (or none, when the request failed) means there is no
            // event. The dialog cannot be cancelled, and its only button closes the screen.
            if(id == null || id.equals("")){
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(resguia.this);
                alertDialogBuilder
                        .setMessage(getResources().getString(R.string.noevento))
                        .setTitle("Event Guide")
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.regresar),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();
            }else{

                // Fills the text views from the fields that doInBackground set.
                txtevento.setText(nombre);
                txthora.setText(hora);
                txtfecha.setText(fecha);
                txtlugar.setText(nompla);
                txtdireccion.setText(dirpla);
                txttelefono.setText(telpla);
                txttipo.setText(cat);
                // The category code selects the suggestions. getsimilar starts only after a
                // successful load, so it reads id and the alert fields as set above.
                urlreco = chg + "://www.eventguide.example/app/rellenarecomienda27.php?idioma=" + idioma + "&cat=" + catno;
                new getsimilar().execute();

                txtdescrip.setText(obser);
                // The font size shrinks as the description grows: 260 characters gives 22, 320
                // gives 20 and 420 gives 16, while above 450 the current size is kept. An empty
                // description shows the no-description text at size 24.
                if(obser.length() == 0){
                    txtdescrip.setText(getResources().getString(R.string.sindesc));
                }
                if(obser.length() > 450){

                }else {
                    if (obser.length() > 400) {
                        txtdescrip.setTextSize(16);
                    } else if (obser.length() > 350) {
                        txtdescrip.setTextSize(18);
                    } else if (obser.length() > 300) {
                        txtdescrip.setTextSize(20);
                    } else if (obser.length() > 250) {
                        txtdescrip.setTextSize(22);
                    } else {
                        txtdescrip.setTextSize(24);
                    }
                }
                // A free flag of "1" (ignoring case) shows the free label.
                if(free.equalsIgnoreCase("1")){
                    textfree.setVisibility(View.VISIBLE);
                }else{
                    textfree.setVisibility(View.GONE);
                }
                // With ahorro above zero the category image loads only on Wi-Fi, so on mobile data
                // the view keeps whatever it showed before. fit and centerCrop scale the image to
                // the view's size.
                if(imgcat.length() >=1) {
                    imgcat = imgcat.replace("http://", chg + "://");
                    if (ahorro > 0) {
                        if(checkwifi()){
                            Picasso.get()
                                    .load(imgcat)
                                    .fit()
                                    .centerCrop()
                                    .into(image);
                        }
                    } else {
                        Picasso.get()
                                .load(imgcat)
                                .fit()
                                .centerCrop()
                                .into(image);
                    }
                }
                // The alert image gets the same scheme swap and is loaded only when its URL is not
                // empty.
                imageal=(ImageView)findViewById(R.id.alertaimagen);
                alertaImg=alertaImg.replace("http://",chg+"://");
                if(alertaImg.length() >=1) {
                    Picasso.get()
                            .load(alertaImg)
                            .fit()
                            .into(imageal);
                }
                TextView tituloal = (TextView) findViewById(R.id.tituloalerta);
                tituloal.setText(alertaTitulo);
                TextView desc = (TextView) findViewById(R.id.textalerta2);
                desc.setText(alertaDesc);
                if(alertaLink.length()>0){
                    masinf.setVisibility(View.VISIBLE);
                }else{
                    masinf.setVisibility(View.GONE);
                }

                // The call and link controls are shown or hidden to match the loaded data.
                if (telpla.length() < 1) {
                    layllamar.setVisibility(View.GONE);
                }else{
                    layllamar.setVisibility(View.VISIBLE);
                }
                if (link.length() < 1) {
                    laylinks.setVisibility(View.GONE);
                }else{
                    laylinks.setVisibility(View.VISIBLE);
                }
                // A reminder below 1 shows the remember control at full alpha, which undoes the
                // fade left by an earlier tap.
                if (reminder < 1) {
                    laynorecordar.setVisibility(View.GONE);
                    layrecordar.setVisibility(View.VISIBLE);
                    layrecordar.setAlpha(1.0f);
                }else{
                    layrecordar.setVisibility(View.GONE);
                    laynorecordar.setVisibility(View.VISIBLE);
                }
                // The spinner stops only on this path. On the no-event path the dialog closes the
                // screen instead.
                loader.clearAnimation();
                loader.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Fetches up to five suggested events for the current category from urlreco and shows them as
     * cards.
     */
    public class getsimilar extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            String jsonStr = sh.makeHTTPCall(urlreco);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        // All 35 keys, id1 to free5, are read in order. Because getString throws
                        // on a missing key, a response that lacks one stops there and goes to the
                        // catch, leaving later slots with their earlier values.
                        sid1 = c.getString("id1");
                        snombre1 = c.getString("nombre1");
                        simagen1 = c.getString("imagen1");
                        simagen1 = simagen1.replace("http://",chg+"://");
                        slat1 = c.getString("lat1");
                        slon1 = c.getString("lon1");
                        free1 = c.getString("free1");
                        sid2 = c.getString("id2");
                        snombre2 = c.getString("nombre2");
                        simagen2 = c.getString("imagen2");
                        simagen2 = simagen2.replace("http://",chg+"://");
                        slat2 = c.getString("lat2");
                        slon2 = c.getString("lon2");
                        free2 = c.getString("free2");
                        sid3 = c.getString("id3");
                        snombre3 = c.getString("nombre3");
                        simagen3 = c.getString("imagen3");
                        simagen3 = simagen3.replace("http://",chg+"://");
                        slat3 = c.getString("lat3");
                        slon3 = c.getString("lon3");
                        free3 = c.getString("free3");
                        sid4 = c.getString("id4");
                        snombre4 = c.getString("nombre4");
                        simagen4 = c.getString("imagen4");
                        simagen4 = simagen4.replace("http://",chg+"://");
                        slat4 = c.getString("lat4");
                        slon4 = c.getString("lon4");
                        free4 = c.getString("free4");
                        sid5 = c.getString("id5");
                        snombre5 = c.getString("nombre5");
                        simagen5 = c.getString("imagen5");
                        simagen5 = simagen5.replace("http://",chg+"://");
                        slat5 = c.getString("lat5");
                        slon5 = c.getString("lon5");
                        free5 = c.getString("free5");
                    }
                } catch (final JSONException e) {
                    Log.e(classtagrg, "Json parsing error: " + e.getMessage());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });

                }
            } else {
                Log.e(classtagrg, "Couldn't get json from server.");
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
            // Background color given to the cards of free events.
            int colort=(Color.parseColor("#7FD576"));
            /// reglas para no mostar los contenidos de recomendados-similares
            if(sid1 != null && !sid1.equals("")) {
                card1.setVisibility(View.VISIBLE);
                TextView textv1=(TextView)findViewById(R.id.evesi1);
                ImageView imagev1=(ImageView)findViewById(R.id.imgsi1);
                textv1.setText(snombre1);
                if (simagen1.length() >= 1) {
                    Picasso.get()
                            .load(simagen1)
                            .fit()
                            .into(imagev1);
                }
                if (free1.equals("1")) {
                    card1.setCardBackgroundColor(colort);
                }

                if (!sid2.equals("")) {
                    card2.setVisibility(View.VISIBLE);
                    TextView textv2=(TextView)findViewById(R.id.evesi2);
                    ImageView imagev2=(ImageView)findViewById(R.id.imgsi2);
                    textv2.setText(snombre2);
                    if (simagen2.length() >= 1) {
                        Picasso.get()
                                .load(simagen2)
                                .fit()
                                .into(imagev2);
                    }
                    if (free2.equals("1")) {
                        card2.setCardBackgroundColor(colort);
                    }



                    if (!sid3.equals("")) {
                        card3.setVisibility(View.VISIBLE);
                        TextView textv3=(TextView)findViewById(R.id.evesi3);
                        ImageView imagev3=(ImageView)findViewById(R.id.imgsi3);
                        textv3.setText(snombre3);
                        if (simagen3.length() >= 1) {
                            Picasso.get()
                                    .load(simagen3)
                                    .fit()
                                    .into(imagev3);
                        }
                        if (free3.equals("1")) {
                            card3.setCardBackgroundColor(colort);
                        }


                        if (!sid4.equals("")) {
                            card4.setVisibility(View.VISIBLE);
                            TextView textv4=(TextView)findViewById(R.id.evesi4);
                            ImageView imagev4=(ImageView)findViewById(R.id.imgsi4);
                            textv4.setText(snombre4);
                            if (simagen4.length() >= 1) {
                                Picasso.get()
                                        .load(simagen4)
                                        .fit()
                                        .into(imagev4);
                            }
                            if (free4.equals("1")) {
                                card4.setCardBackgroundColor(colort);
                            }



                            if (!sid5.equals("")) {
                                card5.setVisibility(View.VISIBLE);
                                TextView textv5=(TextView)findViewById(R.id.evesi5);
                                ImageView imagev5=(ImageView)findViewById(R.id.imgsi5);
                                textv5.setText(snombre5);
                                if (simagen5.length() >= 1) {
                                    Picasso.get()
                                            .load(simagen5)
                                            .fit()
                                            .into(imagev5);
                                }
                                if (free5.equals("1")) {
                                    card5.setCardBackgroundColor(colort);
                                }
                            }
                        }
                    }

                }
            }

            // Rechecks the event id. When it is present the alert title and image are applied
            // again, and an empty id shows the same closing dialog as getStudentsrg.
            if(id.equals("")){
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(resguia.this);
                alertDialogBuilder
                        .setMessage(getResources().getString(R.string.noevento))
                        .setTitle("Event Guide")
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.regresar),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                AlertDialog alertD = alertDialogBuilder.create();
                alertD.show();
            }else {
                TextView tituloa=(TextView)findViewById(R.id.tituloalerta);
                tituloa.setText(alertaTitulo);
                if(alertaImg.length() >=1) {
                    Picasso.get()
                            .load(alertaImg)
                            .fit()
                            .into(imageal);
                }
            }
            // Hides the spinner that visiblecard restarted.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }
    /**
     * Runs before a reload from a card tap. It hides every card and restarts the spinner, and
     * getsimilar's completion later reveals the cards that have data.
     */
    private void visiblecard(){
        card1.setVisibility(View.GONE);
        card2.setVisibility(View.GONE);
        card3.setVisibility(View.GONE);
        card4.setVisibility(View.GONE);
        card5.setVisibility(View.GONE);
        loader.startAnimation(rotation);
    }
    /**
     * Sets a reminder for the event on screen. A progress dialog that can't be cancelled covers
     * the screen during the request, and each returned "respuesta" value is appended to the shared
     * list.
     */
    public class getStudentsno extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressno = new ProgressDialog(resguia.this);
            progressno.setMessage(ob);
            progressno.setCancelable(false);
            progressno.show();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Built here so it uses the numerorgid of the event currently shown, including one
            // chosen through a card.
            urlno  = chg+ "://www.eventguide.example/app/reminder.php?ID=" + numerorgid + "&token=" + Uri.encode(token);
            String jsonStr = sh.makeHTTPCall(urlno);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String value = c.getString("respuesta");
                        HashMap<String, String> guiach = new HashMap<>();
                        guiach.put("id", value);
                        studentslistrgu.add(guiach);
                    }
                } catch (final JSONException e) {
                    Log.e(classtagru, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(),Toast.LENGTH_LONG).show();

                        }
                    });

                }
            } else {
                Log.e( classtagru, "Couldn't get json from server.");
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
            // Closes the dialog opened in onPreExecute, whether the request succeeded or not.
            if (progressno.isShowing())
                progressno.dismiss();
        }
    }
    /**
     * Sends the report URL prepared by the send button and appends each returned "respuesta" to
     * the shared list.
     */
    public class getStudentsde extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            String jsonStr = sh.makeHTTPCall(urlden);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String value = c.getString("respuesta");

                        HashMap<String, String> guiach = new HashMap<>();
                        guiach.put("id", value);
                        studentslistrgu.add(guiach);
                    }
                } catch (final JSONException e) {
                    Log.e(classtagru, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(),Toast.LENGTH_LONG).show();

                        }
                    });

                }
            } else {
                Log.e( classtagru, "Couldn't get json from server.");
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
            // The adapter maps each entry's "id" to the ruta view in the row layout. The list
            // therefore shows every response gathered so far, reminder answers included, and its
            // item click handler does nothing.
            SimpleAdapter adapter = new SimpleAdapter(resguia.this, studentslistrgu,R.layout.bucketresguiah, new String[]{"id"}, new int[]{R.id.ruta});
            if (lvrgu != null) {
                lvrgu.setAdapter(adapter);
                lvrgu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
            }
        }
    }

    /**
     * Returns true when any network whose type name is "WIFI" (ignoring case) reports itself
     * connected.
     */
    private boolean checkwifi() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = false;
        for (NetworkInfo ni : conMgr.getAllNetworkInfo()) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    wifi = true;
                }
            }
        }
        return wifi;
    }
    /**
     * Same scan as checkwifi, for networks named "MOBILE".
     */
    private boolean checkConection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean movil = false;
        for (NetworkInfo ni : conMgr.getAllNetworkInfo()) {
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    movil = true;
                }
            }
        }
        return movil;
    }
    /**
     * Posts form-encoded fields to the ad endpoint. On success its completion starts the event
     * load and shows the ad banner.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        protected void onPreExecute(){}

        protected String doInBackground(String... arg0) {
            try{
                URL url = new URL(chg+"://www.eventguide.example/app/publicidad.php");
                // Registration id saved in preferences, or an empty string if none was stored.
                SharedPreferences cel = getSharedPreferences("datos", Context.MODE_PRIVATE);
                String fcmRegId = cel.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("identifica","503");
                postDataParams.put("apa",fcmRegId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15 s. A timeout throws and ends in the catch below.
                conn.setReadTimeout(15000 /*milliseconds*/ );
                conn.setConnectTimeout(15000 /* milliseconds */ );
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the output of getPostDataString written as UTF-8. Closing the stream
                // ends the request body before the response code is read.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Only the first line of the body is kept, because the loop breaks after one
                    // append.
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    return sb.toString();
                }
                else {
                    // A status other than 200 returns "false : " plus the code, and onPostExecute
                    // splits that text like an ad response.
                    return new String("false : "+responseCode);
                }

            }catch(Exception e){
                // Any exception marks the device as offline for onPostExecute, which then skips
                // the details load.
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            numero=0;
            contador=0;
            // The event details load only when the ad request didn't throw.
            if(nointernet > 0){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }else{
                new getStudentsrg().execute();
            }

            // the response holds the image url and the ad id separated by whitespace
            for(int i = 0; i < result.length(); i++){
                verifi=result.substring(i, i+1);
                verifi = verifi.trim();
                if(verifi.isEmpty()){
                    numero = i;
                }
                contador++;
            }
            // With no whitespace, numero stays 0, the image URL is empty and the check below loads
            // no ad image.
            imgpubli = result.substring(0,numero);
            imgpubli = imgpubli.replace("http://",chg+"://");
            linkpubli = numero < contador ? result.substring(numero+1,contador) : "";
            // The trimmed ad id becomes the noreg parameter of the contadorclick URL, which the ad
            // image opens when tapped.
            linkpubli=chg+"://www.eventguide.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            imagep=(ImageView)findViewById(R.id.imageViewrg);
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get()
                        .load(imgpubli)
                        .into(imagep);
            }
        }
    }
    /**
     * Encodes each key and each value with URLEncoder in UTF-8 and joins the pairs with "&".
     * Example: the key email with an empty value gives "email=", and a value "a b" is encoded as
     * "a+b".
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
     * Computes sb as SHA-512 over the name field plus a fixed suffix, using the platform's default
     * charset, then writes the digest as unsigned lowercase hex. BigInteger drops leading zero
     * digits, and the loop prepends "0" only while the string is shorter than 32 characters.
     */
    private void transformers() {
        String SEKRIT;
        SEKRIT = "SALT_PLACEHOLDER";
        txtusers = txtuser.getText().toString() + SEKRIT;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] hash = md.digest(txtusers.getBytes());
        sb = new BigInteger(1, hash).toString(16);
        while (sb.length() < 32) {
            sb= "0" + sb;
        }
    }
    /**
     * Hides the soft keyboard for the window of the activity's currently focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }
    /**
     * True only for non-empty text that fully matches Android's EMAIL_ADDRESS pattern.
     */
    boolean isEmail(EditText text) {
        CharSequence email = text.getText().toString();
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Counts the fields that pass: a name longer than 5 characters in the allowed set, a valid
     * mail, and a message longer than 5 characters in the allowed set. Example: "Marie L", a valid
     * mail and "ok" give add 2.
     */
    private void completoadd(){

        add=0;

        txtusers = txtuser.getText().toString();
        if(txtusers.length() > 5) {
            if(txtusers.toString().matches("[a-zA-Z0-9.? '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,.]*"))
            {
                add++;
            }
        }
        if (isEmail(txtmail)) {
            add++;
        }

        txtobsers = txtobser.getText().toString();
        if(txtobsers.length() > 5) {
            if(txtobsers.toString().matches("[a-zA-Z0-9.? '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,.]*"))
            {
                add++;
            }
        }
        // Send is enabled only when all three checks pass (add reaches 3), and disabled again as
        // soon as one fails.
        if(add>2){
            ibtnsa.setEnabled(true);
        }else{
            ibtnsa.setEnabled(false);
        }
    }

}
