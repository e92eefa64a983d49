package io.gallero.sdk.camera;

public final class R {
  private R() {}

  public static final class color {
    public static int gallero_sdk_ui_fab_color = 0x7f0502fe;

    private color() {}
  }

  public static final class id {
    public static int error_hint = 0x7f0800d6;

    public static int image_view = 0x7f080115;

    public static int mock_camera_root = 0x7f08014e;

    private id() {}
  }

  public static final class layout {
    public static int gallero_mock_camera_view = 0x7f0b0082;

    private layout() {}
  }
}
