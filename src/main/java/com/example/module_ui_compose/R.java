package com.example.module_ui_compose;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int indicatorBgResId = 0x7f0302b1;

    public static int indicatorHeight = 0x7f0302b5;

    public static int indicatorWidth = 0x7f0302b9;

    public static int innerLeftMargin = 0x7f0302bb;

    public static int innerRightMargin = 0x7f0302bc;

    public static int mTextBgDefResId = 0x7f0303cf;

    public static int mTextBgSelectResId = 0x7f0303d0;

    public static int mTextColorDef = 0x7f0303d1;

    public static int mTextColorSelect = 0x7f0303d2;

    public static int preview = 0x7f0304c0;

    public static int textSize = 0x7f030681;

    public static int textSizeSel = 0x7f030682;

    public static int viewHeight = 0x7f030706;

    public static int viewWidth = 0x7f03070c;
  }

  public static final class drawable {
    private drawable() {}

    public static int module_ic_coil_error = 0x7f0701b9;

    public static int module_ic_coil_placeholder = 0x7f0701ba;
  }

  public static final class id {
    private id() {}

    public static int bannerContainer = 0x7f08008b;

    public static int informationFlowContainer = 0x7f080189;

    public static int layout_top = 0x7f080421;

    public static int left = 0x7f080422;

    public static int noPreview = 0x7f0804a0;

    public static int openLeft = 0x7f0804b8;

    public static int openRight = 0x7f0804b9;

    public static int right = 0x7f08051d;

    public static int title = 0x7f0805c4;

    public static int web = 0x7f080665;
  }

  public static final class layout {
    private layout() {}

    public static int activity_top = 0x7f0b002e;

    public static int activity_web = 0x7f0b002f;

    public static int banner_ad_layout = 0x7f0b0035;

    public static int info_ad_layout = 0x7f0b005c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int icon_fh_white = 0x7f0e002d;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] ImgTabLayout = { 0x7f0302b1, 0x7f0302b5, 0x7f0302b9, 0x7f0302bb, 0x7f0302bc, 0x7f0303cf, 0x7f0303d0, 0x7f0303d1, 0x7f0303d2, 0x7f030681, 0x7f030682, 0x7f030706, 0x7f03070c };

    public static int ImgTabLayout_indicatorBgResId = 0;

    public static int ImgTabLayout_indicatorHeight = 1;

    public static int ImgTabLayout_indicatorWidth = 2;

    public static int ImgTabLayout_innerLeftMargin = 3;

    public static int ImgTabLayout_innerRightMargin = 4;

    public static int ImgTabLayout_mTextBgDefResId = 5;

    public static int ImgTabLayout_mTextBgSelectResId = 6;

    public static int ImgTabLayout_mTextColorDef = 7;

    public static int ImgTabLayout_mTextColorSelect = 8;

    public static int ImgTabLayout_textSize = 9;

    public static int ImgTabLayout_textSizeSel = 10;

    public static int ImgTabLayout_viewHeight = 11;

    public static int ImgTabLayout_viewWidth = 12;

    public static int[] SwipeItemLayout = { 0x7f0304c0 };

    public static int SwipeItemLayout_preview = 0;
  }
}
