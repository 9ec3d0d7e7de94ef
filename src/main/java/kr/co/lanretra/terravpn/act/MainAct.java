package kr.co.lanretra.terravpn.act;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.databinding.ObservableSortedKeyedArrayList;
import com.wireguard.android.model.ObservableTunnel;
import com.wireguard.config.BadConfigException;
import com.wireguard.config.Config;
import com.wireguard.config.InetEndpoint;
import com.wireguard.config.InetNetwork;
import com.wireguard.config.Interface;
import com.wireguard.config.ParseException;
import com.wireguard.config.Peer;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyFormatException;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.UUID;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.aidl.IShadowsocksServiceCallback;
import kr.co.lanretra.terravpn.databinding.ActivityMainBinding;
import kr.co.lanretra.terravpn.server.HttpUrlConnection;
import kr.co.lanretra.terravpn.server.data.MemberData;
import kr.co.lanretra.terravpn.server.data.NoticeListData;
import kr.co.lanretra.terravpn.server.data.PaymentMethodData;
import kr.co.lanretra.terravpn.server.data.SelectedApplicationEntry;
import kr.co.lanretra.terravpn.server.data.ServerListData;
import kr.co.lanretra.terravpn.shadowsocksr.ServiceBoundContext;
import kr.co.lanretra.terravpn.shadowsocksr.database.DBHelper;
import kr.co.lanretra.terravpn.shadowsocksr.database.Profile;
import kr.co.lanretra.terravpn.shadowsocksr.database.ProfileManager;
import kr.co.lanretra.terravpn.util.ParameterManager;
import kr.co.lanretra.terravpn.util.PrefsharedManager;
import kr.co.lanretra.terravpn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.ui.VpnProfileControlActivity;

public class MainAct extends BaseAct implements LoaderManager.LoaderCallbacks<Pair<List<SelectedApplicationEntry>, List<String>>>{

    /**
     * Points at the latest MainAct instance and is set in onCreate. InstalledPackagesLoader reads
     * its package manager from here, so the loader must not start before onCreate has assigned it;
     * the initLoader call in onCreate comes after that assignment.
     */
    public static Context context;
    /**
     * Built lazily by callbackMethod and handed to mServiceBoundContext.attachService in onResume;
     * it stays null until the first onResume.
     */
    IShadowsocksServiceCallback.Stub callback;



    /**
     * Filled from a "Y" reply to getMobileMyinfo in doMemberInfo, which runs on every resume; the
     * device tab reads the first last-payment entry's count from it.
     */
    MemberData memberData;
    /**
     * Filled from a "Y" reply to getMobileChatinfo in doPaymentMethod, which runs once per
     * onCreate; the three consulting entries read their links from it.
     */
    PaymentMethodData paymentMethodData;
    ActivityMainBinding binding;
    Animation blinkAnim;
    /**
     * Request codes for startActivityForResult, each matched by a case in onActivityResult. A new
     * code needs its own case there and must differ from these and from 0, which onActivityResult
     * handles like REQUEST_SSR_CONNECT.
     */
    private final static int REQUEST_MYINFO_LOGOUT = 0x113b;
    private final static int REQUEST_OPEN_PERMISSION = 4875;
    private final static int REQUEST_WG_CONNECT = 0xDF6;
    private final static int REQUEST_SSR_CONNECT = 0x626;

    /**
     * Used both when the server list is opened from the tab and when the connect button finds no
     * cached servers; onActivityResult then connects straight to the server that comes back.
     */
    static final int REQUEST_SERVERLIST = 7554;
    /**
     * The same object as this, set in onCreate; the anonymous classes use it as the Context for
     * toasts, intents and preferences.
     */
    Activity act;
    /**
     * Holds one map coordinate per country position; indexes come from App.countryCodeToPosition
     * and from lastAirplanePosition.
     */
    ArrayList<PointF> pinList;

    /**
     * Created while the activity object is built, so it posts to the main looper; stateChanged
     * uses it to move SSR binder callbacks onto the main thread before views are touched.
     */
    Handler handler = new Handler();

    /**
     * Made on the first onResume and then reused. ssrConnect uses it as the Context for
     * VpnService.prepare, and serviceLoad and serverDisconnect call its background service.
     */
    private ServiceBoundContext mServiceBoundContext;

    // openvpn
    private OpenVPNThread vpnThread = new OpenVPNThread();
    private OpenVPNService vpnService = new OpenVPNService();


    /**
     * One of "IKEV", "WG", "STEALTH" or "SSR", set by mainMenuSetter or restored from preferences
     * in onCreate. It picks the branch in serverConnect and serverDisconnect, the cached server
     * list used on a connect tap, and the type sent to ServerListAct.
     */
    String currentVPNType;
    /**
     * Null until a server is restored, picked at random, returned by the server list or chosen by
     * the IKEv2 fallback; serverConnect and serverDisconnect do nothing while it is null.
     */
    ServerListData.ServerlistEntity currentSelectServer = null;
    /**
     * The connect_idx from a "Y" reply to setMobileVPNConnect. doVpnDisconnect sends it back and
     * clears it only on a "Y" reply, so after a failed disconnect call the index stays set for the
     * next attempt.
     */
    String currentConnectIdx = null;
    /**
     * The IKEv2 fallback watchdog created by ikev2Connect when "server_auto_change" is on. It is
     * cancelled when the status becomes connected, by serverDisconnect for IKEV, after its own
     * switch and in onDestroy.
     */
    public TimerTask ikev2TT;
    public Timer ikev2Timer;

    /**
     * The pinList index where the next airplane animation starts; serverConnect flies from it to
     * the selected server's pin and then stores the new index.
     */
    int lastAirplanePosition = 0;

    /**
     * Elapsed-realtime of the last accepted connect tap, used for the 1000 ms debounce in onClick.
     */
    private Long mLastClickTime = 0L;

    /**
     * Static so that connectedTimerSetter, when run from a later activity instance, can still
     * cancel the ticker an earlier instance left running.
     */
    static Timer timer;

    static TimerTask timerTask;

    /**
     * Package names saved under "tunnel_app". They are handed to InstalledPackagesLoader so it can
     * mark matching apps as selected and report saved names that no longer match an app.
     */
    private SortedSet<String> mSelection;

    /**
     * Time of the back press that showed the exit toast; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long backPressedTime = 0;

    /**
     * Ticks counted by the IKEv2 fallback timer. It is reset to 0 when the timer starts and again
     * when the timer fires the switch.
     */
    int ikev2Count = 0;



    /**
     * Builds, off the main thread, the list of launchable apps that hold the INTERNET permission,
     * each marked selected when its package is in the saved selection, together with the saved
     * package names that match none of them. The result is cached in mData, so a restarted loader
     * delivers it at once instead of querying the package manager again.
     */
    public static class InstalledPackagesLoader extends AsyncTaskLoader<Pair<List<SelectedApplicationEntry>, List<String>>> {
        private final PackageManager mPackageManager;
        private final SortedSet<String> mSelection;
        private Pair<List<SelectedApplicationEntry>, List<String>> mData;

        ActivityManager activityManager;


        public InstalledPackagesLoader(Context context, SortedSet<String> selection) {
            super(context);
            mPackageManager = context.getPackageManager();
            activityManager = (ActivityManager) getContext().getApplicationContext()
                    .getSystemService(ACTIVITY_SERVICE);
            mSelection = selection;
        }


