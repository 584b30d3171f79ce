package jp.eldeza.apli.speakimmediatetimer;

public final class R {

    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int white = 0x7f050301;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f07008b;
        public static int ic_launcher_foreground = 0x7f07008c;

        private drawable() {
        }
    }

    public static final class id {
        public static int webview = 0x7f0801e5;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int content_main = 0x7f0b001d;
        public static int main = 0x7f0b0033;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int ato_h = 0x7f0f0000;
        public static int ato_m = 0x7f0f0001;
        public static int sound = 0x7f0f0002;
        public static int v01h = 0x7f0f0003;
        public static int v01m = 0x7f0f0004;
        public static int v01s = 0x7f0f0005;
        public static int v02h = 0x7f0f0006;
        public static int v02m = 0x7f0f0007;
        public static int v02s = 0x7f0f0008;
        public static int v03h = 0x7f0f0009;
        public static int v03m = 0x7f0f000a;
        public static int v03s = 0x7f0f000b;
        public static int v04h = 0x7f0f000c;
        public static int v04m = 0x7f0f000d;
        public static int v04s = 0x7f0f000e;
        public static int v05h = 0x7f0f000f;
        public static int v05m = 0x7f0f0010;
        public static int v05s = 0x7f0f0011;
        public static int v06h = 0x7f0f0012;
        public static int v06m = 0x7f0f0013;
        public static int v07h = 0x7f0f0014;
        public static int v07m = 0x7f0f0015;
        public static int v08h = 0x7f0f0016;
        public static int v08m = 0x7f0f0017;
        public static int v09h = 0x7f0f0018;
        public static int v09m = 0x7f0f0019;
        public static int v10 = 0x7f0f001a;
        public static int v10h = 0x7f0f001b;
        public static int v10m = 0x7f0f001c;
        public static int v10s = 0x7f0f001d;
        public static int v10x = 0x7f0f001e;
        public static int v20 = 0x7f0f001f;
        public static int v20h = 0x7f0f0020;
        public static int v20m = 0x7f0f0021;
        public static int v20s = 0x7f0f0022;
        public static int v20x = 0x7f0f0023;
        public static int v30 = 0x7f0f0024;
        public static int v30h = 0x7f0f0025;
        public static int v30m = 0x7f0f0026;
        public static int v30s = 0x7f0f0027;
        public static int v30x = 0x7f0f0028;
        public static int v40 = 0x7f0f0029;
        public static int v40h = 0x7f0f002a;
        public static int v40m = 0x7f0f002b;
        public static int v40s = 0x7f0f002c;
        public static int v40x = 0x7f0f002d;
        public static int v50 = 0x7f0f002e;
        public static int v50h = 0x7f0f002f;
        public static int v50m = 0x7f0f0030;
        public static int v50s = 0x7f0f0031;
        public static int v50x = 0x7f0f0032;
        public static int v60h = 0x7f0f0033;
        public static int v60x = 0x7f0f0034;
        public static int v70h = 0x7f0f0035;
        public static int v70x = 0x7f0f0036;
        public static int v80h = 0x7f0f0037;
        public static int v80x = 0x7f0f0038;
        public static int v90h = 0x7f0f0039;
        public static int v90x = 0x7f0f003a;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f10001c;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_SpeakImmediateTimer = 0x7f110078;
        public static int Theme_SpeakImmediateTimer = 0x7f110272;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;

        private xml() {
        }
    }
}
