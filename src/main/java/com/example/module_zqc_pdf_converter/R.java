package com.example.module_zqc_pdf_converter;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int module_pdf_ic_dots_24px = 0x7f0701bb;

    public static int module_pdf_ic_draw_24px = 0x7f0701bc;

    public static int module_pdf_ic_remove_24px = 0x7f0701bd;

    public static int module_pdf_outline_share_24 = 0x7f0701be;
  }

  public static final class id {
    private id() {}

    public static int bannerContainer = 0x7f08008b;

    public static int conversion_composeView = 0x7f0800f0;

    public static int mainFragment_composeView = 0x7f080444;

    public static int otherToPdfMain_composeView = 0x7f0804cb;

    public static int pdfToOtherMain_composeView = 0x7f0804d9;
  }

  public static final class layout {
    private layout() {}

    public static int activity_conversion = 0x7f0b001f;

    public static int activity_other_to_pdf_select = 0x7f0b0026;

    public static int activity_pdf_to_other_select = 0x7f0b0027;

    public static int fragment_conversion_record = 0x7f0b0051;

    public static int fragment_main = 0x7f0b0056;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int module_pdf_btn1 = 0x7f0e004b;

    public static int module_pdf_btn2 = 0x7f0e004c;

    public static int module_pdf_btn3 = 0x7f0e004d;

    public static int module_pdf_converter_img1 = 0x7f0e004e;

    public static int module_pdf_ic1 = 0x7f0e004f;

    public static int module_pdf_ic10 = 0x7f0e0050;

    public static int module_pdf_ic2 = 0x7f0e0051;

    public static int module_pdf_ic3 = 0x7f0e0052;

    public static int module_pdf_ic4 = 0x7f0e0053;

    public static int module_pdf_ic5 = 0x7f0e0054;

    public static int module_pdf_ic6 = 0x7f0e0055;

    public static int module_pdf_ic7 = 0x7f0e0056;

    public static int module_pdf_ic8 = 0x7f0e0057;

    public static int module_pdf_ic9 = 0x7f0e0058;

    public static int module_pdf_img1 = 0x7f0e0059;

    public static int module_pdf_img10 = 0x7f0e005a;

    public static int module_pdf_img11 = 0x7f0e005b;

    public static int module_pdf_img12 = 0x7f0e005c;

    public static int module_pdf_img2 = 0x7f0e005d;

    public static int module_pdf_img3 = 0x7f0e005e;

    public static int module_pdf_img4 = 0x7f0e005f;

    public static int module_pdf_img5 = 0x7f0e0060;

    public static int module_pdf_img6 = 0x7f0e0061;

    public static int module_pdf_img7 = 0x7f0e0062;

    public static int module_pdf_img8 = 0x7f0e0063;

    public static int module_pdf_img9 = 0x7f0e0064;
  }

  public static final class string {
    private string() {}

    public static int title_activity_main = 0x7f11019c;

    public static int conversion_server_url = 0x7f11019d;
  }

  public static final class style {
    private style() {}

    public static int Theme_ZqcPDF = 0x7f1202ac;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f140000;

    public static int network_security_config = 0x7f140002;
  }
}
