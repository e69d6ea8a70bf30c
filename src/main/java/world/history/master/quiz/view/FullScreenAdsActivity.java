/*
 * Runs a full-screen ad that is driven only by its two intent extras. It starts a Volley image
 * request for IMGURL and sets the bitmap when it arrives. A tap on the image opens URL in a view
 * intent, and the close control finishes the screen. A failed image request is only logged.
 */
package world.history.master.quiz.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import world.history.master.quiz.R;

/**
 * Shows the house ad: the image at the IMGURL extra full screen; a tap on it opens the URL extra,
 * and the close control returns to the main screen.
 */
public class FullScreenAdsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_ads);
        final ImageView adImage = findViewById(R.id.adImage);
        // Read once at creation and captured by the tap listener, so the link stays fixed for the
        // life of this screen.
        final String url = getIntent().getStringExtra("URL");
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageRequest request = new ImageRequest(getIntent().getStringExtra("IMGURL"), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                adImage.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("FullScreenAdsActivity", String.valueOf(error.getMessage()));
            }
        });
        // Each screen creates its own request queue. Volley delivers the response on the main
        // thread, which is where setting the bitmap is allowed.
        Volley.newRequestQueue(getApplicationContext()).add(request);
    }
}
