/*
 * Shows one offer. On create it reads an offer id and type from the launching intent and checks
 * for a connected Wi-Fi or mobile network. It then posts to an advertising endpoint, whose reply
 * gives a banner image and click link. That task's onPostExecute starts one of two JSON loaders.
 * For a type below 1 it loads the client offer list, which fills a ListView and the fields used by
 * the client, share and report buttons. Otherwise it loads a free offer's text, color and image. A
 * report panel collects an e-mail and a reason and posts them with the offer id.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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

public class ofertasingle extends AppCompatActivity {
    private TextView txtfr;
    /**
     * Holds the image address read back from the current row in the list adapter's getView, so it
     * is overwritten for each row drawn.
     */
    public String imageof;
    /**
     * Most of these are written by background tasks. id, titulo, idcliente, latpa, lonpa, imgpa,
     * web, facebookres and twitter come from the last element of the client offer JSON, and
     * imgpubli and linkpubli from the advertising reply. chg is the scheme prefixed to every URL.
     */
    public String idcliente,foto,descrip,titulo,url,urlos,id,nempresa,mails,tel,web,facebookres,twitter,verifi,opradio,tshare,contentshare,anuncio,linkpubli,alertaImg,alertaTitulo,alertaDesc,alertaLink,numeroid,imgpa,latpa,lonpa,imgofertar,imgpubli,chg;
    private String obtenir,idioma;
    /**
     * siradio becomes 1 once a report reason is picked, and nointernet becomes 1 when the
     * advertising request throws. numero and contador are scan positions for parsing that reply,
     * and tipoofer selects which loader runs.
     */
    public int colorsel,novacio,nointernet,siradio,numero,contador,ahorro,tipoofer;
    int simenu,sireporte,voya,yapubli;
    LinearLayout reportar,laycliente,layfree;
    Button report,  sir, close,nor,allerc,masinf,bt1,bt2,bt3,bt4;
    private ListView lvos;
    private ProgressDialog progressos;
    ImageButton btn1,btn2,btn3,btn4;
    EditText mail;
    private FloatingActionButton floatinicio,floatregresar,floatcomparte;
    /**
     * One map per element of the client offer JSON. It is filled on the background thread of
     * getStudentsos and read only afterwards, in that task's onPostExecute, by the SimpleAdapter.
     */
    ArrayList<HashMap<String, String>> studentslistos;
    ImageView imageal;
    private ImageView loader;
    ScrollView alerta;
    /**
     * Both tags are the class's simple name; classtagos is used by the client list task's logs and
     * clasgui by the free offer task's.
     */
    private String classtagos = ofertasingle.class.getSimpleName();
    private String clasgui = ofertasingle.class.getSimpleName();
    private ImageView imgoff,imagepubc;
    private Animation rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ofertasingle);
        loader = (ImageView) findViewById(R.id.loader);
        imgoff = (ImageView) findViewById(R.id.imgoffree);
        // The spinner keeps turning until the onPostExecute of getStudents or getStudentsos clears
        // its animation and hides it.
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        loader.startAnimation(rotation);
        chg= "https";
        alerta = findViewById(R.id.flayer);
        obtenir = getResources().getString(R.string.obtenerdatos);
        idioma = getResources().getString(R.string.idioma);
        nointernet=0;
        simenu=0;
        voya=0;
        sireporte=0;

        LinearLayout teclasocial = (LinearLayout)findViewById(R.id.anuncio);
        contentshare= getResources().getString(R.string.masofertas);
        tshare=getResources().getString(R.string.partager);
        reportar = (LinearLayout)findViewById(R.id.denuncia);
        laycliente = (LinearLayout)findViewById(R.id.laycliente);
        layfree = (LinearLayout)findViewById(R.id.layfree);
        SharedPreferences preferences = getSharedPreferences("datos", MODE_PRIVATE);
        // With the default 0, list images load on any network; a positive value limits them to
        // Wi-Fi, as checked in the list adapter's getView.
        ahorro = preferences.getInt("ahorro", 0);
        floatregresar = (FloatingActionButton) findViewById(R.id.floatingregresar);
        floatinicio = (FloatingActionButton) findViewById(R.id.floatinginicio);
        floatcomparte = (FloatingActionButton) findViewById(R.id.floatingcomparte);
        Bundle extras = getIntent().getExtras();
		// When extras exist they must carry "tipo" as an Integer, because the cast unboxes it into
		// an int. Without extras, numeroid and urlos stay null and tipoofer stays 0, which selects
		// the client-offer path later.
		if (extras != null) {
			numeroid =(String) extras.get( "newid" );
            urlos = chg + "://www.offers-portal.example/app/rellenaofertasres.php?ID="+numeroid+"&idioma="+idioma;
            tipoofer =(Integer) extras.get( "tipo" );
		}

        // Built outside the extras check from whatever numeroid holds; getStudents fetches this
        // address for free offers.
        url = chg + "://www.offers-portal.example/app/getanunciofree.php?idioma="+idioma+"&sys="+numeroid;
        // Wi-Fi is checked first, then mobile. The advertising request is what later starts an
        // offer loader, so with no connected network only the toast appears and no offer loads.
        if (checkwifi())new SendPostRequest().execute();
        else{
            if(checkConection())new SendPostRequest().execute();
            else if (!checkConection())Toast.makeText(ofertasingle.this,getResources().getString(R.string.algomal),Toast.LENGTH_LONG).show();
            }

        // Assigning the list and views after the request has started is fine, because its
        // onPostExecute runs on this same UI thread and so cannot run before onCreate returns.
        studentslistos = new ArrayList<>();
        lvos= (ListView) findViewById(R.id.listos);
        final RadioGroup rlayout = (RadioGroup) findViewById(R.id.radio);
        final RadioButton rs1 = (RadioButton) rlayout.getChildAt(0);
        final RadioButton rs2 = (RadioButton) rlayout.getChildAt(1);
        final RadioButton rs3 = (RadioButton) rlayout.getChildAt(2);
        mail = (EditText) findViewById(R.id.mail);
		// Both branches call completo, so the send button's state is re-evaluated on every focus
		// change of the e-mail field.
		mail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (mail.getText().length() == 0) {
                    completo();
				} else {
                    completo();
				}

			}
		}); 

        txtfr= (TextView) findViewById(R.id.ofgratis1);
        sir = (Button) findViewById(R.id.aller);
        sir.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                try {
                    // execute runs SendPost's onPreExecute synchronously, which copies the e-mail
                    // text before the field is cleared a few lines below. The reset steps
                    // therefore do not empty the address being sent.
                    new SendPost().execute();
                    reportar.setVisibility(LinearLayout.GONE);
                    siradio = 0;
                    rs1.setChecked(false);
                    mail.setText("");
                    // Disabling send and hiding the report button limits the screen to one report.
                    // The report button is made visible again only by getStudentsos'
                    // onPostExecute.
                    sir.setEnabled(false);
                    report.setVisibility(Button.GONE);
                    floatinicio.setVisibility(FloatingActionButton.VISIBLE);
                    floatregresar.setVisibility(FloatingActionButton.VISIBLE);
                    floatcomparte.setVisibility(FloatingActionButton.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//public void onClick(View arg0)
        });//sir.setOnClickListener(

        // Closes the report panel without sending and restores the floating buttons; the typed
        // e-mail and chosen reason are kept.
        nor = (Button) findViewById(R.id.finir);
        nor.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                try {
                    reportar.setVisibility(LinearLayout.GONE);
                    floatinicio.setVisibility(FloatingActionButton.VISIBLE);
                    floatregresar.setVisibility(FloatingActionButton.VISIBLE);
                    floatcomparte.setVisibility(FloatingActionButton.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//public void onClick(View arg0)
        });//nor.setOnClickListener(


        allerc = (Button) findViewById(R.id.gocliente);
        allerc.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                try {
                    // Passes the client id and the location and image of the last loaded offer.
                    // These are set only by getStudentsos, which also shows this button only for a
                    // positive client id.
                    Intent allercliente = new Intent(getApplicationContext(), negocio.class);
                    allercliente.putExtra( "newid", idcliente );
                    allercliente.putExtra( "newlat", latpa );
                    allercliente.putExtra( "newlon", lonpa );
                    allercliente.putExtra( "newimg", imgpa );
                    startActivity(allercliente);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//public void onClick(View arg0)
        });//allerc.setOnClickListener(


        report = (Button) findViewById(R.id.btnReport);
        report.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                try {
                    // Opening the panel hides the three floating buttons; both the send and the
                    // close button show them again.
                    reportar.setVisibility(LinearLayout.VISIBLE);
                    floatinicio.setVisibility(FloatingActionButton.GONE);
                    floatregresar.setVisibility(FloatingActionButton.GONE);
                    floatcomparte.setVisibility(FloatingActionButton.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//public void onClick(View arg0)
        });//report.setOnClickListener(

        imagepubc=(ImageView) findViewById(R.id.imageViewgos);
        imagepubc.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                try {
                    // linkpubli is the click-counter address built in
                    // SendPostRequest.onPostExecute. Any exception from opening it is caught and
                    // only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkpubli)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//public void onClick(View arg0)
        });



        floatinicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) // Clicking button will take user to MainActivity
            {
                try {
                    // Forwards the e-mail stored in the "datos" preferences to MainActivity under
                    // the "tocel" extra.
                    SharedPreferences datos2= getSharedPreferences("datos", MODE_PRIVATE);
                    String toclog = datos2.getString ("mail", "");
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("tocel", toclog);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//public void onClick(View arg0)

        });//floatinicio.setOnClickListener(


		floatregresar.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View arg0)
            {
				try {
                    finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}//public void onClick(View arg0)
		});//floatregresar.setOnClickListener(
		
		floatcomparte.setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View arg0)
            {
				try {
                    Intent sharingIntent = new Intent();
                    // titulo is the offer title set by getStudentsos, or the free-offer
                    // description that getStudents copies into it.
                    String shareBody = getResources().getString(R.string.estaoferta) + " " + titulo + " " + getResources().getString(R.string.masinfoferta) + " " + getResources().getString(R.string.iosandroid);
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    sharingIntent.setType("text/plain");
                    startActivity(sharingIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				}//public void onClick(View arg0)
		});//floatcomparte.setOnClickListener(

    }//onCreate

    /**
     * Scans every network the system reports and returns true if any one whose type name is
     * "MOBILE", in any case, is connected. For example, a connected Wi-Fi plus a disconnected
     * mobile network gives false.
     */
    private boolean checkConection() {
    	boolean isMobile=false;
    	ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
        for (NetworkInfo netInfo:networkInfo)if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))if (netInfo.isConnected())isMobile=true;
        return isMobile;
    	}//private boolean checkConection
    
    /**
     * Same scan as checkConection, but for type name "WIFI". It is also called from getView on
     * each row when the data-saving preference is set.
     */
    private boolean checkwifi() {
    	boolean iswifi=false;
    	ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo= manager.getAllNetworkInfo();
        for (NetworkInfo netInfo:networkInfo)if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))if (netInfo.isConnected())iswifi=true;
        return iswifi;
    	}

    public void onRadioButtonClicked(View view) {
        // Any radio click counts as a chosen reason. siradio is cleared back to 0 only after a
        // report is sent.
        siradio=1;
        boolean checked = ((RadioButton) view).isChecked();
        // Maps each of the three buttons to reason code "1", "2" or "3", sent as "opcion"; a click
        // that leaves the button unchecked keeps the previous code.
        switch (view.getId()) {
            case R.id.radioButton:
                if (checked)opradio="1";
                break;
            case R.id.radioButton2:
                if (checked)opradio="2";
                break;
            case R.id.radioButton3:
                if (checked)opradio="3";
                break;
        }
        completo();
    }
        
    // enables the send button once both an e-mail and a reason are given
    private void completo() { 
      	// The score is 1 for a non-empty e-mail plus siradio, and sending needs more than 1. For
      	// example, an e-mail with a reason gives 2 and enables send, while an e-mail alone gives 1
      	// and keeps it disabled.
      	sireporte = 0;
        mails = mail.getText().toString(); 
        if (mails.length() > 0)sireporte ++;
        sireporte = sireporte + siradio;
    	if (sireporte >1)sir.setEnabled(true);
    	else sir.setEnabled(false);
        }

    /**
     * Marks yapubli and opens the link chosen by voya: 1 for the Facebook address, 2 for Twitter,
     * 3 for the website, and 0 opens nothing.
     */
    public void afterAlert(){
                        yapubli=1;
                        switch (voya) {
                            case 0:
                                
                                break;
                            case 1:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookres)));
                                break;
                            case 2:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitter)));
                                break;
                            case 3:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
                                break;
                        }//switch-voya
                    
    }//afterAlert
    
        /**
         * Runs first. It posts to the advertising endpoint, then decides on the UI thread which
         * offer loader to start, and parses the reply into banner image and link.
         */
        public class SendPostRequest extends AsyncTask<String,Void,String> {
        private String mGlobalVarValue;
        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {
            try{
                String idioma = getResources().getString(R.string.idioma);
                URL url = new URL(chg+"://www.offers-portal.example/app/publicidad.php");
                SharedPreferences preferences = getSharedPreferences("datos", MODE_PRIVATE);
                String fcm= preferences.getString("fcmRegId", "");
                // Sent form-encoded through getPostDataString, with the device's stored "fcmRegId"
                // token, or "" if none was stored, under "apa".
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("idioma", idioma);
                postDataParams.put("email", "");
                postDataParams.put("apa", fcm);
                postDataParams.put("identifica", "514");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15 seconds, so a stalled connection ends in the catch branch
                // instead of hanging the task.
                conn.setReadTimeout(15000 );
                conn.setConnectTimeout( 15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                int responseCode=conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // The break stops after the first line, so only the first line of the reply is
                    // parsed; the image address and link id must share that line.
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    return sb.toString();
                }//if (responseCode == HttpURLConnection.HTTP_OK)
                else {return new String("false : "+responseCode);}
            }//try
            catch(Exception e){
                // Any exception, such as an unreachable host, sets the flag, which makes
                // onPostExecute show the error toast instead of starting a loader.
                nointernet=1;
            return new String("Exception: " + e.getMessage());
            }//catch
        }//doInBackground

        @Override
        protected void onPostExecute(String result) {
            // Reset before each scan so values from an earlier call do not leak into this parse.
            numero=0;
            contador=0;
            if(nointernet >0)Toast.makeText(getApplicationContext(),getResources().getString(R.string.algomal),Toast.LENGTH_LONG).show();
            else {
                // tipoofer below 1, including the default 0, loads the client offer list from
                // urlos; any other value loads the free offer from url.
                if(tipoofer < 1) {
                new getStudentsos().execute();
                laycliente.setVisibility(LinearLayout.VISIBLE);
                }
                else {
                    new getStudents().execute();
                    layfree.setVisibility(LinearLayout.VISIBLE);
                }
            }//else                
            // the response holds the image address and the link id, separated by whitespace
            for(int i=0; i<result.length(); i++){
                // Trimming a single whitespace character leaves it empty, so numero ends at the
                // index of the last whitespace. For "pic.jpg 42" the space at 7 gives numero 7 and
                // contador 10.
                verifi=result.substring(i, (i+1)).trim();
                if(verifi.isEmpty()) {
                    numero= i;
                        }
            contador ++;                                
            }//for(int i=0; i<result.length(); i++){
            // Everything before the last whitespace is the image address. With numero 0 this is
            // the empty string, and no image is loaded.
            imgpubli=result.substring(0, numero);        
            imgpubli=imgpubli.replace("http://",chg+"://");
            // Everything after the last whitespace is the link id. For "pic.jpg 42" this gives
            // "42". With no whitespace it is the response minus its first character; an empty
            // response gives "".
            linkpubli=numero < contador ? result.substring(numero+1, contador) : "";        
            // The trimmed link id is placed into the click-counter address that the banner's click
            // listener opens.
            linkpubli = chg + "://www.offers-portal.example/contadorclick.php?noreg="+linkpubli.trim()+"&apareil=1";
            // Loads the banner only when an image address was found, so an empty part leaves the
            // banner image as it is.
            if (!imgpubli.trim().isEmpty()) {
                Picasso.get().load(imgpubli).into(imagepubc);
            }
        }//    protected void onPostExecute(String result) {
    }//public class SendPostRequest

    /**
     * Builds a form-encoded body by joining each key and value, UTF-8 URL-encoded, with "&" in the
     * order params.keys() returns them. For example, correo "a b" becomes "correo=a+b", and empty
     * params give "".
     */
    public String getPostData(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while(itr.hasNext()){
            String key= itr.next();
            Object value = params.get(key);
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }//while(itr.hasNext()){

        return result.toString();
    }//public String getPostData(JSONObject params)
    
    /**
     * Same encoding as getPostData; SendPostRequest uses this one and SendPost the other.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while(itr.hasNext()){
            String key= itr.next();
            Object value = params.get(key);
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }//while(itr.hasNext()){
        return result.toString();
    }//public String getPostDataString(JSONObject params)

    public class SendPost extends AsyncTask<String,Void,String> {
            private String mGlobalVarValue;
            /**
             * Runs on the UI thread before the background work, so the EditText is read here
             * rather than in doInBackground.
             */
            protected void onPreExecute() {mails = mail.getText().toString();}
            protected String doInBackground(String... arg0) {
                try{
                    idioma = getResources().getString(R.string.idioma);
                    URL url = new URL(chg + "://www.offers-portal.example/app/envoyermaildenuncia.php");
                    JSONObject postDataParams = new JSONObject();
                    // On Android's org.json, putting a null value removes the key. A still-null
                    // e-mail, offer id or reason is therefore left out of the body.
                    postDataParams.put("correo", mails);
                    postDataParams.put("idoferta", id);
                    postDataParams.put("opcion", opradio);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000 );
                    conn.setConnectTimeout( 15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    // The body carries the offer id from getStudentsos, so a report is only
                    // meaningful after that task has loaded the offer.
                    writer.write(getPostData(postDataParams));

                    writer.flush();
                    writer.close();
                    os.close();

                    int responseCode=conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        while((line = in.readLine()) != null) {
                            sb.append(line);
                            break;
                        }//while((line = in.readLine()) != null) {
                        in.close();
                        return sb.toString();
                    }//if (responseCode == HttpURLConnection.HTTP_OK)
                    else { return new String("false : "+responseCode); }//else { return new String("false : "+responseCode);
                }//try
                catch(Exception e){
                    return new String("Exception: " + e.getMessage());
                }//catch
            }//doInBackground

            @Override
            protected void onPostExecute(String result) {
                // The confirmation toast is shown whatever the result holds, including the "false
                // :" and "Exception:" texts.
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.yadenuncia),Toast.LENGTH_LONG).show();
            }//protected void onPostExecute(String result) {
        }//public class SendPost extends AsyncTask<String,Void,String>

    /**
     * Loads the free offer from url and shows its description, text color and image in the free
     * layout.
     */
    public class getStudents extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(url);
            Log.e(clasgui, "Response from URL: " + jsonStr);

            // A null reply means no response was obtained; this is reported with a toast posted to
            // the UI thread, because doInBackground cannot touch views.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    // Each element overwrites the same fields, so the last one wins. An empty
                    // array leaves them unchanged, which may be null.
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        foto = c.getString("img");
                        // A plain "http://" address is switched to the scheme in chg.
                        foto=foto.replace("http://",chg+"://");
                        descrip = c.getString("descripfr");
                        // The server sends the color flag as a string, which is parsed here into
                        // the int that onPostExecute tests.
                        colorsel = Integer.parseInt(c.getString("color"));
                    }
                } catch (JSONException e) {
                    // malformed data is ignored
                }//catch (JSONException e) {

            } else {
                Log.e(clasgui, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Couldn't get json from server. Check internet connection!",Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }//protected Void doInBackground(Void... arg0) {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            txtfr.setText(descrip);
            // Any positive flag gives black text, and 0 or less gives white; for example, "1" is
            // black and "0" is white.
            if(colorsel>0)txtfr.setTextColor(Color.rgb(0,0,0));
            else txtfr.setTextColor(Color.rgb(255,255,255));
            // Copies the description into titulo so the share button sends it as the offer's name.
            titulo=descrip;
            Picasso.get().load(foto).into(imgoff);
            // Stops the spinner started in onCreate once the free offer has been applied.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }//protected void onPostExecute(Void result) {
    }//public class getStudents extends AsyncTask<Void,Void,Void> {
        
        /**
         * Loads the client offer from urlos, builds one list row per JSON element and sets the
         * fields used by the client, share and report buttons.
         */
        public class getStudentsos extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(urlos);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray studentos= jsonObj.getJSONArray("studentsinfo");
                    // Rows accumulate in studentslistos, while id, titulo, idcliente, latpa, lonpa
                    // and imgpa are overwritten each pass, so the buttons use the last element.
                    for (int i = 0; i < studentos.length(); i++) {
                        JSONObject cos = studentos.getJSONObject(i);

                        id = cos.getString("id");
                        nempresa = cos.getString("nempresa");
                        titulo = cos.getString("titulo");
                        String oferta = cos.getString("oferta");
                        web = cos.getString("web");
                        facebookres = cos.getString("facebook");
                        twitter = cos.getString("twitter");
                        tel = cos.getString("tel");
                        
                        idcliente = cos.getString("idcliente");
                        
                        imgofertar = cos.getString("imagen");
                        // A plain "http://" image address is switched to the scheme in chg.
                        imgofertar=imgofertar.replace("http://",chg+"://");

                        latpa = cos.getString("lat");
                        lonpa = cos.getString("lon");
                        imgpa = cos.getString("img");
                        // tmp hash map for single contact
                        HashMap<String, String> studentslistoz = new HashMap<>();
                        studentslistoz.put("id", id);
                        studentslistoz.put("nempresa", nempresa);
                        studentslistoz.put("titulo", titulo);
                        studentslistoz.put("oferta", oferta);
                        studentslistoz.put("web", web);
                        studentslistoz.put("facebook", facebookres);
                        studentslistoz.put("twitter", twitter);
                        studentslistoz.put("tel", tel);
                        studentslistoz.put("imgofertar", imgofertar);
                        
                        studentslistos.add(studentslistoz);
                    }//for (int i = 0; i < studentos.length(); i++) {
                } catch (final JSONException e) {
                    Log.e(classtagos, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }//public void run() {
                    });// runOnUiThread(new Runnable() {

                }//catch (JSONException e) {

            } else {
                Log.e(classtagos, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Couldn't get json from server. Check internet connection!",Toast.LENGTH_LONG).show();
                    }//public void run() {
                });// runOnUiThread(new Runnable() {
            }//else {

            return null;
        }//protected Void doInBackground(Void... arg0) {

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
			// Each key is bound to the view at the same position. "imgofertar" lands as text in
			// R.id.imgofe, and getView reads that text back as the address to load into the row's
			// image.
			ListAdapter adapter = new SimpleAdapter(ofertasingle.this, studentslistos, R.layout.bucket_listos,new String[]{"nempresa", "titulo", "id", "oferta","web","facebook","twitter","tel","imgofertar"}, new int[]{R.id.empresaos, R.id.tituloos, R.id.idos, R.id.ofertaos,R.id.webos,R.id.facebookos,R.id.twitteros,R.id.telos,R.id.imgofe}){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Get the current item from ListView
                    View view = super.getView(position,convertView,parent);
                    
                    
                    // idcliente is the last loaded offer's value, and these alert views are looked
                    // up on the activity rather than in the row, so every row draw refills the
                    // same views.
                    if(Integer.parseInt(idcliente)<1) {
                        imageal = (ImageView) findViewById(R.id.alertaimagen);
                        Picasso.get().load(alertaImg).fit().into(imageal);
                        TextView tituloal = (TextView) findViewById(R.id.tituloalerta);
                        TextView textoal = (TextView) findViewById(R.id.textalerta2);
                        tituloal.setText(alertaTitulo);
                        textoal.setText(alertaDesc);
                    }//if(Integer.parseInt(idcliente)<1)
                    
                    TextView text1 = (TextView) view.findViewById(R.id.imgofe);
                    imageof = text1.getText().toString();           
                    // Only a non-empty address triggers an image load, so rows without an image
                    // keep the layout's default picture.
                    novacio = imageof.length();
                    if (novacio >=1) {
                        // The row's ImageView is cached in the view's tag, so a recycled row skips
                        // the lookup on later getView calls.
                        ImageView img = (ImageView) view.getTag();
                        if ( img == null) {
                            img =  (ImageView) view.findViewById(R.id.imgofertar);
                            view.setTag(img);
                        }//if ( img == null) {
                        // With the data-saving preference set, row images load only while Wi-Fi is
                        // connected; otherwise they load on any network.
                        if(ahorro >0){
                            if(checkwifi())Picasso.get().load(imageof).into(img);
                        }//if(ahorro >0){
                        else {
                            Picasso.get().load(imageof).into(img);
                        }//else{
                    }//if (novacio >=1)
                    return view;
                }//  public View getView(int position, View convertView, ViewGroup parent) {
                };//ListAdapter adapter = 
                lvos.setAdapter(adapter);
                
                // The report and client buttons appear only for a positive client id. Otherwise,
                // or when no offer was loaded, they keep their state from the layout.
                if(idcliente!=null && Integer.parseInt(idcliente)>0) {
                    report.setVisibility(Button.VISIBLE);
                    allerc.setVisibility(Button.VISIBLE);
                }//if(Integer.parseInt(idcliente)>0)

            // Row clicks do nothing; the list only displays the offer.
            lvos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            // Stops the spinner started in onCreate once the client offer list is in place.
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }//protected void onPostExecute(Void result) {
    }//public class getStudentsos extends AsyncTask<Void,Void,Void> {

}//public class ofertasingle extends AppCompatActivity {
