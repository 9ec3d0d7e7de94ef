/*
 * Read-only holder for the notice list answer; each notice exposes its title, contents and
 * registration date through getters.
 */
package kr.co.lanretra.terravpn.server.data;

import java.util.List;

/** Answer of getMobileNoticList. */
public class NoticeListData {

    private List<DataEntity> data;

    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        /**
         * Has no getter, so it can be filled by the mapping but not read through this class.
         */
        private String idx;
        private String title;
        private String contents;
        private String regdate;

        public String getTitle() { return title; }

        public String getContents() { return contents; }

        public String getRegdate() { return regdate; }
    }
}
