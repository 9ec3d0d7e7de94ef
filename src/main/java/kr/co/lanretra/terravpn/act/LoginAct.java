/*
 * Runs the sign-in screen. It wires the click handlers, asks for READ_PHONE_STATE before starting
 * Pushy listening, and logs in automatically when an id and password were saved earlier. A login
 * posts to setMobileLogin on a worker thread and then branches on the UI thread to one of four
 * places: the device list, device registration, WireGuard key submission, or MainAct.
 * doFirstDeviceRegister and doWgSubmit are chained the same way, posting off the UI thread and
 * reacting on it. A separate button tears down whichever VPN type was last used. The pushToken
 * field is shared: the registration threads write it and the request builders read it.
 */
package kr.co.lanretra.terravpn.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.wireguard.android.Application;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.android.databinding.ObservableSortedKeyedArrayList;
import com.wireguard.android.model.ObservableTunnel;
import com.wireguard.crypto.KeyPair;

import de.blinkt.openvpn.core.OpenVPNThread;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.lanretra.terravpn.App;
import kr.co.lanretra.terravpn.R;
import kr.co.lanretra.terravpn.aidl.IShadowsocksServiceCallback;
import kr.co.lanretra.terravpn.databinding.ActivityLoginBinding;
import kr.co.lanretra.terravpn.server.HttpUrlConnection;
import kr.co.lanretra.terravpn.server.data.LoginData;
import kr.co.lanretra.terravpn.shadowsocksr.ServiceBoundContext;
import kr.co.lanretra.terravpn.util.PrefsharedManager;
import kr.co.lanretra.terravpn.util.StringUtil;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.util.exceptions.PushyException;

import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.ui.VpnProfileControlActivity;

/**
 * Clicks on all five views registered in setLayout arrive in the single onClick override below,
 * which dispatches on the view id.
 */
public class LoginAct extends BaseAct{
    ActivityLoginBinding binding;
    Activity act;
    /**
     * True while the password is shown as plain text; onClick switches the transformation first
     * and then flips this flag.
     */
    boolean eyeFlag = false;

    /**
     * Holds the elapsedRealtime of the last accepted login tap. Starting at 0 lets the first tap
     * through unless the device booted less than two seconds ago.
     */
    private Long mLastClickTime = 0L;
    /**
     * Request code for DeviceListAct; onActivityResult matches it to retry the login.
     */
    static final int REQUEST_DEVICE_MANAGE = 1445;
    /**
     * Push token from Pushy.register, written by the threads in onCreate and doLogin. If
     * registration failed it keeps its previous value, possibly null, and that value is still
     * sent.
     */
    String pushToken;

