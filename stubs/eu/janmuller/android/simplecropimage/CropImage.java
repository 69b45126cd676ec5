package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the simplecropimage library's CropImage activity (no Maven artifact exists): a
 * small working replacement. It crops the image at the "image-path" extra to the largest centered
 * rectangle of the "aspectX":"aspectY" ratio (the whole image without them), shows the result,
 * and on Save writes it back to the same path, scaled to "outputX" x "outputY" when given (with
 * "scale" true), and finishes with RESULT_OK; Cancel finishes with RESULT_CANCELED. An image that
 * cannot be read or written also ends with RESULT_CANCELED.
 */
public class CropImage extends Activity {

    private Bitmap cropped;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        path = extras == null ? null : extras.getString("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = crop(source, extras.getInt("aspectX", 0), extras.getInt("aspectY", 0));
        int outputX = extras.getInt("outputX", 0);
        int outputY = extras.getInt("outputY", 0);
        if (outputX > 0 && outputY > 0 && extras.getBoolean("scale", true)) {
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }

        ImageView preview = new ImageView(this);
        preview.setImageBitmap(cropped);
        preview.setAdjustViewBounds(true);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> save());
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(cancel);
        buttons.addView(save);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    /** The largest centered part of the image with the ratio aspectX:aspectY. */
    static Bitmap crop(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return source;
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private void save() {
        try (FileOutputStream out = new FileOutputStream(path)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
