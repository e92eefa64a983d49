package io.gallero.sdk.base;

public final class R {
  private R() {}

  // Debian's aapt 1 can only place attrs in type 0x01, so the attr ids read 0x7f01 for 0x7f03.
  public static final class attr {
    public static int drawShadow = 0x7f0101a8;

    public static int finder_view_id = 0x7f010204;

    public static int fixed_height = 0x7f010208;

    public static int fixed_width = 0x7f010209;

    public static int max_height = 0x7f010350;

    public static int max_width = 0x7f010351;

    public static int min_padding = 0x7f01035e;

    public static int overlay_color = 0x7f0103af;

    public static int overlay_stroke_color = 0x7f0103b0;

    public static int polygonAutoSnapStrokeWidth = 0x7f0103d3;

    public static int polygonAutoSnappingProgressStrokeColor = 0x7f0103d4;

    public static int polygonFillColor = 0x7f0103d5;

    public static int polygonFillColorOK = 0x7f0103d6;

    public static int polygonFillDeclinedColor = 0x7f0103d7;

    public static int polygonFillHighlightedColor = 0x7f0103d8;

    public static int polygonRoundedCornersRadius = 0x7f0103d9;

    public static int polygonStrokeColor = 0x7f0103da;

    public static int polygonStrokeColorOK = 0x7f0103db;

    public static int polygonStrokeDeclinedColor = 0x7f0103dc;

    public static int polygonStrokeHighlightedColor = 0x7f0103dd;

    public static int polygonStrokeWidth = 0x7f0103de;

    public static int sbsdk_corner_radius = 0x7f01042c;

    public static int stroke_width = 0x7f010491;

    public static int textColor = 0x7f0104fb;

    public static int textContainerColor = 0x7f0104fe;

    public static int textContainerHighlightedColor = 0x7f0104ff;

    public static int textHighlightedColor = 0x7f010502;

    public static int use_bounce_interpolator = 0x7f01056d;

    private attr() {}
  }

  public static final class color {
    public static int default_finder_overlay_color = 0x7f050031;

    public static int default_finder_overlay_stroke_color = 0x7f050032;

    public static int ui_scanning_manual_tint = 0x7f05030b;

    public static int ui_shutterButtonColor = 0x7f05030c;

    private color() {}
  }

  public static final class dimen {
    public static int default_finder_corner_radius = 0x7f060060;

    public static int default_finder_inner_threshold = 0x7f060061;

    public static int default_finder_outer_threshold = 0x7f060062;

    public static int default_finder_stroke_width = 0x7f060063;

    public static int default_min_finder_padding = 0x7f060064;

    public static int document_thumbnail_size = 0x7f060097;

    public static int edit_polygon_handle_size = 0x7f060098;

    public static int finder_view_margin = 0x7f06009c;

    public static int magnetic_line_treshold = 0x7f06022b;

    public static int magnifier_cross_size = 0x7f06022c;

    public static int magnifier_cross_stroke_width = 0x7f06022d;

    public static int magnifier_margin = 0x7f06022e;

    public static int magnifier_raduis = 0x7f06022f;

    public static int magnifier_stroke_width = 0x7f060230;

    public static int polygon_autosnap_stroke_width = 0x7f06032b;

    public static int polygon_stroke_radius = 0x7f06032c;

    public static int polygon_stroke_width = 0x7f06032d;

    public static int take_picture_size = 0x7f060335;

    public static int touch_focus_polygon_width = 0x7f06033e;

    private dimen() {}
  }

  public static final class id {
    public static int camera_container = 0x7f08007f;

    public static int camera_preview_view = 0x7f080081;

    public static int finder_bottom_placeholder = 0x7f0800e4;

    public static int finder_center_placeholder = 0x7f0800e5;

    public static int finder_description = 0x7f0800e6;

    public static int finder_overlay = 0x7f0800e7;

    public static int finder_override = 0x7f0800e8;

    public static int finder_override_container = 0x7f0800e9;

    public static int finder_top_placeholder = 0x7f0800ea;

    public static int flashView = 0x7f0800f2;

    public static int frozen_preview_overlay_view = 0x7f0800fa;

    private id() {}
  }

  public static final class layout {
    public static int gallero_camerax_view = 0x7f0b0081;

    private layout() {}
  }

  public static final class raw {
    public static int bleep = 0x7f0f0000;

    private raw() {}
  }

  public static final class styleable {
    public static int FadeAnimationView_use_bounce_interpolator = 0;

    public static int FinderOverlayView_fixed_height = 0;

    public static int FinderOverlayView_fixed_width = 1;

    public static int FinderOverlayView_max_height = 2;

    public static int FinderOverlayView_max_width = 3;

    public static int FinderOverlayView_min_padding = 4;

    public static int FinderOverlayView_overlay_color = 5;

    public static int FinderOverlayView_overlay_stroke_color = 6;

    public static int FinderOverlayView_sbsdk_corner_radius = 7;

    public static int FinderOverlayView_stroke_width = 8;

    public static int IGalleroCameraView_finder_view_id = 0;

    public static int PolygonView_drawShadow = 0;

    public static int PolygonView_polygonAutoSnapStrokeWidth = 1;

    public static int PolygonView_polygonAutoSnappingProgressStrokeColor = 2;

    public static int PolygonView_polygonFillColor = 3;

    public static int PolygonView_polygonFillColorOK = 4;

    public static int PolygonView_polygonRoundedCornersRadius = 5;

    public static int PolygonView_polygonStrokeColor = 6;

    public static int PolygonView_polygonStrokeColorOK = 7;

    public static int PolygonView_polygonStrokeWidth = 8;

    public static int[] FadeAnimationView = {
      0x7f01056d
    };

    public static int[] FinderOverlayView = {
      0x7f010208, 0x7f010209, 0x7f010350, 0x7f010351, 0x7f01035e,
      0x7f0103af, 0x7f0103b0, 0x7f01042c, 0x7f010491
    };

    public static int[] IGalleroCameraView = {
      0x7f010204
    };

    public static int[] PolygonView = {
      0x7f0101a8, 0x7f0103d3, 0x7f0103d4, 0x7f0103d5, 0x7f0103d6, 0x7f0103d9, 0x7f0103da, 0x7f0103db, 0x7f0103de
    };

    private styleable() {}
  }
}
