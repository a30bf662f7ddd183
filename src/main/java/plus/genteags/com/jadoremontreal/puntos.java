package plus.genteags.com.jadoremontreal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/** The categories of points (rellenapuntos.php); a tap opens respuntos with that category's points. */
public class puntos extends AppCompatActivity {

    /**
     * Tag for this screen's log lines.
     */
    private String clasgui = "puntos";
    public String url, chg, idioma;
    private ListView lv;
    ArrayList<HashMap<String, String>> studentslist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puntos);

        chg = "https";
        idioma = getResources().getString(R.string.idioma);

        // The idioma string from resources picks the language of the categories; for example,
        // idioma "fr" ends the query in ?idioma=fr.
        url = chg + "://www.jadore-montreal.com/app/rellenapuntos.php?idioma=" + idioma;
        studentslist = new ArrayList<>();
        lv = findViewById(R.id.listpuntos);
        new getStudents().execute();
    }

    /**
     * Runs once per onCreate: the GET fills studentslist in the background, and onPostExecute
     * binds it on the main thread.
     */
    public class getStudents extends AsyncTask<Void, Void, Void> {

        protected Void doInBackground(Void... args) {
            HTTP_Handler sh = new HTTP_Handler();
            String jsonStr = sh.makeHTTPCall(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The reply must be an object whose "studentsinfo" array holds objects with
                    // "id" and "nombre".
                    JSONArray students = jsonObj.getJSONArray("studentsinfo");

                    for (int i = 0; i < students.length(); i++) {
                        JSONObject c = students.getJSONObject(i);
                        HashMap<String, String> student = new HashMap<>();
                        student.put("id", c.getString("id"));
                        student.put("nombre", c.getString("nombre"));
                        studentslist.add(student);
                    }
                } catch (final JSONException e) {
                    Log.e(clasgui, "Json parsing error: " + e.getMessage());
                }
            } else {
                Log.e(clasgui, "Couldn't get json from server.");
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The id is bound into each row next to the name, so a tap can read both back from the
            // row's views.
            ListAdapter adapter = new SimpleAdapter(puntos.this, studentslist,
                    R.layout.bucketpuntos, new String[]{"nombre", "id"}, new int[]{R.id.nombrep, R.id.idp});
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getApplicationContext(), respuntos.class);
                    // respuntos gets the category as the row's text: "newid" is its id and
                    // "nombre" its name.
                    intent.putExtra("newid", ((TextView) view.findViewById(R.id.idp)).getText().toString());
                    intent.putExtra("nombre", ((TextView) view.findViewById(R.id.nombrep)).getText().toString());
                    startActivity(intent);
                }
            });
        }
    }
}
