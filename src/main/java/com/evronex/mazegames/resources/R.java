package com.evronex.mazegames.resources;

public final class R {

    public static final class xml {

        public static final int provider_paths = 0x7f040000;
        public xml() {
        }
    }

    public static final class integer {

        public static final int google_play_services_version = 0x7f0b0001;
        public integer() {
        }
    }

    public static final class drawable {

        public static final int notification_large = 0x7f02000a;
        public static final int notification_small = 0x7f02000b;
        
        public drawable() { 
        }
    }

    public R() {
    }
}
