package plus.genteags.com.jadoremontreal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products of a client's place (cliente with "cliente" 1: the owner; negocio with 0: a
 * visitor); a tap opens the product in articulo, in the same mode.
 */
public class verarticulos extends AppCompatActivity {
    private String chg;
    private String clasgui = "verarticulos";
    public String url, idcliente, empresa, idioma;
    int clientesi;
    ArrayList<HashMap<String, String>> studentslist;
    private ListView lv;
    private ImageView loader;
    private Animation rotation;
    private FloatingActionButton floatregresar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verarticulos);
        loader = (ImageView) findViewById(R.id.loader);
        rotation = AnimationUtils.loadAnimation(this, R.anim.loading);
        rotation.setFillAfter(true);
        if (Build.VERSION.SDK_INT <= 27) {
            chg = "http";
        } else {
            chg = "https";
        }
        idioma = getResources().getString(R.string.idioma);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idcliente = (String) extras.get("idcliente");
            clientesi = (int) extras.get("cliente");
            empresa = (String) extras.get("empresa");
        }
        TextView titulo = (TextView) findViewById(R.id.titulocat);
        titulo.setText(empresa);
        url = chg + "://www.catalog-app.example/app/prod/rellenaarticulos.php?idioma=" + idioma + "&idcliente=" + idcliente;
        lv = (ListView) findViewById(R.id.listpuntos);
        floatregresar = (FloatingActionButton) findViewById(R.id.floatingback);
        floatregresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // The list is read again each time the screen comes back, so that a deleted product is gone.
    @Override
    protected void onResume() {
        super.onResume();
        studentslist = new ArrayList<>();
        if (checkwifi() || checkConection()) {
            loader.setVisibility(View.VISIBLE);
            loader.startAnimation(rotation);
            new getStudents().execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
        }
    }

    private boolean checkConection() {
        boolean isconnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo mNetInfo : connectivityManager.getAllNetworkInfo()) {
            if (mNetInfo.getTypeName().equalsIgnoreCase("MOBILE") && mNetInfo.isConnected())
                isconnected = true;
        }
        return isconnected;
    }

    private boolean checkwifi() {
        boolean isconnectedwifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo mNetInfo : connectivityManager.getAllNetworkInfo()) {
            if (mNetInfo.getTypeName().equalsIgnoreCase("WIFI") && mNetInfo.isConnected())
                isconnectedwifi = true;
        }
        return isconnectedwifi;
    }

    public class getStudents extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            String jsonStr = sh.makeHTTPCall(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", c.getString("id"));
                        student.put("producto", c.getString("nomprod"));
                        student.put("precio", "$ " + c.getString("precio"));
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.algomal), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
            ListAdapter adapter = new SimpleAdapter(verarticulos.this, studentslist,
                    R.layout.bucketguiach, new String[]{"producto", "precio"}, new int[]{R.id.ruta, R.id.horag});
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getApplicationContext(), articulo.class);
                    intent.putExtra("newid", studentslist.get(position).get("id"));
                    intent.putExtra("cliente", clientesi);
                    intent.putExtra("empresa", empresa);
                    startActivity(intent);
                }
            });
        }
    }
}
