/*
 * Screen where a teacher writes a timeline post of up to 140 characters and may attach one
 * picture, taken with the camera or picked from the gallery. Menu items start the camera or the
 * picker. On Android 6.0 and later they first ask for runtime permissions. onActivityResult then
 * shows a downscaled preview and records where the picture file is. With a picture, the post
 * button starts a background multipart upload whose completion callback reloads the main timeline
 * and closes the screen. Without one, it calls the post API on a worker thread and hands the
 * result to a Handler on the main thread. The fields name, OriginalPicPath, hasPic and isFormAlbum
 * carry the picture choice from the result callback to the post button.
 */
package com.quavilin.apps.hosccoforteacher;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.quavilin.apps.hosccoforteacher.model.ParseData;
import com.quavilin.apps.hosccoforteacher.model.ServerAPI;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.PictUtil;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadNotificationStatusConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.message.BasicNameValuePair;
import org.dallenix.avatarview.AvatarView;
import org.json.JSONObject;

public class WriteTimelineFragmentActivity extends AppCompatActivity {

    /**
     * Serves as the activity request code for the camera and as the permission request code, so
     * onActivityResult and onRequestPermissionsResult can each route on it.
     */
    private static final int TAKE_FROM_CAMERA = 100;
    /**
     * Has the same double role as TAKE_FROM_CAMERA, for the gallery picker and the storage-read
     * permission.
     */
    private static final int SELECT_FROM_ALBUM = 200;
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Folder on external storage where camera shots are written and where the compressed copy for
     * upload is stored; it is evaluated once, when the class loads.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + "/Hoscco";
    /**
     * Maximum post length in characters; the text watcher shows how many remain and trims input
     * beyond it.
     */
    private int ContentCounter = 140;
    private EditText contentET;
    private AvatarView avatarIV;
    private AvatarView previewIV;
    private ImageView delBTNIV;
    private ProgressDialog progressDialog;
    private Button postBTN;
    private TextView counterTV;
    /**
     * File name under PATH: the timestamped camera shot after a photo, or the compressed-copy name
     * after a gallery pick. It must be set before the camera starts, because onActivityResult
     * decodes PATH/name.
     */
    public String name = null;
    /**
     * Carries only, within one onActivityResult call, whether the picture was downscaled; it is
     * reset to false right after the preview is set.
     */
    private boolean isBig = false;
    /**
     * Set to 1 after a gallery pick and 0 after a camera shot; the post button uploads a gallery
     * file as it is but compresses a camera shot first.
     */
    private int isFormAlbum = 0;
    /**
     * Becomes true once a picture has loaded into the preview; it makes the post button take the
     * multipart upload route instead of the text-only post.
     */
    private boolean hasPic = false;
    private ParseData parseData;
    private ServerAPI SAPI;
    /**
     * Status read from the text-only post's reply. Its starting value of 9 falls into the
     * handler's default case, so if a first post's reply cannot be parsed, the screen closes with
     * no toast.
     */
    private int modifyStatus = 9;
    /**
     * Path uploaded for a gallery pick; set to PATH/name after a camera shot.
     */
    public String OriginalPicPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
setContentView(R.layout.activity_writetimeline);
        // SAPI must exist before initUI, which builds the avatar URL from it, and bindEvent must
        // follow initUI, which finds the views the listeners attach to.
        SAPI = new ServerAPI();
        parseData = new ParseData();
        initialABS();
        initUI();
        bindEvent();
    }

    private void initUI(){
        avatarIV = findViewById(R.id.avatarIV);
        previewIV = findViewById(R.id.previewIV);
        delBTNIV = findViewById(R.id.delBTNIV);
        contentET = findViewById(R.id.timelineContentET);
        postBTN = findViewById(R.id.publishbtn);
        counterTV = findViewById(R.id.CounterTV);

        // The avatar is loaded only when the stored thumbnail name is non-null and non-empty;
        // otherwise the view is left untouched.
        if(TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb() != null && !TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb().equals("")){
            String teacherAvatar = SAPI.getTeacherAvatarDirectory() + "/" + TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb();
            avatarIV.setImageUrl(teacherAvatar);
        }
        showKeyboard();
    }

    private void bindEvent(){
        delBTNIV.setOnClickListener(new delPreviewImageClickListener());
        postBTN.setOnClickListener(new postTimelineBtnClickListener());
        contentET.addTextChangedListener(new mTextWatcher());
    }

    /**
     * Removes the attached picture. It clears and hides the preview and the delete button, and
     * sets hasPic to false so the next post goes out as text only. name, OriginalPicPath and
     * isFormAlbum keep their values but are read only while hasPic is true.
     */
    class delPreviewImageClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            previewIV.setImageResource(android.R.color.transparent);
            previewIV.setVisibility(View.GONE);
            delBTNIV.setVisibility(View.GONE);
            hasPic = false;
        }
    }

    class postTimelineBtnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // The analytics count event is logged first, on both routes, before anything is sent.
            CountEvent countEvent = new CountEvent("17");
            JAnalyticsInterface.onEvent(WriteTimelineFragmentActivity.this, countEvent);

            if(hasPic){
                String bmplink;
                // A gallery pick is uploaded from its resolved path as it is.
                if(isFormAlbum == 1){

                    bmplink = OriginalPicPath;


                }else{
                    // A camera shot is loaded from PATH/name and written compressed to a file
                    // under PATH whose name is built from the teacher ID. That is the same path on
                    // every post by that teacher, and this copy is what gets uploaded.
                    bmplink = PATH + "/hoscco_timeline_" + TeacherDataSave.getTeacherDetails().getTeacher_ID() + ".jpg";
                    Bitmap bmp = PictUtil.loadFromFile(PATH + "/" + name);
                    PictUtil.saveCompressToFile(bmplink, bmp);
                }

                // The upload keeps running after this returns. The screen stays open until the
                // delegate's onCompleted calls finish. An upload that cannot start has shown its
                // failure, and the post stays for another try.
                if (!upload(WriteTimelineFragmentActivity.this,bmplink, name, contentET.getText().toString())) return;
                // The keyboard is hidden and the status-bar toast is shown only once upload has
                // returned true.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
                Toast.makeText(getApplicationContext(),getString(R.string.timeline_uploading_check_status_bar), Toast.LENGTH_LONG).show();
            }else{

                // Text-only route: the progress dialog stays up until the handler dismisses it.
                progressDialog = ProgressDialog.show(WriteTimelineFragmentActivity.this, null,
                        getString(R.string.upload_timeline_ing), true);

                // The network call runs off the main thread; its result comes back through
                // handler.
                new Thread(mAddTimelineRunnable).start();

            }
        }
    }




    /**
     * Runs on a worker thread. It posts the text with msg_type 0, the teacher ID and the access
     * token through ParseData.AddTimeline, and stores the reply's integer status in modifyStatus.
     */
    private Runnable mAddTimelineRunnable = new Runnable(){
        @Override
        public void run() {

            Message msg = new Message();
            List<BasicNameValuePair> INparams = new LinkedList<BasicNameValuePair>();
            INparams.add(new BasicNameValuePair("msg_type", "0"));
            INparams.add(new BasicNameValuePair("content",contentET.getText().toString()));
            INparams.add(new BasicNameValuePair("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID()));
            INparams.add(new BasicNameValuePair("access_token", TeacherDataSave.getTeacherDetails().getAccessToken()));
            String out = parseData.AddTimeline(INparams);

            // If the reply is not JSON or has no integer status, the stack trace is printed and
            // modifyStatus keeps its previous value.
            try{
                JSONObject jsonObject = new JSONObject(out);
                modifyStatus = jsonObject.getInt("status");
            }catch(Exception e){
                e.printStackTrace();
            }
            // The message carries no data; the handler reads modifyStatus, which is written before
            // this send.
            handler.sendMessage(msg);
        }
    };

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * binds to the main looper and handleMessage may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //取消圓形更新狀態
            super.handleMessage(msg);
            progressDialog.dismiss();
            // Status 1 reloads the main screen's timelines and shows a success toast; 2 shows a
            // timeout toast; any other value shows nothing. In every case the keyboard is then
            // hidden and the screen closes.
            switch (modifyStatus){
                case 1: //建立成功
                    MainActivity.reloadTimelinesForOutside();
                    Toast.makeText(getApplicationContext(),getString(R.string.upload_timeline_success), Toast.LENGTH_LONG).show();

                    break;
                case 2: //逾時
                    Toast.makeText(getApplicationContext(),getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
            finish();
        }
    };

    /**
     * Shows the up arrow with a custom back icon and no app icon; pressing it reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void initialABS(){
        // Get the ActionBar here to configure the way it behaves.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.teacher_share_timeline));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.writetimeline_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Hides the keyboard before any item is handled, so it is not left over the camera, the
        // picker or the previous screen.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);

        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            //original Camera
            case R.id.camera_menu:
                // Below Android 6.0 permissions are granted at install time, so the camera starts
                // at once with a plain file Uri.
                if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M) {
                    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    DateFormat df = new DateFormat();
                    // A timestamped name is chosen for each shot so the camera writes to a new
                    // file under PATH, which onActivityResult reads back by the same name.
                    name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINESE)) + ".jpg";
                    Uri imageUri = Uri.fromFile(new File(PATH, name));
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(imageCaptureIntent, TAKE_FROM_CAMERA);
                }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //询問是否要允許存取相機
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        //使用者曾拒絕過，先顯示說明對話框再請求權限
                        new AlertDialog.Builder(this)
                                .setMessage("授權使用您的相機進行拍照")
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Asks for camera and storage write together under
                                        // TAKE_FROM_CAMERA, so onRequestPermissionsResult needs
                                        // both grants before it opens the camera.
                                        ActivityCompat.requestPermissions(WriteTimelineFragmentActivity.this
                                                ,new String[]{
                                                        Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                                ,TAKE_FROM_CAMERA);
                                    }
                                })
                                .show();
                    }else {
                        //直接請求權限
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},TAKE_FROM_CAMERA);
                    }
                }
                else{
                    //已有權限，直接開啟相機
                    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With permissions held, the target file is shared through a FileProvider
                    // whose authority is the package name plus ".provider", because newer Android
                    // versions reject plain file Uris passed to another app.
                    DateFormat df = new DateFormat();
                    name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINESE)) + ".jpg";
                    File cameraPhoto = new File(PATH + "/" + name);
                    imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraPhoto);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(imageCaptureIntent, TAKE_FROM_CAMERA);
                }
                break;

            case R.id.album_menu:
                // Opens the gallery picker with ACTION_GET_CONTENT for any image type; on 6.0 and
                // later only read access to external storage is checked.
                if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M) {
                    Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // 開啟Pictures畫面Type設定為image
                    innerIntent.setType("image/*");
                    startActivityForResult(innerIntent,
                            SELECT_FROM_ALBUM);
                }else if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    //询問是否要允許存取相冊
                    if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        new AlertDialog.Builder(WriteTimelineFragmentActivity.this)
                                .setMessage("授權使用您的相冊")
                                .setPositiveButton("確定", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Uses the framework requestPermissions, which exists from
                                        // API 23; this code is reached only on the 6.0-and-later
                                        // branch.
                                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SELECT_FROM_ALBUM);
                                    }
                                })

                                .show();

                    }
                    else
                    {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, SELECT_FROM_ALBUM);

                    }
                }
                else{
                    Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // 開啟Pictures畫面Type設定為image
                    innerIntent.setType("image/*");
                    startActivityForResult(innerIntent,
                            SELECT_FROM_ALBUM);
                }
                break;
        }
        // Returns the superclass result for every item, including those handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == TAKE_FROM_CAMERA)
        {
            // The camera needs both requested permissions, and grantResults follows the order of
            // the request, CAMERA then WRITE_EXTERNAL_STORAGE; an empty or single-entry array
            // fails the length check.
            if(grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                //已取得權限，直接開啟相機
                Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                DateFormat df = new DateFormat();
                // Uses the same timestamped naming as onOptionsItemSelected; onActivityResult
                // later reads PATH/name.
                name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINESE)) + ".jpg";

                if (android.os.Build.VERSION.SDK_INT< android.os.Build.VERSION_CODES.M) {
                    Uri imageUri = Uri.fromFile(new File(PATH, name));
                    if(imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(imageCaptureIntent, TAKE_FROM_CAMERA);
                    }
                }else {
                    File cameraPhoto = new File(PATH + "/" + name);
                    imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraPhoto);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(imageCaptureIntent, TAKE_FROM_CAMERA);
                }
            }
            else
            {
                //使用者選擇不再詢問時，提示需自行授權
                if(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                {
                    // Reached when the rationale check returns false after a denial, meaning
                    // further prompts are blocked, so the toast asks the user to grant access in
                    // settings; after a plain denial nothing is shown.
                    Toast.makeText(this, "請授權使用相機及讀寫存儲權限", Toast.LENGTH_LONG).show();
                }
            }
        }

        if(requestCode == SELECT_FROM_ALBUM)
        {
            // One grant is enough here; it reopens the picker the user asked for before the
            // prompt.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
            {
                Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // 開啟Pictures畫面Type設定為image
                innerIntent.setType("image/*");
                startActivityForResult(innerIntent,
                        SELECT_FROM_ALBUM);
            }
            else
            {
                //使用者選擇不再詢問時，提示需自行授權
                if(!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                {
                    Toast.makeText(this, "請授權使用您的相冊", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or picker leaves everything unchanged. On success the preview and
        // delete button are made visible before the picture is loaded.
        if (resultCode == RESULT_OK) {
            previewIV.setVisibility(View.VISIBLE);
            delBTNIV.setVisibility(View.VISIBLE);
            if (requestCode == TAKE_FROM_CAMERA) {
                Bitmap bitmap = BitmapFactory.decodeFile(PATH + "/" + name);
                // No picture was written: the picture state stays as it was.
                if (bitmap == null) return;
                isFormAlbum = 0;

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Downscale ratio against the screen width. A 3000-pixel-wide photo on a
                // 1080-pixel screen gives 2.78, so zoomBitmap gets about 1080 by height/2.78 and
                // the original is recycled. A photo no wider than the screen is shown unscaled.
                float scale = (float) bitmap.getWidth() / dm.widthPixels;

                Bitmap newBitMap = null;

                if (scale > 1.0f) {
                    newBitMap = zoomBitmap(bitmap, bitmap
                            .getWidth() / scale, bitmap.getHeight() / scale);
                    bitmap.recycle();
                    isBig = true;
                }
                if (isBig) {
                    previewIV.setImageBitmap(newBitMap);
                    isBig = false;
                } else {
                    previewIV.setImageBitmap(bitmap);
                }

                hasPic = true;

                OriginalPicPath = PATH + "/" + name;

            } else if (requestCode == SELECT_FROM_ALBUM) {
                // Set before loading, so it reads 1 even if a step below throws.
                isFormAlbum = 1;
                ContentResolver resolver = getContentResolver();
                Uri imgUri = data.getData();
                Bitmap photo = null;
                try {
                    // Decodes the full image from the content Uri; the same screen-width downscale
                    // as the camera path follows.
                    photo = MediaStore.Images.Media.getBitmap(resolver,
                            imgUri);

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    float scale = (float) photo.getWidth()
                            / dm.widthPixels;

                    Bitmap newBitMap = null;

                    if (scale > 1.0f) {
                        newBitMap = zoomBitmap(photo, photo.getWidth() / scale,
                                photo.getHeight() / scale);
                        photo.recycle();
                        isBig = true;
                    }
                    if (isBig) {
                        previewIV.setImageBitmap(newBitMap);
                        isBig = false;
                    } else {
                        previewIV.setImageBitmap(photo);
                    }

                    // name switches to the compressed-copy name; the gallery route uploads
                    // OriginalPicPath, so here name is only passed along to upload.
                    name = "hoscco_timeline_" + TeacherDataSave.getTeacherDetails().getTeacher_ID() + ".jpg";

                    // Picks the PictUtil helper by API level (below 11, 11 to 18, and 19 and up)
                    // to turn the content Uri into the file path the post button uploads.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        OriginalPicPath = PictUtil.getRealPathFromURI_BelowAPI11(this, imgUri);

                    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                        OriginalPicPath = PictUtil.getRealPathFromURI_API11to18(this, imgUri);

                    else
                        OriginalPicPath = PictUtil.getRealPathFromURI_API19(this, imgUri);

                    // Reached only if the bitmap and path steps did not throw. Any exception is
                    // caught and dropped below, leaving hasPic as it was while the preview stays
                    // visible.
                    hasPic = true;

                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 縮放圖片
     * @param bitmap
     * @param w
     * @param h
     * @return
     */
    public Bitmap zoomBitmap(Bitmap bitmap, float w, float h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Scales each axis separately, so the aspect ratio holds only when both targets share one
        // factor, as both callers ensure by passing width/scale and height/scale. For example,
        // 2000x1500 with w=1000 and h=750 gives 0.5 and 0.5 and a filtered 1000x750 bitmap.
        float scaleWidht = w / width;
        float scaleHeight = h / height;
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbmp;
    }


    /**
     * User-Agent value set on each multipart upload request.
     */
    public String getUserAgent() {
        return "AndroidUploadService/2.0.1";
    }

    /**
     * Queues a multipart POST of the file at filelink to the timeline endpoint along with the post
     * fields. It returns true once the upload service has accepted the request, or shows a toast
     * and returns false if building or starting the request threw. The outcome arrives later
     * through the delegate, not through the return value.
     */
    public boolean upload(Context context, String filelink, String picname
            ,String content) {

        UploadNotificationConfig notificationConfig = new UploadNotificationConfig();
        notificationConfig.setTitleForAllStatuses(getString(R.string.hoscco_upload_timeline));

        UploadNotificationStatusConfig progress_config =  notificationConfig.getProgress();
        // [[UPLOAD_RATE]], [[PROGRESS]] and [[ELAPSED_TIME]] are placeholders the upload library
        // fills in within its notification text.
        progress_config.message = getString(R.string.current_progress) + " [[UPLOAD_RATE]] ([[PROGRESS]])";

        UploadNotificationStatusConfig complete_config =  notificationConfig.getCompleted();
        complete_config.message = getString(R.string.upload_timeline_success) + " [[ELAPSED_TIME]]";

        UploadNotificationStatusConfig error_config =  notificationConfig.getError();
        error_config.message = getString(R.string.upload_failtrue_please_try_again);
        try {

            // The file goes in the form field userfile with msg_type 1, where the text-only route
            // sends 0. Fixed-length streaming sends a Content-Length header instead of chunked
            // transfer, and failed attempts are retried up to two times.
            new MultipartUploadRequest(context,
                    SAPI.addTTimeline()).addFileToUpload(filelink
                    , "userfile")// Adding file
                    .setCustomUserAgent(getUserAgent())
                    .setUsesFixedLengthStreamingMode(true)
                    .setUtf8Charset()
                    .addParameter("msg_type", "1")
                    .addParameter("content",content)
                    .addParameter("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID())
                    .addParameter("access_token", TeacherDataSave.getTeacherDetails().getAccessToken())
                    .setNotificationConfig(notificationConfig)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {

                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            // Runs only after a successful upload: the main screen's timelines
                            // reload and this screen closes. The progress, error and cancel
                            // callbacks do nothing, so after a failure the screen stays open and
                            // only the notification reports it.
                            MainActivity.reloadTimelinesForOutside();
                            finish();
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {

                        }
                    })// Set a callback to receive the upload status notifications and perform custom actions
                    .setMaxRetries(2) // Set the maximum number of automatic retries in case of errors
                    .startUpload(); // Starting the upload
        } catch (Exception exc) {
            Toast.makeText(context, getString(R.string.upload_failtrue_please_try_again), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 剩餘字數
     *
     *
     */
    class mTextWatcher implements TextWatcher {

        /**
         * Holds the text as of the last change; afterTextChanged tests its length against the
         * limit.
         */
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the characters left, e.g. 140 - 135 = 5. The count goes negative briefly when
            // input overshoots, until the trimming below rewrites it.
            int number = ContentCounter - s.length();
            counterTV.setText(number + "");
            selectionStart = contentET.getSelectionStart();
            selectionEnd = contentET.getSelectionEnd();
            // Over the limit, the character before the cursor is deleted and the text is set back.
            // That setText runs this watcher again, which updates the counter from the shorter
            // text and trims again if the text is still too long.
            if (temp.length() > ContentCounter) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                contentET.setText(s);
                contentET.setSelection(tempSelection);
            }
        }
    }

    /**
     * Starts cls with a needrefresh boolean extra equal to the argument; both branches put the
     * extra, so it is present either way.
     */
    private void switchToActivity(Class<?> cls, boolean needrefresh){
        Intent intent = new Intent();
        intent.setClass(WriteTimelineFragmentActivity.this, cls);
        if(needrefresh){
            intent.putExtra("needrefresh", true);
        }else{
            intent.putExtra("needrefresh", false);
        }
        startActivity(intent);
    }

    private void showKeyboard(){
        // A one-shot Timer fires 300 ms after initUI and forcibly asks the input method manager to
        // show the keyboard for the content field, running on the timer's own thread.
        final Timer timer = new Timer();

        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) contentET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(contentET, InputMethodManager.SHOW_FORCED);
                        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        contentET.setFocusable(true);
                        // The single task is done, so the timer's thread can end.
                        timer.cancel();
                    }
                },
                300);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Page start here pairs with the page end in onPause; both are keyed by this class's
        // canonical name.
        JAnalyticsInterface.onPageStart(getApplicationContext(), this.getClass().getCanonicalName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        JAnalyticsInterface.onPageEnd(getApplicationContext(), this.getClass().getCanonicalName());
    }
}
