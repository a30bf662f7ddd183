/*
 * Shows and edits the record of one place, identified by the user id passed in the launching
 * intent. It downloads the category list and the place's saved record, fills the form, the photo
 * and the map marker, and posts the edited form back. Every text field's watcher calls completo,
 * which sets a 0/1 flag per required field and enables the save button only when all 13 flags are
 * 1; loading the record, picking a photo and geocoding the typed address also set flags and call
 * completo. Saving first uploads a newly picked photo and sends the form with SendDat only after
 * the server answers status 200; without a new photo SendDat runs directly. A banner image and its
 * click link are fetched separately by SendPostRequest.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map-ready and Play services connection callback, so getMapAsync and the
 * GoogleApiClient builder in onCreate both receive this.
 */
public class cliente extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    GoogleApiClient mGoogleApiClient;
    GoogleMap map;
    ArrayList<HashMap<String, String>> studentslistrg;
    /**
     * Category rows from the server, each a map with keys id and nombre; filled on getStudents'
     * background thread and bound to lv in its onPostExecute.
     */
    ArrayList<HashMap<String, String>> studentslist;
    /**
     * Modal progress dialog shown for the whole photo upload, from UploadFile.onPreExecute to its
     * onPostExecute.
     */
    ProgressDialog pDialog;
    private ProgressDialog progress, progressrg;
    /**
     * Log tag for the record download in getdatCli.
     */
    private String classtagrg = "resguia";
    /**
     * Log tag for the category download in getStudents.
     */
    private String clasgui = "puntos";
    private LinearLayout laygral,laylist;
    private RelativeLayout layoutmenu;
    private ListView lv,lvrg;
    public String url, urlrg, imgV, ladir, nomlieuV, nomlieus, nomclis, slogV, slogs, correoV, correos,
            obserV,messfV,nomcliV,img,catV,cats,descripV,descrips,pfanV,pfans,
            pagoV,venceV,tagV,tags,adressV,telV,tels,linkV,links,usuarioV,imagenA,
            users,messs,ceo,pago,chg,
            pagadoV,lonV,latV,idfaceV,idmessface,correoiV,correois,passwordciV,passwordcis,imgpubli,linkpubli;
    /**
     * obtenir is the progress-dialog message and txtbutton the save-button label once all 13
     * checks pass, both read from string resources in onCreate.
     */
    public String verifi,idioma,obtenir,txtbutton,vendedorV;
    /**
     * cambiaFoto becomes 1 after a gallery pick so the save button uploads the photo before
     * sending; status mirrors the pagado switch as 1 or 0 and is sent under the key pagado.
     */
    int cambiaFoto,status;
    EditText telt,adress,linkt,descript,slogt,pfant,tagt,nomclit,nomlieut,correot,vencet,messt,membresiat,
            descriptceo,vendedor,idface,usert;
    TextView selector,videos,veroff,addoff,passwordcit,correoit,titaddpro,titverpro;
    ListView lista;
    ImageButton btn1,btn2,btn3,addOferta,irOferta,closehow;
    ImageButton btnlist;
    ImageView imagepubc,imglocal,buscarDir,nueva;
    Animation animTranslate,animTranslateout,aparecel,desaparecel;
    private LocationManager locationManager;
    private LocationListener listener;
    public Switch pagado;
    private FloatingActionButton floatclosem,floatmenu,floatregresar,floatinicio,floatofer,floatadd,floatvideo,floataddpro,floatverpro;
    /**
     * Each 0/1 flag marks one required field as valid and cuenta is their sum out of 13; sifoto
     * and simapa are raised only by loading the record, picking a photo or geocoding; numero and
     * contador are scratch indexes for splitting the banner reply; master set to 1 reveals the
     * extra editing rows.
     */
    int simapa,sidir,slog,sifoto,descrip,cat,tel,correo,link,pfan,tag,cuenta,numero,contador,master,nomlieu,nomcli,user;
    Button add;
    ImageView image;
    private CardView cardhow;
    /**
     * Picked photo as URL-encoded Base64 JPEG, ready to append to the upload body.
     */
    String imageup;
    /**
     * Coordinates sent with the form; set from the loaded record or from a geocoded address.
     */
    Double lng, lat;
    Location mLastLocation;
    /**
     * idcat is the id of the category tapped in the list; id is the user id from the intent, used
     * in urlrg and sent as id by SendDat.
     */
    public String idcat,id;
    String nomimg;
    /**
     * Builds the screen: starts the banner, category and record downloads, prepares the map and
     * location client, and wires every field and button. All flags start at 0, so the save button
     * stays disabled until the loaded record and the validations raise them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);
        chg="https";
        // Slide-in and slide-out animations used by the side menu open handler and cerrarmenu.
        animTranslate = AnimationUtils.loadAnimation(this, R.anim.subir);
        animTranslateout = AnimationUtils.loadAnimation(this, R.anim.bajar);
        LinearLayout adding1 = findViewById(R.id.laymaster1);
        LinearLayout adding2 = findViewById(R.id.laymaster2);
        layoutmenu = findViewById(R.id.menulateral);
        laygral = findViewById(R.id.laygral);
        laylist = findViewById(R.id.laylist);
        floatregresar = findViewById(R.id.floatingback);
        floatinicio = findViewById(R.id.floatinginicio);
        floatofer = findViewById(R.id.floatingverofertas);
        floatadd = findViewById(R.id.floatingaddoferta);
        floatvideo = findViewById(R.id.floatingvervideos);
        floatmenu = findViewById(R.id.otromenu2);
        floataddpro = findViewById(R.id.floatingaddpro);
        floatverpro = findViewById(R.id.floatingverpro);
        floatclosem = findViewById(R.id.cerrarmenu);
        closehow = findViewById(R.id.closehow);
        cardhow = findViewById(R.id.cardhow);
        btnlist = findViewById(R.id.imageButton5);
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);
        txtbutton = getResources().getString(R.string.actualiza);
        // Reset the counters so completo starts from zero; the other flags start at 0 as int
        // fields.
        cuenta = 0;
        sifoto = 0;
        simapa = 0;
        sidir =0;
        cambiaFoto = 0;
        // Banner request; its onPostExecute fills imgpubli and linkpubli used by the banner click
        // handler.
        new SendPostRequest().execute();
        pDialog = new ProgressDialog(this);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then map is null, so any code that draws
        // markers depends on that callback having run.
        mapFragment.getMapAsync(this);
        // Location client is built once; onStart connects it and onStop disconnects it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Extras carry iduser as a String and master as an int; with no extras at all, id stays
        // null and master stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = (String) extras.get("iduser");
            // The cast unboxes the stored value, so when extras exist the caller must put master
            // as an int, or this line throws.
            master = (int) extras.get("master");
        }
        // Category list request, localized by the idioma resource string.
        url = chg+"://www.jadore-montreal.com/app/rellenapuntos.php?idioma="+idioma;
        studentslist = new ArrayList<>();
        lv = findViewById(R.id.listpuntos);
        // Wi-Fi is checked first, then mobile data; only when neither is connected is the error
        // toast shown and the download skipped.
        if (checkwifi()) {
            new getStudents().execute();
        }
        else if(checkConection())
        {new getStudents().execute();}
        else if(!checkConection())
        {Toast.makeText(this,getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();}
        lista=(ListView)findViewById(R.id.listpuntos);
        // Record request keyed by the user id read from the extras above.
        urlrg = chg+"://www.jadore-montreal.com/app/inclgr.php?&idioma="+idioma+"&ID="+id;
        // Same connectivity gate as for the categories, here starting the banner request and the
        // record download.
        if (checkwifi()) {
            new SendPostRequest().execute();
            new getdatCli().execute();
        }
        else if(checkConection())
        {
            new SendPostRequest().execute();
            new getdatCli().execute();
        }
        else if(!checkConection())
        {Toast.makeText(this,getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();}
        nomclit=(EditText)findViewById(R.id.nomCliente);
        // Add a TextWatcher to the EditText
        nomclit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        nomlieut = (EditText)findViewById(R.id.nombrelieu);
        // Add a TextWatcher to the EditText
        nomlieut.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        correot = (EditText) findViewById(R.id.email);
        correot.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        telt = (EditText) findViewById(R.id.telefono);
        telt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        adress = (EditText) findViewById(R.id.direccion);
        adress.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        linkt = (EditText) findViewById(R.id.linkoff);
        linkt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        descript = (EditText) findViewById(R.id.descripcion);
        // The description field is a single-line text input with a Done key instead of a newline.
        descript.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descript.setRawInputType(InputType.TYPE_CLASS_TEXT);
        descript.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event)
            {
                // Done moves focus to the slogan field; returning false leaves the default Done
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    slogt.requestFocus();
                }
                return false;

            }
        });
        descript.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        slogt = (EditText)findViewById(R.id.slogan);
        slogt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        pfant = (EditText)findViewById(R.id.pagFan);
        pfant.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        tagt = (EditText)findViewById(R.id.tags);
        tagt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable ed) {
                completo();
            }public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        veroff=(TextView)findViewById(R.id.titver1);
        veroff.setText(getResources().getString(R.string.veroferta));
        addoff=(TextView)findViewById(R.id.titver2);
        addoff.setText(getResources().getString(R.string.addoferta));
        videos=(TextView)findViewById(R.id.titver3);
        videos.setText(getResources().getString(R.string.vertutorial));
        titverpro=(TextView)findViewById(R.id.titverpro1);
        titverpro.setText(getResources().getString(R.string.verpro));
        titaddpro=(TextView)findViewById(R.id.titaddpro);
        titaddpro.setText(getResources().getString(R.string.addpro));
        usert=(EditText)findViewById(R.id.usuario);
        messt=(EditText)findViewById(R.id.messface);
        membresiat=(EditText)findViewById(R.id.membresia);
        vencet=(EditText)findViewById(R.id.vencimiento);
        selector=(TextView)findViewById(R.id.selectcat);
        descriptceo=(EditText)findViewById(R.id.descripcionceo);
        correoit=(TextView)findViewById(R.id.correo);
        passwordcit=(TextView)findViewById(R.id.passcorreo);
        idface=(EditText)findViewById(R.id.idmessface);
        pagado=(Switch)findViewById(R.id.switch1);
        // Only a tap updates status here; getdatCli sets it from the saved record when the record
        // loads.
        pagado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(pagado.isChecked() == true){
                        status=1;
                    }
                    else{
                        status=0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        vendedor=(EditText)findViewById(R.id.vendedor);
        // A master user sees two extra rows of fields and may edit the membership field.
        if(master == 1)
        {
            adding1.setVisibility(View.VISIBLE);
            adding2.setVisibility(View.VISIBLE);
            membresiat.setEnabled(true);
        }
        closehow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                        cardhow.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
        // Closing the side menu reverses what the floatmenu handler did, through cerrarmenu.
        floatclosem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cerrarmenu();
                } catch (Exception e) {
                }
            }
        });
        // Opening the menu fades the three floating buttons to transparent, slides the menu in and
        // hides the main form layout.
        floatmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    layoutmenu.setVisibility(View.VISIBLE);
                    floatmenu.animate().alpha(0.0f).setDuration(500);
                    floatregresar.animate().alpha(0.0f).setDuration(500);
                    floatinicio.animate().alpha(0.0f).setDuration(500);
                    layoutmenu.startAnimation(animTranslate);
                    laygral.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each menu action closes the menu first, then opens another screen with the client id
        // under the extra idcliente.
        floataddpro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cerrarmenu();
                    Intent intent = new Intent(getApplicationContext(), addproducto.class);
                    intent.putExtra("idcliente", id);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatverpro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cerrarmenu();
                    // The product list also gets cliente set to 1 and the company name loaded into
                    // nomlieuV.
                    Intent intent = new Intent(getApplicationContext(), verarticulos.class);
                    intent.putExtra("idcliente", id);
                    intent.putExtra("cliente", 1);
                    intent.putExtra("empresa", nomlieuV);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatofer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cerrarmenu();
                    Intent intent = new Intent(getApplicationContext(), offcliente.class);
                    intent.putExtra("idcliente", id);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cerrarmenu();
                    Intent intent = new Intent(getApplicationContext(), addoferta.class);
                    intent.putExtra("idcliente", id);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Hides the category list and brings back the home and back buttons; the selector handler
        // below does the reverse.
        btnlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                            laylist.setVisibility(View.GONE);
                            floatinicio.setVisibility(View.VISIBLE);
                            floatregresar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    floatinicio.setVisibility(View.GONE);
                    floatregresar.setVisibility(View.GONE);
                    laylist.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imglocal = (ImageView) findViewById(R.id.imglocal);
        // Opens the gallery picker; the chosen image comes back in onActivityResult under request
        // code 0.
        imglocal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent galery= new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galery,0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        buscarDir=(ImageView)findViewById(R.id.seekadress);
        // Geocodes the typed address and hides the keyboard.
        buscarDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ladir = adress.getText().toString();
                    // Only spaces are escaped for the query string; for example "12 Rue Main"
                    // becomes "12%20Rue%20Main", and other characters pass as typed.
                    ladir = ladir.replace(" ", "%20");
                    new DataLongOperationAsynchTask().execute();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When no view has focus getCurrentFocus returns null and the exception lands
                    // in the catch, after the geocode task has already started.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }catch (Exception e)
                { e.printStackTrace();}
            }
        });
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                try {
                    // Back simply ends this activity; the home button below starts MainActivity
                    // and then ends this one.
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });
        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        floatvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    cerrarmenu();
                    Intent intent = new Intent(getApplicationContext(),tutoriales.class);
                    startActivityForResult(intent,0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imagepubc = (ImageView) findViewById(R.id.imageViewset);
        // Opens the banner's click link; before SendPostRequest has set linkpubli it is null,
        // Uri.parse throws, and the catch swallows it.
        imagepubc.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    try {
                                                        Intent u = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                                                        startActivity(u);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
        );
        add = (Button)findViewById(R.id.Agregar);
        // The save button: re-reads the fields, recounts the flags and, when all 13 are 1, saves.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // These checks only test that a field is non-empty, which is looser than
                    // completo; for example a three-letter name rejected by completo counts as 1
                    // here.
                    slogs = slogt.getText().toString();
                    if (slogs.length() > 0){
                        slog = 1;
                    }
                    else{
                        slog = 0;
                    }
                    cats = selector.getText().toString();
                    if (cats.length() > 0) {
                        cat = 1;
                    }
                    else{
                        cat = 0;
                    }
                    descrips = descript.getText().toString();
                    if (descrips.length() > 0) {
                        descrip = 1;
                    }
                    else{
                        descrip = 0;
                    }
                    tels = telt.getText().toString();
                    if (tels.length() > 0) {
                        tel = 1;
                    }
                    else{
                        tel = 0;
                    }
                    correos  = correot.getText().toString();
                    if (correos.length() > 0) {
                        correo = 1;
                    }
                    else{
                        correo = 0;
                    }
                    // The link text is read but its flag is not recomputed here; link, pfan, tag,
                    // sifoto and simapa keep the values last set elsewhere.
                    links = linkt.getText().toString();
                    nomlieus = nomlieut.getText().toString();
                    if (nomlieus.length() > 0) {
                        nomlieu = 1;
                    }
                    else{
                        nomlieu = 0;
                    }
                    nomclis = nomclit.getText().toString();
                    if (nomclis.length() > 0) {
                        nomcli = 1;
                    }
                    else{
                        nomcli = 0;
                    }
                    ladir = adress.getText().toString();
                    if (ladir.length() > 0) {
                        sidir = 1;
                    }
                    else{
                        sidir = 0;
                    }
                    // The sum is at most 13, so cuenta > 12 means every flag is 1.
                    cuenta = sifoto + simapa + sidir + nomcli + nomlieu + correo + tel + descrip + cat + slog + link + pfan + tag;
                    if (cuenta > 12){
                        // A new photo goes through Upload, whose success chains SendDat; otherwise
                        // SendDat sends the record with the existing image name in img.
                        if( cambiaFoto > 0){
                            Upload();
                        }else
                            {new SendDat().execute();}
                    }
                    else {
                        // Shows progress such as "11/13" and disables the button until completo
                        // enables it again.
                        add.setText(String.valueOf(cuenta) + "/13");
                        add.setEnabled(false);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Undoes the menu open: starts the slide-out animation, restores the floating buttons' opacity
     * and shows the main layout again.
     */
    private void cerrarmenu(){
        layoutmenu.startAnimation(animTranslateout);
        floatmenu.animate().alpha(1.0f).setDuration(1000);
        floatregresar.animate().alpha(1.0f).setDuration(500);
        floatinicio.animate().alpha(1.0f).setDuration(500);
        layoutmenu.setVisibility(View.GONE);
        laygral.setVisibility(View.VISIBLE);
    }
    /**
     * True when any network the system reports is of type MOBILE and connected; a false result
     * means mobile data only, not that no network exists.
     */
    private boolean checkConection() {
        boolean isConnected = false; // Initial Value
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] activeNetwork = connectivityManager.getAllNetworkInfo();
        for(NetworkInfo nwinfo: activeNetwork){
            if(nwinfo.getTypeName().equalsIgnoreCase("MOBILE") && nwinfo.isConnected())
            { //Only mobile data is checked here
                isConnected = true;
                break;
            }
        }
        return isConnected;
    }
    /**
     * Same scan as checkConection but for a connected network of type WIFI.
     */
    private boolean checkwifi() {
        boolean isConnected = false; // Initial Value
        ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] activeNetwork = connectivityManager.getAllNetworkInfo();
        for(NetworkInfo nwinfo: activeNetwork){
            if(nwinfo.getTypeName().equalsIgnoreCase("WIFI") && nwinfo.isConnected())
            { //Only Wifi mode is checked here
                isConnected = true;
                break;
            }
        }
        return isConnected;
    }
    /**
     * False for empty text or for text that does not match the platform's e-mail address pattern.
     */
    boolean isEmail(EditText text) {
        CharSequence email = text.getText().toString();
        return (!TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }
    /**
     * Rechecks every field, shows an error on each invalid one, sets its 0/1 flag, then adds up
     * all 13 flags to enable or disable the save button. Each text check has the same shape: a
     * whitelist regex with * that also accepts an empty string, then a minimum length of 6, then
     * the error is cleared and the flag set to 1.
     */
    private void completo(){
        nomclis = nomclit.getText().toString();
        // Letters, digits, spaces, listed accented letters and a few punctuation marks only; for
        // example "Joe's Bar!" fails because "!" is not in this set.
        if (!nomclis.toString().matches("[a-zA-Z0-9 `´'àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,.]*")) {
            nomclit.setError(getResources().getString(R.string.noespacios));
            nomcli = 0;
        }
        else if (nomclis.toString().length() < 6) {
            nomclit.setError(getResources().getString(R.string.menor5));
            nomcli = 0;
        }
        else
        {
            nomclit.setError(null);
            nomcli = 1;
        }
        nomlieus = nomlieut.getText().toString();
        if (!nomlieus.toString().matches("[a-zA-Z0-9 `´'àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,.]*")) {
            nomlieut.setError(getResources().getString(R.string.noespacios));
            nomlieu = 0;
        }
        else if (nomlieus.toString().length() < 6) {
            nomlieut.setError(getResources().getString(R.string.menor5));
            nomlieu = 0;
        }
        else
        {
            nomlieut.setError(null);
            nomlieu = 1;
        }
        correos = correot.getText().toString();
        // Validity is decided by isEmail; an empty address also fails.
        if (!isEmail(correot))
        {
            correot.setError(getResources().getString(R.string.mailvalido));
            correo = 0;
        }
        else {
            correo = 1;
            correot.setError(null);
        }
        tels = telt.getText().toString();
        // Phone accepts only digits, dots, question marks and spaces; "123 4567" passes while
        // "123-4567" fails on the hyphen.
        if (!tels.toString().matches("[0-9.? ]*")) {
            telt.setError(getResources().getString(R.string.noespacios));
            tel = 0;
        }
        else if (tels.toString().length() < 6) {
            telt.setError(getResources().getString(R.string.menor5));
            tel = 0;
        }
        else
        {
            telt.setError(null);
            tel = 1;
        }
        ladir = adress.getText().toString();
        // The address whitelist adds an underscore to the name set; the address must also be at
        // least 6 characters.
        if (!ladir.toString().matches("[a-zA-Z0-9 `-´'àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸç_ÇßØøÅåÆæœ,. ]*")) {
            adress.setError(getResources().getString(R.string.noespacios));
            sidir = 0;
        }
        else if (ladir.toString().length() < 6) {
            adress.setError(getResources().getString(R.string.menor5));
            sidir = 0;
        }
        else
        {
            adress.setError(null);
            sidir = 1;
        }
        links = linkt.getText().toString();
        if (!URLUtil.isValidUrl(links.toString())) {
            linkt.setError(getResources().getString(R.string.webno));
            link = 0;
        }
        else {
            linkt.setError(null);
            link = 1;
        }
        descrips = descript.getText().toString();
        // The description set adds "!", "¡", "#" and "_" to the characters accepted for names.
        if (!descrips.toString().matches("[a-zA-Z0-9 `-´'àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸ_!¡#çÇßØøÅåÆæœ,.]*")) {
            descript.setError(getResources().getString(R.string.noespacios));
            descrip = 0;
        }
        else if (descrips.toString().length() < 6) {
            descript.setError(getResources().getString(R.string.menor5));
            descrip = 0;
        }
        else
        {
            descript.setError(null);
            descrip = 1;
        }
        slogs = slogt.getText().toString();
        if (!slogs.toString().matches("[a-zA-Z0-9 ´`'àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
            slogt.setError(getResources().getString(R.string.noespacios));
            slog = 0;
        }
        else if (slogs.toString().length() < 6) {
            slogt.setError(getResources().getString(R.string.menor5));
            slog = 0;
        }
        else
        {
            slogt.setError(null);
            slog = 1;
        }
        pfans = pfant.getText().toString();
        if (!pfans.toString().matches("[a-zA-Z0-9 àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,-_. ]*")) {
            pfant.setError(getResources().getString(R.string.noespacios));
            pfan = 0;
        }
        else if (pfans.toString().length() < 6) {
            pfant.setError(getResources().getString(R.string.menor5));
            pfan = 0;
        }
        else
        {
            pfant.setError(null);
            pfan = 1;
        }
        tags = tagt.getText().toString();
        if (!tags.toString().matches("[a-zA-Z0-9 àèìòùÀÈÌÒÙáéíóúýÁÉÍÓÚÝâêîôûÂÊÎÔÛãñõÃÑÕäëïöüÿÄËÏÖÜŸçÇßØøÅåÆæœ,. ]*")) {
            tagt.setError(getResources().getString(R.string.noespacios));
            tag = 0;
        }
        else if (tags.toString().length() < 6) {
            tagt.setError(getResources().getString(R.string.menor5));
            tag = 0;
        }
        else
        {
            tagt.setError(null);
            tag = 1;
        }
        // The category only needs some text, which the category list click puts into selector.
        cats = selector.getText().toString();
        if (cats.length() > 0){
            cat = 1;
        }
        else{
            cat = 0;
        }
        // sifoto and simapa are not evaluated here; they keep the 0 or 1 set by the photo pick,
        // the record load or geocoding.
        cuenta = sifoto + simapa + sidir + nomcli + nomlieu + correo + tel + descrip + cat + slog + link + pfan + tag;
        // All 13 flags at 1 restores the normal button label; anything less shows the count, as in
        // "12/13".
        if (cuenta > 12){
            add.setText(txtbutton);
            add.setEnabled(true);
        }
        else {
            add.setText(String.valueOf(cuenta) + "/13");
            add.setEnabled(false);

        }
    }
    /**
     * Builds a form-encoded body from a JSON object; for example {"idioma":"fr","email":""} gives
     * "idioma=fr&email=", spaces become "+", and pairs follow the object's key iteration order.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()) {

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
     * Performs a GET and returns all response lines joined with no separator; a non-200 reply or
     * any exception gives an empty string.
     */
    public String getLatLongByURL(String requestURL)
    {
        URL url;
        String response = "";
        try
        {
            url = new URL(requestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setDoOutput(true);

            int responseCode=conn.getResponseCode();

            // Only a 200 reply is read; every other status leaves response empty.
            if (responseCode == HttpsURLConnection.HTTP_OK)
            {
                String line;
                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line=br.readLine()) != null)
                {
                    response+=line;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }
    ////////////// obtiene ubicaciòn en mapa
    @Override
    protected void onStart() {
        // Connects the location client while visible; onStop disconnects it so connect and
        // disconnect stay paired.
        mGoogleApiClient.connect();
        super.onStart();
    }
    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }
    @Override
    public void onConnected(Bundle bundle) {

    }
    @Override
    public void onConnectionSuspended(int i) {
        // Reports a suspended connection with its cause code.
        Toast.makeText(this, "onConnectionSuspended: " + String.valueOf(i), Toast.LENGTH_LONG).show();
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Reports a failed connection with the full ConnectionResult text.
        Toast.makeText(this, "onConnectionFailed: \n" + connectionResult.toString(), Toast.LENGTH_LONG).show();
    }
    ///////////////////////////// generaciòn de mapa en google map ///////////////////////////
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map for the record loader and the geocoder, which both move the camera and add
        // markers.
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        LatLng montreal = new LatLng(45.501689, -73.567256);
        // Starts at a fixed point with zoom level 15 until a record or an address moves the
        // camera.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(montreal,15));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the gallery pick: marks a new photo, stores a scaled upload copy, shows the full
        // image and rechecks the form.
        if (data != null) {
            if (requestCode == 0) { //FOR GALLERY
                if (resultCode == RESULT_OK) {
                    Uri targetUri = data.getData();
                    try {
                        // Set before decoding, so the save button takes the upload path once this
                        // result is accepted.
                        cambiaFoto = 1;
                        Bitmap mapgal = BitmapFactory.decodeStream(getContentResolver().openInputStream(targetUri));
                        // The upload copy is always exactly 384 x 288 pixels whatever the source's
                        // aspect ratio, while the preview keeps the full bitmap.
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(mapgal, 384, 288, false);
                        imageup = ConvertBitmapToString(resizedBitmap);
                        imglocal.setImageBitmap(mapgal);
                        completo();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                else { cambiaFoto = 0;}
            }

        }
    }
    /**
     * Compresses at JPEG quality 100, encodes with Base64.DEFAULT (which inserts line breaks) and
     * URL-encodes the result so "+", "/", "=" and the line breaks survive inside a form body;
     * returns an empty string only if UTF-8 encoding were unsupported.
     */
    public static String ConvertBitmapToString(Bitmap mapgal)
    {
        String encodedImage = "";
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        mapgal.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        try {
            encodedImage = URLEncoder.encode(Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedImage;
    }
    //////////////////// Subida de fotos al servidor///////////////////////////////
    private void Upload()
    {
        // On Honeycomb and later the upload runs on the thread pool, so it does not wait behind
        // other AsyncTasks on the default serial executor.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                (new UploadFile()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://www.jadore-montreal.com/app/recevoirlafotoA.php");
            }
            else{
                (new UploadFile()).execute("https://www.jadore-montreal.com/app/recevoirlafotoA.php");
            }
        }
        catch (Exception e)
        { e.printStackTrace();}
    }
    /**
     * Sends HTTP Post Request to upload the image to the server; the image name
     * returned by the server is kept in img before sending the data.
     */
    private class UploadFile extends AsyncTask<String, Void, Void> {
        /**
         * Error holds an exception message and Content the raw reply; onPostExecute reports from
         * whichever was set.
         */
        private String Error = null;
        private String Content;
        private BufferedReader reader;
        String data="";
        protected void onPreExecute() {
            // Related to Progress Dialog
            pDialog.show();
            try {
                // The body starts with "&", giving "&image=data:image/png;base64," followed by the
                // already URL-encoded image from imageup.
                data += "&" + URLEncoder.encode("image", "UTF-8") + "=data:image/png;base64,"+imageup;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        protected Void doInBackground(String... uri) {
            try {
                // POST with a Content-Length computed from data's bytes in the platform default
                // charset.
                HttpURLConnection conn = (HttpURLConnection) new URL(uri[0]).openConnection();
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Length", "" + data.getBytes().length);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();
                // The whole reply is read line by line and joined; Content stays null if any step
                // above threw.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // Response from server after upload
                Content = sb.toString();
            }
            catch (Exception ex) {
                Error = ex.getMessage();
            }
            return null;
        }
        /**
         * Parses a JSON reply with keys status and msg; msg becomes img, the image name SendDat
         * sends, and only status "200" starts SendDat.
         */
        protected void onPostExecute(Void unused) {
            pDialog.dismiss();
            // Close progress dialog
            try {
                if (Content != null) {
                    // data received from server
                    JSONObject jsonObject = new JSONObject(Content);
                    String statusCode = jsonObject.getString("status");
                    img=jsonObject.getString("msg");
                    if ("200".equals(statusCode)) {
                        new SendDat().execute();
                    }
                    else
                    {Toast.makeText(getApplicationContext(),"Something is wrong ! Please try again.", Toast.LENGTH_SHORT).show();}
                }
                // A failed request shows a generic error toast and nothing is sent.
                if (Error != null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e) { // Other webhost error.
                e.printStackTrace();     }
        }
    }
    /////////////// Categorìas desde servidor
    public class getStudents extends AsyncTask<Void, Void, Void> {
        /**
         * Blocks input with a non-cancelable dialog while the categories download.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progress= new ProgressDialog(cliente.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Fetches the category JSON; a null reply goes to the error toast branch.
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);
            Log.e(clasgui, "Response from URL: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    // looping through all categories
                    for (int i = 0; i < students.length(); i++) {
                        // Each element of studentsinfo becomes one row map holding its id and
                        // nombre; a parse error stops the loop, keeping rows already added.
                        JSONObject c = students.getJSONObject(i);
                        String id = c.getString("id");
                        String name = c.getString("nombre");
                        // tmp hash map for a single category
                        HashMap<String, String> student = new HashMap<>();
                        // adding each child node to HashMap key => value
                        student.put("id", id);
                        student.put("nombre", name);
                        // adding category to the list
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must run on the UI thread, so errors found in the background are
                    // posted through runOnUiThread.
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
            // Dismiss the progress dialog
            if (progress.isShowing()) {
                progress.dismiss();
            }

            // Binds nombre to the nombrep view and id to the idp view of each row layout.
            ListAdapter adapter = new SimpleAdapter(cliente.this, studentslist,
                    R.layout.bucketpuntos, new String[]{ "nombre","id"}, new int[]{R.id.nombrep,
                    R.id.idp}){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Get the current item from ListView
                    View view = super.getView(position,convertView,parent);
                    // Rows alternate background by even and odd position.
                    if(position %2 == 0)
                    {
                        // Set a background color for ListView regular row/item
                        view.setBackgroundColor(0xFFFFCC);
                    }
                    else
                    {
                        // Set the background color for alternate row/item
                        view.setBackgroundColor(Color.WHITE);
                    }
                    return view;
                }
            };

            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                    ListView l = (ListView)listView;
                    // getChildAt counts only rows on screen, so the tapped position is offset by
                    // the first visible position to reach the tapped row's views.
                    TextView tv = (TextView)listView.getChildAt(position - l.getFirstVisiblePosition()).findViewById(R.id.idp);
                    // The category id is kept in idcat and its name shown in selector, whose text
                    // completo uses for the category flag.
                    idcat = tv.getText().toString();
                    TextView tv2 = (TextView)listView.getChildAt(position - l.getFirstVisiblePosition()).findViewById(R.id.nombrep);
                    selector.setText(tv2.getText().toString());
                    laylist.setVisibility(View.GONE);
                    floatinicio.setVisibility(View.VISIBLE);
                    floatregresar.setVisibility(View.VISIBLE);
                }
            });

        }

    }
    ///////////////////// Datos desde servidor
    public class getdatCli extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressrg = new ProgressDialog(cliente.this);
            progressrg.setMessage(obtenir);
            progressrg.setCancelable(false);
            progressrg.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // Downloads the place record; every field of each studentsinfo element is copied into
            // the V fields, so with several elements the last one wins.
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStrrg = sh.makeHTTPCall(urlrg);
            Log.e(classtagrg, "Response from URL: " + urlrg);
            if (jsonStrrg != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStrrg);
                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    // looping through all records
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        usuarioV  = c.getString("usuario");
                        nomcliV = c.getString("contacto");
                        nomlieuV = c.getString("empresa");
                        correoV = c.getString("mail");
                        telV = c.getString("telefono");
                        adressV = c.getString("direccion");
                        linkV = c.getString("link");
                        descripV = c.getString("descripcion");
                        slogV = c.getString("slogan");
                        pfanV = c.getString("facebook");
                        tagV = c.getString("tags");
                        catV = c.getString("categoria");
                        imgV = c.getString("img");
                        // Keeps the image link on the same scheme as the other requests.
                        imgV = imgV.replace("http://", chg + "://");
                        messfV = c.getString("messenger");
                        pagoV = c.getString("pago");
                        venceV = c.getString("vencimiento");
                        latV = c.getString("lat");
                        lonV = c.getString("lon");
                        obserV = c.getString("obser");
                        pagadoV = c.getString("pagado");
                        vendedorV = c.getString("vendedor");
                        idfaceV = c.getString("idmessface");
                        correoiV = c.getString("correoi");
                        passwordciV = c.getString("passwordci");
                    }
                } catch (final JSONException e) {
                    Log.e(classtagrg, "Json parsing error: " + e.getMessage());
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
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void resultrg) {
            super.onPostExecute(resultrg);
            // Dismiss the progress dialog
            if (progressrg.isShowing()) {
                progressrg.dismiss();
            }
            // no place came (failed request, bad or empty reply): the form stays empty
            if (pagadoV == null) {
                return;
            }
            nomclit.setText(usuarioV);
            // This call replaces the text set on the line above, so the field ends up showing the
            // contact name.
            nomclit.setText(nomcliV);
            nomlieut.setText(nomlieuV);
            correot.setText(correoV);
            telt.setText(telV);
            adress.setText(adressV);
            linkt.setText(linkV);
            descript.setText(descripV);
            slogt.setText(slogV);
            pfant.setText(pfanV);
            tagt.setText(tagV);
            selector.setText(catV);
            messt.setText(messfV);
            membresiat.setText(pagoV);
            vencet.setText(venceV);
            usert.setText(usuarioV);
            descriptceo.setText(obserV);
            // Drops the first 42 characters of the image URL and keeps the rest as the image name,
            // both as img and as imagenA; imgV must have at least 42 characters or substring
            // throws.
            img=imgV.substring(42);
            imagenA=img;
            vendedor.setText(vendedorV);
            correoit.setText(correoiV);
            passwordcit.setText(passwordciV);
            idface.setText(idfaceV);
            // Only the exact string "1" turns the switch on and sets status to 1.
            if (pagadoV.equals("1")){
                pagado.setChecked(true);
                status=1;
            }
            else {
                status=0;
            }
            image = (ImageView) findViewById(R.id.imglocal);
            // Picasso loads the image asynchronously, scaled to fill the view and cropped from the
            // center.
            Picasso.get().load(imgV).fit().centerCrop().into(image);
            // definir la posiciòn en el mapa
            LatLng myPlace = new LatLng(Double.parseDouble(latV), Double.parseDouble(lonV));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace,15));
            MarkerOptions options = new MarkerOptions()
                    .title("")
                    .position(myPlace)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.arret));
            map.addMarker(options);
            lat = Double.parseDouble(latV);
            lng = Double.parseDouble(lonV);
            // A saved record already has a photo and a location, so both flags are raised before
            // completo recounts.
            sifoto = 1;
            simapa= 1;
            completo();
        }
    }
    //////////////// Coordenadas desde servidor
    private class DataLongOperationAsynchTask extends AsyncTask<String, Void, String[]> {
        /**
         * Created with the task, so the task must be built on the UI thread as the address button
         * handler does.
         */
        ProgressDialog dialog = new ProgressDialog(cliente.this);
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        @Override
        protected String[] doInBackground(String... p) {
            try {
                // Geocodes the escaped address in ladir; the call returns an empty string on
                // failure rather than throwing.
                String response = getLatLongByURL("https://www.mapquestapi.com/geocoding/v1/address?key=YOUR_MAPQUEST_API_KEY&location=" + ladir);
                Log.d("response", "" + response);
                return new String[]{response};
            } catch (Exception e) {
                return new String[]{"error"};
            }
        }
        @Override
        protected void onPostExecute(String... result) {
            try {
                JSONObject jsonObject = new JSONObject(result[0]);
                /////////// recuperaciòn de valores longitud /////////////
                lng = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONArray("locations").getJSONObject(0).getJSONObject("latLng").getDouble("lng");
                lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONArray("locations").getJSONObject(0).getJSONObject("latLng").getDouble("lat");
                Log.d("latitude", "" + lat);
                Log.d("longitude", "" + lng);
                LatLng myPlace = new LatLng(lat, lng);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace,15));
                MarkerOptions options = new MarkerOptions()
                        .title("")
                        .position(myPlace)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.deb1));
                map.addMarker(options);
                // A found location raises the map flag, and completo recounts.
                simapa=1;
                completo();
            } catch (JSONException e) {
                e.printStackTrace();
                // Fallback: a marker at a fixed point, with simapa set to 0 so saving stays
                // blocked until an address geocodes.
                lat=45.51217;
                lng=-73.622391;
                LatLng myPlace = new LatLng(lat, lng);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(myPlace,15));
                MarkerOptions options = new MarkerOptions()
                        .title("")
                        .position(myPlace)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.arret));
                map.addMarker(options);
                simapa=0;
                completo();

            }
            // The wait dialog is dismissed after either branch.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        protected void onPreExecute(){}
        @Override
        protected String doInBackground(String... params) {
            try {
                // Requests the banner, sending the language, an empty e-mail, the stored push
                // registration id (empty if none was saved) and a fixed identifica value.
                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL("https://www.jadore-montreal.com/app/publicidad.php");
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                String regid = prefs.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", regid);
                postDataParams.put("identifica", "524");
                Log.e("params",postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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

                // A non-200 status returns "false : " with the code, and any exception returns
                // "Exception: " with its message; those strings then go through the same parsing
                // as a real reply.
                int responseCode=conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    while((line = in.readLine()) != null)
                    {
                        // The break keeps only the first line of the reply.
                        sb.append(line);break;
                    }
                    in.close();
                    return sb.toString();
                }
                else {
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String result) {
            // numero ends as the index of the last character that trims to empty, and contador as
            // the reply length; for "a.jpg 12", numero is 5 and contador 8.
            numero=0;
            contador=0;
            for(int x = 0; x < result.length(); x++)
            {
                verifi = result.substring(x, x+1); verifi=verifi.trim();
                if(verifi.isEmpty())
                {
                    numero=x;
                }
                contador=contador+1;
            }
            // Text before that whitespace is the banner image URL, so in the example imgpubli is
            // "a.jpg".
            imgpubli = result.substring(0,numero);
            imgpubli= imgpubli.replace("http://",chg+"://");
            // Text after it is the banner id, "12" in the example, wrapped in the click-counting
            // link; an empty reply gives empty strings for both parts.
            linkpubli = numero < contador ? result.substring((numero+1),(contador)) : "";
            linkpubli=chg+"://www.jadore-montreal.com/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image = (ImageView) findViewById(R.id.imageViewset);
            // With no image URL the banner view keeps its current content.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }
    //////////////////////// Enviar datos
    public class SendDat extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        protected void onPreExecute(){}
        @Override
        protected String doInBackground(String... params) {
            try {
                // Snapshots the form fields and posts them, with lat, lng, img, imagenA and
                // status, as a form-encoded body.
                URL url = new URL(chg+"://www.jadore-montreal.com/app/missajplace.php");
                JSONObject postDataParams = new JSONObject();
                cats = selector.getText().toString();
                descrips = descript.getText().toString();
                tels = telt.getText().toString();
                correos  = correot.getText().toString();
                links = linkt.getText().toString();
                nomlieus = nomlieut.getText().toString();
                nomclis = nomclit.getText().toString();
                ladir = adress.getText().toString();
                users = usert.getText().toString();
                tags = tagt.getText().toString();
                pfans = pfant.getText().toString();
                messs = messt.getText().toString();
                ceo= descriptceo.getText().toString();
                pago = membresiat.getText().toString();
                idmessface = idface.getText().toString();
                correois = correoit.getText().toString();
                passwordcis = passwordcit.getText().toString();
                postDataParams.put("id", id);
                postDataParams.put("lang", idioma);
                postDataParams.put("empresa", nomlieus);
                postDataParams.put("imagen", img);
                postDataParams.put("tel", tels);
                postDataParams.put("latitud", lat);
                postDataParams.put("longitud", lng);
                postDataParams.put("direccion", ladir);
                postDataParams.put("descrip", descrips);
                postDataParams.put("categoria", cats);
                postDataParams.put("link", links);
                postDataParams.put("cliente", nomclis);
                postDataParams.put("email", correos);
                postDataParams.put("tags", tags);
                // slogs is not reread here; it carries the value last read by completo or by the
                // save button.
                postDataParams.put("slog", slogs);
                postDataParams.put("pagfan", pfans);
                postDataParams.put("messface", messs);
                postDataParams.put("imagenA", imagenA);
                postDataParams.put("obserceo", ceo);
                postDataParams.put("pagado", status);
                postDataParams.put("pago", pago);
                postDataParams.put("idface", idmessface);
                postDataParams.put("correoi", correois);
                postDataParams.put("passwordci", passwordcis);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDatoS(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                // Like the banner request, a 200 reply returns its first line only, a non-200
                // status returns "false : " with the code, and an exception returns its message.
                int responseCode=conn.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    while((line = in.readLine()) != null)
                    {
                        sb.append(line);break;
                    }
                    in.close();
                    return sb.toString();
                }
                else {
                    return new String("false : "+responseCode);
                }
            }
            catch(Exception e){
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            // The user sees the server's first reply line or the error text as a toast.
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Same form encoding as getPostDataString, used by SendDat; for example {"id":"7","lang":"en"}
     * gives "id=7&lang=en" when the keys iterate in that order.
     */
    public String getPostDatoS(JSONObject params) throws Exception {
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
}
