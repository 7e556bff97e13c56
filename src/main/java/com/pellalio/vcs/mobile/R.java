package com.pellalio.vcs.mobile;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623956;

        private mipmap() {
        }
    }

    public static final class string {
        public static int low_system_level = 2131821305;

        private string() {
        }
    }
}
