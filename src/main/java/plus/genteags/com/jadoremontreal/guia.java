/*
 * Runs a guide screen that combines a map, a scrolling list of guide entries, an ad image and an
 * hourly weather strip. onCreate reads saved preferences and a location fix, asks for the map
 * through getMapAsync and, when a Wi-Fi or mobile network is connected, starts SendPostRequest.
 * That task posts to the ad endpoint and shows the returned image, and it is the only place that
 * starts getStudents and getclima. getStudents fills studentslist from JSON, adds one marker per
 * row to mMap when the map is ready, and binds the list. getclima fills the c and ic fields and
 * shows forecast cards from the current hour on; the buttons toggle overlay panels or open other
 * screens.
 */
package plus.genteags.com.jadoremontreal;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that onMapReady receives the map requested by getMapAsync in
 * onCreate; until that callback runs mMap stays null, and the code that uses the map checks for
 * that.
 */
public class guia extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Log tag used by both background tasks when a request fails or its JSON cannot be parsed.
     */
    private String clasgui = "guia";
    /**
     * Both addresses are built in onCreate before any task starts: url carries the idioma query
     * for the list request and urlc is the weather request read by getclima.
     */
    public String url,urlc;
    /**
     * ahorro is read from the "datos" preferences in onCreate with a default of 0; when it is
     * above 0, list row images load only while Wi-Fi is connected.
     */
    private ProgressDialog progress,progressz; int ahorro;
    /**
     * Views looked up once in onCreate and reused by the listeners; bubble and cardtemp swap
     * places when the weather card is hidden or shown again.
     */
    private Animation rotation; Animation animTranslate,animTranslateout; private LinearLayout linearLayoutd,menu;private RelativeLayout linearmap; private  LinearLayout linearcherch; private CardView bubble; ImageButton btn1,btn2; private Button btnop1,btnop2,btnop3,btnop4,btnop5,btnop6,btnop7,btnop8;
    /**
     * studentslist is replaced with a new list by getStudents.onPreExecute, filled in its
     * doInBackground and read by the adapter built in its onPostExecute.
     */
    private FloatingActionButton floatregresar,floatclosemenu, floatingclosem, floatmenu;private ListView lv;ArrayList<HashMap<String, String>> studentslist;
    /**
     * contadorlist counts the map entries of one row while markers are placed; nointernet is set
     * to 1 when the ad request throws and is reset to 0 only in onCreate.
     */
    int contadorlist,nointernet;
    int simenu;  private GoogleMap mMap;
    /**
     * latti and longi start from GPSTracker or getLocation, but the marker loop in getStudents
     * overwrites them with each row's coordinates; REQUEST_LOCATION ties getLocation's permission
     * request to onRequestPermissionsResult.
     */
    Button closef; private CardView cardtmp,cardverify; private ImageView loader;double latti, longi,latTemp, longTemp;GPSTracker gpsTracker; private LatLngBounds oubus; static final int REQUEST_LOCATION = 1; LocationManager locationManager; String stringlat,stringlong,obtenir,verifia;
    private LinearLayout cardtemp;TextView vuelat,vuelong;private TextView centmp;
    /**
     * contador and numero hold the split points found in SendPostRequest.onPostExecute; imgpubli
     * is the ad image address and linkpubli the address opened when the ad is tapped.
     */
    int contador,numero;private TextView hrs;Button cherch; private ImageView clima;ImageView image; ImageView imagepubc,closeclima; String linkpubli,imgpubli;
    Marker bus = null;
    /**
     * lat and lon are overwritten by every parsed row; imagel and novacio are overwritten by every
     * getView call, so none of them outlives the step that sets it.
     */
    public String lat, lon, idg,imgcat,idioma,imagel;
    public Integer novacio;
    /**
     * chg is the scheme put in front of every server address and every rewritten image address;
     * latmap, longmap, horamap and nombremap collect one row's values before its marker is placed.
     */
    TextView nomevemap;String chg,latmap,longmap,horamap,nombremap;
    /**
     * Position of the "estoy aqui" marker, set from GPSTracker when it has a non-zero fix, or from
     * the fixed fallback when no location is known or the permission is denied.
     */
    double milatti,milongi;
    Button btnnoubica;String latstring,lonstring;
    /**
     * numubica is 1 when the fallback position is in use and 0 after a real last-known fix; above
     * 0 it makes the map button show the no-location alert.
     */
    int numubica;

    /**
     * Temperature text for each hour of the day, index matching the hour, with "°" appended by
     * getclima.doInBackground and shown by its onPostExecute.
     */
    private String

            c0, c1, c2, c3, c4, c5, c6, c7, c8, c9,
            c10, c11, c12, c13, c14, c15, c16, c17, c18, c19,
            c20, c21, c22, c23;

    /**
     * Icon address for each hour of the day, built from the server's image folder and the file
     * name returned for that hour.
     */
    private String
            ic0, ic1, ic2, ic3, ic4, ic5, ic6, ic7, ic8, ic9,
            ic10, ic11, ic12, ic13, ic14, ic15, ic16, ic17, ic18, ic19,
            ic20, ic21, ic22, ic23;

    public String glat, glon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // chg must be set here, before url and urlc are built a few lines down, since both
        // concatenate it.
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_guia);chg = "https";

        // With no stored "ahorro" value the default 0 applies, so row images load on any network.
        SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE); ahorro=preferences.getInt("ahorro",0);nointernet =0;
        // Both readers treat a latitude or longitude of exactly 0.0 as no fix and then leave their
        // fields unchanged.
        gpsTracker = new GPSTracker(guia.this); setLocationAddressmi();
        setLocationAddress();

        // getLocation runs after locationManager is assigned because it reads the last known fix
        // from it, and it may overwrite the latti and longi just taken from GPSTracker. With no
        // network fix, latti, longi, milatti and milongi all become the fixed fallback and
        // numubica becomes 1.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);mapFragment.getMapAsync(this);locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);getLocation();obtenir=getResources().getString(R.string.obtenerdatos);

        // idioma comes from a string resource, so the list is requested in the language of the
        // active resources.
        idioma=getResources().getString(R.string.idioma);url = ""+chg+"://www.appserver.example/app/rellenaguia.php?idioma="+idioma+"";
        urlc = ""+chg+"://www.appserver.example/app/rellenaclima.php";


        animTranslate = AnimationUtils.loadAnimation(this, R.anim.translate);
        animTranslateout = AnimationUtils.loadAnimation(this, R.anim.translateout);
        bubble=findViewById(R.id.bubble); closeclima=findViewById(R.id.closeclima);cardtemp=findViewById(R.id.cardtemp);simenu=0;linearmap=(RelativeLayout) findViewById(R.id.layoutmap);linearLayoutd=(LinearLayout) findViewById(R.id.layoutdate);linearcherch=(LinearLayout) findViewById(R.id.layoutchercher);
        LinearLayout linearad=(LinearLayout) findViewById(R.id.barra);LinearLayout linearan=(LinearLayout) findViewById(R.id.anuncio);LinearLayout laynoubica=(LinearLayout) findViewById(R.id.alert);
        menu=( LinearLayout) findViewById(R.id.menulat);floatregresar = (FloatingActionButton) findViewById(R.id.floatingperirinicio);floatingclosem=(FloatingActionButton) findViewById(R.id.floatingclosemapa);
        btnop1=(Button) findViewById(R.id.buttonop1);
        btnop2=(Button) findViewById(R.id.buttonop2);
        btnop3=(Button) findViewById(R.id.buttonop3);
        btnop4=(Button) findViewById(R.id.buttonop4);btnop5=(Button) findViewById(R.id.buttonop5);
        loader=(ImageView) findViewById(R.id.loader);
        // The loader keeps spinning until getclima.onPostExecute clears and hides it, which
        // happens only after SendPostRequest has finished.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);rotation.setFillAfter(true);loader.startAnimation(rotation);
        studentslist = new ArrayList<>();
        lv=(ListView) findViewById(R.id.listguia);closef=(Button) findViewById(R.id.buttonclosefecha);Button fermechercher=(Button) findViewById(R.id.hidechercher);Button chsimp=(Button) findViewById(R.id.btnplace);Button cherchaller=(Button) findViewById(R.id.cherchaller);Button btnchdate=(Button) findViewById(R.id.btnchdate);    Button cerraraviso=(Button) findViewById(R.id.cerraraviso);
        // Wi-Fi is checked first, then mobile; when neither is connected only a toast is shown and
        // no request starts, so the list, markers, ad and weather stay empty.
        if (checkwifi()) {
            new SendPostRequest().execute();
        }else{
            if (checkConection()) {
                new SendPostRequest().execute();
            }else{
                if (checkConection()==false) {
                    Toast.makeText(guia.this,getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                }
            }

        }

        // Hides the weather card and fades the bubble in; setFillAfter keeps the bubble at full
        // opacity once the fade ends.
        closeclima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    // The card is moved from 1600 px right of its place to 1600 px left of it over
                    // one second.
                    TranslateAnimation animate = new TranslateAnimation(1600,-1600,0,0);
                    animate.setDuration(1000);

                    cardtemp.startAnimation(animate);

                    cardtemp.setAlpha(0.0f);
                    cardtemp.setVisibility(View.GONE);


                    Animation anim = new AlphaAnimation(0, 1);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setStartOffset(0);
                    anim.setDuration(500);

                    AnimationSet aniSet = new AnimationSet(false);
                    aniSet.addAnimation(anim);
                    aniSet.setFillAfter(true);
                    bubble.startAnimation(aniSet);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        });

        // Reverses the close action: the bubble fades out and stays transparent through
        // setFillAfter, while the card is made visible again and slides in from 1600 px to its
        // place.
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Animation anim = new AlphaAnimation(1, 0);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.setStartOffset(1);
                    anim.setDuration(500);

                    AnimationSet aniSet = new AnimationSet(false);
                    aniSet.addAnimation(anim);
                    aniSet.setFillAfter(true);
                    bubble.startAnimation(aniSet);

                    cardtemp.setVisibility(View.VISIBLE);
                    cardtemp.setAlpha(1.0f);
                    TranslateAnimation animate = new TranslateAnimation(1600,0,0,0);
                    animate.setDuration(1000);
                    cardtemp.startAnimation(animate);

                }catch (Exception e){
                    e.printStackTrace();
                }



            }
        });


        imagepubc=(ImageView) findViewById(R.id.imageViewgg);  imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // linkpubli is set only after SendPostRequest finishes; any exception from
                    // parsing or starting the view, such as no app that handles the address, is
                    // caught and logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

        cerraraviso.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                laynoubica.setVisibility(View.GONE);
            }
        });

        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing guiaplace in the task and removes the
        // activities above it instead of stacking a new copy; the other screen buttons do the
        // same.
        btnop4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closemenu();
                Intent intent = new Intent(getApplicationContext(), guiaplace.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        btnchdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the ad, list and weather chain again before the date screen opens.
                new SendPostRequest().execute();
                linearLayoutd.setVisibility(View.GONE);floatregresar.setVisibility(View.VISIBLE);
                // DatePicker months start at 0, hence the +1. A picker showing day 5 of its month
                // index 2 gives a string of the form year/3/5, with no zero padding.
                DatePicker dpcp= (DatePicker)findViewById(R.id.datePickerch);int dia= dpcp.getDayOfMonth();int mes= dpcp.getMonth() + 1;
                String fecha= java.lang.Integer.toString(dpcp.getYear()) + "/" + java.lang.Integer.toString(mes) + "/" + java.lang.Integer.toString(dia);
                Intent intent = new Intent(getApplicationContext(), guiadate.class);intent.putExtra("newid", fecha);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);startActivity(intent);
            }
        });

        btnop3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closemenu();
                Intent intent = new Intent(getApplicationContext(), guiacat.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);startActivity(intent);
            }

        });

        cherchaller.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The search text is passed as "newid" as typed, even when it is empty.
                TextView tvcherch = (TextView) findViewById(R.id.motpourcherch);
                String searchstr = tvcherch.getText().toString();
                Intent intent = new Intent(getApplicationContext(), guiacherch.class);intent.putExtra("newid", searchstr);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);startActivity(intent);
            }

        });


        closef.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                linearLayoutd.setVisibility(View.GONE);floatregresar.setVisibility(View.VISIBLE);
            }
        });


        btnop2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // The back button is hidden while the date panel is open and comes back through
                // closef or btnchdate.
                closemenu();floatregresar.setVisibility(View.GONE);linearLayoutd.setVisibility(View.VISIBLE);
            }
        });

        floatingclosem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing the map restores the back button and the weather bubble that the map
                // button hid.
                floatregresar.setVisibility(View.VISIBLE); linearmap.setVisibility(View.GONE);bubble.setVisibility(View.VISIBLE);
            }
        });

        btnop5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                bubble.setVisibility(View.GONE); floatregresar.setVisibility(View.GONE);
                // Shows the alert only when the fallback position is in use, before the map
                // appears.
                if (numubica>0){ laynoubica.setVisibility(View.VISIBLE);
                }
                linearmap.setVisibility(View.VISIBLE);
                // mMap is set only in onMapReady: before the map is ready there is nothing to move.
                // Each press adds a new "estoy aqui" marker without removing the previous one.
                if (mMap == null) {return;}
                // The camera jumps to milatti and milongi at zoom 13; each later animateCamera
                // call replaces a running one, so the last, a rotated and tilted view of the same
                // point at zoom 13, is where the camera ends.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(milatti, milongi),13));
                mMap.animateCamera(CameraUpdateFactory.zoomIn());mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);CameraPosition cameraPosition = new CameraPosition.Builder().target(
                        new LatLng(milatti, milongi)).zoom(13).bearing(90).tilt(30).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                LatLng latLng = new LatLng(milatti, milongi);
                mMap.addMarker(new MarkerOptions().position(latLng).title("estoy aqui").icon(BitmapDescriptorFactory.fromResource(R.drawable.deb1)));
            }
        });

        btnop1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the search panel and closes the side menu.
                linearcherch.setVisibility(View.VISIBLE);closemenu();
            }
        });

        fermechercher.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                linearcherch.setVisibility(View.GONE);
            }
        });

        floatregresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // Opens MainActivity with the stored "mail" value, empty when none is saved,
                    // as "tocel", under request code 0.
                    SharedPreferences prefs = getSharedPreferences("datos", MODE_PRIVATE);String mail=prefs.getString("mail", "");                              Intent inte = new Intent(getApplicationContext(), MainActivity.class); inte.putExtra("tocel",mail); startActivityForResult(inte, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The exit animation is started and the menu is set to GONE at the same time.
     */
    private void closemenu(){menu.startAnimation(animTranslateout);menu.setVisibility(View.GONE);}

    /**
     * Returns true when any network whose type name is "MOBILE" reports connected; false when none
     * does or the list is empty.
     */
    private boolean checkConection() {
        boolean isConnected = false; ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE); NetworkInfo[] networkInfo=connectivityManager.getAllNetworkInfo();for( android.net.NetworkInfo ni :networkInfo){ if(ni.getTypeName().equalsIgnoreCase("MOBILE")){if(ni.isConnected())isConnected=true;}};return isConnected;
    }

    /**
     * Same scan as checkConection, but for type name "WIFI"; it also decides whether row images
     * load when ahorro is above 0.
     */
    private boolean checkwifi() {boolean isConnected = false; ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();for (android.net.NetworkInfo ni : networkInfo) {if (ni.getTypeName().equalsIgnoreCase("WIFI")) {if (ni.isConnected()) isConnected = true;}}return isConnected;}

    /**
     * Builds a form-encoded body with each key and value URL-encoded in UTF-8, in the JSONObject's
     * key order. For idioma "fr" and an empty email it gives "idioma=fr&email=" followed by the
     * other pairs.
     */
    public String getPostDataString(JSONObject params) throws Exception {StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();while (itr.hasNext()){String key= itr.next();
            Object value = params.get(key);
            // The first pair gets no separator; each later pair is preceded by "&".
            if (first)first = false;
            else result.append("&");result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Fills only milatti and milongi, the position of the "estoy aqui" marker, and only when
     * GPSTracker returns a location with both coordinates non-zero.
     */
    private void setLocationAddressmi() {
        if (gpsTracker.getLocation() != null) {
            if(gpsTracker.getLatitude()==0.0){}else if(gpsTracker.getLongitude()==0.0){}else{
                milatti=gpsTracker.getLatitude();
                milongi=gpsTracker.getLongitude();}
        }
    }

    /**
     * Same checks as setLocationAddressmi, but fills latti and longi.
     */
    private void setLocationAddress() {
        if (gpsTracker.getLocation() != null) {

            if(gpsTracker.getLatitude()==0.0){}else if(gpsTracker.getLongitude()==0.0){}else{
                latti=gpsTracker.getLatitude();
                longi=gpsTracker.getLongitude();
            }

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored first so that the map button and getStudents can use the map as soon as it
        // exists.
        mMap = googleMap;
        // A missing style resource is ignored and the map keeps its default look.
        try {
            mMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.mapstyle));
        } catch (Resources.NotFoundException e) {

        }
        // Starts on a fixed point at zoom 15; rows loaded before this callback get no markers.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.5089192,-73.55433249999999),15));

    }

    void getLocation() {
        // Permission is requested only when neither fine nor coarse location is granted. The
        // result comes back through onRequestPermissionsResult, which calls this method again
        // once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Uses the network provider's last known fix, which is null when the device has none.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION); }else {Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
            // A real fix sets numubica to 0, so the map button shows no alert; milatti and milongi
            // are left as setLocationAddressmi set them.
            latti = location.getLatitude();longi = location.getLongitude(); latTemp = location.getLatitude(); longTemp = location.getLongitude();numubica=0;
            }else{
                // The fallback strings are parsed into all six coordinate fields and numubica
                // becomes 1.
                numubica=1;latstring="45.501689";lonstring="-73.567256";latti = Double.parseDouble(latstring);longi = Double.parseDouble(lonstring); latTemp = Double.parseDouble(latstring);longTemp = Double.parseDouble(lonstring); milatti = Double.parseDouble(latstring);milongi = Double.parseDouble(lonstring);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getLocation runs again only when the permission was granted; a denial is not asked again
        // and leaves no location, as no fix does.
        if (requestCode==REQUEST_LOCATION){if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){getLocation();}else{numubica=1;milatti=45.501689;milongi=-73.567256;}}
    }


    /**
     * Fetches the hourly weather in the background and fills the 24 forecast cards on the main
     * thread.
     */
    public class getclima extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(urlc);
            // Each element of "studentsinfo" overwrites the same 48 fields, so with several
            // elements the last one wins.
            if (jsonStr != null) {
                try{JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("studentsinfo");
                    // looping through all entries
                    for (int i = 0; i < contacts.length(); i++) {JSONObject c = contacts.getJSONObject(i);
                        // A missing key throws JSONException and leaves the later fields as they
                        // were before this element.
                        c0 = c.getString("c0")+"°";c1 = c.getString("c1")+"°";c2 = c.getString("c2")+"°";c3 = c.getString("c3")+"°";
                        c4 = c.getString("c4")+"°";c5 = c.getString("c5")+"°";c6 = c.getString("c6")+"°";c7 = c.getString("c7")+"°";
                        c8 = c.getString("c8")+"°";c9 = c.getString("c9")+"°";c10 = c.getString("c10")+"°";c11 = c.getString("c11")+"°";
                        c12 = c.getString("c12")+"°";c13 = c.getString("c13")+"°";c14 = c.getString("c14")+"°";c15 = c.getString("c15")+"°";
                        c16 = c.getString("c16")+"°";c17 = c.getString("c17")+"°";c18 = c.getString("c18")+"°";c19 = c.getString("c19")+"°";
                        c20 = c.getString("c20")+"°";c21 = c.getString("c21")+"°";c22 = c.getString("c22")+"°";c23 = c.getString("c23")+"°";

                        // The icon name is appended to the server's icon folder under the scheme
                        // held in chg.
                        ic0=chg+"://www.appserver.example/img/clima/"+c.getString("ic0");
                        ic1=chg+"://www.appserver.example/img/clima/"+c.getString("ic1");
                        ic2=chg+"://www.appserver.example/img/clima/"+c.getString("ic2");
                        ic3=chg+"://www.appserver.example/img/clima/"+c.getString("ic3");ic4=chg+"://www.appserver.example/img/clima/"+c.getString("ic4");ic5=chg+"://www.appserver.example/img/clima/"+c.getString("ic5");ic6=chg+"://www.appserver.example/img/clima/"+c.getString("ic6");ic7=chg+"://www.appserver.example/img/clima/"+c.getString("ic7");ic8=chg+"://www.appserver.example/img/clima/"+c.getString("ic8");ic9=chg+"://www.appserver.example/img/clima/"+c.getString("ic9");
                        ic10=chg+"://www.appserver.example/img/clima/"+c.getString("ic10");ic11=chg+"://www.appserver.example/img/clima/"+c.getString("ic11");ic12=chg+"://www.appserver.example/img/clima/"+c.getString("ic12");ic13=chg+"://www.appserver.example/img/clima/"+c.getString("ic13");ic14=chg+"://www.appserver.example/img/clima/"+c.getString("ic14");ic15=chg+"://www.appserver.example/img/clima/"+c.getString("ic15");ic16=chg+"://www.appserver.example/img/clima/"+c.getString("ic16");ic17=chg+"://www.appserver.example/img/clima/"+c.getString("ic17");ic18=chg+"://www.appserver.example/img/clima/"+c.getString("ic18");ic19=chg+"://www.appserver.example/img/clima/"+c.getString("ic19");
                        ic20=chg+"://www.appserver.example/img/clima/"+c.getString("ic20");ic21=chg+"://www.appserver.example/img/clima/"+c.getString("ic21");ic22=chg+"://www.appserver.example/img/clima/"+c.getString("ic22");ic23=chg+"://www.appserver.example/img/clima/"+c.getString("ic23");
                    }
                }catch (final JSONException e) {Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // doInBackground runs off the main thread, so the toast is posted with
                    // runOnUiThread; the same is done in the else branch.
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
            final Calendar calendar = Calendar.getInstance();
            // The hour is taken in the America/Montreal time zone, whatever the device's own zone.
            calendar.setTimeZone(TimeZone.getTimeZone("America/Montreal"));
            final int miHora=calendar.get(Calendar.HOUR_OF_DAY);
            cardverify = (CardView) findViewById(R.id.cvc0);

            // show the forecast cards from the current hour to the end of the day
            if (miHora == 0) {cardverify = (CardView) findViewById(R.id.cvc0);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c0);centmp.setText(c0);clima=(ImageView) findViewById(R.id.imc0);Picasso.get().load(ic0).into(clima);
            }
            // Each test uses <=, so the card for hour h is shown whenever h is at or after the
            // current hour. At hour 21 the tests for 21, 22 and 23 hold and three cards appear; at
            // hour 0 all 24 do.
            if (miHora <= 1) { cardverify = (CardView) findViewById(R.id.cvc1);cardverify.setVisibility(View.VISIBLE); centmp = (TextView) findViewById(R.id.c1);centmp.setText(c1); clima=(ImageView) findViewById(R.id.imc1);Picasso.get().load(ic1).into(clima); }
            if (miHora <= 2) { cardverify = (CardView) findViewById(R.id.cvc2);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c2);centmp.setText(c2); clima=(ImageView) findViewById(R.id.imc2);
                Picasso.get().load(ic2).into(clima); }
            if (miHora <= 3) { cardverify = (CardView) findViewById(R.id.cvc3); cardverify.setVisibility(View.VISIBLE); centmp = (TextView) findViewById(R.id.c3); centmp.setText(c3);
                clima=(ImageView) findViewById(R.id.imc3);
                Picasso.get().load(ic3).into(clima);
            }
            if (miHora <= 4) { cardverify = (CardView) findViewById(R.id.cvc4);cardverify.setVisibility(View.VISIBLE); centmp = (TextView) findViewById(R.id.c4);centmp.setText(c4);
                clima=(ImageView) findViewById(R.id.imc4);
                Picasso.get().load(ic4).into(clima); }
            if (miHora <= 5) { cardverify = (CardView) findViewById(R.id.cvc5); cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c5); centmp.setText(c5); clima=(ImageView) findViewById(R.id.imc5);
                Picasso.get().load(ic5).into(clima); }
            if (miHora <= 6) { cardverify = (CardView) findViewById(R.id.cvc6); cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c6); centmp.setText(c6); clima=(ImageView) findViewById(R.id.imc6);
                Picasso.get().load(ic6).into(clima); }
            if (miHora <= 7) { cardverify = (CardView) findViewById(R.id.cvc7); cardverify.setVisibility(View.VISIBLE);  centmp = (TextView) findViewById(R.id.c7);centmp.setText(c7); clima=(ImageView) findViewById(R.id.imc7);
                Picasso.get().load(ic7).into(clima); }
            if (miHora <= 8) { cardverify = (CardView) findViewById(R.id.cvc8);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c8);centmp.setText(c8); clima=(ImageView) findViewById(R.id.imc8);
                Picasso.get().load(ic8).into(clima); }
            if (miHora <= 9) { cardverify = (CardView) findViewById(R.id.cvc9);cardverify.setVisibility(View.VISIBLE); centmp = (TextView) findViewById(R.id.c9);centmp.setText(c9);
                clima=(ImageView) findViewById(R.id.imc9);
                Picasso.get().load(ic9).into(clima); }
            if (miHora <= 10) { cardverify = (CardView) findViewById(R.id.cvc10); cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c10);centmp.setText(c10); clima=(ImageView) findViewById(R.id.imc10);
                Picasso.get().load(ic10).into(clima); }
            if (miHora <= 11) { cardverify = (CardView) findViewById(R.id.cvc11);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c11);centmp.setText(c11); clima=(ImageView) findViewById(R.id.imc11);
                Picasso.get().load(ic11).into(clima); }
            if (miHora <= 12) { cardverify = (CardView) findViewById(R.id.cvc12);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c12);centmp.setText(c12);
                clima=(ImageView) findViewById(R.id.imc12);
                Picasso.get().load(ic12).into(clima);}
            if (miHora <= 13) { cardverify = (CardView) findViewById(R.id.cvc13);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c13);centmp.setText(c13);
                clima=(ImageView) findViewById(R.id.imc13);Picasso.get().load(ic13).into(clima);}
            if (miHora <= 14) { cardverify = (CardView) findViewById(R.id.cvc14);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c14);centmp.setText(c14); clima=(ImageView) findViewById(R.id.imc14);
                Picasso.get().load(ic14).into(clima); }
            if (miHora <= 15) { cardverify = (CardView) findViewById(R.id.cvc15); cardverify.setVisibility(View.VISIBLE); centmp = (TextView) findViewById(R.id.c15); centmp.setText(c15); clima=(ImageView) findViewById(R.id.imc15);
                Picasso.get().load(ic15).into(clima); }
            if (miHora <= 16) { cardverify = (CardView) findViewById(R.id.cvc16); cardverify.setVisibility(View.VISIBLE); centmp = (TextView) findViewById(R.id.c16); centmp.setText(c16); clima=(ImageView) findViewById(R.id.imc16);
                Picasso.get().load(ic16).into(clima);  }
            if (miHora <= 17) { cardverify = (CardView) findViewById(R.id.cvc17);cardverify.setVisibility(View.VISIBLE); centmp = (TextView) findViewById(R.id.c17); centmp.setText(c17); clima=(ImageView) findViewById(R.id.imc17); Picasso.get().load(ic17).into(clima); }
            if (miHora <= 18) {  cardverify = (CardView) findViewById(R.id.cvc18); cardverify.setVisibility(View.VISIBLE); centmp = (TextView) findViewById(R.id.c18); centmp.setText(c18); clima=(ImageView) findViewById(R.id.imc18); Picasso.get().load(ic18).into(clima); }
            if (miHora <= 19) { cardverify = (CardView) findViewById(R.id.cvc19); cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c19); centmp.setText(c19);clima=(ImageView) findViewById(R.id.imc19); Picasso.get().load(ic19).into(clima);
            }
            if (miHora <= 20) {cardverify = (CardView) findViewById(R.id.cvc20);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c20);centmp.setText(c20); clima=(ImageView) findViewById(R.id.imc20); Picasso.get().load(ic20).into(clima); }
            if (miHora <= 21) {cardverify = (CardView) findViewById(R.id.cvc21);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c21);centmp.setText(c21); clima=(ImageView) findViewById(R.id.imc21); Picasso.get().load(ic21).into(clima);
            }
            if (miHora <= 22) {cardverify = (CardView) findViewById(R.id.cvc22);cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c22);centmp.setText(c22); clima=(ImageView) findViewById(R.id.imc22); Picasso.get().load(ic22).into(clima);
            }
            if (miHora <= 23) {cardverify = (CardView) findViewById(R.id.cvc23); cardverify.setVisibility(View.VISIBLE);centmp = (TextView) findViewById(R.id.c23);centmp.setText(c23); clima=(ImageView) findViewById(R.id.imc23);Picasso.get().load(ic23).into(clima);
            }
            // Stops and hides the loader started in onCreate once the cards are filled.
            loader.clearAnimation();loader.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the language and the stored FCM registration id to the ad endpoint, then parses the
     * reply on the main thread and starts the list and weather tasks.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;
        protected void onPreExecute(){}
        protected String doInBackground(String... arg0) {
            try {URL url = new URL(""+chg+"://www.appserver.example/app/publicidad.php");
                // A missing "fcmRegId" preference is sent as an empty string.
                SharedPreferences prefs = getSharedPreferences("datos", MODE_PRIVATE);String fcmRegId=prefs.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();postDataParams.put("idioma", idioma);
                postDataParams.put("email","");postDataParams.put("apa",fcmRegId);postDataParams.put("identifica","502");HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 15 seconds; a timeout throws into the catch
                // below.
                conn.setReadTimeout(15000 );conn.setConnectTimeout( 15000);conn.setRequestMethod("POST");conn.setDoInput(true);
                conn.setDoOutput(true);OutputStream os = conn.getOutputStream();BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));writer.write(getPostDataString(postDataParams));writer.flush();
                // Only the first line of a 200 reply is read; another status gives "false : "
                // followed by the code.
                writer.close();os.close();int responseCode=conn.getResponseCode();if (responseCode == HttpURLConnection.HTTP_OK) {String line;BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));StringBuffer response=new StringBuffer("");if((line=br.readLine()) != null) {response.append(line);}br.close();return response.toString();}
                else {return new String("false : "+responseCode);}
            }
            catch(Exception e){nointernet =1;return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {numero=0;contador=0;if (nointernet >0){
            Toast.makeText(guia.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }
            // The list is fetched whether or not the ad request succeeded. A non-200 reply's
            // "false : code" text, like an exception's, goes through the split below.
            new getStudents().execute();
            // the response holds the image url and the ad id, split at the last whitespace
            for (int i=0;i<result.length();i++) {verifia= result.substring(i,i+1);verifia=verifia.trim();if (verifia.isEmpty()){numero=i;}contador=i+1;}
            // An "http://" image address is switched to the scheme held in chg; an "https://" one
            // stays as it is. An empty reply gives an empty id, and one without a blank no image.
            imgpubli = result.substring(0, numero);imgpubli = imgpubli.replace("http://",""+chg+"://");linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";
            // The id becomes the noreg parameter of the click-counter address, with apareil fixed
            // to 1; the image is loaded only when its address is not blank, and the weather task
            // starts last.
            linkpubli = ".php?noreg="+linkpubli.trim()+"&apareil=1";linkpubli = ""+chg+"://www.appserver.example/contadorclick" + linkpubli;image=(ImageView) findViewById(R.id.imageViewgg);if (!imgpubli.trim().isEmpty()) {Picasso.get().load(imgpubli).into(image);}new getclima().execute();}
    }



    /**
     * Fetches the guide entries, turns each into a ten-key map, places one marker per entry and
     * binds the list with per-row colors and images.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // A new list per run keeps a reload from appending to the previous rows.
            super.onPreExecute();studentslist = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);
            if (jsonStr != null) {
                try{JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("studentsinfo");
                    // looping through all entries
                    for (int i = 0; i < contacts.length(); i++) {JSONObject c = contacts.getJSONObject(i);
                        // A missing key throws JSONException and ends the loop; rows added before
                        // it stay in the list.
                        String idg = c.getString("id");String nombre = c.getString("nombre");String hora = c.getString("hora");String cat = c.getString("cat");lat = c.getString("lat");lon = c.getString("lon");
                        imgcat = c.getString("catimg");imgcat = imgcat.replace("http://",""+chg+"://");
                        // Adding or removing a key here changes the count of 10 that onPostExecute
                        // waits for before placing a row's marker.
                        String ncat = c.getString("ncat");String free = c.getString("nfree");String premium = c.getString("npremium");HashMap<String, String> student = new HashMap<>();
                        student.put("id", idg);student.put("nombre", nombre);student.put("hora", hora);student.put("cat", cat);student.put("lat", lat);student.put("lon", lon);student.put("imgcat", imgcat);student.put("ncat", ncat);student.put("free", free);student.put("premium", premium);
                        // adding entry to the list
                        studentslist.add(student);

                    }
                }catch (final JSONException e) {Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Json parsing error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {Log.e(clasgui, "Couldn't get json from server.");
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
            // Reset before the rows, and again at the start of each row below.
            contadorlist=0;
            //Updating parsed JSON data into ListView

            // A reload's markers replace those of the load before; an "estoy aqui" marker goes
            // with them until the map button is pressed again.
            if (mMap != null) {mMap.clear();}
            for (HashMap<String, String> hash : studentslist) {contadorlist=0;
                Iterator it = hash.entrySet().iterator();
                while (it.hasNext()) {contadorlist=contadorlist+1;
                    Map.Entry mapElement = (Map.Entry) it.next();
                    String key = (String) mapElement.getKey();
                    String value = (String) mapElement.getValue();
                    // Only the four values needed for a marker are copied out; the other keys only
                    // advance the count.
                    switch(key){
                        case "lat":latmap=value;
                            break;
                        case "lon":longmap=value;
                            break;
                        case "hora":horamap=value;
                            break;case "nombre":nombremap=value;
                            break;}
                    // The counter goes up once for every map entry of the row. The row's marker is
                    // added when it reaches 10, after all of the row's 10 keys, so its lat, lon,
                    // hora and nombre values are all seen whatever the HashMap's order.
                    if(contadorlist==10 && mMap != null){
                        contadorlist=0;
                        // Double.parseDouble throws on an empty or non-numeric "lat" or "lon" from
                        // the server. Before onMapReady has set mMap, the list is shown without
                        // its markers.
                        latti= Double.parseDouble(latmap);longi= Double.parseDouble(longmap);LatLng latLng = new LatLng(latti, longi);
                        mMap.addMarker(new MarkerOptions().position(latLng).title(nombremap).snippet(horamap).visible(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.arret)));
                    }
                }}
            // Each key is shown in the view at the same position in the id array, for example
            // "nombre" in ruta and "imgcat" in latg2.
            ListAdapter adapter = new SimpleAdapter(
                    guia.this, studentslist,
                    R.layout.bucketguia,
                    new String[]{"nombre","hora","cat","id","lat","lon","ncat","free","imgcat","premium"},
                    new int[]{R.id.ruta, R.id.horag, R.id.catg, R.id.idg,R.id.latg,R.id.longi,R.id.ncat,R.id.free,R.id.latg2,R.id.premium}){
                @Override
                public View getView(final int position, View convertView, ViewGroup parent){
                    // The free flag is tested first, so a row with free "1" gets the free color
                    // even when premium is also "1"; rows with neither get the third color.
                    View row = super.getView(position, convertView, parent);
                    TextView free = (TextView)row.findViewById(R.id.free);
                    TextView premium = (TextView)row.findViewById(R.id.premium);
                    LinearLayout laygris= row.findViewById(R.id.layprincipal);

                    String resp= free.getText().toString();
                    if(resp.equalsIgnoreCase("1")){
                        laygris.setBackgroundColor(0x2600ff00);
                    }else{

                        if(premium.getText().toString().equalsIgnoreCase("1")) {
                            laygris.setBackgroundColor(0x80FF0000);
                        }else{
                            laygris.setBackgroundColor(0xffffffff);
                        }
                    }

                    // When ahorro is above 0 the image loads only while Wi-Fi is connected;
                    // otherwise it loads on any connection.
                    if(ahorro>0){
                        if (checkwifi()){
                            // The column bound to latg2 is "imgcat", so this TextView holds the
                            // category image address, not a latitude.
                            TextView textimagen = (TextView)row.findViewById(R.id.latg2);imagel=textimagen.getText().toString();novacio=imagel.length();

                            if(novacio>=1){
                                // The ImageView is kept in the row's tag so a recycled row skips
                                // the lookup next time.
                                ImageView imagenfila = (ImageView) row.getTag();
                                if (imagenfila == null) {imagenfila = (ImageView) row.findViewById(R.id.imgeved);row.setTag(imagenfila);}

                                Picasso.get().load(imagel).into(imagenfila);
                            }
                        }
                    }else{

                        TextView textimagen = (TextView)row.findViewById(R.id.latg2);imagel=textimagen.getText().toString();novacio=imagel.length();

                        // An empty image address leaves the row's image as it was.
                        if(novacio>=1){
                            ImageView imagenfila = (ImageView) row.getTag();
                            if (imagenfila == null) {imagenfila = (ImageView) row.findViewById(R.id.imgeved);row.setTag(imagenfila);}

                            Picasso.get().load(imagel).into(imagenfila);
                        }

                    }



                    return row;}};
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Getting values from selected ListItem
                    ListView listado = (ListView) parent;TextView txtidg = (TextView)  parent.getChildAt(position-listado.getFirstVisiblePosition()).findViewById(R.id.idg);
                    String newid = txtidg.getText().toString();
                    TextView txtlat = (TextView)  parent.getChildAt(position-listado.getFirstVisiblePosition()).findViewById(R.id.latg);
                    String newlat = txtlat.getText().toString();
                    TextView txtlon = (TextView)  parent.getChildAt(position-listado.getFirstVisiblePosition()).findViewById(R.id.longi);
                    String newlon = txtlon.getText().toString();
                    // Opens resguia with the row's id, lat and lon as read from its views.
                    Intent intent = new Intent(getApplicationContext(), resguia.class);
                    intent.putExtra("newid", newid);intent.putExtra("lat", newlat);intent.putExtra("lon", newlon);startActivity(intent);}});}
    }
}
