package plus.genteags.com.jadoremontreal;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Gets an image from the device: the dialog that offers the camera or the gallery, and the
 * activity (extra "image_picker_option": 0 camera, 1 gallery) that asks the device's camera or
 * gallery for it and returns it as the Uri extra "path" with RESULT_OK.
 */
public class ImagePickerActivity extends AppCompatActivity {
    private static final int REQUEST_CAMARA = 0;
    private static final int REQUEST_GALERIA = 1;
    private Uri fotoCamara;

    /**
     * What the options dialog calls back with: the choice the user tapped.
     */
    public interface PickerOptionListener {
        void onTakeCameraSelected();

        void onChooseGallerySelected();
    }

    public static void showImagePickerOptions(Context context, final PickerOptionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.eligeimagen));
        String[] opciones = {context.getString(R.string.tomarfoto), context.getString(R.string.elegirgaleria)};
        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera and any other item the gallery, in the order of opciones.
                if (which == 0) {
                    listener.onTakeCameraSelected();
                } else {
                    listener.onChooseGallerySelected();
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any option other than 0, including a missing one (-1), goes to the gallery.
        if (getIntent().getIntExtra("image_picker_option", -1) == 0) {
            // The camera writes the photo into a new entry of the device's pictures.
            fotoCamara = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent camara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camara.putExtra(MediaStore.EXTRA_OUTPUT, fotoCamara);
            startActivityForResult(camara, REQUEST_CAMARA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALERIA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera's photo is at the Uri handed to it in EXTRA_OUTPUT, and the gallery's choice
        // comes in data.
        if (resultCode == RESULT_OK) {
            Intent resultado = new Intent();
            resultado.putExtra("path", requestCode == REQUEST_CAMARA ? fotoCamara : data.getData());
            setResult(RESULT_OK, resultado);
        } else {
            if (requestCode == REQUEST_CAMARA) {
                // A capture that did not succeed would leave the empty entry made in onCreate, so
                // it is removed.
                getContentResolver().delete(fotoCamara, null, null);
            }
            setResult(RESULT_CANCELED);
        }
        // Finishes on any result, so the activity lasts for one pick only.
        finish();
    }
}
