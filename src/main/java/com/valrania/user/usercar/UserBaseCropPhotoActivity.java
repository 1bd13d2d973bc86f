/*
 * Adds one permission request helper, with an optional rationale dialog, to the user-centre base
 * page for pages that pick, shoot or crop photos.
 */
package com.valrania.user.usercar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.valrania.user.usercenter.UserBaseActivity;

/**
 * 需要选图、拍照并裁剪的页面的基类（AddMyCarActivity）：在 UserBaseActivity 之上加运行时权限申请。
 */
public class UserBaseCropPhotoActivity extends UserBaseActivity {

    /**
     * 申请权限；系统认为需要说明时先弹出说明 rationale，确定后再申请。结果由 onRequestPermissionsResult 返回。
     */
    protected void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale is due, the request waits for 确定; choosing 取消 requests
        // nothing, so onRequestPermissionsResult is not called for that attempt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this).setTitle("需要权限").setMessage(rationale)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(UserBaseCropPhotoActivity.this,
                                    new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton("取消", null).show();
        } else {
            // No rationale is needed, so the request goes out at once with a single-permission
            // array; requestCode comes back with the result.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
