package com.norbeza.android;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int applog = 2131165309;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131820584;

        private string() {
        }
    }
}
