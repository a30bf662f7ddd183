/*
 * Shows a list of offers with an ad banner above it. On creation it builds the offers address from
 * the language string and an optional client id. If Wi-Fi or mobile data is connected, it then
 * posts a request for the ad. Only when that request ends without an exception does it start the
 * task that downloads and parses the offers JSON into studentslist and binds it to the list. The
 * ad response is split into the banner image address and an id that forms the banner's click link,
 * and a tapped row opens ofertasingle with its id and type.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class oferta extends AppCompatActivity {


    private ListView listView;
    /**
     * Each offer as a map of the keys the adapter binds. getStudents.doInBackground fills it on a
     * worker thread, and the adapter reads it only after onPostExecute.
     */
    ArrayList<HashMap<String, String>> studentslist;
    private String TAG = oferta.class.getSimpleName();
    private ProgressDialog pDialog;
    /**
     * url is the offers listing address, set in onCreate and read by getStudents. idioma is the
     * language string sent as a query parameter.
     */
    private String url, obtenir,idioma;
    /**
     * Set to 1 when the ad request throws. While it is above zero, the offers task is not started.
     */
    public int nointernet;
    int simenu;
    /**
     * imgpubli and linkpubli are the banner image and click address derived from the ad response.
     * linkpubli stays null until that response is handled.
     */
    public String numCliente, verifi, imgpubli, linkpubli;
    private ImageView loader;
    private ImageView imagepubc, image;
    private FloatingActionButton floatregresar,floatinicio;
    private Animation rotation;
    /**
     * contador and numero are scratch values for splitting the ad response. tipoofer, imageof and
     * novacio are overwritten for each row in getView and on each click.
     */
    public int contador, numero, ahorro, tipoofer, novacio;
    public String imageof;
    public String chg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oferta);

        loader = (ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);
        chg="https";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numCliente = (String) extras.get("idcliente");
        } else {
            numCliente = "";
        }

        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma=getResources().getString(R.string.idioma);
        nointernet = 0;

        // A client id of one or more characters adds numcliente to the query. A null id, from
        // extras present without that key, takes the shorter address.
        if (numCliente != null && numCliente.length() >= 1) {
            url = chg+"://www.offers-app.example/app/rellenaofertas.php?idioma="+idioma+"&numcliente="+numCliente;
        } else {
            url = chg+"://www.offers-app.example/app/rellenaofertas.php?idioma="+idioma;
        }

        floatregresar = findViewById(R.id.floatingregresar);
        floatinicio = findViewById(R.id.floatinginicio);
        simenu=0;

        LinearLayout barra = findViewById(R.id.barra);
        LinearLayout layadialt = findViewById(R.id.anuncio);
        SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
        // ahorro defaults to 0 when never saved. getView reads it to decide whether offer images
        // wait for Wi-Fi.
        ahorro  = preferences.getInt("ahorro",0);


        studentslist = new ArrayList<>();
        listView = (ListView) findViewById(R.id.list);

        // Wi-Fi is checked first, then mobile data, and either one starts the ad request, which in
        // turn starts the offers download. With neither connected, only a toast appears and the
        // loader keeps spinning.
        if(checkwifi()){
            new SendPostRequest().execute();
        }else{
            if(checkConection()){
                new SendPostRequest().execute();
            }else{
                if(!checkConection()){
                    Toast.makeText(this,getResources().getString(R.string.algomal),Toast.LENGTH_LONG).show();

                }

            }

        }
        imagepubc = findViewById(R.id.imageViewgo);

        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    // linkpubli is set only after the ad response is handled. A tap before that,
                    // or an intent that fails to start, ends in the catch.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });


        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Reads the saved mail, empty if missing, and passes it to MainActivity as
                    // tocel with request code 0.
                    SharedPreferences preferences =getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String tocel = preferences.getString("mail","");
                    Intent inicio = new Intent(getApplicationContext(), MainActivity.class);
                    inicio.putExtra("tocel",tocel);
                    startActivityForResult(inicio,0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        if(numCliente!=null){
            if(numCliente.length()>=1){

            }
        }


    }
    /**
     * Returns true if any network whose type name is MOBILE, in any letter case, reports
     * connected, and false when none does.
     */
    private boolean checkConection(){
        boolean connected = false;
        ConnectivityManager conexion = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : conexion.getAllNetworkInfo()) {
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    connected = true;
        }
        return connected;
    }

    /**
     * Same scan as checkConection, but matching type name WIFI.
     */
    private boolean checkwifi(){
        boolean connected = false;
        ConnectivityManager conexion = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        for (NetworkInfo ni : conexion.getAllNetworkInfo()) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    connected = true;
        }
        return connected;
    }

    /**
     * Downloads the offers listing and binds it to the list. It is started only from
     * SendPostRequest.onPostExecute.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler hand = new HTTP_Handler();
            // HTTP_Handler makes the call. A null result takes the else branch below and leaves
            // the list empty.
            String jsonStr = hand.makeHTTPCall(url);

            Log.e(TAG, "Response from URL: " + jsonStr);

            if (jsonStr != null) {
                try {
                    // Expects a top-level object with a studentsinfo array. A missing field in any
                    // entry throws JSONException, which stops the loop but keeps the entries
                    // already added.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject object = students.getJSONObject(i);
                        String id = object.getString("id");
                        String nempresa = object.getString("nempresa");
                        String titulo = object.getString("titulo");
                        String desc = object.getString("desc");
                        String imagen = object.getString("imagen");
                        String tipo = object.getString("tipo");
                        // The same "http://" to chg replacement is applied to each offer image;
                        // addresses that are already https stay as they are.
                        imagen=imagen.replace("http://",chg+"://");

                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", id);
                        student.put("nempresa", nempresa);
                        student.put("titulo", titulo);
                        student.put("imgoferta",imagen);
                        student.put("descrip",desc);
                        student.put("tipo",tipo);
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          Toast.makeText(getApplicationContext(),
                                                  "Json parsing error: " + e.getMessage(),
                                                  Toast.LENGTH_LONG).show();
                                      }
                                  }
                    );
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      Toast.makeText(getApplicationContext(),
                                              "Couldn't get json from server. Check internet connection!",
                                              Toast.LENGTH_LONG).show();
                                  }
                              }
                );

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Each map key in the first array is bound to the view id at the same index. So imgof
            // and tipoofer hold the image address and type as text, which getView reads back.
            ListAdapter adapter = new SimpleAdapter(oferta.this, studentslist, R.layout.bucket_list, new String[]{
                    "nempresa", "titulo","id","imgoferta","tipo","descrip"},
                    new int[]{R.id.empresaof, R.id.tituloof, R.id.idof,R.id.imgof,R.id.tipoofer,R.id.obser}){


                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View view =super.getView(position, convertView, parent);
                    // Rows alternate by position parity: even positions get the 0xFFFFCC value,
                    // odd ones white.
                    if(position % 2 == 0){
                        view.setBackgroundColor(0xFFFFCC);
                     }
                    else {
                        view.setBackgroundColor(Color.WHITE);
                    }

                    // When ahorro is above zero, offer images load only while Wi-Fi is connected;
                    // otherwise they load on any connection. A row that gets no image shows the
                    // empty image again, not the one of the row it was recycled from.
                    if (ahorro > 0) {

                        if(checkwifi()){
                            TextView txt = (TextView) view.findViewById(R.id.imgof);
                            imageof = txt.getText().toString();
                            novacio = imageof.length();
                            TextView txt2 = (TextView) view.findViewById(R.id.tipoofer);
                            // tipo must be an integer string, since Integer.parseInt throws on
                            // anything else. Only type 0 or below with a non-empty address gets a
                            // downloaded image.
                            tipoofer = Integer.parseInt(txt2.getText().toString());
                            if (tipoofer <= 0 && novacio >= 1) {
                                // The row's ImageView is cached in the row's tag so a recycled row
                                // skips the lookup.
                                ImageView imageView = (ImageView) view.getTag();
                                if (imageView == null) {
                                    imageView = (ImageView) view.findViewById(R.id.imgoferta);
                                    view.setTag(imageView);
                                }

                                Picasso.get().load(imageof).into(imageView);

                            } else {
                                ImageView imageView = (ImageView) view.findViewById(R.id.imgoferta);
                                // cancelRequest drops any Picasso load still queued for this
                                // ImageView before the placeholder is set.
                                Picasso.get().cancelRequest(imageView);
                                imageView.setImageResource(R.drawable.imagen_vacia);
                            }
                        } else {
                            ImageView imageView = (ImageView) view.findViewById(R.id.imgoferta);
                            Picasso.get().cancelRequest(imageView);
                            imageView.setImageResource(R.drawable.imagen_vacia);
                        }


                    } else {
                        TextView txt = (TextView) view.findViewById(R.id.imgof);
                        imageof = txt.getText().toString();
                        novacio = imageof.length();
                        TextView txt2 = (TextView) view.findViewById(R.id.tipoofer);
                        tipoofer = Integer.parseInt(txt2.getText().toString());
                        if (tipoofer <= 0 && novacio >= 1) {
                            ImageView imageView = (ImageView) view.getTag();
                            if (imageView == null) {
                                imageView = (ImageView) view.findViewById(R.id.imgoferta);
                                view.setTag(imageView);
                            }

                            Picasso.get().load(imageof).into(imageView);

                        } else {
                            ImageView imageView = (ImageView) view.findViewById(R.id.imgoferta);
                            Picasso.get().cancelRequest(imageView);
                            imageView.setImageResource(R.drawable.imagen_vacia);
                        }

                    }
                    return view;
                }

            };

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
                    ListView lv1 = (ListView) adapter;
                        // getChildAt counts only visible children, so the tapped position is
                        // offset by the first visible one. Position 12 with position 10 first on
                        // screen is child 2.
                        TextView textid = (TextView) lv1.getChildAt(i -
                                lv1.getFirstVisiblePosition()).findViewById(R.id.idof);
                        String idoferta = textid.getText().toString();
                        TextView texttipo = (TextView) adapter.getChildAt(i -
                                lv1.getFirstVisiblePosition()).findViewById(R.id.tipoofer);
                        // The type is parsed back to an int and sent as an int extra, next to the
                        // id string as newid.
                        tipoofer =Integer.parseInt(texttipo.getText().toString());

                            TextView texthide = (TextView) findViewById(R.id.textViewhide);
                            String imgog = texthide.getText().toString();

                            Intent ofersing = new Intent(getApplicationContext(), ofertasingle.class);
                            ofersing.putExtra("newid", idoferta);
                            ofersing.putExtra("tipo",tipoofer);
                            startActivity(ofersing);

                    }

                });

            // The loader started in onCreate stops only here, once the list has its adapter.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);

        }
    }

    /**
     * Posts the ad request, then starts getStudents and fills the banner from the reply.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute() {
        }


        protected String doInBackground(String... strings) {


            try {

                String idioma=getResources().getString(R.string.idioma);
                String email="";
                String fcm="";
                // email is always sent empty. apa carries the saved fcmRegId, which is empty if
                // none is stored.
                String identifica="513";
                String path = chg+"://www.offers-app.example/app/publicidad.php";
                URL url = new URL(path);
                SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
                fcm = preferences.getString("fcmRegId","");
                JSONObject obj = new JSONObject();
                obj.put("idioma", idioma);
                obj.put("email", email);
                obj.put("apa", fcm);
                obj.put("identifica", identifica);

                // Both timeouts are 15 seconds. A timeout or any other failure lands in the catch
                // and sets nointernet.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);


                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The JSON object is sent as form-encoded pairs built by getPostDataString, not as
                // JSON text.
                writer.write(getPostDataString(obj));
                writer.flush();
                writer.close();
                os.close();

                int responseCode=urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line;
                    // The break keeps only the first line of the body and drops anything after it.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    return sb.toString();
                }
                else {
                    // A non-200 status returns a marker text instead of ad data. nointernet stays
                    // 0, so getStudents still runs and this text goes through the split below.
                    return new String("false : "+responseCode);
                }
            }
            catch (Exception e) {
                nointernet=1;
                return new String("Exception: " + e.getMessage());
            }
        }

        public void onPostExecute(String result) {
            numero=0;
            contador=0;
            // The offers download starts only when the ad request did not throw.
            if(nointernet>0){
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.algomal),Toast.LENGTH_LONG).show();
            }else{
                new getStudents().execute();
            }
            // the response holds the ad image URL and the ad id, split at the last whitespace
            for(int i=0;i<result.length();i++){
                verifi=result.substring(i,i+1);
                verifi=  verifi.trim();
                if(verifi.isEmpty()){
                    numero=i;
                }
                contador++;
            }
            // With no whitespace, numero stays 0, so imgpubli is empty and no banner image is
            // loaded.
            imgpubli=result.substring(0,numero);
            // A plain "http://" address is switched to chg; one that already starts with https
            // stays as it is.
            imgpubli=imgpubli.replace("http://",chg+"://");
            // For an empty response contador is 0 and linkpubli starts empty. The trimmed id is
            // then placed into the click-counter address as noreg.
            linkpubli=numero<contador ? result.substring(numero+1,contador) : "";
            linkpubli=linkpubli.trim();
            linkpubli= chg+"://www.offers-app.example/contadorclick.php?noreg="+linkpubli+"&apareil=1";
            image = findViewById(R.id.imageViewgo);

            if(!imgpubli.trim().isEmpty()){
                Picasso.get().load(imgpubli).into(image);
            }
        }

    }

    /**
     * Joins each key and value as key=value with & between pairs, both URL-encoded in UTF-8, with
     * the value taken through toString. For example, {"idioma":"es","email":""} gives
     * idioma=es&email=, and an empty object gives an empty string.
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
}
