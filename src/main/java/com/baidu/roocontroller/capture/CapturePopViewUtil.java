package com.baidu.roocontroller.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.activity.ShowCaptureActivity;
import com.baidu.roocontroller.utils.report.ReportHelper;

import java.io.File;

/**
 * After a TV screenshot has been saved, shows its thumbnail over the activity for a few seconds;
 * tapping it opens the screenshot gallery.
 */
public class CapturePopViewUtil {
    static final String CAPTURE_DIR = "袋鼠遥控截图";
    private static final long SHOW_TIME = 3000;

    private PopupWindow popupWindow;

    public void showPopView(final Activity activity, View anchor) {
        ReportHelper.reportCaptureResult(true);
        File[] files = LoadFolderResource.getAllFileList(CAPTURE_DIR);
        if (files == null || files.length == 0 || activity.isFinishing()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap thumb = BitmapFactory.decodeFile(files[files.length - 1].getAbsolutePath(), options);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setBackgroundColor(0xEE223457);
        int pad = LocalDisplay.dp2px(8);
        content.setPadding(pad, pad, pad, pad);

        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(thumb);
        content.addView(image, new LinearLayout.LayoutParams(LocalDisplay.dp2px(160), LocalDisplay.dp2px(90)));

        TextView view = new TextView(activity);
        view.setText("截图已保存，点击查看");
        view.setTextColor(Color.WHITE);
        view.setPadding(0, pad, 0, 0);
        content.addView(view);

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ShowCaptureActivity.startActivity(activity);
            }
        });

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.END, pad, LocalDisplay.dp2px(80));
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_TIME);
    }

    private void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
