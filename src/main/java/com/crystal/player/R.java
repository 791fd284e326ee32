package com.crystal.player;

public final class R {

  private R() {
  }
  public static final class array {

    public static int com_google_android_gms_fonts_certs = 2130903040;

    public static int com_google_android_gms_fonts_certs_all = 2130903041;

    private array() {
    }
  }
  public static final class color {

    public static int ic_launcher_background = 2131099744;

    private color() {
    }
  }
  public static final class drawable {

    public static int banner = 2131230841;

    public static int ic_aspect_ratio = 2131230856;

    public static int logo = 2131230875;

    private drawable() {
    }
  }
  public static final class mipmap {

    public static int ic_banner = 2131623936;

    public static int ic_launcher = 2131623937;

    public static int ic_launcher_background = 2131623938;

    public static int ic_launcher_foreground = 2131623939;

    public static int ic_launcher_round = 2131623940;

    private mipmap() {
    }
  }
  public static final class style {

    public static int Theme_CrystalPlayer = 2131821098;

    private style() {
    }
  }
  public static final class xml {

    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;

    public static int file_paths = 2131951618;

    private xml() {
    }
  }
}
