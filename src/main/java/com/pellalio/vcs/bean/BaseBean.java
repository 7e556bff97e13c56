package com.pellalio.vcs.bean;

import java.io.Serializable;

/**
 * 网络返回的基类。日志接口以 ret.code == 0 表示成功，SDP 接口以 code == 200 表示成功
 */
public class BaseBean implements Serializable {
    private Ret ret;
    private int code;
    private String message;

    /**
     * Never null, so callers can read ret.code of a reply that has no ret object (code -1).
     */
    public Ret getRet() {
        if (ret == null) {
            ret = new Ret();
            ret.code = -1;
        }
        return ret;
    }

    public void setRet(Ret ret) {
        this.ret = ret;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class Ret implements Serializable {
        private int code;
        private String cn;
        private String en;

        public int getCode() {
            return code;
        }

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }
    }
}
