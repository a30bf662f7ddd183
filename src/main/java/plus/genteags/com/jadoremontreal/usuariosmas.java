/*
 * Runs the account screen: four stacked panels for signing in, signing up, sending a
 * password-reset mail and showing the signed-in user, with one panel visible at a time. Text
 * watchers check each form and enable its button. The buttons start AsyncTask subclasses that POST
 * form-encoded fields over https and read one reply line. Each task's onPostExecute turns that
 * reply into a toast, a field error or a panel switch. Panel switches go through the shared tiempo
 * field and the fade-out listener, and the SharedPreferences file "datos" keeps the signed-in
 * state between launches.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by the UI thread and the background tasks below. Several of them, such as
 * maillos, usuarioadds and nointernet, are written inside doInBackground and read later on the UI
 * thread.
 */
public class usuariosmas extends AppCompatActivity {
    /**
     * finanimacion is the fade-out played on the panel being left, and its listener in onCreate
     * swaps panels when it ends. finanimacionr is loaded from the same resource.
     */
    Animation finanimacion, finanimacionr;
    public LinearLayout primero, segundo, tercero, cuarto;
    public String mailya, dejamem;
    public TextView olvidada, olvidadaadd, masmiembro, masmiembroo, loginadd, loginol;
    public EditText sendmailtxt, maillo, maildya, usuariodya;
    public EditText usuarioadd, mailadd, passadd1, passadd2;
    public EditText passlo;
    public Button btnlogin, btnlogout, btnaddusuario, btnsend;
    public ImageButton vercomo;
    public RadioGroup radiosexo;
    public Switch vernover;
    public TextView expos1, expos0, resendtxt;
    private ProgressDialog progress;
    private Animation rotation;
    private ImageView image, loader, imgcerrar, imagepubc;
    public String linkpubli, imgpubli;

    public String maillos, usuarioadds, sendmails;
    public String passlos;
    public String celular;
    public String verifi, mailadds, passadd1s, passadd2s;
    /**
     * transformers leaves the 128-character hex digest of the username in sb, and transformersmail
     * leaves the digest of the reset mail in sbm. The request tasks send these fields as they
     * stand when the task runs.
     */
    public String sb, sbm;
    public String obtenir, idioma, chg;
    public EditText codigolo;
    public LinearLayout laycode;
    public String codigolos;
    public EditText invita;
    public EditText invitaadd;
    public String invitas;

    /**
     * Only SendPostRequest.onPostExecute sets these, when it splits the ad reply. numero ends as
     * the index of the last blank and contador as the reply length.
     */
    public int numero, contador;
    /**
     * Running scores: completologin uses addl, completoadd and the sign-up click use add, and
     * completosend uses add2. radio is 0 until a sex button is checked, then 1 or 2, and it earns
     * a sign-up point only when above 0.
     */
    Integer addl, add, add2, radio;

    /**
     * Any request task whose doInBackground throws sets this to 1, and only onCreate sets it back
     * to 0. SendPostRequest checks it to show the generic error toast.
     */
    public int nointernet;

    public String idvideos, urld;

