package com.jalrerio.lottery;

public final class R {
    private R() {}

    public static final class anim {
        
        public static int slide_in_left = 0x7f010020;
        
        
        public static int slide_in_right = 0x7f010021;
        
        
        public static int slide_out_left = 0x7f010022;
        
        
        public static int slide_out_right = 0x7f010023;

        private anim() {}
    }
    public static final class color {
        
        public static int blue = 0x7f050021;
		
		
		public static int cdv_splashscreen_background = 0x7f050034;
        
		
		public static int hint_color = 0x7f050073;
        
        
        public static int success_color = 0x7f0500f1;
        
        
        public static int warning_color = 0x7f0500fe;

        private color() {}
    }
    public static final class drawable {
        
        public static int android_robot = 0x7f070055;
        
        
        public static int ic_action_next_item = 0x7f07008f;
        
        
        public static int ic_action_previous_item = 0x7f070090;
        
        
        public static int ic_action_remove = 0x7f070091;
		
		
		public static int ic_cdv_splashscreen = 0x7f070099;
        
		
		public static int ic_fingerprint_error = 0x7f07009b;
        
        
        public static int ic_fingerprint_success = 0x7f07009c;
        
        
        public static int ic_fp_40px = 0x7f07009d;

        private drawable() {}
    }
    public static final class id {
        
        public static int buttonPanel = 0x7f08007b;
        
        
        public static int cancel_button = 0x7f080089;
        
        
        public static int fingerprint_auth_dialog_title = 0x7f080100;
        
        
        public static int fingerprint_container = 0x7f080101;
        
        
        public static int fingerprint_description = 0x7f080102;
        
        
        public static int fingerprint_icon = 0x7f080103;
        
        
        public static int fingerprint_status = 0x7f080104;
		
		
		public static int second_dialog_button = 0x7f08020c;
		
        
		public static int spacer = 0x7f080226;
        
        
        public static int statusPanel = 0x7f08023c;

        private id() {}
    }
    public static final class layout {
        
        public static int fingerprint_dialog_container = 0x7f0b002f;
        
        
        public static int fingerprint_dialog_content = 0x7f0b0030;

        private layout() {}
    }
    public static final class mipmap {
        
        public static int ic_launcher = 0x7f0c0000;

        private mipmap() {}
    }
    public static final class string {
        
        public static int activity_name = 0x7f0f001b;
        
        
        public static int app_name = 0x7f0f001d;
        
        
        public static int cancel = 0x7f0f0034;
        
        
        public static int default_web_client_id = 0x7f0f004e;
		
		
		public static int fingerprint_auth_dialog_title = 0x7f0f005d;
        
		
		public static int fingerprint_description = 0x7f0f005e;
        
        
        public static int fingerprint_hint = 0x7f0f005f;
        
        
        public static int fingerprint_not_recognized = 0x7f0f0060;
        
        
        public static int fingerprint_success = 0x7f0f0061;
        
        
        public static int fingerprint_too_many_attempts = 0x7f0f0062;
		
		
		public static int gcm_defaultSenderId = 0x7f0f0064;
		
        
		public static int google_api_key = 0x7f0f0065;
        
		
		public static int google_app_id = 0x7f0f0066;
        
        
		public static int google_crash_reporting_api_key = 0x7f0f0067;
        
        
        public static int google_storage_bucket = 0x7f0f0068;
        
        
        public static int launcher_name = 0x7f0f0070;
        
        
        public static int new_fingerprint_enrolled_description = 0x7f0f00a5;
        
        
        public static int ok = 0x7f0f00a9;
		
		
		public static int project_id = 0x7f0f00b0;
		
		
		public static int secure_lock_screen_required = 0x7f0f00b5;
		
		
		public static int use_backup = 0x7f0f00bc;

        private string() {}
    }
    public static final class style {
        
        public static int AppTheme = 0x7f100008;
		
		
		public static int CustomGalleroSdkUITheme = 0x7f1000ee;
		
        
		public static int Theme_App_SplashScreen = 0x7f1001b5;

        private style() {}
    }
    public static final class xml {
        
        public static int camera_provider_paths = 0x7f120000;
        
        
        public static int cdv_core_file_provider_paths = 0x7f120001;
        
        
        public static int config = 0x7f120002;
        
        
        public static int emailcomposer_provider_paths = 0x7f120003;
        
        
        public static int network_security_config = 0x7f120005;
        
        
        public static int opener_paths = 0x7f120006;

        private xml() {}
    }
}
