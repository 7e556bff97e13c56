package com.pellalio.vcs.bean;

/**
 * 日志接口的返回：data 中带访问 token 与其有效时长(秒)
 */
public class ResponseWrapBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String token;
        private int refresh;

        public String getToken() {
            return token;
        }

        /**
         * Seconds until the token must be fetched again.
         */
        public int getRefresh() {
            return refresh;
        }
    }
}
