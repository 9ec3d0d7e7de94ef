/*
 * Read-only holder for the VPN server list answer. Each entry holds one server's name, country,
 * address, port, keys and use flags as strings, and entries are Serializable so a single server
 * can be put into an Intent or Bundle.
 */
package kr.co.lanretra.terravpn.server.data;

import java.io.Serializable;
import java.util.List;

/** Answer of getVpnServerlist. */
public class ServerListData {

    private List<ServerlistEntity> serverlist;

    public List<ServerlistEntity> getServerlist() { return serverlist; }

    /**
     * Only the entry is Serializable, not the outer class, so a single server can travel as an
     * extra but the whole list cannot.
     */
    public static class ServerlistEntity implements Serializable {
        private String serverIdx;
        private String serverName;
        private String countryCode;
        private String serverIp;
        private String serverDomain;
        /**
         * The port is text, so parse it before use, e.g. Integer.parseInt("443"); the useIs and
         * aos_use_is flags are strings as well.
         */
        private String serverPort;
        private String serverKey;
        private String publickey;
        private String useIs;
        private String aos_use_is;

        public String getServerIdx() { return serverIdx; }

        public String getServerName() { return serverName; }

        public String getCountryCode() { return countryCode; }

        public String getServerIp() { return serverIp; }

        public String getServerDomain() { return serverDomain; }

        public String getServerPort() { return serverPort; }

        public String getServerKey() { return serverKey; }

        public String getPublickey() { return publickey; }

        public String getUseIs() { return useIs; }

        public String getAos_use_is() { return aos_use_is; }
    }
}
