package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.gpsloggerlite.R;

/**
 * Toasts with a custom view inflated from layout_mytoast.
 */
public class ToastHelper {


    /**
     * Show custom toast with optional icon and colored (rounded or rectangular) background
     * @param ctx
     * @param s
     * @param duration : Toast.LENGTH_SHORT/Toast.LENGTH_LONG
     * @param txt_color
     * @param bg_color
     * @param iconid
     * @param rounded_bg : true for rounded corner background
     */
    public static void showToast(Context ctx, String s, int duration, int txt_color, int bg_color, int iconid,boolean rounded_bg) {
        Toast t = new Toast(ctx);
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.layout_mytoast, null);
        LinearLayout ll = v.findViewById(R.id.ll);
        ImageView iv = v.findViewById(R.id.iv);
       TextView tv = v.findViewById(R.id.tv_msg);
        tv.setText(s);
        tv.setTextColor(txt_color);

        // An iconid of 0 means no icon, and the image view is removed from the layout.
        if (iconid != 0) {
            //set icon
            iv.setImageResource(iconid);
        } else {
            iv.setVisibility(View.GONE);

        }
        if (rounded_bg) {
            //set rounded background
            ll.setBackgroundResource(R.drawable.rounded_toast);
            // The cast holds only while the background resource is a shape drawable. setColor then
            // replaces the shape's own fill with bg_color.
            GradientDrawable drawable = (GradientDrawable) ll.getBackground();
            drawable.setColor(bg_color);

        } else {
            //set normal background
            ll.setBackgroundResource(R.drawable.rect_toast);
            GradientDrawable drawable = (GradientDrawable) ll.getBackground();
            drawable.setColor(bg_color);
        }


        t.setView(v);
        t.setDuration(duration);
        t.show();
    }

    /**
     * The duration is passed through unchanged. Text is white on 0xff4285f4, an ARGB value with
     * alpha ff, so the background is opaque.
     */
    public static void showShortToast(Context ctx, String s, int duration, int iconid,boolean rounded_bg) {
        showToast(ctx, s, duration, Color.WHITE, 0xff4285f4, iconid,rounded_bg);
    }
}
