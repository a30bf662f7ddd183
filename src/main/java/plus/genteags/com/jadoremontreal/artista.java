/*
 * Shows one artist's profile screen. It reads the artist id from the launching intent, derives a
 * daily SHA-512 token from today's date, and builds the profile request URL from both. On start it
 * posts to the ad endpoint (SendPostRequest), and when that call does not throw it chains
 * getStudents, which reads the profile JSON into shared fields that its onPostExecute copies into
 * text views, tag buttons, link buttons and Picasso images. A user with a stored qui value can
 * open a rating panel whose score SendPostvoto posts, and the share button turns the artist id
 * into a short dynamic link, while a Timer cross-fades four background images for the activity's
 * lifetime.
 */
package plus.genteags.com.jadoremontreal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.view.View;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written from several places: onCreate sets idcat, sb and url, SendPostRequest sets
 * the ad fields, getStudents sets the profile fields on its worker thread, and the click handlers
 * read them later, so a handler used before the profile arrives sees the fields' initial values.
 */
public class artista extends AppCompatActivity {

    private ProgressDialog progress;
    /**
     * Rating bar inside the rating panel where the user picks a score; onPostExecute of
     * getStudents presets it to the user's earlier vote.
     */
    private RatingBar ratingvotat;
    private Button btncancel, btnsend;
    private FloatingActionButton floatregresar, floatmenu;
    private RelativeLayout laycalifica;
    /**
     * idusuario comes from the profile JSON and is sent as the mail parameter of the vote request;
     * txtlogro1 to txtlogro5 are joined into the free-text view.
     */
    public String glat, glon, lat, instagram, youtube, lon,
            txtlogro1, txtlogro2, txtlogro3, txtlogro4,
            txtlogro5, idusuario;
    /**
     * Contact and link values from the profile JSON, where an empty string disables the matching
     * button; txtnomoff also decides whether a profile was found at all, and each txttag value
     * carries one space on each side.
     */
    private String soundcloud, web, tel, mess, mail, txtnomoff,
            txttag1, txttag2, txttag3, txttag4, txttag5, txttag6;
    /**
     * fotop is the profile image URL, reused as the preview image of the shared link; usuarioadds
     * holds today's date text that transformers() hashes.
     */
    public String videostring ,foto1 ,foto2 ,foto3 ,foto4 ,fotop , usuarioadds, idioma;
    /**
     * sb holds today's token as 128 lowercase hex characters and is sent as the verify parameter;
     * idcat is the artist id from the intent, used in the profile URL, the vote and the shared
     * link.
     */
    public String facebook, twitter, idcat , sb ,idfan, idvideo, nomcat, idg,
            descripstring, videoId, txtvisitas, txtemp, imagel;
    private String m666, usuario;
    /**
     * nointernet becomes 1 when the ad request throws; numero and contador are scratch counters
     * for splitting the ad reply; rating is the artist's score from the profile.
     */
    public int contador, numero, nointernet, rating, ratinga;
    /**
     * sivoto above zero shows the already-rated notice; suvoto first holds the user's earlier vote
     * from the profile, then the score picked in the panel, then the integer the vote request
     * returns.
     */
    int sivoto, suvoto;
    /**
     * url is the profile endpoint built in onCreate; imgpubli and linkpubli are the ad image and
     * its click-through URL; verifi is a one-character scratch string used while splitting the ad
     * reply.
     */
    public String verifi, url, linkpubli, imgpubli;
    private String obtenir;
    /**
     * Looping load animation shown on the loader image until the profile has been filled in.
     */
    private Animation rotation;
    ImageButton btnplay, btn1, btn2, btn3;
    private ImageButton btncompartir;
    public TextView desctxt, nomoff, visitas, txtyacalifica, libre;
    ImageView image, imagepubc, imgvideo, artistaf1, artistaf2, artistaf3, artistaf4, perfil, loader;
    /**
     * Index, 0 to 3, of the background step the next timer tick performs; it starts at 0 as an int
     * field default.
     */
    int turno;
    /**
     * Drives the background slideshow and is cancelled in onDestroy.
     */
    Timer swipeTimer;
    /**
     * Display of the artist's score, set from the profile and set again from the vote reply.
     */
    private RatingBar ratingbtn;
    private ImageButton btnfacebook, btntwitter, btninstagram, btnyoutube, btnsoundcloud, btnweb, btntel, btnwhats, btnmess, btnmail;
    private Button btntag1, btntag2, btntag3, btntag4, btntag5, btntag6 ;
    /**
     * Log tag for the profile parsing and download errors.
     */
    private String clasgui= "artista";
    public String chg, imgcat;
    /**
     * Float read from the panel's rating bar, truncated into suvoto before the vote is sent.
     */
    private Float getrating;
    int simenu, ahorro, novacio;
    ArrayList<HashMap<String, String>> studentslist;

