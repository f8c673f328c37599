/*
 * Records a short burst of camera preview frames and hands them to the GIF editor. onResume opens
 * a camera and attaches it to the CameraPreview. The capture button calls startCapture, which
 * installs a FrameCallback that turns throttled preview frames into scaled, rotated bitmaps in
 * frames and widens the progress bar by one step per frame. When maxFrames is reached, a frame
 * fails, or the finish button is used, finishCapture copies frames into the static ProjectState
 * lists and opens GifEditingActivity. The capturing flag, frameCount and camera are shared by the
 * click handlers, the preview callback and the lifecycle methods, and onPause releases the camera;
 * interstitial and app-list ads, a rating prompt and an exit dialog surround this flow.
 */
package lotus.studio.gifcamera;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.client.AppAdsClient;
import com.ads.model.AdApp;
import com.ads.model.AppEntry;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import lotus.studio.events.EventDispatcher;
import lotus.studio.events.StorageHelper;
import lotus.studio.gif.ProjectState;
import lotus.studio.gifcamera.control.CameraPreview;
import lotus.studio.gifcamera.util.AppUtils;
import lotus.studio.gifcamera.util.DeviceInfo;
import lotus.studio.gifcamera.util.ScreenConfig;

public class GifCameraActivity extends FragmentActivity {


    /**
     * Static, so it outlives this activity instance; it stays null until onAppsLoaded stores the
     * list requested in initAppAds.
     */
    public static ArrayList<AppEntry> cachedItems = null;
    final public String logTag = "CameraPreview";

    /**
     * Chooses the rotation applied to each captured frame (-90 for front, 90 for back); onResume
     * resets it to BackCamera and switchCamera toggles it.
     */
    private CameraFacing facing;
    private Camera camera;
    private CameraPreview cameraPreview;
    /**
     * cameraId is the id passed to setCameraDisplayOrientation; defaultCameraId is fixed in
     * onCreate as the back camera's id, or 0 below Gingerbread, where only one camera is assumed.
     */
    int cameraId, defaultCameraId;
    ImageView modeButton;
    ImageView flashButton;
    private ImageView captureButton;
    private ImageView finishButton;
    private ImageView returnButton;
    View progressView;
    /**
     * Progress bar width added per captured frame, so a full take spans nearly the screen width;
     * e.g. 1080 px and 20 frames give 54 px per frame and 540 px after 10 frames.
     */
    int pixelsPerFrame;
    /**
     * Moves in step with frames.size(): the callback adds a bitmap and then increments, and every
     * reset clears both together.
     */
    private int frameCount;
    /**
     * Read by FrameCallback on each preview frame and by switchCamera, which refuses to change
     * cameras while it is true.
     */
    private boolean capturing = false;
    int cameraCount;
    RelativeLayout resultActions;
    boolean flashOn = false;
    /**
     * When false, FrameCallback stops after a single frame, so each capture tap records one frame;
     * the mode button always flips it together with autoMode.
     */
    boolean autoCapture = true;
    boolean autoMode = true;
    /**
     * 0 means finish the take, 1 means open settings; it is set before showAdOrNext so
     * navigateNext, run either at once or after the interstitial closes, knows which action to
     * take.
     */
    int pendingAction = 0;
    InterstitialAd interstitial;
    ArrayList<AdApp> adItems = null;
    AppAdsClient lasAds;
    Dialog exitDialog;
    int pendingIndex = 0;

    int maxDurationMs = 3000;
    int adState = 0;
    /**
     * Bitmaps of the current take in capture order; finishCapture passes these same Bitmap objects
     * to ProjectState.frames.
     */
    private List<Bitmap> frames = new ArrayList<Bitmap>(this.maxFrames);
    /**
     * Read from the settings preferences in onCreate, default 20, before pixelsPerFrame is derived
     * from it.
     */
    private int maxFrames;
    private long lastFrameTime = 0;
    /**
     * Frames are kept at most once per 250 ms, so a 20-frame take spans at least 19 × 250 = 4750
     * ms of preview.
     */
    private long frameIntervalMs = 250;

    private enum CameraFacing {
        FrontCamera, BackCamera
    }

