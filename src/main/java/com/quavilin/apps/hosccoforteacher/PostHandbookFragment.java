/*
 * Lets a teacher compose a handbook post made of text and one required picture, either taken with
 * the camera or picked from the gallery, previews it scaled to the screen width, and queues a
 * multipart upload with the selected date, teacher id and access token. onCreateView finds the
 * views and resets the date to today, and onActivityCreated then attaches the content, creates the
 * picture directory and binds the click listeners. Camera and gallery taps go through a runtime
 * permission request when needed, then onActivityResult fills the preview and sets hasPic, name,
 * OriginalPicPath and isFormAlbum, which the post button reads to choose the file to upload. The
 * pause, resume, hide and visibility hooks report page start and end to the analytics interface.
 */
package com.quavilin.apps.hosccoforteacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.devspark.progressfragment.ProgressFragment;
import com.quavilin.apps.hosccoforteacher.model.ParseData;
import com.quavilin.apps.hosccoforteacher.model.ServerAPI;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.ImageOverlayView;
import com.quavilin.apps.utils.PictUtil;
import com.squareup.timessquare.CalendarPickerView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.apache.http.NameValuePair;

public class PostHandbookFragment extends ProgressFragment {

    private static final String TAG = "PostHandbookFragment";
    int  id=1;
    private View v;
    private ImageOverlayView overlayView;
    /**
     * Assigned each time the preview is tapped; being static, it is shared by every instance of
     * this fragment.
     */
    public static ImageViewer imageViewer;
    /**
     * Directory where camera photos are written and the compressed upload copy is saved;
     * obtainData creates it if missing.
     */
    private static final String PATH= Environment.getExternalStorageDirectory() + "/Hoscco";
    private Button postBTN;
    private Button toggleAlbumBTN;
    private Button toggleCameraBTN;
    private ImageView previewImageIV;
    private ImageView delBTN;
    private EditText contentET;
    /**
     * The same request codes serve startActivityForResult and requestPermissions, so a permission
     * grant is routed back to the action that asked for it.
     */
    private static final int TAKE_FROM_CAMERA = 100;
    private static final int SELECT_FROM_ALBUM = 200;
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * File name of the latest camera capture, built from the current time just before the camera
     * is launched and read again in onActivityResult and when posting.
     */
    public String name;
    /**
     * Set only while onActivityResult decides which bitmap to show, and reset right after, so it
     * never carries over between results.
     */
    private boolean isBig=false;
    /**
     * 1 when the current picture came from the gallery, 0 when it came from the camera; the post
     * button uses it to pick which file is uploaded.
     */
    private int isFormAlbum=0;
    /**
     * Gates posting: without a picture the post button only shows the no-photo dialog.
     */
    private boolean hasPic=false;
    /**
     * Absolute path of the current picture, used as the upload file for gallery picks and as the
     * image shown by the full-screen preview.
     */
    public String OriginalPicPath;
    private ParseData parseData;
    static ServerAPI SAPI;
    /**
     * Handbook date in yyyy-MM-dd form, sent as hdate with each upload; it is read at upload time,
     * so a date changed in the dialog applies to the next post.
     */
    public static String currentSelectedDate;
    public static PostHandbookFragment newInstance() {

        PostHandbookFragment fragment = new PostHandbookFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are found from v, but the superclass's progress container is returned; v
        // itself is attached later by setContentView in onActivityCreated.
        v = inflater.inflate(R.layout.fragment_posthandbook, container, false);
        postBTN = v.findViewById(R.id.submitBtn);
        toggleAlbumBTN = v.findViewById(R.id.albumBTN) ;
        toggleCameraBTN = v.findViewById(R.id.cameraBTN);
        previewImageIV = v.findViewById(R.id.previewImageIV);
        delBTN = v.findViewById(R.id.delBtnIV);
        contentET=v.findViewById(R.id.contentET);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Resetting the date here means a recreated view drops a date chosen earlier in the
        // dialog.
        currentSelectedDate = sdf.format(new Date());
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps fields such as name and hasPic across configuration changes,
        // so onActivityResult can still find the camera file after the activity is recreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parseData= new ParseData();
        SAPI=new ServerAPI();

        // setContentView needs v from onCreateView, and bindEvent must follow it so the listeners
        // are attached to the views that are actually shown.
        setContentView(v);
        setEmptyText(R.string.empty);
        obtainData();
        bindEvent();
    }
    /**
     * Attaches one listener per control; all of them read and write the shared picture state
     * fields.
     */
    private void bindEvent(){
        postBTN.setOnClickListener(new postHandbookBtnClickListener());
        toggleAlbumBTN.setOnClickListener(new toggleAlbumClickListener());
        toggleCameraBTN.setOnClickListener(new toggleCameraClickListener());
        delBTN.setOnClickListener(new delPreviewImageClickListener());
        previewImageIV.setOnClickListener(new previewHandbookClickListener());
    }
    /**
     * Clears the preview and hides the delete icon; it is also triggered from code after a
     * successful post to reset the form. OriginalPicPath and name are left as they were.
     */
    class delPreviewImageClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            previewImageIV.setImageResource(android.R.color.transparent);
            previewImageIV.setVisibility(View.GONE);
            delBTN.setVisibility(View.GONE);
            hasPic=false;
        }
    }
    class postHandbookBtnClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(hasPic==true) {
                String bmplink;
                // Gallery picks upload the original file. Camera shots are reloaded and saved as a
                // compressed copy under a fixed per-teacher name, so each camera post overwrites
                // the previous copy.
                if(isFormAlbum==1) {
                    bmplink=OriginalPicPath;
                }else {
                    bmplink = PATH + "/hoscco_handbook_" + TeacherDataSave.getTeacherDetails().getTeacher_ID() + ".jpg";
                    Bitmap bmp = PictUtil.loadFromFile(PATH + "/" + name);
                    PictUtil.saveCompressToFile(bmplink, bmp);
                }
                // Counts the post tap under its own analytics event id before the upload is
                // queued.
                CountEvent countEvent = new CountEvent("15");
                //记录按钮或文字标签的点击数
                JAnalyticsInterface.onEvent(getActivity(), countEvent);
                // Queues the upload before the form is reset. The file path and text are passed by
                // value, so clearing the preview and text below does not affect the queued
                // request.
                // An upload that cannot start has shown its failure; the form is kept for another
                // try.
                if (!upload(getActivity(), bmplink, name, contentET.getText().toString())) return;
                // The keyboard is hidden and the form cleared only after the upload was queued.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
                // Runs the delete listener, which also sets hasPic to false so the same picture
                // cannot be posted twice by accident.
                delBTN.callOnClick();
                contentET.setText("");
                Toast.makeText(getActivity(), getString(R.string.uploading_check_status_bar), Toast.LENGTH_LONG).show();
            }else {
                noPhotoDialog();
            }
        }
    }
    /**
     * Below API 23 no runtime permission is needed and the picker opens at once. Otherwise
     * READ_EXTERNAL_STORAGE is checked; if the user denied it before, an explanation dialog asks
     * first, and its button makes the same request. The grant comes back through
     * onRequestPermissionsResult with SELECT_FROM_ALBUM.
     */
    class toggleAlbumClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            CountEvent countEvent = new CountEvent("13");
            //记录按钮或文字标签的点击数
            JAnalyticsInterface.onEvent(getActivity(),countEvent);
            if (currentApiVersion < android.os.Build.VERSION_CODES.M) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_FROM_ALBUM);
            }else{
                if(ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){//判断软件是否已经获取了读写权限
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        new AlertDialog.Builder(getContext())
                                .setMessage("授權使用您的相冊")
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestPermissions(new String[] {
                                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                                SELECT_FROM_ALBUM);
                                    }
                                }).show();
                    } else {
                        requestPermissions(new String[] {
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                SELECT_FROM_ALBUM);
                    }
                }else{
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, SELECT_FROM_ALBUM);
                }
            }
        }
    }

    /**
     * Each tap builds a new file name from the clock, so the capture never reuses an earlier file
     * unless two taps fall within the same second.
     */
    class toggleCameraClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            DateFormat df = new DateFormat();
            name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINESE)) + ".jpg";
            final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            CountEvent countEvent = new CountEvent("14");
            //记录按钮或文字标签的点击数
            JAnalyticsInterface.onEvent(getActivity(),countEvent);
            if (currentApiVersion < android.os.Build.VERSION_CODES.M) {
                // Below API 23 a plain file Uri is handed to the camera app, and nothing is
                // launched when no app can handle the capture intent.
                Uri imageUri = Uri.fromFile(new File(PATH,name));

                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    startActivityForResult(intent, TAKE_FROM_CAMERA);
                }
            }else{
                // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted, since the camera app
                // writes the photo into the shared directory; the explanation dialog is chosen by
                // the CAMERA state only.
                if(ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED||
                        ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){//判断软件是否已经获取了读写权限
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        new AlertDialog.Builder(getContext())
                                .setMessage("授權使用您的相機進行拍照")
                                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // CAMERA is first and WRITE_EXTERNAL_STORAGE second;
                                        // onRequestPermissionsResult checks grantResults in this
                                        // same order.
                                        requestPermissions(new String[] {Manifest.permission.CAMERA,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                TAKE_FROM_CAMERA);
                                    }
                                }).show();
                    } else {
                        requestPermissions(new String[] {Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                TAKE_FROM_CAMERA);
                    }
                }else{
                    File cameraPhoto = new File(PATH+"/"+name);
                    Intent takePhotoIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The content Uri comes from a FileProvider whose authority is the package
                    // name plus ".provider", so a provider with that authority must be declared
                    // for this to work.
                    Uri photoUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider", cameraPhoto);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
                    startActivityForResult(takePhotoIntent, TAKE_FROM_CAMERA);
                }
            }
        }

    }

    /**
     * The two request codes are distinct, so at most one branch runs. On a grant, the action the
     * user first tapped is repeated with a fresh file name.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAKE_FROM_CAMERA) {
            // Both entries must be granted; an empty result array, which a cancelled request can
            // produce, counts as a denial.
            if(grantResults.length > 1 && grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                DateFormat df = new DateFormat();
                name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINESE)) + ".jpg";

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Uri imageUri = Uri.fromFile(new File(PATH, name));

                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                        startActivityForResult(intent, TAKE_FROM_CAMERA);
                    }

                } else {
                    File cameraPhoto = new File(PATH + "/" + name);
                    Intent takePhotoIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri photoUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".provider", cameraPhoto);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePhotoIntent, TAKE_FROM_CAMERA);
                }
            }else{
                // After a denial, a false rationale flag means the system will no longer prompt,
                // so a toast tells the user to grant the permissions themselves.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    Toast.makeText(getActivity(),"請授權使用相機及讀寫存儲權限",Toast.LENGTH_LONG).show();
                }
            }
        }
        if (requestCode == SELECT_FROM_ALBUM) {
            // Only the first result is checked, since the gallery request asks for one permission.
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_FROM_ALBUM);
            }else{
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(getActivity(),"請授權使用您的相冊",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * mkdir creates only the last level, which is enough because the external storage root already
     * exists. setContentShown(true) then swaps the progress indicator for the form.
     */
    private void obtainData(){
        File file=new File(PATH);
        if(!file.exists()) {
            file.mkdir();
        }
        setContentShown(true);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous preview and hasPic stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            // The preview and delete icon are made visible before decoding; a gallery decode
            // failure then leaves an empty preview with hasPic false.
            previewImageIV.setVisibility(View.VISIBLE);
            delBTN.setVisibility(View.VISIBLE);
            if (requestCode == TAKE_FROM_CAMERA) {
                isFormAlbum=0;
                // Decodes the file the camera app wrote at PATH/name, which is why name must still
                // hold the value set before launching.
                Bitmap bitmap = BitmapFactory.decodeFile(PATH+"/"+name);
                Bitmap newBitMap=null;
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The ratio of picture width to screen width. For a 4000 x 3000 photo on a
                // 1080-pixel-wide screen, scale is about 3.70 and the preview becomes 1080 x 810;
                // at scale 1 or less the original is shown as is.
                float scale = (float)bitmap.getWidth() /dm.widthPixels;
                if(scale>1){
                    newBitMap=zoomBitmap(bitmap, bitmap.getWidth()/scale, bitmap.getHeight()/scale);
                    // The full-size bitmap is recycled once the scaled copy exists, since only the
                    // copy is displayed.
                    bitmap.recycle();
                    isBig=true;
                }
                if(isBig==true){
                    previewImageIV.setImageBitmap(newBitMap);
                    isBig=false;
                }else{
                    previewImageIV.setImageBitmap(bitmap);}
                hasPic=true;
                // Points at the full-size capture; the preview viewer shows this file, while
                // posting uploads the compressed copy.
                OriginalPicPath=PATH+"/"+name;


            } else if (requestCode == SELECT_FROM_ALBUM) {
                isFormAlbum=1;
                ContentResolver resolver = getActivity().getContentResolver();
                // data holds a content Uri, not a file path; getBitmap decodes the whole image
                // through the content resolver.
                Uri imgUri = data.getData();
                previewImageIV.setImageResource(android.R.color.transparent);
                try {
                    Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, imgUri);
                    Bitmap newBitMap=null;
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Same width-based downscaling as the camera branch, so the preview never
                    // exceeds the screen width.
                    float scale = (float)photo.getWidth() /dm.widthPixels;
                    if(scale>1){
                        newBitMap=zoomBitmap(photo, photo.getWidth()/scale, photo.getHeight()/scale);
                        photo.recycle();
                        isBig=true;
                    }
                    if(isBig==true){
                        previewImageIV.setImageBitmap(newBitMap);
                        isBig=false;
                    }else{
                        previewImageIV.setImageBitmap(photo);}
                    // The upload needs a file path, so the Uri is resolved with the helper
                    // matching the running API level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    { OriginalPicPath = PictUtil.getRealPathFromURI_BelowAPI11(getActivity(), imgUri); }
                    else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    { OriginalPicPath =  PictUtil.getRealPathFromURI_API11to18(getActivity(), imgUri); }
                    else
                    { OriginalPicPath = PictUtil.getRealPathFromURI_API19(getActivity(), imgUri); }
                    // hasPic is set only after decoding and path lookup succeed. An exception
                    // clears it, as the preview was cleared above.
                    hasPic=true;

                } catch (Exception e) {
                    // Any failure in decoding or path lookup leaves the form without a usable
                    // picture.
                    e.printStackTrace();
                    hasPic=false;
                }
            }
        }
    }

    /**
     * Scales by width / w and height / h with filtering on. Callers divide both sides by the same
     * factor, so the aspect ratio holds: w = 4000 and width = 1080 give a factor of 0.27 in both
     * directions.
     */
    public Bitmap zoomBitmap(Bitmap bitmap, float width, float height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = width / w;
        float scaleHeight = height / h;
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);
        return newbmp;
    }
    /**
     * Sent as the custom user agent of every handbook upload.
     */
    public String getUserAgent(){
        return "AndroidUploadService/2.0.1";
    }
    /**
     * Joins the pairs as name=value separated by &, with names and values each URL-encoded as
     * UTF-8; [("a","b c"), ("d","e")] gives "a=b+c&d=e", and an empty list gives an empty string.
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException{
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params)
        {
            if (first) first=false;
            else result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }
    /**
     * Returns true once the request has been handed to the upload service, not when the server
     * accepts it. Any exception while building or starting the request shows a toast and returns
     * false, and the caller then keeps the form.
     */
    public boolean upload(final Context context,String filelink,String picname,String content) {
        final UploadNotificationConfig notificationConfig =new UploadNotificationConfig();
        notificationConfig.setTitleForAllStatuses(getString(R.string.hoscco_upload_handbook));
        // The [[UPLOAD_RATE]], [[PROGRESS]] and [[ELAPSED_TIME]] placeholders are filled in by the
        // upload library in its status notification.
        notificationConfig.getProgress().message =getString(R.string.current_progress)+" [[UPLOAD_RATE]] ([[PROGRESS]])";
        notificationConfig.getCompleted().message =getString(R.string.upload_success)+" [[ELAPSED_TIME]]";
        notificationConfig.getError().message =getString(R.string.upload_failtrue_please_try_again);
        try {
            // The picture goes under the field name userfile, with the text, the date, the teacher
            // id and the token as plain parameters, and the library retries a failed upload up to
            // two times.
            new MultipartUploadRequest(context, SAPI.addHomework())
                    .addFileToUpload(filelink, "userfile")
                    .setCustomUserAgent(getUserAgent())
                            //Determines whether to use a fixed-length streaming mode so that the file can be uploaded as a stream instead of being cached into memory (or on an external storage) prior to upload.
                    .setUsesFixedLengthStreamingMode(true)
                    .setUtf8Charset()
                    .addParameter("content", content)
                    .addParameter("hdate", currentSelectedDate)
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
                            // On completion the main screen reloads and its pager switches to the
                            // first page; errors rely on the notification text, since onError is
                            // empty.
                            MainActivity.reloadForOutside();
                            MainActivity.mPager.setCurrentItem(0);
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception exc) {
            Toast.makeText(context, getString(R.string.upload_failtrue_please_try_again), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Supplies a listener that ignores page changes; the preview viewer shows a single image.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {

            }
        };
    }
    /**
     * The calendar runs from 168 days before today up to tomorrow and starts on the currently
     * selected date; if that date fails to parse, the error is only logged.
     */
    public void dateDialog(){
        final Dialog dialog = new Dialog(MainActivity.getContext());
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.getWindow().setTitleColor(getResources().getColor(R.color.weather_hint));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final CalendarPickerView calendar = dialog.findViewById(R.id.calendar_view);
        Date today = new Date();
        Date tomorrow = new Date(today.getTime() + DateUtils.DAY_IN_MILLIS );
        Date day168before = new Date(today.getTime() - DateUtils.DAY_IN_MILLIS *168);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date date;
        try {
            date = format.parse(currentSelectedDate);
            calendar.init(day168before, tomorrow).withSelectedDate(date);
        }catch (ParseException e) {
            e.printStackTrace();
        }
        Button dialogButton = dialog.findViewById(R.id.dialogButtonCancel);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dialogButtonOk = dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date is formatted back to yyyy-MM-dd, the same form that upload sends
                // as hdate.
                currentSelectedDate=HandbooksFragment.getDate(calendar.getSelectedDate().getTime(),"yyyy-MM-dd");
                try {
                    ((MainActivity) getActivity()).getSupportActionBar()
                            .setTitle(getString(R.string.tab_publish_handbook)+" "+ currentSelectedDate);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // The date dialog's opening is counted under its own analytics event id.
        CountEvent countEvent = new CountEvent("12");
        //记录按钮或文字标签的点击数
        JAnalyticsInterface.onEvent(getActivity(), countEvent);
    }

    /**
     * Explains that a handbook needs a picture; the back button has no action, so tapping it just
     * closes the dialog.
     */
    protected void noPhotoDialog() {
        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.upload_handbook_prompt));
        builder.setMessage(getString(R.string.handbook_must_contain_image));
        builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager calls this when swiping between pages; analytics runs only when resumed, because
        // onResume and onPause cover the other cases.
        super.setUserVisibleHint(isVisibleToUser);
        if(isResumed()){
            Log.e(TAG,getClass().getCanonicalName()+" isVisibleToUser:"+ isVisibleToUser);
            if (isVisibleToUser) {
                JAnalyticsInterface.onPageStart(getActivity(),getClass().getCanonicalName());
            }else{
                JAnalyticsInterface.onPageEnd(getActivity(),getClass().getCanonicalName());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide through a fragment transaction do not trigger the visibility hint, so page
        // start and end are reported here too.
        Log.e(TAG,getClass().getCanonicalName()+" onHiddenChanged:"+ hidden);
        if (hidden) { //fragment  has  hidden
            JAnalyticsInterface.onPageEnd(getActivity(),getClass().getCanonicalName());
        } else { // fragment be showed
            JAnalyticsInterface.onPageStart(getActivity(),getClass().getCanonicalName());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks keep an offscreen pager page, or a hidden fragment, from being counted when
        // the activity resumes.
        if(!isHidden()) {
            if (getUserVisibleHint()) {
                Log.e(TAG,getClass().getCanonicalName()+" onResume");
                JAnalyticsInterface.onPageStart(getActivity(),getClass().getCanonicalName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so each page start reported there is paired with a page end here.
        if(!isHidden()) {
            if (getUserVisibleHint()) {
                Log.e(TAG,getClass().getCanonicalName()+" onPause");
                JAnalyticsInterface.onPageEnd(getActivity(),getClass().getCanonicalName());
            }
        }
    }

    class previewHandbookClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens a full-screen viewer on the current picture file, with an overlay showing the
            // text typed so far.
            overlayView = new ImageOverlayView(getActivity(), 3);
            overlayView.setDescription(contentET.getText().toString());
            String[] posters = {"file://"+OriginalPicPath};
            imageViewer =
                    new ImageViewer.Builder<>(getActivity(), posters)
                            .setStartPosition(0)
                            .setOverlayView(overlayView)
                            .setImageChangeListener(getImageChangeListener())
                            .show();

        }

    }

}
