/*
 * Runs the screen for editing an artist profile. On start it fetches the stored profile as JSON,
 * fills about forty text fields and five images, then chains an ad request and a category-list
 * request. Each field has a TextWatcher that checks its text, sets a 0/1 flag and shows or hides
 * the save button for its group; each save button posts that group as a form body to its own
 * server script on a background AsyncTask. Photos go through a permission check, a picker
 * activity, scaling and Base64 encoding, and are uploaded one after another, each upload starting
 * the next. The pending-change flags are summed into radar, and while radar is positive the back
 * and menu buttons open a confirmation overlay instead of leaving.
 */
package plus.genteags.com.jadoremontreal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields shared by the listeners and the inner AsyncTasks. The tasks
 * read the EditTexts and flags directly when they run, so what reaches the server depends on the
 * order in which the tasks run and the flags change, not on when a button was first pressed.
 */
public class artistaset extends AppCompatActivity {
    private HorizontalScrollView scroolmaster;
    private FloatingActionButton floatregresar, floatmenu;
    /**
     * laycn1 to laycn5 are the pages inside the horizontal scroller; onCreate gives each one the
     * screen width minus 35 pixels, so on a 1080-pixel-wide display every page is 1045 pixels
     * wide.
     */
    private LinearLayout laycn1, laycn2, laycn3, laycn4, laycn5;
    private Button Eactualizam;
    private EditText Ecosto,Evence;

    EditText Edcontacto, Edtitulo, Edvideo, Edcategoria, Edcategoria2, Edcategoria3,Edcategoria4,Edcategoria5,Edcategoria6, Edtwitter,
        Edfacebook, Edinstagram, Edyoutube, Edsoundcloud, Edmail, Edweb, Edtelefono, Edmessenger, Edclavemessenger,Eddesces,Eddescfr,Eddescen;
    private EditText Edlogrof1,Edlogrof2,Edlogrof3,Edlogrof4,Edlogrof5,Edlogroe1,Edlogroe2,Edlogroe3,Edlogroe4,Edlogroe5,Edlogroi1,Edlogroi2,Edlogroi3,Edlogroi4,Edlogroi5;
    ImageView image, imagepubc, imgvideo, imgProfile, fondo1, fondo2, fondo3, fondo4;
    private String foto1, foto2, foto3, foto4, fotop;
    private LinearLayout layradar;
    private Layout principal;
    private LinearLayout laymaster;
    private Layout menucat;
    private Timer myTimer;
    private String recucontacto,recucosto,recuvence,recuartista, recuinsta, recutwitter, recusound, recuyoutube, recufacebook, recuvideo,recucat1,recucat2,recucat3,recucat4,recucat5,recucat6,
    recumail, recuweb, recutel, recumes, recuidfan, recudeses,recudesfr,recudesen,reculogrof1,reculogrof2,reculogrof3,reculogrof4,reculogrof5,reculogroe1,reculogroe2,reculogroe3,reculogroe4,
    reculogroe5, reculogroi1,reculogroi2,reculogroi3,reculogroi4,reculogroi5;
    ImageButton btn1, btn2, btn3, btncat1, btncat2, btncat3,btncat4,btncat5,btncat6, btnCategoria;
    Button cherch;
    private Button btnsiregresa, btnnoregresa;
    private Button btnacat, btnalogros,btnadesc;
    private ProgressDialog progress;
    private Button btnactfotos;
    private Button btnaall, btnaoficial;
    private Layout layvideoimg;
    private Layout cuarto;
    DisplayMetrics displayMetrics;

    /**
     * Index of the photo slot being uploaded: 0 is the profile photo and 1 to 4 are the
     * backgrounds. UploadFile reads it to pick the payload, the dialog text and the next slot, and
     * sets it to 5 after slot 4 finishes.
     */
    public int subirfoto;