    /**
     * Installed by startCapture and removed by stopCapture; each start creates a new instance,
     * which the callback is registered as on the camera.
     */
    private final class FrameCallback implements Camera.PreviewCallback {
        @Override
        public synchronized void onPreviewFrame(byte[] data, Camera camera) {
            long crtTime = System.currentTimeMillis();
            // Preview frames arriving sooner than frameIntervalMs after the last kept frame are
            // ignored entirely, so lastFrameTime only moves on frames that pass this test.
            if (capturing && (crtTime - lastFrameTime >= frameIntervalMs)) {
                // Below the limit a frame is kept; the first callback after the limit is reached
                // plays the click sound and ends the take instead.
                if (frameCount < maxFrames) {
                    try {
                        Camera.Size size = camera.getParameters().getPreviewSize();
                        // Raw preview bytes are not a Bitmap, so they are wrapped as a YuvImage in
                        // the camera's preview format, compressed to JPEG at quality 50 and
                        // decoded back.
                        YuvImage yuvimage = new YuvImage(data, camera.getParameters().getPreviewFormat(), size.width, size.height, null);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        yuvimage.compressToJpeg(new Rect(0, 0, size.width, size.height), 50, baos);
                        byte[] jdata = baos.toByteArray();
                        System.gc();
                        Bitmap bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.length);
                        // Preview frames arrive in sensor orientation, so they are turned upright
                        // here; the front camera needs the opposite direction.
                        int orientation = (facing == CameraFacing.FrontCamera) ? -90 : 90;
                        frames.add(scaleAndRotate(bmp, orientation));
                        // Only the scaled and rotated copy is kept, so the full-size decoded
                        // bitmap is recycled straight away.
                        bmp.recycle();
                        frameCount++;
                        setProgressWidth(frameCount);
                        // Manual mode: one frame per tap, after which capture stops and the
                        // capture button shows the camera icon again.
                        if (!autoCapture) {
                            stopCapture();
                            captureButton.setImageResource(R.drawable.camera_selector);
                        }
                    } catch (Exception ex) {
                        // Any failure while converting a frame ends the take with the frames
                        // gathered so far and opens the editor.
                        finishCapture();
                        ex.printStackTrace();
                    }
                } else {
                    SoundPool sp = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
                    int soundId = sp.load(GifCameraActivity.this, R.raw.camera_click, 0);
                    sp.play(soundId, 1, 1, 0, 0, 1);
                    finishCapture();
                }
                // Recorded for both branches, so the limit branch also waits a full interval
                // before it could run again.
                lastFrameTime = crtTime;
            }
        }
    }

    /**
     * The scale factor is ScreenConfig.gifWidth divided by the shorter side, so the shorter side
     * ends at that width while the aspect ratio is kept; the rotation is applied after scaling.
     */
    private Bitmap scaleAndRotate(Bitmap bitmap, int orientation) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 0;
        if (width > height) {
            scale = ScreenConfig.gifWidth / height;
        } else {
            scale = ScreenConfig.gifWidth / width;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(orientation);
        // The matrix is applied to the whole source; filter false means no smoothing when
        // resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Shares the store listing link for this package as plain text, with the given text as
     * subject, through a chooser.
     */
    private void shareText(String text) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, text);
        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(share, "send"));
    }

    /**
     * Takes a frame count, not pixels: the bar's width becomes count × pixelsPerFrame, so 0
     * collapses it.
     */
    private void setProgressWidth(int width) {
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        params.width = width * pixelsPerFrame;
        progressView.setLayoutParams(params);
    }

    /**
     * Called at setup and again after each interstitial closes, so a fresh ad is loading for the
     * next showAdOrNext.
     */
    private void requestInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Both callers check isFromPlayStore first, which is the only case where initInterstitial
     * creates interstitial, so it is non-null here; when the ad is shown, navigation waits for
     * onAdClosed.
     */
    private void showAdOrNext() {
        if ((interstitial.isLoaded()) && AppUtils.isFromPlayStore(this)) {
            interstitial.show();
        } else {
            navigateNext();
        }
    }

    private void initInterstitial() {
        if (AppUtils.isFromPlayStore(this)) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestInterstitial();
                    navigateNext();
                }
            });
            requestInterstitial();
        }
    }

    /**
     * pendingAction 0 finishes the take only if at least one frame was captured; 1 opens settings;
     * other values do nothing.
     */
    private void navigateNext() {
        if (pendingAction == 0) {
            if (frameCount > 0) {
                finishCapture();
            }
        } else if (pendingAction == 1) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Both requests use the same app id; their results land in cachedItems and adItems, and until
     * adItems arrives the exit dialog shows no app list.
     */
    private void initAppAds() {
        lasAds = new AppAdsClient(this, new AppAdsClient.Listener() {
            @Override
            public void onAppsLoaded(String result, ArrayList<AppEntry> items, String lastVersion) {
                cachedItems = items;
            }

            @Override
            public void onAdsLoaded(String result, ArrayList<AdApp> items) {
                adItems = items;
            }

            @Override
            public void onCancelled(boolean tocancel) {

            }
        });
        lasAds.requestApps(getResources().getString(R.string.las_app_id));
        lasAds.requestAds(getResources().getString(R.string.las_app_id));
    }

    /**
     * Back never closes the screen directly; the exit dialog's OK button is the way out.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content, which is why it
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Device, storage, event and project state helpers are set up before any view or camera
        // work.
        DeviceInfo.storeScreenSize(this);
        StorageHelper.setHolder(this);
        EventDispatcher.ensureHandler();

        ProjectState.loadPreferences();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SharedPreferences pref = getSharedPreferences(SettingsActivity.class.getSimpleName(), Context.MODE_WORLD_READABLE);
        // Settings are read from the preferences file named after SettingsActivity, the key
        // max_frame_count.
        maxFrames = pref.getInt("max_frame_count", 20);

        // The preview is built in code and inserted at index 0 of the frame layout so the overlay
        // views from the layout stay above it.
        cameraPreview = new CameraPreview(this);
        cameraPreview.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));


        setContentView(R.layout.activity_gifcamera);
        FrameLayout frame = (FrameLayout) findViewById(R.id.camera_preview);
        frame.addView(cameraPreview, 0);

        // Camera enumeration needs Gingerbread or later, so older devices assume a single camera
        // with id 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            cameraCount = 1;
            defaultCameraId = 0;
        } else {
            cameraCount = CameraHelper.getCameraCount();
            defaultCameraId = CameraHelper.findBackCamera(cameraCount);
        }
        resultActions = (RelativeLayout) findViewById(R.id.rl_result_action);
        modeButton = (ImageView) findViewById(R.id.radio_capture_mode);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches between auto (continuous) and manual (one frame per tap) capture and
                // shows a toast for the new mode.
                if (autoMode) {
                    autoCapture = false;
                    modeButton.setImageResource(R.drawable.mode_manual_selector);
                    autoMode = false;
                    Toast.makeText(GifCameraActivity.this, "Manual Mode Activated", Toast.LENGTH_SHORT).show();
                } else {
                    autoCapture = true;
                    modeButton.setImageResource(R.drawable.mode_auto_selector);
                    autoMode = true;
                    Toast.makeText(GifCameraActivity.this, "Auto Mode Activated", Toast.LENGTH_SHORT).show();
                }
            }
        });
        flashButton = (ImageView) findViewById(R.id.button_photoflash);

        flashButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only acts when a camera is open; torch mode keeps the light on during preview
                // rather than flashing once.
                if (camera != null) {
                    Camera.Parameters param = camera.getParameters();
                    if (flashOn == false) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashButton.setImageResource(R.drawable.flash_on_selector);
                        flashOn = true;
                    } else {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashButton.setImageResource(R.drawable.flash_off_selector);
                        flashOn = false;
                    }
                    camera.setParameters(param);
                }
            }
        });

        progressView = findViewById(R.id.progress);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Integer division drops the remainder, e.g. 1080 / 25 = 43, leaving 5 pixels the bar
        // never fills.
        pixelsPerFrame = metrics.widthPixels / maxFrames;

        finishButton = (ImageView) findViewById(R.id.button_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the pending action as finishing the take before the ad, or navigateNext
                // directly, runs.
                pendingAction = 0;
                if (AppUtils.isFromPlayStore(GifCameraActivity.this)) {
                    showAdOrNext();
                } else {
                    navigateNext();
                }
            }
        });

        captureButton = (ImageView) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles capture; frameCount == 0 marks the first start of a take, when the
                // result actions and progress bar appear and the mode button hides, fixing the
                // mode until the take is discarded.
                if (capturing) {
                    stopCapture();
                    captureButton.setImageResource(R.drawable.camera_selector);
                } else if (camera != null) {
                    startCapture();
                    if (frameCount == 0) {
                        resultActions.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.VISIBLE);
                        modeButton.setVisibility(View.GONE);
                    }
                    captureButton.setImageResource(R.drawable.camera_pause);
                }
            }
        });

        returnButton = (ImageView) findViewById(R.id.button_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discards the current take and restores the pre-capture layout; stopCapture also
                // removes the preview callback.
                if (capturing || frameCount > 0) {
                    frames.clear();
                    frameCount = 0;
                    modeButton.setVisibility(View.VISIBLE);
                    resultActions.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    setProgressWidth(0);
                    stopCapture();
                    captureButton.setImageResource(R.drawable.camera_selector);
                }
            }
        });


        // The switch button is shown only when more than one camera exists.
        ImageView switcher = (ImageView) findViewById(R.id.camera_switch);
        if (cameraCount > 1) {
            switcher.setVisibility(View.VISIBLE);
        }
        switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switchCamera();
            }
        });

        // Starting state of a new session: back camera, no frames, empty bar.
        facing = CameraFacing.BackCamera;

        frameCount = 0;
        frames.clear();
        // Clears frames left in the shared project state; finishCapture replaces them with the take.
        ProjectState.frames.clear();
        ProjectState.frameSelected.clear();
        setProgressWidth(0);

        // Settings goes through the same ad-then-navigate path as finish, with pendingAction 1;
        // rate tries the market scheme and falls back to the web listing when no app handles it.
        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
                popupMenu.getMenuInflater().inflate(R.menu.pop_up_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.item_setting:
                                pendingAction = 1;
                                if (AppUtils.isFromPlayStore(GifCameraActivity.this)) {
                                    showAdOrNext();
                                } else {
                                    navigateNext();
                                }
                                break;
                            case R.id.item_share:
                                shareText("Let's try : ");
                                break;
                            case R.id.item_privacy:
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example"));
                                startActivity(intent);
                                break;
                            case R.id.item_rate:
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                break;
                        }
                        // Returning false only reports the click as not consumed; the chosen
                        // action has already run.
                        return false;
                    }
                });
                popupMenu.show();


            }
        });
        // Ads and the rating prompt are started after all views are wired.
        showRatingDialog();
        initAppAds();

        initInterstitial();

    }

    /**
     * Builds a new dialog on each back press; the ad list section appears only when adItems is
     * non-null and non-empty, and OK dismisses the dialog then finishes the activity.
     */
    private void showExitDialog() {
        exitDialog = new Dialog(this);
        exitDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(R.layout.dialog_exit);
        // Grab the window of the dialog, and change the width
        exitDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window window = exitDialog.getWindow();
        TextView txtOk = (TextView) window.findViewById(R.id.txt_ok);
        TextView txtNo = (TextView) window.findViewById(R.id.txt_no);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                finish();
            }
        });
        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        ListView lvApp = (ListView) window.findViewById(R.id.lv_app);
        if (adItems != null) {
            if (adItems.size() > 0) {
                window.findViewById(R.id.ll_ad_list).setVisibility(View.VISIBLE);
                AdAppAdapter adAppAdapter = new AdAppAdapter(this);
                lvApp.setAdapter(adAppAdapter);
            }

        }
        exitDialog.show();
    }

    private void showRatingDialog() {
        // AppRate prompts from the second launch with no install-day wait, reminds every 2 days
        // and has no later button; the positive button opens the store listing, falling back to
        // the web page.
        AppRate.with(this).setInstallDays(0).setLaunchTimes(2).setRemindInterval(2).setShowLaterButton(false).setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            }
        }).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Reads the activity's adItems directly, so its rows always reflect whatever list that field
     * currently holds.
     */
    public class AdAppAdapter extends BaseAdapter {
        Context context;

        AdAppAdapter(Context context) {
            this.context = context;
        }

        public AdApp getAdItem(int position) {
            return adItems.get(position);
        }

        @Override
        public int getCount() {
            return adItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getAdItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView icon;
            TextView txtName;
            TextView txtDec;
            LinearLayout llItem;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each row is inflated fresh; convertView is not reused.
            View itemView = inflater.inflate(R.layout.dialog_exit_ad_single_item, null);

            AdApp pojo = getAdItem(position);
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_app_item);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtDec = (TextView) itemView.findViewById(R.id.txt_dec);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);

            String imgPath = "http://ads-api.example/APICall/GetImageData.aspx?ImageName=" + pojo.getImageName() + "&Type=Exit";
            // The icon is loaded asynchronously and, once it arrives, scaled with
            // scaleBitmapToScreen against 1080; a failed load leaves the icon empty.
            Picasso.with(GifCameraActivity.this).load(imgPath).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap != null) {
                        icon.setImageBitmap(AppUtils.scaleBitmapToScreen(bitmap, GifCameraActivity.this, 1080));
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
            txtName.setText(pojo.getName());
            txtDec.setText(pojo.getDescription());

            // The row's position is stored as its tag so the click handler can recover which ad
            // was tapped.
            llItem.setTag(position);
            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    String id = adItems.get(index).getId();
                    // The click is reported before the store page opens, using the ad's id and the
                    // "Exit" placement.
                    lasAds.reportClick(getResources().getString(R.string.las_app_id), id, "Exit");
                    String pack = adItems.get(index).getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pack)));
                    }
                }
            });

            return itemView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (cameraCount > 1) {
        }
        return true;
    }



    @Override
    protected void onPause() {
        // Capture is stopped before the camera is released so no callback arrives afterwards; the
        // preview is detached first and camera becomes null, which turns the camera handlers into
        // no-ops.
        super.onPause();
        stopCapture();
        if (camera != null) {
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The default open is tried first; if it throws, the back camera is opened by id, and
            // if both fail a toast is shown and camera stays null.
            camera = Camera.open();
        } catch (Exception ex) {
            try {
                int backCameraId = CameraHelper.findBackCamera(cameraCount);
                camera = Camera.open(backCameraId);
            } catch (Exception ex2) {
                Toast.makeText(this, "fail to connect to camera service", Toast.LENGTH_SHORT).show();
            }
        }
        if (camera != null) {
            // The default open gives the back camera, so cameraId goes back to the back camera's
            // id, and facing to BackCamera with it.
            cameraId = defaultCameraId;
            facing = CameraFacing.BackCamera;
            try {
                cameraPreview.setCamera(camera);
                CameraHelper.setCameraDisplayOrientation(this, cameraId, camera);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.d(logTag, "Cannot open front facing camera.!");
        }



        // Resuming clears the project state's enabled flag.
        if (ProjectState.enabled) {
            ProjectState.enabled = false;

        }
    }

    /**
     * Stops frame delivery first so the list is not changed while its bitmaps replace the shared
     * project state's frames.
     */
    public void finishCapture() {
        stopCapture();
        ProjectState.frames.clear();
        ProjectState.frameSelected.clear();
        // Every frame is added with a matching true entry, so frameSelected stays index-aligned
        // with frames and all frames start selected.
        for (Bitmap frame : frames) {
            ProjectState.frames.add(frame);
            ProjectState.frameSelected.add(true);
        }
        openEditor();
    }

    private void openEditor() {
        // The frame delay comes from the "system" preferences key golobal_gif_delay, defaulting to
        // 100 when unset.
        ProjectState.frameDelay = Prefs.getInt("system", "golobal_gif_delay", 100);
        Intent intent = new Intent(GifCameraActivity.this, GifEditingActivity.class);
        startActivity(intent);
    }

    private void switchCamera() {
        // Does nothing during capture or with one camera; facing flips before the open so the
        // rotation used by FrameCallback matches the new camera.
        if (cameraCount <= 1 || capturing) return;
        int cameraId;
        if (facing == CameraFacing.BackCamera) {
            cameraId = CameraHelper.findFrontCamera(cameraCount);
            facing = CameraFacing.FrontCamera;
        } else {
            cameraId = CameraHelper.findBackCamera(cameraCount);
            facing = CameraFacing.BackCamera;
        }

        // The current camera is stopped and released before another is opened.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        try {
            camera = CameraHelper.openCamera(cameraId);
        } catch (Exception ex) {
            try {
                camera = Camera.open();
            } catch (Exception ex2) {
                Toast.makeText(this, "fail to connect to camera service", Toast.LENGTH_SHORT).show();
            }
        }

        if (camera != null) {
            try {
                // The orientation is set for the camera just opened.
                CameraHelper.setCameraDisplayOrientation(this, cameraId, camera);
                // The field is updated only after the orientation is set for the new camera.
                this.cameraId = cameraId;
                cameraPreview.attachCamera(camera);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void startCapture() {
        // Recording is driven by the preview callback, so camera must be open here (the capture
        // button starts nothing without it); capture starts on the next throttled frame.
        capturing = true;
        camera.setPreviewCallback(new FrameCallback());
    }

    private void stopCapture() {
        // Works with no camera open, as onPause and the return button may call it then; clearing
        // capturing first makes any late callback ignore its frame.
        capturing = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }
}
