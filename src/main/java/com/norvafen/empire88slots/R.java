package com.norvafen.empire88slots;

/** Central registry of all resource IDs in the application */
public final class R {
  private R() {}
  /**
   * Resource holder class for color items that contains the integer id of
   * the item.
   */
  public static final class color {
    private color() {}
    /**
     * Resource id of the color named 'ic_launcher_background'.
     */
    public static int ic_launcher_background = 2131034201;
  }
  /**
   * Resource holder class for drawable items that contains the integer id of
   * the item.
   */
  public static final class drawable {
    private drawable() {}
    /**
     * Resource id of the drawable named 'bg_splashscreen'.
     */
    public static int bg_splashscreen = 2131165266;
    /**
     * Resource id of the drawable named 'ic_launcher_background'.
     */
    public static int ic_launcher_background = 2131165325;
    /**
     * Resource id of the drawable named 'ic_onesignal_large_icon_default'.
     */
    public static int ic_onesignal_large_icon_default = 2131165326;
    /**
     * Resource id of the drawable named 'ic_stat_onesignal_default'.
     */
    public static int ic_stat_onesignal_default = 2131165327;
  }
  /**
   * Resource holder class for layout items that contains the integer id of
   * the item.
   */
  public static final class layout {
    private layout() {}
    /**
     * Resource id of the layout named 'main'.
     */
    public static int main = 2131427367;
  }
  /**
   * Resource holder class for mipmap items that contains the integer id of
   * the item.
   */
  public static final class mipmap {
    private mipmap() {}
    /**
     * Resource id of the mipmap named 'ic_launcher'.
     */
    public static int ic_launcher = 2131492864;
    /**
     * Resource id of the mipmap named 'ic_launcher_foreground'.
     */
    public static int ic_launcher_foreground = 2131492865;
    /**
     * Resource id of the mipmap named 'ic_launcher_round'.
     */
    public static int ic_launcher_round = 2131492866;
  }
  /**
   * Resource holder class for string items that contains the integer id of
   * the item.
   */
  public static final class string {
    private string() {}
    /**
     * Resource id of the string named 'app_name'.
     */
    public static int app_name = 2131623965;
    /**
     * Resource id of the string named 'channel_description'.
     */
    public static int channel_description = 2131623973;
    /**
     * Resource id of the string named 'channel_name'.
     */
    public static int channel_name = 2131623974;
    /**
     * Resource id of the string named 'com_crashlytics_android_build_id'.
     */
    public static int com_crashlytics_android_build_id = 2131623975;
    /**
     * Resource id of the string named 'default_web_client_id'.
     */
    public static int default_web_client_id = 2131624018;
    /**
     * Resource id of the string named 'facebook_app_id'.
     */
    public static int facebook_app_id = 2131624019;
    /**
     * Resource id of the string named 'facebook_client_token'.
     */
    public static int facebook_client_token = 2131624020;
    /**
     * Resource id of the string named 'firebase_database_url'.
     */
    public static int firebase_database_url = 2131624025;
    /**
     * Resource id of the string named 'gcm_defaultSenderId'.
     */
    public static int gcm_defaultSenderId = 2131624026;
    /**
     * Resource id of the string named 'google_api_key'.
     */
    public static int google_api_key = 2131624027;
    /**
     * Resource id of the string named 'google_app_id'.
     */
    public static int google_app_id = 2131624028;
    /**
     * Resource id of the string named 'google_crash_reporting_api_key'.
     */
    public static int google_crash_reporting_api_key = 2131624029;
    /**
     * Resource id of the string named 'google_storage_bucket'.
     */
    public static int google_storage_bucket = 2131624030;
    /**
     * Resource id of the string named 'project_id'.
     */
    public static int project_id = 2131624046;
  }
  /**
   * Resource holder class for style items that contains the integer id of
   * the item.
   */
  public static final class style {
    private style() {}
    /**
     * Resource id of the style named 'MainActivityTheme'.
     */
    public static int MainActivityTheme = 2131689637;
  }
  /**
   * Resource holder class for xml items that contains the integer id of
   * the item.
   */
  public static final class xml {
    private xml() {}
    /**
     * Resource id of the xml named 'ga_ad_services_config'.
     */
    public static int ga_ad_services_config = 2131820546;
  }
}
