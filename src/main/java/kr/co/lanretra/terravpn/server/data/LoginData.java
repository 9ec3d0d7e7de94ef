/*
 * Read-only holder for the login answer: the token, device-limit figures, an event flag, and
 * WireGuard address and key strings, all read through getters.
 */
package kr.co.lanretra.terravpn.server.data;

/** Answer of setMobileLogin. */
public class LoginData {

    private String tokenid;
    private String deviceCheck;
    /**
     * Counts arrive as strings, so comparing deviceCnt with deviceMaxCnt means parsing first, e.g.
     * "3" and "5" become 3 < 5.
     */
    private String deviceCnt;
    private String deviceMaxCnt;
    private String eventCheck;
    private String wg_ip;
    private String wg_privatekey;
    private String wg_publickey;

    public String getTokenid() { return tokenid; }

    public String getDeviceCheck() { return deviceCheck; }

    public String getDeviceCnt() { return deviceCnt; }

    public String getDeviceMaxCnt() { return deviceMaxCnt; }

    public String getEventCheck() { return eventCheck; }

    public String getWg_ip() { return wg_ip; }

    public String getWg_privatekey() { return wg_privatekey; }

    public String getWg_publickey() { return wg_publickey; }
}
