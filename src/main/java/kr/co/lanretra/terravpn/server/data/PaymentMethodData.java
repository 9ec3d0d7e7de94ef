package kr.co.lanretra.terravpn.server.data;

/** Answer of getMobileChatinfo: consulting links and image paths on the API server. */
public class PaymentMethodData {

    private DataEntity data;

    public DataEntity getData() { return data; }

    public static class DataEntity {
        private String kakao;
        private String wechat;
        private String realtimeTalk;
        private String alipay;

        public String getKakao() { return kakao; }

        public String getWechat() { return wechat; }

        public String getRealtimeTalk() { return realtimeTalk; }

        public String getAlipay() { return alipay; }
    }
}
