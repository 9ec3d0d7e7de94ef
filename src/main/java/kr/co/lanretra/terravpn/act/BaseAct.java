package kr.co.lanretra.terravpn.act;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import kr.co.lanretra.terravpn.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Base of every screen: status bar styles, the device id and date comparison. */
public abstract class BaseAct extends FragmentActivity implements View.OnClickListener {

    /** Content drawn behind a transparent status bar (login and map screens). */
    protected void fullScreenStatus() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /** A plain status bar in the app's colour, content below it. */
    protected void commonStatus() {
        getWindow().setStatusBarColor(getColor(R.color.status_bar));
    }

    /** The id that tells this device to the server. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True when target (server date format) is later than base. */
    public boolean dateVerification(String base, String target) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return format.parse(target).after(format.parse(base));
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /** A row of white text added to a list of an activity_page screen; taps go to listener when given. */
    protected TextView addRow(LinearLayout list, CharSequence text, View.OnClickListener listener) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(0xFFFFFFFF);
        row.setPadding(0, 32, 0, 32);
        if (listener != null) row.setOnClickListener(listener);
        list.addView(row);
        return row;
    }

    /** Loads the image at url (the API server) off the main thread into view. */
    protected void loadImage(final String url, final ImageView view) {
        if (url == null) return;
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
                final Bitmap image = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) view.setImageBitmap(image);
                    }
                });
            }
        }).start();
    }
}
