/*
 * Shows one broadcast's list of rows (an image plus ten counts) and an advertising banner, for the
 * broadcast id passed in the "iduser" extra. onCreate builds the list URL and, when Wi-Fi or
 * mobile data is connected, starts SendPostRequest. Its onPostExecute launches getStudents and
 * then splits the banner reply into the image URL and click link. getStudents fills studentslist
 * and binds it to the ListView. Both tasks write activity fields (tipo, imgpubli, linkpubli,
 * progress) that the click listeners and adapter read later, so the list fetch always starts after
 * the banner POST has returned.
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

public class emibanner extends AppCompatActivity {
    // scheme used for all server URLs
    public String chg;
    //global
    int numero, contador, novacio;
    public String verifia, id;

    /**
     * Rows parsed by getStudents, one map per JSON object, keyed by the same names the adapter
     * binds.
     */
    ArrayList<HashMap<String, String>> studentslist;

    private ListView lv;

    private FloatingActionButton floatinicio;
    private FloatingActionButton floatbanner;
    private Button iravideo;
    private Button btcall1, btcall2, btcall3;

    TextView titulovideo;

    public String imagel;
    public String programa, url, idioma, numapp;
    public String quien;
    // declaramos un objeto ProgressDialog
    private ProgressDialog progress;

    public String obtenir;

    /**
     * Overwritten for every parsed row, so after parsing they hold the last row's values; only
     * tipo is read afterwards, and it never goes into a row map.
     */
    public String foto, hoy, treinta, sesenta, noventa, siempre, hoyc, treintac, sesentac, noventac, siemprec, tipo;

    private String clasgui = "emergencia";
    /**
     * Filled by SendPostRequest.onPostExecute; linkpubli stays null until then.
     */
    public String imgpubli, linkpubli;

    /**
     * nointernet becomes 1 only in SendPostRequest's catch block and makes its onPostExecute show
     * the error toast.
     */
    int nointernet, simenu;
    ImageView image;
    ImageButton btn1, btn2;

    ImageView imgClick, imagepubc;
    LinearLayout laysivideos;

    int ahorro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emibanner);

        // The scheme must be set before the list URL is built a few lines below and before either
        // task builds its URLs.
        this.chg = "https";

        simenu = 0;
        nointernet = 0;
        LinearLayout laybarra = (LinearLayout) findViewById(R.id.barra);
        LinearLayout layanuncio = (LinearLayout) findViewById(R.id.anuncio);

        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro = prefs.getInt("ahorro", 0);

        // If no extras arrive, numapp stays null and string concatenation puts the text "null"
        // into the emision parameter.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numapp = (String) extras.get("iduser");
        }

        idioma = getResources().getString(R.string.idioma);
        obtenir = getResources().getString(R.string.obtenerdatos);
        TextView tvideo = (TextView) findViewById(R.id.hideidioma);
        // The id value comes from the text of a hidden TextView in the layout, not from the
        // intent.
        this.id = tvideo.getText().toString();

        // Built once here and read later by getStudents in the background; it is not rebuilt if
        // numapp changes.
        url = chg + "://www.portal.example/app/rellenadatosemisionba.php?idioma="+idioma+"&emision="+numapp;

        studentslist = new ArrayList<>();

        lv = (ListView) findViewById(R.id.listatels);

        // Both connected branches do the same thing; getStudents is not started here, so with no
        // connection neither the banner nor the list is fetched, only the toast appears.
        if (checkwifi()) {
            new SendPostRequest().execute();
        } else if (checkConection()) {
            new SendPostRequest().execute();
        } else if (!checkConection()) {
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        //Float botón inicio
        floatinicio = findViewById(R.id.floatinginicio);
        floatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String correo = prefs.getString("mail", "");
                    // Goes back to MainActivity carrying the stored "mail" preference (empty
                    // string if never saved) under the "tocel" key, with request code 0.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", correo);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        floatbanner = findViewById(R.id.floatingback2);
        floatbanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                   // Returns to Programatv with the same broadcast id this screen received, so it
                   // can show the same broadcast.
                   Intent intent = new Intent(getApplicationContext(), Programatv.class);
                   intent.putExtra("iduser", numapp);
                   startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imagepubc = (ImageView) findViewById(R.id.imageViewmain);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the counted click link built from the banner reply; any exception from
                    // parsing or starting the browser is caught and only printed.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when at least one network whose type name is "MOBILE" (case-insensitive) is
     * connected; checkwifi below does the same for "WIFI".
     */
    private boolean checkConection() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo netInf : networkInfo) {
            if (netInf.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (netInf.isConnected()) {
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

    private boolean checkwifi() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for (NetworkInfo netInf : networkInfo) {
            if (netInf.getTypeName().equalsIgnoreCase("WIFI")) {
                if (netInf.isConnected()) {
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }

    /**
     * Fetches the row list from the URL built in onCreate; it is started only from
     * SendPostRequest.onPostExecute.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progress = new ProgressDialog(emibanner.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Aqui recogemos los datos desde el php de forma url
            String jsonStr = sh.makeHTTPCall(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Every object in "studentsinfo" must have all twelve keys: getString throws
                    // JSONException on a missing one, which ends the loop, while rows already
                    // added stay in studentslist.
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        foto = c.getString("foto");
                        hoy = c.getString("hoy");
                        treinta = c.getString("treinta");
                        sesenta = c.getString("sesenta");
                        noventa = c.getString("noventa");
                        siempre = c.getString("siempre");
                        hoyc = c.getString("hoyc");
                        treintac = c.getString("treintac");
                        sesentac = c.getString("sesentac");
                        noventac = c.getString("noventac");
                        siemprec = c.getString("siemprec");
                        tipo = c.getString("tipo");
                        // tmp hash map for single row
                        HashMap<String, String> imagestel = new HashMap<>();

                        // adding each child node to HashMap key => value
                        imagestel.put("foto", foto);
                        imagestel.put("hoy", hoy);
                        imagestel.put("treinta", treinta);
                        imagestel.put("sesenta", sesenta);
                        imagestel.put("noventa", noventa);
                        imagestel.put("siempre", siempre);
                        imagestel.put("hoyc", hoyc);
                        imagestel.put("treintac", treintac);
                        imagestel.put("sesentac", sesentac);
                        imagestel.put("noventac", noventac);
                        imagestel.put("siemprec", siemprec);
                        // adding row to students list
                        studentslist.add(imagestel);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // doInBackground runs off the main thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check internet connection!", Toast.LENGTH_LONG).show();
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
            // tipo holds the last parsed row's value; "62" hides the button that leads back to
            // Programatv. With no rows, tipo keeps its earlier value, null on first run.
            if("62".equals(tipo)){
                floatbanner.setVisibility(View.GONE);
            }

            // Keys and view ids pair up by position, so "foto" is written as text into
            // R.id.imagen, "hoy" into R.id.hoy, and so on; both arrays must stay the same length
            // and order.
            ListAdapter adapter = new SimpleAdapter(emibanner.this, studentslist,
                    R.layout.bucket_estaba, new String[]{"foto", "hoy", "treinta", "sesenta", "noventa", "siempre", "hoyc", "treintac", "sesentac", "noventac", "siemprec"},
                    new int[]{R.id.imagen, R.id.hoy, R.id.treinta, R.id.sesenta, R.id.noventa, R.id.siempre, R.id.hoyc, R.id.treintac, R.id.sesentac, R.id.noventac, R.id.siemprec}) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    LinearLayout laycolor = (LinearLayout) view.findViewById(R.id.layprincipal);

                    TextView quilaimagen = (TextView) view.findViewById(R.id.imagen);
                    // The image name is read back from the TextView that SimpleAdapter just filled
                    // with the row's "foto" value.
                    imagel = quilaimagen.getText().toString();
                    novacio = imagel.length();
                    if (novacio >= 1) {
                        // The ImageView is cached in the row's tag so a recycled row view skips
                        // findViewById on later calls.
                        ImageView imagenfila = (ImageView) view.getTag();
                        if (imagenfila == null) {
                            imagenfila = (ImageView) view.findViewById(R.id.foto);
                            view.setTag(imagenfila);
                        }
                        String recoge1 = chg + "://www.portal.example/img/pubhor/" + imagel + "es.jpg";
                        Picasso.get().load(recoge1).into(imagenfila);
                    }
                    return view;
                }
            };
            lv.setAdapter(adapter);
            // single list item
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    return;
                }
            });
        }
    }

    /**
     * Encodes each key and value as UTF-8 form data joined by "&", in the order the JSONObject's
     * key iterator yields them; for example idioma=es and identifica=549 give
     * "idioma=es&identifica=549". An empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {
            String key = itr.next();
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
     * POSTs the language and stored device registration id to the advertising endpoint and
     * receives a one-line "<image url> <click id>" reply.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(chg + "://www.portal.example/app/publicidad.php");

                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                // Falls back to an empty string when no registration id has been stored, and the
                // request is still sent.
                String regId =  prefs.getString("fcmRegId", "");

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", regId);
                postDataParams.put("identifica", "549");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both the connect and read waits are limited to 15 seconds; a timeout throws and
                // ends in the catch block below.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                // Reading the response code sends the request; the body is read only for HTTP 200.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // only the first line of the response is used
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    return sb.toString();
                } else {
                    // The status code is embedded in the returned text rather than signalled
                    // separately, so onPostExecute parses it like a normal reply.
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // This flag tells onPostExecute to show the error toast.
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String result) {

            // Reset here so a second run of this task does not start from the previous reply's
            // positions.
            numero = 0;
            contador = 0;

            // nointernet is set only when the POST threw. The station list is fetched either way,
            // by its own request. Even a non-200 reply like "false : 500" still goes through the
            // split below.
            if (nointernet > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // Started before the banner is parsed, so the list loads in parallel with the rest of
            // this method.
            new getStudents().execute();

            int i; //variable de recorrido.

            // the response is "<image url> <click id>": find the last blank to split it
            for (i = 0; i < result.length(); i++) {
                verifia = result.substring(i, i + 1);
                verifia = verifia.trim();
                if (verifia.isEmpty()) {
                    numero = i;
                }
                contador++;
            }
            // With no blank in the response, numero stays 0, so imgpubli is empty (no image is
            // loaded) and linkpubli is everything after the first character.
            imgpubli = result.substring(0, numero);
            imgpubli = imgpubli.replace("http://", chg + "://");

            // contador equals the response length here, so this takes the rest of the text after
            // the blank (none in an empty reply). trim below drops any trailing whitespace.
            linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";
            linkpubli = chg+"://www.portal.example/contadorclick.php?noreg="+linkpubli.trim()+ "&apareil=1";

            image = (ImageView) findViewById(R.id.imageViewmain);

            // Nothing is loaded when no blank was found or the text before it is blank, so the
            // banner view keeps whatever image it had.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }

        }
    }
}
