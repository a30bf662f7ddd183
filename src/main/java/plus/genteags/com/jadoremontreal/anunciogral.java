/*
 * Shows one full-screen alert. It hashes today's date into a token, requests the alert JSON with
 * that token and the language, then shows the title and image. After that it counts down five
 * one-second ticks before the close button appears. transformers must run before urld is built,
 * because the token goes into the address. The button opens the alert's link in a browser.
 */
package plus.genteags.com.jadoremontreal;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class anunciogral extends AppCompatActivity {

    private  String clasgui="anunciogral";
    Runnable runnable;
    /**
     * Created when the activity is constructed, so the posted ticks run on the main thread.
     */
    Handler handler = new Handler();
    /**
     * delay is the interval between ticks in milliseconds, and count is the next number to
     * display.
     */
    int delay = 1000;
    int count = 5;

    /**
     * sb holds the hex token and urld the alert request address built from it.
     */
    private String sb,usuarioadd,urld;
    private String alertaLink,alertadesc,alertaimg,tituloalerta,link;
    private String idioma;
   ImageView imgalerta;
   TextView txttitulo,txtcount;
   ImageView imgclose;
   Button iranuncio;

   CardView cardtime;
   ShimmerFrameLayout container;

    private String chg;



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anunciogral);
        container = findViewById(R.id.shimmer_view_container);
        cardtime = (CardView)findViewById(R.id.cardtime);
        idioma= getResources().getString(R.string.idioma);
        txtcount = (TextView)findViewById(R.id.textView10);
        txttitulo = (TextView)findViewById(R.id.titalertgo);
         imgalerta = (ImageView)findViewById(R.id.imageView14);
        imgclose = (ImageButton)findViewById(R.id.btnclose);
        imgclose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        iranuncio= (Button)findViewById(R.id.button2);
        iranuncio.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                try {
                    // alertaLink is set only after the alert JSON is parsed; until then any
                    // exception here is caught and printed.
                    Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(alertaLink)) ;
                    startActivity(browse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must come before urld is built; if SHA-512 were unavailable, sb would stay null and the
        // address would contain the text "null".
        transformers();

        chg = "https";

        urld =  chg+"://www.city-guide.example/app/rellenalaerta.php?&verify="+sb+"&idioma="+idioma;


        // Wi-Fi is checked first, then mobile data; both start the same request, and the toast
        // shows only when neither is connected.
        if (checkwifi()) {
            new getAviso().execute();
        }else if(checkConection()) {
            new getAviso().execute();
        }else if(!checkConection()) {
            Toast.makeText(anunciogral.this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }



    }

    //Verifica si hay internet
    private boolean checkConection() {
        // Returns true if any network with type name MOBILE (case ignored) is connected.
        boolean isConnected = false; // Initialize value
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks= connectivityManager.getAllNetworkInfo();
        for(NetworkInfo ni:networks){
            if (ni.getTypeName ().equalsIgnoreCase ("MOBILE"))
                if (ni.isConnected ())
                    isConnected = true;
        }
        return isConnected;
    }

    //Verifica si hay internet
    private boolean checkwifi() {
        // Returns true if any network with type name WIFI (case ignored) is connected.
        boolean isConnected = false; // Initialize value
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks= connectivityManager.getAllNetworkInfo();
        for(NetworkInfo ni:networks){
            if (ni.getTypeName ().equalsIgnoreCase ("Wifi"))
                if (ni.isConnected ())
                    isConnected = true;
        }
        return isConnected;
    }

    // verify token: SHA-512 hex of today's date
    private void transformers(){
        Date date = new Date();
        // The date uses the device's default time zone, so the token changes at local midnight.
        DateFormat hourdateFormat = new SimpleDateFormat("yyyy-MM-dd");
        usuarioadd =  hourdateFormat.format(date);
        try{ MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(usuarioadd.getBytes());
            byte byteData[] = md.digest();
            StringBuilder sbt = new StringBuilder();
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two; byte 0x0A
            // gives 266, then "10a", then "0a". The 64 digest bytes make 128 lowercase hex
            // characters.
            for (int i =0; i < byteData.length; i++) {
                sbt.append(Integer.toString
                        ((byteData[i] & 0xff) + 0x100, 16) .substring(1));
            }
            sb = sbt.toString();

        }catch(NoSuchAlgorithmException error) {
            error.printStackTrace();
        }
    }




    /*getAviso*/
    public class getAviso extends AsyncTask<Void, Void, Void> {




        @Override
        protected void onPreExecute() {
            super.onPreExecute();



        }

        /**
         * Each array element overwrites the same fields, so the last element wins; an empty array
         * leaves them null. Parse errors are logged and toasted.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            // Creating service handler class instance
            HTTP_Handler serviceHandler = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = serviceHandler.makeHTTPCall(urld);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray students = jsonObject.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);

                        tituloalerta = c.getString("alertaTitulo");
                        alertaimg = c.getString("alertaImg");
                        alertaimg = alertaimg.replace("http://",chg+"://");
                        alertaLink= c.getString("alertaLink");



                    }



                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing errora: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing errorb: " + e.getMessage(),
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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread after the fetch, filling the views with whatever fields were
            // parsed.
            txttitulo.setText(tituloalerta);
            Picasso.get().load(alertaimg).into(imgalerta);
            container.stopShimmer();


            // countdown before the close button appears
            handler.postDelayed(runnable = new Runnable() {
                public void run() {
                    // Each tick schedules the next one before updating, which is why the final
                    // tick must remove that pending callback.
                    handler.postDelayed(runnable, delay);

                    txtcount.setText(String.valueOf(count));

                    count = count - 1;

                    if(count<1)
                    {
                        handler.removeCallbacks(runnable);
                        Animation animation  = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.aparece);
                        imgclose.setVisibility(View.VISIBLE);
                        imgclose.startAnimation(animation);

                        // Fades the countdown card from opaque to invisible over 2000 ms.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(cardtime, "alpha", 1f, 0f);
                        anim.setDuration(2000);
                        anim.start();
                    }

                }
            }, delay);


        }

    }
    /*FIN getAviso*/

}
