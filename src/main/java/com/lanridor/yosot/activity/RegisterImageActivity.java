/*
 * Captures a photo, crops it, saves a snapshot of the LytRelativeTop layout and uploads that
 * snapshot by FTP. onCreate fills the texts from intent extras and the stored PRN, starts the
 * camera at once and loads the map. onActivityResult chains the camera result into a CropImage
 * activity whose request code is the caller's ImgCode, then saves the cropped image and snapshots
 * the layout a second later. It hands the snapshot file to UploadDocfirst on a new thread. The
 * fields strImage, outputFile1 and isUpload are shared by these steps and become the activity's
 * result, either when the upload completes or when txtSubmit is tapped.
 */
package com.lanridor.yosot.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

public class RegisterImageActivity extends BaseActivity implements OnMapReadyCallback {
    Bitmap bitmap;
    /**
     * strImage takes three values per crop: the crop output URI string, then the name of the
     * ImageProject copy, then the snapshot's file name, which is what the caller receives as
     * filename.
     */
    private String strImage;
    private File outputFile;
    /**
     * outputFile1 is the snapshot file under YCMOU_PHOTO; it stays null until a crop result
     * arrives, and txtSubmit checks exactly that before returning a result.
     */
    private File outputFile1;

    private ImageView ivBack;
    private ImageView imgMainImage;
    private TextView txtDate, txtSubmit;
    private TextView txtLatlong;
    private TextView txtAddress;
    private RelativeLayout LytRelativeTop;
    private TextView txtState;
    private ProgressDialog pDialog;
    private String State = "";
    private String cityName = "";
    private String latitude = "";
    private String longitude = "";
    private String Dates = "";
    private String PRN = "";
    private TextView txtPrn;
    private Bitmap alteredBitmap;
    private Bitmap bmp;
    private Double distance;
    /**
     * The camera request code 5 differs from the crop codes 1 to 3 below, so onActivityResult can
     * tell a camera result from a crop result.
     */
    final private static int IMAGE_CODE_1 = 5;
    static final int REQUEST_TAKE_PHOTO = 1;
    String currentPhotoPath;
    private Uri imageUrl1;
    private MapView mapView;
    private GoogleMap map;
    private GoogleMap mMap;
    private String path1;
    /**
     * Reset to false whenever a new crop result arrives and set true only in the FTP completed
     * callback, so a txtSubmit tap before the upload finishes returns false.
     */
    private boolean isUpload = false;
    /**
     * Read from the ImgCode extra with a default of 0; with 0 or any value other than 1, 2 or 3, a
     * camera result starts no crop and nothing further happens.
     */
    private int IMAGE_CODE;
    // Variables used for result activity request code too
    private static final int BEFORE_IMAGE = 1;
    private static final int CURRENT_IMAGE = 2;
    private static final int AFTER_IMAGE = 3;

    @SuppressLint("SdCardPath")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // The dialog cannot be cancelled by the user, so once shown it stays up until code
        // dismisses or hides it.
        pDialog = new ProgressDialog(RegisterImageActivity.this);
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


        State = getIntent().getStringExtra("State");
        cityName = getIntent().getStringExtra("cityName");
        latitude = getIntent().getStringExtra("currentlat");
        longitude = getIntent().getStringExtra("currentlong");
        Dates = getIntent().getStringExtra("Dates");
        IMAGE_CODE = getIntent().getIntExtra("ImgCode", 0);
        prefManager.connectDB();
        PRN = prefManager.getString("PRN");
        prefManager.closeDB();
        // If either coordinate extra is missing, both become empty; for example, two missing
        // extras give txtLatlong the text "," and onMapReady places no marker.
        if (latitude == null || longitude == null) {
            latitude = "";
            longitude = "";
        }
        // The camera is launched immediately on creation and writes its full-size image to
        // imageUrl1, a FileProvider content URI, which the crop step later reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(Environment.getExternalStorageDirectory(), ".jpg");
        imageUrl1 = FileProvider.getUriForFile(this, "com.lanridor.yosot.provider", photo);
        grantUriPermission("com.lanridor.yosot", imageUrl1, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl1);
        startActivityForResult(intent, IMAGE_CODE_1);

