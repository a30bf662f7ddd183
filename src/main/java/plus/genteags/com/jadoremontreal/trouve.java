/*
 * Shows a searchable list of places fetched from a web service, with an ad banner above it.
 * onCreate takes the search term from the launching intent and builds the search URL into the url
 * field. When Wi-Fi or mobile data is connected, it runs SendPostRequest, whose onPostExecute
 * decodes the ad reply and also starts getStudents. getStudents fills studentslist off the main
 * thread, binds it to the ListView and sends taps to one of three detail activities according to
 * the row's idcat. The search button rewrites url and runs getStudents alone, and tapping the ad
 * image opens the click-tracking link built from the ad reply.
 */
package plus.genteags.com.jadoremontreal;

import android.annotation.SuppressLint;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class trouve extends AppCompatActivity {


    //Creamos nuestras variables
    private String classtag = "presstoi";
    /**
     * Language code from resources. It is sent as lang in the search URL and as idioma in the ad
     * request.
     */
    public String idioma;
    private ListView lv;
    String chg;
    /**
     * getStudents reads this field when it runs, so onCreate and the search button must set it
     * before each execute().
     */
    String url;
    /**
     * One map per result, keyed like the JSON fields. getStudents.onPreExecute swaps in a new list
     * on every run.
     */
    ArrayList<HashMap<String, String>> studentslist;
    private ProgressDialog progress;
    public String obtenir;
    ImageView loader;
    private Animation rotation;
    ImageButton cherch;
    private FloatingActionButton floatregresar;


    /**
     * Image URL of the ad, set by SendPostRequest.onPostExecute.
     */
    public String imgpubli;
    /**
     * Click-tracking URL of the ad. It stays null until the ad reply is parsed, and the image
     * listener opens whatever it holds.
     */
    public String linkpubli;

    TextView abuscar;

    String txtbuscar;

    /**
     * verifi, numero and contador are scratch values for splitting the ad reply in
     * SendPostRequest.onPostExecute.
     */
    public String verifi;
    int numero;
    int contador;

    /**
     * Set to 1 by the ad request's catch block and read in its onPostExecute. Only onCreate sets
     * it back to 0.
     */
    int nointernet;




    ImageView image;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Habilitamos la capa para que funcione el navigation bar

        setContentView(R.layout.activity_trouve);
        //Cuando inicia, llamamos el layout del loader

        loader = (ImageView) findViewById(R.id.loader);

        // The loader keeps spinning until getStudents.onPostExecute clears the animation and hides
        // the view.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);


        //Todas las versiones de Android usan https

        chg = "https";
        obtenir = this.getResources().getString(R.string.obtenerdatos);


        idioma = this.getResources().getString(R.string.idioma);

        nointernet = 0;








        floatregresar = (FloatingActionButton) findViewById(R.id.floatinginicio);

            //Atrapamos el texto a buscar
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // If the intent has no extras, txtbuscar stays null.
            txtbuscar = (String) extras.get("abuscar");


        }

        String preurl = chg + "://www.cityguide.example/app/rellenabusqueda.php?dis="+Uri.encode(txtbuscar)+"&lang="+idioma;
        // Uri.encode already escapes spaces in the search term, so this replace only touches
        // spaces coming from idioma or the fixed text.
        url = preurl.replaceAll(" ", "%20");







        studentslist = new ArrayList<>();

        lv = (ListView) findViewById(R.id.listpress);

        // Wi-Fi is checked first, and mobile data only when Wi-Fi is down. With neither connected,
        // the toast shows, no task runs and the loader keeps spinning, because only getStudents
        // stops it.
        if(checkwifi()){


            //llamamos a la clase interna que solicita la publicidad
            new SendPostRequest().execute();

        } else if (checkConection()==true) {


            //Si tiene una conexion robusta a datos
            //llamamos a la clase interna que solicita la publicidad
            new SendPostRequest().execute();

        } else if (checkConection()==false) {

            Toast.makeText(this, this.getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();

        }


            floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {





                try {
                    // The saved mail, or "" when none is stored, goes to MainActivity as "tocel",
                    // with request code 0.
                    SharedPreferences preferences=getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String mail= preferences.getString("mail","");

                    Intent act2=new Intent(getApplicationContext(),MainActivity.class);

                    act2.putExtra("tocel",mail);

                    startActivityForResult(act2,0);

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });

        // Puts the current term in the search bar so the user can edit it and search again.
        abuscar = (TextView) findViewById(R.id.txtbuscarbar);
        abuscar.setText(txtbuscar);


        cherch = (ImageButton) findViewById(R.id.buscar);

        cherch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Any exception in this handler is swallowed by the empty catch, so the screen is
                // left as it was.
                try {

                    //Si se preciona buscar

                    txtbuscar = abuscar.getText().toString();

                    // Empty text is ignored, so the previous url and list stay in place.
                    if(txtbuscar.length() > 0){

                        String preurl = chg + "://www.cityguide.example/app/rellenabusqueda.php?dis="+Uri.encode(txtbuscar)+"&lang="+idioma;
                        url = preurl.replaceAll(" ", "%20");


                                //Obtenemos el campo de busqueda y obtenemos los datos








                        if(checkwifi()){


                            // Only the list is reloaded here. The ad banner from the first load is
                            // kept.
                            new getStudents().execute();

                        } else if (checkConection()==true) {


                            //Si tiene una conexion robusta a datos
                            new getStudents().execute();

                        } else if (checkConection()==false) {

                            Toast.makeText(trouve.this, "No hay conexion", Toast.LENGTH_LONG).show();

                        }




                    }

                } catch (Exception e){

                }

            }
        });

        image = (ImageView) findViewById(R.id.imageViewgg);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // linkpubli is null until the ad reply arrives. Any exception from parsing it
                    // or starting the activity is caught and printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });




    }


    //Comprobamos las conexión a Internet para saber si nos podemos ocupar o no de la consulta








    private boolean checkConection(){

        // Becomes true when any network named "MOBILE" reports connected. One connected entry is
        // enough, whatever its position in the list.
        boolean red=false;


        ConnectivityManager conn =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        for(NetworkInfo net: conn.getAllNetworkInfo()){

            if(net.getTypeName().equalsIgnoreCase("MOBILE")){
                if(net.isConnected()){
                    red=true;
                }
            }
        }
        return red;

    }

    private boolean checkwifi(){

        // Same scan as checkConection, but for networks named "WIFI".
        boolean redwifi=false;

        ConnectivityManager conn =  (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        for(NetworkInfo net: conn.getAllNetworkInfo()){

            if(net.getTypeName().equalsIgnoreCase("WIFI")){
                if(net.isConnected()){
                    redwifi=true;
                }
            }
        }

        return redwifi;
    }




    /**
     * Form-encodes params as key=value pairs joined by &, in the order params.keys() returns them,
     * encoding both key and value as UTF-8. For example {"identifica":"541"} gives
     * "identifica=541", a value "a b" becomes "a+b", and an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // The first flag keeps a separator from being added before the first pair.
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








    //Creamos la clase interna que solicita la publicidad
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute(){}

        /**
         * Always returns text: the first line of a 200 reply, "false : <code>" for other status
         * codes, or "Exception: <message>" when anything throws. onPostExecute parses every one of
         * these the same way.
         */
        protected String doInBackground(String... arg0) {

            try {

                String idioma = getResources().getString(R.string.idioma);

                URL url = new URL(chg + "://www.cityguide.example/app/publicidad.php");

                //Recuperamos el valor de FCM
                SharedPreferences preferences=getSharedPreferences("datos", Context.MODE_PRIVATE);
                // fcmRegId is "" if it was never stored.
                String fcmRegId = preferences.getString("fcmRegId","");

                JSONObject params = new JSONObject();
                params.put("idioma", idioma);
                params.put("email", "");
                params.put("apa", fcmRegId);
                params.put("identifica", "541");


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15 seconds, and running past either throws into the catch
                // below.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is written and the stream closed before getResponseCode, which
                // completes the request and waits for the reply.
                writer.write(getPostDataString(params));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line="";

                    //Solo se lee la primera linea de la respuesta
                    if((line = in.readLine()) != null) {

                        sb.append(line);
                    }

                    in.close();
                    return sb.toString();



                } else {
                    return new String("false : "+responseCode);
                }

            } catch (Exception e) {
                //Si paso algo, depronto no hay internet, mejor reportaremos que hay error
                nointernet = 1;

                // nointernet is an activity field, so onPostExecute can see it. The exception text
                // is returned in place of an ad reply.
                return new String("Exception: " + e.getMessage());
            }



        }

        /**
         * Runs on the main thread once the ad request ends. It resets the counters because they
         * are activity fields that keep old values between runs.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {

            numero = 0;
            contador = 0;



            //Si no hay conexion, le mostramos el mensaje correspondiente
            if(nointernet > 0){

                // The toast appears only when the request threw. The list search below starts
                // either way.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();

            }
            //Con o sin publicidad, ejecutamos la clase de busqueda

            new getStudents().execute();




            for(int i = 0; i < result.length();i++){

                //Revisamos en que posición se encuentra el separador
                verifi = result.substring(i, i+1);
                verifi = verifi.trim();


                if (verifi.isEmpty()){

                    numero = i;

                }


                contador++;



            }




            //Obtenemos la imagen de publicidad que coloca el usuario
            imgpubli = result.substring(0,numero);
            // With no whitespace in the reply, numero stays 0, imgpubli is "" and linkpubli is
            // everything after the first character. An empty reply gives "" for both.
            imgpubli = imgpubli.replace("http://", chg + "://");

            //Hacemos lo mismo con el link
            linkpubli = numero < contador ? result.substring(numero+1, contador) : "";
            // The link id is trimmed and placed as noreg in the tracking URL, with apareil fixed
            // at 1.
            linkpubli = chg + "://www.cityguide.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";


            image = (ImageView) findViewById(R.id.imageViewgg);

            // Picasso is called only for non-blank image text, so a reply with no image leaves the
            // ImageView unchanged.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }


        }


    }


    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Cada busqueda llena una lista nueva; la que se muestra no se toca
            studentslist = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // A null reply from makeHTTPCall takes the else branch and shows the connection toast.
            HTTP_Handler sh = new HTTP_Handler();

            // Making a request to url and getting response
            String json = sh.makeHTTPCall(url);

            if (json != null) {
                try {
                    // The reply must be an object with a "studentsinfo" array, and every element
                    // needs all seven fields. A missing field throws JSONException, which ends the
                    // loop and keeps the rows already added.
                    JSONObject jsnobject = new JSONObject(json);

                    // Getting JSON Array node
                    JSONArray studentsinfo = jsnobject.getJSONArray("studentsinfo");



                    for (int i = 0; i < studentsinfo.length(); i++) {
                        JSONObject c = studentsinfo.getJSONObject(i);

                        String id = c.getString("id");
                        String nombre = c.getString("nombre");

                        String lat = c.getString("lat");
                        String lon = c.getString("lon");

                        String imgrp = c.getString("imgrp");
                        String cat = c.getString("cat");
                        String idcat = c.getString("idcat");


                        // tmp hashmap for single student
                        HashMap<String, String> student = new HashMap<>();

                        // adding each child node to HashMap key => value
                        student.put("id", id);
                        student.put("nombre", nombre);
                        student.put("lon", lon);
                        student.put("lat", lat);
                        student.put("imgrp", imgrp);
                        student.put("cat",cat);
                        student.put("idcat",idcat);

                        // adding student to students list
                        studentslist.add(student);

                    }
                } catch (final JSONException e) {
                    // The toast goes through runOnUiThread because doInBackground runs on a worker
                    // thread.
                    Log.e(classtag, "Json parsing error: " + e.getMessage());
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
                Log.e(classtag, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check internet " +
                                        "connection!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            // onPostExecute still runs after either error. It binds whatever rows were collected,
            // possibly none, and hides the loader.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Each key in the from array fills the view at the same index in the to array. For
            // example "imgrp" goes into imagenrp, a TextView, so the image value appears there as
            // text.
            SimpleAdapter adapter = new SimpleAdapter(
                    trouve.this, studentslist,
                    R.layout.bucketcherch, new String[]{"nombre", "id", "lat", "lon", "imgrp", "cat", "idcat" ,}, new int[]{R.id.nombrerp,
                    R.id.idrp, R.id.latrp, R.id.longrp, R.id.imagenrp, R.id.catb, R.id.idcat}) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView imagen = (TextView) view.findViewById(R.id.imagenrp);
                    TextView evento = (TextView) view.findViewById(R.id.evento);


                    String check = imagen.getText().toString();

                    // A row whose imgrp equals "evento3259000" is an event. Both branches set the
                    // visibility because the ListView reuses row views.
                    if (check.equalsIgnoreCase("evento3259000")){


                        evento.setVisibility(View.VISIBLE);


                    } else {

                        evento.setVisibility(View.GONE);


                    }


                    // Even rows get 0xffffcc, whose alpha byte is zero, so they draw transparent.
                    // Odd rows get opaque white.
                    if (position % 2 == 0) {
                        view.setBackgroundColor(0xffffcc);
                    } else {
                        view.setBackgroundColor(0xffffffff);
                    }


                    return view;
                }


            };


            //Y ahora colocamos todo en nuestra listview
            lv.setAdapter(adapter);


            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {




                    // getChildAt counts only the rows on screen, so position minus
                    // getFirstVisiblePosition finds the tapped row's view. For example, position
                    // 12 with first visible 9 reads child 3.
                    final ListView listView = (ListView) parent;

                    // Obtenemos los valores necesarios de los campos ocultos
                    // que tendremos en el listview, valga la redundancia

                    String newid = ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.idrp)).getText().toString();
                    String newlat = ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.latrp)).getText().toString();
                    String newlon = ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.longrp)).getText().toString();
                    String newimg = ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.imagenrp)).getText().toString();

                    // Each target reads different extras. resguia gets newid, lat and lon;
                    // puntointeres gets newid, newlat, newlon and newimg; ofertasingle gets newid
                    // and tipo. An idcat other than "0", "1" or "2" does nothing.
                    String idcat = ((TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.idcat)).getText().toString();



                    //Verificar el tipo de categoria

                    if (idcat.equalsIgnoreCase("0")){
                        //Si el tipo de categoria es 0, quiere decir que es proveedor, por lo tanto le decimos que use la clase proveedor

                        Intent intent = new Intent(getApplicationContext(), resguia.class);
                        intent.putExtra("newid",newid);
                        intent.putExtra("lat",newlat);
                        intent.putExtra("lon",newlon);


                        //Luego de enviar los valores del acutal sitio, causamos el cambio de activity




                        startActivity(intent);

                    } else if (idcat.equalsIgnoreCase("1")) {
                        //O si la categoria es 1, quiere decir que es un punto de interes, activamos esa opción

                        Intent intent = new Intent(getApplicationContext(), puntointeres.class);
                        intent.putExtra("newid",newid);
                        intent.putExtra("newlat",newlat);
                        intent.putExtra("newlon",newlon);
                        //Lo mismo aplica para esta, que previamente trae las variables
                        intent.putExtra("newimg",newimg);

                        startActivity(intent);


                    } else if (idcat.equalsIgnoreCase("2")) {
                        //De repente, si no, entonces es un evento, y también definimos la acción

                        Intent intent = new Intent(getApplicationContext(), ofertasingle.class);
                        intent.putExtra("newid",newid);
                        // tipo is put as an int, not a string.
                        intent.putExtra("tipo",0);


                        startActivity(intent);


                    }


                }


            });

            //Una vez ya se obtuvo todo, se oculta la animación

            loader.clearAnimation();
            // The loader is hidden only here, and later searches do not show it again.
            loader.setVisibility(View.GONE);


        }
    }






}
