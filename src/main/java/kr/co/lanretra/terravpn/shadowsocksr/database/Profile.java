/*
 * Plain holder for one SSR server profile, mirroring one row of the profile table: each field
 * matches the column of the same name. ProfileManager copies values between the two, and toString
 * prints the connection settings without the password, url_group and individual.
 */
package kr.co.lanretra.terravpn.shadowsocksr.database;

/** An SSR server profile. individual holds the per-app package names, one per line. */
public class Profile {

    private int id;
    /**
     * createProfile overwrites this with CURRENT_PROFILE_ID, whatever it held before.
     */
    private String name;
    private String host;
    private int remotePort;
    private String password;
    private String protocol;
    private String obfs;
    private String method;
    private String url_group;
    private String dns;
    /**
     * Both flags are stored as INTEGER 1 or 0 and read back as true only for 1.
     */
    private boolean proxyApps;
    private boolean bypass;
    /**
     * Starts as "" rather than null, so a new profile saved before setIndividual stores an empty
     * value; a profile read back can still hold null if the column was null.
     */
    private String individual = "";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }

    public int getRemotePort() { return remotePort; }
    public void setRemotePort(int remotePort) { this.remotePort = remotePort; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getProtocol() { return protocol; }
    public void setProtocol(String protocol) { this.protocol = protocol; }

    public String getObfs() { return obfs; }
    public void setObfs(String obfs) { this.obfs = obfs; }

    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }

    public String getUrl_group() { return url_group; }
    public void setUrl_group(String url_group) { this.url_group = url_group; }

    public String getDns() { return dns; }
    public void setDns(String dns) { this.dns = dns; }

    public boolean isProxyApps() { return proxyApps; }
    public void setProxyApps(boolean proxyApps) { this.proxyApps = proxyApps; }

    public boolean isBypass() { return bypass; }
    public void setBypass(boolean bypass) { this.bypass = bypass; }

    public String getIndividual() { return individual; }
    public void setIndividual(String individual) { this.individual = individual; }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + ", host=" + host + ":" + remotePort + ", protocol=" + protocol
                + ", obfs=" + obfs + ", method=" + method + ", dns=" + dns + ", proxyApps=" + proxyApps
                + ", bypass=" + bypass + "}";
    }
}
