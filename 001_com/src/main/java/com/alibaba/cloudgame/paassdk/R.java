package com.alibaba.cloudgame.paassdk;

public final class R { 
    private R() { 
    }
    public static final class layout { 
        private layout() { 
        }
        public static final int agileplugin_activity_dynamic_proxy=2131165186;
        public static final int agileplugin_activity_proxy=2131165187;
    }

    public static final class id { 
        private id() { 
        }
        public static final int hint=2131099660;
        public static final int parent=2131099667;
    }

    public static final class string { 
        private string() { 
        }
        public static final int agile_plugin_host_resource=2131296264;
        public static final int app_name=2131296265;
    }

}
