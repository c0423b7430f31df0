package br.com.velvovex.player;

/** Application resource identifiers. */
public final class R {
  private R() {}

  public static final class color {
    public static int brand_dark = 0x7f060021;
    public static int brand_green = 0x7f060022;
    public static int brand_orange = 0x7f060023;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f0800ae;
    public static int ic_launcher_foreground = 0x7f0800af;
    public static int logo_full = 0x7f0800b0;
    public static int logo_tela_flow = 0x7f0800b1;

    private drawable() {}
  }

  public static final class font {
    public static int anton_regular = 0x7f090000;
    public static int bebas_neue_regular = 0x7f090001;
    public static int poppins_bold = 0x7f090002;
    public static int poppins_regular = 0x7f090003;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001e;

    private string() {}
  }

  public static final class style {
    public static int Theme_VelvoVexPlayer = 0x7f110131;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f130000;

    private xml() {}
  }
}
