package androidx.cardview;

public final class R {

  private R() {
  }

  public static final class attr {
    public static final int cardBackgroundColor = 2130968721;
    public static final int cardCornerRadius = 2130968722;
    public static final int cardElevation = 2130968723;
    public static final int cardMaxElevation = 2130968725;
    public static final int cardPreventCornerOverlap = 2130968726;
    public static final int cardUseCompatPadding = 2130968727;
    public static final int cardViewStyle = 2130968728;
    public static final int contentPadding = 2130968851;
    public static final int contentPaddingBottom = 2130968852;
    public static final int contentPaddingLeft = 2130968854;
    public static final int contentPaddingRight = 2130968855;
    public static final int contentPaddingTop = 2130968857;

    private attr() {
    }
  }

  public static final class color {

    public static final int cardview_dark_background = 2131099689;

    public static final int cardview_light_background = 2131099690;

    public static final int cardview_shadow_end_color = 2131099691;

    public static final int cardview_shadow_start_color = 2131099692;

    private color() {
    }
  }

  public static final class dimen {

    public static final int cardview_compat_inset_shadow = 2131165266;

    public static final int cardview_default_elevation = 2131165267;

    public static final int cardview_default_radius = 2131165268;

    private dimen() {
    }
  }

  public static final class style {

    public static final int Base_CardView = 2131951628;

    public static final int CardView = 2131951887;

    public static final int CardView_Dark = 2131951888;

    public static final int CardView_Light = 2131951889;

    private style() {
    }
  }

  public static final class styleable {
    /**
     * <p>This symbol is the offset where  the {@link androidx.cardview.R.attr#minHeight}
     * attribute's value can be found in the {@link #CardView} array.
     *
     * @attr android:minHeight
     */
    public static final int CardView_android_minHeight = 1;
    /**
     * <p>This symbol is the offset where  the {@link androidx.cardview.R.attr#minWidth}
     * attribute's value can be found in the {@link #CardView} array.
     *
     * @attr android:minWidth
     */
    public static final int CardView_android_minWidth = 0;
    /**
     * <p>This symbol is the offset where {@link attr#cardBackgroundColor}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardBackgroundColor = 2;
    /**
     * <p>This symbol is the offset where {@link attr#cardCornerRadius}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardCornerRadius = 3;
    /**
     * <p>This symbol is the offset where {@link attr#cardElevation}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardElevation = 4;
    /**
     * <p>This symbol is the offset where {@link attr#cardMaxElevation}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardMaxElevation = 5;
    /**
     * <p>This symbol is the offset where {@link attr#cardPreventCornerOverlap}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardPreventCornerOverlap = 6;
    /**
     * <p>This symbol is the offset where {@link attr#cardUseCompatPadding}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_cardUseCompatPadding = 7;
    /**
     * <p>This symbol is the offset where {@link attr#contentPadding}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPadding = 8;
    /**
     * <p>This symbol is the offset where {@link attr#contentPaddingBottom}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPaddingBottom = 9;
    /**
     * <p>This symbol is the offset where {@link attr#contentPaddingLeft}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPaddingLeft = 10;
    /**
     * <p>This symbol is the offset where {@link attr#contentPaddingRight}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPaddingRight = 11;
    /**
     * <p>This symbol is the offset where {@link attr#contentPaddingTop}
     * attribute's value can be found in the {@link #CardView} array.
     */
    public static final int CardView_contentPaddingTop = 12;
    /**
     * Attributes that can be used with a CardView.
     *
     * @see #CardView_android_minWidth
     * @see #CardView_android_minHeight
     * @see #CardView_cardBackgroundColor
     * @see #CardView_cardCornerRadius
     * @see #CardView_cardElevation
     * @see #CardView_cardMaxElevation
     * @see #CardView_cardPreventCornerOverlap
     * @see #CardView_cardUseCompatPadding
     * @see #CardView_contentPadding
     * @see #CardView_contentPaddingBottom
     * @see #CardView_contentPaddingLeft
     * @see #CardView_contentPaddingRight
     * @see #CardView_contentPaddingTop
     */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f040091, 0x7f040092,
      0x7f040093, 0x7f040095, 0x7f040096, 0x7f040097,
      0x7f040113, 0x7f040114, 0x7f040116, 0x7f040117,
      0x7f040119
    };

    private styleable() {
    }
  }
}
