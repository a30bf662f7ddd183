package plus.genteags.com.jadoremontreal;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

/**
 * Shows one broadcast's details, handed over as String extras, together with two image addresses,
 * foto and imgemision.
 */
public class prueba extends AppCompatActivity {

    public String newid, quien, programa, foto, horario, dia, mail, imgemision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prueba);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            newid = (String) extras.get("newid");
            quien = (String) extras.get("quien");
            programa = (String) extras.get("programa");
            foto = (String) extras.get("foto");
            horario = (String) extras.get("horario");
            dia = (String) extras.get("dia");
            mail = (String) extras.get("mail");
            imgemision = (String) extras.get("imgemision");
        }

        ((TextView) findViewById(R.id.idemision)).setText(newid);
        ((TextView) findViewById(R.id.quien)).setText(quien);
        ((TextView) findViewById(R.id.programa)).setText(programa);
        ((TextView) findViewById(R.id.hora)).setText(horario);
        ((TextView) findViewById(R.id.dia)).setText(dia);
        ((TextView) findViewById(R.id.mailemi)).setText(mail);

        // A missing or empty address loads nothing and leaves the layout's image in place; Picasso
        // rejects an empty path.
        if (foto != null && foto.length() >= 1) {
            Picasso.get().load(foto).into((ImageView) findViewById(R.id.foto));
        }
        if (imgemision != null && imgemision.length() >= 1) {
            Picasso.get().load(imgemision).into((ImageView) findViewById(R.id.imgemision));
        }
    }
}
