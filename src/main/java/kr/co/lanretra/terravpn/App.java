package kr.co.lanretra.terravpn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.TrafficStats;
import android.util.TypedValue;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kr.co.lanretra.terravpn.act.LoginAct;
import kr.co.lanretra.terravpn.util.PrefsharedManager;

/**
 * The application: state shared by the screens (VPN status, the WireGuard tunnel holder, the last
 * voucher) and small helpers for dates, prices, countries and text sizes.
 */
public class App extends Application {

    public static App app;
    public static com.wireguard.android.Application application;

    /** "vpn_status_disconnect", "vpn_status_connecting" or "vpn_status_connected". */
    public static String vpnStatus = "vpn_status_disconnect";

    /** The map's fixed scale, in screen pixels per source pixel. */
    public static float scaleValue = 0.5f;

    /** idx of the member's newest voucher, sent with usage reports. */
    public static String PAYMENT_IDX;

    /** Play Store build: Google Play billing is offered as a payment method. */
    public static boolean isGoogle = true;

    /** The countries of the map, in the order of MainAct's pin tables. */
    private static final String[] MAP_COUNTRIES = {
            "KR", "IN", "JP", "MA", "US", "EG", "CN", "SA", "HK", "AE",
            "CA", "IL", "AU", "TW", "NL", "GB", "DE", "FR", "IT", "CH",
            "NZ", "MY", "SG", "BD", "MX", "TR", "BR", "AR", "VN", "TH", "RU"};

    private static final int[] FLAGS = {
            R.drawable.flag_kr, R.drawable.flag_in, R.drawable.flag_jp, R.drawable.flag_ma, R.drawable.flag_us,
            R.drawable.flag_eg, R.drawable.flag_cn, R.drawable.flag_sa, R.drawable.flag_hk, R.drawable.flag_ae,
            R.drawable.flag_ca, R.drawable.flag_il, R.drawable.flag_au, R.drawable.flag_tw, R.drawable.flag_nl,
            R.drawable.flag_gb, R.drawable.flag_de, R.drawable.flag_fr, R.drawable.flag_it, R.drawable.flag_ch,
            R.drawable.flag_nz, R.drawable.flag_my, R.drawable.flag_sg, R.drawable.flag_bd, R.drawable.flag_mx,
            R.drawable.flag_tr, R.drawable.flag_br, R.drawable.flag_ar, R.drawable.flag_vn, R.drawable.flag_th,
            R.drawable.flag_ru};

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        application = new com.wireguard.android.Application(this);
    }

    /** The API server, from the "api_domain" setting, else R.string.api_domain. */
    public static String getApiDomain() {
        return PrefsharedManager.getString(app, "api_domain", app.getString(R.string.api_domain), null);
    }

    /** The app's language as a country code: KR, CN, JP, or US for any other language. */
    public static String getCountryCode() {
        switch (Locale.getDefault().getLanguage()) {
            case "ko": return "KR";
            case "zh": return "CN";
            case "ja": return "JP";
            default: return "US";
        }
    }

    /**
     * Scales the text for the app's language: the factor for English (US), Chinese (CN) or
     * Japanese (JP). Korean, and a factor of 0, leave the size as it is.
     */
    public static void textSizeSetter(TextView view, float us, float cn, float jp) {
        float factor;
        switch (getCountryCode()) {
            case "US": factor = us; break;
            case "CN": factor = cn; break;
            case "JP": factor = jp; break;
            default: factor = 0; break;
        }
        if (factor != 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * factor);
        }
    }

    /** Back to the login screen, which logs in again from the saved id and password; once per screen. */
    public static void reLoginProcess(Activity act) {
        if (act.isFinishing()) return;
        Intent intent = new Intent(act, LoginAct.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
        act.finish();
    }

    /** Index into MainAct's pin tables; an unknown country gives 0. */
    public static int countryCodeToPosition(String countryCode) {
        int index = Arrays.asList(MAP_COUNTRIES).indexOf(countryCode == null ? "" : countryCode.toUpperCase(Locale.US));
        return Math.max(index, 0);
    }

    public static int countryCodeToImage(String countryCode) {
        return FLAGS[countryCodeToPosition(countryCode)];
    }

    /** Whole days from start to end (both in the server's date format); negative once end has passed. */
    public static String getBetweenDate(String start, String end) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            long diff = format.parse(end).getTime() - format.parse(start).getTime();
            return String.valueOf(Math.floorDiv(diff, 24L * 60 * 60 * 1000));
        } catch (ParseException | NullPointerException e) {
            return "-1";
        }
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date());
    }

    /** True when the server's list is newer than the local copy (or either time can't be read). */
    public static boolean getServerRefresh(String localTime, String serverTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            return format.parse(serverTime).after(format.parse(localTime));
        } catch (ParseException | NullPointerException e) {
            return true;
        }
    }

    /** Bytes sent and received by the device since boot. */
    public static long totalUseData() {
        return TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    }

    /** Thousands separators on the whole part; decimals kept as given ("12000" -> "12,000", "1234.50" -> "1,234.50"). */
    public static String getComma(String value) {
        if (value == null) return "";
        int dot = value.indexOf('.');
        String whole = dot < 0 ? value : value.substring(0, dot);
        try {
            return String.format(Locale.US, "%,d", Long.parseLong(whole)) + (dot < 0 ? "" : value.substring(dot));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Refreshes the remote-config container of the SSR engine. This build ships no such container
     * (the analytics service it came from is not part of it), so there is nothing to refresh.
     */
    public void refreshContainerHolder() {
    }
}
