/*
 * Read-only holder for the list of sale items. Each item carries a code, an index, and parallel
 * name and price strings, so showing an item means choosing one name getter and its matching price
 * getter.
 */
package kr.co.lanretra.terravpn.server.data;

import java.util.List;

/** Answer of getMobilePaymentList: the items on sale, with name and price per country. */
public class PaymentListData {

    private List<PaymentData> data;

    public List<PaymentData> getData() { return data; }

    public static class PaymentData {
        private String idx;
        private String code;
        /**
         * Names and prices pair up by suffix: nameCn with priceCn, nameJp with priceJp and nameEn
         * with priceEn; the unsuffixed name is left with priceKr.
         */
        private String name;
        private String nameCn;
        private String nameJp;
        private String nameEn;
        private String priceKr;
        private String priceCn;
        private String priceJp;
        private String priceEn;

        public String getIdx() { return idx; }

        public String getCode() { return code; }

        public String getName() { return name; }

        public String getNameCn() { return nameCn; }

        public String getNameJp() { return nameJp; }

        public String getNameEn() { return nameEn; }

        public String getPriceKr() { return priceKr; }

        public String getPriceCn() { return priceCn; }

        public String getPriceJp() { return priceJp; }

        public String getPriceEn() { return priceEn; }
    }
}
