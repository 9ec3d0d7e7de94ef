/*
 * Read-only holder for the member info answer: one data object holding the member id and a list of
 * payment records, each with index, expiry time and count as strings.
 */
package kr.co.lanretra.terravpn.server.data;

import java.util.List;

/** Answer of getMobileMyinfo. lastPaymentInfo is newest first, or null when there is none. */
public class MemberData {

    private DataEntity data;

    public DataEntity getData() { return data; }

    public static class DataEntity {
        private String id;
        /**
         * Check this list for null and for emptiness before reading element 0, the most recent
         * record.
         */
        private List<LastPaymentInfoEntity> lastPaymentInfo;

        public String getId() { return id; }

        public List<LastPaymentInfoEntity> getLastPaymentInfo() { return lastPaymentInfo; }
    }

    public static class LastPaymentInfoEntity {
        private String idx;
        private String expireDatetime;
        private String cnt;

        public String getIdx() { return idx; }

        public String getExpireDatetime() { return expireDatetime; }

        public String getCnt() { return cnt; }
    }
}