    /**
     * Granting the permission starts Pushy listening. Denying it shows a toast and finishes the
     * activity, so the screen is not usable without the permission.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Pushy.listen(act);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(act, getResources().getString(R.string.toast_login_permission_fail), Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreenStatus();
        act = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        App.textSizeSetter(binding.loginLoginText, 0,1,1);
        App.textSizeSetter(binding.loginFindpwBtn, 0,1,1);
        App.textSizeSetter(binding.loginPassForgetText, 0,1,1);
        App.textSizeSetter(binding.loginJoinText, 0,1,1);
        // Pushy.register blocks, so it runs off the UI thread. A PushyException is only printed
        // and leaves pushToken unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pushToken = Pushy.register(act);
                } catch (PushyException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // setLayout may start an auto-login at once, before the thread above finishes; doLogin
        // registers again on its own thread, so it does not depend on this one.
        setLayout();
    }

    private void setLayout() {
        binding.loginLoginBtn.setOnClickListener(this);
        binding.loginFindpwBtn.setOnClickListener(this);
        binding.loginJoinBtn.setOnClickListener(this);
        binding.loginPwInputEye.setOnClickListener(this);
        binding.loginVpnDisconnect.setOnClickListener(this);
        // When the permission is still missing, TedPermission asks for it and listening starts
        // from permissionListener instead of here.
        if (isReqPermission()) {
            TedPermission.with(this)
                    .setPermissionListener(permissionListener)
                    .setPermissions(Manifest.permission.READ_PHONE_STATE)
                    .check();
        } else {
            Pushy.listen(act);
        }
        // Auto-login needs both the saved id and the secret password to be non-null; doLogin
        // writes them only after a "Y" reply.
        String savedPw = PrefsharedManager.getSecretString(act,"login_pw",null);
        if(PrefsharedManager.getString(act,"login_id",null,null) != null && savedPw != null) {
            doLogin(PrefsharedManager.getString(act,"login_id",null,null),savedPw);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_findpw_btn:
                startActivity(new Intent(act, FindPwAct.class));
                break;
            case R.id.login_join_btn:
                startActivity(new Intent(act, AgreeAct.class));
                break;
            case R.id.login_login_btn:
                // The id is checked before the password, so when both are blank only the id toast
                // appears.
                if(binding.loginIdInput.getText() != null && binding.loginIdInput.getText().length() > 0) {
                    if(binding.loginPwInput.getText() != null && binding.loginPwInput.getText().length() > 0) {
                        // Debounce of 2000 ms. For example, a tap at 10,000 is accepted, one at
                        // 11,500 is ignored (1,500 is not over 2000), and one at 12,100 is
                        // accepted (2,100).
                        if (SystemClock.elapsedRealtime() - mLastClickTime > 2000) {
                            mLastClickTime = SystemClock.elapsedRealtime();
                            doLogin(binding.loginIdInput.getText().toString(),binding.loginPwInput.getText().toString());
                        }
                    } else {
                        Toast.makeText(act, getResources().getString(R.string.toast_login_pw_blank), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(act, getResources().getString(R.string.toast_login_id_blank), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_pw_input_eye:
                // When the flag is true the text is visible, so this tap masks it again; when
                // false, HideReturnsTransformationMethod reveals it.
                if(eyeFlag) {
                    binding.loginPwInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    binding.loginPwInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                eyeFlag = !eyeFlag;
                break;
            case R.id.login_vpn_disconnect:
                // Teardown happens only when the system reports a connected VPN network; otherwise
                // the tap does nothing.
                ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mVPN = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);

                if (mVPN != null) {
                    if (mVPN.isConnected()) {
                        App.vpnStatus = "vpn_status_disconnect";
                        // Dispatches on the last server type used, defaulting to "WG". An
                        // unrecognised value skips every teardown branch, but the stats below are
                        // still cleared.
                        switch(PrefsharedManager.getString(act,"vpn_server_last_servertype","WG",null)) {
                            case "WG":
                                // On a worker thread, the WireGuard status flag is cleared, then
                                // the tunnel named "TerraVPN" is looked up and set to DOWN through
                                // the backend with its own config. Any exception is only printed.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObservableSortedKeyedArrayList<String, ObservableTunnel> data = Application.getTunnelManager().getTunnelMap();
                                        PrefsharedManager.setBoolean(act,"wg_vpn_status_data",false,null);
                                        if(data != null && data.size() > 0) {
                                            if(data.get("TerraVPN") != null) {
                                                try {
                                                    App.application.getBackend().setState(data.get("TerraVPN"), Tunnel.State.DOWN, data.get("TerraVPN").getConfig());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }).start();
                                break;
                            case "SSR":
                                // Binds to the ShadowsocksR service with a callback that ignores
                                // state and traffic events. The stop call use(-1) is deferred 1500
                                // ms on the main looper rather than made right after
                                // attachService. detachService runs after it even when a
                                // RemoteException is caught.
                                ServiceBoundContext mServiceBoundContext = new ServiceBoundContext(act);
                                mServiceBoundContext.attachService(new IShadowsocksServiceCallback.Stub() {
                                    @Override
                                    public void stateChanged(int state, String profileName, String msg) throws RemoteException { }
                                    @Override
                                    public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException { }
                                });
                                mServiceBoundContext.registerCallback();
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mServiceBoundContext.getBgService().use(-1);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                        mServiceBoundContext.detachService();
                                    }
                                },1500);
                                break;
                            case "IKEV":
                                // The strongSwan control activity performs the disconnect when
                                // started with its DISCONNECT action.
                                Intent disconnectIntent = new Intent(act, VpnProfileControlActivity.class);
                                disconnectIntent.setAction("org.strongswan.android.action.DISCONNECT");
                                startActivity(disconnectIntent);
                                break;
                            case "STEALTH":
                                OpenVPNThread.stop();
                                break;
                        }
                        // After a connected VPN is found, connect time and data are reset to 0 and
                        // the last-connected server info is cleared, whichever branch ran.
                        PrefsharedManager.setLong(act,"member_connecttime",0,null);
                        PrefsharedManager.setLong(act,"member_connectdata",0,null);
                        PrefsharedManager.setVpnServerInfo(act,"vpn_server_last_connect",null);
                    }
                }
                break;
        }
    }
    /**
     * When DeviceListAct returns RESULT_OK, the login is retried with the stored credentials.
     * doLogin saves those before it opens DeviceListAct, so they are present on this path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_DEVICE_MANAGE :
                if(resultCode == RESULT_OK) {
                    String savedPw = PrefsharedManager.getSecretString(act,"login_pw",null);
                    if(PrefsharedManager.getString(act,"login_id",null,null) != null && savedPw != null) {
                        doLogin(PrefsharedManager.getString(act,"login_id",null,null),savedPw);
                    }
                }
                break;
        }
    }

    /**
     * Posts credentials, device id and push token, then on the UI thread saves the token and
     * credentials and decides where to go next from deviceCheck, deviceCnt and deviceMaxCnt. Only
     * the result "Y" (any case) and "N" (exact) are acted on; any other result does nothing.
     */
    private void doLogin(String id, String pw) {
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "setMobileLogin";
        HttpUrlConnection conn = new HttpUrlConnection();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Registering again just before the request means the token sent is as fresh
                    // as this call can make it; on failure the older value is sent.
                    pushToken = Pushy.register(act);
                } catch (PushyException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("LANG", App.getCountryCode());
                params.put("cate", "AOS");
                params.put("id", id);
                params.put("pass", pw);
                params.put("uniq", getDeviceId(act));
                params.put("fcm",pushToken);
                // sendPost blocks this worker thread; the reply string is handed to the UI thread
                // for parsing.
                final String result = conn.sendPost(Url, params);
                runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        try{
                            // A reply that is not valid JSON only prints the stack trace; the user
                            // sees no message.
                            JSONObject jObject = new JSONObject(result);
                            String strResult = StringUtil.getStr(jObject, "result");
                            if(strResult.equalsIgnoreCase("Y")) {
                                LoginData mLoginData = mGson.fromJson(jObject.toString(),LoginData.class);
                                // The credentials are stored before any device-limit branching, so
                                // the DeviceListAct round trip can log in again with them.
                                PrefsharedManager.setString(act,"api_token",mLoginData.getTokenid(),null);
                                PrefsharedManager.setString(act,"login_id",id,null);
                                PrefsharedManager.setSecretString(act,"login_pw",pw,null);
                                // With deviceCheck "Y" the device list opens only when the count
                                // is strictly over the maximum: count 4 with maximum 3 opens the
                                // list, while 3 with 3 continues.
                                if(mLoginData.getDeviceCheck().equals("Y")) {
                                    System.out.println("check data : " + mLoginData.getDeviceCnt() + " / " + mLoginData.getDeviceMaxCnt());
                                    if(Integer.valueOf(mLoginData.getDeviceCnt()) > Integer.valueOf(mLoginData.getDeviceMaxCnt())) {
                                        Intent mIntent = new Intent(act, DeviceListAct.class);
                                        mIntent.putExtra("totalCount",mLoginData.getDeviceMaxCnt());
                                        mIntent.putExtra("type","login");
                                        startActivityForResult(mIntent,REQUEST_DEVICE_MANAGE);
                                    } else {
                                        // A stored WireGuard private key longer than 10 characters
                                        // is reused together with its ip and public key, and
                                        // MainAct opens. Otherwise a new key pair is submitted
                                        // through doWgSubmit.
                                        if (mLoginData.getWg_privatekey() != null && !mLoginData.getWg_privatekey().equals("") && mLoginData.getWg_privatekey().length() > 10) {
                                            PrefsharedManager.setString(act, "member_ip", mLoginData.getWg_ip(), null);
                                            PrefsharedManager.setString(act, "member_prikey", mLoginData.getWg_privatekey(), null);
                                            PrefsharedManager.setString(act, "member_pubkey", mLoginData.getWg_publickey(), null);
                                            Intent mIntent = new Intent(act, MainAct.class);
                                            startActivity(mIntent);
                                            finish();
                                        } else {
                                            doWgSubmit();
                                        }
                                    }
                                } else {
                                    // A count of "0" registers this device directly. Otherwise the
                                    // limit is checked with >=, so 3 of 3 opens the device list
                                    // here, unlike the deviceCheck branch above.
                                    if(mLoginData.getDeviceCnt().equals("0")) {
                                        doFirstDeviceRegister(mLoginData);
                                    } else {
                                        if(Integer.valueOf(mLoginData.getDeviceCnt()) >= Integer.valueOf(mLoginData.getDeviceMaxCnt())) {
                                            Intent mIntent = new Intent(act, DeviceListAct.class);
                                            mIntent.putExtra("totalCount",mLoginData.getDeviceMaxCnt());
                                            mIntent.putExtra("type","login");
                                            startActivityForResult(mIntent,REQUEST_DEVICE_MANAGE);
                                        } else {
                                            doFirstDeviceRegister(mLoginData);
                                        }
                                    }
                                }
                            } else if(strResult.equals("N")) {
                                // On "N" the server's message is shown as is.
                                Toast.makeText(act, StringUtil.getStr(jObject, "message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Generates a fresh WireGuard key pair and posts both Base64 keys. On "Y" it stores the ip and
     * keys from the reply's data object, not the local pair, and opens MainAct.
     */
    public void doWgSubmit() {
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "setMobileWG";
        HttpUrlConnection conn = new HttpUrlConnection();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                KeyPair mKeyPair = new KeyPair();
                String prikey = mKeyPair.getPrivateKey().toBase64();
                String pubkey = mKeyPair.getPublicKey().toBase64();
                params.put("LANG", App.getCountryCode());
                params.put("publickey", pubkey);
                params.put("privatekey", prikey);
                final String result = conn.sendPost(Url, params);
                // Posting through act reaches the same activity as runOnUiThread, since act is set
                // to this in onCreate.
                act.runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String strResult = StringUtil.getStr(jObject, "result");
                            if (strResult.equalsIgnoreCase("Y")) {
                                JSONObject jObjectData = jObject.getJSONObject("data");
                                PrefsharedManager.setString(act, "member_ip", StringUtil.getStr(jObjectData, "ip"), null);
                                PrefsharedManager.setString(act, "member_prikey", StringUtil.getStr(jObjectData, "privatekey"), null);
                                PrefsharedManager.setString(act, "member_pubkey", StringUtil.getStr(jObjectData, "publickey"), null);
                                Intent intent = new Intent(act, MainAct.class);
                                startActivity(intent);
                                finish();
                            } else if (strResult.equalsIgnoreCase("N")) {
                                // The error code SERVER19 makes this method run again, which
                                // generates another key pair. Any other "N" clears
                                // wireguard_status_check and still opens MainAct.
                                if(StringUtil.getStr(jObject,"ErrCODE").equals("SERVER19")) {
                                    doWgSubmit();
                                } else {
                                    PrefsharedManager.setBoolean(act,"wireguard_status_check",false,null);
                                    Intent intent = new Intent(act, MainAct.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Registers this device, sending the limit and event flag from the login reply plus the push
     * token, platform and Build.MODEL. "Y" moves on to doWgSubmit, "N" shows the server message,
     * and "Z" shows the token-error toast.
     */
    private void doFirstDeviceRegister(LoginData mLoginData) {
        Gson mGson = new GsonBuilder().setPrettyPrinting().create();
        final String Url = App.getApiDomain() + "setMobileDeviceRegi";
        HttpUrlConnection conn = new HttpUrlConnection();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("LANG", App.getCountryCode());
                params.put("device_max_cnt",mLoginData.getDeviceMaxCnt());
                params.put("event_check",mLoginData.getEventCheck());
                params.put("fcm",pushToken);
                params.put("conn","AOS");
                params.put("agent",Build.MODEL);
                final String result = conn.sendPost(Url, params);
                runOnUiThread(new Runnable() {
                    @SuppressLint("NewApi")
                    @Override
                    public void run() {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            String strResult = StringUtil.getStr(jObject, "result");
                            if(strResult.equalsIgnoreCase("Y")) {
                                doWgSubmit();
                            } else if(strResult.equalsIgnoreCase("N")) {
                                Toast.makeText(act, StringUtil.getStr(jObject, "message"), Toast.LENGTH_SHORT).show();
                            } else if(strResult.equalsIgnoreCase("Z")) {
                                Toast.makeText(act, getResources().getString(R.string.toast_token_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true only on API 23 and later when READ_PHONE_STATE is not yet granted. Below API 23
     * permissions are granted at install, so it returns false.
     */
    private boolean isReqPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