        @Override
        public Pair<List<SelectedApplicationEntry>, List<String>> loadInBackground() {
            // entries collects one SelectedApplicationEntry per resolved launcher activity; found
            // records the package names that were kept, so the missing list can be computed after
            // the loop.
            List<SelectedApplicationEntry> entries = new ArrayList<>();
            SortedSet<String> found = new TreeSet<>();

            // An ACTION_MAIN plus CATEGORY_LAUNCHER query returns activities that appear in the
            // launcher, so packages without such an activity are not listed.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Uses the package manager of the static MainAct.context rather than the loader's own
            // Context. A package with two launcher activities is resolved twice, so it appears
            // twice in entries but once in found.
            List<ResolveInfo> ril = MainAct.context.getPackageManager().queryIntentActivities(intent, 0);

            if (ril != null) {

                for (ResolveInfo ri : ril) {

                    String packageName = ri.activityInfo.packageName;

                    try {
                        ApplicationInfo info = mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                        // An app without a granted INTERNET permission is left out of both entries
                        // and found, so if its package is in the saved selection it ends up in the
                        // missing list.
                        if (mPackageManager.checkPermission(Manifest.permission.INTERNET, info.packageName) != PackageManager.PERMISSION_GRANTED)
                            continue;
                        SelectedApplicationEntry app = new SelectedApplicationEntry(mPackageManager, info);
                        // With no selection, each entry keeps the default selected state of
                        // SelectedApplicationEntry.
                        if (mSelection != null)
                            app.setSelected(mSelection.contains(info.packageName));
                        entries.add(app);
                        found.add(info.packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Sorted by the natural ordering that SelectedApplicationEntry defines through
            // compareTo.
            Collections.sort(entries);

            // Saved names with no kept entry: a selection of {a, b, c} with found {a, c} gives
            // missing [b], in the sorted order of the selection.
            List<String> missing = new ArrayList<>();
            if (mSelection != null) {
                for (String pkgName : mSelection)
                    if (!found.contains(pkgName))
                        missing.add(pkgName);
            }

            return new Pair<>(entries, missing);
        }

        /**
         * A cached result is handed over at once; a new load runs only when content has changed or
         * nothing is cached yet.
         */
        @Override
        protected void onStartLoading() {
            if (mData != null)
                deliverResult(mData);
            if (takeContentChanged() || mData == null)
                forceLoad();
        }

        /**
         * A result that arrives after a reset is dropped. Otherwise it is cached and passed to the
         * callbacks only while the loader is started, so a stopped loader keeps the newest data
         * for the next onStartLoading.
         */
        @Override
        public void deliverResult(Pair<List<SelectedApplicationEntry>, List<String>> data) {
            if (isReset()) {
                return;
            }
            mData = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        /**
         * Clearing the cache makes the next start run loadInBackground again.
         */
        @Override
        protected void onReset() {
            mData = null;
            super.onReset();
        }
    }


    /**
     * Receives "connectionState" local broadcasts registered in onResume. The "state" extra is
     * mapped to a code, but only DISCONNECTED (0) and CONNECTED (1) change App.vpnStatus; AUTH,
     * WAIT, RECONNECTING, NONETWORK, unknown strings and a missing extra leave it unchanged.
     * setVPNStatus still runs each time, so while the status is connected every such broadcast
     * resets the stored connect time and traffic baseline and restarts the ticker at 00 : 00.
     */
    BroadcastReceiver openVPNReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String status = intent.getStringExtra("state");
                if (status != null) {
                    System.out.println("check data 1: " + status);
                    int stateCode = -1;
                    switch (status) {
                        case "DISCONNECTED":
                            stateCode = 0;
                            break;
                        case "AUTH":
                            stateCode = 3;
                            break;
                        case "CONNECTED":
                            stateCode = 1;
                            break;
                        case "WAIT":
                            stateCode = 2;
                            break;
                        case "RECONNECTING":
                            stateCode = 4;
                            break;
                        case "NONETWORK":
                            stateCode = 5;
                            break;
                    }


                    switch (stateCode) {
                        case 0:
                            App.vpnStatus = "vpn_status_disconnect";
                            break;
                        case 1:
                            App.vpnStatus = "vpn_status_connected";
                            break;
                    }
                }


                setVPNStatus();
            } catch (Exception e) {
                // Any exception from the mapping or from redrawing is logged, and the broadcast is
                // otherwise ignored.
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives "server_state" local broadcasts. The "message" extra is compared without regard to
     * case, so "connected" and "CONNECTED" both mark the VPN connected. Any other message leaves
     * App.vpnStatus unchanged but still redraws it, with the same clock reset as openVPNReceiver
     * when the status is already connected.
     */
    public BroadcastReceiver ikev2Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String serverStatus = intent.getStringExtra("message");
            System.out.println("check data 2: " + serverStatus);
            if(serverStatus.equalsIgnoreCase("DISABLED")) {
                App.vpnStatus = "vpn_status_disconnect";
            } else if(serverStatus.equalsIgnoreCase("CONNECTED")) {
                App.vpnStatus = "vpn_status_connected";
            } else if(serverStatus.equalsIgnoreCase("CONNECTING")) {
                App.vpnStatus = "vpn_status_connecting";
            }


            setVPNStatus();
        }
    };


    /**
     * Shows the notification text stored under "push_title" and "push_content" when a new intent
     * reaches this running activity. Both keys must be non-null, and both are cleared right after
     * the dialog is shown, so the same message is shown once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(PrefsharedManager.getString(context, "push_title", null, null) != null && PrefsharedManager.getString(context, "push_content", null, null) != null) {

            new AlertDialog.Builder(MainAct.this)
                    .setTitle(PrefsharedManager.getString(context, "push_title", null, null))
                    .setMessage(PrefsharedManager.getString(context, "push_content", null, null))
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();

            PrefsharedManager.setString(context, "push_title", null, null);
            PrefsharedManager.setString(context, "push_content", null, null);
        }
    }

    /**
     * Creates the callback once and returns the same stub on every later call. onResume attaches
     * that stub to the ServiceBoundContext. Synchronized so two callers cannot create two
     * stubs.
     */
    public synchronized IShadowsocksServiceCallback.Stub callbackMethod() {
        if(callback == null) {
            callback = new IShadowsocksServiceCallback.Stub() {
                @Override
                public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException {

                }

                @Override
                public void stateChanged(int state, String profileName, String msg) throws RemoteException {
                    // stateChanged arrives on a binder thread, so its work is posted to handler
                    // and runs on the main thread. It acts only while currentVPNType is "SSR":
                    // state 2 is treated as connected, state 4 as disconnected, and any other
                    // state is ignored.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(currentVPNType.equals("SSR")) {
                                System.out.println("check data 3 : " + state);
                                switch(state) {
                                    case 2:
                                        App.vpnStatus = "vpn_status_connected";
                                        setVPNStatus();
                                        break;
                                    case 4:
                                        App.vpnStatus = "vpn_status_disconnect";
                                        setVPNStatus();
                                        break;
                                }
                            }
                        }
                    });
                }
            };
        }

