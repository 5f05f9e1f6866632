package com.calroto.stripecardentry;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int american_express_curved = 2131230818;
        public static final int cvv_amex = 2131230911;
        public static final int cvv_mc = 2131230912;
        public static final int cvv_visa = 2131230913;
        public static final int generic_bank = 2131231781;
        public static final int ic_launcher = 2131231859;
        public static final int maestro_curved = 2131231901;
        public static final int mastercard_curved = 2131231902;
        public static final int visa_curved = 2131232058;
        public static final int visa_electron_curved = 2131232059;

        private drawable() {
        }
    }

    public static final class styleable {
        public static final int StripeCardEntry_android_textColor = 1;
        public static final int StripeCardEntry_android_textColorHint = 2;
        public static final int StripeCardEntry_android_textSize = 0;
        public static final int[] StripeCardEntry = {16842901, 16842904, 16842906};

        private styleable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755062;

        private string() {
        }
    }

    public static final class style {
        public static final int StripeCardEntry = 2131820819;

        private style() {
        }
    }
}
