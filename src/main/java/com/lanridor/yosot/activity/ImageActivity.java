/*
 * Takes a photo for a progress record, stamps it with the current location and profile details,
 * and either uploads it over FTP or hands it back to the caller. onCreate reads stored location,
 * state, city and PRN values plus the registered coordinates from the launching intent, and opens
 * the camera at once. The photo then goes through a fixed-aspect crop. The crop is saved to one
 * folder, and a second later LytRelativeTop is rendered into a JPEG in another folder. With a
 * usable current position, that snapshot is sent on a worker thread and the activity finishes with
 * the file name, path and upload flag. Submit returns the same result without uploading.
 */
package com.lanridor.yosot.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanridor.yosot.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.theartofdev.edmodo.cropper.CropImage;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Calendar;

public class ImageActivity extends BaseActivity implements OnMapReadyCallback{

    /**
     * Request codes that tell the camera result apart from the crop result in onActivityResult, so
     * the two values must differ.
     */
    private static final int IMAGE_CODE = 2;
    private static final int IMAGE_CODE_1 = 5;
    ImageView ivBack,imgMainImage;
    TextView txtDate,txtLatlong,txtAddress,txtState,txtPrn;
    String currentPhotoPath;
    RelativeLayout LytRelativeTop;
    private GoogleMap mMap;
    Bitmap bitmap;
    private Bitmap bmp;
    /**
     * Set only after a successful crop, and Submit checks it: null means no snapshot exists yet.
     */
    private File outputFile,outputFile1;
    private Uri imageUrl1;
    private Bitmap alteredBitmap;
    private String strImage;
    /**
     * The coordinate strings are later passed to Double.parseDouble, so they must be empty or
     * numeric by the time they are used.
     */
    private String State = "",cityName = "",latitude = "",longitude = "";
    private String registerlatitude = "",registerLongitude = "",Dates = "";
    private String path1;
    private String PRN = "";
    static final int REQUEST_TAKE_PHOTO = 1;
    private TextView txtSubmit;
    /**
     * Reset to false on every crop and set to true only by the FTP completed callback; it goes
     * back to the caller as "isupload".
     */
    private boolean isUpload = false;
    private GoogleMap map;
    /**
     * Distance in meters from Location.distanceTo between the current and registered points.
     */
    private Double distance;
    private int tree_progress_schedule_id;
    private MapView mapView;

