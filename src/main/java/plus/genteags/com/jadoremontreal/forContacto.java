package plus.genteags.com.jadoremontreal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows activity_for_contacto only; it reads no extras and loads nothing.
 */
public class forContacto extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_contacto);

    }
}
