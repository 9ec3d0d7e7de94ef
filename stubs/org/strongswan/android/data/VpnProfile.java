// Stand-in for the IKEv2 engine's VPN profile. Not the real library.
package org.strongswan.android.data;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/** The settings of one IKEv2 connection, passed to the engine as a Serializable extra. */
public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE,
        SELECTED_APPS_EXCLUDE,
        SELECTED_APPS_ONLY
    }

    private UUID uuid;
    private String sidx, name, gateway, username, password, certificateAlias, remoteId, localId;
    private String includedSubnets, excludedSubnets, ikeProposal, espProposal, dnsServers;
    private VpnType vpnType;
    private Integer mtu, port, natKeepAlive, flags, splitTunneling;
    private SelectedAppsHandling selectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;
    private TreeSet<String> selectedApps = new TreeSet<>();

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public void setSidx(String sidx) { this.sidx = sidx; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGateway() { return gateway; }
    public void setGateway(String gateway) { this.gateway = gateway; }
    public void setVpnType(VpnType vpnType) { this.vpnType = vpnType; }
    public void setUsername(String username) { this.username = username; }
    public void setPassword(String password) { this.password = password; }
    public void setCertificateAlias(String alias) { this.certificateAlias = alias; }
    public void setRemoteId(String remoteId) { this.remoteId = remoteId; }
    public void setLocalId(String localId) { this.localId = localId; }
    public void setMTU(Integer mtu) { this.mtu = mtu; }
    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }
    public void setNATKeepAlive(Integer natKeepAlive) { this.natKeepAlive = natKeepAlive; }
    public void setFlags(Integer flags) { this.flags = flags; }
    public void setIncludedSubnets(String subnets) { this.includedSubnets = subnets; }
    public void setExcludedSubnets(String subnets) { this.excludedSubnets = subnets; }
    public void setSplitTunneling(Integer splitTunneling) { this.splitTunneling = splitTunneling; }
    public void setIkeProposal(String proposal) { this.ikeProposal = proposal; }
    public void setEspProposal(String proposal) { this.espProposal = proposal; }
    public String getDnsServers() { return dnsServers; }
    public void setDnsServers(String dnsServers) { this.dnsServers = dnsServers; }
    public SelectedAppsHandling getSelectedAppsHandling() { return selectedAppsHandling; }
    public void setSelectedAppsHandling(SelectedAppsHandling handling) { this.selectedAppsHandling = handling; }
    public SortedSet<String> getSelectedApps() { return selectedApps; }
    public void setSelectedApps(SortedSet<String> apps) { this.selectedApps = apps == null ? new TreeSet<String>() : new TreeSet<>(apps); }
}
