/*
 * Read-only holder for the payment history answer; each entry keeps its item name, price, pay type
 * and date as strings.
 */
package kr.co.lanretra.terravpn.server.data;

import java.util.List;

/** Answer of getMyPaymentlist: the member's payments, newest first. */
public class PaymentHistoryData {

    private List<DataEntity> data;

    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        private String idx;
        private String itemName;
        /**
         * Price is text, so formatting it or adding prices up needs parsing first; idx has no
         * getter and cannot be read here.
         */
        private String price;
        private String payType;
        private String regdate;

        public String getItemName() { return itemName; }

        public String getPrice() { return price; }

        public String getPayType() { return payType; }

        public String getRegdate() { return regdate; }
    }
}