        return callback;
    }



    /**
     * Builds the screen, chooses the pin table by screen density, wires the menu, tab and drawer
     * views to onClick, and starts the chat-info fetch, the four server-list freshness checks and
     * the installed-apps loader. It then either restores a VPN that is already running or selects
     * WireGuard and places the default pin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreenStatus();

        act = this;
        // Must be set before initLoader below, because InstalledPackagesLoader reads
        // MainAct.context.
        context = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        App.textSizeSetter(binding.mainMenu01Text, 0.9f, 0.6f, 0.7f);
        App.textSizeSetter(binding.mainMenu02Text, 0.9f, 0.6f, 0.7f);
        App.textSizeSetter(binding.mainMenu03Text, 0.9f, 0.6f, 0.7f);
        App.textSizeSetter(binding.mainMenu04Text, 0.9f, 0.6f, 0.7f);

        App.textSizeSetter(binding.mainDrawerKakaoText, 0.7f, 0.8f, 0.0f);
        App.textSizeSetter(binding.mainDrawerWechatText, 0.7f, 0.8f, 0.0f);
        App.textSizeSetter(binding.mainDrawerChatText, 0.7f, 0.8f, 0.0f);





        // The map image goes into testImage first; the pins are placed on it once pinList has been
        // filled.
        ImageSource imageSource = ImageSource.resource(R.drawable.invalid_name);

        binding.testImage.setImage(imageSource);

        // Both tables hold 31 points in the same order. An index from App.countryCodeToPosition is
        // used on either table, so a point added or removed in one must be added or removed at the
        // same position in the other.
        pinList = new ArrayList<>();

        // map pin coordinates depend on the screen density
        double density = getResources().getDisplayMetrics().density;
        // A density below 3.0 gives lowDensity = 1 and the first table; 3.0 or more gives
        // lowDensity = 0 and the second. For example, density 2.75 selects the first table and 3.5
        // the second.
        int lowDensity = 0;
        if(density >= 4.0) {
            lowDensity = 0;
        } else if(density >= 3.0){
            lowDensity = 0;
        } else {
            lowDensity = 1;
        }

        if(lowDensity != 0) {


            pinList.add(new PointF(5600,2058));
            pinList.add(new PointF(4690,2450));
            pinList.add(new PointF(5810,2072));
            pinList.add(new PointF(3150,2170));
            pinList.add(new PointF(1389.5f,1844.5f));

            pinList.add(new PointF(3822,2285.5f));
            pinList.add(new PointF(5223.4f,2100));
            pinList.add(new PointF(4088,2349.9f));
            pinList.add(new PointF(5387.1997f,2361.0999f));
            pinList.add(new PointF(4248.3f,2350.5999f));

            pinList.add(new PointF(1223.6f,1344));
            pinList.add(new PointF(3903.2f,2170.7f));

            // Index 12 of this table has the same coordinates as the default pin set further down
            // when no VPN is up.
            pinList.add(new PointF(5726,3330.5999f));

            pinList.add(new PointF(5480.3f,2343.5999f));
            pinList.add(new PointF(3364.2f,1621.9f));
            pinList.add(new PointF(3221.4f,1571.5f));
            pinList.add(new PointF(3445.4f,1685.6f));
            pinList.add(new PointF(3311,1801.1f));

            pinList.add(new PointF(3528,1925));
            pinList.add(new PointF(3415.3f,1791.2999f));
            pinList.add(new PointF(6389.6f,3734.5f));
            pinList.add(new PointF(5135.1997f,2746.0999f));
            pinList.add(new PointF(5169.5f,2790.9f));

            pinList.add(new PointF(4704.6997f,2403.0999f));
            pinList.add(new PointF(1355.9f,2242.0999f));
            pinList.add(new PointF(3915.0999f,1995.7f));
            pinList.add(new PointF(2310,2921.0999f));
            pinList.add(new PointF(2023.7f,3419.5f));

            pinList.add(new PointF(5250,2590));
            pinList.add(new PointF(5113.5f,2520));
            pinList.add(new PointF(4970,1330));
        } else {
            pinList.add(new PointF(8000,2940));
            pinList.add(new PointF(6700,3500));
            pinList.add(new PointF(8300,2960));
            pinList.add(new PointF(4500,3100));
            pinList.add(new PointF(1985,2635));

            pinList.add(new PointF(5460,3265));
            pinList.add(new PointF(7462,3000));
            pinList.add(new PointF(5840,3357));
            pinList.add(new PointF(7696,3373));
            pinList.add(new PointF(6069,3358));

            pinList.add(new PointF(1748,1920));
            pinList.add(new PointF(5576,3101));

            // Index 12 of this table likewise matches the high-density default pin set further
            // down.
            pinList.add(new PointF(8180,4758));

            pinList.add(new PointF(7829,3348));
            pinList.add(new PointF(4806,2317));
            pinList.add(new PointF(4602,2245));
            pinList.add(new PointF(4922,2408));
            pinList.add(new PointF(4730,2573));

            pinList.add(new PointF(5040,2750));
            pinList.add(new PointF(4879,2559));
            pinList.add(new PointF(9128,5335));
            pinList.add(new PointF(7336,3923));
            pinList.add(new PointF(7385,3987));

            pinList.add(new PointF(6721,3433));
            pinList.add(new PointF(1937,3203));
            pinList.add(new PointF(5593,2851));
            pinList.add(new PointF(3300,4173));
            pinList.add(new PointF(2891,4885));

            pinList.add(new PointF(7500,3700));
            pinList.add(new PointF(7305,3600));
            pinList.add(new PointF(7100,1900));
        }

        // Turning off zoom and pan means touch gestures cannot move the map.
        binding.testImage.setZoomEnabled(false);

        binding.testImage.setPanEnabled(false);

        //button setting
        binding.mainMenu01.setOnClickListener(this);
        // Each of these views sends its tap to onClick(View), which switches on the view id.
        binding.mainMenu02.setOnClickListener(this);
        binding.mainMenu03.setOnClickListener(this);
        binding.mainMenu04.setOnClickListener(this);
        binding.mainServerlistTab.setOnClickListener(this);
        binding.mainConnecttabBtn.setOnClickListener(this);
        binding.mainPaymentBtn.setOnClickListener(this);
        binding.mainDrawerBtn.setOnClickListener(this);
        binding.drawerMyinfoTab.setOnClickListener(this);

        binding.drawerConsultingKakao.setOnClickListener(this);
        binding.drawerConsultingWechat.setOnClickListener(this);
        binding.drawerConsultingChat.setOnClickListener(this);

        binding.drawerDeviceTab.setOnClickListener(this);
        binding.drawerChinapassTab.setOnClickListener(this);
        binding.drawerNoticeTab.setOnClickListener(this);
        binding.drawerFaqTab.setOnClickListener(this);
        binding.drawerContactTab.setOnClickListener(this);
        binding.drawerSettingTab.setOnClickListener(this);


        // On API 23 and above the dialog appears only while the app is subject to battery
        // optimization; below API 23 isWhitelisted is false, so the dialog appears on every
        // onCreate. Its single button opens the system request for this package.
        boolean isWhitelisted;
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isWhitelisted = pm.isIgnoringBatteryOptimizations(getPackageName());
        } else {
            isWhitelisted = false;
        }
        if (!isWhitelisted) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.main_whitelist_title)).setMessage(getResources().getString(R.string.main_whitelist_content)).setPositiveButton(getResources().getString(R.string.main_whitelist_approve), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }).create().show();
        }

        // The "first_guide" flag is written before the guide starts, so the four-page guide
        // appears only on the first onCreate, even if it is left midway.
        String firstGuide = PrefsharedManager.getString(act, "first_guide", null, null);
        if(firstGuide == null) {
            PrefsharedManager.setString(act, "first_guide", "true", null);
            guideView(0);
        }



        // Chat info is fetched once per onCreate; until the reply arrives the consulting entries
        // do nothing.
        doPaymentMethod();


        // One freshness check per protocol type, each on its own thread; a type whose list is
        // stale or has no stored time is fetched again by doServerList and cached under that type.
        doServerRefreshCheck("IKEV");
        doServerRefreshCheck("WG");
        doServerRefreshCheck("STEALTH");
        doServerRefreshCheck("SSR");

        //app setting
        ArrayList<String> appTemp = PrefsharedManager.getStringArray(act, "tunnel_app", null, null);

        // A list that was never saved gives an empty selection, so the loader then marks no app
        // and reports no missing names.
        if (appTemp != null) {
            mSelection = new TreeSet<>(appTemp);
        } else {
            mSelection = new TreeSet<String>();
        }

        // Loader id 0, with this activity as the callbacks; initLoader reuses a loader that
        // already exists with that id instead of creating a second one.
        getSupportLoaderManager().initLoader(0, null, MainAct.this);


        // An active VPN network at start-up means a tunnel is up, so the saved type, server and
        // connect index are restored instead of defaults. This happens only when a last server
        // type was saved.
        ConnectivityManager connManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mVPN = connManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);

        if (mVPN != null && mVPN.isConnected()) {
            if(PrefsharedManager.getString(act, "vpn_server_last_servertype", null, null) != null) {
                currentSelectServer = PrefsharedManager.getVpnServerInfo(act, "vpn_server_last_connect");
                currentConnectIdx = PrefsharedManager.getString(act, "vpn_server_last_connectidx", null, null);
                // The default passed here is currentVPNType, which is still null at this point,
                // but the enclosing check has already made sure the key is stored.
                currentVPNType = PrefsharedManager.getString(act, "vpn_server_last_servertype", currentVPNType, null);

                // isFirst is true, so the saved type is applied whatever App.vpnStatus holds; an
                // unrecognised type falls through to the IKEV entry by way of the default label.
                switch(currentVPNType) {
                    case "IKEV" :
                    default :
                        mainMenuSetter(0, true);
                        break;
                    case "WG" :
                        mainMenuSetter(1, true);
                        break;
                    case "STEALTH" :
                        mainMenuSetter(2, true);
                        break;
                    case "SSR" :
                        mainMenuSetter(3, true);
                        break;
                }



                // The status is set to connected without any broadcast. setVPNStatus records the
                // current time as the connect time, so the on-screen clock counts from this
                // onCreate rather than from when the tunnel first came up.
                App.vpnStatus = "vpn_status_connected";
                setVPNStatus();
                serverListTabSetter();
                // The airplane position, the pin and the map centre all use the restored server's
                // country position, so the next connect animation starts there.
                lastAirplanePosition = App.countryCodeToPosition(currentSelectServer.getCountryCode());
                binding.testImage.setPin(pinList, pinList.get(App.countryCodeToPosition(currentSelectServer.getCountryCode())));
                binding.testImage.setScaleAndCenter(App.scaleValue, pinList.get(App.countryCodeToPosition(currentSelectServer.getCountryCode())));


                // Fades the base overlay from translucent black to fully transparent over 500 ms,
                // the same animation serverConnect plays.
                int colorFrom = Color.parseColor("#60000000");
                int colorTo = Color.parseColor("#00000000");
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.setDuration(500); // milliseconds
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        binding.mainBaseColorView.setBackgroundColor((int) animator.getAnimatedValue());
                    }

                });
                colorAnimation.start();
            }
        } else {
            // isFirst is false here, so WireGuard is selected only if App.vpnStatus already reads
            // disconnected; otherwise the toast refusing a type change appears.
            mainMenuSetter(1, false);

            if(lowDensity != 0) {
                // The pin sits at index 12 of the low-density table, with the map centre 350 units
                // below it (3680.6 minus 3330.6); the high-density branch uses an offset of 500
                // (5258 minus 4758).
                binding.testImage.setPin(pinList, new PointF(5726,3330.5999f));
                binding.testImage.setScaleAndCenter(App.scaleValue, new PointF(5726,3680.5999f));
            } else {
                binding.testImage.setPin(pinList, new PointF(8180,4758));
                binding.testImage.setScaleAndCenter(App.scaleValue, new PointF(8180,5258));
            }

            // The next airplane animation starts from the position App.countryCodeToPosition gives
            // for "AU".
            lastAirplanePosition = App.countryCodeToPosition("AU");
        }

        // The same one-shot notification dialog as in onNewIntent, covering a launch that creates
        // the activity, when onNewIntent is not called.
        if(PrefsharedManager.getString(context, "push_title", null, null) != null && PrefsharedManager.getString(context, "push_content", null, null) != null) {

            new AlertDialog.Builder(MainAct.this)
                    .setTitle(PrefsharedManager.getString(context, "push_title", null, null))
                    .setMessage(PrefsharedManager.getString(context, "push_content", null, null))
                    .setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();

            PrefsharedManager.setString(context, "push_title", null, null);
            PrefsharedManager.setString(context, "push_content", null, null);
        }
    }

    /**
     * Routes taps by view id. The four menu entries change the protocol, the connect button
     * connects or disconnects, and the remaining entries open other screens or links.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each menu tap passes isFirst false, so the protocol changes only while disconnected.
            case R.id.main_menu_01 : mainMenuSetter(0, false); break;
            case R.id.main_menu_02 : mainMenuSetter(1, false); break;
            case R.id.main_menu_03 : mainMenuSetter(2, false); break;
            case R.id.main_menu_04 : mainMenuSetter(3, false); break;
            case R.id.main_serverlist_tab :
                Intent serverList = new Intent(act, ServerListAct.class);
                // ServerListAct receives the current type under "type", and its answer comes back
                // as REQUEST_SERVERLIST.
                serverList.putExtra("type", currentVPNType);
                startActivityForResult(serverList, REQUEST_SERVERLIST);
                break;
            case R.id.main_connecttab_btn : {
                // Taps less than 1000 ms after the last accepted one are ignored. Taps at elapsed
                // 5000, 5600 and 6100 ms run, are skipped, and run, because a gap of 600 is not
                // over 1000 but 1100 is.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();

                    System.out.println("check status : " + App.vpnStatus);

                    // A disconnected status starts a connection, while connecting and connected
                    // both disconnect, so a second tap cancels a pending connect. Any other status
                    // string does nothing.
                    switch (App.vpnStatus) {
                        case "vpn_status_disconnect" :
                            // The cached map for the current type, keyed by country code, as
                            // stored by doServerList.
                            LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>> serverLists = PrefsharedManager.getVpnServer(act, currentVPNType);

                            // With nothing cached, the server list opens instead; the break leaves
                            // the status switch, and picking a server there connects through
                            // onActivityResult.
                            if(serverLists == null || serverLists.size() <= 0) {
                                Toast.makeText(act, getResources().getString(R.string.toast_vpnserver_notsearch), Toast.LENGTH_SHORT).show();
                                Intent serverListActivity = new Intent(act, ServerListAct.class);
                                serverListActivity.putExtra("type", currentVPNType);
                                startActivityForResult(serverListActivity, REQUEST_SERVERLIST);
                                break;
                            }

                            List<ArrayList<ServerListData.ServerlistEntity>> temp = new ArrayList<>(serverLists.values());

                            // Keeps only the groups whose first server is in "KR"; the i-- makes
                            // the loop check again the element that moved into the removed slot.
                            // With groups JP, KR, US: i=0 removes JP and goes back to 0, KR is
                            // kept, and i=1 removes US, leaving KR. Each group has at least one
                            // server, because doServerList creates a group together with its first
                            // server.
                            for(int i = 0; i < temp.size(); i++) {
                                if(!temp.get(i).get(0).getCountryCode().equalsIgnoreCase("KR")) {
                                    temp.remove(i);
                                    i--;
                                }
                            }

                            // First a random group, then a random server inside it, so each
                            // country has the same chance whatever its server count.
                            if(temp.size() > 0) {
                                int arrayindex = new Random().nextInt(temp.size());
                                int index = new Random().nextInt(temp.get(arrayindex).size());
                                currentSelectServer = temp.get(arrayindex).get(index);
                            } else {
                                // When no KR group exists, the same two-step pick runs over every
                                // cached country.
                                List<ArrayList<ServerListData.ServerlistEntity>> newTemp = new ArrayList<>(serverLists.values());
                                int arrayindex = new Random().nextInt(newTemp.size());
                                int index = new Random().nextInt(newTemp.get(arrayindex).size());
                                currentSelectServer = newTemp.get(arrayindex).get(index);
                            }




                            // Saved as the last server, which onCreate restores when it finds a
                            // VPN already up.
                            PrefsharedManager.setVpnServerInfo(act, "vpn_server_last_connect", currentSelectServer);

                            // The tab shows the chosen server before the API replies; the tunnel
                            // is started from doVpnConnect's reply handling, and until then the
                            // status stays disconnected.
                            serverListTabSetter();

                            //server api connect
                            doVpnConnect(currentSelectServer.getServerIdx());

                            break;
                        case "vpn_status_connecting" :
                        case "vpn_status_connected" : serverDisconnect(); break;
                    }

                }

            }

                break;
            case R.id.main_payment_btn :
                Intent payment = new Intent(act, PaymentAct.class);
                startActivity(payment);
                break;
            case R.id.main_drawer_btn : binding.mainDrawerLayout.openDrawer(Gravity.RIGHT); break;
            case R.id.drawer_myinfo_tab :
                Intent myInfo = new Intent(act, MyinfoAct.class);
                // The result comes back as REQUEST_MYINFO_LOGOUT, where RESULT_OK logs the user
                // out.
                startActivityForResult(myInfo, REQUEST_MYINFO_LOGOUT);
                break;
            case R.id.drawer_consulting_kakao :
                // The consulting entries do nothing until the chat info has answered "Y".
                if(paymentMethodData == null) break;
                if(paymentMethodData.getData().getKakao().contains("http")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentMethodData.getData().getKakao())));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + paymentMethodData.getData().getKakao())));
                }
                break;
            case R.id.drawer_consulting_wechat :
                if(paymentMethodData == null) break;
                Intent wechat = new Intent(act, WechatConsultingAct.class);
                // The image address is the API domain joined directly to the path from the chat
                // info, with no separator added.
                wechat.putExtra("image", App.getApiDomain() + paymentMethodData.getData().getWechat());

                startActivity(wechat);

                break;
            case R.id.drawer_consulting_chat :
                if(paymentMethodData == null) break;
                // The same link rule as the first consulting entry.
                if(paymentMethodData.getData().getRealtimeTalk().contains("http")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paymentMethodData.getData().getRealtimeTalk())));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + paymentMethodData.getData().getRealtimeTalk())));
                }
                break;
            case R.id.drawer_device_tab :
                Intent device = new Intent(act, DeviceListAct.class);

                // The device limit comes from the first last-payment entry's count. It is "1" when
                // there is no payment info or the count is null or empty, and also while memberData
                // is null, which it is until doMemberInfo returns "Y".
                if(memberData != null && memberData.getData().getLastPaymentInfo() !=  null) {
                    device.putExtra("totalCount", (memberData.getData().getLastPaymentInfo().get(0).getCnt() != null && memberData.getData().getLastPaymentInfo().get(0).getCnt().length() > 0 ? memberData.getData().getLastPaymentInfo().get(0).getCnt() : "1"));
                } else {
                    device.putExtra("totalCount", "1");
                }

                device.putExtra("type", "main");
                startActivity(device);
                break;
            case R.id.drawer_chinapass_tab :
                Intent chinapass = new Intent(act, ChinapassAct.class);
                startActivity(chinapass);
                break;
            case R.id.drawer_notice_tab :
                Intent notice = new Intent(act, NoticeAct.class);
                startActivity(notice);
                break;
            case R.id.drawer_faq_tab :
                Intent faq = new Intent(act, FaqListAct.class);
                startActivity(faq);
                break;
            case R.id.drawer_contact_tab :
                Intent contact = new Intent(act, ContactAct.class);
                startActivity(contact);
                break;
            case R.id.drawer_setting_tab :
                Intent settingIntent = new Intent(act, SettingAct.class);
                startActivity(settingIntent);
                break;
        }
    }

    /**
     * Ends the current session for currentVPNType. It tells the API when a connect index is known,
     * marks the screen disconnected at once, and then stops the protocol. Nothing happens while no
     * server is selected.
     */
    public void serverDisconnect() {
        if(currentSelectServer != null) {
            // With no connect index the API is not told, for example when the connect request
            // never got a "Y".
            if (currentConnectIdx != null && currentConnectIdx.length() > 0) {
                doVpnDisconnect(currentConnectIdx);
            }

            // The status is set before the protocol stops, so the screen shows disconnected while
            // the tunnel may still be shutting down; later broadcasts can redraw it.
            App.vpnStatus = "vpn_status_disconnect";
            setVPNStatus();

            switch (currentVPNType) {
                case "WG" :

                    System.out.println("check data 02 : " + currentSelectServer);
                     // The tunnel map is read on a worker thread, and the shutdown itself then
                     // runs on the main thread.
                     new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    ObservableSortedKeyedArrayList<String, ObservableTunnel>  tempData = App.application.getTunnelManager().getTunnelMap();

                                    try {

                                        act.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    System.out.println("check data 03 : " + currentSelectServer);
                                                    // Clearing this flag first means a wgConnect request
                                                    // still waiting for its reply shows a failure toast
                                                    // instead of bringing the tunnel up.
                                                    PrefsharedManager.setBoolean(getApplicationContext(), "wg_vpn_status_data", false, null);
                                                    // Only a tunnel registered under the name
                                                    // "TerraVPN", the name wgConnect uses, is brought
                                                    // down.
                                                    if(tempData != null && tempData.size() > 0 && tempData.get("TerraVPN") != null) {
                                                        System.out.println("check data 04 : " + currentSelectServer);
                                                        App.application.getBackend().setState(tempData.get("TerraVPN"), Tunnel.State.DOWN, tempData.get("TerraVPN").getConfig());
                                                    }
                                                } catch (Throwable throwable) {
                                                    // The Throwable leaves run() unchecked on the main
                                                    // thread. The catch around runOnUiThread does not
                                                    // see it, because that call only posts the task.
                                                    throw sneakyThrow(throwable);
                                                }
                                            }

                                            // rethrows a checked exception from the backend without declaring it
                                            @SuppressWarnings("unchecked")
                                            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                                                throw (T) thrown;
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();



                    break;
                case "STEALTH" :
                    try {
                        // STEALTH connects through OpenVpnApi in openvpnConnect, so its teardown
                        // goes through OpenVPNThread.stop.
                        OpenVPNThread.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "SSR" :
                    try {
                        // The bound SSR service is told to use -1 in place of the profile id that
                        // serviceLoad passes; without a binding nothing is sent.
                        if(mServiceBoundContext != null) {
                            mServiceBoundContext.getBgService().use(-1);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case "IKEV" :


                    // The fallback timer is stopped first, so it cannot switch to STEALTH after
                    // the user has chosen to disconnect.
                    if(ikev2TT != null) {
                        ikev2TT.cancel();
                    }
                    if(ikev2Timer != null) {
                        ikev2Timer.cancel();
                    }

                    //disconnect
                    Intent startIntent = new Intent(this.getApplicationContext(), VpnProfileControlActivity.class);
                    // The strongSwan control activity gets a DISCONNECT action rather than a
                    // profile.
                    startIntent.setAction("org.strongswan.android.action.DISCONNECT");
                    startActivity(startIntent);
                    break;
            }
        }
    }

    /**
     * Starts the tunnel for currentSelectServer once the API has accepted the session. It marks
     * the status connecting, dispatches by type, and then plays the overlay fade and moves the
     * airplane, whether or not a permission dialog is still pending.
     */
    private void serverConnect() {
        if(currentSelectServer != null) {


            //view state change

            App.vpnStatus = "vpn_status_connecting";
            setVPNStatus();

            switch (currentVPNType) {
                case "WG" :
                    // VpnService.prepare returns null when this app may already run a VPN;
                    // otherwise the returned intent asks the user, and onActivityResult continues
                    // with wgConnect under REQUEST_WG_CONNECT.
                    Intent wgIntent = VpnService.prepare(act);
                    if (wgIntent != null) {
                        startActivityForResult(wgIntent, REQUEST_WG_CONNECT);
                    } else {
                        // Set to true before wgConnect, which reads it after its API call;
                        // serverDisconnect clears it to cancel a pending connect.
                        PrefsharedManager.setBoolean(act, "wg_vpn_status_data", true, null);
                        wgConnect(currentSelectServer);
                    }

                    break;
                case "STEALTH" :
                    // The same permission step for OpenVPN, continued under
                    // REQUEST_OPEN_PERMISSION.
                    Intent prep = VpnService.prepare(act);
                    if (prep != null) {
                        startActivityForResult(prep, REQUEST_OPEN_PERMISSION);
                    } else {
                        openvpnConnect(currentSelectServer);
                    }

                    break;
                // ssrConnect runs its own permission step, against the service-bound context.
                case "SSR" :
                    //ssr
                    ssrConnect(currentSelectServer);
                    break;
                case "IKEV" :
                    // No prepare call is made here; ikev2Connect hands the profile to the
                    // strongSwan control activity.
                    ikev2Connect(currentSelectServer);
                    break;
            }

            //animation set
            int colorFrom = Color.parseColor("#60000000");
            int colorTo = Color.parseColor("#00000000");
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(500); // milliseconds
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    binding.mainBaseColorView.setBackgroundColor((int) animator.getAnimatedValue());
                }

            });
            colorAnimation.start();

            // The airplane flies from the last position to the new server's pin, and the new index
            // becomes the start of the next flight. With last position 12 and a server at position
            // 3, it moves from 12 to 3 and lastAirplanePosition becomes 3.
            binding.testImage.moveAirplane(pinList.get(lastAirplanePosition), pinList.get(App.countryCodeToPosition(currentSelectServer.getCountryCode())));
            lastAirplanePosition = App.countryCodeToPosition(currentSelectServer.getCountryCode());
        }
    }

    /**
     * Notices and member info are fetched again on every resume. Both receivers are registered
     * here, once however often the screen resumes, and stay until onDestroy. The
     * ServiceBoundContext is made on the first resume with the single stub from callbackMethod()
     * and detached in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();

        doNoticeList();
        doMemberInfo();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(openVPNReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ikev2Receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(openVPNReceiver, new IntentFilter("connectionState"));
        LocalBroadcastManager.getInstance(this).registerReceiver(ikev2Receiver, new IntentFilter("server_state"));


        //ssr
        callbackMethod();

        App.app.refreshContainerHolder();
        if(mServiceBoundContext == null) {
            mServiceBoundContext = new ServiceBoundContext(this);
        }
        // attachService reads the callback field directly; the callbackMethod() call above is what
        // makes that field non-null on the first resume.
        mServiceBoundContext.attachService(callback);
        mServiceBoundContext.registerCallback();
    }

    /**
     * Fetches the member profile on a worker thread. On the main thread it shows the account id
     * and the days left on the first last-payment entry, and it sets the shared
     * "app_user_payment_flag" that doVpnConnect falls back on.
     */
    private void doMemberInfo() {

        Gson mGson = new GsonBuilder().setPrettyPrinting().create();

        String Url = App.getApiDomain() + "getMobileMyinfo";
        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                final String value = conn.sendPost(Url, params);

                MainAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(value);
                            final String result = StringUtil.getStr(json, "result");
                            if (result.equalsIgnoreCase("Y")) {

                                // Gson maps the whole reply onto MemberData, replacing any earlier
                                // data.
                                memberData = mGson.fromJson(json.toString(), MemberData.class);

                                binding.drawerMyinfoEmail.setText(memberData.getData().getId());


                                if(memberData.getData().getLastPaymentInfo() !=  null) {
                                    // The day count is a string that is parsed as an integer. "5"
                                    // shows "D - 5" and sets the flag true, "0" still counts as
                                    // valid, and "-2" shows the no-voucher text and sets the flag
                                    // false.
                                    String betweenDate = App.getBetweenDate(App.getCurrentDate(), memberData.getData().getLastPaymentInfo().get(0).getExpireDatetime());
                                    // Kept in App.PAYMENT_IDX, which doUserDataUpdate later sends
                                    // as "last_pay_idx".
                                    App.PAYMENT_IDX =  memberData.getData().getLastPaymentInfo().get(0).getIdx();
                                    System.out.println("check memdata : " + betweenDate + " / " + Integer.valueOf(betweenDate));

                                    if(Integer.valueOf(betweenDate) >= 0) {
                                        binding.drawerMyinfoBoucher.setText("D - " + betweenDate);
                                        ParameterManager.getInstance().addParameter("app_user_payment_flag", true);
                                    } else {
                                        binding.drawerMyinfoBoucher.setText(getResources().getString(R.string.drawer_novoucher_text));
                                        ParameterManager.getInstance().addParameter("app_user_payment_flag", false);
                                    }
                                } else {
                                    binding.drawerMyinfoBoucher.setText(getResources().getString(R.string.drawer_novoucher_text));
                                    ParameterManager.getInstance().addParameter("app_user_payment_flag", false);
                                }



                            } else if (result.equals("N")) {
                                Toast.makeText(act, StringUtil.getStr(json, "message"), Toast.LENGTH_SHORT).show();
                            } else if (result.equalsIgnoreCase("Z")) {
                                //token error

                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();
                                // "Z" marks a token error, and the toast is followed by the app's
                                // re-login flow.
                                App.reLoginProcess(act);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        t.start();
    }

    /**
     * Asks the API to open a session on server sidx for this device and starts the local tunnel
     * after a "Y" reply. An "N" reply shows the message and clears the payment flag, and error
     * code "SERVER04" also opens the payment screen.
     */
    private void doVpnConnect(final String sidx) {

        String Url = App.getApiDomain() + "setMobileVPNConnect";
        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                params.put("server_idx", sidx);
                // The device id from getDeviceId is sent as "uniq" and also serves as the VPN
                // username in ikev2Connect and openvpnConnect.
                params.put("uniq", getDeviceId(act));
                final String value = conn.sendPost(Url, params);

                MainAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(value);
                            final String result = StringUtil.getStr(json, "result");


                            if (result.equalsIgnoreCase("Y")) {
                                // Stored both in memory and in preferences, so a connection
                                // restored in onCreate can still be reported as closed.
                                currentConnectIdx = StringUtil.getStr(json, "connect_idx");
                                PrefsharedManager.setString(act, "vpn_server_last_connectidx", currentConnectIdx, null);
                                ParameterManager.getInstance().addParameter("app_user_payment_flag", true);
                                serverConnect();
                            } else if (result.equals("N")) {
                                Toast.makeText(act, StringUtil.getStr(json, "message"), Toast.LENGTH_SHORT).show();
                                ParameterManager.getInstance().addParameter("app_user_payment_flag", false);

                                if (StringUtil.getStr(json, "ErrCODE") != null) {
                                    switch (StringUtil.getStr(json, "ErrCODE")) {
                                        case "SERVER04" :
                                            Intent payment = new Intent(act, PaymentAct.class);
                                            startActivity(payment);
                                            break;
                                    }
                                }
                            } else if (result.equalsIgnoreCase("Z")) {
                                //token error

                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();
                                App.reLoginProcess(act);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON still connects when the last known payment
                            // flag is true. currentConnectIdx then keeps its earlier value, and
                            // that value is what doVpnDisconnect would later send.
                            if (ParameterManager.getInstance().getParameter("app_user_payment_flag") != null && (boolean)(ParameterManager.getInstance().getParameter("app_user_payment_flag"))) {
                                serverConnect();
                            }
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        t.start();
    }

    /**
     * Reports the end of session connectIdx. A "Y" reply clears the stored index in memory and
     * preferences; any other reply, or text that does not parse, leaves it set.
     */
    private void doVpnDisconnect(final String connectIdx) {

        String Url = App.getApiDomain() + "setMobileVPNdeConnect";
        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                params.put("connect_idx", connectIdx);
                final String value = conn.sendPost(Url, params);

                MainAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;

                        try {
                            json = new JSONObject(value);
                            final String result = StringUtil.getStr(json, "result");
                            if (result.equalsIgnoreCase("Y")) {
                                //success
                                currentConnectIdx = null;
                                PrefsharedManager.setString(act, "vpn_server_last_connectidx", currentConnectIdx, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        t.start();
    }

    //user data 업데이트
    public void doUserDataUpdate(final String traffic) {
        // Reports traffic in kilobytes against App.PAYMENT_IDX. A parsable reply moves the
        // "member_connectdata" baseline to the current total, so the ticker's next report carries
        // only the traffic since this one: with a baseline of 10,240,000 bytes and a total of
        // 12,288,000, it sends "2000" and then counts from about 12,288,000. An "N" reply shows
        // the message and disconnects.
        String Url = App.getApiDomain() + "setTrafficUpdate";
        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                params.put("traffic", traffic);
                params.put("last_pay_idx", App.PAYMENT_IDX);
                final String value = conn.sendPost(Url, params);

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = null;

                        try {
                            json = new JSONObject(value);
                            final String result = StringUtil.getStr(json, "result");



                            // The baseline moves before the result is checked, so it also moves on
                            // an "N" reply.
                            PrefsharedManager.setLong(act, "member_connectdata", App.totalUseData(), null);


                            if (result.equalsIgnoreCase("N")) {
                                //데이터 사용량 차단
                                Toast.makeText(act, StringUtil.getStr(json, "message"), Toast.LENGTH_SHORT).show();
                                serverDisconnect();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        t.start();
    }

    /**
     * Switches the protocol when the status is disconnected or isFirst is set. All four entries
     * are deselected, and index 0 to 3 selects IKEV, WG, STEALTH or SSR, sets the airplane style
     * and currentVPNType, and saves the type. An index outside 0 to 3 leaves every entry
     * deselected and the type unchanged but still saves it. With a connection present, a toast
     * refuses the change.
     */
    private void mainMenuSetter(int index, boolean isFirst) {
        if(App.vpnStatus.equals("vpn_status_disconnect") || isFirst) {
            binding.mainMenu01.setSelected(false);
            binding.mainMenu02.setSelected(false);
            binding.mainMenu03.setSelected(false);
            binding.mainMenu04.setSelected(false);
            switch (index) {
                case 0 :
                    binding.mainMenu01.setSelected(true);
                    binding.testImage.airplaneSetter("IKEV");
                    currentVPNType = "IKEV";
                    break;
                case 1 :
                    binding.mainMenu02.setSelected(true);
                    binding.testImage.airplaneSetter("WG");
                    currentVPNType = "WG";
                    break;
                case 2 :
                    binding.mainMenu03.setSelected(true);
                    binding.testImage.airplaneSetter("STEALTH");
                    currentVPNType = "STEALTH";
                    break;
                case 3 :
                    binding.mainMenu04.setSelected(true);
                    binding.testImage.airplaneSetter("SSR");
                    currentVPNType = "SSR";
                    break;
            }

            PrefsharedManager.setString(act, "vpn_server_last_servertype", currentVPNType, null);
        } else {
            Toast.makeText(act, getResources().getString(R.string.toast_type_notchange), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the given page of the four-page first-run guide inside mainGuideLayout. A tap on pages
     * 0 to 2 calls guideView with the next index, and a tap on page 3 empties the layout. Each
     * call replaces the previous page and fades the layout in again.
     */
    private void guideView(int index) {
        // A clickable layout consumes taps, so the controls under the guide cannot be used until
        // the last page clears the flag.
        binding.mainGuideLayout.setClickable(true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tempView = null;
        binding.mainGuideLayout.removeAllViews();


        switch (index) {
            case 0:
                // With attachToRoot false, the given parent only supplies layout parameters;
                // addView below is what attaches the page.
                tempView = inflater.inflate(R.layout.guide_01, findViewById(R.id.guide_frame01), false);
                tempView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideView(1);
                    }
                });
                break;
            case 1:
                tempView = inflater.inflate(R.layout.guide_02, findViewById(R.id.guide_frame02), false);

                TextView text01 = tempView.findViewById(R.id.guide_02_text01);
                TextView text02 = tempView.findViewById(R.id.guide_02_text02);
                App.textSizeSetter(text01, 0.7f, 0, 0);
                App.textSizeSetter(text02, 0.7f, 0, 0);

                tempView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideView(2);
                    }
                });
                break;
            case 2:
                tempView = inflater.inflate(R.layout.guide_03, findViewById(R.id.guide_frame03), false);

                tempView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideView(3);
                    }
                });
                break;
            case 3:
                tempView = inflater.inflate(R.layout.guide_04, findViewById(R.id.guide_frame04), false);
                tempView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Removing the page and clearing clickable hands touches back to the main
                        // screen.
                        binding.mainGuideLayout.removeAllViews();
                        binding.mainGuideLayout.setClickable(false);
                    }
                });
                break;
        }
        binding.mainGuideLayout.addView(tempView);

        Animation tempAnimation = AnimationUtils.loadAnimation(act, R.anim.fade_in);
        binding.mainGuideLayout.startAnimation(tempAnimation);

    }

    /**
     * Builds a fresh strongSwan profile for the server and starts it through
     * VpnProfileControlActivity. When "server_auto_change" is on, it first starts a one-second
     * watchdog. The first tick runs at once and makes ikev2Count 1, so the count reaches 16 and
     * the switch fires about 15 seconds later, unless setVPNStatus has cancelled the timer on a
     * connected status.
     */
    private void ikev2Connect(ServerListData.ServerlistEntity currentSelectServer) {
        if(PrefsharedManager.getBoolean(act, "server_auto_change", false, null)) {
            ikev2Count = 0;
            ikev2Timer = new Timer();
            ikev2TT = new TimerTask() {
                @Override
                public void run() {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ikev2Count++;
                            if(ikev2Count > 15) {
                                // The fallback switches to STEALTH with isFirst true, because the
                                // status is still connecting and a normal switch would be refused;
                                // it then asks strongSwan to disconnect.
                                mainMenuSetter(2, true);
                                Intent startIntent = new Intent(act, VpnProfileControlActivity.class);
                                startIntent.setAction("org.strongswan.android.action.DISCONNECT");
                                startActivity(startIntent);

                                // After 2000 ms a random STEALTH server from any country is chosen
                                // and goes through doVpnConnect, so the STEALTH branch of
                                // serverConnect takes over. With no cached STEALTH servers,
                                // nothing more happens.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>> serverLists = PrefsharedManager.getVpnServer(act, "STEALTH");

                                        if(serverLists != null && serverLists.size() > 0) {

                                            List<ArrayList<ServerListData.ServerlistEntity>> temp = new ArrayList<>(serverLists.values());

                                            int arrayindex = new Random().nextInt(temp.size());

                                            int index = new Random().nextInt(temp.get(arrayindex).size());

                                            MainAct.this.currentSelectServer = temp.get(arrayindex).get(index);

                                            PrefsharedManager.setVpnServerInfo(act, "vpn_server_last_connect", MainAct.this.currentSelectServer);

                                            serverListTabSetter();

                                            //server api connect
                                            doVpnConnect(MainAct.this.currentSelectServer.getServerIdx());
                                        }
                                    }
                                }, 2000);


                                // The counter and both timer objects are reset in the same tick
                                // that fired the switch, so the switch fires only once per timer.
                                Toast.makeText(act, getResources().getString(R.string.toast_vpn_fail_chage_connect), Toast.LENGTH_SHORT).show();
                                ikev2Count = 0;
                                ikev2TT.cancel();
                                ikev2Timer.cancel();
                            }
                        }
                    });
                }
            };

            // The first tick runs at once and then every 1000 ms on the Timer's own thread; each
            // tick posts its work to the main thread.
            ikev2Timer.schedule(ikev2TT, 0, 1000);
        }

        VpnProfile profile = new VpnProfile();



        // A new random UUID is made on every call, so each connect builds a profile with a new id,
        // which then goes into the start intent.
        profile.setUUID(UUID.randomUUID());

        profile.setSidx(currentSelectServer.getServerIdx());



        String serverName = currentSelectServer.getServerName();
        String serverDomain = currentSelectServer.getServerDomain();
        // The server name labels the profile, or the domain when the name is null; the gateway is
        // always the domain.
        profile.setName((serverName == null ? serverDomain : serverName));
        profile.setGateway(serverDomain);
        profile.setVpnType(VpnType.IKEV2_EAP);
        profile.setUsername(getDeviceId(act));
        profile.setPassword("IKEV2_PASSWORD_PLACEHOLDER");
        profile.setCertificateAlias(null);
        profile.setRemoteId(null);
        profile.setLocalId(null);
        profile.setMTU(1280);
        // A missing or empty port leaves the port null; "4500" becomes 4500.
        profile.setPort(currentSelectServer.getServerPort() == null || currentSelectServer.getServerPort().length() <= 0 ? null : Integer.valueOf(currentSelectServer.getServerPort()));
        profile.setNATKeepAlive(15);
        profile.setFlags(0);

        profile.setIncludedSubnets(null);
        profile.setExcludedSubnets(null);
        profile.setSplitTunneling(null);
        profile.setIkeProposal(null);
        profile.setEspProposal(null);


        // The DNS server saved under "app_dns", or the bundled default string when none was saved;
        // openvpnConnect, ssrConnect and wgConnect read the same key.
        profile.setDnsServers(PrefsharedManager.getString(act, "app_dns", getResources().getString(R.string.base_dns_server),null));



        // "0" tunnels every app (it excludes an empty set), "1" tunnels only the saved apps, and
        // "2" tunnels all apps except them; any other value leaves the profile's app handling
        // unset.
        String tunnelStatus = PrefsharedManager.getString(act, "tunnel_status", "0", null);
        // A "tunnel_app" that was never saved reads as an empty list, never null.
        TreeSet<String> uses = new TreeSet<>(PrefsharedManager.getStringArray(act, "tunnel_app", null, null));

        if(tunnelStatus.equalsIgnoreCase("0")) {
            profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
            profile.setSelectedApps(new TreeSet<String>());
        } else if(tunnelStatus.equalsIgnoreCase("1")) {
            profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
            profile.setSelectedApps(uses);
        } else if(tunnelStatus.equalsIgnoreCase("2")) {
            profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
            profile.setSelectedApps(uses);
        }

        // The profile's id and the profile itself both travel in the START_PROFILE intent.
        Intent connectIntent = new Intent(this, VpnProfileControlActivity.class);
        connectIntent.setAction("org.strongswan.android.action.START_PROFILE");
        connectIntent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.getUUID().toString());
        connectIntent.putExtra("PROFILE_INFO", profile);
        startActivity(connectIntent);
    }

    /**
     * Starts OpenVPN for the server through OpenVpnApi.startVpn. It passes the server key as the
     * connection data, the device id as the username, a fixed "KR" argument, the saved apps, the
     * server name and the DNS server.
     */
    private void openvpnConnect(final ServerListData.ServerlistEntity currentSelectServer) {

        boolean isSelected = false;
        String remote = currentSelectServer.getServerKey();

        HashSet<String> uses = new HashSet<>();

        String tunnelStatus = PrefsharedManager.getString(act, "tunnel_status", "0", null);

        // A "tunnel_app" that was never saved reads as an empty list, never null.
        if(!tunnelStatus.equals("0")) {
            int a = 0;
            ArrayList<String> temp = PrefsharedManager.getStringArray(act, "tunnel_app", null, null);

            while (a < temp.size()) {
                uses.add(temp.get(a));
                a++;
            }

            // Status "1" and status "2" both fill uses and set isSelected to true, so OpenVpnApi
            // gets the same arguments for either; only "0" sends an empty set with isSelected
            // false.
            isSelected = true;
        }

        try {
            OpenVpnApi.startVpn(act, remote, "KR", getDeviceId(act), "OPENVPN_PASSWORD_PLACEHOLDER", uses, currentSelectServer.getServerName(),PrefsharedManager.getString(act, "app_dns", getResources().getString(R.string.base_dns_server),null), isSelected);
        } catch (RemoteException e) {
            // A RemoteException is only logged, and App.vpnStatus stays at connecting.
            e.printStackTrace();
        }
    }

    /**
     * Saves a new ShadowsocksR profile for the server. Then it either asks for VPN permission or,
     * when permission is already held, posts a direct onActivityResult call with RESULT_OK; both
     * paths end in serviceLoad.
     */
    private void ssrConnect(final ServerListData.ServerlistEntity currentSelectServer) {
        // A new DBHelper and ProfileManager are made on each call, and createProfile below writes
        // through them.
        ProfileManager profileManager = new ProfileManager(new DBHelper(this));

        Profile profile = new Profile();

        profile.setName(currentSelectServer.getServerName());
        profile.setHost(currentSelectServer.getServerIp());
        // Integer.valueOf parses the port string, so "8388" becomes 8388.
        profile.setRemotePort(Integer.valueOf(currentSelectServer.getServerPort()));
        profile.setPassword("SSR_PASSWORD_PLACEHOLDER");
        profile.setProtocol("origin");
        profile.setObfs("plain");
        profile.setMethod("aes-256-cfb");
        profile.setUrl_group("Default Group");
        profile.setDns(PrefsharedManager.getString(act, "app_dns", getResources().getString(R.string.base_dns_server),null));

        profile.setProxyApps(false);
        profile.setBypass(false);


        System.out.println("check data : " + profile.toString());

        String tunnelStatus = PrefsharedManager.getString(act, "tunnel_status", "0", null);
        ArrayList<String> uses = PrefsharedManager.getStringArray(act, "tunnel_app", null, null);

        // "0" sends no app list. "2" turns on per-app proxy in bypass mode, with the saved
        // packages joined by newlines, so ["a.b", "c.d"] gives "a.b\nc.d\n" with a trailing
        // newline. "1" and any other value keep proxyApps false from above and leave the list
        // unset.
        if(tunnelStatus.equalsIgnoreCase("0")) {
            profile.setIndividual("");
            profile.setProxyApps(false);
        } else if(tunnelStatus.equalsIgnoreCase("2")) {
            profile.setProxyApps(true);
            profile.setBypass(true);

            String packageList = "";

            int a = 0;
            while(a < uses.size()) {
                packageList += (uses.get(a) + "\n");
                a++;
            }
            profile.setIndividual(packageList);
        }


        profileManager.createProfile(profile);

        // mServiceBoundContext serves as the Context here, so onResume must have created it before
        // any connect.
        Intent intent = VpnService.prepare(mServiceBoundContext);

        if (intent != null) {
            startActivityForResult(intent, REQUEST_SSR_CONNECT);
        } else {
                // Posting delays the call until the current click handling has returned, and it
                // reuses the same onActivityResult branch as a granted permission.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        onActivityResult(REQUEST_SSR_CONNECT, Activity.RESULT_OK, null);
                    }

                });
        }
    }






    /**
     * Continues flows that went to another screen. Permission results resume the matching connect,
     * and a refusal leaves App.vpnStatus at connecting, so the next connect tap runs
     * serverDisconnect. A chosen server is saved and connected at once, and a logout result clears
     * the token and saved login, finishes, and opens LoginAct.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SSR_CONNECT:
                if (resultCode == RESULT_OK) {
                    serviceLoad();
                }
                break;
            case REQUEST_OPEN_PERMISSION:
                if (resultCode == RESULT_OK) {
                    openvpnConnect(currentSelectServer);
                }
                break;
            case REQUEST_WG_CONNECT:
                if (resultCode == RESULT_OK) {
                    PrefsharedManager.setBoolean(act, "wg_vpn_status_data", true, null);
                    wgConnect(currentSelectServer);
                }
                break;
            case REQUEST_SERVERLIST:
                // A server pick starts doVpnConnect right away with the server returned under
                // "select_server", without going through the connect button.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    currentSelectServer = (ServerListData.ServerlistEntity) data.getSerializableExtra("select_server");

                    PrefsharedManager.setVpnServerInfo(act, "vpn_server_last_connect", currentSelectServer);

                    serverListTabSetter();

                    //server api connect
                    doVpnConnect(currentSelectServer.getServerIdx());
                }
                break;
            case REQUEST_MYINFO_LOGOUT:
                if (resultCode == RESULT_OK) {
                    PrefsharedManager.setString(act, "api_token", null, null);

                    PrefsharedManager.setString(act, "login_id", null, null);
                    PrefsharedManager.setString(act, "login_pw", null, null);

                    finish();
                    Intent login = new Intent(act, LoginAct.class);
                    startActivity(login);
                }
                break;
            // Request code 0 gets the same handling as REQUEST_SSR_CONNECT.
            case 0:
                if (resultCode == RESULT_OK) {
                    serviceLoad();
                }
                break;
            default:
                break;
        }
    }



    /**
     * Shows either the empty select tab or the selected-server tab with flag, name and IP. A name
     * longer than 10 characters moves the IP to the secondary line: "Seoul Premium 1" (15
     * characters) uses the sub view, while "Tokyo 1" (7) uses the main one.
     */
    private void serverListTabSetter() {
        binding.mainServerlistSelectTab.setVisibility(View.GONE);
        binding.mainServerlistSelectedTab.setVisibility(View.GONE);

        if(currentSelectServer != null) {
            binding.mainServerlistSelectedTab.setVisibility(View.VISIBLE);

            binding.mainServerlistSelectedImage.setBackground(getDrawable(App.countryCodeToImage(currentSelectServer.getCountryCode())));

            binding.mainServerlistSelectedCountry.setText(currentSelectServer.getServerName());
            if(currentSelectServer.getServerName().length() > 10) {
                binding.mainServerlistSelectedIp.setVisibility(View.GONE);
                binding.mainServerlistSelectedIpSub.setVisibility(View.VISIBLE);
                binding.mainServerlistSelectedIpSub.setText("IP " + currentSelectServer.getServerIp());
            } else {
                binding.mainServerlistSelectedIp.setVisibility(View.VISIBLE);
                binding.mainServerlistSelectedIpSub.setVisibility(View.GONE);
                binding.mainServerlistSelectedIp.setText("IP " + currentSelectServer.getServerIp());
            }
        } else {
            binding.mainServerlistSelectTab.setVisibility(View.VISIBLE);
        }
    }

    public final void serviceLoad() {
        try {
            // Tells the bound ShadowsocksR service to run ProfileManager.CURRENT_PROFILE_ID. This
            // needs the binding created in onResume, and a RemoteException is only logged.
            mServiceBoundContext.getBgService().use(ProfileManager.CURRENT_PROFILE_ID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the WireGuard backend service and sends the member IP, public key and server index to
     * setConnectWireguard. On a "Y" reply it builds a one-peer config named "TerraVPN" and brings
     * it up. The flag "wg_vpn_status_data" is read after the reply, and serverDisconnect clears
     * it, so a disconnect during the request ends in a failure toast instead of a tunnel.
     */
    private void wgConnect(final ServerListData.ServerlistEntity connectServer) {

        act.startService(new Intent(act, GoBackend.VpnService.class));

        String Url = App.getApiDomain() + "setConnectWireguard";
        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                params.put("ip", PrefsharedManager.getString(act, "member_ip", null, null));
                params.put("key", PrefsharedManager.getString(act, "member_pubkey", null, null));
                params.put("serveridx", connectServer.getServerIdx());
                final String value = conn.sendPost(Url, params);

                // Read on the worker thread after sendPost has returned, before anything is posted
                // to the main thread.
                if(PrefsharedManager.getBoolean(act, "wg_vpn_status_data", false, null)) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = null;
                            try {
                                json = new JSONObject(value);
                                final String result = StringUtil.getStr(json, "result");
                                if (result.equalsIgnoreCase("Y")) {

                                    ObservableSortedKeyedArrayList<String, ObservableTunnel> tempList = App.application.getTunnelManager().getTunnelMap();

                                    // When a "TerraVPN" entry exists, the entry at index 0 of the
                                    // tunnel list is removed before the new config is added.
                                    if(tempList != null && tempList.size() > 0 && tempList.get("TerraVPN") != null) {
                                        App.application.getTunnelManager().getTunnelMap().remove(0);
                                    }

                                    // excludes is first filled with the saved apps for any status
                                    // other than "0".
                                    HashSet<String> excludes = new HashSet<>();
                                    String tunnelStatus = PrefsharedManager.getString(act, "tunnel_status", "0", null);
                                    if (!tunnelStatus.equals("0")) {
                                        int a = 0;
                                        ArrayList<String> temp = PrefsharedManager.getStringArray(act, "tunnel_app", null, null);

                                        while (a < temp.size()) {
                                            excludes.add(temp.get(a));
                                            a++;
                                        }
                                    }


                                    HashSet<String> includes = new HashSet<>();
                                    HashSet<String> nothings = new HashSet<>();

                                    // Settles the two sets. "0" and any unknown value tunnel
                                    // everything, "1" moves the saved apps into includes, and "2"
                                    // keeps them as excludes. With status "1" and saved apps [x],
                                    // includes is {x} and excludes is empty.
                                    if (tunnelStatus.equalsIgnoreCase("0")) {
                                        excludes = nothings;
                                    } else if (tunnelStatus.equalsIgnoreCase("1")) {
                                        includes = excludes;
                                        excludes = nothings;
                                    } else if (!tunnelStatus.equalsIgnoreCase("2")) {
                                        excludes = nothings;
                                    }

                                    Interface iface = null;
                                    Peer peer = null;

                                    Config config;
                                    try {
                                        iface = new Interface.Builder()// VPN 인터페이스 정보
                                                .addAddress(InetNetwork.parse(PrefsharedManager.getString(act, "member_ip", null, null) + "/32"))// 클라이언트 Internal IP in network CIDR format
                                                .addDnsServer(InetAddress.getByName(PrefsharedManager.getString(act, "app_dns", getResources().getString(R.string.base_dns_server), null)))
                                                .parsePrivateKey(PrefsharedManager.getString(act, "member_prikey", null, null))// 클라이언트 PrivateKey
                                                .excludeApplications(excludes)// 터널링 면제 어플리케이션
                                                .includeApplications(includes)// 터널링 적용 어플리케이션
                                                .build();

                                        //피어 = 접속 요청 장치(서버)
                                        peer = new Peer.Builder().addAllowedIp(InetNetwork.parse("0.0.0.0/0"))// 모든 IPv4 트래픽을 터널로 전송
                                                .setEndpoint(InetEndpoint.parse(connectServer.getServerIp() + ":" + connectServer.getServerPort()))// 연결 서버 IP
                                                .setPublicKey(Key.fromBase64(connectServer.getPublickey()))// 연결 서버 public key
                                                .build();
                                    } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                    } catch (BadConfigException e) {
                                        e.printStackTrace();
                                    } catch (KeyFormatException e) {
                                        e.printStackTrace();
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Without a readable key or address there is no tunnel to
                                    // build, so the screen goes back to disconnected.
                                    if (iface == null || peer == null) {
                                        App.vpnStatus = "vpn_status_disconnect";
                                        setVPNStatus();
                                        return;
                                    }


                                    config = new Config.Builder()
                                            .setInterface(iface)
                                            .addPeer(peer)
                                            .build();

                                    System.out.println("check build file : " + config.toString());

                                    // The tunnel is added in state DOWN, and the callback is
                                    // attached before setState UP below, so the change to UP
                                    // reaches the callback.
                                    App.application.getTunnelManager().addToList("TerraVPN", config, Tunnel.State.DOWN);

                                    // Each property change reads the tunnel again by name. UP
                                    // marks the status connected and DOWN marks it disconnected;
                                    // other states change nothing.
                                    tempList.get("TerraVPN").addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                                        @Override
                                        public void onPropertyChanged(Observable sender, int propertyId) {

                                            System.out.println("check chage data : " + propertyId + " / " + sender.toString());
                                            ObservableSortedKeyedArrayList<String, ObservableTunnel>  tunnelTemp = App.application.getTunnelManager().getTunnelMap();

                                            if(tunnelTemp != null && tunnelTemp.size() > 0 && tunnelTemp.get("TerraVPN") != null) {
                                                if(tunnelTemp.get("TerraVPN").getState() == Tunnel.State.UP) {
                                                    App.vpnStatus = "vpn_status_connected";
                                                    setVPNStatus();
                                                } else if(tunnelTemp.get("TerraVPN").getState() == Tunnel.State.DOWN) {
                                                    App.vpnStatus = "vpn_status_disconnect";
                                                    setVPNStatus();
                                                }
                                            }
                                        }
                                    });

                                    try {
                                        System.out.println("check result data : " + tempList.get("TerraVPN").getConfig().toWgQuickString());
                                        // Any failure while bringing the tunnel up returns the
                                        // screen to disconnected.
                                        App.application.getBackend().setState(tempList.get("TerraVPN"), Tunnel.State.UP, tempList.get("TerraVPN").getConfig());
                                    }  catch (Exception e) {
                                            App.vpnStatus = "vpn_status_disconnect";
                                            setVPNStatus();
                                            e.printStackTrace();
                                    }


                                } else if (result.equalsIgnoreCase("N")) {
                                    // An "N" reply returns the screen to disconnected; other
                                    // results leave it at connecting.
                                    App.vpnStatus = "vpn_status_disconnect";
                                    setVPNStatus();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Shown when the flag was cleared, or never set, by the time the reply
                    // arrived.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(act, getResources().getString(R.string.toast_vpn_fail_wg_connect), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Fetches the chat links on a worker thread and stores them in paymentMethodData on a "Y"
     * reply; "N" shows the server message and "Z" starts re-login.
     */
    private void doPaymentMethod() {

        Gson mGson = new GsonBuilder().setPrettyPrinting().create();

        String Url = App.getApiDomain() + "getMobileChatinfo";

        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());

                final String value = conn.sendPost(Url, params);

                MainAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = null;
                        try {
                            json = new JSONObject(value);
                            final String result = StringUtil.getStr(json, "result");
                            if (result.equalsIgnoreCase("Y")) {

                                paymentMethodData = mGson.fromJson(json.toString(), PaymentMethodData.class);


                            } else if (result.equals("N")) {
                                Toast.makeText(act, StringUtil.getStr(json, "message"), Toast.LENGTH_SHORT).show();
                            } else if (result.equalsIgnoreCase("Z")) {
                                //token error

                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();
                                App.reLoginProcess(act);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        t.start();
    }


    /**
     * Draws App.vpnStatus onto the connect button and also starts or stops the timing state; a
     * status string outside the three cases changes nothing.
     */
    private void setVPNStatus() {
        switch (App.vpnStatus) {
            case "vpn_status_disconnect" :
                binding.mainConnecttabImage.setBackground(getResources().getDrawable(R.drawable.btn_off));
                binding.mainConnecttabStatus.setText(getResources().getString(R.string.main_disconnect_text));

                binding.mainConnecttabBtn.clearAnimation();

                // Zeroing both values also stops a running ticker, because it cancels itself on
                // its next tick when either value is 0.
                PrefsharedManager.setLong(act, "member_connecttime", 0L, null);
                PrefsharedManager.setLong(act, "member_connectdata", 0L, null);

                binding.mainConnecttabTime.setText("00 : 00");

                // The selected-server tab is hidden even though currentSelectServer keeps its
                // value; serverListTabSetter shows the tab again.
                binding.mainServerlistSelectedTab.setVisibility(View.GONE);
                binding.mainServerlistSelectTab.setVisibility(View.VISIBLE);
                break;
            case "vpn_status_connecting" :
                binding.mainConnecttabImage.setBackground(getResources().getDrawable(R.drawable.btn_on));
                binding.mainConnecttabStatus.setText(getResources().getString(R.string.main_connecting_text));
                // A new blink animation is loaded on each call; the other two states remove it
                // with clearAnimation.
                blinkAnim = AnimationUtils.loadAnimation(act, R.anim.blink);

                binding.mainConnecttabBtn.startAnimation(blinkAnim);
                break;
            case "vpn_status_connected" : {
                    // Reaching connected stops the IKEv2 fallback, so it cannot switch protocols
                    // on a working link.
                    if(ikev2TT != null) {
                        ikev2TT.cancel();
                    }
                    if(ikev2Timer != null) {
                        ikev2Timer.cancel();
                    }

                    // The connect time and traffic baseline are taken from this moment, and the
                    // ticker restarts from them.
                    PrefsharedManager.setLong(act, "member_connecttime", System.currentTimeMillis(), null);
                    PrefsharedManager.setLong(act, "member_connectdata", App.totalUseData(), null);

                    connectedTimerSetter();

                    binding.mainConnecttabImage.setBackground(getResources().getDrawable(R.drawable.btn_on));
                    binding.mainConnecttabStatus.setText(getResources().getString(R.string.main_connected_text));

                    binding.mainConnecttabBtn.clearAnimation();
                }

                break;
        }
    }

    /**
     * Runs a once-a-second ticker that draws the elapsed connection time and reports traffic
     * through doUserDataUpdate at set times. The previous static timer and task are cancelled
     * first, so a repeated call does not leave two tickers running.
     */
    public void connectedTimerSetter() {
        if (timer != null) {
            timer.cancel();
        }

        if (timerTask != null) {
            timerTask.cancel();
        }

        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick moves to the main thread before it reads preferences and touches
                // views.
                MainAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // If App.totalUseData() was 0 when the connection began, the baseline is 0
                        // and the ticker stops on its first tick. It also stops once this screen is
                        // destroyed.
                        if (!isDestroyed() && PrefsharedManager.getLong(act, "member_connecttime", 0L, null) != 0 && PrefsharedManager.getLong(act, "member_connectdata", 0L, null) != 0) {
                            //계산
                            int sec = (int) ((System.currentTimeMillis() - PrefsharedManager.getLong(act, "member_connecttime", 0L, null)) / 1000);
                            // usedData is the number of bytes since the last baseline, which
                            // doUserDataUpdate moves forward after each report.
                            Long startData = PrefsharedManager.getLong(act, "member_connectdata", 0L, null);
                            Long usedData = App.totalUseData() - startData;

                            System.out.println("check user data : " + String.format("%.1f", usedData / 1024.0) + "KB");

                            // 3725 seconds give 62 minutes and 1 hour, then 2 minutes and 5
                            // seconds after the remainders, shown as "01 : 02 : 05"; 125 seconds
                            // show "02 : 05" with no hour field.
                            int minute = sec / 60;
                            int hour = minute / 60;

                            minute = minute % 60;

                            sec = sec % 60;

                            String hourStr = (hour < 10 ? "0" + hour : "" + hour);
                            String minuteStr = (minute < 10 ? "0" + minute : "" + minute);
                            String secStr = (sec < 10 ? "0" + sec : "" + sec);

                            if (hour > 0) {
                                binding.mainConnecttabTime.setText(hourStr + " : " + minuteStr + " : " + secStr);
                            } else {
                                binding.mainConnecttabTime.setText(minuteStr + " : " + secStr);
                            }

                            if (Integer.valueOf(minuteStr) % 30 == 0 && Integer.valueOf(secStr) % 20 == 0) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            Process process = Runtime.getRuntime().exec("/system/bin/ping -c 3 www.naver.com");
                                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                            String line = bufferedReader.readLine();
                                            while (line != null) {
                                                if (line.length() > 0 && line.contains("avg")) {
                                                    break;
                                                }
                                                line = bufferedReader.readLine();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            // minuteStr holds the minutes within the hour, so a report goes out in
                            // the second after each multiple of five minutes: at 00:01, 05:01,
                            // 10:01 and also 1:00:01. Traffic is sent in whole kilobytes, so
                            // 2,048,000 bytes become "2000".
                            if (Integer.valueOf(minuteStr) % 5 == 0 && Integer.valueOf(secStr) == 1) {
                                doUserDataUpdate(String.valueOf((int) (usedData / 1024)));
                            }
                        } else {
                            // cancel() here resolves to the enclosing TimerTask, so this task
                            // stops; the static Timer stays until connectedTimerSetter cancels it.
                            cancel();
                        }
                    }
                });
            }
        };

        // The first tick runs at once and then every 1000 ms on the Timer thread.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * The IKEv2 fallback timer is stopped so it cannot switch protocol on a finished activity. The
     * receivers and the SSR service binding are released, so a closed screen gets no more states.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(ikev2TT != null) {
            ikev2TT.cancel();
        }
        if(ikev2Timer != null) {
            ikev2Timer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(openVPNReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ikev2Receiver);
        if(mServiceBoundContext != null) {
            mServiceBoundContext.detachService();
        }
    }

    /**
     * Asks the API when the server list of serverType last changed. It calls doServerList when no
     * local time is stored for that type, when the reply has no "server_updatetime", or when
     * App.getServerRefresh returns true for the stored and server times. A reply that is not JSON
     * fetches nothing.
     */
    private void doServerRefreshCheck(final String serverType) {


        String Url = App.getApiDomain() + "getMobileServerUpdateTime";

        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                params.put("type", serverType);

                final String value = conn.sendPost(Url, params);

                MainAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = null;
                        try {
                            json = new JSONObject(value);
                            if(json.has("server_updatetime")) {
                                String serverTime = StringUtil.getStr(json, "server_updatetime");


                                // The stored time is kept per type under "vpn_server_local_time"
                                // followed by the type, for example "vpn_server_local_timeWG".
                                if(PrefsharedManager.getString(act, "vpn_server_local_time" + serverType, null, null) != null) {
                                    if (App.getServerRefresh(PrefsharedManager.getString(act, "vpn_server_local_time" + serverType, null, null), serverTime)) {
                                        doServerList(serverType);
                                    }
                                } else {
                                    doServerList(serverType);
                                }
                            } else {
                                doServerList(serverType);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Downloads the server list for a type and caches it under that type as a map from country
     * code to servers, which onClick and the IKEv2 fallback read back through
     * PrefsharedManager.getVpnServer.
     */
    private void doServerList(final String type) {

        Gson mGson = new GsonBuilder().setPrettyPrinting().create();

        String Url = App.getApiDomain() + "getVpnServerlist";

        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());
                params.put("server_type", type);

                final String value = conn.sendPost(Url, params);

                MainAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = null;
                        try {
                            json = new JSONObject(value);
                            final String result = StringUtil.getStr(json, "result");
                            if (result.equalsIgnoreCase("Y")) {

                                ServerListData list = mGson.fromJson(json.toString(), ServerListData.class);

                                LinkedHashMap<String, ArrayList<ServerListData.ServerlistEntity>> mapList = new LinkedHashMap<>();

                                for(int a = 0; a < list.getServerlist().size(); a++) {
                                    String countryCode = list.getServerlist().get(a).getCountryCode();


                                    // Only servers whose useIs and aos_use_is both equal "Y" are
                                    // kept, and the comparison is case-sensitive.
                                    if(list.getServerlist().get(a).getUseIs().equals("Y") && list.getServerlist().get(a).getAos_use_is().equals("Y")) {
                                        // Countries keep the order in which they first appear,
                                        // because the map is a LinkedHashMap, and each stored
                                        // group has at least one server.
                                        if (mapList.containsKey(countryCode)) {
                                            //value get
                                            ArrayList<ServerListData.ServerlistEntity> tempList = mapList.get(countryCode);
                                            tempList.add(list.getServerlist().get(a));
                                            mapList.put(countryCode, tempList);
                                        } else {
                                            ArrayList<ServerListData.ServerlistEntity> tempList = new ArrayList<>();

                                            tempList.add(list.getServerlist().get(a));

                                            mapList.put(countryCode, tempList);
                                        }
                                    }
                                }

                                // Each country's list is reversed after grouping, so servers [KR
                                // a, JP b, KR c] become {KR: [c, a], JP: [b]}.
                                Iterator<String> keys = mapList.keySet().iterator();
                                while (keys.hasNext()) {
                                    Collections.reverse(mapList.get(keys.next()));
                                }


                                // Stored under this type only; a reply other than "Y" leaves the
                                // existing cache as it was.
                                PrefsharedManager.setVpnServer(act, type, mapList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Counts the notices for which dateVerification holds against the saved "alarm_check_time" and
     * shows that count as a badge, hiding the badge at 0. It runs on every resume.
     */
    private void doNoticeList() {

        Gson mGson = new GsonBuilder().setPrettyPrinting().create();

        String Url = App.getApiDomain() + "getMobileNoticList";

        HttpUrlConnection conn = new HttpUrlConnection();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<>();
                params.put("LANG", App.getCountryCode());

                final String value = conn.sendPost(Url, params);

                MainAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = null;
                        try {
                            json = new JSONObject(value);
                            final String result = StringUtil.getStr(json, "result");
                            if (result.equalsIgnoreCase("Y")) {
                                NoticeListData list = mGson.fromJson(json.toString(), NoticeListData.class);

                                // Before any time has been saved, "0000-00-00 00:00:00" is passed
                                // as the reference time.
                                String currentDate = PrefsharedManager.getString(act, "alarm_check_time", "0000-00-00 00:00:00",null);

                                int count = 0;

                                if(list.getData().size() > 0) {
                                    for(int a = 0; a < list.getData().size(); a++) {
                                        if(dateVerification(currentDate, list.getData().get(a).getRegdate())) {
                                            count++;
                                        }
                                    }
                                }



                                if(count > 0) {
                                    binding.mainAlarmCount.setVisibility(View.VISIBLE);
                                    binding.mainAlarmCount.setText("" + count);
                                } else {
                                    binding.mainAlarmCount.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        t.start();
    }

    @NonNull
    @Override
    public Loader<Pair<List<SelectedApplicationEntry>, List<String>>> onCreateLoader(int id, @Nullable Bundle args) {
        // Only loader id 0 is started, from onCreate; the selection passed in is the same set
        // object that mSelection refers to.
        return new InstalledPackagesLoader(this.getApplicationContext(), mSelection);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Pair<List<SelectedApplicationEntry>, List<String>>> loader, Pair<List<SelectedApplicationEntry>, List<String>> data) {
        // Only the app entries are published, under "app_package_list"; the missing-names half of
        // the pair is dropped.
        ParameterManager.getInstance().addParameter("app_package_list", data.first);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Pair<List<SelectedApplicationEntry>, List<String>>> loader) {
        // A reset removes the published list, so readers of "app_package_list" no longer find one.
        ParameterManager.getInstance().erase("app_package_list");
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the first press shows a toast and a second
        // press within 2000 ms finishes: presses at 10,000 and 11,500 ms exit, while presses at
        // 10,000 and 12,500 ms just show the toast again.
        if(binding.mainDrawerLayout.isDrawerOpen(Gravity.END)) {
            binding.mainDrawerLayout.closeDrawers();
        } else {
            if(System.currentTimeMillis() > backPressedTime + 2000) {
                backPressedTime = System.currentTimeMillis();
                Toast.makeText(act, getResources().getString(R.string.toast_app_close), Toast.LENGTH_SHORT).show();
                return;
            }
            if(System.currentTimeMillis() <= backPressedTime +2000) {
                finish();
            }
        }
    }
}
