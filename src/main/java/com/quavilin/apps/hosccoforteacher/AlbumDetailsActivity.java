/*
 * Shows one album's photos, hosting a single photo-grid fragment built from the launching extras
 * ("albumID", "albumName") and driving it from the action bar. The add item opens the image
 * picker. Picked images come back through onActivityResult and go to upload(), which sends them
 * all in one multipart request. When that request completes, upload() rebuilds the fragment and
 * broadcasts "reload-album-fragment". The delete items toggle a static delete-mode flag that both
 * this activity and the fragment write, and each time the menu is rebuilt its variant is chosen
 * from that flag; deletion itself is done by the fragment from its static selectIDs list.
 */
package com.quavilin.apps.hosccoforteacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.quavilin.apps.hosccoforteacher.model.ServerAPI;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.util.ArrayList;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadStatusDelegate;

public class AlbumDetailsActivity extends AppCompatActivity
{
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Request code for the picker launch; onActivityResult uploads only results that carry this
     * code.
     */
    public static final int IMAGE_PICKER = 123;
    /**
     * Static and shared: the fragment's enterDeleteMode also sets it, then invalidates the menu so
     * onCreateOptionsMenu picks the matching variant.
     */
    public static boolean isDeleteMode = false;
    private String albumID;
    /**
     * Set in initData; getContext hands it to the upload delegate for the local broadcast.
     */
    static Context mContext;
    Bundle mBundle;
    static ServerAPI SAPI;
    private Fragment fragment;
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Called again after each invalidateOptionsMenu, so the inflated menu follows the current
        // mode.
        if(isDeleteMode) getMenuInflater().inflate(R.menu.album_details_main_delete, menu);
        else getMenuInflater().inflate(R.menu.album_details_main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.add_album_details_menu:

                Intent intent = new Intent(AlbumDetailsActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);


                break;
            case R.id.del_album_details_menu:
                    isDeleteMode = true;
                // The first fragment the manager holds is taken as the album fragment; entering
                // delete mode there clears the selection and installs a new adapter that shows the
                // check icons.
                AlbumDetailsFragment frgCurr3= (AlbumDetailsFragment)getSupportFragmentManager().getFragments().get(0);
                frgCurr3.enterDeleteMode(isDeleteMode);
                break;
            case R.id.del_album_details_menu_confirm:
                AlbumDetailsFragment frgCurr= (AlbumDetailsFragment)getSupportFragmentManager().getFragments().get(0);
                // With nothing selected no request is sent, and a toast asks the user to pick
                // photos.
                if(AlbumDetailsFragment.selectIDs.size()!=0)
                    frgCurr.deletePhoto();
                else
                    Toast.makeText(mContext, getString(R.string.please_choose_photos_wanna_delete), Toast.LENGTH_LONG ).show();

                break;
            case R.id.del_album_details_menu_finish:
                isDeleteMode = false;
                AlbumDetailsFragment frgCurr2= (AlbumDetailsFragment)getSupportFragmentManager().getFragments().get(0);
                frgCurr2.enterDeleteMode(isDeleteMode);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings({ "deprecation", "WeakerAccess" })
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_call);
        mBundle = getIntent().getExtras();
        SAPI =new ServerAPI();
        // initData must run before initUI and the fragment creation, because it stores this
        // activity as mContext and reads albumID, which upload later sends as "aid".
        initData();
        initUI();


        // Reuses a fragment already in the content container; a new one is built from the
        // launching extras and added only when none is found.
        fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if(fragment==null)
        {
            fragment = AlbumDetailsFragment.newInstance(mBundle);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,fragment).commit();
        }


        // The picker is a process-wide singleton, so these settings hold for every later launch
        // from here: camera shown, no cropping and at most 9 images per pick.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                         //显示拍照按钮
        imagePicker.setCrop(false);                              //不允许裁剪
        imagePicker.setSaveRectangle(false);                     //裁剪后的图片是矩圆
        imagePicker.setSelectLimit(9);                //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);     //裁剪框的形状
        imagePicker.setFocusWidth(800);                          //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                         //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                            //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);

    }

    public static Context getContext(){
        return mContext;
    }

    /*** Initialize the UI Components.*/
    private void initUI(){


        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        // The title comes from the same extras that carry albumID.
        String mTitle=mBundle.getString("albumName");
        setTitle(mTitle);
    }
    private void initData(){
        mContext = this;
        albumID=mBundle.getString("albumID");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加、预览图片
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

                // The selected items arrive as a serialized list under EXTRA_RESULT_ITEMS and are
                // all sent in one upload call.
                upload(AlbumDetailsActivity.this, images);


            } else {
                Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String getUserAgent() {
        return "AndroidUploadService/2.0.1";
    }

    /**
     * Builds one multipart POST to the add-photo endpoint carrying the album ID, teacher ID and
     * access token, with every file under the same field name, and hands it to the upload service;
     * a failed attempt is retried up to 2 times.
     */
    public void upload(Context context ,ArrayList<ImageItem> files){
        UploadNotificationConfig notificationConfig = new UploadNotificationConfig();
        notificationConfig.setTitleForAllStatuses(getString(R.string.hoscco_upload_photo));
        // The double-bracket tokens are placeholders the upload service fills in within the
        // notification, such as the transfer rate and percentage while sending.
        notificationConfig.getProgress().message = getString(R.string.current_progress)+" [[UPLOAD_RATE]] ([[PROGRESS]])";
        notificationConfig.getCompleted().message = getString(R.string.upload_photo_success)+" [[ELAPSED_TIME]]";
        notificationConfig.getError().message = getString(R.string.upload_failtrue_please_try_again);

        try {
            MultipartUploadRequest req = new MultipartUploadRequest(context, SAPI.addAlbumPhoto())
                    .setCustomUserAgent(getUserAgent())
                    .setUsesFixedLengthStreamingMode(true)
                    .setUtf8Charset()
                    .addParameter("aid",albumID)
                    .addParameter("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID())
                    .addParameter("access_token", TeacherDataSave.getTeacherDetails().getAccessToken())
                    .setNotificationConfig(notificationConfig)
                    .setDelegate(new UploadStatusDelegate() {
                        // Progress, errors and cancellation get no in-app handling here; the user
                        // sees them through the notification texts set above.
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {

                        }
                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {

                        }
                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            // On success the fragment is detached and reattached so its view is
                            // rebuilt and its photo list fetched again, then the album list is
                            // told to reload through a local broadcast.
                            Toast.makeText(mContext, getString(R.string.add_succeed), Toast.LENGTH_LONG ).show();
                            //重载
                            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
                            //发送广播，提示相册列表重载
                            Intent intent = new Intent("reload-album-fragment");
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                        }
                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    })
                    .setMaxRetries(2);
            // Each picked path is added under the same field, so three picks produce three parts
            // named "userfile[]" in one request.
            for(int i=0;i<files.size();i++)
            {
                req.addFileToUpload(files.get(i).path, "userfile[]");
            }
            // The upload runs in the upload service and this method returns at once; the result
            // arrives in the delegate. If building the request throws, nothing is sent and the
            // failure is shown.
            req.startUpload();
        } catch (Exception exc) {
            Toast.makeText(context, getString(R.string.upload_failtrue_please_try_again), Toast.LENGTH_LONG).show();
        }


    }

}
