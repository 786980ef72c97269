package com.lorvoza.bcl_qr_flutter;

import android.Manifest;

public class Constants {


    /**
     * Request codes for startActivityForResult, matched again in onActivityResult. They must stay
     * distinct so each result reaches the right branch. REQ_QRCODE is used by ActivityHelper, and
     * REQ_ALBUM is handled in QRScannerActivity.
     */
    public final static class RequestCode {

        public static final int REQ_CAMERA = 100;   //拍照
        public static final int REQ_ALBUM = 101;   //选择相册
        public static final int REQ_CROP = 102;   //裁剪
        public static final int REQ_QRCODE = 103; //二维码扫描
        public static final int LOCATION_CODE = 104;
        public static final int OCR_CAMERA = 105;
        public static final int OCR_ALBUM = 106;

    }

    /**
     * Aliases of the platform permission name strings.
     */
    public static final class PERMS {
        public static final String PERMS_CAMERA = Manifest.permission.CAMERA;  //相机权限
        public static final String PERMS_WRITE_EXTERNAL = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String PERMS_READ_EXTERNAL = Manifest.permission.READ_EXTERNAL_STORAGE; //文件读取权限
        public static final String PERMS_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO; //录音权限
    }

    public static final String DENIED_MSG = "denied_msg";  //权限拒绝提示
    public static final String CROP_PATH = "crop_path";  //裁剪路径
    public static final String CROP_ASPECT_X = "crop_aspect_x";  //裁剪宽高比 X
    public static final String CROP_ASPECT_Y = "crop_aspect_y";  //裁剪宽高比 Y
    public static final String CROP_OUT_X = "crop_out_width";  //裁剪图片宽度
    public static final String CROP_OUT_Y = "crop_out_height";  //裁剪图片高度

}