    private ListView lv;
    //INICIA CONSTRUCCION DE XML ARTISTA

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: transformers() runs before url is built, the views are
        // looked up before the network callbacks can use them, and the slideshow timer starts
        // last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artista);

        loader =  findViewById(R.id.loader);
        // setFillAfter keeps the final rotated state when a cycle ends instead of snapping back to
        // the start.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);

        // every url goes over https
        chg = "https";

        obtenir = getResources().getString(R.string.obtenerdatos);
        // Language code from resources, sent with both the profile and the ad requests.
        idioma = getResources().getString(R.string.idioma);
        // Cleared before SendPostRequest can set it, so the profile load depends only on this
        // screen's own ad request.
        nointernet = 0;
        Bundle xtras = getIntent().getExtras();

        // Must run before the URL below is built, because the URL embeds sb; string concatenation
        // with an unset sb would put the text null into the query.
        transformers();
        // Values stored under datos: usuario decides whether rating is allowed and m666 is passed
        // on as the send parameter of the profile URL.
        SharedPreferences pref = getSharedPreferences("datos", MODE_PRIVATE);
        ahorro = pref.getInt("ahorro", 0);
        usuario = pref.getString("qui", "");
        m666 = pref.getString("666", "");

        // Only a launch carrying extras sets idcat and url; newid is cast to String, so the caller
        // must store it as a String or the cast throws.
        if (xtras != null) {
            idcat = (String) xtras.get("newid");
            // Values are joined without URL encoding; for example idioma fr and id 12 give a query
            // ending in idioma=fr&cat=12&verify= followed by the 128-character token and then
            // &send= with m666.
            url = chg + "://www.guide-urbain.example/app/rellenaartista.php?idioma=" + idioma + "&cat=" + idcat + "&verify=" + sb + "&send=" + m666;
        }

        simenu=0;

        //INICIA DECLARANDO LOS BOTONES
        final LinearLayout lpvoto = (LinearLayout) findViewById(R.id.linearrating);

        floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        floatmenu = (FloatingActionButton) findViewById(R.id.floatinginicio);
        btnplay = (ImageButton) findViewById(R.id.buttonplay);

        artistaf1 = (ImageView) findViewById(R.id.fondo1);
        artistaf2 = (ImageView) findViewById(R.id.fondo2);
        artistaf3 = (ImageView) findViewById(R.id.fondo3);
        artistaf4 = (ImageView) findViewById(R.id.fondo4);

        imgvideo = (ImageView) findViewById(R.id.prevideo);
        perfil = (ImageView) findViewById(R.id.imgcat2);
        laycalifica = (RelativeLayout) findViewById(R.id.laycalifica);

        btntag1 = (Button) findViewById(R.id.tag1);
        btntag2 = (Button) findViewById(R.id.tag2);
        btntag3 = (Button) findViewById(R.id.tag3);
        btntag4 = (Button) findViewById(R.id.tag4);
        btntag5 = (Button) findViewById(R.id.tag5);
        btntag6 = (Button) findViewById(R.id.tag6);

        nomoff = (TextView) findViewById(R.id.nombreof);
        visitas = (TextView) findViewById(R.id.txtreview);
        libre = (TextView) findViewById(R.id.libre);
        txtyacalifica = (TextView) findViewById(R.id.yacalifica);


        // Wi-Fi is checked first, then mobile data; both start the same ad request, which in turn
        // starts the profile load. With neither connected only a toast appears and the loader
        // keeps spinning.
        if (checkwifi()) {
            // Execute Sync process with Server
            new SendPostRequest().execute();
        } else if (checkConection()) {
            // Execute Sync process with Server
            new SendPostRequest().execute();
        } else if (!(checkConection())) {
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }

