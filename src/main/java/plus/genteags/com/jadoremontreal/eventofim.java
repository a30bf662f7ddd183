/*
 * Shows one event's details for the ID passed in the launching intent, and offers a slide-up
 * action menu and a report form. onCreate wires the views and listeners, then starts
 * SendPostRequest. Its result fills the promotional banner and, when no exception was caught,
 * starts getStudentsrg, which copies the event's fields into activity fields and fills the screen.
 * Menu entries fade in and out through chains of animation end-actions, whose path depends on
 * reminder, link and telpla. The reminder and report actions call the server through getStudentsno
 * and getStudentsde, which share one progress dialog field and one result list.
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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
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
 * Nearly all state sits in instance fields. The background tasks write the event fields (id,
 * nombre, link, telpla, reminder and others), and the click handlers and animation chains read
 * them later, so those handlers expect the event load to have finished first.
 */
public class eventofim extends AppCompatActivity {

        //inicio de las varianbles del layout//

        Button btnGetLastLocation;
        TextView textLastLocation;
        Location mLastLocation;
        Button irMap;

        //INICIO DE VARIABLES DE USO INTERNO//


        //animacion//

        Animation animTranslate;
        Animation animTranslateout;

        //animacion//

        private int reminder;

        /**
         * Read from the "ahorro" preference in onCreate. When it is above zero, getStudentsrg
         * loads the event image only while a Wi-Fi network is connected; at zero the image loads
         * on any connection.
         */
        private int ahorro;

        private int yapubli;




        ImageView imageal;
        public String alertaImg;
        public String alertaLink;
        public String alertaTitulo;
        public String alertaDesc;
        Button masinf;



        private int voya;


        /**
         * Value of the "mail" preference, or an empty string when absent. It is sent URI-encoded
         * in urlrg and urlno, and as the "mas" parameter of the report URL.
         */
        private String token;

        /**
         * Value of the "qui" preference. When it is not empty, opening the report form prefills
         * the name field with it and the email field with storedMail, and disables both fields.
         */
        private String usuario;

        private String idioma;

        /**
         * Read from the preference key shown in onCreate, with an empty default. Used only to
         * prefill the report form's email field.
         */
        private String storedMail;

        private FloatingActionButton btnclosefen;

        /**
         * Event link from the server response. Its length decides whether laylinks stays visible
         * and whether the links entry joins the opening and closing menu chains. It stays null
         * until getStudentsrg has parsed a response.
         */
        private String link;

        /**
         * Click-counter URL built in SendPostRequest.onPostExecute from the text after the last
         * blank of the banner response. It is opened in a browser when the banner image is tapped.
         */
        public String linkpubli;



        /**
         * Number of valid report fields, from 0 to 3, recounted by completoadd on every edit. The
         * send button is enabled only when it reaches 3.
         */
        public int add;


        private EditText txtuser;
        private String txtusers;

        private EditText txtobser;
        private String txtobsers;

        private EditText txtmail;
        private String txtmails;

        /**
         * Lowercase hex SHA-512 digest of the salted user name, set by transformers() and sent as
         * the "verify" query parameter of the report request.
         */
        public String sb;

        /**
         * Event ID from the intent extra "newid". It is used only to build urlrg and urlno. Later
         * actions such as the map, share and report send the id field parsed from the server
         * response instead.
         */
        public String numerorgid;

        private ListView lvrg;

        public String obser;

        /**
         * Raw list shared by getStudentsno and getStudentsde. Both append one map per "respuesta"
         * entry and neither clears it, so lvno shows the answers of every such call made since
         * onCreate.
         */
        ArrayList studentslistrgu;

        private ListView lvrgu;

        private FloatingActionButton btnfloat;

        private FloatingActionButton btnfloatH;

        private FloatingActionButton btnfloatregresar;

        private FloatingActionButton btnfloatinicio;

        private TextView textView;

        private int simenu;

        public String contentshare;

        public String tshare;

        public String imgpubli;

        ImageView imagep;

        ImageView imagepubc;



        private LinearLayout laycompartir;
        private LinearLayout laymapa;
        LinearLayout noremin;
        private LinearLayout layrecordar;
        private LinearLayout laynorecordar;
        private LinearLayout layllamar;
        private LinearLayout layrecomienda;
        private LinearLayout laydenuncia;
        private LinearLayout laylinks;
        private ProgressDialog progressrg;
        private ProgressDialog progressrgu;
        private ProgressDialog progressno;
        LinearLayout remin;
        TextView txtdescrip;
        private String nombre;
        private String hora;
        private String fecha;
        private String nompla;
        private String dirpla;
        ImageView image;
        private String imagel;
        TextView txtlugar;
        TextView txtfecha;
        TextView txthora;
        TextView txtevento;
        TextView txtdireccion;
        TextView txttelefono;
        private String cat;
        TextView textfree;
        private String free;
        TextView txttipo;
        private String imgcat;
        /**
         * Phone number of the venue from the server. When it is empty, layllamar is hidden and the
         * closing chain skips it; otherwise the call entry opens the dialer with it.
         */
        public String telpla;
        Button close;

        //areglos//



        ArrayList<HashMap<String, String>> studentslistno;

        ArrayList<HashMap<String, String>> studentslistrg;

        private ListView lvno;

        private String classno = "resguia";


        //areglos//

        /**
         * Button
         */

        private Button mas;

        private Button menos;

        private Button button;

        private String id;

        ArrayList<String> mylats = new ArrayList<String>();

        ArrayList<String> mylons = new ArrayList<String>();

        ArrayList<String> myruta = new ArrayList<String>();

        /**
         * Coordinates from the intent extras "lat" and "lon". They are not parsed here; they are
         * only passed on unchanged to mapGuia.
         */
        public String glat;

        public String glon;

        private LinearLayout menu;


        private BroadcastReceiver mRegistrationBroadcastReceiver;

        private String classtagrg = "resguia";

        /**
         * Event detail URL, built in onCreate only when extras exist, and read by getStudentsrg on
         * its worker thread.
         */
        public String urlrg;

        ScrollView alerta;

        /**
         * Set to 1 by SendPostRequest when its request throws. Nothing after onCreate resets it,
         * so onPostExecute then shows the algomal toast instead of starting the event load.
         */
        public int nointernet;


        private String classtagru = "resguia";


        /**
         * Message from the obtenerdatos string, shown by all three progress dialogs.
         */
        private String loadingText;

        private String latstring;

        private String lonstring;

        private int novacio;

        /**
         * Index of the last blank in the banner response, found by the scan in
         * SendPostRequest.onPostExecute. It is 0 when the response has no blank.
         */
        public int numero;

        /**
         * One-character scratch string used by the banner scan; after trimming, it is empty
         * exactly when the character was whitespace.
         */
        public String verifi;

        /**
         * Counts every character scanned in the banner response, so after the loop it equals the
         * response length and serves as the end index of linkpubli.
         */
        public int contador;

        LinearLayout laylink;

        LinearLayout laytel;

        /**
         * Reminder request URL. It uses the same intent ID and encoded token as urlrg but has no
         * idioma. It is built once in onCreate, outside the extras check.
         */
        public String urlno;

        /**
         * Report request URL, rebuilt by the send button on each submission before getStudentsde
         * reads it.
         */
        public String urlden;

        GoogleApiClient mGoogleApiClient;


        /**
         * Button
         */

        Button ibtn1;

        Button ibtn2;

        Button ibtn3;

        ImageButton ibtn4;

        Button ibtn5;

        Button ibtn6;

        ImageButton ibtn7;

        Button ibtn8;

        ImageButton ibtn9;

        ImageButton ibtn10;

        Button ibtn11;

        Button ibtn12;

        Button ibtnsa;

        Button ibtnfva;

        public String latitud;

        public String longitud;

        private LocationManager locationManager;
        private LocationListener listener;