    /**
     * Mostly 0/1 validity flags set by the field watchers: 1 means the field is empty where empty
     * is allowed, or its text passed the check, and 0 means an error is showing. completo adds
     * eleven of them into ntotal. ncategoria instead marks an unsaved category change and counts
     * toward radar.
     */
    private int ntotal, nvideo, nfacebook, nyoutube, ntwitter, nsoundcloud, ninstagram, nweb, nmail, ntelefono, nmessenger,ncmessenger,
            ndesces,ndescfr,ndescen,nfoto0, nfoto1, nfoto2, nfoto3, nfoto4, ncategoria, ncontacto;
    /**
     * opbtncat holds the category slot (1 to 6) that opened the category list, so a tap on a list
     * row knows which field to fill; it stays 0 until a slot button opens the list.
     */
    int opbtncat, simenu, ahorro;
    private ListView lv;
    private static final String TAG = MainActivity.class.getSimpleName();
    private String clasgui = artistaset.class.getSimpleName();
    private ProgressDialog progressg;
    ArrayList<HashMap<String, String>> studentslist;
    public static final int REQUEST_IMAGE = 100;
    /**
     * id is the artist id from the "iduser" extra and is sent as idartista by the save tasks.
     * imgpubli and linkpubli hold the ad image address and the click-through address built from
     * the ad response.
     */
    public String imgpubli, linkpubli, id,idvende, idg, idioma, lat, lon, url, glat, glon;
    public int master, nointernet,numero,contador;
    /**
     * cafoto1 to cafoto4 and cafotop mark a picked photo that is not yet uploaded; logrorad,
     * descrad and ntodos mark unsaved edits in the achievements, descriptions and contact groups;
     * radar is their sum with ntitulo and ncategoria. These are boxed Integers, so each must be
     * assigned before radarplus unboxes it, and onCreate sets all of them to 0 before any listener
     * can fire. tiempo records which slot's upload just finished.
     */
    private Integer cafoto1,cafoto2,cafoto3,cafoto4,caartista, inicio,nlogro1,nlogro2,nlogro3,nlogro4,nlogro5,tiempo, cafotop,logrorad,descrad,ntodos,radar,regresa;
    private int ntitulo;
    /**
     * sb is the date hash from transformers, embedded in urld; sbm is the contact hash from
     * transformersmail and is sent by SendPostartista; verifi is scratch space for parsing the ad
     * response.
     */
    public String sb,sbm,sendmails,verifi;
    private String sendnva,sendvie,Svideo,Urlvideo;
    private String  chg, obtenir, sigue;
    /**
     * opfoto is the image the user last tapped (0 for the profile photo, 1 to 4 for the
     * backgrounds); the picker intents and onActivityResult both branch on it.
     */
    public int opfoto,turno;
    public Bitmap bitmap0;
    /**
     * Each Stringimg slot first holds a display address from getall and is cleared to "" once the
     * images load. It then holds the URL-encoded Base64 of a picked photo, and after a successful
     * upload the file name the server returned. A non-empty value is what marks a slot for upload.
     */
    private String Stringimg0, Stringimg1, Stringimg2, Stringimg3, Stringimg4, Stringtemp;
    private String nomimg;
    private String Sttitulo, Stcategoria, Stvideo, Stfacebook, Styoutube, Sttwitter, Stsoundcloud, Stinstagram, Stmail, Stcontacto,
            Stmessenger, Stclavemessenger, Stdesces,Stdescfr,Stdescen, Stweb, Sttelefono, urld;
    ProgressDialog pDialog;
    private String usuarioadds;
    /**
     * sibt1 to sibt6 are 1 when category slot N holds a value and its button shows the minus icon,
     * and 0 when the slot is empty. The slot button clears the slot when the flag is 1 and opens
     * the category list when it is 0.
     */
    int sibt1,sibt2,sibt3,sibt4,sibt5,sibt6;
    /**
     * Binds every view, resets the flags and attaches all listeners, then starts getall if Wi-Fi
     * or mobile data is connected. The watchers are attached before the fetch result arrives, so
     * the setText calls in getall's onPostExecute fire them; that is why onPostExecute clears the
     * pending flags and hides the save buttons afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistaset);

        chg = "https";
        Bundle extras = getIntent().getExtras();
        // id and master come only from the launching intent. With no extras, id stays null and
        // master keeps its int default of 0, so the master-only controls stay hidden.
        if(extras != null) {
            id = (String) extras.get("iduser");
            master = (Integer) extras.get("master");
        }

        scroolmaster=(HorizontalScrollView)findViewById(R.id.scroolmaster);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //Variables de las medidas
        int ancho = displayMetrics.widthPixels;

        laycn1=(LinearLayout)findViewById(R.id.layn1);
        laycn2=(LinearLayout)findViewById(R.id.layn2);
        laycn3=(LinearLayout)findViewById(R.id.layn3);
        laycn4=(LinearLayout)findViewById(R.id.layn4);
        laycn5=(LinearLayout)findViewById(R.id.layn5);
        // A single LayoutParams object is shared by all five pages, so any later change to its
        // width resizes every page at once.
        ViewGroup.LayoutParams params = laycn1.getLayoutParams();
        params.width = ancho-35;
        laycn1.setLayoutParams(params);
        laycn2.setLayoutParams(params);
        laycn3.setLayoutParams(params);
        laycn4.setLayoutParams(params);
        laycn5.setLayoutParams(params);
        pDialog=new ProgressDialog(this);
        floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        floatmenu = (FloatingActionButton) findViewById(R.id.floatinginicio);
        obtenir=this.getResources().getString(R.string.obtenerdatos);
        idioma =this.getResources().getString(R.string.idioma);
        nointernet=0;
        turno=1;
        opbtncat = 0;
        sibt1=0;
        sibt2=0;
        sibt3=0;
        sibt4=0;
        sibt5=0;
        sibt6=0;
        cafoto1=0;
        cafoto2=0;
        cafoto3=0;
        cafoto4=0;
        cafotop=0;
        radar=0;
        inicio=0;
        regresa=0;
        logrorad=0;
        ntodos=0;
        descrad=0;
        // url asks for the category names in the language given by the idioma string resource;
        // getStudents reads it once the ad request has finished.
        url = chg + "://www.artistportal.example/app/rellenacatart.php?idioma=" + idioma;
        simenu=0;
        LinearLayout menucat = (LinearLayout)findViewById(R.id.menucat);
        LinearLayout principal = (LinearLayout)findViewById(R.id.principal);
        LinearLayout layvideoimg = (LinearLayout)findViewById(R.id.youtimgvideo);
        layradar = (LinearLayout)findViewById(R.id.layradar);
        laymaster = (LinearLayout)findViewById(R.id.master);
        // transformers must run before urld is built, because urld embeds sb; if the order were
        // reversed, string concatenation would put the text "null" into the verify parameter.
        transformers();
        urld = chg + "://www.artistportal.example/app/personnalite.php?cat=" + id + "&verify=" + sb + "&lang=" + idioma;
        SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro =preferences.getInt("ahorro", 0);
        studentslist = new ArrayList<>();
        lv = (ListView) findViewById(R.id.listpuntos);
        imgvideo=(ImageView)findViewById(R.id.imgvideoa);
        // The optional contact fields start as valid (1) because empty is allowed for them. nmail
        // and ntelefono keep their int default of 0, so btnaall cannot appear until those two
        // required fields hold valid text.
        nvideo=1;
        nfacebook=1;
        nyoutube=1;
        ntwitter=1;
        nsoundcloud=1;
        ninstagram=1;
        nweb=1;
        nmessenger=1;
        ncmessenger=1;
        ndesces=1;
        ndescfr=1;
        ndescen=1;
        Edcontacto=(EditText)findViewById(R.id.txtcontacto);
        Ecosto=(EditText)findViewById(R.id.txtcosto);
        Evence=(EditText)findViewById(R.id.txtvencimiento);
        Eactualizam=(Button)findViewById(R.id.actualizamaster);
        // Eactualizam is made visible only for master accounts at the end of onCreate; a click
        // posts contact, cost and expiry through SendPostmaster. The try only catches errors
        // raised while the task is being started, not errors from the request.
        Eactualizam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new SendPostmaster().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Edlogrof1=(EditText)findViewById(R.id.txtlogrof1);
        Edlogrof2=(EditText)findViewById(R.id.txtlogrof2);
        Edlogrof3=(EditText)findViewById(R.id.txtlogrof3);
        Edlogrof4=(EditText)findViewById(R.id.txtlogrof4);
        Edlogrof5=(EditText)findViewById(R.id.txtlogrof5);
        Edlogroe1=(EditText)findViewById(R.id.txtlogroe1);
        Edlogroe2=(EditText)findViewById(R.id.txtlogroe2);
        Edlogroe3=(EditText)findViewById(R.id.txtlogroe3);
        Edlogroe4=(EditText)findViewById(R.id.txtlogroe4);
        Edlogroe5=(EditText)findViewById(R.id.txtlogroe5);
        Edlogroi1=(EditText)findViewById(R.id.txtlogroi1);
        Edlogroi2=(EditText)findViewById(R.id.txtlogroi2);
        Edlogroi3=(EditText)findViewById(R.id.txtlogroi3);
        Edlogroi4=(EditText)findViewById(R.id.txtlogroi4);
        Edlogroi5=(EditText)findViewById(R.id.txtlogroi5);
        Eddescen=(EditText)findViewById(R.id.txtdescen);
        // The three description fields form a Done-key chain: Eddesces moves focus to Eddescen,
        // Eddescen to Eddescfr, and Eddescfr hides the keyboard. Each listener returns false, so
        // the default action handling still runs after it.
        Eddescen.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Eddescen.setRawInputType(InputType.TYPE_CLASS_TEXT);
        Eddescen.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    // Eddescfr is assigned a few statements further down; that is enough, because
                    // this listener only reads the field when the key is actually pressed.
                    Eddescfr.requestFocus();
                }
                return false;
            }
        });
        Eddescfr=(EditText)findViewById(R.id.txtdescfr);
        Eddescfr.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Eddescfr.setRawInputType(InputType.TYPE_CLASS_TEXT);
        Eddescfr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    hideSoftKeyboard(artistaset.this);
                }
                return false;
            }
        });
        Eddesces=(EditText)findViewById(R.id.txtdesces);
        Eddesces.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Eddesces.setRawInputType(InputType.TYPE_CLASS_TEXT);
        Eddesces.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    Eddescen.requestFocus();
                }
                return false;
            }
        });
        Edclavemessenger=(EditText)findViewById(R.id.txtclavemess);
        Edmessenger=(EditText)findViewById(R.id.txtmessenger);
        Edweb=(EditText)findViewById(R.id.txtweb);
        Edtelefono=(EditText)findViewById(R.id.txttelefono);
        Edmail=(EditText)findViewById(R.id.txtmail);
        Edinstagram=(EditText)findViewById(R.id.txtinstagram);
        Edsoundcloud=(EditText)findViewById(R.id.txtsoundcloud);
        Edtwitter=(EditText)findViewById(R.id.txttwitter);
        Edyoutube=(EditText)findViewById(R.id.txtyoutube);
        Edfacebook=(EditText)findViewById(R.id.txtfacebook);
        Edvideo=(EditText)findViewById(R.id.txtvideo);
        Edcategoria=(EditText)findViewById(R.id.txtcategoria);
        Edcategoria2=(EditText)findViewById(R.id.txtcategoria2);
        Edcategoria3=(EditText)findViewById(R.id.txtcategoria3);
        Edcategoria4=(EditText)findViewById(R.id.txtcategoria4);
        Edcategoria5=(EditText)findViewById(R.id.txtcategoria5);
        Edcategoria6=(EditText) findViewById(R.id.txtcategoria6);
        Edtitulo=(EditText)findViewById(R.id.txttitulo);
        imagepubc=(ImageView)findViewById(R.id.imageViewgp);
        // Tapping the ad opens whatever linkpubli holds at that moment; SendPostRequest sets it
        // once the ad response arrives, and any exception from the launch is only printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        imgProfile = (ImageView) findViewById(R.id.img_profile);
        // Each of the five image views sets opfoto to its own slot before calling getfoto, because
        // onActivityResult routes the returned bitmap by that value. If another image is tapped
        // before the picker result comes back, the result goes to the image tapped last.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    opfoto=0;
                    getfoto();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        fondo1=(ImageView)findViewById(R.id.foto1);
        fondo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    opfoto=1;
                    getfoto();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        fondo2=(ImageView)findViewById(R.id.foto2);
        fondo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    opfoto=2;
                    getfoto();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        fondo3=(ImageView)findViewById(R.id.foto3);
        fondo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    opfoto=3;
                    getfoto();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        fondo4=(ImageView)findViewById(R.id.foto4);
        fondo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    opfoto=4;
                    getfoto();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // All six category slot buttons follow one pattern. An empty slot (sibtN 0) fades
        // principal out over one second, shows the category list and records the slot in opbtncat.
        // A filled slot is cleared, its icon reset to plus and sibtN set to 0. Either way
        // ncategoria becomes 1, radar is recomputed and the category save button appears.
        btncat1 = (ImageButton)findViewById(R.id.mascat1);
        btncat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ncategoria=1;
                    radarplus();
                    btnacat.setVisibility(View.VISIBLE);
                    if(sibt1<1) {
                        // withEndAction hides principal only after its fade ends, so it keeps its
                        // space during the animation; menucat is made visible before its fade-in
                        // so both animations run at the same time.
                        principal.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                principal.setVisibility(View.GONE);
                            }
                        });
                        menucat.setVisibility(View.VISIBLE);
                        menucat.animate().alpha(1.0f).setDuration(1000);
                        opbtncat=1;
                    }else{
                        // Clearing the text fires Edcategoria's watcher, which fades menucat out
                        // and brings principal back even though the list was never opened on this
                        // path.
                        Edcategoria.setText("");
                        btncat1.setImageResource(R.drawable.mas);
                        sibt1=0;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btncat2 = (ImageButton)findViewById(R.id.mascat2);
        btncat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ncategoria=1;
                    radarplus();
                    btnacat.setVisibility(View.VISIBLE);
                    if(sibt2<1) {
                        principal.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                principal.setVisibility(View.GONE);
                            }
                        });
                        menucat.setVisibility(View.VISIBLE);
                        menucat.animate().alpha(1.0f).setDuration(1000);
                        opbtncat=2;
                    }else{
                        Edcategoria2.setText("");
                        btncat2.setImageResource(R.drawable.mas);
                        sibt2=0;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btncat3 = (ImageButton)findViewById(R.id.mascat3);
        btncat3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ncategoria=1;
                    radarplus();
                    btnacat.setVisibility(View.VISIBLE);
                    if(sibt3<1) {
                        principal.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                principal.setVisibility(View.GONE);
                            }
                        });
                        menucat.setVisibility(View.VISIBLE);
                        menucat.animate().alpha(1.0f).setDuration(1000);
                        opbtncat=3;
                    }else{
                        Edcategoria3.setText("");
                        btncat3.setImageResource(R.drawable.mas);
                        sibt3=0;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btncat4 = (ImageButton)findViewById(R.id.mascat4);
        btncat5 = (ImageButton)findViewById(R.id.mascat5);
        btncat6 = (ImageButton) findViewById(R.id.mascat6);
        btnalogros=(Button)findViewById(R.id.btnactlogro);
        btnalogros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The achievements flag is cleared as soon as the task starts, not when the
                    // server answers, so radar drops at once even if the post fails later.
                    new SendPostlog().execute();
                    logrorad=0;
                    radarplus();
                    btnalogros.setVisibility(View.INVISIBLE);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btnacat=(Button)findViewById(R.id.btnactcat);
        btnaoficial=(Button)findViewById(R.id.btnactoficial);
        btnaall=(Button)findViewById(R.id.btnactall);
        // With unsaved changes (radar above 0) the menu button opens the confirmation overlay and
        // sets inicio, so that confirming goes to the main screen. Otherwise it goes there
        // directly, passing the stored "mail" preference ("" if absent) as the "tocel" extra.
        floatmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(radar>0){
                        inicio=1;
                        layradar.setVisibility(View.VISIBLE);
                        layradar.animate().alpha(1.0f).setDuration(1000);
                    }else{
                        SharedPreferences preferences1 = getSharedPreferences("datos", Context.MODE_PRIVATE);
                        String valor = preferences1.getString("mail", "");
                        final Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                        intent1.putExtra("tocel", valor);
                        startActivityForResult(intent1, 0);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The back button applies the same rule; regresa records that this path started the
        // overlay, and with nothing pending the screen simply finishes.
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(radar>0){
                        regresa=1;
                        layradar.setVisibility(View.VISIBLE);
                        layradar.animate().alpha(1.0f).setDuration(1000);
                    }else{
                        finish();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });
        btnactfotos=(Button)findViewById(R.id.btnactfotos);
        btnadesc=(Button)findViewById(R.id.btnactdesc);
        btnsiregresa=(Button)findViewById(R.id.btnsiregresa);
        btnnoregresa=(Button)findViewById(R.id.btnnoregresa);
        // These four fields start with the too-short error showing; their watchers clear it once
        // getall fills them with text that passes the checks.
        Edtitulo.setError(getResources().getString(R.string.menor5));
        Edcontacto.setError(getResources().getString(R.string.menor5));
        Edmail.setError(getResources().getString(R.string.menor5));
        Edtelefono.setError(getResources().getString(R.string.menor5));
        // Only a connected Wi-Fi or mobile network starts the load chain: getall, then
        // SendPostRequest from its onPostExecute, then getStudents from that task's onPostExecute.
        // With neither connected, the toast is shown and the form stays empty.
        if(checkwifi() == true){
            new getall().execute();
        }else if(checkConection() == true){
            new getall().execute();
        }else if(checkConection() != true){
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        btnadesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // As with the other save buttons, the description flag is cleared and the
                    // button hidden right after the task starts, before the server has replied.
                    new SendPostdesc().execute();
                    descrad=0;
                    radarplus();
                    btnadesc.setVisibility(View.GONE);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Cancelling the overlay clears both destination marks and fades the overlay out. The
        // pending flags are kept, so the next attempt to leave asks again.
        btnnoregresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    inicio=0;
                    regresa=0;
                    layradar.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            layradar.setVisibility(View.GONE);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        });
        // Confirming leaves without saving anything: inicio greater than 0 opens the main screen
        // with the stored mail, and any other case finishes this screen.
        btnsiregresa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (inicio > 0) {
                        SharedPreferences preferences1 = getSharedPreferences("datos", Context.MODE_PRIVATE);
                        String valor = preferences1.getString("mail", "");
                        final Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                        intent1.putExtra("tocel", valor);
                        startActivityForResult(intent1, 0);
                    } else {
                        finish();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btnactfotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uploads start at the lowest slot that has a pending photo; UploadFile then
                    // moves forward through the rest. Example: a new profile photo and a new
                    // background 3 leave Stringimg0 and Stringimg3 non-empty, so subirfoto is 0;
                    // after that reply, slot 3 is uploaded. If no slot is pending, subirfoto keeps
                    // its last value and Upload still runs.
                    if (Stringimg0.length() > 0) {
                        subirfoto = 0;
                    } else if (Stringimg1.length() > 0) {
                        subirfoto = 1;
                    } else if (Stringimg2.length() > 0) {
                        subirfoto = 2;
                    } else if (Stringimg3.length() > 0) {
                        subirfoto = 3;
                    } else if (Stringimg4.length() > 0) {
                        subirfoto = 4;
                    }
                    Upload();
                    // The image views are disabled while the chain runs, so no new pick can change
                    // opfoto or a Stringimg slot in the middle of the uploads.
                    fondo1.setEnabled(false);
                    fondo2.setEnabled(false);
                    fondo3.setEnabled(false);
                    fondo4.setEnabled(false);
                    imgProfile.setEnabled(false);
                    btnactfotos.setVisibility(View.GONE);
                    cafoto1=0;
                    cafoto2=0;
                    cafoto3=0;
                    cafoto4=0;
                    cafotop=0;
                    radarplus();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btnaall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // btnaall posts the video id, links, mail, phone and messenger fields through
                    // SendPostdat; ntodos is cleared before any reply arrives.
                    new SendPostdat().execute();
                    ntodos=0;
                    radarplus();
                    btnaall.setVisibility(View.GONE);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btnaoficial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Posts the current title through SendPosttitulo. The button is shown only
                    // while the title passes its check, so this path starts from valid text.
                    new SendPosttitulo().execute();
                    ntitulo=0;
                    radarplus();
                    btnaoficial.setVisibility(View.GONE);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btnacat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Posts all six category fields at once, including empty ones, so a cleared
                    // slot is sent as an empty value.
                    new SendPostcat().execute();
                    ncategoria=0;
                    radarplus();
                    btnacat.setVisibility(View.GONE);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btncat6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ncategoria=1;
                    radarplus();
                    btnacat.setVisibility(View.VISIBLE);
                    if(sibt6<1) {
                        principal.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                principal.setVisibility(View.GONE);
                            }
                        });
                        menucat.setVisibility(View.VISIBLE);
                        menucat.animate().alpha(1.0f).setDuration(1000);
                        opbtncat=6;
                    }else{
                        Edcategoria6.setText("");
                        btncat6.setImageResource(R.drawable.mas);
                        sibt6=0;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btncat5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ncategoria=1;
                    radarplus();
                    btnacat.setVisibility(View.VISIBLE);
                    if(sibt5<1) {
                        principal.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                principal.setVisibility(View.GONE);
                            }
                        });
                        menucat.setVisibility(View.VISIBLE);
                        menucat.animate().alpha(1.0f).setDuration(1000);
                        opbtncat=5;
                    }else{
                        Edcategoria5.setText("");
                        btncat5.setImageResource(R.drawable.mas);
                        sibt5=0;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        btncat4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ncategoria=1;
                    radarplus();
                    btnacat.setVisibility(View.VISIBLE);
                    if(sibt4<1) {
                        principal.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                principal.setVisibility(View.GONE);
                            }
                        });
                        menucat.setVisibility(View.VISIBLE);
                        menucat.animate().alpha(1.0f).setDuration(1000);
                        opbtncat=4;
                    }else{
                        Edcategoria4.setText("");
                        btncat4.setImageResource(R.drawable.mas);
                        sibt4=0;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The title watcher allows letters, digits, spaces, a fixed set of accented Latin letters,
        // apostrophes, comma and period, and needs at least 6 characters. Example: "Duo" gives the
        // too-short error and hides the save button, while "Duo Sol" (7 characters) clears the
        // error and shows it. ntitulo becomes 1 on every change, valid or not, so radar always
        // counts a title edit.
        Edtitulo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ntitulo=1;
                if (!editable.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edtitulo.setError(getResources().getString(R.string.noespacios));
                    btnaoficial.setVisibility(View.GONE);
                }else{
                    if (editable.toString().length() < 6) {
                        Edtitulo.setError(getResources().getString(R.string.menor5));
                        btnaoficial.setVisibility(View.GONE);
                    } else {
                        Edtitulo.setError(null);
                        btnaoficial.setVisibility(View.VISIBLE);
                    }
                }
                radarplus();
            }
        });
        // The category watchers ignore the text and only swap panels. Any change, whether from a
        // list tap, a slot clear or getall's setText, fades menucat out and principal in.
        Edcategoria6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                menucat.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menucat.setVisibility(View.GONE);
                    }
                });
                principal.setVisibility(View.VISIBLE);
                principal.animate().alpha(1.0f).setDuration(1000);

            }
        });
        Edcategoria5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                menucat.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menucat.setVisibility(View.GONE);
                    }
                });
                principal.setVisibility(View.VISIBLE);
                principal.animate().alpha(1.0f).setDuration(1000);
            }
        });
        Edcategoria4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                menucat.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menucat.setVisibility(View.GONE);
                    }
                });
                principal.setVisibility(View.VISIBLE);
                principal.animate().alpha(1.0f).setDuration(1000);
            }
        });
        Edcategoria3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                menucat.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menucat.setVisibility(View.GONE);
                    }
                });
                principal.setVisibility(View.VISIBLE);
                principal.animate().alpha(1.0f).setDuration(1000);
            }
        });
        Edcategoria2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                menucat.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menucat.setVisibility(View.GONE);
                    }
                });
                principal.setVisibility(View.VISIBLE);
                principal.animate().alpha(1.0f).setDuration(1000);
            }
        });
        Edcategoria.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                menucat.animate().alpha(0.0f).setDuration(1000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        menucat.setVisibility(View.GONE);
                    }
                });
                principal.setVisibility(View.VISIBLE);
                principal.animate().alpha(1.0f).setDuration(1000);
            }
        });
        // The contact watcher sets ncontacto and the field error, but ncontacto is not part of
        // radar or ntotal, so a contact edit does not by itself ask for confirmation when leaving.
        Edcontacto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                ncontacto=0;
                if (!editable.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edcontacto.setError(getResources().getString(R.string.noespacios));
                }else{
                    if (editable.toString().length() < 6) {
                        Edcontacto.setError(getResources().getString(R.string.menor5));
                    } else {
                        Edcontacto.setError(null);
                        ncontacto=1;
                    }
                }
            }
        });
        // An empty video id counts as valid. Otherwise only letters, digits and '?' are allowed,
        // with at least 10 characters, before the thumbnail for that id is requested. Example:
        // "abc123XYZ0" has 10 characters and starts the request, while "abc123" gets the error and
        // nvideo stays 0.
        Edvideo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                nvideo = 0;
                if (editable.toString().length() < 1) {
                    nvideo=1;
                    Edvideo.setError(null);
                } else {
                    if (!editable.toString().matches("[a-zA-Z0-9?]*")) {
                        Edvideo.setError(getResources().getString(R.string.noyoutube));
                    } else {
                        if (editable.toString().length() < 10) {
                            Edvideo.setError(getResources().getString(R.string.noyoutube));
                        } else {
                            Svideo = Edvideo.getText().toString();
                            // The id is put into the thumbnail address exactly as typed; the
                            // character check above keeps spaces and slashes out of it. The
                            // callbacks then show or hide the preview row and set or clear the
                            // field error.
                            Urlvideo="https://img.youtube.com/vi/" + Svideo + "/0.jpg";
                            Picasso.get().load(Urlvideo).fit().into(imgvideo, new Callback() {
                                @Override
                                public void onSuccess() {
                                    nvideo = 1;
                                    layvideoimg.setVisibility(View.VISIBLE);
                                    Edvideo.setError(null);
                                }

                                @Override
                                public void onError(Exception e) {
                                    Edvideo.setError(getResources().getString(R.string.noyoutube));
                                    layvideoimg.setVisibility(View.GONE);
                                }
                            });
                            // nvideo becomes 1 as soon as the load starts, before Picasso answers,
                            // so completo counts a well-formed id as valid even if no thumbnail is
                            // ever found.
                            nvideo=1;
                        }
                    }
                }
                completo();
            }
        });
        // The link-handle watchers here and for YouTube, Twitter, SoundCloud and Instagram share
        // one rule: empty is allowed; otherwise only letters, digits, '.', '-', '_' and '?' are
        // accepted, with at least 6 characters. Example: "band" gets the too-short error and sets
        // the flag to 0, so btnaall hides. Each watcher ends with completo.
        Edfacebook.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                nfacebook=0;
                if(editable.toString().length()<1){
                    nfacebook=1;
                }else {
                    if (!editable.toString().matches("[a-zA-Z0-9\\.\\-\\_?]*")) {
                        Edfacebook.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Edfacebook.setError(getResources().getString(R.string.menor5));
                        } else {
                            Edfacebook.setError(null);
                            nfacebook=1;
                        }
                    }
                }
                completo();
            }
        });
        Edyoutube.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                nyoutube=0;
                if(editable.toString().length()<1){
                    nyoutube=1;
                }else {
                    if (!editable.toString().matches("[a-zA-Z0-9\\.\\-\\_?]*")) {
                        Edyoutube.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Edyoutube.setError(getResources().getString(R.string.menor5));
                        } else {
                            Edyoutube.setError(null);
                            nyoutube=1;
                        }
                    }
                }
                completo();
            }
        });
        Edtwitter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                ntwitter=0;
                if(editable.toString().length()<1){
                    ntwitter=1;
                }else {
                    if (!editable.toString().matches("[a-zA-Z0-9\\.\\-\\_?]*")) {
                        Edtwitter.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Edtwitter.setError(getResources().getString(R.string.menor5));
                        } else {
                            Edtwitter.setError(null);
                            ntwitter=1;
                        }
                    }
                }
                completo();
            }
        });
        Edsoundcloud.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                nsoundcloud=0;
                if(editable.toString().length()<1){
                    nsoundcloud=1;
                }else {
                    if (!editable.toString().matches("[a-zA-Z0-9\\.\\-\\_?]*")) {
                        Edsoundcloud.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Edsoundcloud.setError(getResources().getString(R.string.menor5));
                        } else {
                            Edsoundcloud.setError(null);
                            nsoundcloud=1;
                        }
                    }
                }
                completo();
            }
        });
        Edinstagram.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                ninstagram=0;
                if(editable.toString().length()<1){
                    ninstagram=1;
                }else {
                    if (!editable.toString().matches("[a-zA-Z0-9\\.\\-\\_?]*")) {
                        Edinstagram.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Edinstagram.setError(getResources().getString(R.string.menor5));
                        } else {
                            Edinstagram.setError(null);
                            ninstagram=1;
                        }
                    }
                }
                completo();
            }
        });
        // Mail is required: isEmail fails on empty text, so nmail stays 0 and btnaall stays hidden
        // until a full address is entered.
        Edmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                nmail=0;
                if (!isEmail(Edmail)) {
                    Edmail.setError(getResources().getString(R.string.mailvalido));
                } else {
                    Edmail.setError(null);
                    nmail=1;
                }
                completo();
            }
        });
        // Phone is required as well. Empty text matches the character set of digits, '.', '?' and
        // space, but is shorter than 6 characters, so it still gets the too-short error and
        // ntelefono stays 0.
        Edtelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                ntelefono=0;
                if(!editable.toString().matches("[0-9.? ]*")){
                    Edtelefono.setError(getResources().getString(R.string.noespacios));
                }else {
                    if (editable.toString().length() < 6) {
                        Edtelefono.setError(getResources().getString(R.string.menor5));
                    } else {
                        Edtelefono.setError(null);
                        ntelefono=1;
                    }
                }
                completo();
            }
        });
        // The web field allows empty text; otherwise it needs at least 6 characters from its
        // character set.
        Edweb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                nweb=0;
                if(editable.toString().length()<1){
                    nweb=1;
                }else {
                    if (!editable.toString().matches("[_a-zA-Z0-9-.?]*")) {
                        Edweb.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Edweb.setError(getResources().getString(R.string.menor5));
                        } else {
                            Edweb.setError(null);
                            nweb=1;
                        }
                    }
                }
                completo();
            }
        });
        // Messenger needs only 3 characters: "ab" gets the too-short error, while "abc" clears it
        // and sets nmessenger to 1.
        Edmessenger.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                nmessenger=0;
                if(editable.toString().length()<1){
                    nmessenger=1;
                }else {
                    if (!editable.toString().matches("[_a-zA-Z0-9-.?]*")) {
                        Edmessenger.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 3) {
                            Edmessenger.setError(getResources().getString(R.string.menor5));
                        } else {
                            Edmessenger.setError(null);
                            nmessenger=1;
                        }
                    }
                }
                completo();
            }
        });
        // The three description watchers share one pattern. Empty text leaves btnadesc as it is;
        // any non-empty text first hides it, and it comes back only if the field just edited
        // passes the check (at least 6 characters). descrad becomes 1 on every change, including
        // the setText calls made while loading.
        Eddesces.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ndesces=0;
                if(editable.toString().length()<1){
                    ndesces=1;
                }else {
                    btnadesc.setVisibility(View.GONE);
                    if (!editable.toString().matches("[_a-zA-Z0-9 -'`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                        Eddesces.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Eddesces.setError(getResources().getString(R.string.menor5));
                        } else {
                            btnadesc.setVisibility(View.VISIBLE);
                            Eddesces.setError(null);
                            ndesces=1;
                        }
                    }
                }
                descrad=1;
                radarplus();
            }
        });
        // The messenger key is optional; when filled it accepts only digits, '.' and '?', with at
        // least 6 characters.
        Edclavemessenger.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ncmessenger=0;
                if(s.toString().length()<1){
                    ncmessenger=1;
                }else {
                    if (!s.toString().matches("[0-9.?]*")) {
                        Edclavemessenger.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (s.toString().length() < 6) {
                            Edclavemessenger.setError(getResources().getString(R.string.menor5));
                        } else {
                            Edclavemessenger.setError(null);
                            ncmessenger=1;
                        }
                    }
                }
                completo();
            }
        });
        Eddescfr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ndescfr=0;
                if(editable.toString().length()<1){
                    ndescfr=1;
                }else {
                    btnadesc.setVisibility(View.GONE);
                    if (!editable.toString().matches("[_a-zA-Z0-9 -'`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                        Eddescfr.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Eddescfr.setError(getResources().getString(R.string.menor5));
                        } else {
                            Eddescfr.setError(null);
                            ndescfr=1;
                            btnadesc.setVisibility(View.VISIBLE);
                        }
                    }
                }
                descrad=1;
                radarplus();
            }
        });
        Eddescen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ndescen=0;
                if(editable.toString().length()<1){
                    ndescen=1;
                }else {
                    btnadesc.setVisibility(View.GONE);
                    if (!editable.toString().matches("[_a-zA-Z0-9 -'`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                        Eddescen.setError(getResources().getString(R.string.noespacios));
                    } else {
                        if (editable.toString().length() < 6) {
                            Eddescen.setError(getResources().getString(R.string.menor5));
                        } else {
                            Eddescen.setError(null);
                            ndescen=1;
                            btnadesc.setVisibility(View.VISIBLE);
                        }
                    }
                }
                descrad=1;
                radarplus();
            }
        });
        // The fifteen achievement watchers check only the character set, not the length, so empty
        // text passes. The save button follows whichever field changed last: a valid edit shows it
        // and an invalid one hides it, whatever state the other fields are in.
        Edlogroi5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroi5.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroi5.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroi4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroi4.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroi4.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroi3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroi3.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroi3.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroi2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroi2.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroi2.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroi1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroi1.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroi1.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroe5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroe5.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroe5.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroe4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroe4.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroe4.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroe3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroe3.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroe3.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroe2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroe2.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroe2.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogroe1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogroe1.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogroe1.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogrof5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogrof5.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogrof5.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogrof4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogrof4.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogrof4.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogrof3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogrof3.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogrof3.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogrof2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogrof2.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogrof2.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        Edlogrof1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().matches("[a-zA-Z0-9 '`´àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
                    Edlogrof1.setError(getResources().getString(R.string.noespacios));
                    btnalogros.setVisibility(View.INVISIBLE);
                }else{
                    Edlogrof1.setError(null);
                    btnalogros.setVisibility(View.VISIBLE);
                }
                logrorad=1;
                radarplus();
            }
        });
        // Master accounts can edit contact, cost and expiry and get the extra save button; for
        // other accounts those fields keep the enabled state set in the layout.
        if(master>0){
            Ecosto.setEnabled(true);
            Evence.setEnabled(true);
            Edcontacto.setEnabled(true);
            Eactualizam.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Applies the same rule as the back button: with radar above 0 the confirmation overlay opens,
     * otherwise the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if(radar>0){
            regresa=1;
            layradar.setVisibility(View.VISIBLE);
            layradar.animate().alpha(1.0f).setDuration(1000);
        }else{
            finish();
        }

    }
    /**
     * Shows the "data updated" message in a centered custom toast. The title, links, master and
     * description save tasks call it after their reply, whatever the reply contains.
     */
    private void listo(){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
        TextView text = (TextView) layout.findViewById(R.id.toastTextView);
        text.setText(getResources().getString(R.string.datact));
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.setView(layout);
        toast.show();
    }
    // Counts pending unsaved changes; a positive value asks for confirmation before leaving
    private void radarplus(){
        // Example: editing the title (ntitulo 1) and picking background 2 (cafoto2 1) gives radar
        // 2; saving the title then drops it to 1. onActivityResult and getall also set radar
        // directly, and the next call here recomputes it from the flags.
        radar=ntitulo+cafoto1+cafoto2+cafoto3+cafoto4+cafotop;
        radar = radar + ncategoria+logrorad+ntodos+descrad;
    }

