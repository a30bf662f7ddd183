/*
 * Loads one workshop record from a server, using the id passed in the "newid" intent extra, and
 * shows its title, description, speaker, position, date, visit count, star rating, up to six tags
 * and image. It also shows a promotional image and lets a signed-in user send a star rating.
 * onCreate computes a daily SHA-512 token with transformers, builds the details URL, and checks
 * connectivity. It then starts SendPostRequest, whose onPostExecute launches getStudents to fetch
 * and display the record. SendPostvoto posts the chosen rating and shows the server's reply on the
 * rating bar. The tasks exchange data only through the activity's fields, so getStudents must
 * finish before a vote carries the record's idusuario.
 */
package plus.genteags.com.jadoremontreal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class restaller extends AppCompatActivity {
    ImageButton btn1, btn2;
    Button tag1, tag2, tag3, tag4, tag5, tag6, cherch, btnsend, btncancel;
    TextView nombre, descrip, ponente, puesto, visitas, fecha;
    ImageView imaget, imagepubc, image;
    ArrayList<HashMap<String, String>> studentslist;
    int simenu, ahorro;
    Animation animTranslate, animTranslateout;
    /**
     * getStudents writes these strings on a background thread, and its onPostExecute reads them on
     * the UI thread. sb holds the 128-character hex digest from transformers and is sent as the
     * verify value in both the details URL and the vote POST.
     */
    private String t1, t2, t3, t4, t5, t6, img, titulo, descripcion, ponenter, puestor, fechar, txtvisitas, usuarioadds, sb;
    private ListView lv;
    // URL to get the workshop JSON
    public String url;
    /**
     * numeroid is null when the activity starts without extras. The string concatenation in
     * onCreate then puts the text "null" into the taller parameter.
     */
    public String numeroid, idioma;
    private String idusuario, imagent, obtenir;
    private String clasgui = "puntos";
    private ProgressDialog progress;
    private String txtemp;
    private RatingBar ratingbtn, ratingvotat;
    private RelativeLayout laycalifica;
    /**
     * suvoto holds three values in turn: the server's value from getStudents, then the star count
     * picked in the rating panel, then the number the vote request returns.
     */
    public int sivoto, suvoto, rating;
    private Float getrating;
    /**
     * nointernet is set to 1 only when SendPostRequest's background work throws, and only onCreate
     * sets it back to 0. numero and contador are scratch indexes for splitting the promotional
     * response.
     */
    public int nointernet, numero, contador, novacio;
    /**
     * imgpubli and linkpubli are null until SendPostRequest has parsed a response, so a tap on the
     * promotional image before then reaches the catch block in its listener.
     */
    public String token, usuario, m666, verifi, imgpubli, linkpubli;
    public String glat, glon, idg, imagel, lat, lon, stringt1;

    private FloatingActionButton btnfloatinicio, floatingusuario, floatingajustes, floatingRegresa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaller);
        laycalifica = (RelativeLayout) findViewById(R.id.laycalifica);
        ratingbtn = (RatingBar) findViewById(R.id.ratingBar);
        ratingvotat = (RatingBar) findViewById(R.id.ratingBar2);
        descrip = (TextView) findViewById(R.id.textView123);
        nombre = (TextView) findViewById(R.id.nombrep);
        ponente = (TextView) findViewById(R.id.ponente);
        puesto = (TextView) findViewById(R.id.puesto);
        fecha = (TextView) findViewById(R.id.fecha);
        visitas = (TextView) findViewById(R.id.textView124);
        imaget = (ImageView) findViewById(R.id.imgcat);
        tag1 = (Button) findViewById(R.id.btag1);
        tag2 = (Button) findViewById(R.id.btag2);
        tag3 = (Button) findViewById(R.id.btag3);
        tag4 = (Button) findViewById(R.id.btag4);
        tag5 = (Button) findViewById(R.id.btag5);
        tag6 = (Button) findViewById(R.id.btag6);
        // The string is read here on the UI thread because getStudents shows it in its progress
        // dialog.
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);
        nointernet = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numeroid = (String) extras.get("newid");
        }
        // Under "datos", "mail" becomes token and "qui" becomes usuario; an empty usuario counts
        // as signed out for the rating row. "666" becomes m666, which is sent as the send
        // parameter.
        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        ahorro = prefs.getInt("ahorro", 0);
        token = prefs.getString("mail", "");
        usuario = prefs.getString("qui", "");
        m666 = prefs.getString("666", "");
        // transformers must run before the next line, because the URL embeds sb. If SHA-512 is
        // unavailable, sb stays null and the URL carries "null" as verify.
        transformers();
        // The URL is built once here, and getStudents reads this field later. Changes to numeroid
        // or sb after this line do not reach the details request.
        url = "http://www.appsite.example/app/rellenatallerid.php?idioma=" + idioma + "&taller=" + numeroid + "&verify=" + sb + "&send=" + m666;
        animTranslate = AnimationUtils.loadAnimation(this, R.anim.translate); //Animacion
        animTranslateout = AnimationUtils.loadAnimation(this, R.anim.translateout); //Animacion out
        simenu = 0;
        final LinearLayout listas = (LinearLayout) findViewById(R.id.barra);
        final LinearLayout anuncio = (LinearLayout) findViewById(R.id.anuncio);
        final LinearLayout menulat = (LinearLayout) findViewById(R.id.menu);
        LinearLayout linear1 = (LinearLayout) findViewById(R.id.linearrating);
        btnfloatinicio = (FloatingActionButton) findViewById(R.id.floatingperirinicio);
        floatingajustes = (FloatingActionButton) findViewById(R.id.floatingActionButton12);
        floatingusuario = (FloatingActionButton) findViewById(R.id.floatingmnuusuario);
        floatingRegresa = (FloatingActionButton) findViewById(R.id.floatingActionregresa);
        // Tapping the rating row opens the rating panel for a signed-in user. When usuario is
        // empty, it asks whether to open usuariosmas instead.
        linear1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View thisView) {
                try {
                    if (usuario.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(restaller.this);
                        builder.setMessage(getResources().getString(R.string.podervotar))
                                .setTitle("J'adore Montréal")
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.siborrar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent irs = new Intent(getApplicationContext(), usuariosmas.class);
                                                startActivityForResult(irs, 0);
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.noborrar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        laycalifica.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        ratingbtn = (RatingBar) findViewById(R.id.ratingBar);
        ratingvotat = (RatingBar) findViewById(R.id.ratingBar2);
        btncancel = (Button) findViewById(R.id.buttoncancela);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    laycalifica.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        btnsend = (Button) findViewById(R.id.buttoncalifica);
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getRating returns a float that is boxed into getrating, and intValue
                    // truncates it: 3.5 stars become 3.
                    getrating = ratingvotat.getRating();
                    suvoto = getrating.intValue();
                    // The task reads suvoto, numeroid, sb and idusuario from fields. idusuario is
                    // set only after getStudents has parsed a record, so a vote sent earlier
                    // carries null as mail.
                    new SendPostvoto().execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Button para ajustes o configuracines
        btn1 = (ImageButton) findViewById(R.id.imageButton4);
        // The custom toast view is inflated into the custom_toast_layout root and shown once on
        // every onCreate, whatever the network state.
        LayoutInflater inflater = getLayoutInflater();
        View layout2 = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
        TextView text2 = (TextView) layout2.findViewById(R.id.toastTextView);
        text2.setText(getResources().getString(R.string.selectcatp)); //TEXT TOAST
        Toast toast2 = new Toast(getApplicationContext());
        toast2.setDuration(Toast.LENGTH_SHORT);
        toast2.setView(layout2);
        toast2.show();
        // cargar LISTVIEW
        studentslist = new ArrayList();

        lv = (ListView) findViewById(R.id.listpuntos);
        // Calling async task to get json
        if (checkwifi()) {
            new SendPostRequest().execute();
        } else if (checkConection()) {
            new SendPostRequest().execute();
        } else if (!checkConection()) {
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }
        // PUBLICIDAD ANUNCIO
        imagepubc = (ImageView) findViewById(R.id.imageViewgp);  //ICONO ANUNCIO
        imagepubc.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(linkpubli));
                    startActivity(viewIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        floatingRegresa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View thisView) {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // MainActivity receives the saved "mail" value in the "tocel" extra, re-read from
        // preferences at tap time rather than taken from token.
        btnfloatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String restoredText = prefs.getString("mail", "");
                    Intent irs = new Intent(getApplicationContext(), MainActivity.class);
                    irs.putExtra("tocel", restoredText);
                    startActivityForResult(irs, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The side menu is hidden before usuariosmas opens, so it is closed if the user comes back
        // to this screen.
        floatingusuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    menulat.setVisibility(View.GONE);
                    Intent irs = new Intent(getApplicationContext(), usuariosmas.class);
                    startActivityForResult(irs, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // btn1 and floatingajustes run the same toggle: the matching animation starts, then the
        // visibility flips. Either button opens or closes the same menu.
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (menulat.getVisibility() == View.VISIBLE) {
                        menulat.startAnimation(animTranslateout); //ANIMATION OUT
                        menulat.setVisibility(View.GONE);
                    } else {
                        menulat.startAnimation(animTranslate); //ANIMATION IN
                        menulat.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        floatingajustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (menulat.getVisibility() == View.VISIBLE) {
                        menulat.startAnimation(animTranslateout); //ANIMATION OUT
                        menulat.setVisibility(View.GONE);
                    } else {
                        menulat.startAnimation(animTranslate); //ANIMATION IN
                        menulat.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when any network whose type name equals "MOBILE", ignoring case, is connected.
     * Other types and disconnected entries leave the result false.
     */
    private boolean checkConection() {
        boolean mobile = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
        for (NetworkInfo netInf : netInfo) {
            if (netInf.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInf.isConnected())
                    mobile = true;
        }
        return mobile;
    }

    /**
     * Works like checkConection but matches the type name "WIFI". onCreate checks it first, so a
     * connected Wi-Fi network wins over mobile data.
     */
    private boolean checkwifi() {
        boolean wifi = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
        for (NetworkInfo netInf : netInfo) {

            if (netInf.getTypeName().equalsIgnoreCase("WIFI")) {

                if (netInf.isConnected()) {

                    wifi = true;

                }

            }

        }
        return wifi;
    }

    /**
     * Fetches the promotional image and its id, then in onPostExecute starts getStudents. The
     * workshop details are therefore requested only after this request ends without an exception.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        protected void onPreExecute(){}

        protected String doInBackground(String... arg0) {
            try {
                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL("http://www.appsite.example/app/publicidad.php"); // here is your URL path
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                String fcmRegId = prefs.getString("fcmRegId", "");
                // The email parameter is always sent as an empty string; the saved user is not
                // included in this request.
                String qui = "";

                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", qui);
                postDataParams.put("apa", fcmRegId);
                postDataParams.put("identifica", "559");
                Log.e("params", postDataParams.toString());

                // The body is form-encoded by getPostDataString and written before
                // getResponseCode, because the response code can only be read after the output
                // stream is closed.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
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

                int responseCode = conn.getResponseCode();

                // HttpsURLConnection.HTTP_OK is the constant inherited from HttpURLConnection,
                // 200, so the comparison also works for plain HTTP connections.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // The break keeps only the first line of the body, which is the single-line
                    // form the parser in onPostExecute expects.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // Only this path sets nointernet. A non-200 reply returns "false : <code>" and
                // leaves it at 0, so the details are still loaded.
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        public void onPostExecute(String result) {
            // numero and contador are reset because they are fields shared across calls.
            numero = 0;
            contador = 0;
            if (nointernet > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            } else {
                // Calling async task to get json
                new getStudents().execute();
            }
            // A failed request answers "false : <code>" or "Exception: ..."; it holds no ad
            if (nointernet > 0 || result.startsWith("false : ")) {
                return;
            }
            // The response is "<image url> <ad id>"; find the separating blank
            int i = 0;
            // Each character is trimmed on its own, so whitespace or a control character trims to
            // empty, and numero ends at the last such index. contador ends equal to
            // result.length(). For "a.jpg 42", numero is 5 and contador is 8.
            while (i < result.length()) {
                verifi = result.substring(i, i + 1);
                verifi = verifi.trim();
                if (verifi.isEmpty()) {
                    numero = i;
                }
                contador++;
                i++;
            }

            // With numero 5 on "a.jpg 42", imgpubli is "a.jpg". If no blank exists, numero stays
            // 0, imgpubli is empty, and no image is loaded.
            imgpubli = result.substring(0, numero);
            // The guard keeps substring from running past the end when the blank is the last
            // character or the result is empty. For "a.jpg 42" it yields "42". With no blank it
            // yields everything after the first character.
            linkpubli = numero < contador ? result.substring((numero + 1), contador) : "";
            // The id is trimmed before it goes into the click-counter URL that the image's
            // listener opens; an empty id still produces a URL with an empty noreg.
            linkpubli = "http://www.appsite.example/contadorclick.php?noreg=" + linkpubli.trim() + "&apareil=1";
            image = (ImageView) findViewById(R.id.imageViewgp);
            // Picasso fits and center-crops the image to the view's size, so fit() needs the view
            // to have been laid out or to get laid out later.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).fit().centerCrop().into(image);
            }
        }
    }

    /**
     * Builds an x-www-form-urlencoded body by joining key=value pairs with "&" in the order the
     * JSONObject's key iterator yields them. Keys and values are encoded as UTF-8 by URLEncoder,
     * which turns a space into "+". For example, {"mail":"a b","nvovoto":3} gives
     * "mail=a+b&nvovoto=3". SendPostvoto uses this one.
     */
    public String getPostString(JSONObject params) throws Exception {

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
     * Produces the same encoding as getPostString, and SendPostRequest uses this one. An empty
     * JSONObject yields an empty string.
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
     * Hashes today's date in the device's default time zone, as yyyy-MM-dd, with SHA-512. The
     * token therefore changes when the local date changes.
     */
    private void transformers() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        usuarioadds = sdf.format(date);

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(usuarioadds.getBytes());
            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 to the unsigned byte always gives three hex digits, and
                // substring(1) drops the leading 1 to keep a zero-padded pair. For example, 0x0A
                // becomes 266, "10a" and then "0a"; -1 becomes 511, "1ff" and then "ff". The 64
                // bytes give 128 characters.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            this.sb = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progress = new ProgressDialog(restaller.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);
            Log.e(clasgui, "Response from URL: " + jsonStr);
            // A null response skips parsing, and the fields keep their previous values, null on
            // the first load.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    // looping through All Students
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        String id = c.getString("id");
                        img = "http://www.appsite.example/imgtalleres/" + c.getString("img");
                        titulo = c.getString("titulo");
                        descripcion = c.getString("descripcion");
                        ponenter = c.getString("ponente");
                        puestor = c.getString("puesto");
                        fechar = c.getString("fecha");
                        txtvisitas = c.getString("visitas");
                        // These three values arrive as strings and are converted to ints here.
                        // rating later drives the displayed star count.
                        rating = Integer.parseInt(c.getString("rating"));
                        sivoto = Integer.parseInt(c.getString("sivoto"));
                        suvoto = Integer.parseInt(c.getString("suvoto"));
                        t1 = c.getString("t1");
                        t2 = c.getString("t2");
                        t3 = c.getString("t3");
                        t4 = c.getString("t4");
                        t5 = c.getString("t5");
                        t6 = c.getString("t6");
                        imagent = c.getString("img");
                        idusuario = c.getString("idusuario");
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Parse errors are reported through runOnUiThread so that the Toast is created
                    // on the UI thread rather than the background thread.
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
            // Dismiss the progress dialog
            if (progress.isShowing()) {
                progress.dismiss();
                ratingbtn.setRating(rating);
                nombre.setText(titulo);
                descrip.setText(descripcion);
                ponente.setText(ponenter);
                puesto.setText(puestor);
                fecha.setText(fechar);
                // A missing or empty tag hides its button with GONE, so the remaining tags close
                // up. Otherwise the button's text is the tag.
                if (t1 == null || t1.equals("")) {
                    tag1.setVisibility(View.GONE);
                } else {
                    tag1.setText(t1);
                }
                if (t2 == null || t2.equals("")) {
                    tag2.setVisibility(View.GONE);
                } else {
                    tag2.setText(t2);
                }
                if (t3 == null || t3.equals("")) {
                    tag3.setVisibility(View.GONE);
                } else {
                    tag3.setText(t3);
                }
                if (t4 == null || t4.equals("")) {
                    tag4.setVisibility(View.GONE);
                } else {
                    tag4.setText(t4);
                }
                if (t5 == null || t5.equals("")) {
                    tag5.setVisibility(View.GONE);
                } else {
                    tag5.setText(t5);
                }
                if (t6 == null || t6.equals("")) {
                    tag6.setVisibility(View.GONE);
                } else {
                    tag6.setText(t6);
                }
                // The count is appended to the label's current text, for example "Visits" plus "
                // 12" gives "Visits 12". A second run would append again.
                txtemp = visitas.getText().toString();
                visitas.setText(txtemp + " " + txtvisitas);
                // The check uses the raw file name, not the prefixed img URL, which is never
                // empty. An empty or missing name leaves imaget untouched.
                novacio = imagent == null ? 0 : imagent.length();
                if (novacio >= 1) {
                    Log.e("imagen", Integer.toString(novacio));
                    Picasso.get().load(img).into(imaget);
                }
            }
        }
    }

    // Envía la calificación del usuario
    private class SendPostvoto extends AsyncTask<String, Void, String> {

        /**
         * Sends the chosen star count for the workshop and, on a numeric reply, shows that number
         * on the rating bar and closes the panel.
         */
        protected void onPreExecute(){}

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL("http://www.appsite.example/app/calificata.php"); // here is your URL path
                JSONObject postDataParams = new JSONObject();

                // The mail parameter carries idusuario from the fetched workshop record, not the
                // signed-in user's saved mail.
                postDataParams.put("mail", idusuario);
                postDataParams.put("verify", sb);
                postDataParams.put("idart", numeroid);
                // nvovoto is the truncated star count taken from ratingvotat when the send button
                // was tapped.
                postDataParams.put("nvovoto", suvoto);
                Log.e("params", postDataParams.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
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

        public void onPostExecute(String result) {
            if (result.equals("") || result == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The reply must be a plain integer. "false : 500", "Exception: ..." or any
                    // other text fails to parse, shows the error toast, and leaves the panel open.
                    suvoto = Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                    return;
                }
                // The bar shows the number the server returned, which may differ from the stars
                // the user picked.
                ratingbtn.setRating(suvoto);
                laycalifica.setVisibility(View.GONE);
            }
        }
    }

}