        Animation aparecel;
        Animation desaparecel;




        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_eventofim);


                alerta = (ScrollView)findViewById(R.id.flayer);


                // Both values come from string resources, so the idioma sent to the server follows
                // whichever resource set the device's configuration selects.
                loadingText = getResources().getString(R.string.obtenerdatos);
                idioma = getResources().getString(R.string.idioma);

                // Cleared before SendPostRequest is started; its onPostExecute reads this flag to
                // choose between the error toast and loading the event.
                this.nointernet = 0;

                //toast//

                View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));

                // set a message
                TextView text = (TextView) layout.findViewById(R.id.toastTextView);
                text.setText(getResources().getString(R.string.masmenu));

                // set custom image if needed.
                ImageView toastImage = (ImageView) layout.findViewById(R.id.toastImageView);
                toastImage.setImageResource(R.drawable.ic_reorder_white_24dp);

                // Toast...
                Toast toast = new Toast(getApplicationContext());
                // A custom layout, holding the masmenu string and a menu icon, is shown as a long
                // toast each time the activity is created.
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();

                //toast//

                simenu = 0;

                LinearLayout lynfab = (LinearLayout)findViewById(R.id.barra);

                LinearLayout laycerrar = (LinearLayout)findViewById(R.id.anuncio);

                menu = (LinearLayout)findViewById(R.id.menuopciones);

                LinearLayout laylis = (LinearLayout)findViewById(R.id.layoutrecordar);

                LinearLayout laybaja = (LinearLayout)findViewById(R.id.layoutNorecordar);

                LinearLayout vacio = (LinearLayout)findViewById(R.id.vacio);

                LinearLayout denuncia = (LinearLayout)findViewById(R.id.denuncia);

                ScrollView cuerpo = (ScrollView) findViewById(R.id.cuerpo);

                laycompartir = (LinearLayout)findViewById(R.id.laycompartir);

                laymapa = (LinearLayout)findViewById(R.id.layoutIrMap);

                layrecordar = (LinearLayout)findViewById(R.id.layoutrecordar);

                laynorecordar = (LinearLayout)findViewById(R.id.layoutNorecordar);

                laylinks = (LinearLayout)findViewById(R.id.layoutlink);

                layllamar = (LinearLayout)findViewById(R.id.layoutLlamar);

                layrecomienda = (LinearLayout)findViewById(R.id.layoutrecomiendo);

                laydenuncia = (LinearLayout)findViewById(R.id.layoutDenunciar);

                // subir slides the menu in when btnfloat opens it; bajar is played by
                // desaparecedenuncia at the end of the closing chain.
                animTranslate = AnimationUtils.loadAnimation(this, R.anim.subir);

                animTranslateout = AnimationUtils.loadAnimation(this, R.anim.bajar);

                btnfloatregresar = (FloatingActionButton) findViewById(R.id.floatingregresar);

                btnfloatinicio = (FloatingActionButton) findViewById(R.id.floatinginicio);

                btnclosefen = (FloatingActionButton) findViewById(R.id.floatingclose);


                // The report form starts hidden. laydenuncia reveals it, and ibtnsa or ibtnfva
                // fade it out again and bring the body back.
                denuncia.setVisibility(View.GONE);

                image = (ImageView) findViewById (R.id.imgeved);



                txtuser = (EditText) findViewById(R.id.user);

                // Validates the name after every edit. Characters outside the allowed set give the
                // noespacios error, fewer than 6 characters give menor5letras, and otherwise the
                // error is cleared. completoadd runs in every case, so the send button follows the
                // current text.
                txtuser.addTextChangedListener(new TextWatcher() {

                        @Override

                        public void afterTextChanged(Editable s) {

                                // Example: "Jean Dupont" uses only allowed characters and is 11
                                // long, so the error is cleared; "Jean" passes the pattern but is
                                // 4 long, so menor5letras is shown; "Jean#1" fails the pattern.
                                if(!s.toString().matches("[a-zA-Z0-9'`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")){

                                        txtuser.setError(getResources().getString(R.string.noespacios));
                                }

                                else if(s.toString().length() < 6){

                                        txtuser.setError(getResources().getString(R.string.menor5letras));
                                }

                                else

                                        txtuser.setError(null);

                                completoadd();

                        }

                        @Override

                        public void beforeTextChanged(CharSequence s, int start,

                                                      int count, int after) {

                        }

                        @Override

                        public void onTextChanged(CharSequence s, int start,

                                                  int before, int count) {

                        }

                });

                // Mensaje


                txtobser = (EditText) findViewById(R.id.mensaje);

                txtobser.setImeOptions(EditorInfo.IME_ACTION_DONE);

                txtobser.setRawInputType(InputType.TYPE_CLASS_TEXT);

                // The keyboard shows a done key because IME_ACTION_DONE is set above. This
                // listener hides the keyboard on that action and returns false, so the default
                // handling of the action still runs.
                txtobser.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override

                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                                if (actionId == EditorInfo.IME_ACTION_DONE) {

                                        hideSoftKeyboard(eventofim.this);

                                }

                                return false;

                        }

                });

                txtobser.addTextChangedListener(new TextWatcher() {

                        @Override

                        public void afterTextChanged(Editable s) {

                                // Same rules as the name field, but this pattern also allows '?',
                                // so a message such as "Is it free?" (11 characters) is accepted.
                                if(!s.toString().matches("[a-zA-Z0-9.? '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,.]*")){

                                        txtobser.setError(getResources().getString(R.string.noespacios));
                                }

                                else if(s.toString().length() < 6){

                                        txtobser.setError(getResources().getString(R.string.menor5letras));
                                }

                                else

                                        txtobser.setError(null);

                                completoadd();

                        }

                        @Override

                        public void beforeTextChanged(CharSequence s, int start,

                                                      int count, int after) {

                        }

                        @Override

                        public void onTextChanged(CharSequence s, int start,

                                                  int before, int count) {

                        }

                });


                // mail//



                txtmail = (EditText) findViewById(R.id.mailuser);

                // Checks the address through isEmail on each edit and sets the mailvalido error
                // when it fails, then recounts the valid fields for the send button.
                txtmail.addTextChangedListener(new TextWatcher() {

                        @Override

                        public void afterTextChanged(Editable s) {

                                if(!isEmail(txtmail)){

                                        txtmail.setError(getResources().getString(R.string.mailvalido));
                                }

                                completoadd();

                        }

                        @Override

                        public void beforeTextChanged(CharSequence s, int start,

                                                      int count, int after) {

                        }

                        @Override

                        public void onTextChanged(CharSequence s, int start,

                                                  int before, int count) {

                        }

                });

                txtevento = (TextView) findViewById(R.id.evento);
                txthora = (TextView) findViewById(R.id.hora);
                txtfecha= (TextView) findViewById(R.id.fecha);
                txtlugar = (TextView) findViewById(R.id.lugar);
                txtdireccion = (TextView) findViewById(R.id.direccion);
                txttelefono = (TextView) findViewById(R.id.telefonore);
                txttipo = (TextView) findViewById(R.id.tipo);
                txtdescrip = (TextView) findViewById(R.id.descrip);
                textfree = (TextView) findViewById(R.id.gratuit2);


                // settings and prefs both open the same private "datos" preferences file; ahorro,
                // token, usuario and storedMail are all read from it.
                SharedPreferences settings = getSharedPreferences("datos" , Context.MODE_PRIVATE);

                ahorro = settings.getInt("ahorro" , 0);

                SharedPreferences prefs = getSharedPreferences("datos" , Context.MODE_PRIVATE);

                token = prefs.getString("mail" , "");

                /**
                 * Obtencion de variable de sesion
                 */

                usuario = prefs.getString("qui" , "");
                storedMail = prefs.getString("666" , "");

                //obtencion del id enviado por intent//

                Bundle extras = getIntent().getExtras();


                // glat, glon, numerorgid, urlrg and ibtn9 are set only when the intent carries
                // extras; without extras they stay null.
                if(extras !=null){

                        ibtn9 = (ImageButton)findViewById(R.id.sifav);

                        numerorgid = (String)extras.get("newid");
                        glat = (String)extras.get("lat");
                        glon = (String)extras.get("lon");

                        // Only the token is encoded. Example: newid "42", token "a b" and idioma
                        // "fr" give the query ID=42&token=a%20b&idioma=fr.
                        urlrg = "https://www.event-guide.example/app/rellenaguia.php" +
                                "?ID="+(numerorgid)+"&token="+Uri.encode(token)+"&idioma="+(idioma);


                        // Copies the current texts of the masinfoen and share views into
                        // contentshare and tshare; shareLink builds its message from string
                        // resources directly.
                        contentshare = ((TextView)findViewById(R.id.masinfoen)).getText().toString();

                        tshare =((TextView)findViewById(R.id.share)).getText().toString();

                        //obtencion del id enviado por intent//

                }

                // Built after the extras block, so it uses whatever numerorgid holds at this
                // point.
                urlno = "https://www.event-guide.example/app/reminder.php" +
                        "?ID="+(numerorgid)+"&token="+Uri.encode(token);


                studentslistrg = new ArrayList<HashMap<String, String>>();
                lvrg = (ListView) findViewById(R.id.listresguia);


                studentslistrgu = new ArrayList<HashMap<String, String>>();
                lvrgu = (ListView) findViewById(R.id.expa);


                // Wi-Fi is checked first, then mobile data. Either one starts SendPostRequest,
                // which in turn starts the event load. With neither connected, only a toast is
                // shown and the event fields stay empty.
                if(checkwifi()){

                        new SendPostRequest().execute();
                }

                else if(checkConection()){

                        new SendPostRequest().execute();

                }

                else if(!checkConection()){

                        Toast.makeText(this, "No hay conexion" , Toast.LENGTH_LONG).show();
                }


                studentslistno = new ArrayList<HashMap<String, String>>();
                lvno = (ListView) findViewById(R.id.listah);





                //boton cerrar//


                btnfloatH = (FloatingActionButton) findViewById(R.id.floatingActioncerrar);

                // Closes the menu. The button is disabled before the closing chain starts and
                // re-enabled only by desaparecedenuncia at the chain's end, so repeated taps
                // cannot start overlapping chains.
                btnfloatH.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        btnfloatH.setEnabled(false);


                                        desaparececompartir();


                                }
                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }


                });



                //boton abrir ////


                btnfloat = (FloatingActionButton) findViewById(R.id.floatingActionabrir);

                // Opens the menu. It shows the menu, fades the three floating buttons out over 500
                // ms and slides the menu in. After 500 ms it starts the chain that fades each
                // entry in, 100 ms per step.
                btnfloat.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        menu.setVisibility(View.VISIBLE);

                                        btnfloat.animate().alpha(0).setDuration(500);

                                        btnfloatregresar.animate().alpha(0).setDuration(500);

                                        btnfloatinicio.animate().alpha(0).setDuration(500);

                                        menu.startAnimation(animTranslate);


                                        // The delay equals the 500 ms button fade, so the entries
                                        // begin appearing once the floating buttons are gone.
                                        Handler handler = new Handler();

                                        handler.postDelayed(new Runnable() {

                                                public void run() {

                                                        aparececompartir();


                                                }

                                        }, 500);
                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }


                });

                imagepubc = (ImageView) findViewById (R.id.imageViewrg);

                // Opens the banner's click-counter URL. Any exception while building or starting
                // the intent is caught and printed, so the activity keeps running.
                imagepubc.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(linkpubli)));


                                }
                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }


                } );

                // Opens the event link, then hides the alert panel and its more-info button, and
                // runs the closing chain so the menu is reset when the user comes back.
                btnclosefen.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

                                        alerta.setVisibility(View.GONE);

                                        masinf.setVisibility(View.GONE);

                                        desaparececompartir();

                                }
                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }


                } );

                masinf = (Button)findViewById(R.id.masinfoof);

                // Shown by getStudentsrg only when alertaLink is not empty; opens that link in a
                // browser.
                masinf.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alertaLink)));


                                }
                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }


                } );

                // Sends mapGuia the id from the server response together with the intent
                // coordinates. The closing chain starts before the new screen opens, so its
                // animations play while leaving.
                laymapa.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        Intent i = new Intent(getApplicationContext(), mapGuia.class);

                                        i.putExtra("newid", id);
                                        i.putExtra("lat", glat);
                                        i.putExtra("lon", glon);

                                        desaparececompartir();



                                        startActivity(i);
                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }


                } );

                // ACTION_DIAL only fills the dialer with "tel:" plus telpla and does not place the
                // call. When resolveActivity finds no app that can handle it, nothing is started.
                layllamar.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        desaparececompartir();





                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:"+telpla));

                                        if (intent.resolveActivity(getPackageManager()) != null) {

                                                startActivity(intent);

                                        }


                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }


                } );

                //compartir//


                laycompartir.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        desaparececompartir();

                                        // The closing chain and the link request run at the same
                                        // time. The share sheet appears only later, when the
                                        // short-link task completes successfully.
                                        createDynamicLink_Advanced();

                                }
                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }

                } );


                //links//

                laylinks.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        // Shows the alert panel that getStudentsrg filled with
                                        // alertaTitulo, alertaDesc and alertaImg; the menu is left
                                        // as it is.
                                        alerta.setVisibility(View.VISIBLE);

                                }
                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }

                } );

                //boton homepage//


                btnfloatinicio.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        // Re-reads the "mail" preference at tap time and hands it
                                        // to MainActivity as the "tocel" extra, using request code
                                        // 0.
                                        SharedPreferences settings2 = getSharedPreferences("datos" , Context.MODE_PRIVATE);

                                        String tocel = settings2.getString("mail" , "");

                                        Intent top = new Intent(getApplicationContext(), MainActivity.class);

                                        top.putExtra("tocel",tocel);

                                        startActivityForResult(top, 0);

                                }
                                catch (Exception e){

                                        e.printStackTrace();
                                }

                        }

                } );


                //boton regresar ir//

                btnfloatregresar.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        finish();




                                }
                                catch (Exception e){

                                        e.printStackTrace();
                                }

                        }

                } );


                // Turns the reminder on. The request goes out through getStudentsno, and the entry
                // swaps to laynorecordar. reminder becomes 1, so later chains use the other entry,
                // and then the menu closes. The Wi-Fi and mobile branches do the same work; with
                // neither connected, only a toast is shown and nothing changes.
                layrecordar.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        if(checkwifi()){

                                                new getStudentsno().execute();

                                                layrecordar.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                                                        @Override

                                                        public void run() {

                                                                laynorecordar.animate().alpha(1).setDuration(100);



                                                        }



                                                });

                                                Toast t = Toast.makeText(eventofim.this, getResources().getString(R.string.siremi), Toast.LENGTH_SHORT);

                                                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                                                t.show();

                                                desaparececompartir();

                                                // desaparececompartir only starts a 500 ms fade, so
                                                // by the time desaparecemapa checks reminder it is
                                                // already 1. The chain then fades laynorecordar, the
                                                // entry that is made visible two lines down.
                                                reminder = 1;

                                                laynorecordar.setVisibility(View.VISIBLE);

                                                layrecordar.setVisibility(View.GONE);

                                        }

                                        else if(checkConection()){

                                                new getStudentsno().execute();

                                                layrecordar.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                                                        @Override

                                                        public void run() {

                                                                laynorecordar.animate().alpha(1).setDuration(100);



                                                        }



                                                });

                                                Toast t = Toast.makeText(eventofim.this, getResources().getString(R.string.siremi), Toast.LENGTH_SHORT);

                                                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                                                t.show();

                                                desaparececompartir();

                                                reminder= 1;

                                                laynorecordar.setVisibility(View.VISIBLE);

                                                layrecordar.setVisibility(View.GONE);

                                        }

                                        else if(!checkConection()){

                                                // Reached when neither Wi-Fi nor mobile data is
                                                // connected; reminder and the entries keep their
                                                // current state.
                                                Toast.makeText(eventofim.this, "No hay conexion" , Toast.LENGTH_LONG).show();


                                        }







                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }



                        }


                } );

                // Tapping the empty area fades the whole menu out over 500 ms and then removes it.
                // This skips the entry-by-entry chain, so btnfloat and the other floating buttons
                // are not faded back here.
                vacio.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        menu.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {

                                                @Override

                                                public void run() {

                                                        menu.setVisibility(View.GONE);





                                                }

                                        });


                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }


                        }


                } );

                // Turns the reminder off. This handler sends no request: it sets reminder to 0,
                // shows the noremi toast, swaps the entries back and closes the menu.
                laynorecordar.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        desaparececompartir();

                                        Toast t = Toast.makeText(eventofim.this, getResources().getString(R.string.noremi), Toast.LENGTH_SHORT);

                                        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                                        t.show();

                                        // As with turning the reminder on, the closing chain reads
                                        // reminder after the first 500 ms fade, so it sees 0 and
                                        // fades layrecordar.
                                        reminder = 0;

                                        laynorecordar.setVisibility(View.GONE);

                                        layrecordar.setVisibility(View.VISIBLE);



                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }



                        }


                } );

                // Opens the report form. The closing chain starts first; then the body fades out
                // and the form replaces it.
                laydenuncia.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        desaparececompartir();

                                        // When usuario is not empty, the name and email come from
                                        // the stored preferences and their fields are disabled, so
                                        // the user types only the message.
                                        if(!usuario.equals("") || usuario == null){

                                                txtuser.setText(usuario);

                                                txtuser.setEnabled(false);

                                                txtmail.setText(storedMail);

                                                txtmail.setEnabled(false);
                                        }





                                        // The body fades out over 2 s and is removed only at the
                                        // end. The form then fades in over 2 s while the floating
                                        // buttons fade out.
                                        cuerpo.animate().alpha(0).setDuration(2000).withEndAction(new Runnable() {

                                                @Override

                                                public void run() {

                                                        cuerpo.setVisibility(View.GONE);

                                                        denuncia.setVisibility(View.VISIBLE);

                                                        denuncia.animate().alpha(1).setDuration(2000);

                                                        btnfloat.animate().alpha(0).setDuration(200);

                                                        btnfloatregresar.animate().alpha(0).setDuration(200);

                                                        btnfloatinicio.animate().alpha(0).setDuration(200);







                                                }

                                        });


                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }



                        }


                } );

                // Opens recomendados with the event category cat under the key "newid", the same
                // key this activity reads for its own ID.
                layrecomienda.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        desaparececompartir();

                                        Intent i = new Intent(getApplicationContext(), recomendados.class);

                                        // cat comes from the server response, so before the event
                                        // has loaded the extra is null.
                                        i.putExtra("newid", cat);

                                        startActivity(i);



                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }



                        }


                } );




                ibtnsa = (Button)findViewById(R.id.envoyera);

                // Submits the report. completoadd enables this button only when all three fields
                // are valid. The form fades back to the body first, then the digest, URL and
                // request are produced.
                ibtnsa.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{

                                        // The Wi-Fi and mobile branches run identical steps; with
                                        // no connection, only the toast in the last branch appears
                                        // and the form stays open.
                                        if(checkwifi()){



                                                denuncia.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {

                                                        @Override

                                                        public void run() {

                                                                denuncia.setVisibility(View.GONE);

                                                                cuerpo.setVisibility(View.VISIBLE);

                                                                cuerpo.animate().alpha(1).setDuration(2000);

                                                                btnfloat.animate().alpha(1).setDuration(500);

                                                                btnfloatregresar.animate().alpha(1).setDuration(500);

                                                                btnfloatinicio.animate().alpha(1).setDuration(500);


                                                        }

                                                });

                                                // transformers() must run before the URL is built,
                                                // because it sets sb for the verify parameter. It
                                                // also sets txtusers to the salted name, which the
                                                // next line replaces with the plain name.
                                                transformers();

                                                txtusers = txtuser.getText().toString();

                                                txtobsers = txtobser.getText().toString();

                                                txtmails = txtmail.getText().toString();


                                                // appendQueryParameter encodes each value. For
                                                // example, the message "très bien" is sent as
                                                // tr%C3%A8s%20bien, and id comes from the server
                                                // response, not from the intent.
                                                Uri uridos = Uri.parse("https://www.event-guide.example").buildUpon()

                                                        .path("/app/denuncia.php")

                                                        .appendQueryParameter("txtid", id)

                                                        .appendQueryParameter("mas", token)

                                                        .appendQueryParameter("usuario", txtusers)

                                                        .appendQueryParameter("master", txtmails)

                                                        .appendQueryParameter("verify", sb)

                                                        .appendQueryParameter("quedice", txtobsers)

                                                        .build();

                                                // Converting through URL checks that the built
                                                // string is a well-formed URL; a
                                                // MalformedURLException goes to the catch below
                                                // before any request starts.
                                                URL url = new URL(uridos.toString());



                                                urlden = url.toString();

                                                // urlden must be assigned before execute, because
                                                // getStudentsde reads the field on its worker
                                                // thread.
                                                new getStudentsde().execute();


                                                Toast t = Toast.makeText(eventofim.this, getResources().getString(R.string.denunciarapres), Toast.LENGTH_SHORT);

                                                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                                                t.show();


                                        }

                                        else if(checkConection()) {


                                                // Same steps as the Wi-Fi branch above, for a
                                                // connected mobile network.
                                                denuncia.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {

                                                        @Override

                                                        public void run() {

                                                                denuncia.setVisibility(View.GONE);

                                                                cuerpo.setVisibility(View.VISIBLE);

                                                                cuerpo.animate().alpha(1).setDuration(2000);

                                                                btnfloat.animate().alpha(1).setDuration(500);

                                                                btnfloatregresar.animate().alpha(1).setDuration(500);

                                                                btnfloatinicio.animate().alpha(1).setDuration(500);


                                                        }

                                                });

                                                transformers();

                                                txtusers = txtuser.getText().toString();

                                                txtobsers = txtobser.getText().toString();

                                                txtmails = txtmail.getText().toString();


                                                Uri uridos = Uri.parse("https://www.event-guide.example").buildUpon()

                                                        .path("/app/denuncia.php")

                                                        .appendQueryParameter("txtid", id)

                                                        .appendQueryParameter("mas", token)

                                                        .appendQueryParameter("usuario", txtusers)

                                                        .appendQueryParameter("master", txtmails)

                                                        .appendQueryParameter("verify", sb)

                                                        .appendQueryParameter("quedice", txtobsers)

                                                        .build();

                                                URL url = new URL(uridos.toString());



                                                urlden = url.toString();

                                                new getStudentsde().execute();


                                                Toast t = Toast.makeText(eventofim.this, getResources().getString(R.string.denunciarapres), Toast.LENGTH_SHORT);

                                                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

                                                t.show();


                                        }

                                        else if(!checkConection()){

                                                Toast.makeText(eventofim.this, "No hay conexion" , Toast.LENGTH_LONG).show();


                                        }






                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }

                        }

                } );

                ibtnfva = (Button)findViewById(R.id.fermva);

                // Cancels the form without sending anything. The form fades out, and the body is
                // animated back and made visible; the floating buttons fade back at once.
                ibtnfva.setOnClickListener(new View.OnClickListener() {

                        @Override

                        public void onClick(View v) {

                                try{



                                        denuncia.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {

                                                @Override

                                                public void run() {

                                                        denuncia.setVisibility(View.GONE);

                                                        cuerpo.animate().alpha(1).setDuration(500).withEndAction(new Runnable() {

                                                                @Override

                                                                public void run() {

                                                                        cuerpo.setVisibility(View.VISIBLE);



                                                                }

                                                        });



                                                }

                                        });

                                                // These run right after the form fade starts, not
                                                // after it ends, so the buttons return while the
                                                // form is still fading.
                                                btnfloat.animate().alpha(1).setDuration(500);

                                                btnfloatregresar.animate().alpha(1).setDuration(500);

                                                btnfloatinicio.animate().alpha(1).setDuration(500);



                                }

                                catch (Exception e){

                                        e.printStackTrace();
                                }



                        }


                } );


        }

        /**
         * First step of the opening chain. Each step fades one entry to full opacity in 100 ms,
         * and its end action starts the next step, so the entries appear one after another.
         */
        private void aparececompartir(){

                laycompartir.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                aparecemapa();





                        }

                });

        }

        /**
         * Continues with the stop-reminder entry when reminder is above 0, otherwise with the
         * set-reminder entry. getStudentsrg hid the other one, so only the visible entry is
         * animated.
         */
        private void aparecemapa(){

                laymapa.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                               // Reads reminder when this step ends, so a toggle made while the
                               // chain runs still picks the matching entry.
                               if(reminder > 0){

                                       aparecenorecordar();

                               }

                               else{

                                       aparecerecordar();

                               }


                        }

                });

        }

        /**
         * Skips entries that have no data. A non-empty link goes on to the link entry; otherwise a
         * non-empty telpla goes to the call entry; otherwise the chain goes straight to
         * recommendations. link and telpla must already be set by getStudentsrg.
         */
        private void aparecerecordar(){

                layrecordar.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                if(link.length() > 0){

                                        aparecelink();

                                }

                                else if(telpla.length() > 0){

                                        aparecellamar();

                                }

                                else{

                                        aparecerecomienda();


                                }





                        }

                });

        }

        /**
         * Same routing as aparecerecordar, applied after fading in the stop-reminder entry
         * instead.
         */
        private void aparecenorecordar(){

                laynorecordar.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                if(link.length() > 0){

                                        aparecelink();

                                }

                                else if(telpla.length() > 0){

                                        aparecellamar();

                                }

                                else{

                                        aparecerecomienda();


                                }


                        }

                });

        }

        /**
         * Both callers reach this step only with a non-empty link, so the test is true and the
         * call entry comes next. When telpla is empty, layllamar was set GONE in getStudentsrg, so
         * its fade is not seen and the chain still reaches the remaining entries.
         */
        private void aparecelink(){

                laylinks.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                if(link.length() > 0){

                                        aparecellamar();

                                }

                                else{

                                        aparecerecomienda();


                                }


                        }

                });

        }

        /**
         * Fades in the call entry, then continues with recommendations.
         */
        private void aparecellamar(){

                layllamar.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                aparecerecomienda();



                        }

                });

        }

        /**
         * Fades in the recommendations entry, then the report entry.
         */
        private void aparecerecomienda(){

                layrecomienda.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                aparecedenuncia();


                        }

                });

        }

        /**
         * Last step of the opening chain. Its end action is empty, so the menu stays open until a
         * handler starts the closing chain.
         */
        private void aparecedenuncia(){

                laydenuncia.animate().alpha(1).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {



                        }

                });

        }

        /**
         * Start of the closing chain. The first fade takes 500 ms and each later one 100 ms.
         * Example with reminder 0, a link and a phone: compartir 500, then mapa, recordar, link,
         * llamar, recomienda and denuncia at 100 each, so the menu hides about 1.1 s after the
         * call.
         */
        private void desaparececompartir(){

                laycompartir.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                desaparecemapa();

                        }

                });

        }

        /**
         * Uses the same test as aparecemapa, so the chain fades whichever reminder entry is
         * currently showing.
         */
        private void desaparecemapa(){

                laymapa.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                if(reminder > 0){

                                        desaparecenorecordar();

                                }

                                else{

                                        desaparecerecordar();

                                }




                        }

                });

        }

        /**
         * Same routing as the opening chain: link entry if link is not empty, else call entry if
         * telpla is not empty, else recommendations.
         */
        private void desaparecerecordar(){

                layrecordar.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                if(link.length() > 0){

                                        desaparecelink();

                                }

                                else if(telpla.length() > 0){

                                        desaparecellamar();

                                }

                                else{

                                        desaparecerecomienda();


                                }

                        }

                });

        }

        /**
         * Same routing as desaparecerecordar, after fading the stop-reminder entry.
         */
        private void desaparecenorecordar(){

                laynorecordar.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                if(link.length() > 0){

                                        desaparecelink();

                                }

                                else if(telpla.length() > 0){

                                        desaparecellamar();

                                }

                                else{

                                        desaparecerecomienda();


                                }



                        }

                });

        }

        /**
         * This step tests telpla rather than link, so the call entry is skipped when there is no
         * phone number.
         */
        private void desaparecelink(){

                laylinks.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                if(telpla.length() > 0){

                                        desaparecellamar();

                                }

                                else{

                                        desaparecerecomienda();


                                }

                        }

                });

        }

        /**
         * Fades out the call entry, then recommendations.
         */
        private void desaparecellamar(){

                layllamar.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                desaparecerecomienda();







                        }

                });

        }

        /**
         * Fades out recommendations, then the report entry, whose end action finishes the close.
         */
        private void desaparecerecomienda(){

                layrecomienda.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                desaparecedenuncia();








                        }

                });

        }

        /**
         * End of the closing chain. It plays the bajar slide, fades the floating buttons back in,
         * hides the menu and re-enables btnfloatH; this is the only place btnfloatH is turned back
         * on.
         */
        private void desaparecedenuncia(){

                laydenuncia.animate().alpha(0).setDuration(100).withEndAction(new Runnable() {

                        @Override

                        public void run() {

                                // The slide starts and the menu is set GONE a few lines later in
                                // the same run, both on the UI thread.
                                menu.startAnimation(animTranslateout);

                                btnfloat.animate().alpha(1).setDuration(1000);

                                btnfloatregresar.animate().alpha(1).setDuration(500);

                                btnfloatinicio.animate().alpha(1).setDuration(500);

                                menu.setVisibility(View.GONE);

                                btnfloatH.setEnabled(true);








                        }

                });

        }

        /**
         * Builds a long dynamic link to the event page for the server id, with Android and iOS
         * parameters and a preview made of nombre, fecha and imgcat. It then asks the service to
         * shorten that link.
         */
        public void createDynamicLink_Advanced() {

                Uri properYourApplicationUri = Uri.parse("http://www.event-guide.example/evenements_montreal.php?where=0&txtcherc="+id);

                Uri dynamicLink = FirebaseDynamicLinks.getInstance()

                        // long dynamic link pointing to the event page

                        .createDynamicLink()

                        .setLink(properYourApplicationUri)

                        .setDomainUriPrefix("https://links.event-guide.example")

                        // Open links with this app on Android

                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("plus.genteags.com.jadoremontreal").setMinimumVersion(80).build())



                        //open links with this app on ios

                        .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").setAppStoreId("YOUR_APP_STORE_ID").setMinimumVersion("5").build())

                        .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setTitle(nombre).setDescription(fecha).setImageUrl(Uri.parse(imgcat)).build())
                        .buildDynamicLink()

                        .getUri();

                // The short-link request runs asynchronously; the listener is tied to this
                // activity, so it is delivered while the activity is active.
                Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink()

                        .setLongLink(dynamicLink).buildShortDynamicLink()

                        .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {

                                @Override

                                public void onComplete(@NonNull Task<ShortDynamicLink> task) {

                                        // Only a successful task leads to shareLink; on failure
                                        // nothing is shown and the menu has already closed.
                                        if (task.isSuccessful()) {

                                                // Short link created
                                                Uri shortLink = task.getResult().getShortLink();

                                                shareLink(shortLink);


                                        }

                                }

                        });

        }

        /**
         * Sends the event name and short link as plain text through ACTION_SEND, with no chooser
         * wrapper.
         */
        public void shareLink(Uri shortLink) {

                Intent shareAvailableData = new Intent();

                // Joins comparteevento, the event name, masinfoen, the short link and iosandroid,
                // separated by single spaces.
                String sharedbody = (getResources().getString(R.string.comparteevento)

                        + " " + nombre + " "
                        + getResources().getString(R.string.masinfoen) + " " + shortLink + " "

                        + getResources().getString(R.string.iosandroid));

                shareAvailableData.setAction(Intent.ACTION_SEND);

                shareAvailableData.putExtra(Intent.EXTRA_TEXT, sharedbody);

                shareAvailableData.setType("text/plain");

                startActivity(shareAvailableData);


        }

        /**
         * Appends a fixed suffix to the typed name and hashes the bytes with SHA-512. The digest
         * is converted through a positive BigInteger into lowercase hex and stored in sb.
         */
        private void transformers() {



                txtusers = txtuser.getText().toString() + "YOUR_SALT_HERE";

                MessageDigest md = null;
                try {
                        md = MessageDigest.getInstance("SHA-512");
                } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                }

                byte[] messageDigest = md.digest(txtusers.getBytes());
                // Signum 1 makes the digest read as a positive number, so the hex text never has a
                // minus sign.
                BigInteger number = new BigInteger(1, messageDigest);
                sb = number.toString(16);

                // toString(16) drops leading zero digits. This loop prepends zeros only while the
                // text is shorter than 32 characters.
                while (sb.length() < 32) {
                        sb = "0" + sb;
                }

        }


        /**
         * Hides the soft keyboard using the window token of the view that currently has focus.
         */
        public static void hideSoftKeyboard(Activity activity) {

                InputMethodManager inputMethodManager =

                        (InputMethodManager) activity.getSystemService(

                                Activity.INPUT_METHOD_SERVICE);

                inputMethodManager.hideSoftInputFromWindow(

                        activity.getCurrentFocus().getWindowToken(), 0);

        }

        boolean isEmail(EditText text) {

                CharSequence email = text.getText().toString();

                if ((!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {

                        return true;

                }

                else

                        return false;

        }

        /**
         * Recounts the valid fields from zero on every call and enables the send button only when
         * all three are valid. Example: name "Marie Claire" (12 characters), a valid email and the
         * message "Hi" (2 characters) give add 2, so the button stays disabled.
         */
        private void completoadd(){

                add = 0;

                txtusers = txtuser.getText().toString();

                // More than 5 characters means at least 6, matching the menor5letras check in the
                // field watchers.
                if((txtusers.length() > 5) && (txtusers.toString().matches("[a-zA-Z0-9.? '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,.]*"))){

                        add++;

                }

                if(isEmail(txtmail)){

                        add++;

                }


                txtobsers = txtobser.getText().toString();

                if((txtobsers.length() > 5) && (txtobsers.toString().matches("[a-zA-Z0-9.? '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,.]*"))){

                        add++;

                }

                // With three checks, add greater than 2 means all three passed.
                if (add > 2){

                        ibtnsa.setEnabled(true);

                }


                else{

                        ibtnsa.setEnabled(false);



                }



        }

        /**
         * Scans every network that ConnectivityManager reports and returns true if any one with
         * type name MOBILE is connected; Wi-Fi is checked separately by checkwifi.
         */
        private boolean checkConection(){

                boolean mobile = false;

                ConnectivityManager conManager = (ConnectivityManager)

                        getSystemService(this.CONNECTIVITY_SERVICE);

                // getAllNetworkInfo returns every known network, connected or not, so the loop
                // must check isConnected on each match.
                NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();

                for (NetworkInfo netInfo : networkInfo){

                        if(netInfo.getTypeName().equalsIgnoreCase("MOBILE")){

                                if(netInfo.isConnected()) {

                                        mobile = true;



                                }

                        }

                }

                return mobile ;

        }

        /**
         * Same scan as checkConection, but matching the type name WIFI.
         */
        private boolean checkwifi(){

                boolean wifi = false;

                ConnectivityManager conManager = (ConnectivityManager)

                        getSystemService(this.CONNECTIVITY_SERVICE);

                NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();

                for (NetworkInfo netInfo : networkInfo){

                        if(netInfo.getTypeName().equalsIgnoreCase("WIFI")){

                                if(netInfo.isConnected()) {

                                        wifi = true;




                                }

                        }

                }

                return wifi ;

        }


        /**
         * Turns the JSON fields into a form-encoded body, encoding each key and value as UTF-8.
         * For example, idioma "fr" and an empty email give idioma=fr&email=, in the order the key
         * iterator returns.
         */
        public String getPostDataString(JSONObject params) throws Exception {

                StringBuilder result = new StringBuilder();

                boolean first = true;

                Iterator<String> itr = params.keys();

                while(itr.hasNext()){

                        String key= itr.next();

                        Object value = params.get(key);

                        // Skips the separator before the first pair, so the body never starts with
                        // '&'.
                        if (first)

                                first = false;

                        else

                                result.append("&");

                        // URLEncoder uses form encoding, so a space in a value becomes '+' rather
                        // than %20.
                        result.append(URLEncoder.encode(key, "UTF-8"));
                        result.append("=");
                        result.append(URLEncoder.encode(value.toString(), "UTF-8"));

                }

                return result.toString();

        }

        /**
         * Sends a form POST for the banner and returns the first response line as a plain string.
         * onPostExecute then starts the event load and splits the string into banner image and
         * link.
         */
        public class SendPostRequest extends AsyncTask<String, Void, String> {

                private String mGlobalVarValue;




                protected void onPreExecute(){}

                /**
                 * Runs on a worker thread, so it only builds the result string and sets
                 * nointernet; all view work is left to onPostExecute.
                 */
                protected String doInBackground(String... arg0) {

                        try{

                                URL url = new URL("http://www.event-guide.example/app/publicidad.php");

                                JSONObject postDataParams = new JSONObject();

                                // The form fields are idioma from resources plus two fixed values.
                                postDataParams.put("idioma", idioma);
                                postDataParams.put("email", "");
                                postDataParams.put("identifica", "567");
                                Log.e("params",postDataParams.toString());

                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                // 15 s limits for connecting and for each read. A timeout throws
                                // into the catch below, which sets nointernet.
                                conn.setReadTimeout(15000 /*milliseconds*/);
                                conn.setConnectTimeout(15000 /* milliseconds */);
                                conn.setRequestMethod("POST");
                                conn.setDoInput(true);
                                conn.setDoOutput(true);

                                // The body is written and the streams closed before
                                // getResponseCode, which completes the request and waits for the
                                // status.
                                OutputStream os = conn.getOutputStream();
                                BufferedWriter writer = new BufferedWriter(
                                        new OutputStreamWriter(os, "UTF-8"));
                                writer.write(getPostDataString(postDataParams));

                                writer.flush();
                                writer.close();
                                os.close();

                                int responseCode=conn.getResponseCode();

                                // Any status other than 200 returns "false : " plus the code.
                                // nointernet stays 0 in that case, so the event still loads and
                                // this text is scanned as banner data.
                                if (responseCode == HttpURLConnection.HTTP_OK) {

                                        BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                        StringBuffer sb = new StringBuffer("");
                                        String line="";

                                        // only the first line of the response is used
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

                                // Set from the worker thread; it is read in onPostExecute, after
                                // doInBackground has finished.
                                nointernet = 1;


                                return new String("Exception: " + e.getMessage());
                        }

                }

                /**
                 * Runs on the UI thread. It starts the event load first, then splits the response
                 * into imgpubli and linkpubli and loads the banner image.
                 */
                public void onPostExecute(String result) {

                        // Reset on each run so the scan starts fresh.
                        numero = 0;

                        contador = 0;



                        // Only an exception from the request sets this flag; in that case the
                        // event is never requested and the screen stays empty.
                        if(nointernet > 0){

                                Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                        }

                        else{

                                // getStudentsrg reads urlrg, which was built in onCreate before
                                // this task started.
                                new getStudentsrg().execute();

                        }



                        // the response is "<image url> <link id>", split at the last blank
                        for ( int i = 0   ; i < result.length(); i++ ) {

                               // Each character is trimmed; a blank trims to empty and moves
                               // numero to its index, so after the loop numero holds the last
                               // blank. Example: "pic.jpg 17" gives numero 7 and contador 10, so
                               // imgpubli is "pic.jpg" and linkpubli is "17".
                               verifi = result.substring(i,i+1);

                                verifi = verifi.trim();

                                if ( verifi.isEmpty() ) {



                                        numero = i;

                                }

                                contador++;




                        }

                        // With no blank in the response, numero stays 0 and imgpubli is empty, so
                        // no banner image is loaded.
                        imgpubli = result.substring(0,numero);

                        // For an empty response, numero and contador are both 0, so linkpubli
                        // becomes the empty string.
                        linkpubli = numero < contador ? result.substring(numero+1,contador) : "";

                        // The extracted id is trimmed and put into the click-counter query
                        // together with apareil=1.
                        linkpubli = "http://www.event-guide.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";



                        imagep = (ImageView) findViewById (R.id.imageViewrg);

                        // Picasso is called only for a non-empty image text; fit and centerCrop
                        // scale it to the view's size.
                        if (!imgpubli.trim().isEmpty()) {

                                Picasso.get()

                                        .load(imgpubli)

                                        .fit()

                                        .centerCrop()

                                        .into(imagep);
                        }
                }
        }
        //togetStudents//

        public class getStudentsrg extends AsyncTask<Void, Void, Void> {

                /**
                 * Fetches the event through urlrg. A non-cancellable progress dialog covers the
                 * screen until onPostExecute dismisses it.
                 */
                protected void onPreExecute() {

                        super.onPreExecute();
                        // Showing progress dialog
                        progressrg = new ProgressDialog(eventofim.this);
                        progressrg.setMessage(loadingText);
                        progressrg.setCancelable(false);
                        progressrg.show();

                }

                /**
                 * Writes the event fields on a worker thread; onPostExecute reads them on the UI
                 * thread after this method returns.
                 */
                protected Void doInBackground(Void... arg0) {

                        // A null result from makeHTTPCall is treated as no response and shows the
                        // connection toast.
                        HTTP_Handler sh = new HTTP_Handler();

                        // Making a request to url and getting response
                        String jsonStr = sh.makeHTTPCall(urlrg);

                        Log.e(classtagrg, "Response from URL: " + jsonStr);

                        if (jsonStr != null) {
                                try {
                                        // Every element of studentsinfo overwrites the same
                                        // fields, so with several elements the last one wins. With
                                        // none, id keeps its earlier value, which is null on a
                                        // first load, and the not-found dialog follows.
                                        JSONObject jsonObj = new JSONObject(jsonStr);

                                        // Getting JSON Array node
                                        JSONArray students = jsonObj.getJSONArray("studentsinfo");

                                        // looping through All Students
                                        for (int i = 0; i < students.length(); i++) {

                                                JSONObject c = students.getJSONObject(i);

                                                // id set here is the value that the map, share,
                                                // recommendation and report actions send later.
                                                id = c.getString("id");

                                                nombre = c.getString("nombre");

                                                hora = c.getString("hora");

                                                fecha = c.getString("fecha");

                                                nompla = c.getString("nompla");

                                                dirpla = c.getString("dirpla");

                                                imgcat = c.getString("catimg");

                                                telpla = c.getString("telpla");

                                                cat = c.getString("cat");

                                                obser = c.getString("obser");

                                                link = c.getString("link");

                                                // siremin arrives as text and is parsed to an int. A
                                                // value above 0 makes the stop-reminder entry the
                                                // visible one.
                                                reminder = Integer.parseInt(c.getString("siremin"));

                                                free = c.getString("nfree");

                                                alertaImg = c.getString("alertaImg");

                                                alertaLink = c.getString("alertaLink");

                                                alertaTitulo = c.getString("alertaTitulo");

                                                alertaDesc = c.getString("alertaDesc");



                                        }
                                } catch (final JSONException e) {
                                        Log.e(classtagrg, "Json parsing error: " + e.getMessage());
                                        // A toast must be shown on the UI thread, so the parse
                                        // error is posted through runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                                public void run() {
                                                        Toast.makeText(getApplicationContext(),
                                                                "Json parsing error: " + e.getMessage(),
                                                                Toast.LENGTH_LONG)
                                                                .show();
                                                }
                                        });

                                }
                        } else {
                                Log.e(classtagrg, "Couldn't get json from server.");
                                runOnUiThread(new Runnable() {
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

                /**
                 * Fills the screen from the parsed fields, or shows a dialog that closes the
                 * activity when no event id was parsed.
                 */
                protected void onPostExecute(Void result) {

                        super.onPostExecute(result);

                        // The dialog field was set in onPreExecute of this same task.
                        if (progressrg.isShowing()){

                                progressrg.dismiss();

                        }


                        // Not cancellable; its only button finishes the activity, so the screen is
                        // never left without an event.
                        if(id == null || id.equals("")){

                                /**
                                 * Alert evento no encontrado
                                 */

                                AlertDialog.Builder builder = new AlertDialog.Builder(eventofim.this);
                                builder.setMessage(getResources().getString(R.string.noevento))
                                        .setTitle("Event Guide")
                                        .setCancelable(false)
                                        .setNegativeButton(getResources().getString(R.string.regresar),
                                                new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {


                                                                finish();




                                                        }
                                                });


                                builder.create().show();

                        }

                        else {


                                // The text views are filled directly from the fields parsed in
                                // doInBackground.
                                txtevento.setText(nombre);

                                txthora.setText(hora);

                                txtfecha.setText(fecha);

                                txtlugar.setText(nompla);

                                txtdireccion.setText(dirpla);

                                txttelefono.setText(telpla);

                                txttipo.setText(cat);

                                txtdescrip.setText(obser);

                                // An empty description is replaced by sindesc, but the size is
                                // still chosen from obser's length, 0, which gives 24.
                                if(obser.length() == 0){

                                        txtdescrip.setText(getResources().getString(R.string.sindesc));

                                }

                                // The font size shrinks with length in 50-character bands: 420
                                // gives 16, 380 gives 18, 320 gives 20, 260 gives 22, and 250 or
                                // fewer gives 24. Above 450, the size from the layout is kept.
                                if(obser.length() <= 450){

                                        if(obser.length() > 400){

                                                txtdescrip.setTextSize(16);
                                        }

                                        else if(obser.length() > 350){

                                                txtdescrip.setTextSize(18);

                                        }

                                        else if(obser.length() > 300){

                                                txtdescrip.setTextSize(20);

                                        }

                                        else if(obser.length() > 250){

                                                txtdescrip.setTextSize(22);

                                        }

                                        else{

                                                txtdescrip.setTextSize(24);

                                        }

                                }





                                // Only the value "1", in any case, shows the free label; it is
                                // never hidden again here.
                                if(free.equalsIgnoreCase("1")){

                                        textfree.setVisibility(View.VISIBLE);
                                        //gratuité//

                                }

                                // An empty category image leaves the layout's default image.
                                if(imgcat.length() >= 1) {

                                        // With ahorro above zero the image loads only on Wi-Fi; on
                                        // mobile data it is skipped.
                                        if(ahorro > 0){


                                                if(checkwifi()){

                                                        Picasso.get()

                                                                .load(imgcat)

                                                                .fit()

                                                                .centerCrop()

                                                                .into(image);
                                                }


                                        }

                                        else{

                                                Picasso.get()

                                                        .load(imgcat)

                                                        .fit()

                                                        .centerCrop()

                                                        .into(image);

                                        }



                                }

                                // The alert panel is filled here but stays hidden until laylinks
                                // is tapped.
                                imageal = (ImageView) findViewById (R.id.alertaimagen);

                                if(alertaImg.length() >= 1) {

                                        Picasso.get()

                                                .load(alertaImg)

                                                .fit()

                                                .into(imageal);

                                }

                                TextView alertatxt1 = (TextView) findViewById(R.id.tituloalerta);

                                alertatxt1.setText(alertaTitulo);

                                TextView alertatxt2 = (TextView) findViewById(R.id.textalerta2);

                                alertatxt2.setText(alertaDesc);


                                // The more-info button becomes visible only for a non-empty
                                // alertaLink; it is never hidden again here.
                                if(alertaLink.length() > 0){

                                        masinf.setVisibility(View.VISIBLE);

                                }


                                // An empty phone or link hides its menu entry; the opening and
                                // closing chains check the same fields to route around them.
                                if(telpla.length() < 1){

                                        layllamar.setVisibility(View.GONE);

                                }

                                if(link.length() < 1){

                                        laylinks.setVisibility(View.GONE);

                                }

                                // reminder below 1 hides the stop-reminder entry and shows ibtn9;
                                // otherwise the set-reminder entry is hidden. The chains pick the
                                // visible entry through the same test on reminder.
                                if(reminder < 1){

                                        laynorecordar.setVisibility(View.GONE);

                                        ibtn9.setVisibility(View.VISIBLE);





                                }

                                else{

                                        layrecordar.setVisibility(View.GONE);


                                }

                        }

                }



        }

        /**
         * Sends the reminder request through urlno and lists each "respuesta" value in lvno.
         */
        public class getStudentsno extends AsyncTask<Void, Void, Void> {

                protected void onPreExecute() {

                        super.onPreExecute();
                        // Showing progress dialog
                        progressno = new ProgressDialog(eventofim.this);
                        progressno.setMessage(loadingText);
                        progressno.setCancelable(false);
                        progressno.show();

                }

                /**
                 * Appends to studentslistrgu from the worker thread; the adapter is built over it
                 * only later, in onPostExecute.
                 */
                protected Void doInBackground(Void... arg0) {

                        HTTP_Handler sh = new HTTP_Handler();

                        // Making a request to url and getting response
                        String jsonStr = sh.makeHTTPCall(urlno);

                        Log.e(classtagru, "Response from URL: " + jsonStr);

                        if (jsonStr != null) {
                                try {
                                        JSONObject jsonObj = new JSONObject(jsonStr);

                                        // Getting JSON Array node
                                        JSONArray students = jsonObj.getJSONArray("studentsinfo");

                                        // looping through All Students
                                        for (int i = 0; i < students.length(); i++) {

                                                JSONObject c = students.getJSONObject(i);

                                                // Only the "respuesta" field of each element is
                                                // kept, stored under the key "id" that the adapter
                                                // maps to R.id.ruta.
                                                String stdId = c.getString("respuesta");




                                                // tmp hashmap for single student


                                                HashMap<String, String> student = new HashMap<>();


                                                student.put("id", stdId);



                                                studentslistrgu.add(student);

                                        }
                                } catch (final JSONException e) {
                                        Log.e(classtagru, "Json parsing error: " + e.getMessage());
                                        runOnUiThread(new Runnable() {
                                                public void run() {
                                                        Toast.makeText(getApplicationContext(),
                                                                "Json parsing error: " + e.getMessage(),
                                                                Toast.LENGTH_LONG)
                                                                .show();
                                                }
                                        });

                                }
                        } else {
                                Log.e(classtagru, "Couldn't get json from server.");
                                runOnUiThread(new Runnable() {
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

                /**
                 * Runs on the UI thread once the request has finished or failed.
                 */
                protected void onPostExecute(Void result) {

                        super.onPostExecute(result);

                        if (progressno.isShowing()){

                                progressno.dismiss();

                        }

                        // A new adapter over the whole shared list is set each time, so earlier
                        // answers stay in the list.
                        SimpleAdapter adapter = new SimpleAdapter(

                                eventofim.this, studentslistrgu,

                                R.layout.bucketresguiah, new String[]{"id"}, new int[]{R.id.ruta});

                        lvno.setAdapter(adapter);

                        //ListView//

                        lvno.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                // The click listener's body is empty, so tapping a row has no
                                // effect.
                                @Override

                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {




                                }

                        });

                }



        }


        //togetStudents//

        public class getStudentsde extends AsyncTask<Void, Void, Void> {

                /**
                 * Same flow as getStudentsno, but it calls urlden. It reuses the progressno field
                 * and appends to the same shared list, so report answers appear in lvno together
                 * with reminder answers.
                 */
                protected void onPreExecute() {

                        super.onPreExecute();
                        // Showing progress dialog
                        progressno = new ProgressDialog(eventofim.this);
                        progressno.setMessage(loadingText);
                        progressno.setCancelable(false);
                        progressno.show();

                }

                /**
                 * urlden was assigned by the send button just before this task started.
                 */
                protected Void doInBackground(Void... arg0) {

                        HTTP_Handler sh = new HTTP_Handler();

                        // Making a request to url and getting response
                        String jsonStr = sh.makeHTTPCall(urlden);

                        Log.e(classtagru, "Response from URL: " + jsonStr);

                        if (jsonStr != null) {
                                try {
                                        JSONObject jsonObj = new JSONObject(jsonStr);

                                        // Getting JSON Array node
                                        JSONArray students = jsonObj.getJSONArray("studentsinfo");

                                        // looping through All Students
                                        for (int i = 0; i < students.length(); i++) {

                                                JSONObject c = students.getJSONObject(i);

                                                String stdId = c.getString("respuesta");




                                                // tmp hashmap for single student


                                                HashMap<String, String> student = new HashMap<>();


                                                student.put("id", stdId);



                                                // Appends to the list that getStudentsno also fills;
                                                // nothing clears it between calls.
                                                studentslistrgu.add(student);

                                        }
                                } catch (final JSONException e) {
                                        Log.e(classtagru, "Json parsing error: " + e.getMessage());
                                        runOnUiThread(new Runnable() {
                                                public void run() {
                                                        Toast.makeText(getApplicationContext(),
                                                                "Json parsing error: " + e.getMessage(),
                                                                Toast.LENGTH_LONG)
                                                                .show();
                                                }
                                        });

                                }
                        } else {
                                Log.e(classtagru, "Couldn't get json from server.");
                                runOnUiThread(new Runnable() {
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

                /**
                 * Dismisses the shared dialog and rebinds lvno to the full list, the same way
                 * getStudentsno does.
                 */
                protected void onPostExecute(Void result) {

                        super.onPostExecute(result);

                        if (progressno.isShowing()){

                                progressno.dismiss();

                        }

                        // Because both tasks write the same progressno field, a dialog shown by an
                        // earlier task that is still running is no longer referenced here.
                        SimpleAdapter adapter = new SimpleAdapter(

                                eventofim.this, studentslistrgu,

                                R.layout.bucketresguiah, new String[]{"id"}, new int[]{R.id.ruta});

                        lvno.setAdapter(adapter);

                        //ListView//

                        lvno.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override

                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {




                                }

                        });

                }



        }



}
