/*
 * Shows a list of staff members fetched from a server as JSON, with a clickable advertising banner
 * above it. When the activity is created, it shows a toast, reads an id from the intent and builds
 * the list URL. If Wi-Fi or mobile data is connected, it starts SendPostRequest to fetch the
 * banner. That task's onPostExecute then starts getStudents, which fills studentslist in the
 * background and binds it to the ListView, with Picasso loading each row's image. The tasks share
 * state through activity fields: url, studentslist, nointernet, numero, contador and linkpubli.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class staff  extends AppCompatActivity {
    public String idioma;
    private ListView lv;
    private String obtenir;
    private FloatingActionButton btnfloatinicio;
    private FloatingActionButton btnfloatregresar;
    /**
     * Log tag used by getStudents for its response and error messages.
     */
    private String clasgui = "puntos";
    private ProgressDialog progress;
    public String lat;
    public String lon;
    public String glat;
    public String glon;
    /**
     * Set to 1 by the catch in SendPostRequest.doInBackground and read in its onPostExecute. Only
     * onCreate resets it to 0.
     */
    public int nointernet;
    public int novacio;
    int simenu;
    public int numero;
    public int contador;
    public String url;
    public  String idg;

    int idrecu;

    public String imagel;
    public  String verifi;
    /**
     * One map per staff row, with keys id, img, nombre and cargo that match the adapter's "from"
     * array. Rows are appended and the list is never cleared.
     */
    ArrayList<HashMap<String, String>> studentslist;
    int ahorro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);
        nointernet = 0;
        simenu = 0;
        LinearLayout siragregar = (LinearLayout) findViewById(R.id.barra);
        LinearLayout siragregaban = (LinearLayout) findViewById(R.id.anuncio);
        btnfloatinicio = (FloatingActionButton) findViewById(R.id.floatingperirinicio);
        btnfloatregresar = (FloatingActionButton) findViewById(R.id.floatingActionregresafi);
        LayoutInflater inflater = getLayoutInflater();
        // Custom layout for the toast
        View toastLayout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup)findViewById(R.id.custom_toast_layout));
        TextView toastTextView = (TextView) toastLayout.findViewById(R.id.toastTextView);
        toastTextView.setText(getResources().getString(R.string.selectcatp));
        Toast toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The "newid" extra must hold an Integer. With no extras, idrecu stays 0 and the query
            // string gets quien=0.
            idrecu = (int) extras.get("newid");
        }

        // getStudents reads this field rather than taking a parameter, so it must be set before
        // the tasks are started below.
        url = "http://www.festival-app.example/app/rellenastaff.php?idioma="+idioma+"&quien="+idrecu;
        ahorro = getSharedPreferences("datos", MODE_PRIVATE).getInt("ahorro", 0);
        this.studentslist = new ArrayList();
        this.lv = (ListView) findViewById(R.id.listpuntos);
        // Wi-Fi is checked first, then mobile data, and both start the same task. The final
        // condition is true whenever it is reached, so with neither network connected only the
        // error toast shows and nothing is fetched.
        if (checkwifi()) {
            new SendPostRequest().execute();
        } else if (checkConection()) {
            new SendPostRequest().execute();
        } else if (!checkConection()) {
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }
        imagepubc = (ImageView) findViewById(R.id.imageViewgp);
        // linkpubli is assigned only in SendPostRequest.onPostExecute, so the banner target
        // depends on that task having finished. Any exception from parsing or launching is printed
        // and ignored.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnfloatregresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Passes the stored mail preference to MainActivity under "tocel". If it was never saved,
        // an empty string is passed.
        btnfloatinicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    String correo =   getSharedPreferences("datos", MODE_PRIVATE).getString("mail", "");
                    Intent i = new Intent(getApplicationContext(),MainActivity.class);
                    i.putExtra("tocel",correo);
                    startActivityForResult(i, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Scans every network and returns true if any network typed MOBILE is connected. There is no
     * early exit, so all entries are examined.
     */
    private boolean checkConection() {
        boolean redDisponible = false;
        NetworkInfo[] redes = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (NetworkInfo tipo : redes) {
            if (tipo.getTypeName().equalsIgnoreCase("MOBILE") && tipo.isConnected()) {
                redDisponible = true;
            }
        }
        return redDisponible;

    }
    /**
     * Same scan as checkConection, but for networks typed WIFI.
     */
    private boolean checkwifi() {
        boolean redDisponible = false;
        NetworkInfo[] redes = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        for (NetworkInfo tipo : redes) {
            if (tipo.getTypeName().equalsIgnoreCase("WIFI") && tipo.isConnected()) {
                redDisponible = true;
            }
        }
        return redDisponible;

    }
    public class getStudents extends AsyncTask<Void, Void, Void> {
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so it stays up until onPostExecute dismisses it.
            progress = new ProgressDialog(staff.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }

        
        public Void doInBackground(Void... arg0) {

            // A null response skips parsing and takes the else branch below.
            String jsonStr = new HTTP_Handler().makeHTTPCall(url);
            Log.e(clasgui, "Response from URL: " + jsonStr);
            if (jsonStr != null) {
                try {
                    // Expects a top-level object holding a "studentsinfo" array. A missing key in
                    // any element throws JSONException and ends the loop, and rows added before
                    // that stay in the list.
                    JSONArray studentsarray = new JSONObject(jsonStr).getJSONArray("studentsinfo");
                    for (int i = 0; i < studentsarray.length(); i++) {
                        JSONObject c = studentsarray.getJSONObject(i);
                        String id = c.getString("id");
                        // Only the file name comes from the server. For example, "a.jpg" becomes
                        // the team image base path followed by "a.jpg".
                        String img = "http://images.festival-app.example/images-event/team/" + c.getString("img");
                        String  nombre  = c.getString("nombre");
                        String  cargo  = c.getString("cargo");
                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", id);
                        student.put("img", img);
                        student.put("nombre", nombre);
                        student.put("cargo", cargo);
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, which doInBackground is not on, hence
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check internet connection!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progress.isShowing()) {
                progress.dismiss();
            }
            // Binds by position: nombre to nombrep, id to idp, img to nomimg and cargo to
            // cargostaff. getView then reads the image URL back from the nomimg text and loads it
            // into imgcat only when it is non-empty. The view tag caches the imgcat lookup for
            // recycled rows.
            SimpleAdapter adapter = new SimpleAdapter(staff.this, studentslist, R.layout.bucketstaff, new String[]{"nombre", "id", "img","cargo"}, new int[]{R.id.nombrep, R.id.idp, R.id.nomimg,R.id.cargostaff}) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView enllas = (TextView) view.findViewById(R.id.nomimg);
                    imagel = enllas.getText().toString();
                    novacio = imagel.length();
                    if (novacio >= 1) {
                        ImageView img = (ImageView) view.getTag();
                        if (img == null) {
                            img = (ImageView) view.findViewById(R.id.imgcat);
                            view.setTag(img);
                        }
                        Picasso.get().load(imagel).into(img);
                    }
                    return view;
                }
            };
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getChildAt counts only visible children, so the offset is subtracted. For
                    // example, position 12 with first visible 10 gives child index 2. The id text
                    // is passed on as a String extra.
                    TextView stuid = (TextView) parent.getChildAt(position - ((ListView) parent).getFirstVisiblePosition()).findViewById(R.id.idp);
                    String lista = stuid.getText().toString();
                    Intent in = new Intent(getApplicationContext(), participante.class);
                    in.putExtra("newid", lista);
                    startActivity(in);
                }
            });
        }
    }
    public String imgpubli;
    public String linkpubli;
    ImageButton btn1;
    ImageButton btn2;
    Button cherch;
    ImageView image;
    ImageView imagepubc;
    /**
     * Posts idioma, an empty email and identifica as form data to the banner endpoint. It is
     * executed with no arguments, and arg0 is unused.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        protected void onPreExecute() {
        }
        protected String doInBackground(String... arg0) {
            try {
                String cadena = getResources().getString(R.string.idioma);
                URL url = new URL("http://www.festival-app.example/app/publicidad.php");
                //Crea un objeto del tipo JSONObject
                JSONObject postDataParams = new JSONObject();

                postDataParams.put("idioma", cadena);
                postDataParams.put("email", "");
                postDataParams.put("identifica", "564");
                Log.e("params", postDataParams.toString());
                //Crea un objeto del tipo HttpURLConnection para poder realizar la conexion al servidor
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A connect or read timeout of 15 s throws, lands in the catch below and sets
                // nointernet.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        //getPostDataString convierte el objeto JSON en los
                        //datos a enviar
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    //Si se hizo conexion y el servidor devolvio un mensaje
                    String line = "";
                    // The break stops after the first line, so any further lines of the body are
                    // ignored.
                    while ((line = in.readLine()) != null) {

                        sb.append(line);
                        // Solo se lee la primera linea
                        break;
                    }
                    in.close();

                    return sb.toString();
                } else {
                    // A non-200 reply yields text such as "false : 404", which onPostExecute still
                    // parses as a banner string.
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // Written on the background thread and read later in onPostExecute on the UI
                // thread.
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        public void onPostExecute(String result) {
            numero = 0;
            contador = 0;
            // Even after a failure, the list fetch below still starts.
            if (nointernet>0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // Chained here so the list loads only after the banner request has finished, whether
            // or not it succeeded.
            new getStudents().execute();

            // The response is "<image url> <link id>"; find the last whitespace
            for (int c=0;c<result.length();c++) {
                verifi = result.substring(c, c+1);
                verifi = verifi.trim();
                if (verifi.isEmpty() ) { numero = c;} contador ++;

                }
            imgpubli = result.substring(0,numero);
            linkpubli = numero < contador ? result.substring(numero+1,contador) : "";
            // The parsed id goes into the click-counter URL as noreg, with apareil fixed at 1.
            linkpubli = "http://www.festival-app.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image = (ImageView) findViewById(R.id.imageViewgp);
            if (!imgpubli.trim().isEmpty()) {
                // fit() makes Picasso wait until the ImageView has been measured, then scale and
                // crop the image to fill it.
                Picasso.get().load(imgpubli).fit().centerCrop().into(image);
            }
        }
    }
    /**
     * Builds a form-encoded body: each key and value is URL-encoded as UTF-8 and the pairs are
     * joined with "&". For example, idioma "fr" and an empty email give "idioma=fr&email=". An
     * object with no keys gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            // The flag keeps a "&" from being put before the first pair.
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
}
