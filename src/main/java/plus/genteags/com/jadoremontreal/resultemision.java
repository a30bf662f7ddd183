/*
 * Shows the activity_resultemision layout and nothing else; it reads no extras and handles no
 * input.
 */
package plus.genteags.com.jadoremontreal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class resultemision extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultemision);
    }

}