    Animation startAnimation;
    /**
     * Chooses the panel that fades in when finanimacion ends. 1: primero to segundo. 2: primero to
     * tercero. 3: segundo to primero. 4: segundo to tercero. 5: tercero to segundo. 6: tercero to
     * primero. 0 leaves every panel as it is.
     */
    Integer tiempo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuariosmas);

        // Both values come from string resources, so idioma follows the resource configuration in
        // use. It is sent with the sign-up and ad requests.
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);

        nointernet = 0;
        tiempo = 1;
        radio = 0;

        // The spinner starts turning at once. It stops only when getStudents or a request task's
        // onPostExecute clears its animation and hides it.
        loader = (ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(usuariosmas.this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        // every device talks to the server over https
        chg = "https";

        // Three stored values choose the first panel. "qui" holds the reply SendPostgetus stored,
        // "666" the login mail, and "activa" is 1 after an accepted login. The defaults, an empty
        // string and 0, apply on a first launch and after logout.
        SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
        dejamem = prefs.getString("qui", "");
        mailya = prefs.getString("666", "");
        activo = prefs.getInt("activa", 0);
        // The Firebase Instance ID token is read once here and later sent with sign-up under the
        // "basura" key. getToken can return null while no token has been issued yet.
        celular = FirebaseInstanceId.getInstance().getToken();

        primero = (LinearLayout) findViewById(R.id.primero);
        segundo = (LinearLayout) findViewById(R.id.segundo);
        tercero = (LinearLayout) findViewById(R.id.tercero);
        cuarto = (LinearLayout) findViewById(R.id.cuarto);
        // One gradient, white fading to pale pink at the bottom, serves as the background of all
        // four panels.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE, 0xFFFFD4D0});
        primero.setBackgroundDrawable(gradient);
        segundo.setBackgroundDrawable(gradient);
        tercero.setBackgroundDrawable(gradient);
        cuarto.setBackgroundDrawable(gradient);
        laycode = (LinearLayout)  findViewById(R.id.layoutcodigo);




        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.aparece);
        finanimacion = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.desaparece);
        finanimacionr = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.desaparece);

        // All panels start hidden. Each of the three branches below on the stored preferences
        // makes exactly one panel visible with the fade-in.
        primero.setVisibility(View.GONE);
        segundo.setVisibility(View.GONE);
        tercero.setVisibility(View.GONE);
        cuarto.setVisibility(View.GONE);


        resendtxt = (TextView) findViewById(R.id.resendcode);
        resendtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        invita=(EditText) findViewById(R.id.codeinvita);
        maildya = (EditText) findViewById(R.id.txtmailya);
        usuariodya = (EditText) findViewById(R.id.txtuserya);
        sendmailtxt = (EditText) findViewById(R.id.mailsend);
        // Runs after every edit. A malformed address gets an error mark, and completosend enables
        // the send button only for a valid address. Clearing the field after a reset mail also
        // fires this watcher, which disables the button again.
        sendmailtxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {



                if (!isEmail(sendmailtxt)) {
                    sendmailtxt.setError(getResources().getString(R.string.mailvalido));
                }
                completosend();
            }
        });
        maillo = (EditText) findViewById(R.id.maillogin);
        // Same check for the login mail. completologin shows or hides the resend link together
        // with the state of the login button.
        maillo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {



                if (!isEmail(maillo)) {
                    maillo.setError(getResources().getString(R.string.mailvalido));
                }
                completologin();
            }
        });
        vernover=(Switch) findViewById(R.id.switch4);
        // Switches the login password between plain text and masked input. passlo is looked up a
        // few lines further down, which works because a click cannot arrive before onCreate has
        // returned.
        vernover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (vernover.isChecked()) {

                    passlo.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                else {
                    // Password is hidden
                    passlo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        passlo = (EditText) findViewById(R.id.passlogin);
        codigolo = (EditText) findViewById(R.id.codigologin);
        // With no stored "qui" value, the sign-up panel segundo is shown. With a value but
        // "activa" at 0, primero opens with the code row visible. Otherwise the stored name and
        // mail fill two fields, SendPostgetin fetches the invite value, and cuarto is shown.
        if (dejamem.equalsIgnoreCase("")) {
            segundo.setVisibility(View.VISIBLE);
            segundo.startAnimation(startAnimation);
        } else {
            if (activo.equals(0)) {


                laycode.setVisibility(View.VISIBLE);
                primero.setVisibility(View.VISIBLE);
                primero.startAnimation(startAnimation);

            }
            else {



                usuariodya.setText(dejamem);
                maildya.setText(mailya);
                new SendPostgetin().execute();



                cuarto.setVisibility(View.VISIBLE);
                cuarto.startAnimation(startAnimation);

            }

            }




        btnsend = (Button) findViewById(R.id.sendmail);
        btnsend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        // This must run before the task starts, because SendPostrepass sends the
                        // sbm digest it leaves behind, and that digest has to match the mail now
                        // in the field.
                        transformersmail();

                        // Wi-Fi is tried first, then mobile data. The last branch repeats the
                        // mobile check, so the toast appears only when neither network reports
                        // connected. The same pattern guards every request in this class.
                        if (checkwifi()) {
                            new SendPostrepass().execute();
                        } else if (checkConection()) {
                            new SendPostrepass().execute();
                        } else if (!checkConection()) {
                            Toast.makeText(usuariosmas.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        btnlogin = (Button) findViewById(R.id.buttonlogin);
        btnlogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (checkwifi()) {
                            new SendPostlogin().execute();
                        } else if (checkConection()) {
                            new SendPostlogin().execute();
                        } else if (!checkConection()) {
                            Toast.makeText(usuariosmas.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    btnlogout = (Button) findViewById(R.id.logout);
        btnlogout.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // commit writes synchronously, so the cleared "qui", "activa" and "666" values are
                // already stored when MainActivity starts. The first intent clears any activities
                // above an existing MainActivity and reuses it; the second is a plain start.
                SharedPreferences.Editor editor = getSharedPreferences("datos",
                        Context.MODE_PRIVATE).edit();
                editor.putString("qui", "");
                editor.putInt("activa", 0);
                editor.putString("666", "");
                editor.commit();
                Intent recarga = new Intent(getBaseContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(recarga);

                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);

            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    });
        btnaddusuario = (Button) findViewById(R.id.addus);
        btnaddusuario.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Recomputes the same five-point score as completoadd before sending. A username
                // of 6 or more letters, digits, dots or question marks earns one point, a valid
                // mail one, each non-empty password one, and a chosen sex option one. Passwords
                // that differ drop the score to 0. Example: everything filled, with "abc" and
                // "abd" as passwords, scores 5 and then 0, so nothing is sent.
                add = 0;
                mailadds = mailadd.getText().toString();
                usuarioadds = usuarioadd.getText().toString();
                invitas= invitaadd.getText().toString();
                if (usuarioadds.length() > 5) {
                    if (usuarioadds.toString().matches("[a-zA-Z0-9.?]*")) {
                        add = add + 1;
                    }
                }

                if (isEmail(mailadd)) {
                    add = add + 1;
                }
                passadd1s = passadd1.getText().toString();
                if (passadd1s.length() > 0) {
                    add = add + 1;
                }
                passadd2s = passadd2.getText().toString();
                if (passadd2s.length() > 0) {
                    add = add + 1;
                }
                if (radio > 0) {
                    add = add + 1;
                }
                if (!passadd1s.equals(passadd2s)) {
                    add = 0;
                }

                // Only the full score of 5 passes. transformers then stores the username digest in
                // sb, which SendPostusuario sends as "verify".
                if (add > 4) {
                    transformers();
                    if (checkwifi()) {
                        new SendPostusuario().execute();
                    } else if (checkConection()) {
                        new SendPostusuario().execute();
                    } else if (!checkConection()) {
                        Toast.makeText(usuariosmas.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    });

        invitaadd = (EditText) findViewById(R.id.invita);
        invitaadd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                    // Characters outside letters, digits, dot and question mark get one mark, and
                    // fewer than 6 characters get another. The empty string matches the pattern
                    // but fails the length test. completoadd does not read this field, so the mark
                    // does not affect the sign-up button.
                    if (!editable.toString().matches("[a-zA-Z0-9.?]*")) {
                        invitaadd.setError(getResources().getString(R.string.noespacios));
                    } else if (editable.toString().length() < 6) {
                        invitaadd.setError(getResources().getString(R.string.menor5letras));
                    } else {
                        invitaadd.setError(null);
                    }

                completoadd();
            }
        });


        usuarioadd = (EditText) findViewById(R.id.editText4);
        usuarioadd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                // These checks agree with completoadd's rule (length above 5 and the same
                // pattern), so a username without an error mark earns its point in the score.
                if (!editable.toString().matches("[a-zA-Z0-9.?]*")) {
                    usuarioadd.setError(getResources().getString(R.string.noespacios));
                } else if (editable.toString().length() < 6) {
                    usuarioadd.setError(getResources().getString(R.string.menor5letras));
                } else {
                    usuarioadd.setError(null);
                }

                completoadd();
            }
        });
        mailadd = (EditText) findViewById(R.id.usuario);
        mailadd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {



                    // completoadd runs after every change, so the sign-up button follows the whole
                    // form and not just this field.
                    if (!isEmail(mailadd)) {
                        mailadd.setError(getResources().getString(R.string.mailvalido));
                    }



                completoadd();
            }
        });
        passadd1 = (EditText) findViewById(R.id.passp);
        passadd1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Both password watchers compare the two fields and mark or clear both together,
                // so fixing either field removes the mark from the other too.
                passadd2s = passadd2.getText().toString();
                passadd1s = passadd1.getText().toString();
                if (passadd1s.equals(passadd2s)) {
                    passadd1.setError(null);
                    passadd2.setError(null);
                } else {

                    passadd1.setError(getResources().getString(R.string.passwordnocoinside));
                    passadd2.setError(getResources().getString(R.string.passwordnocoinside));
                }

                completoadd();
            }
        });
        passadd2 = (EditText) findViewById(R.id.passd);
        passadd2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                passadd2s = passadd2.getText().toString();
                passadd1s = passadd1.getText().toString();
                if (passadd1s.equals(passadd2s)) {
                    passadd2.setError(null);
                    passadd1.setError(null);
                } else {
                    passadd2.setError(getResources().getString(R.string.passwordnocoinside));
                    passadd1.setError(getResources().getString(R.string.passwordnocoinside));
                }

                completoadd();
            }
        });




        imagepubc = (ImageView) findViewById(R.id.imageViewacerca);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the link that SendPostRequest.onPostExecute builds, in whichever app
                    // handles ACTION_VIEW. Any exception from the parse or the start is caught and
                    // logged.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });



        // urld must be set before getStudents starts, because that task reads it in
        // doInBackground.
        urld = chg + "://www.appserver.example/app/pedircmosehace.php?identifca=606";

        // On start, SendPostRequest fetches the ad and getStudents fetches the list. getStudents
        // is the task that hides the spinner after the first load.
        if (checkwifi()) {
            new SendPostRequest().execute();
            new getStudents().execute();
        } else if (checkConection()) {
            new SendPostRequest().execute();
            new getStudents().execute();
        } else if (!checkConection()) {
            Toast.makeText(usuariosmas.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        vercomo = (ImageButton) findViewById(R.id.imageButton2);
        vercomo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }


        });
        imgcerrar = (ImageView) findViewById(R.id.cerrarvent);
        imgcerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Closes this screen and returns to the activity below it in the stack.
                    finish();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }


        });
        expos1 = (TextView) findViewById(R.id.expo1);
        expos1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                // Both links open tutorialimg with "newid" set to "1". This one uses a plain
                // start; the other uses startActivityForResult with request code 0.
                Intent expo=new Intent(getApplicationContext(),tutorialimg.class);
                expo.putExtra("newid","1");
                startActivity(expo);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }


        });
        expos0 = (TextView) findViewById(R.id.expo);
        expos0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                Intent expo=new Intent(getApplicationContext(),tutorialimg.class);
                expo.putExtra("newid","1");
                startActivityForResult(expo, 0);}
                catch(Exception e) {
                    e.printStackTrace();
                }
            }


        });


        masmiembroo = (TextView) findViewById(R.id.reinscriro);
        masmiembroo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Each panel link fades out the current panel and sets tiempo so the end
                    // listener knows which panel comes next. Setting tiempo after startAnimation
                    // is still in time, because onAnimationEnd runs on a later frame of the UI
                    // thread.
                    tercero.startAnimation(finanimacion);
                    tiempo = 5;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loginol = (TextView) findViewById(R.id.reingresao);
        loginol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    tercero.startAnimation(finanimacion);
                    tiempo = 6;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        radiosexo= (RadioGroup) findViewById(R.id.sexo);
        radiosexo.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The two sex buttons map to radio 2 and 1, and any other id leaves radio
                        // unchanged. completoadd then runs again, since the choice can complete
                        // the score.
                        switch(checkedId){
                            case R.id.rabutonh:
                                radio = 2;
                                break;
                            case R.id.rabutonm:
                                radio = 1;
                                break;
                        }



                        completoadd();
                    }
                }
        );
        masmiembro = (TextView) findViewById(R.id.regresalo);
        masmiembro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    primero.startAnimation(finanimacion);
                    tiempo = 1;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        olvidada=(TextView) findViewById(R.id.olvidepass);
        olvidada.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    primero.startAnimation(finanimacion);
                    tiempo = 2;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loginadd=(TextView) findViewById(R.id.loginadd);
        loginadd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    segundo.startAnimation(finanimacion);
                    tiempo = 3;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        olvidadaadd = (TextView) findViewById(R.id.olvidepassadd);
        olvidadaadd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    segundo.startAnimation(finanimacion);
                    tiempo = 4;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        // tiempo decides which panel replaces the one fading out
        finanimacion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The outgoing panel is set to GONE only here, after its fade has finished, and
                // the incoming one fades in. Every start of finanimacion ends in this listener,
                // including the starts in the sign-up and reset replies.
                if (tiempo != 0) {
                    if (tiempo == 1)
                    {
                        primero.setVisibility(View.GONE);
                        segundo.setVisibility(View.VISIBLE);
                        segundo.startAnimation(startAnimation);
                    }
                    else if (tiempo == 2)
                    {
                        primero.setVisibility(View.GONE);
                        tercero.setVisibility(View.VISIBLE);
                        tercero.startAnimation(startAnimation);
                    }
                    else if (tiempo == 3)
                    {
                        segundo.setVisibility(View.GONE);
                        primero.setVisibility(View.VISIBLE);
                        primero.startAnimation(startAnimation);
                    }
                    else if (tiempo == 4)
                    {
                        segundo.setVisibility(View.GONE);
                        tercero.setVisibility(View.VISIBLE);
                        tercero.startAnimation(startAnimation);
                    }
                    else if (tiempo == 5)
                    {
                        tercero.setVisibility(View.GONE);
                        segundo.setVisibility(View.VISIBLE);
                        segundo.startAnimation(startAnimation);
                    }
                    else if (tiempo == 6)
                    {
                        tercero.setVisibility(View.GONE);
                        primero.setVisibility(View.VISIBLE);
                        primero.startAnimation(startAnimation);
                    }
                }
            }
        });
    }

    /**
     * Hashes the reset mail plus a fixed suffix with SHA-512 and leaves the lowercase hex digest
     * in sbm. getBytes uses the platform default charset, which is UTF-8 on Android.
     * SendPostrepass later sets sendmails back to the raw mail before sending it.
     */
    private void transformersmail(){

        sendmails = sendmailtxt.getText().toString()+"mafer";
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(sendmails.getBytes());

            byte byteData[] = md.digest();

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps exactly two,
                // including any leading zero. Byte -1 gives 0xff + 0x100 = 0x1ff, then "1ff", then
                // "ff". Byte 5 gives 0x105, then "105", then "05". The 64 digest bytes become 128
                // characters.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }



            sbm = sb.toString();
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
    }

    private void transformers(){
                // Computes the same suffixed SHA-512 digest for the typed username and stores it
                // in the field sb. The local StringBuilder, also named sb, hides that field, hence
                // this.sb below. usuarioadds keeps the suffixed text until SendPostusuario reads
                // the username again.
                usuarioadds = usuarioadd.getText().toString()+"mafer";
            try
            {
                MessageDigest md = MessageDigest.getInstance("SHA-512");
                md.update(usuarioadds.getBytes());

                byte byteData[] = md.digest();

                //convert the byte to hex format
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < byteData.length; i++) {
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }



                this.sb = sb.toString();
            }
                catch(NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
    }


    /**
     * Empty text fails first. Otherwise Android's EMAIL_ADDRESS pattern must match the whole
     * string, so a trailing space makes the address invalid.
     */
    boolean isEmail(EditText text) {
        CharSequence email = text.getText().toString();
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }
    /**
     * add2 can only be 0 or 1, so the send button is enabled exactly when the reset mail is valid.
     */
    private void completosend(){
        add2 = 0;
        if (isEmail(sendmailtxt)) {
            add2 = add2 + 1;
        }

        if (add2 > 0) {
            btnsend.setEnabled(true);
        } else {
            btnsend.setEnabled(false);
        }

    }

    /**
     * Read from "activa" in onCreate. 0 means no accepted login; any other value lets onCreate
     * show cuarto.
     */
    Integer activo;
    /**
     * Only the mail is checked, so the login button enables even with an empty password. The
     * resend link becomes visible together with the button; otherwise it is INVISIBLE, which keeps
     * its space in the layout.
     */
    private void completologin(){
        addl = 0;
        if (isEmail(maillo)) {
            addl = addl + 1;
        }


        if (addl > 0) {
            btnlogin.setEnabled(true);
            resendtxt.setVisibility(View.VISIBLE);
        } else {
            btnlogin.setEnabled(false);
            resendtxt.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Scores the sign-up form out of five and enables the button only at 5. Example: username
     * "abc.12" (6 characters) scores 1, a valid mail brings 2, passwords "x" and "x" bring 4, and
     * a sex choice brings 5, so the button is enabled. If the second password were "y", the score
     * would reset to 0 and the button would be disabled.
     */
    private void completoadd(){
        add = 0;
        usuarioadds = usuarioadd.getText().toString();
        if (usuarioadds.length() > 5) {
            if (usuarioadds.toString().matches("[a-zA-Z0-9.?]*")) {
                add = add + 1;
            }
        }

        if (isEmail(mailadd)) {
            add = add + 1;
        }
        passadd1s = passadd1.getText().toString();
        if (passadd1s.length() > 0) {
            add = add + 1;
        }
        passadd2s = passadd2.getText().toString();
        if (passadd2s.length() > 0) {
            add = add + 1;
        }
        if (radio > 0) {
            add = add + 1;
        }
        if (!passadd1s.equals(passadd2s)) {
            add = 0;
        }

        if (add > 4) {
            btnaddusuario.setEnabled(true);
        } else {
            btnaddusuario.setEnabled(false);
        }


    }
    /**
     * Walks every network the system reports and returns true if one with type name MOBILE is
     * connected. If none match, it returns false.
     */
    private boolean checkConection() {
        boolean isMobile = false;
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isMobile = true;
        }
        return isMobile;
    }
    /**
     * Same scan as checkConection, but for the type name WIFI.
     */
    private boolean checkwifi() {
        boolean isWifi = false;
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    isWifi = true;
        }
        return isWifi;
    }
    /**
     * Turns the JSON object's top-level pairs into an application/x-www-form-urlencoded body.
     * Pairs are joined with &, and keys and values are encoded as UTF-8, values after toString, so
     * radio 2 is sent as "2". Example: mail "a b@c" becomes mail=a+b%40c. Pairs follow the
     * JSONObject's key order.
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
    /**
     * Same encoding as getPostDataString, step for step.
     */
    public String getPostDatarepass(JSONObject params) throws Exception {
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
    /**
     * Same encoding as getPostDataString, step for step.
     */
    public String getPostDatalogin(JSONObject params) throws Exception {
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
    /**
     * Same encoding as getPostDataString, step for step.
     */
    public String getPostDataus(JSONObject params) throws Exception {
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
    /**
     * Same encoding as getPostDataString; SendPostgetin writes its body through this one.
     */
    public String getPostDatain(JSONObject params) throws Exception {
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
    /**
     * Same encoding as getPostDataString. The sign-up, login, SendPostgetus and reset tasks all
     * write their bodies through this one.
     */
    public String getPostDatausuario(JSONObject params) throws Exception {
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

    /**
     * Posts the sign-up form. The mail, password and invite values were captured when the button
     * was clicked, while the username is read again here. sb must already hold the digest from
     * transformers. The first reply line is a code that onPostExecute handles.
     */
    public class SendPostusuario extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        @Override
        protected void onPreExecute() {


            loader.startAnimation(rotation);

        }

        protected String doInBackground(String... arg0) {

            try {
                URL url = new URL(chg + "://www.appserver.example/app/addusuariogratuit.php");
                usuarioadds = usuarioadd.getText().toString();
                // Key names are the server's. "sexo" carries radio (1 or 2), "basura" the token
                // read in onCreate, and "verify" the username digest.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("usuario", usuarioadds);
                jsonParam.put("mailadd", mailadds);
                jsonParam.put("pass1", passadd1s);
                jsonParam.put("sexo", radio);
                jsonParam.put("idioma", idioma);
                jsonParam.put("basura", celular);
                jsonParam.put("invita", invitas);
                jsonParam.put("verify", sb);


                // Setup shared by every task here: 15 seconds to connect, 15 seconds per read, and
                // a POST with a body. The writer is flushed and closed before getResponseCode,
                // which sends the request and waits for the status.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);

                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDatausuario(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    // This local StringBuffer hides the field sb. The loop breaks after one read,
                    // so only the first line of a 200 reply is returned. An empty body returns "",
                    // so onPostExecute always receives a non-null string.
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();
                }
                else
                {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                // Sets the shared flag before returning the error text. That text matches none of
                // the codes tested in onPostExecute, so no branch runs for it.
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String resultb) {

            // Code 1 marks the mail field and code 3 the username field, each with the same
            // message as its toast. Code 2 shows the verification message, reveals the code row
            // and fades segundo out with tiempo 3, which brings in primero. Code 4 marks the
            // invite field. Any other reply shows nothing.
            if (resultb.equals("1")) {

                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,
                        (ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.mailusado));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();
                mailadd.setError(getResources().getString(R.string.mailusado));
            }
            else if (resultb.equals("2")) {
                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,
                        (ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.mailverifi));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();
                //change layout
                laycode.setVisibility(View.VISIBLE);
                segundo.startAnimation(finanimacion);
                tiempo = 3;

            }  else if (resultb.equals("3")) {
                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,
                        (ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.yausuario));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();
                usuarioadd.setError(getResources().getString(R.string.yausuario));
            } else if (resultb.equals("4")) {
                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,
                        (ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.codigono));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();
                invitaadd.setError(getResources().getString(R.string.codigono));

            }
        }
    }//end sendpostusuario

    /**
     * Posts the login mail, the password and whatever is in the code field. The first reply line
     * selects one of the branches in onPostExecute.
     */
    public class SendPostlogin extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        @Override
        protected void onPreExecute() {


            loader.startAnimation(rotation);

        }

        protected String doInBackground(String... arg0) {

            try {
                maillos = maillo.getText().toString();
                passlos = passlo.getText().toString();
                codigolos= codigolo.getText().toString();
                URL url = new URL(chg + "://www.appserver.example/app/entrargratuit.php");
                usuarioadds = usuarioadd.getText().toString();
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("mail", maillos);
                jsonParam.put("pass", passlos);
                jsonParam.put("codigo", codigolos);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);

                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDatausuario(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();
                }
                else
                {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String resultb) {

            // Codes 0 and 1 only show a message, and code 2 also reveals the code row. Codes 3 and
            // 4 both store "activa" 1 and the typed mail under "666", then start SendPostgetus.
            // The spinner is hidden after every reply, including unmatched ones.
            if (resultb.equals("0")) {


                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.nomailfree));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();
            } else if (resultb.equals("1")) {
                //si esta el mail , si no hay las mismas pass

                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,
                        (ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.wrong));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();
            } else if (resultb.equals("2")) {

                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,
                        (ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.nocodigo));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();
                laycode.setVisibility(View.VISIBLE);
            } else if (resultb.equals("3")) {
                SharedPreferences.Editor editor = getSharedPreferences("datos",
                        Context.MODE_PRIVATE).edit();
                editor.putInt("activa", 1);
                editor.putString("666", maillos);
                editor.commit();

                new SendPostgetus().execute();
            } else if (resultb.equals("4")) {

                SharedPreferences.Editor editor = getSharedPreferences("datos",
                        Context.MODE_PRIVATE).edit();
                editor.putString("666", maillos);
                editor.putInt("activa", 1);
                editor.commit();

                new SendPostgetus().execute();
            }
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }//end senpostlogin
    /**
     * Fetches urld through HTTP_Handler on a worker thread and parses the "studentsinfo" array.
     * Each element overwrites idvideos, so only the last "ahora" value remains, and an empty array
     * leaves idvideos unchanged. Error toasts go through runOnUiThread because doInBackground does
     * not run on the UI thread.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response

            String jsonStr = sh.makeHTTPCall(urld);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        idvideos=c.getString("ahora");
                    }
                }catch (final JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing errorb: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check internet connection!",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The spinner stops here whether or not the fetch succeeded.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);


        }
    }

    /**
     * Runs after an accepted login. It posts the login mail and stores the first reply line as
     * "qui". Together with "activa" 1, that sends the next start of this screen to cuarto.
     */
    public class SendPostgetus extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        @Override
        protected void onPreExecute() {


            loader.startAnimation(rotation);

        }

        protected String doInBackground(String... arg0) {

            try {
                maillos = maillo.getText().toString();

                URL url = new URL(chg + "://www.appserver.example/app/pedirgratuit.php");
                usuarioadds = usuarioadd.getText().toString();
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("mail", maillos);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);

                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDatausuario(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();
                }
                else
                {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String resultp) {
            // Both error prefixes stop here, so an error text is never stored as "qui". An empty
            // 200 reply passes this check and stores an empty string, which makes onCreate show
            // segundo again.
            if (resultp.startsWith("false : ") || resultp.startsWith("Exception: ")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                return;
            }

            SharedPreferences.Editor editor = getSharedPreferences("datos",
                    Context.MODE_PRIVATE).edit();
            editor.putString("qui", resultp);
            editor.commit();
            LayoutInflater inflater = getLayoutInflater();
            View toast_layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.custom_toast_layout));

            TextView message = toast_layout.findViewById(R.id.toastTextView);
            message.setText(getResources().getString(R.string.entrada)+" "+resultp);

            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toast_layout);
            toast.show();

            // MainActivity is started twice. The first intent, with CLEAR_TOP and SINGLE_TOP,
            // reuses an existing instance and drops the activities above it; the second is a plain
            // start.
            Intent recarga = new Intent(getBaseContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(recarga);

            Intent i = new Intent(getApplicationContext(), MainActivity.class);

            startActivity(i);

            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }//end sendpostus
    /**
     * Runs only from onCreate when a login is stored. It posts the mail stored under "666" and
     * copies the reply into the invita field. On an error prefix it shows the generic toast
     * instead.
     */
    public class SendPostgetin extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        @Override
        protected void onPreExecute() {


            loader.startAnimation(rotation);

        }

        protected String doInBackground(String... arg0) {

            try {
                URL url = new URL(chg + "://www.appserver.example/app/pedirin.php");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("mail", mailya);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);

                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDatain(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();
                }
                else
                {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String resulti) {
            if (resulti.startsWith("false : ") || resulti.startsWith("Exception: ")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                return;
            }

            invita.setText(resulti);

        }
    }//end senpostin
    /**
     * Sends the raw mail as "mails" and the digest of the mail plus the suffix as "pass".
     * transformersmail must have run on the same text, otherwise the digest belongs to an earlier
     * mail.
     */
    public class SendPostrepass extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        @Override
        protected void onPreExecute() {


            loader.startAnimation(rotation);

        }

        protected String doInBackground(String... arg0) {

            try {
                sendmails = sendmailtxt.getText().toString();

                URL url = new URL(chg + "://www.appserver.example/app/sendusuariogratuit.php");
                usuarioadds = usuarioadd.getText().toString();
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("mails", sendmails);
                jsonParam.put("pass", sbm);



                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);

                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDatausuario(jsonParam));
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();


                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();
                }
                else
                {
                    return new String("false : " + responseCode);
                }
            } catch (Exception e) {
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(String resultaf) {

            // Code 0 only shows a message. Code 1 confirms the mail and clears the field, whose
            // watcher then marks it and disables send. It also rescores the sign-up form and fades
            // tercero out with tiempo 5 to bring back segundo.
            if (resultaf.equals("0")) {


                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));

                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.nomailfree));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();
            } else if (resultaf.equals("1")) {

                LayoutInflater inflater = getLayoutInflater();
                View toast_layout = inflater.inflate(R.layout.custom_toast,
                        (ViewGroup) findViewById(R.id.custom_toast_layout));



                TextView message = toast_layout.findViewById(R.id.toastTextView);
                message.setText(getResources().getString(R.string.resenmail));

                Toast toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toast_layout);
                toast.show();

                sendmailtxt.setText("");
                completoadd();
                tercero.startAnimation(finanimacion);
                tiempo = 5;
            }
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the ad for this device. It posts the language, an empty email, the stored
     * "fcmRegId" value and a fixed identifier, then reads the first reply line, which
     * onPostExecute splits into an image address and a link id.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private String mGlobalVarValue;

        protected void onPreExecute(){

        }

        protected String doInBackground(String... arg0) {

            try {

                URL url = new URL(chg + "://www.appserver.example/app/publicidad.php");
                SharedPreferences prefs = getSharedPreferences("datos", Context.MODE_PRIVATE);
                String regid = prefs.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", regid);
                postDataParams.put("identifica", "532");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /*milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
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
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }
        }
        @Override
        public void onPostExecute(String result) {
            // Both counters are reset here, so a repeated run does not reuse the split point from
            // an earlier reply.
            numero = 0;
            contador = 0;
            if (nointernet > 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
            }
            // the reply is the image url and the link id, split at the last blank
            for (int i = 0; i < result.length(); i++) {

                // Each one-character substring is trimmed, and trim empties blanks and control
                // characters, so numero ends at the last such index and contador at the length.
                // Example: a 20-character reply whose last blank is at index 15 gives the image
                // from characters 0–14 and the link id from 16–19. With no blank, numero stays 0:
                // the image address is empty and nothing loads, and the link id is the reply
                // without its first character.
                verifi = result.substring(i, i + 1);
                verifi = verifi.trim();
                if (verifi.isEmpty()) {
                    numero = i;
                }
                contador++;

            }
            imgpubli = result.substring(0, numero);
            // Image addresses that start with plain http are rewritten to the scheme held in chg.
            imgpubli = imgpubli.replace("http://", chg + "://");
            linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";

            // The click target passes the trimmed id to the server's click-count page as noreg,
            // with apareil=1.
            linkpubli = chg + "://www.appserver.example/contadorclick.php" + "?noreg=" + linkpubli.trim() + "&apareil=1";



            image = (ImageView) findViewById(R.id.imageViewacerca);
            // Picasso runs only for a non-blank address. It scales the image to fill the view and
            // crops the centre.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).fit().centerCrop().into(image);
            }
        }
    }
}
