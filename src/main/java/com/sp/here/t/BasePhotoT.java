/*
 * Lets a screen take a photo or pick one from the gallery, compress it, pass it to subclass hooks
 * and, for some kinds of image, upload it. pickPhoto stores the root view and the upload flag. A
 * chain of permission checks (imagePermissions, then judgePermission or isStorageManager, then
 * onRequestPermissionsResult or the code 11 result in onActivityResult) ends by showing the
 * PhotoPicker popup. Its callback starts the camera (request 1) or the gallery (request 2).
 * onActivityResult decodes and compresses the image, calls setBitmap and setImageFile, and may run
 * the upload, whose category doTask picks from the subclass type and uploadImgFlag. taskDone hands
 * the server reply to setImageResponse, and setFaceConfig sets up the face liveness SDK
 * separately.
 */
package com.sp.here.t;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.util.ALog;
import com.android.util.ImageUtil;
import com.android.widgets.PhotoPicker;
import com.android.widgets.PhotoPicker.CallBackListener;
import com.android.widgets.PhotoPicker.TypeEnum;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.sp.here.core.HttpService;
import com.sp.here.http.HttpResult;
import com.sp.here.t.face.BitmapUtil;
import com.sp.here.t.face.Config;
import com.sp.here.t.siji.SiJiAuthNewT;
import com.sp.here.t.siji.SiJiCarAddT;
import com.sp.here.t.siji.SiJiCarEdit;
import com.sp.here.t.siji.TaskQianShouT;
import com.sp.here.util.ImageCompression;
import com.sp.here.util.PhotoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class BasePhotoT extends BaseT {

    /**
     * Task id that doTask and taskDone route to the upload branch; every other id falls through to
     * the superclass.
     */
    private static final int FLAG_UPLOAD_IMG = -99;
    // 拍照
    private File cameraImageSavdFile;

    // 拍照/从相册选择对话框所依附的根视图
    private int rootViewId;

    /**
     * Kind of image being picked, set by pickPhoto. In onActivityResult, 13 runs doTask(13), while
     * 2, 3, 7 or 14 run the upload. doTask maps the flag, together with the subclass type, to an
     * upload category; for example, 2 on a car add or edit screen becomes carcard.
     */
    private int uploadImgFlag;

    /**
     * Set by pickPhoto(int): the picked image is uploaded from setImageFile.
     */
    private boolean uploadPicked;

    /**
     * Requested together by judgePermission on Android M up to, but not including, R; on R and
     * later only CAMERA is requested at runtime.
     */
    private String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 权限列表
     */
    private List<String> mPermissionList = new ArrayList<>();

    /**
     * 人脸活体验证
     */
    public List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();

    /**
     * 待上传的图片文件
     */
    protected File avatorFile;

    /**
     * The pick in progress is kept for a screen that is recreated while the camera or gallery is
     * open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onRestoreInstanceState. Without the camera file, request 1 returning after
        // the activity was recreated would have no path to read the photo from.
        outState.putSerializable("photoCameraFile", cameraImageSavdFile);
        outState.putInt("photoRootViewId", rootViewId);
        outState.putInt("photoUploadImgFlag", uploadImgFlag);
        outState.putBoolean("photoUploadPicked", uploadPicked);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getSerializable gives null for a missing key, and getInt and getBoolean fall back to 0
        // and false.
        cameraImageSavdFile = (File) savedInstanceState.getSerializable("photoCameraFile");
        rootViewId = savedInstanceState.getInt("photoRootViewId");
        uploadImgFlag = savedInstanceState.getInt("photoUploadImgFlag");
        uploadPicked = savedInstanceState.getBoolean("photoUploadPicked");
    }

    /**
     * 选择图片，先检查所需权限
     */
    protected void pickPhoto(int rootViewId, int uploadImgFlag) {
        // Stored before the permission checks because the picker may open only later, from a
        // permission or settings callback that reads these fields.
        this.uploadImgFlag = uploadImgFlag;
        this.rootViewId = rootViewId;
        // Cleared here so that an earlier pickPhoto(int) call does not make setImageFile upload
        // this pick.
        uploadPicked = false;
        imagePermissions();
    }

    /**
     * 旧版页面的选择图片：不分类型（flag 10，上传到shippic），选好后即上传，地址经 setImageResponse 返回
     */
    protected void pickPhoto(int rootViewId) {
        pickPhoto(rootViewId, 10);
        // Set after the delegated call because that call clears it. The image only arrives later
        // in onActivityResult, so the flag is already true by then.
        uploadPicked = true;
    }

    /**
     * 拍照/相册选择照片对话框
     *
     * @param rootViewId
     */
    private void photoPicker(int rootViewId, int uploadImgFlag) {
        // The popup reports the user's choice through editPhotoCallBackListener, which starts the
        // matching activity.
        PhotoPicker picker = new PhotoPicker(BasePhotoT.this, editPhotoCallBackListener, uploadImgFlag);
        View rootView = findViewById(rootViewId);
        picker.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化人脸识别SDK并设置活体检测参数
     */
    protected void setFaceConfig() {
        // Cleared first so that repeated calls do not add the mouth action more than once.
        livenessList.clear();
        // The SDK is initialised with the license from Config before its config object is read and
        // changed.
        FaceSDKManager.getInstance().initialize(getApplicationContext(), Config.licenseID, Config.licenseFileName);
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // SDK初始化已经设置完默认参数（推荐参数），您也根据实际需求进行数值调整

        livenessList.add(LivenessTypeEnum.Mouth);
        config.setLivenessTypeList(livenessList);
        // With random order off and one action in the list, every liveness check asks for the same
        // mouth action.
        config.setLivenessRandom(false);
        config.setBlurnessValue(0.3F);
        config.setBrightnessValue(70.0F);
        config.setCropFaceValue(500);
        config.setHeadPitchValue(30);
        config.setHeadRollValue(30);
        config.setHeadYawValue(30);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.1F);
        config.setOcclusionValue(0.3F);
        config.setCheckFaceQuality(true);
        config.setFaceDecodeNumberOfThreads(2);
        // The changed config is written back so that these thresholds apply to later detection.
        FaceSDKManager.getInstance().setFaceConfig(config);

    }

    /**
     * 照片选择器
     */
    private CallBackListener editPhotoCallBackListener = new CallBackListener() {
        @Override
        public void callBack(TypeEnum type) {
            // Any type other than CAMERA opens the gallery.
            if (type == TypeEnum.CAMERA) {
                File imageCacheDir = ImageUtil.getDir("cameracache");
                if (!imageCacheDir.exists()) {
                    imageCacheDir.mkdirs();
                }
                // The timestamp in the name gives each capture its own file in the cache
                // directory.
                File cacheImageFile = new File(imageCacheDir, "temp_" + System.currentTimeMillis() + ".jpg");
                Uri captureUri = Uri.fromFile(cacheImageFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    captureUri = FileProvider.getUriForFile(BasePhotoT.this,
                            getApplicationContext().getPackageName() + ".provider", cacheImageFile);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

                // 保存文件
                cameraImageSavdFile = cacheImageFile;
                // The file is saved in the field before launch so that request code 1 in
                // onActivityResult knows where the camera wrote the photo.
                startActivityForResult(intent, 1);
            } else {// 相册
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");

                startActivityForResult(intent, 2);
            }

        }
    };

    /**
     * 按EXIF方向与屏幕尺寸解码图片
     *
     * @param path
     * @return
     */
    public Bitmap getFileBitMap(String path) {
        // A bounds-only decode returns null but fills outWidth and outHeight, which the sizing
        // below needs.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        try {
            ExifInterface exifInterface = new ExifInterface(path);

            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            int rotate = com.baidu.ocr.ui.util.ImageUtil.exifToDegrees(orientation);
            if (orientation != 0) {
                matrix.preRotate(rotate);
            }
            // Example: a 4000x3000 photo on a 1080-wide screen gives shortSide 3000, so maxSize is
            // min(3000, 2560) = 2560. size is 1080 * 2 / 3 = 720, and the target is 720 by 720.
            int maxSize = 2560;
            int shortSide = Math.min(options.outWidth, options.outHeight);

            maxSize = Math.min(shortSide, maxSize);
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            int size = point.x * 2 / 3;
            int width = Math.min(maxSize, size);
            int height = width;

            // 按屏幕宽度计算采样率后重新解码
            options.inSampleSize = com.baidu.ocr.ui.util.ImageUtil.calculateInSampleSize(options, width,
                    height);
            options.inScaled = true;
            // Density scaling shrinks the sampled image to the target width. With outWidth 4000, a
            // target of 720 and a sample size of 4, the sampled width of 1000 is scaled by
            // 2880/4000, which gives 720.
            options.inDensity = options.outWidth;
            options.inTargetDensity = width * options.inSampleSize;
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops the alpha channel.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            // A rotated copy is made only when EXIF calls for a non-zero rotation.
            if (bitmap != null && rotate != 0) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException ex){
            ex.printStackTrace();
        }
        // Reached only after a caught exception. If it was thrown before the full decode, bitmap
        // still holds the null from the bounds pass, and callers treat that as a missing image.
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 from the all-files settings screen is handled in the else branch, so it runs
        // when the result is not RESULT_OK, such as when the user backs out of that screen.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == 1) {
                    // Depends on cameraImageSavdFile, which is set when the camera was launched or
                    // restored after the activity was recreated.
                    File avatarFile = new File(cameraImageSavdFile.getPath());
                    // Decoded at screen size for display. A null result also marks the photo as
                    // unreadable in both listener branches.
                    Bitmap bitmapFile = getFileBitMap(avatarFile.getPath());
                    // 大图压缩成小图片，便于上传
                    ImageCompression.LubanImage(BasePhotoT.this, avatarFile, 150,
                            BitmapUtil.getImagePath("images", BasePhotoT.this), new ImageCompression.OnImageCompressionListener() {

                                @Override
                                public void onSuccess(File file) {
                                    // The screen-sized bitmap is shown, but the compressed file is
                                    // what setImageFile and the upload receive.
                                    if (bitmapFile != null) {
                                        setBitmap(bitmapFile);
                                        setImageFile(file);
                                        // Flag 13 calls doTask(13), which is not the upload id and
                                        // so goes to the superclass. Flags not listed here rely
                                        // only on setImageFile.
                                        if (uploadImgFlag == 13) {
                                            doTask(13);
                                        } else if (uploadImgFlag == 2 || uploadImgFlag == 3 || uploadImgFlag == 7 || uploadImgFlag == 14) {
                                            avatorFile = file;
                                            doTask(FLAG_UPLOAD_IMG);
                                        }
                                    } else {
                                        toast("图片不存在,请重新选择！");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // When compression fails, the original photo is decoded again,
                                    // re-encoded as JPEG at quality 90, and written under images
                                    // with a timestamp name.
                                    Bitmap bitmap = ImageUtil.getMaxSizeBitmap(cameraImageSavdFile, 0);
                                    File file = null;
                                    if (bitmap != null) {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                        try {
                                            // Closing a ByteArrayOutputStream has no effect, so
                                            // toByteArray still returns the data.
                                            baos.close();
                                            file = ImageUtil.getFileInDir("images", System.currentTimeMillis() + ".png");
                                            FileUtils.writeByteArrayToFile(file, baos.toByteArray());
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    // If the write threw, file is still null and setImageFile
                                    // receives null while the bitmap is still shown.
                                    if (bitmap != null) {
                                        setBitmap(bitmap);
                                        setImageFile(file);
                                        if (uploadImgFlag == 13) {
                                            doTask(13);
                                        } else if (uploadImgFlag == 2 || uploadImgFlag == 3 || uploadImgFlag == 7 || uploadImgFlag == 14) {
                                            avatorFile = file;
                                            doTask(FLAG_UPLOAD_IMG);
                                        }
                                    } else {
                                        toast("图片不存在,请重新选择！");
                                    }
                                }

                            });

                } else if (requestCode == 2) {
                    final Uri selectedImage = data.getData();

                    String filePath;
                    // From API 19 the gallery may return document Uris, which PhotoUtils resolves.
                    // Older versions read the MediaStore DATA column through getFilePath_below19.
                    if (Integer.valueOf(Build.VERSION.SDK_INT) >= 19) {
                        filePath = PhotoUtils.getPath_above19(BasePhotoT.this, selectedImage);
                        Log.d("path_above19:", filePath);
                    } else {
                        filePath = getFilePath_below19(selectedImage);
                    }
                    // Holds the original file until compression finishes. Only flags 2, 3, 7 and
                    // 14 replace it with the compressed file before uploading.
                    avatorFile = new File(filePath);
                    // Full-size decode with no sampling; it is null when the path cannot be read.
                    final Bitmap bitmapFile = BitmapFactory.decodeFile(filePath);
                    // 大图压缩成小图片，便于上传
                    ImageCompression.LubanImage(this, avatorFile, 150,
                            BitmapUtil.getImagePath("images", BasePhotoT.this), new ImageCompression.OnImageCompressionListener() {

                                @Override
                                public void onSuccess(File file) {
                                    if (bitmapFile != null) {
                                        setBitmap(bitmapFile);
                                        setImageFile(file);
                                        if (uploadImgFlag == 13) {
                                            doTask(13);
                                        } else if (uploadImgFlag == 2 || uploadImgFlag == 3 || uploadImgFlag == 7 || uploadImgFlag == 14) {
                                            avatorFile = file;
                                            doTask(FLAG_UPLOAD_IMG);
                                        }
                                    } else {
                                        toast("图片不存在,请重新选择！");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    InputStream in = null;
                                    try {
                                        in = getContentResolver().openInputStream(selectedImage);
                                    } catch (Exception e1) {
                                        toast("图片不存在,请重新选择！");
                                        return;
                                    }

                                    // The gallery stream is copied into a new file, and the
                                    // re-encoded JPEG bytes then overwrite that same file.
                                    avatorFile = ImageUtil.createImgByInputStream(System.currentTimeMillis() + ".png", in);

                                    Bitmap bitmap = ImageUtil.getMaxSizeBitmap(avatorFile, 0);
                                    if (bitmap != null) {
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // 质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                                        try {
                                            baos.close();
                                            FileUtils.writeByteArrayToFile(avatorFile, baos.toByteArray());
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    if (bitmap != null) {
                                        setBitmap(bitmap);
                                        setImageFile(avatorFile);
                                        if (uploadImgFlag == 13) {
                                            doTask(13);
                                        } else if (uploadImgFlag == 2 || uploadImgFlag == 3 || uploadImgFlag == 7 || uploadImgFlag == 14) {
                                            // avatorFile already holds the re-encoded file here,
                                            // so it is not assigned again.
                                            doTask(FLAG_UPLOAD_IMG);
                                        }
                                    } else {
                                        toast("图片不存在,请重新选择！");
                                    }
                                }

                            });

                }
            } catch (Exception e) {
                // Any failure in handling either result, such as missing data or an unresolved
                // path, is only logged, and the user sees no message.
                ALog.e(e);
            }
        }else if(requestCode==11){
			// On R and later, the picker opens only if all-files access was granted on the
			// settings screen; earlier versions do nothing here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (Environment.isExternalStorageManager()) {
					photoPicker(rootViewId, uploadImgFlag);
				} else {
					PermissionsDialog("为保证您正常使用上传图片功能，远航快运需要获取您的文件访问权限，请允许。","确定",0);
				}
			}
		}
    }

    /**
     * @param uri Android4.4及以下对图库返回的图片链接进行处理的方法
     * @return 返回文件的绝对路径
     **/
    private String getFilePath_below19(Uri uri) {
        // The DATA column of the first row holds the file path. The cursor is closed in finally
        // whether or not reading succeeds.
        String[] pojo = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, pojo, null, null, null);
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }

    /**
     * 针对Activity中需要上传图片的方法处理
     *
     * @param taskId   进行的任务ID
     * @param taskOpts 任务中使用的参数
     * @return 封装的HTTP结果
     * @throws Exception
     */
    @Override
    public HttpResult doTask(int taskId, Object... taskOpts) throws Exception {

        if (taskId == FLAG_UPLOAD_IMG) {
            // The category is chosen by the concrete screen class first and the flag second. A
            // flag not listed for that class, such as 2 on the driver auth screen, falls through
            // to super.doTask.
            if (this instanceof SiJiAuthNewT) {
                if (uploadImgFlag == 0) {
                    return HttpService.uploadImg("idcard", avatorFile);
                } else if (1 == uploadImgFlag) {
                    return HttpService.uploadImg("drivecard", avatorFile);
                }  else if (6 == uploadImgFlag) {
                    return HttpService.uploadImg("yycard", avatorFile);
                }  else if (5 == uploadImgFlag) {
                    return HttpService.uploadImg("avatar", avatorFile);
                }  else if (8 == uploadImgFlag) {
                    return HttpService.uploadImg("cycard", avatorFile);
                } else if (11 == uploadImgFlag) {
                    return HttpService.uploadImg("sfzfmcard", avatorFile);
                }  else if (13 == uploadImgFlag) {
                    return HttpService.uploadImg("dlyscard", avatorFile);
                }
            } else if (this instanceof SiJiCarAddT || this instanceof SiJiCarEdit) {
                if (2 == uploadImgFlag) {
                    // 车辆证件
                    return HttpService.uploadImg("carcard", avatorFile);
                } else if (3 == uploadImgFlag) {
                    // 车辆照片
                    return HttpService.uploadImg("carpic", avatorFile);
                } else if (7 == uploadImgFlag) {
                    return HttpService.uploadImg("yscard", avatorFile);
                } else if (14 == uploadImgFlag) {
                    return HttpService.uploadImg("xszfmcard", avatorFile);
                }
            }else if(this instanceof TaskQianShouT){
				if (4 == uploadImgFlag) {
					return HttpService.uploadImg("signpic", avatorFile);
				}
            } else {
                // On any other screen, flags 9 and 10 both upload to shippic.
                if (9 == uploadImgFlag) {
                    return HttpService.uploadImg("shippic", avatorFile);
                }else if (10 == uploadImgFlag) {
                    return HttpService.uploadImg("shippic", avatorFile);//针对上传照片不分类型
                }
            }
        }
        return super.doTask(taskId, taskOpts);
    }

    @Override
    public void taskDone(int taskId, HttpResult ret) {
        if (taskId == FLAG_UPLOAD_IMG) {
            // No result counts as a network error, and the preview is cleared through
            // setBitmap(null).
            if (ret == null) {
                toast(DEFAULT_HTTP_ERROR);
                setBitmap(null);
                return;
            } else {
                if (ret.isSuccess()) {
                    // The returned string is passed on with its first 28 characters dropped. Flag
                    // 5 differs only in that it skips the success toast.
                    if (5 == uploadImgFlag) {
                        setImageResponse(((String) ret.payload).substring(28));
                    } else {
                        setImageResponse(((String) ret.payload).substring(28));
                        toast("上传图片成功");
                    }


                } else {
                    setBitmap(null);
                    toast("上传图片失败");
                }
            }
        }
        // The superclass also sees the upload task, except when the result is null, which returns
        // early.
        super.taskDone(taskId, ret);
    }

    /**
     * Uploads the file when it was picked by pickPhoto(int); override it to receive the compressed
     * file that will be uploaded.
     */
    public void setImageFile(File file) {
        if (uploadPicked) {
            avatorFile = file;
            // pickPhoto(int) always uses flag 10, which onActivityResult never uploads itself, so
            // a pick does not upload twice through both paths.
            doTask(FLAG_UPLOAD_IMG);
        }
    }

    /**
     * Empty hook. It gets the preview bitmap, or null when an upload fails so the screen can clear
     * it.
     */
    public void setBitmap(Bitmap bitmap) {
    }

    /**
     * Empty hook that receives the trimmed image address after a successful upload.
     */
    public void setImageResponse(String imageResponse) {
    }

    /**
     * 判断权限集合
     */
	private void judgePermission() {
		// Rebuilt on each call so that it lists only the permissions still missing right now.
		mPermissionList.clear();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(BasePhotoT.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		// When all are granted the picker opens at once. Otherwise only the missing ones are
		// requested with code 11, and onRequestPermissionsResult continues from there.
		if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
			photoPicker(rootViewId, uploadImgFlag);
		} else {//请求权限方法
			String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
			ActivityCompat.requestPermissions(this, permissions, 11);
		}
	}

	/**
	 * 请求图片权限
	 */
	private void imagePermissions() {
		// On R and later, storage goes through all-files access instead of runtime permissions, so
		// only CAMERA is requested here, with code 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//版本 Android11
			if (ContextCompat.checkSelfPermission(BasePhotoT.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 16);
			}else{
				isStorageManager();
			}
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			judgePermission();
		}else{
			// Below M, permissions are granted at install, so the picker opens directly.
			photoPicker(rootViewId, uploadImgFlag);
		}
	}

    /**
     * 权限判断
     */
	private void isStorageManager() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				photoPicker(rootViewId, uploadImgFlag);
			} else {
				// Opens the system page for this package. The return arrives in onActivityResult
				// with code 11.
				Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 11);
			}
		}
	}

	/**
	 * 处理相机与存储权限的请求结果
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 11:
				// A single denied entry stops the flow. For example, if camera is granted but
				// write storage is denied, a dialog appears and the picker does not open.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//不给权限
						// Shows the re-ask dialog when the system still allows asking. Otherwise
						// the user has chosen not to be asked again, and the settings dialog is
						// shown.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {//再次询问
							PermissionsDialog("为保证您正常使用上传图片功能，远航快运需要获取您的相机与存储空间权限，请允许。", "确定", 0);
						} else {//用户勾选了不再询问，跳转设置界面，打开权限
							PermissionsDialog("未取得您的相机与存储空间权限，远航快运在使用上传图片功能时将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
						}
						return;
					}
				}
					// Reached only when no entry in the results was denied.
					photoPicker(rootViewId, uploadImgFlag);
				break;
			case 16:
				// An empty result array is ignored, and nothing is shown.
				if (grantResults.length == 0) {
					break;
				}
				if (grantResults[0]== PackageManager.PERMISSION_GRANTED) {
					// Once the camera permission is granted, the chain continues to the all-files
					// access check before the picker can open.
					isStorageManager();
				}else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {//再次询问
					PermissionsDialog("为保证您正常使用上传图片功能，远航快运需要获取您的相机权限，请允许。", "确定", 0);
				} else {//用户勾选了不再询问，跳转设置界面，打开权限
					PermissionsDialog("未取得您的相机权限，远航快运在使用上传图片功能时将不能使用，请前往应用权限设置打开权限。", "去打开", 1);
				}
				break;
			default:
				// Request codes other than 11 and 16 are left to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