        // Tapping the rating row opens the rating panel for a user with a stored qui value;
        // otherwise a dialog offers to open usuariosmas or to cancel.
        lpvoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    // getString above defaults to an empty string, so a user with nothing stored
                    // under qui takes this branch.
                    if (usuario.equals("") || usuario.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(artista.this);
                        builder.setMessage(getResources().getString(R.string.podervotar))
                                .setTitle("Guide Urbain")
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.siborrar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface d, int id) {
                                                Intent intent = new Intent(getApplicationContext(), usuariosmas.class);
                                                startActivityForResult(intent, 0);
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.noborrar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface d, int id) {
                                                d.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        //AQUI SI YA ESTA REGISTRADO PUEDE CONTINUAR
                        laycalifica.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ratingbtn = (RatingBar) findViewById(R.id.ratingBar);
        ratingvotat = (RatingBar) findViewById(R.id.ratingBar2);

        btncompartir = (ImageButton) findViewById(R.id.buttoncompartir);
        btncompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Exceptions thrown while building the link are logged here rather than
                    // propagated, so a tap does not end the activity.
                    createDynamicLink_Advanced();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btncancel = (Button) findViewById(R.id.buttoncancela);
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Hides the panel without sending anything; the stars chosen in ratingvotat
                    // stay set for the next opening.
                    laycalifica.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnsend = (Button) findViewById(R.id.buttoncalifica);
        btnsend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // getRating returns a float such as 3.5, and intValue truncates it, so 3.5 is
                    // sent as 3.
                    getrating = ratingvotat.getRating();
                    suvoto = getrating.intValue();
                    // The request runs off the UI thread; the panel closes only when the reply
                    // parses as an integer.
                    new SendPostvoto().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imagepubc = (ImageView) findViewById(R.id.imageViewset);
        imagepubc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // linkpubli is the click-counting URL that SendPostRequest builds from the ad
                    // reply.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        floatmenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The value stored under mail is handed to MainActivity as the tocel extra.
                    SharedPreferences preferencias = getSharedPreferences("datos", Context.MODE_PRIVATE);
                    String toc = preferencias.getString("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", toc);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        floatregresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnmail = (ImageButton) findViewById(R.id.buttonmail);
        btnmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a bare mailto: URI offers only mail apps; the recipient
                    // goes in EXTRA_EMAIL as a one-element array.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mail});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Message de l'app Guide Urbain");
                    // resolveActivity returns null when no app handles the intent, so with no mail
                    // app installed the tap does nothing instead of throwing.
                    if (emailIntent.resolveActivity(getPackageManager()) !=
                            null) {
                        startActivity(emailIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnmess =  (ImageButton) findViewById(R.id.buttonmess);
        btnmess.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Create intent to open Messenger app
                    android.net.Uri uri = android.net.Uri.parse("fb-messenger://user/" + idfan);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // Restricting the intent to the Messenger package makes startActivity throw
                    // ActivityNotFoundException when that app is absent, which the dialog below
                    // handles; idfan supplies the target, while mess only decides whether the
                    // button is enabled.
                    intent.setPackage("com.facebook.orca");

                    // Open the Messenger app using the intent.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(artista.this);
                        builder.setMessage(getResources().getString(R.string.noesta))
                                .setTitle("Guide Urbain")
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.cerrarbuscador),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface d, int id) {
                                                d.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btntel = (ImageButton) findViewById(R.id.buttonllamar);
        btntel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only puts the number into the dialer and the user still places
                    // the call, so no call permission is involved.
                    intent.setData(Uri.parse("tel:" + tel));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnwhats = (ImageButton) findViewById(R.id.buttonwhats);
        btnwhats.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // Create intent to open Whatsapp app
                    android.net.Uri uri = android.net.Uri.parse("smsto:" + tel);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                    intent.setPackage("com.whatsapp");

                    // Open the Whatsapp app using the intent.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(artista.this);
                        builder.setMessage(getResources().getString(R.string.noesta))
                                .setTitle("Guide Urbain")
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.cerrarbuscador),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface d, int id) {
                                                d.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnsoundcloud = (ImageButton) findViewById(R.id.buttonsoundcloud);
        btnsoundcloud.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Create intent to open SoundCloud app
                    android.net.Uri uri = android.net.Uri.parse(soundcloud);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    intent.setPackage("com.soundcloud.android");

                    // Open the SoundCloud app using the intent.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent2 = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://soundcloud.com/" + soundcloud));
                        startActivity(intent2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnweb = (ImageButton) findViewById(R.id.buttonweb);
        btnweb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www." + web)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnfacebook = (ImageButton) findViewById(R.id.buttonface);
        btnfacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Create intent to open Facebook app
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" +
                            "https://www.facebook.com/" + facebook));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { // If Facebook app is not installed,
                        Intent intent2 = new Intent(Intent.ACTION_VIEW,      // FB will open in default web browser
                                Uri.parse("https://www.facebook.com/" + facebook));
                        startActivity(intent2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btntwitter = (ImageButton) findViewById(R.id.buttontwi);
        btntwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Create intent to open twitter app
                    android.net.Uri uri = android.net.Uri.parse(twitter);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    intent.setPackage("com.twitter.android");

                    // Open the twitter app using the intent. If twitter app is not installed,
                    // twitter will open in default web browser
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent tw = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(twitter));
                        startActivity(tw);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btninstagram = (ImageButton) findViewById(R.id.buttoninsta);
        btninstagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Create intent to open Instagram app
                    android.net.Uri uri = android.net.Uri.parse("http://instagram.com/_u/" + instagram);
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                    likeIng.setPackage("com.instagram.android");

                    // Open the Instagram app using the intent. If Instagram app is not installed,
                    // Insta will open in default web browser
                    try {
                        startActivity(likeIng);
                    } catch (ActivityNotFoundException e) {
                        Intent insta = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://instagram.com/" + instagram));
                        startActivity(insta);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnyoutube = (ImageButton) findViewById(R.id.buttonyoutube);
        btnyoutube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Create intent to open YouTube app
                    android.net.Uri uri = android.net.Uri.parse(youtube);
                    Intent ytb = new Intent(Intent.ACTION_VIEW, uri);

                    ytb.setPackage("com.google.android.youtube");

                    // Open the YouTube app using the intent. If YouTube app is not installed,
                    // youtube will open in default web browser
                    try {
                        startActivity(ytb);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(youtube));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Slideshow: starting at once and then every 5000 ms, one background fades out and the
        // next fades in over 2000 ms, in the order 1, 2, 3, 4 and back to 1.
        swipeTimer = new Timer();
        swipeTimer.scheduleAtFixedRate(new TimerTask() {
            // run executes on the Timer's own thread, not on the UI thread.
            @Override
            public void run() {
                // Trace: tick 0 shows fondo1 and hides fondo4, tick 1 shows fondo2, tick 2 shows
                // fondo3, tick 3 shows fondo4 and resets turno to 0, so tick 4 repeats tick 0.
                switch (turno) {
                    case 0:
                        artistaf4.animate().alpha(0.0f).setDuration(2000);
                        artistaf1.animate().alpha(1f).setDuration(2000);
                        turno++;
                        break;

                    case 1:
                        artistaf1.animate().alpha(0.0f).setDuration(2000);
                        artistaf2.animate().alpha(1f).setDuration(2000);
                        turno++;
                        break;

                    case 2:
                        artistaf2.animate().alpha(0.0f).setDuration(2000);
                        artistaf3.animate().alpha(1f).setDuration(2000);
                        turno++;
                        break;

                    case 3:
                        artistaf3.animate().alpha(0.0f).setDuration(2000);
                        artistaf4.animate().alpha(1f).setDuration(2000);
                        turno = 0;
                        break;
                }
            }
        }, 0, 5000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further slideshow ticks once the activity is destroyed; otherwise the
        // Timer thread would keep running and touching these views.
        swipeTimer.cancel();
        super.onDestroy();
    }

    /**
     * Builds a long dynamic link pointing at this artist's page, with txtnomoff as title, the
     * padded txttag1 as description and fotop as image, then asks the service to shorten it; only
     * the short link is shared.
     */
    public void createDynamicLink_Advanced() {

        // Create the dynamic link
        final Uri dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("http://www.guide-urbain.example/personnalites.php?where=1&txtcherc=" + idcat))

                .setDomainUriPrefix("https://link.guide-urbain.example")

                // The parameters below are optional
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("plus.genteags.com.jadoremontreal")
                        .setMinimumVersion(80).build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("IOS_BUNDLE_ID").setAppStoreId("APP_STORE_ID")
                        .setMinimumVersion("5").build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(txtnomoff)
                        .setDescription(txttag1)
                        .setImageUrl(Uri.parse(fotop))
                        .build())

                .buildDynamicLink().getUri();

        // buildShortDynamicLink calls the service asynchronously, and the listener is tied to this
        // activity, so it runs on completion while the activity is active.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(dynamicLink) // from link
                .buildShortDynamicLink().addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {

                // On failure the task is ignored and no share sheet appears.
                if (task.isSuccessful()) {
                    Uri shortLink = task.getResult().getShortLink();

                    shareLink(shortLink);
                }
            }
        });

    }

    /**
     * Wraps the link in a localized sentence made of the artistamira text, the artist's name, the
     * masinfoferta text and the link, separated by single spaces, and sends it as plain text with
     * ACTION_SEND; no chooser is built, so the system decides how targets are offered.
     */
    public void shareLink(Uri deepLink) {
        Intent sendIntent = new Intent();
        String msg = getResources().getString(R.string.artistamira)+" " + txtnomoff + " "
                + getResources().getString(R.string.masinfoferta) + " " + deepLink;
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }


    // CONSTRUIR VARIABLE PARA COMPROBACION SHA512 DE LA FECHA ACTUAL