    // SHA-512 hex of today's date, sent as the verify parameter
    private void transformers() {
        // The date is formatted in the device's default time zone, so the hash changes at local
        // midnight. The digits and hyphens encode to the same bytes in any common default charset.
        Date date2 = new Date();
        DateFormat hourdateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        usuarioadds = hourdateFormat2.format(date2);
        try {
            MessageDigest transformer = MessageDigest.getInstance("SHA-512");
            transformer.update(usuarioadds.getBytes());
            byte[] digest = transformer.digest();
            StringBuilder convertid = new StringBuilder();
            for (byte b : digest) {
                // OR-ing with 0x100 forces three hex digits, so substring(1,3) always gives
                // exactly two. Example: byte 0x0A becomes 0x10A, "10a", then "0a"; byte 0xF3
                // becomes "1f3", then "f3". The 64-byte SHA-512 digest therefore yields 128
                // characters.
                convertid.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            sb = convertid.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hashes the contact text plus a fixed suffix with SHA-512, using the same two-digit hex
     * encoding as transformers, and stores the result in sbm, which SendPostartista posts as
     * verify.
     */
    private void transformersmail() {
        sendmails = Edcontacto.getText().toString() + "SALT_PLACEHOLDER";
        try {
            MessageDigest transformer = MessageDigest.getInstance("SHA-512");
            transformer.update(sendmails.getBytes());
            byte[] digest = transformer.digest();
            StringBuilder convertid = new StringBuilder();
            for (byte b : digest) {
                convertid.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            sbm = convertid.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the keyboard using the window token of the focused view; here it is called from the
     * last description field's Done action, while that field has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }
    /**
     * Empty text returns false at once; otherwise the whole text must match the platform's
     * EMAIL_ADDRESS pattern.
     */
    boolean isEmail(EditText text) {
        CharSequence email = text.getText().toString();
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }
    private void completo(){
        // Every contact edit sets ntodos, so any change there counts as pending. ntotal adds
        // eleven flags, so btnaall shows only when all of them are 1. Example: ten valid fields
        // and an empty phone give 10, which is not above 10, so the button hides; a valid phone
        // makes it 11 and the button shows.
        ntodos=1;
        ntotal=nvideo+nfacebook+nyoutube+ntwitter+nsoundcloud+ninstagram+nmail+ntelefono+nweb+nmessenger+ncmessenger;
        if(ntotal>10){
            btnaall.setVisibility(View.VISIBLE);
        }else{
            btnaall.setVisibility(View.GONE);
        }
        radarplus();
    }
    /**
     * Returns true if any network whose type name is "MOBILE" (case ignored) is connected;
     * checkwifi below does the same for "WIFI". onCreate tries Wi-Fi first.
     */
    private boolean checkConection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        boolean varmovil = false;
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    varmovil = true;
        }
        return varmovil;
    }
    private boolean checkwifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        boolean varwifi = false;
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    varwifi = true;
        }
        return varwifi;
    }
    /**
     * Asks for an ad. It posts the language, an empty email, the stored fcmRegId preference and a
     * fixed identifica value, and keeps only the first line of a 200 reply. Any exception sets
     * nointernet, so onPostExecute shows the error toast instead of starting getStudents.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                String idioma =getResources().getString(R.string.idioma);
                URL url = new URL(chg + "://www.artistportal.example/app/publicidad.php");
                SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
                String fcmbase = preferences.getString("fcmRegId", "");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idioma", idioma);
                jsonParam.put("email", "");
                jsonParam.put("apa", fcmbase);
                jsonParam.put("identifica", "544");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            // numero and contador are fields, so they are reset here before each parse of a reply.
            numero = 0;
            contador = 0;
            if (nointernet > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            } else {
                new getStudents().execute();
            }
            // The response holds the ad image url and the click id, separated by whitespace
            for (int i = 0; i < result.length(); i++) {
                verifi = result.substring(i, i + 1);
                verifi = verifi.trim();
                if (verifi.isEmpty()) {
                    numero = i;
                }
                contador = contador + 1;
            }
            // Example: the reply "pic.jpg 42" has whitespace at index 7, so numero is 7 and
            // contador is 10; imgpubli becomes "pic.jpg" and the click id becomes "42". If the
            // reply has no whitespace, numero stays 0, imgpubli is empty and the click id is
            // everything after the first character. An empty reply leaves both parts empty.
            imgpubli= result.substring(0, numero);
            imgpubli=imgpubli.replace("http://",chg + "://");
            linkpubli= numero < contador ? result.substring(numero+1, contador) : "";
            // The click-through address carries the trimmed id and apareil=1; it is opened when
            // the ad image is tapped.
            linkpubli=chg + "://www.artistportal.example/contadorclick.php?noreg=" + linkpubli.trim() + "&apareil=" + 1;
            image=(ImageView)findViewById(R.id.imageViewgp);
            // The image load is skipped when the address is blank, since Picasso rejects an empty
            // path.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }
    /**
     * Form-encodes the JSON object as key=value pairs joined by '&', in the order keys() returns
     * them. Each value goes through toString, so an Editable from getText becomes its text.
     * Example: idartista 7 and nvotit "Duo Sol" give "idartista=7&nvotit=Duo+Sol".
     */
    public String getPostData(JSONObject params) throws Exception {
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
    /**
     * Produces the same encoding as getPostData; only SendPostRequest uses this one.
     */
    public String getPostDataString(JSONObject jsonParam) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> keys = jsonParam.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonParam.get(key);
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
    /**
     * Asks Dexter for camera and storage permissions. When all are granted the picker choice
     * dialog opens; when any is permanently denied the settings dialog opens. The two checks are
     * independent, so a plain denial does neither and the user has to tap the image again.
     */
    private void getfoto() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions();
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    /**
     * Loads the picked image into the view chosen by opfoto, removes the tint from it by setting a
     * transparent color filter, and sets that slot's flags. It then recomputes radar and shows the
     * photo save button. onActivityResult calls it for the profile photo and sets cafotop itself
     * afterwards.
     */
    private void loadProfile(String url) {
        if(opfoto==0){
            Glide.with(this).load(url).into(imgProfile);
            imgProfile.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
            nfoto0=1;
        }else if(opfoto==1) {
            Glide.with(this).load(url).into(fondo1);
            fondo1.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
            nfoto1=1;
            cafoto1=1;
        }else if(opfoto==2) {
            Glide.with(this).load(url).into(fondo2);
            fondo2.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
            nfoto2=1;
            cafoto2=1;
        }else if(opfoto==3) {
            Glide.with(this).load(url).into(fondo3);
            fondo3.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
            nfoto3=1;
            cafoto3=1;
        }else if(opfoto==4) {
            Glide.with(this).load(url).into(fondo4);
            fondo4.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
            nfoto4=1;
            cafoto4=1;
        }
        radarplus();
        btnactfotos.setVisibility(View.VISIBLE);
    }
    private void showImagePickerOptions() {
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }
    /**
     * Opens the picker in camera mode with the aspect ratio locked: 1:1 for the profile photo and
     * 16:9 for backgrounds, with the bitmap capped at 1000 by 1000 pixels.
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        if(opfoto==0){
            intent.putExtra("aspect_ratio_x", 1);
            intent.putExtra("aspect_ratio_Y", 1);
        }else{
            intent.putExtra("aspect_ratio_x", 16);
            intent.putExtra("aspect_ratio_Y", 9);
        }
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 1000);
        intent.putExtra("max_height", 1000);
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    /**
     * Gallery mode sets the same aspect ratios but no size cap; onActivityResult scales the result
     * either way.
     */
    private void launchGalleryIntent() {
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        intent.putExtra("lock_aspect_ratio", true);

        if(opfoto==0){
            intent.putExtra("aspect_ratio_x", 1);
            intent.putExtra("aspect_ratio_Y", 1);
        }else{
            intent.putExtra("aspect_ratio_x", 16);
            intent.putExtra("aspect_ratio_Y", 9);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    /**
     * Handles only REQUEST_IMAGE with RESULT_OK and reads the image Uri from the "path" extra. The
     * profile photo is scaled to 200 by 200 and shown through loadProfile; a background is scaled
     * to 800 by 450, which keeps the 16:9 crop (800 / 16 × 9 = 450), and shown directly. Both are
     * stored encoded in their Stringimg slot, ready for upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getParcelableExtra("path");
                try {
                    if(opfoto==0){
                        bitmap0 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        // createScaledBitmap with filter false uses the quicker unfiltered
                        // scaling.
                        Bitmap bitmappro=Bitmap.createScaledBitmap(bitmap0, 200, 200, false);
                        Stringimg0=ConvertBitmapToString(bitmappro);
                        loadProfile(uri.toString());
                        cafotop=1;
                    }else if(opfoto==1){
                        bitmap0 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        Bitmap bitmapper = Bitmap.createScaledBitmap(bitmap0, 800, 450, false);
                        Stringimg1=ConvertBitmapToString(bitmapper);
                        fondo1.setImageBitmap(bitmapper);
                        nfoto1=1;
                        cafoto1=1;
                    }else if(opfoto==2){
                        bitmap0 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        Bitmap bitmapper = Bitmap.createScaledBitmap(bitmap0, 800, 450, false);
                        Stringimg2=ConvertBitmapToString(bitmapper);
                        fondo2.setImageBitmap(bitmapper);
                        nfoto2=1;
                        cafoto2=1;
                    }else if(opfoto==3){
                        bitmap0 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        Bitmap bitmapper = Bitmap.createScaledBitmap(bitmap0, 800, 450, false);
                        Stringimg3=ConvertBitmapToString(bitmapper);
                        fondo3.setImageBitmap(bitmapper);
                        nfoto3=1;
                        cafoto3=1;
                    }else if(opfoto==4){
                        bitmap0 = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        Bitmap bitmapper = Bitmap.createScaledBitmap(bitmap0, 800, 450, false);
                        Stringimg4=ConvertBitmapToString(bitmapper);
                        fondo4.setImageBitmap(bitmapper);
                        nfoto4=1;
                        cafoto4=1;
                    }
                    // radar is set to 1 directly. For the profile photo, loadProfile ran radarplus
                    // before cafotop was set, so this assignment is what makes leaving ask for
                    // confirmation; the next radarplus call recomputes the true sum.
                    radar=1;
                    btnactfotos.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Explains that a permission is needed and offers to open the app's settings page; cancel just
     * closes the dialog.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.aclientes));
        builder.setMessage(getString(R.string.actualiza));
        builder.setPositiveButton(getString(R.string.ajusteshow), (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    }
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result of request 101 is not handled, because onActivityResult only reacts to
        // REQUEST_IMAGE; after granting the permission the user taps the image again.
        startActivityForResult(intent, 101);
    }
    /**
     * Compresses to JPEG at quality 100, Base64-encodes with DEFAULT flags (which insert line
     * breaks), then URL-encodes so that '+', '/', '=' and the newlines survive being appended raw
     * to a form body. If UTF-8 is unsupported it returns "".
     */
    public static String ConvertBitmapToString(Bitmap bitmap){
        String encodedImage = "";
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        try {
            encodedImage= URLEncoder.encode(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedImage;
    }
    /**
     * Slot 0 goes to the profile-photo script and slots 1 to 4 go to the gallery script. On API
     * level 11 and above the task runs on the thread pool, so it does not queue behind tasks
     * started with plain execute.
     */
    private void Upload() {
        try{
            if(subirfoto==0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new UploadFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,chg + "://www.artistportal.example/app/recevoirlafotoartista.php");
                } else {
                    new UploadFile().execute(chg + "://www.artistportal.example/app/recevoirlafotoartista.php");
                }
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new UploadFile().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,chg + "://www.artistportal.example/app/recevoirlafotoartistaf.php");
                } else {
                    new UploadFile().execute(chg + "://www.artistportal.example/app/recevoirlafotoartistaf.php");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Uploads the slot in subirfoto. The body is built in onPreExecute on the UI thread;
     * onPostExecute reads subirfoto again to decide which slot finished. That holds only because
     * the next upload starts from onPostExecute, so at most one upload in the chain is running at
     * a time.
     */
    private class UploadFile extends AsyncTask<String, Void, Void> {
        private String Error = null;
        private BufferedReader reader;
        private String Content;
        String data = "";
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            if(subirfoto == 0) {
                pDialog.setMessage(getString(R.string.fotoperfil));
            }else{
                pDialog.setMessage(getString(R.string.fotogal) + " " + Integer.toString(subirfoto));
            }
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
            try {
                if(subirfoto==0){
                    // The body starts with '&', which leaves an empty first pair. It then has the
                    // key "image" and a value made of a data-URI header followed by the already
                    // URL-encoded Base64 string.
                    data += "&" + URLEncoder.encode("image", "UTF-8") + "=" + "data:image/png;base64,"+ Stringimg0 ;
                }else if(subirfoto==1){
                    data += "&" + URLEncoder.encode("image", "UTF-8") + "=" + "data:image/png;base64,"+ Stringimg1 ;
                }else if(subirfoto==2){
                    data += "&" + URLEncoder.encode("image", "UTF-8") + "=" + "data:image/png;base64,"+ Stringimg2 ;
                }else if(subirfoto==3){
                    data += "&" + URLEncoder.encode("image", "UTF-8") + "=" + "data:image/png;base64,"+ Stringimg3 ;
                }else if(subirfoto==4){
                    data += "&" + URLEncoder.encode("image", "UTF-8") + "=" + "data:image/png;base64,"+ Stringimg4 ;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        @Override
        protected Void doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Content-Length counts bytes in the default charset; after URL-encoding the body
                // is plain ASCII, so this matches the UTF-8 bytes actually written.
                conn.setRequestProperty("Content-Length", "" + data.getBytes().length);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();
                // Reads every line of the reply. A status the connection treats as an error makes
                // getInputStream throw, which leaves Content null and puts the message in Error.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                Content = sb.toString();
            } catch (Exception ex) {
                Error = ex.getMessage();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused) {
            pDialog.dismiss();
            try {
                // The reply must be JSON with "status" and "msg"; msg is taken as the file name
                // the server stored, and it replaces the encoded data in the slot.
                if(Content != null) {
                    JSONObject jObject = new JSONObject(Content);

                    String status = jObject.getString("status");
                    nomimg = jObject.getString("msg");

                    // Uploads the next pending photo, then records the change on the server
                    if ("200".equals(status)) {
                        // tiempo must be set before SendPostchfoto starts, because that task reads
                        // it in doInBackground to choose the script and the old/new pair. Example:
                        // after slot 0 finishes with slot 3 pending, slot 3 is uploaded and
                        // SendPostchfoto records slot 0; when slot 3 finishes, it records slot 3.
                        if(subirfoto==0){
                            tiempo=0;
                            Stringimg0=nomimg;
                            if(Stringimg1.length()>0){
                                subirfoto=1;
                                Upload();
                            }else if(Stringimg2.length()>0){
                                subirfoto=2;
                                Upload();
                            }else if(Stringimg3.length()>0){
                                subirfoto=3;
                                Upload();
                            }else if(Stringimg4.length()>0){
                                subirfoto=4;
                                Upload();
                            }
                            new SendPostchfoto().execute();
                        }else if(subirfoto==1){
                            tiempo=1;
                            Stringimg1=nomimg;
                            if(Stringimg2.length()>0){
                                subirfoto=2;
                                Upload();
                            }else if(Stringimg3.length()>0){
                                subirfoto=3;
                                Upload();
                            }else if(Stringimg4.length()>0){
                                subirfoto=4;
                                Upload();
                            }
                            new SendPostchfoto().execute();
                        }else if(subirfoto==2){
                            tiempo=2;
                            Stringimg2=nomimg;
                            if(Stringimg3.length()>0){
                                subirfoto=3;
                                Upload();
                            }else if(Stringimg4.length()>0){
                                subirfoto=4;
                                Upload();
                            }
                            new SendPostchfoto().execute();
                        }else if(subirfoto==3){
                            tiempo=3;
                            Stringimg3=nomimg;
                            if(Stringimg4.length()>0){
                                subirfoto=4;
                                Upload();
                            }
                            new SendPostchfoto().execute();
                        }else if(subirfoto==4){
                            tiempo=4;
                            Stringimg4=nomimg;
                            // Slot 4 is the last one, so no further upload starts and subirfoto
                            // moves to 5.
                            subirfoto=5;
                            new SendPostchfoto().execute();
                        }
                    } else {
                        // Display toast message if any problem
                        Toast.makeText(getApplicationContext(), "Something is wrong ! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
                // A network error shows the generic toast on its own check, separate from the
                // status check above.
                if (Error != null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Loads the category list from url. Each entry of the "studentsinfo" array adds a map holding
     * only "nombre" to studentslist, which is not cleared here. A failed parse only logs; a null
     * reply logs and shows a toast.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(artistaset.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            String jsonStr = sh.makeHTTPCall(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String nombre = c.getString("nombre");
                        HashMap<String, String> map = new HashMap<>();

                        // adding each child node to HashMap key => value
                        map.put("nombre", nombre);
                        studentslist.add(map);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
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
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check internet connection!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progress.isShowing()) {
                progress.dismiss();
            }
            /**
             * Updating parsed JSON data into ListView ***/
            ListAdapter adapter = new SimpleAdapter(artistaset.this, studentslist,
                    R.layout.bucketpuntos, new String[]{"nombre"},
                    new int[]{R.id.nombrep}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // Even rows get the 0xFFFFCC background and odd rows white, recomputed on
                    // every getView because row views are recycled.
                    if (position % 2 == 0) {
                        view.setBackgroundColor(0xFFFFCC);
                    }
                    else{
                        view.setBackgroundColor(Color.WHITE);
                    }
                    return view;
                }
            };
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView listView = (ListView) parent;
                    // getChildAt counts only visible rows, so the adapter position is shifted by
                    // the first visible position. Example: position 12 with row 10 first on screen
                    // reads child 2.
                    View elegido = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    TextView textnombre = (TextView) elegido.findViewById(R.id.nombrep);
                    String valor=textnombre.getText().toString();
                    // Writes the tapped name into the slot that opened the list, sets its flag and
                    // shows the minus icon. The setText fires that field's watcher, which closes
                    // the list. With opbtncat still 0, nothing is written.
                    if(opbtncat==1) {
                        sibt1=1;
                        Edcategoria.setText(valor);
                        btncat1.setImageResource(R.drawable.menos);
                    }else if(opbtncat==2) {
                        sibt2=1;
                        Edcategoria2.setText(valor);
                        btncat2.setImageResource(R.drawable.menos);
                    }else if(opbtncat==3) {
                        sibt3=1;
                        Edcategoria3.setText(valor);
                        btncat3.setImageResource(R.drawable.menos);
                    }else if(opbtncat==4) {
                        sibt4=1;
                        Edcategoria4.setText(valor);
                        btncat4.setImageResource(R.drawable.menos);
                    }else if(opbtncat==5) {
                        sibt5=1;
                        Edcategoria5.setText(valor);
                        btncat5.setImageResource(R.drawable.menos);
                    }else if(opbtncat==6) {
                        sibt6=1;
                        Edcategoria6.setText(valor);
                        btncat6.setImageResource(R.drawable.menos);
                    }
                }
            });
        }
    }
    /**
     * Posts the whole profile at once: photo names, title, contact, five categories, links,
     * descriptions, idvende and the sbm hash. The raw reply is then shown and the login screen
     * restarts with the task cleared, and this screen finishes.
     */
    public class SendPostartista extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            pDialog.setMessage("Artist Portal");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                String idioma =getResources().getString(R.string.idioma);
                URL url = new URL(chg + "://www.artistportal.example/app/addartista.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idioma", idioma);
                jsonParam.put("fperfil", Stringimg0);
                jsonParam.put("ffondo1", Stringimg1);
                jsonParam.put("ffondo2", Stringimg2);
                jsonParam.put("ffondo3", Stringimg3);
                jsonParam.put("ffondo4", Stringimg4);
                jsonParam.put("oficial", Edtitulo.getText());
                jsonParam.put("cliente", Edcontacto.getText());
                jsonParam.put("categoria", Edcategoria.getText());
                jsonParam.put("categoria2", Edcategoria2.getText());
                jsonParam.put("categoria3", Edcategoria3.getText());
                jsonParam.put("categoria4", Edcategoria4.getText());
                jsonParam.put("categoria5", Edcategoria5.getText());
                jsonParam.put("idvideoyou", Edvideo.getText());
                jsonParam.put("fanpage", Edfacebook.getText());
                jsonParam.put("youtube", Edyoutube.getText());
                jsonParam.put("twitter", Edtwitter.getText());
                jsonParam.put("soundcloud", Edsoundcloud.getText());
                jsonParam.put("instagram", Edinstagram.getText());
                jsonParam.put("mail", Edmail.getText());
                jsonParam.put("web", Edweb.getText());
                jsonParam.put("tel", Edtelefono.getText());
                jsonParam.put("idmess", Edmessenger.getText());
                jsonParam.put("idfan", Edclavemessenger.getText());
                jsonParam.put("desces", Eddesces.getText());
                jsonParam.put("descfr", Eddescfr.getText());
                jsonParam.put("descen", Eddescen.getText());
                jsonParam.put("idvendedor", idvende);
                jsonParam.put("verify", sbm);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostData(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            pDialog.dismiss();
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            final Intent intent = new Intent(getApplicationContext(), login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            finish();
        }
    }
    /**
     * Records a finished photo upload. When tiempo is 0 it posts to the profile-photo script,
     * otherwise to the general one, sending idartista plus the new name from the Stringimg slot
     * and the old name from getall.
     */
    public class SendPostchfoto extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            pDialog.setMessage("Artist Portal");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url;
                if(tiempo==0){
                    url = new URL(chg + "://www.artistportal.example/app/chfotop.php");
                } else {
                    url = new URL(chg + "://www.artistportal.example/app/chfoto.php");
                }
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idartista", id);
                if(tiempo==0){
                    sendnva =Stringimg0;
                    sendvie=fotop;
                } else if(tiempo==1) {
                    sendnva =Stringimg1;
                    sendvie=foto1;
                }else if(tiempo==2){
                    sendnva =Stringimg2;
                    sendvie=foto2;
                }else if(tiempo==3){
                    sendnva =Stringimg3;
                    sendvie=foto3;
                }else if(tiempo==4){
                    sendnva =Stringimg4;
                    sendvie=foto4;
                }
                jsonParam.put("fotonueva", sendnva);
                jsonParam.put("fotovieja", sendvie);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostData(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            pDialog.dismiss();
        }
    }
    /**
     * Posts the title as nvotit with idartista; the reply is discarded and only the updated toast
     * is shown.
     */
    public class SendPosttitulo extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            pDialog.setMessage("Artist Portal");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(chg + "://www.artistportal.example/app/chtit.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idartista", id);
                jsonParam.put("nvotit", Edtitulo.getText());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostData(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            pDialog.dismiss();
            listo();
        }
    }
    /**
     * Posts the video id and the ten contact and link fields. Flags with errors do not stop this,
     * but the button is shown only when completo counts all eleven fields as valid.
     */
    public class SendPostdat extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            pDialog.setMessage("Artist Portal");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(chg + "://www.artistportal.example/app/chdat.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idartista", id);
                jsonParam.put("video", Edvideo.getText());
                jsonParam.put("facebook", Edfacebook.getText());
                jsonParam.put("youtube", Edyoutube.getText());
                jsonParam.put("twitter", Edtwitter.getText());
                jsonParam.put("soundcloud", Edsoundcloud.getText());
                jsonParam.put("instagram", Edinstagram.getText());
                jsonParam.put("mail", Edmail.getText());
                jsonParam.put("telefono", Edtelefono.getText());
                jsonParam.put("web", Edweb.getText());
                jsonParam.put("messenger", Edmessenger.getText());
                jsonParam.put("clavemess", Edclavemessenger.getText());


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostData(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            pDialog.dismiss();
            listo();
        }
    }
    /**
     * Posts the six category slots plus the language from the idioma resource; the reply is
     * discarded without any message.
     */
    public class SendPostcat extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            pDialog.setMessage("Artist Portal");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                String idioma =getResources().getString(R.string.idioma);
                URL url = new URL(chg + "://www.artistportal.example/app/chcat.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idartista", id);
                jsonParam.put("nvocat1", Edcategoria.getText());
                jsonParam.put("nvocat2", Edcategoria2.getText());
                jsonParam.put("nvocat3", Edcategoria3.getText());
                jsonParam.put("nvocat4", Edcategoria4.getText());
                jsonParam.put("nvocat5", Edcategoria5.getText());
                jsonParam.put("nvocat6", Edcategoria6.getText());
                jsonParam.put("lang", idioma);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostData(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            pDialog.dismiss();
        }
    }
    /**
     * Posts contact, cost and expiry for master accounts, then shows the raw reply text before the
     * updated toast.
     */
    public class SendPostmaster extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            pDialog.setMessage("Artist Portal");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(chg + "://www.artistportal.example/app/chdatart.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idartista", id);
                jsonParam.put("contacto", Edcontacto.getText());
                jsonParam.put("costo", Ecosto.getText());
                jsonParam.put("vencimiento", Evence.getText());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostData(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            pDialog.dismiss();
            listo();
        }
    }
    /**
     * Posts the fifteen achievement fields as nvologf, nvologe and nvologi 1 to 5, plus the
     * language; the reply is discarded.
     */
    public class SendPostlog extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            pDialog.setMessage("Artist Portal");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                String idioma =getResources().getString(R.string.idioma);
                URL url = new URL(chg + "://www.artistportal.example/app/chlog.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idartista", id);
                jsonParam.put("nvologf1", Edlogrof1.getText());
                jsonParam.put("nvologf2", Edlogrof2.getText());
                jsonParam.put("nvologf3", Edlogrof3.getText());
                jsonParam.put("nvologf4", Edlogrof4.getText());
                jsonParam.put("nvologf5", Edlogrof5.getText());
                jsonParam.put("nvologe1", Edlogroe1.getText());
                jsonParam.put("nvologe2", Edlogroe2.getText());
                jsonParam.put("nvologe3", Edlogroe3.getText());
                jsonParam.put("nvologe4", Edlogroe4.getText());
                jsonParam.put("nvologe5", Edlogroe5.getText());
                jsonParam.put("nvologi1", Edlogroi1.getText());
                jsonParam.put("nvologi2", Edlogroi2.getText());
                jsonParam.put("nvologi3", Edlogroi3.getText());
                jsonParam.put("nvologi4", Edlogroi4.getText());
                jsonParam.put("nvologi5", Edlogroi5.getText());
                jsonParam.put("lang", idioma);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostData(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            pDialog.dismiss();
        }
    }
    /**
     * Posts the three description fields under the keys espanol, frances and ingles, from the es,
     * fr and en fields respectively.
     */
    public class SendPostdesc extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        @Override
        protected void onPreExecute() {
            pDialog.setTitle(getString(R.string.procesando));
            pDialog.setMessage("Artist Portal");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(chg + "://www.artistportal.example/app/chdesc.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("idartista", id);
                jsonParam.put("espanol", Eddesces.getText());
                jsonParam.put("frances", Eddescfr.getText());
                jsonParam.put("ingles", Eddescen.getText());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostData(jsonParam));
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();
                    if (line != null) {
                        sb.append(line);
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            pDialog.dismiss();
            listo();
        }
    }
    /**
     * Loads the stored profile from urld, fills the form in onPostExecute and starts the ad
     * request. It runs once from onCreate when a network is connected.
     */
    public class getall extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressg = new ProgressDialog(artistaset.this);
            progressg.setMessage(obtenir);
            progressg.setCancelable(false);
            progressg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            String jsonStr = sh.makeHTTPCall(urld);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    // Each record overwrites the same fields, so with several records the last one
                    // wins; an empty array leaves them null.
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        recuartista = c.getString("nomoff");
                        recucontacto = c.getString("contacto");
                        recucosto = c.getString("costo");
                        recuvence = c.getString("fechav");
                        fotop=c.getString("fotop");
                        fotop=fotop.replace("http://",chg + "://");
                        foto1=c.getString("fondo1");
                        foto1=foto1.replace("http://",chg + "://");
                        foto2=c.getString("fondo2");
                        foto2=foto2.replace("http://",chg + "://");
                        foto3=c.getString("fondo3");
                        foto3=foto3.replace("http://",chg + "://");
                        foto4=c.getString("fondo4");
                        foto4=foto4.replace("http://",chg + "://");
                        // For now the slots hold full display addresses built from the raw names;
                        // onPostExecute loads them into the image views and then clears them to
                        // "".
                        Stringimg0=chg + "://www.artistportal.example/artistas/perfil/" + c.getString("fotop");
                        Stringimg1=chg + "://www.artistportal.example/artistas/fondos/" + c.getString("fondo1");
                        Stringimg2=chg + "://www.artistportal.example/artistas/fondos/" + c.getString("fondo2");
                        Stringimg3=chg + "://www.artistportal.example/artistas/fondos/" + c.getString("fondo3");
                        Stringimg4=chg + "://www.artistportal.example/artistas/fondos/" + c.getString("fondo4");

                        recucat1 = c.getString("tag1");
                        recucat2 = c.getString("tag2");
                        recucat3 = c.getString("tag3");
                        recucat4 = c.getString("tag4");
                        recucat5 = c.getString("tag5");
                        recucat6 = c.getString("tag6");
                        recuvideo = c.getString("video");
                        recufacebook = c.getString("facebook");
                        recuyoutube = c.getString("youtube");
                        recutwitter = c.getString("twitter");
                        recusound = c.getString("soundcloud");
                        recuinsta = c.getString("instagram");
                        recumail = c.getString("mail");
                        recuweb = c.getString("web");
                        recutel = c.getString("tel");
                        recumes = c.getString("mess");
                        recuidfan = c.getString("idfan");
                        recudeses = c.getString("desces");
                        recudesen = c.getString("descen");
                        recudesfr = c.getString("descfr");
                        reculogrof1 = c.getString("logrof1");
                        reculogrof2 = c.getString("logrof2");
                        reculogrof3 = c.getString("logrof3");
                        reculogrof4 = c.getString("logrof4");
                        reculogrof5 = c.getString("logrof5");
                        reculogroe1 = c.getString("logroe1");
                        reculogroe2 = c.getString("logroe2");
                        reculogroe3 = c.getString("logroe3");
                        reculogroe4 = c.getString("logroe4");
                        reculogroe5 = c.getString("logroe5");
                        reculogroi1 = c.getString("logroi1");
                        reculogroi2 = c.getString("logroi2");
                        reculogroi3 = c.getString("logroi3");
                        reculogroi4 = c.getString("logroi4");
                        reculogroi5 = c.getString("logroi5");
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing errora: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Json parsing errorb: " + e .getMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressg.isShowing()) {
                progressg.dismiss();
            }
            // The ad request starts before the record check below, so the ad and the category list
            // still load when the profile fetch failed.
            new SendPostRequest().execute();
            // no record came (failed request, bad or empty reply): the form stays empty
            if (recumail == null) {
                return;
            }
            // Each setText here fires that field's watcher, which sets flags, errors and button
            // visibility as if the user had typed the text.
            Edtitulo.setText(recuartista);
            btnaoficial.setVisibility(View.GONE);
            Edcontacto.setText(recucontacto);
            Ecosto.setText(recucosto);
            Evence.setText(recuvence);
            Edcategoria.setText(recucat1);
            // A stored category makes its slot show the minus icon with sibtN set to 1, so the
            // slot button clears the slot instead of opening the list.
            if(recucat1.length()>0){
                btncat1.setImageResource(R.drawable.menos);
                sibt1=1;
            }
            Edcategoria2.setText(recucat2);
            if(recucat2.length()>0){
                btncat2.setImageResource(R.drawable.menos);
                sibt2=1;
            }
            Edcategoria3.setText(recucat3);
            if(recucat3.length()>0){
                btncat3.setImageResource(R.drawable.menos);
                sibt3=1;
            }
            Edcategoria4.setText(recucat4);
            if(recucat4.length()>0){
                btncat4.setImageResource(R.drawable.menos);
                sibt4=1;
            }
            Edcategoria5.setText(recucat5);
            if(recucat5.length()>0){
                btncat5.setImageResource(R.drawable.menos);
                sibt5=1;
            }
            Edcategoria6.setText(recucat6);
            if(recucat6.length()>0){
                btncat6.setImageResource(R.drawable.menos);
                sibt6=1;
            }
            Edvideo.setText(recuvideo);
            if(recucat1.length()>0){
                btncat1.setImageResource(R.drawable.menos);
                sibt1=1;
            }
            Edfacebook.setText(recufacebook);
            Edyoutube.setText(recuyoutube);
            Edtwitter.setText(recutwitter);
            Edsoundcloud.setText(recusound);
            Edinstagram.setText(recuinsta);
            Edmail.setText(recumail.trim());
            Edweb.setText(recuweb);
            Edtelefono.setText(recutel);
            Edmessenger.setText(recumes);
            Edclavemessenger.setText(recuidfan);
            Eddesces.setText(recudeses);
            Eddescen.setText(recudesen);
            Eddescfr.setText(recudesfr);
            Edlogrof1.setText(reculogrof1);
            Edlogrof2.setText(reculogrof2);
            Edlogrof3.setText(reculogrof3);
            Edlogrof4.setText(reculogrof4);
            Edlogrof5.setText(reculogrof5);
            Edlogroe1.setText(reculogroe1);
            Edlogroe2.setText(reculogroe2);
            Edlogroe3.setText(reculogroe3);
            Edlogroe4.setText(reculogroe4);
            Edlogroe5.setText(reculogroe5);
            Edlogroi1.setText(reculogroi1);
            Edlogroi2.setText(reculogroi2);
            Edlogroi3.setText(reculogroi3);
            Edlogroi4.setText(reculogroi4);
            Edlogroi5.setText(reculogroi5);

            btnalogros.setVisibility(View.INVISIBLE);
            // Images are loaded from the display addresses now, before the slots are cleared.
            Picasso.get().load(Stringimg0).fit().centerCrop().into(imgProfile);
            Picasso.get().load(Stringimg1).fit().centerCrop().into(fondo1);
            Picasso.get().load(Stringimg2).fit().centerCrop().into(fondo2);
            Picasso.get().load(Stringimg3).fit().centerCrop().into(fondo3);
            Picasso.get().load(Stringimg4).fit().centerCrop().into(fondo4);
            // Resets everything the watchers set while the form was being filled, so freshly
            // loaded data does not count as unsaved. Clearing the Stringimg slots leaves them
            // meaning only "picked and not yet uploaded".
            radar=0;
            Stringimg0 = "";
            Stringimg1 = "";
            Stringimg2 = "";
            Stringimg3 = "";
            Stringimg4 = "";
            ntitulo=0;
            logrorad=0;
            descrad=0;
            ntodos=0;
            btnadesc.setVisibility(View.GONE);
            btnaall.setVisibility(View.GONE);
        }
    }
}
