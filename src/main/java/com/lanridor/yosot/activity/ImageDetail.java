/*
 * Shows one image full-screen in a zoomable TouchImageView, loaded asynchronously by Picasso from
 * the "imagePath" extra with a loading placeholder. The toolbar title comes from the "date" extra,
 * and both the back icon and the home menu item close the screen.
 */
package com.lanridor.yosot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanridor.yosot.R;
import com.lanridor.yosot.utils.MyTextView;
import com.lanridor.yosot.view.TouchImageView;
import com.squareup.picasso.Picasso;

public class ImageDetail extends AppCompatActivity{
    private TouchImageView imgTouch;
    private MyTextView txtToolbarName;
    private ImageView ic_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail);

        imgTouch = findViewById(R.id.imgDisplay);
        ic_back = findViewById(R.id.ivBack);
        txtToolbarName = findViewById(R.id.txtToolbarName);

        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Getting intent data
        Intent i = getIntent();

        String image = i.getStringExtra("imagePath");
        // fromDashboard defaults to false: dashboard callers get the bare date, while all others
        // get it after a fixed label.
        boolean fromDashboard = i.getBooleanExtra("fromDashboard", false);
        if (fromDashboard){
            // Concatenating with "" turns a missing date extra into the text "null" instead of
            // throwing.
            txtToolbarName.setText("" + i.getStringExtra("date"));
        } else {
            txtToolbarName.setText("दिनांक: " + i.getStringExtra("date"));
        }

        Picasso.with(this).load(image).placeholder(R.drawable.loading).into(imgTouch);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) item is handled like back; any other item goes to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