//////////////////////////////////////////////////////////////////////////////////////////////////
    private void transformers()
    {
        // Derives the daily token sb: today's date as yyyy-MM-dd in the device's default time
        // zone, hashed with SHA-512 and written as lowercase hex, so the token stays the same all
        // day and changes at local midnight.
        Date dnow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        usuarioadds= ft.format(dnow);
        try {

                MessageDigest md = MessageDigest.getInstance("SHA-512");
                // getBytes uses the default charset, but the date text is only digits and hyphens,
                // so its bytes are the same in any ASCII-compatible charset.
                md.update(usuarioadds.getBytes());
                byte byteData[] = md.digest();
                StringBuilder sb2 = new StringBuilder();
                for(int i = 0 ; i < byteData.length ; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) drops the first,
                    // keeping leading zeros: byte 0x0a gives 10+256=266, hex 10a, kept as 0a; byte
                    // 0xff, masked to 255, gives 511, hex 1ff, kept as ff. The 64-byte digest
                    // yields 128 characters.
                    sb2.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
                }
                sb = sb2.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    // GENERAR STRING PARA HTTP_POST
    /////////////////////////////////////////////////////////////////////////////////////////////////
    public String getPostString(JSONObject params) throws Exception {

        // Turns a JSONObject into a form-encoded body: key=value pairs joined by &, with each key
        // and each value's toString URL-encoded as UTF-8. Example: idart 12 and nvovoto 3 become
        // idart=12&nvovoto=3, and a value a b becomes a+b; the pairs follow the order of
        // params.keys().
        StringBuilder result = new StringBuilder();
        // first keeps a & off the front of the body; an empty object gives an empty body.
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
     * Posts the user's score to the vote endpoint and, when the reply is an integer, shows that
     * number on the display bar and closes the panel. doInBackground turns every failure into a
     * string, so onPostExecute only has to parse that string.
     */
    private class SendPostvoto extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        @Override
        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
        }

        // Call after onPreExecute method
        @Override
        protected String doInBackground(String... urls) {

            try {

                URL url = new URL(chg + "://www.guide-urbain.example/app/califica.php");

                // Setting params values
                JSONObject postDataParams = new JSONObject();
                // mail carries idusuario from the profile JSON, not the stored qui value; verify
                // is the daily token and nvovoto the truncated star count.
                postDataParams.put("mail", idusuario);
                postDataParams.put("verify", sb);
                postDataParams.put("idart", idcat);
                postDataParams.put("nvovoto", suvoto);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15000 ms limits for the read and the connect, so a stalled server fails the
                // request after about 15 seconds in either phase.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds*/);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                // setDoOutput(true) is what allows getOutputStream to send a body with the POST.
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostString(postDataParams));

                writer.flush();
                // The body is written in full and closed before getResponseCode reads the status.
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Only status 200 is read; any other status becomes text such as false : 500,
                // which fails parsing in onPostExecute and shows the error toast.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    // This local sb shadows the token field of the same name, so only the buffer
                    // is touched here.
                    StringBuffer sb = new StringBuffer("");
                    // only the first line of the response is used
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
                // Any exception becomes text starting with Exception:, which onPostExecute also
                // rejects because it is not a number.
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override
        // Call after doInBackground method
        public void onPostExecute(String result) {

            // An empty reply, for instance a blank or missing first line, goes to the else branch
            // and shows the error toast.
            if (!result.equals("") && result != null) {
                try {
                    // Example: a reply of 4 sets suvoto to 4, the display bar shows 4 stars and
                    // the panel closes; a reply of ok throws NumberFormatException, shows the
                    // toast and leaves the panel open.
                    suvoto = Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), R.string.algomal, Toast.LENGTH_LONG).show();
                    return;
                }

                ratingbtn.setRating(suvoto);
                laycalifica.setVisibility(View.GONE);
            } else {
                Toast.makeText(getApplicationContext(), R.string.algomal, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same encoding as getPostString and identical output for the same object; the ad request uses
     * this one.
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
     * First network step of the screen: posts the language and stored values to the ad endpoint,
     * shows the ad image it gets back, builds the ad's click link and starts the profile load.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private String mGlobalVarValue;

        @Override
        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
        }

        // Call after onPreExecute method
        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Read again on the worker thread; it is the same resource as idioma.
                String langid= getResources().getString(R.string.idioma);
                URL url = new URL(chg+"://www.guide-urbain.example/app/publicidad.php");

                // Setting params values
                SharedPreferences prefs = getSharedPreferences("datos", MODE_PRIVATE);
                // Value stored under fcmRegId, an empty string when nothing is stored, sent as
                // apa.
                String apapdata = prefs.getString("fcmRegId", "");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", langid);
                postDataParams.put("email", "");
                postDataParams.put("apa", apapdata);
                postDataParams.put("identifica", "539");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds*/);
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

                // Same status and first-line handling as the vote request.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    // only the first line of the response is used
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
                // The flag is read in onPostExecute, and AsyncTask makes writes done in
                // doInBackground visible there; only onCreate clears it again.
                nointernet = 1;
                return new String("Exception: " + e.getMessage());
            }

        }

        @Override
        // Call after doInBackground method
        public void onPostExecute(String result) {
            // numero and contador are reset so every run of the split starts from zero.
            numero = 0;
            contador = 0;
            // Only an exception blocks the profile load; a reply with a non-200 status still lets
            // getStudents run.
            if (nointernet > 0) {
                Toast.makeText(getApplicationContext(), R.string.algomal, Toast.LENGTH_LONG).show();
            } else {
                new getStudents().execute();
            }
            // response is "<image url> <click id>", split at the last blank
            for (int x = 0; x < result.length(); x++) {
                // Each character is trimmed, and a blank one becomes empty and records its index,
                // so after the loop numero is the index of the last blank, or 0 if there is none,
                // and contador equals result.length().
                verifi = result.substring(x, x + 1);
                verifi = verifi.trim();
                if (verifi.isEmpty()) {
                    numero = x;
                }

                contador++;
            }
            // Example: for the reply ad.jpg 42 (9 characters, blank at index 6) imgpubli is ad.jpg
            // and linkpubli is 42. With no blank, numero stays 0, imgpubli is empty and linkpubli
            // is the reply without its first character.
            imgpubli = result.substring(0, numero);
            imgpubli = imgpubli.replace("http://", chg + "://");
            linkpubli = numero < contador ? result.substring(numero + 1, contador) : "";
            // The trimmed click id is wrapped in the click-counting URL that imagepubc opens when
            // tapped.
            linkpubli = chg + "://www.guide-urbain.example/contadorclick.php?noreg=" + linkpubli.trim() + "&apareil=1";
            image = (ImageView) findViewById(R.id.imageViewset);
            // An empty image URL skips Picasso and leaves the ad view as it was laid out.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(image);
            }
        }
    }

    /**
     * Returns true when any network whose type name is MOBILE, in any letter case, reports
     * connected; getAllNetworkInfo lists every network the manager knows, so one connected mobile
     * entry is enough.
     */
    private boolean checkConection() {
        boolean mobileStatus = false;
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    mobileStatus = true;
        }
        return mobileStatus;
    }
    /**
     * Same scan as checkConection, matching the type name WIFI instead of MOBILE.
     */
    private boolean checkwifi() {
        boolean wifiStatus = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        for (NetworkInfo netInfo : networkInfo) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    wifiStatus = true;
        }
        return wifiStatus;
    }


    /**
     * Downloads the profile JSON from url, copies a record into the activity's fields on the
     * worker thread, then in onPostExecute fills the views or, when no name arrived, shows a
     * dialog that closes the screen.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // HTTP_Handler makes the request to url, and a null result takes the else branch
            // below, which logs and shows a toast.
            HTTP_Handler sh = new HTTP_Handler();

            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);

            if (jsonStr != null) {
                try {
                    // A reply that is not a JSON object, or that lacks studentsinfo, throws
                    // JSONException and is reported by the catch below.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");


                    // looping through All Student
                    for (int i = 0; i < students.length(); i++) {
                        // Each record overwrites the same fields, so with several records the last
                        // one wins; with none, the fields keep their earlier values and txtnomoff
                        // stays unset.
                        JSONObject c = students.getJSONObject(i);

                        // Image file names from the record are appended to fixed server folders; a
                        // missing key throws JSONException.
                        foto1 = chg + "://www.guide-urbain.example/artistas/fondos/" + c.getString("fondo1");
                        foto2 = chg + "://www.guide-urbain.example/artistas/fondos/" + c.getString("fondo2");
                        foto3 = chg + "://www.guide-urbain.example/artistas/fondos/" + c.getString("fondo3");
                        foto4 = chg + "://www.guide-urbain.example/artistas/fondos/" + c.getString("fondo4");
                        fotop = chg + "://www.guide-urbain.example/artistas/perfil/" + c.getString("fotop");

                        descripstring = c.getString("desc");
                        idvideo = c.getString("video");
                        // The video id also becomes a YouTube thumbnail URL for the preview image.
                        videostring = "https://img.youtube.com/vi/" + c.getString("video") + "/0.jpg";
                        facebook = c.getString("facebook");
                        idfan = c.getString("idfan");
                        twitter = c.getString("twitter");
                        instagram = c.getString("instagram");
                        youtube = c.getString("youtube");
                        soundcloud = c.getString("soundcloud");
                        web = c.getString("web");
                        tel = c.getString("tel");
                        mess = c.getString("mess");
                        mail = c.getString("mail");

                        // One space goes on each side, so a tag is shown later only when its raw
                        // text has at least two characters: ab becomes four characters, a single
                        // letter only three.
                        txttag1 = " "+c.getString("tag1")+" ";
                        txttag2 = " "+c.getString("tag2")+" ";
                        txttag3 = " "+c.getString("tag3")+" ";
                        txttag4 = " "+c.getString("tag4")+" ";
                        txttag5 = " "+c.getString("tag5")+" ";
                        txttag6 = " "+c.getString("tag6")+" ";

                        txtnomoff = c.getString("nomoff");

                        txtlogro1= c.getString("logro1");
                        txtlogro2= c.getString("logro2");
                        txtlogro3= c.getString("logro3");
                        txtlogro4= c.getString("logro4");
                        txtlogro5= c.getString("logro5");

                        txtvisitas = c.getString("visitas");
                        // rating, sivoto and suvoto arrive as text and are parsed to int.
                        rating = Integer.parseInt(c.getString("rating"));
                        sivoto = Integer.parseInt(c.getString("sivoto"));
                        suvoto = Integer.parseInt(c.getString("suvoto"));
                        idusuario = c.getString("idusuario");
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                    // Toasts need the UI thread, so errors found on this worker thread are posted
                    // with runOnUiThread.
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
                                Toast.LENGTH_LONG).show();
                    }

                });

            }
                    return null;
                }
                @Override
                protected void onPostExecute (Void result){
                    super.onPostExecute(result);
                    // An empty or missing name counts as no profile: the dialog cannot be
                    // dismissed, its only button finishes the activity, and the loader keeps
                    // spinning behind it.
                    if (txtnomoff == null || txtnomoff.equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(artista.this);
                        builder.setMessage(getResources().getString(R.string.noperfil))
                                .setTitle("Guide Urbain")
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.regresar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface d, int id) {
                                                finish();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        nomoff.setText(txtnomoff);
                        // The label text from the layout is kept and the visit count is appended
                        // after one space.
                        txtemp = visitas.getText().toString();

                        visitas.setText(txtemp+ " " +txtvisitas);
                        ratingbtn.setRating(rating);
                        // sivoto above zero reveals the already-rated notice, and the panel's
                        // stars start at the user's earlier vote.
                        if (sivoto > 0){
                            txtyacalifica.setVisibility(View.VISIBLE);
                        }
                        ratingvotat.setRating(suvoto);

                        // Achievements are joined with the platform line separator only when the
                        // first is non-empty; example: logro1 A, logro2 empty, logro3 B gives A
                        // and B on two lines. An empty logro1 leaves the text view as laid out
                        // even if later ones are filled.
                        if (!txtlogro1.equals("")) {
                            if (!txtlogro2.equals("")) {
                                txtlogro1 += System.getProperty("line.separator") + txtlogro2;
                            }
                            if (!txtlogro3.equals("")) {
                                txtlogro1 += System.getProperty("line.separator") + txtlogro3;
                            }
                            if (!txtlogro4.equals("")) {
                                txtlogro1 += System.getProperty("line.separator") + txtlogro4;
                            }
                            if (!txtlogro5.equals("")) {
                                txtlogro1 += System.getProperty("line.separator") + txtlogro5;
                            }
                            libre.setText(txtlogro1);
                        }
                        // Each tag button is shown only for padded text of four or more
                        // characters, as set up in doInBackground.
                        if (txttag1.length() >= 4) {
                            btntag1.setText(txttag1);
                            btntag1.setVisibility(View.VISIBLE);
                        }

                        if (txttag2.length() >= 4) {
                            btntag2.setText(txttag2);
                            btntag2.setVisibility(View.VISIBLE);
                        }
                        if (txttag3.length() >= 4) {
                            btntag3.setText(txttag3);
                            btntag3.setVisibility(View.VISIBLE);
                        }
                        if (txttag4.length() >= 4) {
                            btntag4.setText(txttag4);
                            btntag4.setVisibility(View.VISIBLE);
                        }
                        if (txttag5.length() >= 4) {
                            btntag5.setText(txttag5);
                            btntag5.setVisibility(View.VISIBLE);
                        }
                        if (txttag6.length() >= 4) {
                            btntag6.setText(txttag6);
                            btntag6.setVisibility(View.VISIBLE);
                        }

                        // buttons  ENABLE , ALPHA AND LINK
                        if (facebook.equals("")) {
                            // An empty link disables its button, while a filled one gets full
                            // alpha; each click handler reads the same field.
                            btnfacebook.setEnabled(false);
                        } else {
                            btnfacebook.setAlpha(1.0f);
                        }
                        if (twitter.equals("")) {
                            btntwitter.setEnabled(false);
                        } else {
                            // From here twitter holds a full profile URL, which its click handler
                            // parses directly.
                            twitter = "https://twitter.com/" + twitter;
                            btntwitter.setAlpha(1.0f);
                        }
                        if (instagram.equals("")) {
                            btninstagram.setEnabled(false);
                        } else {
                            btninstagram.setAlpha(1.0f);
                        }
                        if (youtube.equals("")) {
                            btnyoutube.setEnabled(false);
                        } else {
                            // From here youtube holds a full channel URL, which its click handler
                            // parses directly.
                            youtube = "https://www.youtube.com/channel/" + youtube;
                            btnyoutube.setAlpha(1.0f);
                        }
                        if (soundcloud.equals("")) {
                            btnsoundcloud.setEnabled(false);
                        } else {
                            btnsoundcloud.setAlpha(1.0f);
                        }
                        if (web.equals("")) {
                            btnweb.setEnabled(false);
                        } else {
                            btnweb.setAlpha(1.0f);
                        }
                        if (tel.equals("")) {
                            // The call and WhatsApp buttons both use tel, so an empty number
                            // disables both.
                            btntel.setEnabled(false);
                            btnwhats.setEnabled(false);
                        } else {
                            btntel.setAlpha(1.0f);
                            btnwhats.setAlpha(1.0f);
                        }
                        if (mess.equals("")) {
                            btnmess.setEnabled(false);
                        } else {
                            btnmess.setAlpha(1.0f);
                        }
                        if (mail.equals("")) {
                            btnmail.setEnabled(false);
                        } else {
                            btnmail.setAlpha(1.0f);
                        }
                        // desctxt is looked up here, not in onCreate, so it stays unset until a
                        // profile has loaded.
                        desctxt = (TextView) findViewById(R.id.justify);
                        desctxt.setText(descripstring);
                        // Picasso loads each image asynchronously; fit() waits for the view's size
                        // and centerCrop fills the view, cropping what overflows.
                        Picasso.get().load(foto1).fit().centerCrop().into(artistaf1);
                        Picasso.get().load(foto2).fit().centerCrop().into(artistaf2);
                        Picasso.get().load(foto3).fit().centerCrop().into(artistaf3);
                        Picasso.get().load(foto4).fit().centerCrop().into(artistaf4);
                        Picasso.get().load(fotop).fit().centerCrop().into(perfil);
                        Picasso.get().load(videostring).fit().centerCrop().into(imgvideo);

                        // The loader is stopped and hidden only on this success path.
                        loader.clearAnimation();
                        loader.setVisibility(View.GONE);

                    }
                }
            }
}
