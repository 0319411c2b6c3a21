package cn.renrevan.customwheel;

public final class R {
    public static final class dimen {
        public static final int sep_line_width = 0x7f08037e;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02002a;
        public static final int wheel_bg = 0x7f0201da;
        public static final int wheel_val = 0x7f0201db;
    }
    public static final class color {
        public static final int sep_line_color = 0x7f07002e;
    }
    public static final class string {
        public static final int app_name = 0x7f0b000a;
    }
}
