/*
 * Read-only holder for the device list answer; its fields are filled from outside and read only
 * through getters, and every value is kept as a string.
 */
package kr.co.lanretra.terravpn.server.data;

import java.util.List;

/** Answer of getMobileDeviceList: the member's registered devices. */
public class DeviceListData {

    /**
     * Nothing in this class assigns it, so it stays null unless the answer mapping sets it; check
     * for null before iterating.
     */
    private List<DataEntity> data;

    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String idx;
        private String agent;
        private String conn;
        private String regdate;

        public String getIdx() { return idx; }

        public String getAgent() { return agent; }

        public String getConn() { return conn; }

        public String getRegdate() { return regdate; }
    }
}