        mapView = findViewById(R.id.map);
        // MapView needs its host's lifecycle calls forwarded; onCreate is forwarded here before
        // getMapAsync, which calls onMapReady once the map is available.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        txtDate.setText(Dates);
        txtLatlong.setText(latitude + "," + longitude);
        txtAddress.setText(cityName);
        txtState.setText(State);
        txtPrn.setText(PRN);

        // Tapping the image retakes the photo with the same request code and output path, so the
        // new capture overwrites the previous file and runs through the same crop and upload
        // chain.
        imgMainImage.setOnClickListener(v -> {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = new File(Environment.getExternalStorageDirectory(), ".jpg");

            imageUrl1 = FileProvider.getUriForFile(RegisterImageActivity.this, "com.lanridor.yosot.provider", photoFile);
            getApplicationContext().grantUriPermission(getCallingPackage(), imageUrl1, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl1);
            startActivityForResult(captureIntent, IMAGE_CODE_1);
        });


        ivBack.setOnClickListener(v -> finish());
        // Returns whatever the last crop produced even if the upload has not completed; the
        // isupload extra then tells the caller whether the FTP transfer finished.
        txtSubmit.setOnClickListener(v -> {
            if (outputFile1 != null) {
                Intent intent1 = new Intent();
                intent1.putExtra("filename", strImage);
                intent1.putExtra("isupload", isUpload);
                intent1.putExtra("filePath", outputFile1.getAbsolutePath().toString());
                setResult(RESULT_OK, intent1);
                finish();
            } else {
                Toast.makeText(this, "Image not capture, Please select image", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Hides the map toolbar and zoom buttons. Only when both coordinate strings are non-empty does
     * it parse them, place a marker titled with cityName and animate to zoom level 12 around that
     * point.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        if (latitude != null && longitude != null) {
            if (!latitude.equals("") && !longitude.equals("")) {
                LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                mMap.addMarker(new MarkerOptions().position(latLng).title(cityName));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
            }
        }
    }

    /**
     * Works as a two-stage chain. Request code 5 means the camera finished, and imageUrl1 is
     * forwarded to CropImage with IMAGE_CODE as the crop's request code. Codes 1, 2 and 3 are crop
     * results and differ only in the Before_, Current_ or After_ file-name prefix. A result other
     * than RESULT_OK at either stage is ignored.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_CODE_1) {
            if (resultCode == RESULT_OK) {
                if (IMAGE_CODE == BEFORE_IMAGE) {
                    startActivityForResult(CropImage.activity(imageUrl1)
                            .getIntent(this), BEFORE_IMAGE);
                } else if (IMAGE_CODE == CURRENT_IMAGE) {
                    startActivityForResult(CropImage.activity(imageUrl1)
                            .getIntent(this), CURRENT_IMAGE);
                } else if (IMAGE_CODE == AFTER_IMAGE) {
                    startActivityForResult(CropImage.activity(imageUrl1)
                            .getIntent(this), AFTER_IMAGE);
                }
            }
        } else if (requestCode == BEFORE_IMAGE) {
            if (resultCode == RESULT_OK) {
                // isUpload is cleared first so a result returned for this new image never reports
                // an earlier upload as done.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                isUpload = false;

                try {
                    Calendar c = Calendar.getInstance();

                    String fpath = Environment.getExternalStorageDirectory().toString() + File.separator + "ImageProject";
                    System.out.println("path " + fpath);
                    try {
                        File f = new File(fpath);
                        f.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // new File(URI) accepts only a file: URI; any other scheme throws
                    // IllegalArgumentException, which the outer catch logs, and the rest of this
                    // branch is skipped.
                    strImage = String.valueOf(result.getUri());

                    File file = new File(new URI(strImage));
                    // One Calendar instance stamps both files, so the ImageProject copy and the
                    // YCMOU_PHOTO snapshot share one name, such as Before_<millis>.jpg in two
                    // directories.
                    String filename = "Before_" + c.getTimeInMillis() + ".jpg";
                    File myfile = new File(fpath, filename);
                    FileOutputStream out = new FileOutputStream(myfile);
                    alteredBitmap = BitmapFactory.decodeFile(file.getPath());
                    // Re-encodes the cropped image as JPEG at quality 70 into the ImageProject
                    // copy before showing it in imgMainImage.
                    alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                    imgMainImage.setImageBitmap(alteredBitmap);
                    strImage = myfile.getName();
                    String YCMOU_PHOTO = Environment.getExternalStorageDirectory().toString() + File.separator + "YCMOU_PHOTO";
                    System.out.println("path " + YCMOU_PHOTO);
                    try {
                        File dir = new File(YCMOU_PHOTO);
                        dir.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    outputFile1 = new File(YCMOU_PHOTO, "Before_" + c.getTimeInMillis() + ".jpg");
                    pDialog.show();
                    // The Handler is created on the main thread, so the snapshot runs there 1000
                    // ms later, after the ImageView holding the cropped bitmap has had time to be
                    // laid out and drawn.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                bitmap = getBitmapFromView(LytRelativeTop);
                                FileOutputStream out1 = new FileOutputStream(outputFile1);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out1);
                                out1.flush();
                                out1.close();
                                // The snapshot replaces the cropped image in imgMainImage, and
                                // strImage switches to the snapshot's file name, which becomes the
                                // result's filename.
                                imgMainImage.setImageBitmap(bitmap);
                                strImage = outputFile1.getName();
                                showProgressDialog();
                                // UploadDocfirst blocks on network I/O, so it runs on a plain
                                // thread; its success and error handling return to the UI thread
                                // through runOnUiThread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UploadDocfirst(outputFile1);
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A snapshot or write failure hides the dialog shown before the
                                // delay, and no upload is started.
                                hideProgressDialog();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                }
            }
        } else if (requestCode == AFTER_IMAGE) {
            // Same steps as the Before_ branch, with After_ file names.
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                isUpload = false;

                try {
                    Calendar c = Calendar.getInstance();

                    String fpath = Environment.getExternalStorageDirectory().toString() + File.separator + "ImageProject";
                    System.out.println("path " + fpath);
                    try {
                        File f = new File(fpath);
                        f.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    strImage = String.valueOf(result.getUri());

                    File file = new File(new URI(strImage));
                    String filename = "After_" + c.getTimeInMillis() + ".jpg";
                    File myfile = new File(fpath, filename);
                    FileOutputStream out = new FileOutputStream(myfile);
                    alteredBitmap = BitmapFactory.decodeFile(file.getPath());
                    alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                    imgMainImage.setImageBitmap(alteredBitmap);
                    strImage = myfile.getName();
                    String YCMOU_PHOTO = Environment.getExternalStorageDirectory().toString() + File.separator + "YCMOU_PHOTO";
                    System.out.println("path " + YCMOU_PHOTO);
                    try {
                        File dir = new File(YCMOU_PHOTO);
                        dir.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    outputFile1 = new File(YCMOU_PHOTO, "After_" + c.getTimeInMillis() + ".jpg");

                    // In this branch the dialog is first shown inside the delayed task, through
                    // showProgressDialog, just before the upload thread starts.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                bitmap = getBitmapFromView(LytRelativeTop);
                                FileOutputStream out1 = new FileOutputStream(outputFile1);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out1);
                                out1.flush();
                                out1.close();
                                imgMainImage.setImageBitmap(bitmap);
                                strImage = outputFile1.getName();
                                showProgressDialog();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UploadDocfirst(outputFile1);
                                    }
                                }).start();
                            } catch (Exception e) {
                                // A failure here is only printed; no upload starts and outputFile1
                                // still names the file that was to be written.
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                }
            }
        } else if (requestCode == CURRENT_IMAGE) {
            // Same steps as the Before_ branch, with Current_ file names.
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                isUpload = false;

                try {
                    Calendar c = Calendar.getInstance();

                    String fpath = Environment.getExternalStorageDirectory().toString() + File.separator + "ImageProject";
                    System.out.println("path " + fpath);
                    try {
                        File f = new File(fpath);
                        f.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    strImage = String.valueOf(result.getUri());

                    File file = new File(new URI(strImage));
                    String filename = "Current_" + c.getTimeInMillis() + ".jpg";
                    File myfile = new File(fpath, filename);
                    FileOutputStream out = new FileOutputStream(myfile);
                    alteredBitmap = BitmapFactory.decodeFile(file.getPath());
                    alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                    imgMainImage.setImageBitmap(alteredBitmap);
                    strImage = myfile.getName();
                    String YCMOU_PHOTO = Environment.getExternalStorageDirectory().toString() + File.separator + "YCMOU_PHOTO";
                    System.out.println("path " + YCMOU_PHOTO);
                    try {
                        File dir = new File(YCMOU_PHOTO);
                        dir.mkdirs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    outputFile1 = new File(YCMOU_PHOTO, "Current_" + c.getTimeInMillis() + ".jpg");

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                bitmap = getBitmapFromView(LytRelativeTop);
                                FileOutputStream out1 = new FileOutputStream(outputFile1);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out1);
                                out1.flush();
                                out1.close();
                                imgMainImage.setImageBitmap(bitmap);
                                strImage = outputFile1.getName();
                                showProgressDialog();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UploadDocfirst(outputFile1);
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);

                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                }
            }
        }
    }

    /**
     * Both helpers are null-checked and are only called on the main thread, from the delayed task,
     * from runOnUiThread blocks or from error paths.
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
     * Connects, logs in, switches to binary mode and uploads file with ftp4j's blocking upload, so
     * it must run off the main thread. Success is reported through the completed callback, which
     * sets isUpload and, on the UI thread, returns filename, filePath and isupload and finishes
     * the activity. Any exception disconnects, shows an "Image upload error" toast and makes the
     * method return false; otherwise it returns true.
     */
    private boolean UploadDocfirst(File file) {
        boolean status = true;
        //Create FTP Client object
        FTPClient ftpClient = new FTPClient();
        try {
            //Connect to FTP Server
            Log.e("Upload", "Started");
            ftpClient.connect("upload-host.example");
            Log.e("Upload", "Connected");
            //Login with username and password
            ftpClient.login("FTP_USERNAME", "FTP_PASSWORD");
            Log.e("Upload", "login");
            ftpClient.setType(FTPClient.TYPE_BINARY);
            Log.e("Upload", "settype");
            ftpClient.upload(file, new FTPDataTransferListener() {
                public void started() {
                    // Transfer started
                    Log.e("Upload", "Started");
                }

                public void transferred(int i) {
                    // Yet other length bytes has been transferred since the last time this
                    // method was called
                }

                public void completed() {
                    Log.e("Upload", "Completed");
                    System.out.println("Process");
                    // Set on the upload thread before the UI runnable reads it, so the result
                    // intent always carries true from this path.
                    isUpload = true;

                    // completed() runs on the upload thread, so setting the result and finishing
                    // the activity are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();

                            pDialog.hide();
                            Intent intent = new Intent();
                            intent.putExtra("filename", strImage);
                            intent.putExtra("filePath", outputFile1.getAbsolutePath().toString());
                            intent.putExtra("isupload", isUpload);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }

                public void aborted() {
                    // Transfer aborted
                }

                public void failed() {
                    // Transfer failed
                    Log.e("Upload", "Failed");
                }

            });
            // Reached after upload returns; passing true sends a QUIT command before the
            // connection closes.
            ftpClient.disconnect(true);
        } catch (Exception e) {
            Log.e("", e.toString());
            System.out.println("image_exception: " + e.getMessage());
            e.printStackTrace();
            status = false;
            // The client may not be connected at this point, so a disconnect failure is caught
            // separately and only printed, leaving the error toast below to run.
            try {
                ftpClient.disconnect(true);
            } catch (Exception e2) {
                e2.printStackTrace();
                System.out.println("image_excep: " + e2.getMessage());
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pDialog.hide();
                    hideProgressDialog();
                    Toast.makeText(RegisterImageActivity.this, "Image upload error", Toast.LENGTH_LONG).show();
                }
            });
        }
        return status;
    }

    /**
     * Renders view at its current width and height into an ARGB_8888 bitmap, so the snapshot
     * matches the layout pixel for pixel. Bitmap.createBitmap throws when either size is 0, which
     * the caller's catch handles.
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
