/*
 * Runs a sign-in screen that also shows a five-panel promo carousel and an advertisement image. On
 * creation it fetches the ad in the background through SendPostRequest, restores any saved name
 * and password from the "datos" preferences, and wires every button. Submitting posts the trimmed
 * name and password through getStudents, which stores the reply's id, tipo, exito, candado and
 * adeudo on activity fields; these are then read on the UI thread to save or clear the remembered
 * credentials and open the screen that matches tipo. The tasks share state through activity fields
 * instead of arguments, so url, datos and studentslist must be set before getStudents runs.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class login extends AppCompatActivity {

    TextView nombre;
    TextView mail;
    Button money;
    CheckBox chek;
    CheckBox chek2;
    Animation startAnimation;
    Animation finanimacion;
    Animation finanimacionr;
    /**
     * Rows parsed from the login reply, one map per entry of its "studentsinfo" array; replaced
     * with a fresh list on each submit so earlier results do not pile up.
     */
    ArrayList<HashMap<String, String>> studentslist;
    public String url;
    public String datos;
    public String id;
    public String tipo;
    public String exito;
    public String candado;
    public String adeudo;
    public String verifi;
    public String linkex;
    public String imgpubli;
    public String linkpubli;
    public String chg;
    public String telp;
    Button linkir;
    ImageView cerrar;
    ImageView image;
    ImageView imagepubc;
    RelativeLayout promos;
    LinearLayout uno;
    LinearLayout dos;
    LinearLayout tres;
    LinearLayout cuatro;
    LinearLayout cinco;
    public String idioma;
    public String nouser;
    public String quien;
    public String como;
    public String obtenir;
    public String usergu;
    private FloatingActionButton btnfloatcerrar;
    private FloatingActionButton btnfloatinicio;

    private ListView lv;

    TextView avance;
    TextView recul;

    /**
     * Scratch values for splitting the ad reply: contador ends as the reply length and numero as
     * the index of its last blank character.
     */
    public int contador;
    public int numero;


    private ProgressDialog progress;

    /**
     * Index of the promo step: 0 shows uno, 1 dos, 2 tres, 3 cuatro, 4 cinco. Written by the
     * forward and back handlers and read by both animation listeners, which decide which panel to
     * swap in from its value.
     */
    Integer tiempo;
    private String clasgui = "guiacherch";
    private ImageButton ver;
    /**
     * Password visibility flag for the ver button: 0 means masked, 1 means shown.
     */
    Integer opver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        chg = "https";
        nouser = getResources().getString(R.string.wrong);
        idioma = getResources().getString(R.string.idioma);

        // Wi-Fi is checked first, then mobile data; the toast appears only when neither reports a
        // connected network, and the ad request is sent at most once.
        if(checkwifi()== true) {
            new SendPostRequest().execute();
        } else if(checkConection()== true ){
            new SendPostRequest().execute();
        } else if(!checkConection()){
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        opver=0;
        nombre=(TextView)findViewById(R.id.nombre);
        ver=(ImageButton)findViewById(R.id.ver);
        mail=(TextView)findViewById(R.id.mail);

        chek=(CheckBox)findViewById(R.id.gardNom);
        chek2=(CheckBox)findViewById(R.id.gardPass);

        promos = (RelativeLayout)findViewById(R.id.promo);
        uno = (LinearLayout) findViewById(R.id.primero);
        dos = (LinearLayout) findViewById(R.id.segundo);
        tres = (LinearLayout) findViewById(R.id.tercero);
        cuatro = (LinearLayout) findViewById(R.id.cuarto);
        cinco = (LinearLayout) findViewById(R.id.quinto);
        tiempo=0;

        btnfloatcerrar =  (FloatingActionButton)findViewById(R.id.floatingclose);
        btnfloatinicio =  (FloatingActionButton)findViewById(R.id.floatingperirinicio);

        // Closes this activity.
        btnfloatinicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Toggles how the password field is drawn: the first click gives it the visible-password
        // input type so the text shows, the next restores the password transformation so it is
        // masked again, and opver records which state is active.
        ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(opver<1) {
                        ver.setImageResource(R.drawable.invisible);
                        opver=1;

                        mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        ver.setImageResource(R.drawable.visible);
                        opver=0;

                        mail.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Restores remembered credentials written by getStudents after a successful login; an
        // empty stored string means nothing was saved, so the field stays blank and its checkbox
        // unchecked. usergu is reused for both keys.
        SharedPreferences preferences = getSharedPreferences("datos",  Context.MODE_PRIVATE);
        usergu = preferences.getString("gpass", "");
        if(usergu.length()>0){
            mail.setText(usergu);
            chek2.setChecked(true);
        }
        usergu = preferences.getString("guser", "");
        if(usergu.length()>0){
            nombre.setText(usergu);
            chek.setChecked(true);
        }

        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.aparece);
        finanimacion = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.desaparece);
        // Loaded as a separate instance from finanimacion although it uses the same resource,
        // because each instance carries its own listener: finanimacion completes a forward step
        // and finanimacionr a backward one.
        finanimacionr = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.desaparece);

        obtenir= getResources().getString(R.string.obtenerdatos);



        linkir = (Button) findViewById(R.id.btnlink);
        linkir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    linkex= chg+"://www.portal.example/site/jadoremontreal";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkex)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        imagepubc = (ImageView) findViewById(R.id.imageViewacerca);
        // linkpubli stays null until SendPostRequest finishes; any exception from opening it,
        // including that early case, is caught and printed.
        imagepubc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Hides the promo block and every panel, and brings back the floating button that closes
        // the screen.
        btnfloatcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    promos.setVisibility(View.GONE);
                    uno.setVisibility(View.GONE);
                    dos.setVisibility(View.GONE);
                    tres.setVisibility(View.GONE);
                    cuatro.setVisibility(View.GONE);
                    cinco.setVisibility(View.GONE);
                    btnfloatinicio.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        Button ir = (Button) findViewById(R.id.enviar);
        ir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both fields are trimmed, so input made only of spaces counts as empty and
                    // moves the focus back to that field instead of sending.
                    quien=nombre.getText().toString();
                    quien=quien.trim();
                    como=mail.getText().toString();
                    como=como.trim();

                    if(quien.length()>0) {
                        if(como.length()>0) {
                            url = chg+"://www.portal.example/app/entrar.php";
                            // Builds a URL-encoded form body; for example, name "ana b" and
                            // password "x&y" give "quien=ana+b&como=x%26y". getStudents reads url
                            // and datos from these fields.
                            datos = "quien=" + URLEncoder.encode(quien, "UTF-8")
                                    + "&como=" + URLEncoder.encode(como, "UTF-8");
                            studentslist = new ArrayList<>();
                            lv = findViewById(R.id.listguia);
                            // Same connection order as in onCreate: Wi-Fi, then mobile, and a
                            // toast only when neither is connected.
                            if(checkwifi()== true) {
                                new getStudents().execute();
                            } else if(checkConection()== true ){
                                new getStudents().execute();
                            } else if(!checkConection()){
                                Toast.makeText(login.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            mail.requestFocus();
                        }
                    } else {
                        nombre.requestFocus();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        Button btm = (Button) findViewById(R.id.btnmas);
        // Opens the promo carousel at its first panel, hiding the close-screen button while the
        // carousel is open.
        btm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    btnfloatinicio.setVisibility(View.GONE);
                    promos.setVisibility(View.VISIBLE);
                    uno.setVisibility(View.VISIBLE);
                    uno.startAnimation(startAnimation);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        avance = (TextView) findViewById(R.id.adelante);
        // Moves one panel forward: it starts the fade-out on the panel at index tiempo and raises
        // tiempo at once, and the finanimacion listener then hides that panel and fades in the
        // next. For example, at 0 uno fades out, tiempo becomes 1, and on animation end dos
        // appears. The back button is made visible because a step back is now possible.
        avance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                  recul.setVisibility(View.VISIBLE);
                    if(tiempo==0) {
                        uno.startAnimation(finanimacion);
                        tiempo=1;
                    }
                    else if(tiempo==1) {
                        dos.startAnimation(finanimacion);
                        tiempo=2;
                    }
                    else if(tiempo==2) {
                        tres.startAnimation(finanimacion);
                        tiempo=3;
                    }
                    else if(tiempo==3) {
                        cuatro.startAnimation(finanimacion);
                        tiempo=4;
                    }
                    else if(tiempo==4) {
                        cinco.startAnimation(finanimacion);
                        tiempo=5;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        recul = (TextView) findViewById(R.id.atras);
        // Moves one panel back by fading out the panel currently shown; tiempo is lowered only in
        // the finanimacionr listener, once the animation has ended. At 4, cinco fades out and the
        // listener then shows cuatro and sets tiempo to 3.
        recul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                  avance.setVisibility(View.VISIBLE);
                    if(tiempo==1) {
                        dos.startAnimation(finanimacionr);
                    }
                    else if(tiempo==2) {
                        tres.startAnimation(finanimacionr);
                    }
                    else if(tiempo==3) {
                        cuatro.startAnimation(finanimacionr);
                    }
                    else if(tiempo==4) {
                       cinco.startAnimation(finanimacionr);
                    }
                    else if(tiempo==5) {
                        cinco.startAnimation(finanimacionr);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        money = (Button) findViewById(R.id.unirse);
        money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent a = new Intent(getApplicationContext(), acerca.class);
                    a.putExtra("iduser", "0");
                    startActivity(a);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Finishes a backward step: hides the panel that just faded out, shows and fades in the
        // one before it, and lowers tiempo by one. Returning to uno also hides the back button,
        // because there is no earlier panel.
        finanimacionr.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(tiempo==0) {

                }
                else if(tiempo==1) {
                    dos.setVisibility(View.GONE);
                    uno.setVisibility(View.VISIBLE);
                    uno.startAnimation(startAnimation);
                    tiempo=0;

                    recul.setVisibility(View.INVISIBLE);
                }
                else if(tiempo==2) {
                    tres.setVisibility(View.GONE);
                    dos.setVisibility(View.VISIBLE);
                    dos.startAnimation(startAnimation);

                    tiempo=1;
                }
                else if(tiempo==3) {
                    cuatro.setVisibility(View.GONE);
                    tres.setVisibility(View.VISIBLE);
                    tres.startAnimation(startAnimation);
                    tiempo=2;

                }
                else if(tiempo==4) {
                   cinco.setVisibility(View.GONE);
                    cuatro.setVisibility(View.VISIBLE);
                    cuatro.startAnimation(startAnimation);

                    tiempo=3;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Finishes a forward step; tiempo has already been raised by the forward handler, so its
        // value names the panel to bring in, and the one before it is hidden.
        finanimacion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(tiempo==0) {
                    avance.setVisibility(View.VISIBLE);
                }

                else if(tiempo==1) {
                    uno.setVisibility(View.GONE);
                    dos.setVisibility(View.VISIBLE);
                    dos.startAnimation(startAnimation);
                }
                else if(tiempo==2) {
                    dos.setVisibility(View.GONE);
                    tres.setVisibility(View.VISIBLE);
                    tres.startAnimation(startAnimation);

                }
                else if(tiempo==3) {
                    tres.setVisibility(View.GONE);
                    cuatro.setVisibility(View.VISIBLE);
                    cuatro.startAnimation(startAnimation);

                }
                else if(tiempo==4) {
                    // Reaching cinco hides the forward button, since it is the last panel.
                    cuatro.setVisibility(View.GONE);
                    cinco.setVisibility(View.VISIBLE);
                    cinco.startAnimation(startAnimation);
                    avance.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reports whether any network whose type name is "MOBILE", compared without regard to case, is
     * connected; returns false when none is.
     */
    private boolean checkConection() {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isConnected = true;
        }
        return isConnected;
    }

    /**
     * Same scan as checkConection, but for networks whose type name is "WIFI".
     */
    private boolean checkwifi() {
        boolean iswifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    iswifi = true;
        }
        return iswifi;
    }

    /**
     * Sends the login request on a background thread and handles the reply on the UI thread. It
     * reads url and datos set by the submit button, fills studentslist, and leaves the last parsed
     * entry's values in the activity fields id, tipo, exito, candado and adeudo.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal progress dialog that cannot be cancelled blocks further input until
            // onPostExecute dismisses it.
            progress = new ProgressDialog(login.this);
            progress.setMessage(obtenir);
            progress.setCancelable(false);
            progress.show();
            // Cleared before every request so that a failed or unparsable reply leaves exito null
            // and onPostExecute matches none of its outcome branches, instead of acting on an
            // earlier login's result.
            exito = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // The reply is expected to be a JSON object holding a "studentsinfo" array; a null
            // reply takes the else branch below.
            String jsonStr = sh.makeHTTPCall(url, datos);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    // Each entry overwrites the shared fields, so with several entries the fields
                    // end up holding the last one. A missing key throws JSONException, which stops
                    // the loop and shows the parsing error.
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject std = students.getJSONObject(i);
                        id = std.getString("id");
                        tipo = std.getString("tipo");
                        exito= std.getString("exito");
                        candado=std.getString("candado");
                        adeudo=std.getString("adeudos");

                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", id);
                        student.put("tipo", tipo);
                        student.put("exito", exito);
                        student.put("candado", candado);
                        student.put("adeudo", adeudo);

                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts must be shown on the UI thread, and doInBackground runs off it, so
                    // the message is posted through runOnUiThread.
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
            // exito selects the outcome: "-1" and "0" only show a message, "1" means success, and
            // null or any other value does nothing here except the list setup below.
            if ("-1".equals(exito)) {
                Toast.makeText(getApplicationContext(),
                        "No existe usuario " ,
                           Toast.LENGTH_LONG)
                        .show();
            } else if ("0".equals(exito)) {
                Toast.makeText(getApplicationContext(),
                        " " + nouser,
                        Toast.LENGTH_LONG)
                        .show();
            }else if ("1".equals(exito)) {

                // Each checkbox decides whether its value is stored or replaced with an empty
                // string; onCreate treats an empty value as nothing saved, so unchecking a box
                // clears the remembered entry on the next successful login.
                if(chek.isChecked()==true){
                    android.content.SharedPreferences.Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();
                    editor.putString("guser", quien);
                    editor.commit();
                }else{
                    android.content.SharedPreferences.Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();
                    editor.putString("guser", "");
                    editor.commit();
                }
                if(chek2.isChecked()==true){
                    android.content.SharedPreferences.Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();
                    editor.putString("gpass", como);
                    editor.commit();
                }else{
                    android.content.SharedPreferences.Editor editor = getSharedPreferences("datos", Context.MODE_PRIVATE).edit();
                    editor.putString("gpass", "");
                    editor.commit();
                }

                // tipo picks the destination. "0", "2" and "50" open in-app screens with the user
                // id, "1" also passes candado and adeudo, and "60", "61" and "62" open an external
                // app; any other value opens nothing.
                if(tipo.equals("0")){
                    Intent a = new Intent(getApplicationContext(), Master.class);
                    a.putExtra("iduser", id );
                    startActivity(a);
                } else if(tipo.equals("1")) {
                    Intent a = new Intent(getApplicationContext(), vendedor.class);
                    a.putExtra("iduser", id);
                    a.putExtra("candado", candado);
                    a.putExtra("adeudo", adeudo);
                    startActivity(a);
                } else if(tipo.equals("2")) {
                    Intent a = new Intent(getApplicationContext(), cliente.class);
                    a.putExtra("iduser", id );
                    a.putExtra("master", 0 );
                    startActivity(a);
                } else if(tipo.equals("50")) {
                    Intent a = new Intent(getApplicationContext(), artistaset.class);
                    a.putExtra("iduser", id );
                    a.putExtra("master", 0 );
                    startActivity(a);
                } else if(tipo.equals("60")) {
                    // Tries to launch the external app by package name; if no activity handles the
                    // intent, it opens the app's store page instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.genteags.tvmontreal");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.genteags.tvmontreal")));
                    }
                } else if(tipo.equals("61")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.genteags.tvmontreal");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.genteags.tvmontreal")));
                    }
                } else if(tipo.equals("62")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setPackage("com.genteags.tvmontreal");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.genteags.tvmontreal")));
                    }
                }
            }
            super.onPostExecute(result);
            if (progress.isShowing())
                progress.dismiss();
            // Binds each row's "tipo" and "id" to the ruta and horag views of the row layout.
            SimpleAdapter adapter = new SimpleAdapter(
                    login.this,
                    studentslist,
                    R.layout.bucketguiach,
                    new String[]{"tipo", "id"},
                    new int[]{R.id.ruta, R.id.horag}){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    if(exito == "-1") {
                        Toast.makeText(getApplicationContext(),
                                "No existe usuario " ,
                                Toast.LENGTH_LONG)
                                .show();
                    } else if(exito == "0") {
                        Toast.makeText(getApplicationContext(),
                                " " + nouser,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    return view;
                }
            };
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
        }
    }

    /**
     * Fetches the advertisement shown in imageViewacerca. doInBackground posts the language, the
     * stored "fcmRegId" value and fixed fields, and returns the reply's first line or an error
     * text; onPostExecute splits that text into an image address and an ad id.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {
            try {
                URL url = new URL(chg+"://www.portal.example/app/publicidad.php");
                SharedPreferences preferences = getSharedPreferences("datos",  Context.MODE_PRIVATE);
                String apareil = preferences.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", getResources().getString(R.string.idioma));
                postDataParams.put("email", "");
                postDataParams.put("apa", apareil);
                postDataParams.put("identifica", "522");
                // Both the connect and read timeouts are 15 seconds, so a stalled server ends in
                // the catch block with an exception text rather than blocking the task without
                // limit.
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

                // Only HTTP 200 counts as a reply; any other status returns "false : " followed by
                // the code, for example "false : 404".
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer builder = new StringBuffer("");
                    // Only the first line of the body is read; any further lines are ignored.
                    String s = in.readLine();
                    if (s != null) {
                        builder.append(s);
                    }
                    in.close();
                    return builder.toString();
                } else {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // Every path returns a non-null string, so onPostExecute can call result.length()
                // without a null check.
                return new String("Exception: " + e.getMessage());
            }
        }

        // The reply holds the image URL and the ad id, split at the last blank character
        @Override
        public void onPostExecute(String result) {
            // Both counters are reset here because they are activity fields that keep their values
            // between calls.
            numero=0;
            contador=0;

            for(int x=0; x<result.length(); x++ ) {
                verifi=result.substring(x, x+1);
                verifi=verifi.trim();
                if(verifi.isEmpty()){
                    numero=x;
                }
                contador=contador+1;
            }

            imgpubli=result.substring(0, numero);
            imgpubli = imgpubli.replace("http://", chg + "://");
            // Takes the text after the last blank, "17" in the example; an empty reply gives
            // numero equal to contador, both 0, and an empty id.
            linkpubli = numero < contador ? result.substring(numero+1, contador) : "";
            // The click-through link always points at the click counter and carries the ad id,
            // even when that id is empty.
            linkpubli = chg+"://www.portal.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            image = (ImageView) findViewById(R.id.imageViewacerca);
            // Picasso is asked to load only when an image address was found; otherwise the view
            // keeps what it had.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }

    /**
     * Joins every key of params as URL-encoded key=value pairs separated by "&", in the order the
     * key iterator yields them. For example, keys idioma "fr" and email "" give
     * "idioma=fr&email=", and an empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            // The first flag keeps a "&" from being placed before the first pair.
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