    /**
     * Spinner that cannot be cancelled, shown while the snapshot and upload run, and dismissed on
     * every exit from that path.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setCancelable(false);

        imgMainImage = findViewById(R.id.imgMainImage);
        ivBack = findViewById(R.id.ivBack);
        txtDate = findViewById(R.id.txtDate);
        txtLatlong = findViewById(R.id.txtLatlong);
        txtAddress = findViewById(R.id.txtAddress);
        txtState = findViewById(R.id.txtState);
        LytRelativeTop = findViewById(R.id.LytRelativeTop);
        txtSubmit = findViewById(R.id.txtSubmit);
        txtPrn = findViewById(R.id.txtPrn);


        // All preference reads happen between connectDB and closeDB.
        prefManager.connectDB();

        State = prefManager.getString("State");
        cityName = prefManager.getString("cityName");
        latitude = prefManager.getString("currentlat");
        longitude = prefManager.getString("currentlong");
        // The registered coordinates and schedule id come from the launching intent, and the id
        // falls back to 0 when the extra is missing.
        registerlatitude = getIntent().getStringExtra("regLatitude");
        registerLongitude = getIntent().getStringExtra("reglongitude");
        tree_progress_schedule_id = getIntent().getIntExtra("Id", 0);
        Dates = getIntent().getStringExtra("Dates");
        PRN = prefManager.getString("PRN");


        prefManager.closeDB();

        // Turns missing values into empty strings, so the label shows "," instead of "null,null"
        // and the emptiness checks in onMapReady and the snapshot step never see null.
        if (latitude == null || longitude == null){
            latitude = "";
            longitude = "";
        }

        // The camera opens straight away and writes its full-size photo to the file behind
        // imageUrl1; a FileProvider content URI lets the external camera app write it, and the
        // authority must match a declared provider.
        Intent cameraIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageUrl1 = FileProvider.getUriForFile(ImageActivity.this, "com.lanridor.yosot.provider",new File(Environment.getExternalStorageDirectory(), ".jpg"));
        cameraIntent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUrl1);
        startActivityForResult(cameraIntent1, IMAGE_CODE);


        mapView = findViewById(R.id.map);

        // MapView needs its own onCreate before getMapAsync, and the map arrives later in
        // onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);


        txtDate.setText(Dates);
        txtLatlong.setText(latitude+","+longitude);
        txtAddress.setText(cityName);
        txtState.setText(State);
        txtPrn.setText(PRN);

        imgMainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the image retakes the photo into the same file, which restarts the
                // camera, crop and snapshot chain.
                Intent cameraIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                imageUrl1 = FileProvider.getUriForFile(ImageActivity.this, "com.lanridor.yosot.provider",new File(Environment.getExternalStorageDirectory(), ".jpg"));
                cameraIntent1.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUrl1);
                startActivityForResult(cameraIntent1, IMAGE_CODE);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit returns the latest snapshot and does not upload it, so isUpload keeps
                // whatever the last attempt set.
                if (outputFile1 != null) {

                    Intent i = new Intent();
                    i.putExtra("filename", strImage);
                    i.putExtra("isupload", isUpload);
                    i.putExtra("filePath", outputFile1.getAbsolutePath().toString());
                    setResult(RESULT_OK, i);
                    finish();
                } else
                    Toast.makeText(ImageActivity.this,"Image not capture, Please select image", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Adds a marker only when both coordinates are non-empty; the map moves there and then
        // animates to zoom level 12.
        if(latitude != null && longitude != null && !latitude.equals("") && !longitude.equals("")) {
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            mMap.addMarker(new MarkerOptions().position(latLng).title(cityName));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // Two steps are chained: a camera result opens the cropper on the same URI with a locked
        // 4:8 ratio, and the crop result is handled by the branch below.
        if (requestCode == IMAGE_CODE) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(CropImage.activity(imageUrl1).setFixAspectRatio(true).setAspectRatio(4, 8).getIntent(this), IMAGE_CODE_1);
            }
        } else if (requestCode == IMAGE_CODE_1) {
            if (resultCode == RESULT_OK) {
                // The crop result's URI points to the cropper's own output file, not to imageUrl1.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                isUpload = false;
                try {
                    Calendar myCalendar = Calendar.getInstance();
                    String path1 = Environment.getExternalStorageDirectory()
                            .toString()
                            + File.separator
                            + "ImageProject";
                    System.out.println("path " + path1);
                    File file = null;
                    try {
                        file = new File(path1);
                        file.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // strImage briefly holds the crop URI as a string so that java.net.URI can
                    // turn it into a File; it is overwritten below.
                    strImage = String.valueOf(result.getUri());

                    File src = new File(new URI(strImage));
                    // Both output files use the same millisecond timestamp, so the pair shares a
                    // name, for example Progress_12345.jpg in ImageProject and YCMOU_PHOTO.
                    File dest = new File(file,"Progress_"+myCalendar.getTimeInMillis()+".jpg");
                    FileOutputStream out = new FileOutputStream(dest);
                    alteredBitmap = BitmapFactory.decodeFile(src.getPath());
                    // Re-encodes the cropped image as JPEG at quality 70 and shows it, so the
                    // layout holds it before the snapshot.
                    alteredBitmap.compress(Bitmap.CompressFormat.JPEG,70,out);
                    out.flush();
                    out.close();
                    imgMainImage.setImageBitmap(alteredBitmap);

                    strImage = dest.getName();

                    String path = Environment.getExternalStorageDirectory()
                            .toString()
                            + File.separator
                            + "YCMOU_PHOTO";
                    System.out.println("path " + path);
                    File file1 = null;
                    try {
                        file1 = new File(path);
                        file1.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the path is fixed here; the file is written in the delayed runnable
                    // below.
                    outputFile1 = new File(file1,"Progress_"+myCalendar.getTimeInMillis()+".jpg");
                        // From here the dialog is dismissed by hideProgressDialog when location is
                        // missing or an error occurs, or by the upload callbacks.
                        pDialog.show();

                        // Wait for the layout to show the cropped image before capturing it
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The rendered layout replaces the cropped image in
                                    // imgMainImage and is what gets uploaded or returned.
                                    bitmap = getBitmapFromView(LytRelativeTop);
                                    FileOutputStream out = new FileOutputStream(outputFile1);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG,70,out);
                                    out.flush();
                                    out.close();
                                    imgMainImage.setImageBitmap(bitmap);

                                    strImage = outputFile1.getName();
                                    System.out.println("latitude"+latitude);
                                    System.out.println("longitude"+longitude);
                                    // Uploads only when both current coordinates are non-empty and
                                    // non-zero. For example, latitude "0" shows the GPS toast and
                                    // the activity stays open, but outputFile1 is already written,
                                    // so Submit can still return it.
                                    if(!latitude.equals("") && !longitude.equals("") && Double.parseDouble(latitude) != 0 && Double.parseDouble(longitude) != 0) {
                                        Location selected_location = new Location("");
                                        Location selected_location1 = new Location("");
                                        // The registered coordinates are parsed here; null or
                                        // non-numeric extras throw, and the catch below hides the
                                        // dialog.
                                        selected_location1.setLatitude(Double.parseDouble(registerlatitude));
                                        selected_location1.setLongitude(Double.parseDouble(registerLongitude));

                                        selected_location.setLatitude(Double.parseDouble(latitude));
                                        selected_location.setLongitude(Double.parseDouble(longitude));

                                        distance = Double.valueOf(selected_location.distanceTo(selected_location1));

                                            System.out.println("currentLat" + latitude);
                                            System.out.println("currentLong" + longitude);
                                            System.out.println("regLat" + registerlatitude);
                                            System.out.println("regLong" + registerLongitude);
                                            System.out.println("distance" + String.valueOf(distance));
                                        // FTP is network I/O, which Android does not allow on the
                                        // main thread; afterwards the UI thread returns the result
                                        // and finishes whether or not the upload succeeded, and
                                        // isUpload tells the caller which.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UploadDocfirst(outputFile1);
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Intent i = new Intent();
                                                        i.putExtra("filename", strImage);
                                                        i.putExtra("filePath", outputFile1.getAbsolutePath().toString());
                                                        i.putExtra("isupload", isUpload);
                                                        setResult(RESULT_OK, i);
                                                        finish();
                                                    }
                                                });
                                            }
                                        }).start();
                                    } else {
                                            hideProgressDialog();
                                            Toast.makeText(ImageActivity.this, "Location not available please turn on gps.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any failure in the snapshot step only hides the dialog, so
                                    // the user stays on this screen.
                                    e.printStackTrace();
                                    hideProgressDialog();
                                }
                            }
                        },1000);

                } catch (Exception e) {
                    // Errors before the delayed task is posted, such as a failed decode or file
                    // write, are only logged, and the dialog may not be showing yet.
                    Log.v("ERROR", e.toString());
                }
            }
        }
    }


    /**
     * The null checks let these helpers be called before pDialog exists.
     */
    public void showProgressDialog() {
        if (pDialog != null) {
            pDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * Runs on the caller's thread in this order: connect, log in, switch to binary mode, send the
     * file, disconnect. It returns false only when an exception is thrown; success is also
     * signalled through isUpload in the completed callback.
     */
    private boolean UploadDocfirst(File file){

        boolean isUploaded = true;
        FTPClient client = new FTPClient();
        try{
            Log.e("Upload", "Started");
            client.connect("upload.example");
            Log.e("Upload", "Connected");
            client.login("uploader@mail.example","FTP_PASSWORD");
            Log.e("Upload", "login");
            // Binary mode keeps JPEG bytes unchanged instead of converting line endings as ASCII
            // mode would.
            client.setType(FTPClient.TYPE_BINARY);
            Log.e("Upload", "settype");
            client.upload(file, new FTPDataTransferListener() {
                @Override
                public void started() {
                    Log.e("Upload", "Started");
                }

                @Override
                public void transferred(int i) {

                }

                @Override
                public void completed() {
                    Log.e("Upload", "Completed");
                    System.out.println("Process");
                    // Set on the transfer listener's thread and read later on the UI thread when
                    // the result intent is built.
                    isUpload = true;

                    runOnUiThread(new Runnable() {
                        public void run() {

                            pDialog.dismiss();
                            Intent i = new Intent();
                            i.putExtra("filename", strImage);
                            i.putExtra("filePath", outputFile1.getAbsolutePath().toString());
                            i.putExtra("isupload", isUpload);
                            setResult(RESULT_OK, i);
                            finish();

                        }
                    });

                }

                @Override
                public void aborted() {
                }

                @Override
                public void failed() {
                    Log.e("Upload", "Failed");
                }
            });
            client.disconnect(true);
        } catch (Exception e){
            Log.e("", e.toString());
            System.out.println("image_exception: "+e.getMessage());
            e.printStackTrace();

            // Disconnecting after a failure can throw as well, for example when the connection
            // never opened, so that error is only logged.
            try {
                client.disconnect(true);
            } catch( Exception e2) {
                e2.printStackTrace();
                System.out.println("image_excep: " + e2.getMessage());
            }
            // On failure the user sees a toast and the dialog closes, while the calling thread
            // still goes on to return the result with isUpload false.
            isUploaded = false;
            runOnUiThread(new Runnable() {
                public void run() {
                    pDialog.dismiss();
                    Toast.makeText(ImageActivity.this,"Image upload error", Toast.LENGTH_LONG).show();
                }
            });
        }
        return isUploaded;
    }

    /**
     * The view must already be laid out, because a zero width or height makes Bitmap.createBitmap
     * throw, and that exception ends up in the caller's catch.
     */
    public Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }
}
