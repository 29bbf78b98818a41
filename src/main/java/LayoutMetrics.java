/**
 * Layout rectangles derived from the current screen size.
 * Each rectangle is kept as left, top, width and height, and packed into a long
 * as left:top:width:height with 16 bits each.
 */
public final class LayoutMetrics {

  /**
   * Each rectangle takes five fields: left, top, width, height and the packed long. computeLayout
   * writes all five together, and swapLayouts exchanges all five with a partner group, so after
   * either call the long matches the four ints. The parent, size and partner noted for each group
   * describe what computeLayout leaves; after an odd number of swapLayouts calls a group holds its
   * partner's values. rect01 is the full-width strip, 34 high, at the bottom of the rotated root
   * rect58, and its partner is rect13.
   */
  public static int layoutRect01Left;
  public static int layoutRect01Top;
  public static int layoutRect01Width;
  public static int layoutRect01Height;
  public static long layoutRect01;

  /**
   * Set by computeLayout as a 134x16 box inside rect14 of the screen-based tree, 4 below rect14's
   * top; it is exchanged with rect20.
   */
  public static int layoutRect02Left;
  public static int layoutRect02Top;
  public static int layoutRect02Width;
  public static int layoutRect02Height;
  public static long layoutRect02;

  /**
   * Screen-based strip, full width and 34 high, whose bottom sits 32 above the bottom of root
   * rect78; the partner is rect76.
   */
  public static int layoutRect03Left;
  public static int layoutRect03Top;
  public static int layoutRect03Width;
  public static int layoutRect03Height;
  public static long layoutRect03;

  /**
   * Rotated-tree box of fixed size 16x28 at offset (46, 2) from rect58's corner; the partner is
   * rect21.
   */
  public static int layoutRect04Left;
  public static int layoutRect04Top;
  public static int layoutRect04Width;
  public static int layoutRect04Height;
  public static long layoutRect04;

  /**
   * Rotated-tree column 260 wide, centred horizontally in rect58 and as tall as it; the partner is
   * rect79.
   */
  public static int layoutRect05Left;
  public static int layoutRect05Top;
  public static int layoutRect05Width;
  public static int layoutRect05Height;
  public static long layoutRect05;

  /**
   * Screen-based band as wide as rect78, running from 48 below its top to 36 above its bottom; the
   * partner is rect69.
   */
  public static int layoutRect06Left;
  public static int layoutRect06Top;
  public static int layoutRect06Width;
  public static int layoutRect06Height;
  public static long layoutRect06;

  /**
   * Screen-based inset of rect22 by 16 on each side, 11 at the top and 10 at the bottom; the
   * partner is rect74.
   */
  public static int layoutRect07Left;
  public static int layoutRect07Top;
  public static int layoutRect07Width;
  public static int layoutRect07Height;
  public static long layoutRect07;

  /**
   * Rotated-tree box whose left and width scale with rect69's width in proportion to a 416 base;
   * the partner is rect31.
   */
  public static int layoutRect08Left;
  public static int layoutRect08Top;
  public static int layoutRect08Width;
  public static int layoutRect08Height;
  public static long layoutRect08;

  /**
   * Rotated-tree part of rect77 that leaves its rightmost 190 free; the partner is rect09.
   */
  public static int layoutRect09Left;
  public static int layoutRect09Top;
  public static int layoutRect09Width;
  public static int layoutRect09Height;
  public static long layoutRect09;

  /**
   * Rotated-tree bar 32 high at y 18, with a margin of 16 on the left and 148 on the right of
   * rect58; the partner is rect25.
   */
  public static int layoutRect10Left;
  public static int layoutRect10Top;
  public static int layoutRect10Width;
  public static int layoutRect10Height;
  public static long layoutRect10;

  /**
   * Screen-based top part of rect78, whose height is the root height less 320 and never below 0;
   * the partner is rect62.
   */
  public static int layoutRect11Left;
  public static int layoutRect11Top;
  public static int layoutRect11Width;
  public static int layoutRect11Height;
  public static long layoutRect11;

  /**
   * Screen-based 26x30 box at (16, 2) from rect78's corner; the partner is rect12.
   */
  public static int layoutRect12Left;
  public static int layoutRect12Top;
  public static int layoutRect12Width;
  public static int layoutRect12Height;
  public static long layoutRect12;

  /**
   * Screen-based full-width strip, 34 high, at the very bottom of rect78; the partner is rect01.
   */
  public static int layoutRect13Left;
  public static int layoutRect13Top;
  public static int layoutRect13Width;
  public static int layoutRect13Height;
  public static long layoutRect13;

  /**
   * Screen-based 162x24 bar at y 6, placed at 119/254 of rect78's free width; the partner is
   * rect15.
   */
  public static int layoutRect14Left;
  public static int layoutRect14Top;
  public static int layoutRect14Width;
  public static int layoutRect14Height;
  public static long layoutRect14;

  /**
   * Rotated-tree counterpart of rect14, built the same way from rect58; the partner is rect14.
   */
  public static int layoutRect15Left;
  public static int layoutRect15Top;
  public static int layoutRect15Width;
  public static int layoutRect15Height;
  public static long layoutRect15;

  /**
   * Rotated-tree 16x8 marker centred in rect53, with its bottom 2 above rect53's bottom; the
   * partner is rect38.
   */
  public static int layoutRect16Left;
  public static int layoutRect16Top;
  public static int layoutRect16Width;
  public static int layoutRect16Height;
  public static long layoutRect16;

  /**
   * Rotated-tree rectangle of fixed size 416x352 whose left and top come from the rotated
   * dimensions alone and not from any root; the partner is rect36.
   */
  public static int layoutRect17Left;
  public static int layoutRect17Top;
  public static int layoutRect17Width;
  public static int layoutRect17Height;
  public static long layoutRect17;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect37.
   */
  public static int layoutRect18Left;
  public static int layoutRect18Top;
  public static int layoutRect18Width;
  public static int layoutRect18Height;
  public static long layoutRect18;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect40.
   */
  public static int layoutRect19Left;
  public static int layoutRect19Top;
  public static int layoutRect19Width;
  public static int layoutRect19Height;
  public static long layoutRect19;

  /**
   * Rotated-tree 134x16 box inside rect15; the partner is rect02.
   */
  public static int layoutRect20Left;
  public static int layoutRect20Top;
  public static int layoutRect20Width;
  public static int layoutRect20Height;
  public static long layoutRect20;

  /**
   * Screen-based 16x28 box at (46, 2) from rect78's corner; the partner is rect04.
   */
  public static int layoutRect21Left;
  public static int layoutRect21Top;
  public static int layoutRect21Width;
  public static int layoutRect21Height;
  public static long layoutRect21;

  /**
   * Screen-based lower part of rect67, ending at its bottom, with a height of 123/271 of rect67's
   * height; the partner is rect53.
   */
  public static int layoutRect22Left;
  public static int layoutRect22Top;
  public static int layoutRect22Width;
  public static int layoutRect22Height;
  public static long layoutRect22;

  /**
   * Rotated-tree full-width strip, 32 high, at the top of rect58; the partner is rect61.
   */
  public static int layoutRect23Left;
  public static int layoutRect23Top;
  public static int layoutRect23Width;
  public static int layoutRect23Height;
  public static long layoutRect23;

  /**
   * Rotated-tree 26x30 box at (16, 2) from rect58's corner; the partner is rect12.
   */
  public static int layoutRect24Left;
  public static int layoutRect24Top;
  public static int layoutRect24Width;
  public static int layoutRect24Height;
  public static long layoutRect24;

  /**
   * Screen-based bar, 32 high at y 18, with margins of 16 and 148 in rect78; the partner is
   * rect10.
   */
  public static int layoutRect25Left;
  public static int layoutRect25Top;
  public static int layoutRect25Width;
  public static int layoutRect25Height;
  public static long layoutRect25;

  /**
   * Rotated-tree upper block that starts 47 above rect66 and is 195/271 of rect66's height; the
   * partner is rect75.
   */
  public static int layoutRect26Left;
  public static int layoutRect26Top;
  public static int layoutRect26Width;
  public static int layoutRect26Height;
  public static long layoutRect26;

  /**
   * Rotated-tree strip, 32 high, whose bottom is 162 above rect58's bottom; its top can go
   * negative, so its pack masks the top; the partner is rect29.
   */
  public static int layoutRect27Left;
  public static int layoutRect27Top;
  public static int layoutRect27Width;
  public static int layoutRect27Height;
  public static long layoutRect27;

  /**
   * Rotated-tree bar with margins of 30 on each side, at y 4 and 34 high; the partner is rect65.
   */
  public static int layoutRect28Left;
  public static int layoutRect28Top;
  public static int layoutRect28Width;
  public static int layoutRect28Height;
  public static long layoutRect28;

  /**
   * Screen-based counterpart of rect27, also packed with a masked top; the partner is rect27.
   */
  public static int layoutRect29Left;
  public static int layoutRect29Top;
  public static int layoutRect29Width;
  public static int layoutRect29Height;
  public static long layoutRect29;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect46.
   */
  public static int layoutRect30Left;
  public static int layoutRect30Top;
  public static int layoutRect30Width;
  public static int layoutRect30Height;
  public static long layoutRect30;

  /**
   * Screen-based box scaled to rect06's width like rect08; the partner is rect08.
   */
  public static int layoutRect31Left;
  public static int layoutRect31Top;
  public static int layoutRect31Width;
  public static int layoutRect31Height;
  public static long layoutRect31;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect47.
   */
  public static int layoutRect32Left;
  public static int layoutRect32Top;
  public static int layoutRect32Width;
  public static int layoutRect32Height;
  public static long layoutRect32;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect48.
   */
  public static int layoutRect33Left;
  public static int layoutRect33Top;
  public static int layoutRect33Width;
  public static int layoutRect33Height;
  public static long layoutRect33;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect49.
   */
  public static int layoutRect34Left;
  public static int layoutRect34Top;
  public static int layoutRect34Width;
  public static int layoutRect34Height;
  public static long layoutRect34;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect50.
   */
  public static int layoutRect35Left;
  public static int layoutRect35Top;
  public static int layoutRect35Width;
  public static int layoutRect35Height;
  public static long layoutRect35;

  /**
   * Screen-based 416x352 rectangle whose left and top come from screenW and screenH; the partner
   * is rect17.
   */
  public static int layoutRect36Left;
  public static int layoutRect36Top;
  public static int layoutRect36Width;
  public static int layoutRect36Height;
  public static long layoutRect36;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect18.
   */
  public static int layoutRect37Left;
  public static int layoutRect37Top;
  public static int layoutRect37Width;
  public static int layoutRect37Height;
  public static long layoutRect37;

  /**
   * Screen-based 16x8 marker centred in rect22, with its bottom 2 above rect22's bottom; the
   * partner is rect16.
   */
  public static int layoutRect38Left;
  public static int layoutRect38Top;
  public static int layoutRect38Width;
  public static int layoutRect38Height;
  public static long layoutRect38;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect52.
   */
  public static int layoutRect39Left;
  public static int layoutRect39Top;
  public static int layoutRect39Width;
  public static int layoutRect39Height;
  public static long layoutRect39;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect19.
   */
  public static int layoutRect40Left;
  public static int layoutRect40Top;
  public static int layoutRect40Width;
  public static int layoutRect40Height;
  public static long layoutRect40;

  /**
   * Screen-based 76x28 box whose right edge sits 3 inside rect78's right edge; the partner is
   * rect72.
   */
  public static int layoutRect41Left;
  public static int layoutRect41Top;
  public static int layoutRect41Width;
  public static int layoutRect41Height;
  public static long layoutRect41;

  /**
   * Holds the same four values as rect17 after computeLayout; the partner is rect54.
   */
  public static int layoutRect42Left;
  public static int layoutRect42Top;
  public static int layoutRect42Width;
  public static int layoutRect42Height;
  public static long layoutRect42;

  /**
   * Screen-based 16x8 marker at y 66, placed at 202/400 of rect78's free width; the partner is
   * rect56.
   */
  public static int layoutRect43Left;
  public static int layoutRect43Top;
  public static int layoutRect43Width;
  public static int layoutRect43Height;
  public static long layoutRect43;

  /**
   * Rotated-tree 16x8 marker 3 below rect53's top and centred in it; the partner is rect68.
   */
  public static int layoutRect44Left;
  public static int layoutRect44Top;
  public static int layoutRect44Width;
  public static int layoutRect44Height;
  public static long layoutRect44;

  /**
   * Rotated-tree zero-height strip whose width is whatever rect58 has beyond 416; the partner is
   * rect57.
   */
  public static int layoutRect45Left;
  public static int layoutRect45Top;
  public static int layoutRect45Width;
  public static int layoutRect45Height;
  public static long layoutRect45;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect30.
   */
  public static int layoutRect46Left;
  public static int layoutRect46Top;
  public static int layoutRect46Width;
  public static int layoutRect46Height;
  public static long layoutRect46;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect32.
   */
  public static int layoutRect47Left;
  public static int layoutRect47Top;
  public static int layoutRect47Width;
  public static int layoutRect47Height;
  public static long layoutRect47;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect33.
   */
  public static int layoutRect48Left;
  public static int layoutRect48Top;
  public static int layoutRect48Width;
  public static int layoutRect48Height;
  public static long layoutRect48;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect34.
   */
  public static int layoutRect49Left;
  public static int layoutRect49Top;
  public static int layoutRect49Width;
  public static int layoutRect49Height;
  public static long layoutRect49;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect35.
   */
  public static int layoutRect50Left;
  public static int layoutRect50Top;
  public static int layoutRect50Width;
  public static int layoutRect50Height;
  public static long layoutRect50;

  /**
   * Rotated-tree 16x8 marker whose bottom is 54 above rect58's bottom; the partner is rect59.
   */
  public static int layoutRect51Left;
  public static int layoutRect51Top;
  public static int layoutRect51Width;
  public static int layoutRect51Height;
  public static long layoutRect51;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect39.
   */
  public static int layoutRect52Left;
  public static int layoutRect52Top;
  public static int layoutRect52Width;
  public static int layoutRect52Height;
  public static long layoutRect52;

  /**
   * Rotated-tree lower part of rect66, 123/271 of its height; the partner is rect22.
   */
  public static int layoutRect53Left;
  public static int layoutRect53Top;
  public static int layoutRect53Width;
  public static int layoutRect53Height;
  public static long layoutRect53;

  /**
   * Holds the same four values as rect36 after computeLayout; the partner is rect42.
   */
  public static int layoutRect54Left;
  public static int layoutRect54Top;
  public static int layoutRect54Width;
  public static int layoutRect54Height;
  public static long layoutRect54;

  /**
   * Rotated-tree 164x110 box at y 12, placed at 232/252 of rect58's free width; the partner is
   * rect71.
   */
  public static int layoutRect55Left;
  public static int layoutRect55Top;
  public static int layoutRect55Width;
  public static int layoutRect55Height;
  public static long layoutRect55;

  /**
   * Rotated-tree 16x8 marker at y 66 that shares rect51's left; the partner is rect43.
   */
  public static int layoutRect56Left;
  public static int layoutRect56Top;
  public static int layoutRect56Width;
  public static int layoutRect56Height;
  public static long layoutRect56;

  /**
   * Screen-based zero-height strip that is as wide as rect78 beyond 416; the partner is rect45.
   */
  public static int layoutRect57Left;
  public static int layoutRect57Top;
  public static int layoutRect57Width;
  public static int layoutRect57Height;
  public static long layoutRect57;

  /**
   * Root of the rotated tree, covering rotatedW x rotatedH from (0, 0); every other rotated-tree
   * rectangle is derived from it. The partner is rect78.
   */
  public static int layoutRect58Left;
  public static int layoutRect58Top;
  public static int layoutRect58Width;
  public static int layoutRect58Height;
  public static long layoutRect58;

  /**
   * Screen-based 16x8 marker whose bottom is 54 above rect78's bottom; the partner is rect51.
   */
  public static int layoutRect59Left;
  public static int layoutRect59Top;
  public static int layoutRect59Width;
  public static int layoutRect59Height;
  public static long layoutRect59;

  /**
   * Rotated-tree 20x20 box near the left of rect15; the partner is rect63.
   */
  public static int layoutRect60Left;
  public static int layoutRect60Top;
  public static int layoutRect60Width;
  public static int layoutRect60Height;
  public static long layoutRect60;

  /**
   * Screen-based full-width strip, 32 high, at the top of rect78; the partner is rect23.
   */
  public static int layoutRect61Left;
  public static int layoutRect61Top;
  public static int layoutRect61Width;
  public static int layoutRect61Height;
  public static long layoutRect61;

  /**
   * Rotated-tree top part of rect58, whose height is rect58's height less 320 and never below 0;
   * the partner is rect11.
   */
  public static int layoutRect62Left;
  public static int layoutRect62Top;
  public static int layoutRect62Width;
  public static int layoutRect62Height;
  public static long layoutRect62;

  /**
   * Screen-based 20x20 box near the left of rect14; the partner is rect60.
   */
  public static int layoutRect63Left;
  public static int layoutRect63Top;
  public static int layoutRect63Width;
  public static int layoutRect63Height;
  public static long layoutRect63;

  /**
   * Rotated-tree part of rect77 that leaves 190 on the right; the partner is rect09.
   */
  public static int layoutRect64Left;
  public static int layoutRect64Top;
  public static int layoutRect64Width;
  public static int layoutRect64Height;
  public static long layoutRect64;

  /**
   * Screen-based bar with side margins of 30, at y 4 and 34 high; the partner is rect28.
   */
  public static int layoutRect65Left;
  public static int layoutRect65Top;
  public static int layoutRect65Width;
  public static int layoutRect65Height;
  public static long layoutRect65;

  /**
   * Rotated-tree band between 47 below the top and 34 above the bottom of rect58; rect26 and
   * rect53 are derived from it. The partner is rect67.
   */
  public static int layoutRect66Left;
  public static int layoutRect66Top;
  public static int layoutRect66Width;
  public static int layoutRect66Height;
  public static long layoutRect66;

  /**
   * Screen-based band between 47 below the top and 34 above the bottom of rect78; rect22 and
   * rect75 are derived from it. The partner is rect66.
   */
  public static int layoutRect67Left;
  public static int layoutRect67Top;
  public static int layoutRect67Width;
  public static int layoutRect67Height;
  public static long layoutRect67;

  /**
   * Screen-based 16x8 marker 3 below rect22's top; the partner is rect44.
   */
  public static int layoutRect68Left;
  public static int layoutRect68Top;
  public static int layoutRect68Width;
  public static int layoutRect68Height;
  public static long layoutRect68;

  /**
   * Rotated-tree band from 48 below the top to 36 above the bottom of rect58; rect08 is scaled
   * from its width. The partner is rect06.
   */
  public static int layoutRect69Left;
  public static int layoutRect69Top;
  public static int layoutRect69Width;
  public static int layoutRect69Height;
  public static long layoutRect69;

  /**
   * Rotated-tree column 160 wide and as tall as rect26, placed at 232/256 of rect26's free width;
   * the partner is rect80.
   */
  public static int layoutRect70Left;
  public static int layoutRect70Top;
  public static int layoutRect70Width;
  public static int layoutRect70Height;
  public static long layoutRect70;

  /**
   * Screen-based 164x110 box at y 12; the partner is rect55.
   */
  public static int layoutRect71Left;
  public static int layoutRect71Top;
  public static int layoutRect71Width;
  public static int layoutRect71Height;
  public static long layoutRect71;

  /**
   * Rotated-tree 76x28 box whose right edge sits 3 inside rect58's right edge; the partner is
   * rect41.
   */
  public static int layoutRect72Left;
  public static int layoutRect72Top;
  public static int layoutRect72Width;
  public static int layoutRect72Height;
  public static long layoutRect72;

  /**
   * Screen-based inset of rect13 by 14 on the left, 12 on the right and 4 at the top; the partner
   * is rect77.
   */
  public static int layoutRect73Left;
  public static int layoutRect73Top;
  public static int layoutRect73Width;
  public static int layoutRect73Height;
  public static long layoutRect73;

  /**
   * Rotated-tree inset of rect53 by 16 on each side, 11 at the top and 10 at the bottom; the
   * partner is rect07.
   */
  public static int layoutRect74Left;
  public static int layoutRect74Top;
  public static int layoutRect74Width;
  public static int layoutRect74Height;
  public static long layoutRect74;

  /**
   * Screen-based upper block, starting 47 above rect67 and 195/271 of its height; the partner is
   * rect26.
   */
  public static int layoutRect75Left;
  public static int layoutRect75Top;
  public static int layoutRect75Width;
  public static int layoutRect75Height;
  public static long layoutRect75;

  /**
   * Rotated-tree strip, 34 high, whose bottom is 32 above rect58's bottom; the partner is rect03.
   */
  public static int layoutRect76Left;
  public static int layoutRect76Top;
  public static int layoutRect76Width;
  public static int layoutRect76Height;
  public static long layoutRect76;

  /**
   * Rotated-tree inset of rect01 by 14 on the left, 12 on the right and 4 at the top; the partner
   * is rect73.
   */
  public static int layoutRect77Left;
  public static int layoutRect77Top;
  public static int layoutRect77Width;
  public static int layoutRect77Height;
  public static long layoutRect77;

  /**
   * Root of the screen-based tree, covering screenW x screenH from (0, 0); the partner is rect58.
   */
  public static int layoutRect78Left;
  public static int layoutRect78Top;
  public static int layoutRect78Width;
  public static int layoutRect78Height;
  public static long layoutRect78;

  /**
   * Screen-based column 260 wide, centred in rect78 and as tall as it; the partner is rect05.
   */
  public static int layoutRect79Left;
  public static int layoutRect79Top;
  public static int layoutRect79Width;
  public static int layoutRect79Height;
  public static long layoutRect79;

  /**
   * Screen-based column 160 wide inside rect75; the partner is rect70.
   */
  public static int layoutRect80Left;
  public static int layoutRect80Top;
  public static int layoutRect80Width;
  public static int layoutRect80Height;
  public static long layoutRect80;
  /**
   * The static initializer sets this to true, and swapLayouts sets it to whether width exceeds
   * height; computeLayout and setScreenSize leave it unchanged.
   */
  public static boolean isLandscape;

  static {
    // Runs when the class is first initialized and reads ScreenSize.width and height at that
    // moment, so those must already hold the screen size before any member of this class is first
    // used.
    computeLayout();
    // Set after the layout is built and without comparing the dimensions; it stays true until
    // swapLayouts recomputes it, even if the screen is taller than it is wide.
    isLandscape = true;
  }

  /**
   * Rebuilds all 80 groups from ScreenSize: one tree rooted at rect58 for the dimensions
   * exchanged, and one rooted at rect78 for the dimensions as they are, plus twenty fixed-size
   * rectangles. Each child reads fields of its parent that were written earlier in this method, so
   * a parent's block must stay above its children's blocks, for example rect01 before rect77
   * before rect64. Building the rotated tree in advance is what lets swapLayouts switch
   * orientation by exchanging fields without calling this again.
   */
  private static final void computeLayout() {
    int screenW = ScreenSize.width;
    int screenH = ScreenSize.height;
    // The rotated size swaps the axes: for a 320x480 screen, rotatedW is 480 and rotatedH is 320,
    // the size the screen will report after swapLayouts.
    int rotatedW = ScreenSize.height;
    int rotatedH = ScreenSize.width;

    // Subtraction binds tighter than <<, so this is (rotatedW - 416) * 2. With rotatedW 480 the left
    // is 128, and with rotatedW below 416 it is negative. Each of the ten rectangles built from
    // rotatedW/rotatedH here is exchanged in swapLayouts with one built from screenW/screenH below.
    layoutRect17Left = 0 + (rotatedW - 416 << 1);
    layoutRect17Width = 416;
    // With rotatedH 320 this is (320 - 352) * 2 = -64, which is why this rectangle's top is masked
    // before packing; masked it is stored as 0xFFC0.
    layoutRect17Top = 0 + (rotatedH - 352 << 1);
    layoutRect17Height = 352;
    // Left and top are cast to long before shifting because Java masks an int shift count to 5
    // bits, so an int shifted by 48 would move only 16. A top that can be negative is masked to
    // 16 bits first, or its sign would fill the left field. Width << 16 | height is computed as an
    // int and sign-extended when OR'd in. Width must therefore stay below 32768 and height
    // non-negative for the upper fields to read back unchanged. With width 480 and height 34, the
    // low 32 bits are 480 * 65536 + 34 = 31457314.
    layoutRect17 = ((long)layoutRect17Left << 48) | ((long)(layoutRect17Top & 0xFFFF) << 32) | (layoutRect17Width << 16) | layoutRect17Height;

    // rect18, rect19, rect30, rect32 to rect35, rect39 and rect42 use the formula of rect17 and so
    // get the same four values; they differ only in which screen-based rectangle swapLayouts pairs
    // them with.
    layoutRect18Left = 0 + (rotatedW - 416 << 1);
    layoutRect18Width = 416;
    layoutRect18Top = 0 + (rotatedH - 352 << 1);
    layoutRect18Height = 352;
    layoutRect18 = ((long)layoutRect18Left << 48) | ((long)(layoutRect18Top & 0xFFFF) << 32) | (layoutRect18Width << 16) | layoutRect18Height;

    layoutRect19Left = 0 + (rotatedW - 416 << 1);
    layoutRect19Width = 416;
    layoutRect19Top = 0 + (rotatedH - 352 << 1);
    layoutRect19Height = 352;
    layoutRect19 = ((long)layoutRect19Left << 48) | ((long)(layoutRect19Top & 0xFFFF) << 32) | (layoutRect19Width << 16) | layoutRect19Height;

    layoutRect30Left = 0 + (rotatedW - 416 << 1);
    layoutRect30Width = 416;
    layoutRect30Top = 0 + (rotatedH - 352 << 1);
    layoutRect30Height = 352;
    layoutRect30 = ((long)layoutRect30Left << 48) | ((long)(layoutRect30Top & 0xFFFF) << 32) | (layoutRect30Width << 16) | layoutRect30Height;

    layoutRect32Left = 0 + (rotatedW - 416 << 1);
    layoutRect32Width = 416;
    layoutRect32Top = 0 + (rotatedH - 352 << 1);
    layoutRect32Height = 352;
    layoutRect32 = ((long)layoutRect32Left << 48) | ((long)(layoutRect32Top & 0xFFFF) << 32) | (layoutRect32Width << 16) | layoutRect32Height;

    layoutRect33Left = 0 + (rotatedW - 416 << 1);
    layoutRect33Width = 416;
    layoutRect33Top = 0 + (rotatedH - 352 << 1);
    layoutRect33Height = 352;
    layoutRect33 = ((long)layoutRect33Left << 48) | ((long)(layoutRect33Top & 0xFFFF) << 32) | (layoutRect33Width << 16) | layoutRect33Height;

    layoutRect34Left = 0 + (rotatedW - 416 << 1);
    layoutRect34Width = 416;
    layoutRect34Top = 0 + (rotatedH - 352 << 1);
    layoutRect34Height = 352;
    layoutRect34 = ((long)layoutRect34Left << 48) | ((long)(layoutRect34Top & 0xFFFF) << 32) | (layoutRect34Width << 16) | layoutRect34Height;

    layoutRect35Left = 0 + (rotatedW - 416 << 1);
    layoutRect35Width = 416;
    layoutRect35Top = 0 + (rotatedH - 352 << 1);
    layoutRect35Height = 352;
    layoutRect35 = ((long)layoutRect35Left << 48) | ((long)(layoutRect35Top & 0xFFFF) << 32) | (layoutRect35Width << 16) | layoutRect35Height;

    // For a 320x480 screen the left is (320 - 416) * 2 = -192 and the top is (480 - 352) * 2 =
    // 256. The left is not masked, but shifting the sign-extended long by 48 keeps only its low 16
    // bits, so -192 still fills just the top field.
    layoutRect36Left = 0 + (screenW - 416 << 1);
    layoutRect36Width = 416;
    layoutRect36Top = 0 + (screenH - 352 << 1);
    layoutRect36Height = 352;
    layoutRect36 = ((long)layoutRect36Left << 48) | ((long)(layoutRect36Top & 0xFFFF) << 32) | (layoutRect36Width << 16) | layoutRect36Height;

    // rect37, rect40, rect46 to rect50, rect52 and rect54 repeat rect36's formula and get
    // identical values.
    layoutRect37Left = 0 + (screenW - 416 << 1);
    layoutRect37Width = 416;
    layoutRect37Top = 0 + (screenH - 352 << 1);
    layoutRect37Height = 352;
    layoutRect37 = ((long)layoutRect37Left << 48) | ((long)(layoutRect37Top & 0xFFFF) << 32) | (layoutRect37Width << 16) | layoutRect37Height;

    layoutRect39Left = 0 + (rotatedW - 416 << 1);
    layoutRect39Width = 416;
    layoutRect39Top = 0 + (rotatedH - 352 << 1);
    layoutRect39Height = 352;
    layoutRect39 = ((long)layoutRect39Left << 48) | ((long)(layoutRect39Top & 0xFFFF) << 32) | (layoutRect39Width << 16) | layoutRect39Height;

    layoutRect40Left = 0 + (screenW - 416 << 1);
    layoutRect40Width = 416;
    layoutRect40Top = 0 + (screenH - 352 << 1);
    layoutRect40Height = 352;
    layoutRect40 = ((long)layoutRect40Left << 48) | ((long)(layoutRect40Top & 0xFFFF) << 32) | (layoutRect40Width << 16) | layoutRect40Height;

    layoutRect42Left = 0 + (rotatedW - 416 << 1);
    layoutRect42Width = 416;
    layoutRect42Top = 0 + (rotatedH - 352 << 1);
    layoutRect42Height = 352;
    layoutRect42 = ((long)layoutRect42Left << 48) | ((long)(layoutRect42Top & 0xFFFF) << 32) | (layoutRect42Width << 16) | layoutRect42Height;

    layoutRect46Left = 0 + (screenW - 416 << 1);
    layoutRect46Width = 416;
    layoutRect46Top = 0 + (screenH - 352 << 1);
    layoutRect46Height = 352;
    layoutRect46 = ((long)layoutRect46Left << 48) | ((long)(layoutRect46Top & 0xFFFF) << 32) | (layoutRect46Width << 16) | layoutRect46Height;

    layoutRect47Left = 0 + (screenW - 416 << 1);
    layoutRect47Width = 416;
    layoutRect47Top = 0 + (screenH - 352 << 1);
    layoutRect47Height = 352;
    layoutRect47 = ((long)layoutRect47Left << 48) | ((long)(layoutRect47Top & 0xFFFF) << 32) | (layoutRect47Width << 16) | layoutRect47Height;

    layoutRect48Left = 0 + (screenW - 416 << 1);
    layoutRect48Width = 416;
    layoutRect48Top = 0 + (screenH - 352 << 1);
    layoutRect48Height = 352;
    layoutRect48 = ((long)layoutRect48Left << 48) | ((long)(layoutRect48Top & 0xFFFF) << 32) | (layoutRect48Width << 16) | layoutRect48Height;

    layoutRect49Left = 0 + (screenW - 416 << 1);
    layoutRect49Width = 416;
    layoutRect49Top = 0 + (screenH - 352 << 1);
    layoutRect49Height = 352;
    layoutRect49 = ((long)layoutRect49Left << 48) | ((long)(layoutRect49Top & 0xFFFF) << 32) | (layoutRect49Width << 16) | layoutRect49Height;

    layoutRect50Left = 0 + (screenW - 416 << 1);
    layoutRect50Width = 416;
    layoutRect50Top = 0 + (screenH - 352 << 1);
    layoutRect50Height = 352;
    layoutRect50 = ((long)layoutRect50Left << 48) | ((long)(layoutRect50Top & 0xFFFF) << 32) | (layoutRect50Width << 16) | layoutRect50Height;

    layoutRect52Left = 0 + (screenW - 416 << 1);
    layoutRect52Width = 416;
    layoutRect52Top = 0 + (screenH - 352 << 1);
    layoutRect52Height = 352;
    layoutRect52 = ((long)layoutRect52Left << 48) | ((long)(layoutRect52Top & 0xFFFF) << 32) | (layoutRect52Width << 16) | layoutRect52Height;

    layoutRect54Left = 0 + (screenW - 416 << 1);
    layoutRect54Width = 416;
    layoutRect54Top = 0 + (screenH - 352 << 1);
    layoutRect54Height = 352;
    layoutRect54 = ((long)layoutRect54Left << 48) | ((long)(layoutRect54Top & 0xFFFF) << 32) | (layoutRect54Width << 16) | layoutRect54Height;

    // Root rectangle for the rotated (height x width) orientation
    layoutRect58Left = 0;
    // With zero margins the clamp matters only if a dimension is negative; for a 320x480 screen
    // the rotated root is 480x320 at (0, 0).
    layoutRect58Width = Math.max(0, rotatedW - 0 - 0);
    layoutRect58Top = 0;
    layoutRect58Height = Math.max(0, rotatedH - 0 - 0);
    layoutRect58 = ((long)layoutRect58Left << 48) | ((long)layoutRect58Top << 32) | (layoutRect58Width << 16) | layoutRect58Height;

    layoutRect01Left = layoutRect58Left + 0;
    layoutRect01Width = Math.max(0, layoutRect58Width - 0 - 0);
    // Aligns the strip's bottom with the root's bottom: 0 + 320 - 0 - 34 = 286. With a root
    // shorter than 34 the top goes negative, and this pack keeps a non-negative top only when the
    // root is at least 34 tall.
    layoutRect01Top = layoutRect58Top + layoutRect58Height - 0 - 34;
    layoutRect01Height = 34;
    layoutRect01 = ((long)layoutRect01Left << 48) | ((long)layoutRect01Top << 32) | (layoutRect01Width << 16) | layoutRect01Height;

    // Insets rect01 by 14 on the left, 12 on the right and 4 at the top; with rect01 at (0, 286,
    // 480, 34) this gives (14, 290, 454, 30).
    layoutRect77Left = layoutRect01Left + 14;
    layoutRect77Width = Math.max(0, layoutRect01Width - 14 - 12);
    layoutRect77Top = layoutRect01Top + 4;
    layoutRect77Height = Math.max(0, layoutRect01Height - 4 - 0);
    layoutRect77 = ((long)layoutRect77Left << 48) | ((long)layoutRect77Top << 32) | (layoutRect77Width << 16) | layoutRect77Height;

    layoutRect64Left = layoutRect77Left + 0;
    // Keeps the leftmost part of rect77 and leaves 190 on the right: 454 - 190 = 264 wide, at (14,
    // 290). Any rect77 narrower than 190 gives width 0.
    layoutRect64Width = Math.max(0, layoutRect77Width - 0 - 190);
    layoutRect64Top = layoutRect77Top + 0;
    layoutRect64Height = Math.max(0, layoutRect77Height - 0 - 0);
    layoutRect64 = ((long)layoutRect64Left << 48) | ((long)layoutRect64Top << 32) | (layoutRect64Width << 16) | layoutRect64Height;

    // Fixed size at a fixed offset from the root corner, so it does not move when the root grows.
    layoutRect04Left = layoutRect58Left + 46;
    layoutRect04Width = 16;
    layoutRect04Top = layoutRect58Top + 2;
    layoutRect04Height = 28;
    layoutRect04 = ((long)layoutRect04Left << 48) | ((long)layoutRect04Top << 32) | (layoutRect04Width << 16) | layoutRect04Height;

    // The ratio 78/156 is one half, so this centres the column: (480 - 260) * 78 / 156 = 110.
    // Multiplying before dividing keeps the precision. A root narrower than 260 gives a negative
    // offset truncated toward zero, for example (200 - 260) * 78 / 156 = -30.
    int rect05Offset = (layoutRect58Width - 260) * 78 / 156;
    layoutRect05Left = layoutRect58Left + rect05Offset;
    layoutRect05Width = 260;
    layoutRect05Top = layoutRect58Top + 0;
    layoutRect05Height = Math.max(0, layoutRect58Height - 0 - 0);
    layoutRect05 = ((long)layoutRect05Left << 48) | ((long)layoutRect05Top << 32) | (layoutRect05Width << 16) | layoutRect05Height;

    layoutRect10Left = layoutRect58Left + 16;
    // Margins of 16 on the left and 148 on the right: 480 - 164 = 316 wide.
    layoutRect10Width = Math.max(0, layoutRect58Width - 16 - 148);
    layoutRect10Top = layoutRect58Top + 18;
    layoutRect10Height = 32;
    layoutRect10 = ((long)layoutRect10Left << 48) | ((long)layoutRect10Top << 32) | (layoutRect10Width << 16) | layoutRect10Height;

    // Places the bar at 119/254 of the free width, just left of centre: (480 - 162) * 119 / 254 =
    // 37842 / 254, truncated to 148.
    int rect15Offset = (layoutRect58Width - 162) * 119 / 254;
    layoutRect15Left = layoutRect58Left + rect15Offset;
    layoutRect15Width = 162;
    layoutRect15Top = layoutRect58Top + 6;
    layoutRect15Height = 24;
    layoutRect15 = ((long)layoutRect15Left << 48) | ((long)layoutRect15Top << 32) | (layoutRect15Width << 16) | layoutRect15Height;

    // rect15's width is always 162, so this offset is always (162 - 134) * 26 / 28 = 26, putting
    // rect20 at x 148 + 26 = 174 and y 10 in the example.
    int rect20Offset = (layoutRect15Width - 134) * 26 / 28;
    layoutRect20Left = layoutRect15Left + rect20Offset;
    layoutRect20Width = 134;
    layoutRect20Top = layoutRect15Top + 4;
    layoutRect20Height = 16;
    layoutRect20 = ((long)layoutRect20Left << 48) | ((long)layoutRect20Top << 32) | (layoutRect20Width << 16) | layoutRect20Height;

    // With rect15 162 wide the offset is always 142 * 4 / 142 = 4, so the 20x20 box sits at x 152,
    // y 8 in the example.
    int rect60Offset = (layoutRect15Width - 20) * 4 / 142;
    layoutRect60Left = layoutRect15Left + rect60Offset;
    layoutRect60Width = 20;
    layoutRect60Top = layoutRect15Top + 2;
    layoutRect60Height = 20;
    layoutRect60 = ((long)layoutRect60Left << 48) | ((long)layoutRect60Top << 32) | (layoutRect60Width << 16) | layoutRect60Height;

    layoutRect23Left = layoutRect58Left + 0;
    layoutRect23Width = Math.max(0, layoutRect58Width - 0 - 0);
    // Full-width top strip of fixed height 32, anchored at the root's top.
    layoutRect23Top = layoutRect58Top + 0;
    layoutRect23Height = 32;
    layoutRect23 = ((long)layoutRect23Left << 48) | ((long)layoutRect23Top << 32) | (layoutRect23Width << 16) | layoutRect23Height;

    layoutRect24Left = layoutRect58Left + 16;
    layoutRect24Width = 26;
    layoutRect24Top = layoutRect58Top + 2;
    layoutRect24Height = 30;
    layoutRect24 = ((long)layoutRect24Left << 48) | ((long)layoutRect24Top << 32) | (layoutRect24Width << 16) | layoutRect24Height;

    layoutRect27Left = layoutRect58Left + 0;
    layoutRect27Width = Math.max(0, layoutRect58Width - 0 - 0);
    // Bottom sits 162 above the root's bottom: 320 - 162 - 32 = 126. A root shorter than 194 makes
    // this negative, hence the masked top in this pack.
    layoutRect27Top = layoutRect58Top + layoutRect58Height - 162 - 32;
    layoutRect27Height = 32;
    layoutRect27 = ((long)layoutRect27Left << 48) | ((long)(layoutRect27Top & 0xFFFF) << 32) | (layoutRect27Width << 16) | layoutRect27Height;

    layoutRect28Left = layoutRect58Left + 30;
    // Margins of 30 on each side: 480 - 60 = 420 wide.
    layoutRect28Width = Math.max(0, layoutRect58Width - 30 - 30);
    layoutRect28Top = layoutRect58Top + 4;
    layoutRect28Height = 34;
    layoutRect28 = ((long)layoutRect28Left << 48) | ((long)layoutRect28Top << 32) | (layoutRect28Width << 16) | layoutRect28Height;

    layoutRect45Left = layoutRect58Left + 0;
    // Width is whatever the root has beyond 416: 64 for a 480-wide root, and 0 for any root up to
    // 416 wide.
    layoutRect45Width = Math.max(0, layoutRect58Width - 0 - 416);
    layoutRect45Top = layoutRect58Top + 0;
    layoutRect45Height = 0;
    layoutRect45 = ((long)layoutRect45Left << 48) | ((long)layoutRect45Top << 32) | (layoutRect45Width << 16) | layoutRect45Height;

    // 202/400 places the marker slightly right of centre: (480 - 16) * 202 / 400 = 93728 / 400,
    // truncated to 234, where exact centring would give 232.
    int rect51Offset = (layoutRect58Width - 16) * 202 / 400;
    layoutRect51Left = layoutRect58Left + rect51Offset;
    layoutRect51Width = 16;
    // The marker's bottom is 54 above the root's bottom: 320 - 54 - 8 = 258.
    layoutRect51Top = layoutRect58Top + layoutRect58Height - 54 - 8;
    layoutRect51Height = 8;
    layoutRect51 = ((long)layoutRect51Left << 48) | ((long)layoutRect51Top << 32) | (layoutRect51Width << 16) | layoutRect51Height;

    // Places the box near the right edge: (480 - 164) * 232 / 252 = 73312 / 252, truncated to 290,
    // so its right edge is at 454, 26 short of 480.
    int rect55Offset = (layoutRect58Width - 164) * 232 / 252;
    layoutRect55Left = layoutRect58Left + rect55Offset;
    layoutRect55Width = 164;
    layoutRect55Top = layoutRect58Top + 12;
    layoutRect55Height = 110;
    layoutRect55 = ((long)layoutRect55Left << 48) | ((long)layoutRect55Top << 32) | (layoutRect55Width << 16) | layoutRect55Height;

    // Same formula as rect51's offset, so rect51 and rect56 share a left and differ only in top
    // (66 here against 258).
    int rect56Offset = (layoutRect58Width - 16) * 202 / 400;
    layoutRect56Left = layoutRect58Left + rect56Offset;
    layoutRect56Width = 16;
    layoutRect56Top = layoutRect58Top + 66;
    layoutRect56Height = 8;
    layoutRect56 = ((long)layoutRect56Left << 48) | ((long)layoutRect56Top << 32) | (layoutRect56Width << 16) | layoutRect56Height;

    layoutRect62Left = layoutRect58Left + 0;
    layoutRect62Width = Math.max(0, layoutRect58Width - 0 - 0);
    layoutRect62Top = layoutRect58Top + 0;
    // The root height less 320: 320 - 320 = 0 in the example; any root up to 320 tall gives height
    // 0.
    layoutRect62Height = Math.max(0, layoutRect58Height - 0 - 320);
    layoutRect62 = ((long)layoutRect62Left << 48) | ((long)layoutRect62Top << 32) | (layoutRect62Width << 16) | layoutRect62Height;

    layoutRect66Left = layoutRect58Left + 0;
    layoutRect66Width = Math.max(0, layoutRect58Width - 0 - 0);
    layoutRect66Top = layoutRect58Top + 47;
    // Leaves 47 at the top and 34 at the bottom: 320 - 81 = 239 tall, starting at y 47.
    layoutRect66Height = Math.max(0, layoutRect58Height - 47 - 34);
    layoutRect66 = ((long)layoutRect66Left << 48) | ((long)layoutRect66Top << 32) | (layoutRect66Width << 16) | layoutRect66Height;

    layoutRect26Left = layoutRect66Left + 0;
    layoutRect26Width = Math.max(0, layoutRect66Width - 0 - 0);
    // Subtracting 47 moves the top back to the root's top, so rect26 starts at y 0. The height
    // multiplies before dividing, because 195 / 271 alone is 0 in integer arithmetic: 195 * 239 /
    // 271 = 46605 / 271, truncated to 171.
    layoutRect26Top = layoutRect66Top - 47;
    layoutRect26Height = 195 * layoutRect66Height / 271;
    layoutRect26 = ((long)layoutRect26Left << 48) | ((long)layoutRect26Top << 32) | (layoutRect26Width << 16) | layoutRect26Height;

    // (480 - 160) * 232 / 256 = 74240 / 256 = 290, so the 160-wide column spans x 290 to 450 and
    // is 171 tall like rect26.
    int rect70Offset = (layoutRect26Width - 160) * 232 / 256;
    layoutRect70Left = layoutRect26Left + rect70Offset;
    layoutRect70Width = 160;
    layoutRect70Top = layoutRect26Top + 0;
    layoutRect70Height = Math.max(0, layoutRect26Height - 0 - 0);
    layoutRect70 = ((long)layoutRect70Left << 48) | ((long)layoutRect70Top << 32) | (layoutRect70Width << 16) | layoutRect70Height;

    layoutRect53Left = layoutRect66Left + 0;
    layoutRect53Width = Math.max(0, layoutRect66Width - 0 - 0);
    // Anchors rect53 to rect66's bottom: with rect66 at y 47 and 239 tall, the height is 123 * 239
    // / 271 = 108 and the top is 47 + 239 - 108 = 178. The expression is the same as the height on
    // the next line, so top plus height equals rect66's bottom.
    layoutRect53Top = layoutRect66Top + layoutRect66Height - 0 - 123 * layoutRect66Height / 271;
    layoutRect53Height = 123 * layoutRect66Height / 271;
    layoutRect53 = ((long)layoutRect53Left << 48) | ((long)layoutRect53Top << 32) | (layoutRect53Width << 16) | layoutRect53Height;

    // 200/400 is exactly half, so the marker is centred: (480 - 16) / 2 = 232.
    int rect16Offset = (layoutRect53Width - 16) * 200 / 400;
    layoutRect16Left = layoutRect53Left + rect16Offset;
    layoutRect16Width = 16;
    // Bottom 2 above rect53's bottom: 178 + 108 - 2 - 8 = 276.
    layoutRect16Top = layoutRect53Top + layoutRect53Height - 2 - 8;
    layoutRect16Height = 8;
    layoutRect16 = ((long)layoutRect16Left << 48) | ((long)layoutRect16Top << 32) | (layoutRect16Width << 16) | layoutRect16Height;

    int rect44Offset = (layoutRect53Width - 16) * 200 / 400;
    layoutRect44Left = layoutRect53Left + rect44Offset;
    layoutRect44Width = 16;
    // 3 below rect53's top: 181, with the same left as rect16.
    layoutRect44Top = layoutRect53Top + 3;
    layoutRect44Height = 8;
    layoutRect44 = ((long)layoutRect44Left << 48) | ((long)layoutRect44Top << 32) | (layoutRect44Width << 16) | layoutRect44Height;

    // Insets rect53: (16, 189), width 480 - 32 = 448 and height 108 - 21 = 87.
    layoutRect74Left = layoutRect53Left + 16;
    layoutRect74Width = Math.max(0, layoutRect53Width - 16 - 16);
    layoutRect74Top = layoutRect53Top + 11;
    layoutRect74Height = Math.max(0, layoutRect53Height - 11 - 10);
    layoutRect74 = ((long)layoutRect74Left << 48) | ((long)layoutRect74Top << 32) | (layoutRect74Width << 16) | layoutRect74Height;

    layoutRect69Left = layoutRect58Left + 0;
    layoutRect69Width = Math.max(0, layoutRect58Width - 0 - 0);
    // Leaves 48 at the top and 36 at the bottom of the root: 236 tall from y 47 + 1 = 48.
    layoutRect69Top = layoutRect58Top + 48;
    layoutRect69Height = Math.max(0, layoutRect58Height - 48 - 36);
    layoutRect69 = ((long)layoutRect69Left << 48) | ((long)layoutRect69Top << 32) | (layoutRect69Width << 16) | layoutRect69Height;

    // Measured from x 0 and from rect69's width only; rect69's left is 0 here, so the two agree.
    // The ratios 63 + 290 + 63 = 416 leave equal space on both sides: for width 480 the left is
    // 30240 / 416 = 72 and the width is 139200 / 416 = 334, both truncated.
    layoutRect08Left = 63 * layoutRect69Width / 416;
    layoutRect08Width = 290 * layoutRect69Width / 416;
    // Inset 30 from rect69's top and bottom: top 78, height 236 - 60 = 176.
    layoutRect08Top = layoutRect69Top + 30;
    layoutRect08Height = Math.max(0, layoutRect69Height - 30 - 30);
    layoutRect08 = ((long)layoutRect08Left << 48) | ((long)layoutRect08Top << 32) | (layoutRect08Width << 16) | layoutRect08Height;

    // Right-aligned with 3 to spare: 480 - 3 - 76 = 401.
    layoutRect72Left = layoutRect58Left + layoutRect58Width - 3 - 76;
    layoutRect72Width = 76;
    layoutRect72Top = layoutRect58Top + 2;
    layoutRect72Height = 28;
    layoutRect72 = ((long)layoutRect72Left << 48) | ((long)layoutRect72Top << 32) | (layoutRect72Width << 16) | layoutRect72Height;

    layoutRect76Left = layoutRect58Left + 0;
    layoutRect76Width = Math.max(0, layoutRect58Width - 0 - 0);
    // Bottom 32 above the root's bottom: 320 - 32 - 34 = 254.
    layoutRect76Top = layoutRect58Top + layoutRect58Height - 32 - 34;
    layoutRect76Height = 34;
    layoutRect76 = ((long)layoutRect76Left << 48) | ((long)layoutRect76Top << 32) | (layoutRect76Width << 16) | layoutRect76Height;

    // Root rectangle for the current (width x height) orientation
    layoutRect78Left = 0;
    // Built like rect58 but from the dimensions unchanged; for a 320x480 screen the root is
    // 320x480, and every rectangle below mirrors one above with this root in place of rect58.
    layoutRect78Width = Math.max(0, screenW - 0 - 0);
    layoutRect78Top = 0;
    layoutRect78Height = Math.max(0, screenH - 0 - 0);
    layoutRect78 = ((long)layoutRect78Left << 48) | ((long)layoutRect78Top << 32) | (layoutRect78Width << 16) | layoutRect78Height;

    layoutRect03Left = layoutRect78Left + 0;
    layoutRect03Width = Math.max(0, layoutRect78Width - 0 - 0);
    // 480 - 32 - 34 = 414 for the 320x480 example.
    layoutRect03Top = layoutRect78Top + layoutRect78Height - 32 - 34;
    layoutRect03Height = 34;
    layoutRect03 = ((long)layoutRect03Left << 48) | ((long)layoutRect03Top << 32) | (layoutRect03Width << 16) | layoutRect03Height;

    layoutRect06Left = layoutRect78Left + 0;
    layoutRect06Width = Math.max(0, layoutRect78Width - 0 - 0);
    // Band from y 48, 480 - 84 = 396 tall.
    layoutRect06Top = layoutRect78Top + 48;
    layoutRect06Height = Math.max(0, layoutRect78Height - 48 - 36);
    layoutRect06 = ((long)layoutRect06Left << 48) | ((long)layoutRect06Top << 32) | (layoutRect06Width << 16) | layoutRect06Height;

    // Same 416-based scaling as rect08: for width 320 the left is 20160 / 416 = 48 and the width
    // is 92800 / 416 = 223.
    layoutRect31Left = 63 * layoutRect06Width / 416;
    layoutRect31Width = 290 * layoutRect06Width / 416;
    layoutRect31Top = layoutRect06Top + 30;
    layoutRect31Height = Math.max(0, layoutRect06Height - 30 - 30);
    layoutRect31 = ((long)layoutRect31Left << 48) | ((long)layoutRect31Top << 32) | (layoutRect31Width << 16) | layoutRect31Height;

    layoutRect11Left = layoutRect78Left + 0;
    layoutRect11Width = Math.max(0, layoutRect78Width - 0 - 0);
    layoutRect11Top = layoutRect78Top + 0;
    // 480 - 320 = 160 tall here, unlike its rotated partner rect62, which has height 0 for the
    // same screen.
    layoutRect11Height = Math.max(0, layoutRect78Height - 0 - 320);
    layoutRect11 = ((long)layoutRect11Left << 48) | ((long)layoutRect11Top << 32) | (layoutRect11Width << 16) | layoutRect11Height;

    // Fixed 26x30 at (16, 2), identical to rect24 because neither depends on the root's size.
    layoutRect12Left = layoutRect78Left + 16;
    layoutRect12Width = 26;
    layoutRect12Top = layoutRect78Top + 2;
    layoutRect12Height = 30;
    layoutRect12 = ((long)layoutRect12Left << 48) | ((long)layoutRect12Top << 32) | (layoutRect12Width << 16) | layoutRect12Height;

    layoutRect13Left = layoutRect78Left + 0;
    layoutRect13Width = Math.max(0, layoutRect78Width - 0 - 0);
    // Bottom strip: 480 - 34 = 446.
    layoutRect13Top = layoutRect78Top + layoutRect78Height - 0 - 34;
    layoutRect13Height = 34;
    layoutRect13 = ((long)layoutRect13Left << 48) | ((long)layoutRect13Top << 32) | (layoutRect13Width << 16) | layoutRect13Height;

    // Insets rect13: (14, 450), 320 - 26 = 294 wide and 30 tall.
    layoutRect73Left = layoutRect13Left + 14;
    layoutRect73Width = Math.max(0, layoutRect13Width - 14 - 12);
    layoutRect73Top = layoutRect13Top + 4;
    layoutRect73Height = Math.max(0, layoutRect13Height - 4 - 0);
    layoutRect73 = ((long)layoutRect73Left << 48) | ((long)layoutRect73Top << 32) | (layoutRect73Width << 16) | layoutRect73Height;

    layoutRect09Left = layoutRect73Left + 0;
    // 294 - 190 = 104 wide; the rotated partner rect64 is 264 wide for the same screen.
    layoutRect09Width = Math.max(0, layoutRect73Width - 0 - 190);
    layoutRect09Top = layoutRect73Top + 0;
    layoutRect09Height = Math.max(0, layoutRect73Height - 0 - 0);
    layoutRect09 = ((long)layoutRect09Left << 48) | ((long)layoutRect09Top << 32) | (layoutRect09Width << 16) | layoutRect09Height;

    // (320 - 162) * 119 / 254 = 18802 / 254, truncated to 74.
    int rect14Offset = (layoutRect78Width - 162) * 119 / 254;
    layoutRect14Left = layoutRect78Left + rect14Offset;
    layoutRect14Width = 162;
    layoutRect14Top = layoutRect78Top + 6;
    layoutRect14Height = 24;
    layoutRect14 = ((long)layoutRect14Left << 48) | ((long)layoutRect14Top << 32) | (layoutRect14Width << 16) | layoutRect14Height;

    // As with rect20 the offset is always 26, so the left is 74 + 26 = 100.
    int rect02Offset = (layoutRect14Width - 134) * 26 / 28;
    layoutRect02Left = layoutRect14Left + rect02Offset;
    layoutRect02Width = 134;
    layoutRect02Top = layoutRect14Top + 4;
    layoutRect02Height = 16;
    layoutRect02 = ((long)layoutRect02Left << 48) | ((long)layoutRect02Top << 32) | (layoutRect02Width << 16) | layoutRect02Height;

    // Always 4, so the left is 78.
    int rect63Offset = (layoutRect14Width - 20) * 4 / 142;
    layoutRect63Left = layoutRect14Left + rect63Offset;
    layoutRect63Width = 20;
    layoutRect63Top = layoutRect14Top + 2;
    layoutRect63Height = 20;
    layoutRect63 = ((long)layoutRect63Left << 48) | ((long)layoutRect63Top << 32) | (layoutRect63Width << 16) | layoutRect63Height;

    layoutRect21Left = layoutRect78Left + 46;
    layoutRect21Width = 16;
    layoutRect21Top = layoutRect78Top + 2;
    layoutRect21Height = 28;
    layoutRect21 = ((long)layoutRect21Left << 48) | ((long)layoutRect21Top << 32) | (layoutRect21Width << 16) | layoutRect21Height;

    layoutRect25Left = layoutRect78Left + 16;
    // 320 - 164 = 156 wide.
    layoutRect25Width = Math.max(0, layoutRect78Width - 16 - 148);
    layoutRect25Top = layoutRect78Top + 18;
    layoutRect25Height = 32;
    layoutRect25 = ((long)layoutRect25Left << 48) | ((long)layoutRect25Top << 32) | (layoutRect25Width << 16) | layoutRect25Height;

    layoutRect29Left = layoutRect78Left + 0;
    layoutRect29Width = Math.max(0, layoutRect78Width - 0 - 0);
    // 480 - 162 - 32 = 286; as with rect27, a root shorter than 194 gives a negative top, which
    // the masked pack contains.
    layoutRect29Top = layoutRect78Top + layoutRect78Height - 162 - 32;
    layoutRect29Height = 32;
    layoutRect29 = ((long)layoutRect29Left << 48) | ((long)(layoutRect29Top & 0xFFFF) << 32) | (layoutRect29Width << 16) | layoutRect29Height;

    // 320 - 3 - 76 = 241.
    layoutRect41Left = layoutRect78Left + layoutRect78Width - 3 - 76;
    layoutRect41Width = 76;
    layoutRect41Top = layoutRect78Top + 2;
    layoutRect41Height = 28;
    layoutRect41 = ((long)layoutRect41Left << 48) | ((long)layoutRect41Top << 32) | (layoutRect41Width << 16) | layoutRect41Height;

    // (320 - 16) * 202 / 400 = 61408 / 400, truncated to 153.
    int rect43Offset = (layoutRect78Width - 16) * 202 / 400;
    layoutRect43Left = layoutRect78Left + rect43Offset;
    layoutRect43Width = 16;
    layoutRect43Top = layoutRect78Top + 66;
    layoutRect43Height = 8;
    layoutRect43 = ((long)layoutRect43Left << 48) | ((long)layoutRect43Top << 32) | (layoutRect43Width << 16) | layoutRect43Height;

    layoutRect57Left = layoutRect78Left + 0;
    // For a 320-wide root this clamps to 0, so rect57 is 0x0 at the origin.
    layoutRect57Width = Math.max(0, layoutRect78Width - 0 - 416);
    layoutRect57Top = layoutRect78Top + 0;
    layoutRect57Height = 0;
    layoutRect57 = ((long)layoutRect57Left << 48) | ((long)layoutRect57Top << 32) | (layoutRect57Width << 16) | layoutRect57Height;

    int rect59Offset = (layoutRect78Width - 16) * 202 / 400;
    layoutRect59Left = layoutRect78Left + rect59Offset;
    layoutRect59Width = 16;
    // 480 - 54 - 8 = 418.
    layoutRect59Top = layoutRect78Top + layoutRect78Height - 54 - 8;
    layoutRect59Height = 8;
    layoutRect59 = ((long)layoutRect59Left << 48) | ((long)layoutRect59Top << 32) | (layoutRect59Width << 16) | layoutRect59Height;

    layoutRect61Left = layoutRect78Left + 0;
    layoutRect61Width = Math.max(0, layoutRect78Width - 0 - 0);
    layoutRect61Top = layoutRect78Top + 0;
    layoutRect61Height = 32;
    layoutRect61 = ((long)layoutRect61Left << 48) | ((long)layoutRect61Top << 32) | (layoutRect61Width << 16) | layoutRect61Height;

    layoutRect65Left = layoutRect78Left + 30;
    // 320 - 60 = 260 wide.
    layoutRect65Width = Math.max(0, layoutRect78Width - 30 - 30);
    layoutRect65Top = layoutRect78Top + 4;
    layoutRect65Height = 34;
    layoutRect65 = ((long)layoutRect65Left << 48) | ((long)layoutRect65Top << 32) | (layoutRect65Width << 16) | layoutRect65Height;

    layoutRect67Left = layoutRect78Left + 0;
    layoutRect67Width = Math.max(0, layoutRect78Width - 0 - 0);
    layoutRect67Top = layoutRect78Top + 47;
    // 480 - 81 = 399 tall from y 47.
    layoutRect67Height = Math.max(0, layoutRect78Height - 47 - 34);
    layoutRect67 = ((long)layoutRect67Left << 48) | ((long)layoutRect67Top << 32) | (layoutRect67Width << 16) | layoutRect67Height;

    layoutRect22Left = layoutRect67Left + 0;
    layoutRect22Width = Math.max(0, layoutRect67Width - 0 - 0);
    // Height 123 * 399 / 271 = 49077 / 271, truncated to 181; top 47 + 399 - 181 = 265.
    layoutRect22Top = layoutRect67Top + layoutRect67Height - 0 - 123 * layoutRect67Height / 271;
    layoutRect22Height = 123 * layoutRect67Height / 271;
    layoutRect22 = ((long)layoutRect22Left << 48) | ((long)layoutRect22Top << 32) | (layoutRect22Width << 16) | layoutRect22Height;

    // (16, 276), width 288, height 181 - 21 = 160.
    layoutRect07Left = layoutRect22Left + 16;
    layoutRect07Width = Math.max(0, layoutRect22Width - 16 - 16);
    layoutRect07Top = layoutRect22Top + 11;
    layoutRect07Height = Math.max(0, layoutRect22Height - 11 - 10);
    layoutRect07 = ((long)layoutRect07Left << 48) | ((long)layoutRect07Top << 32) | (layoutRect07Width << 16) | layoutRect07Height;

    // (320 - 16) / 2 = 152; the bottom marker's top is 265 + 181 - 10 = 436.
    int rect38Offset = (layoutRect22Width - 16) * 200 / 400;
    layoutRect38Left = layoutRect22Left + rect38Offset;
    layoutRect38Width = 16;
    layoutRect38Top = layoutRect22Top + layoutRect22Height - 2 - 8;
    layoutRect38Height = 8;
    layoutRect38 = ((long)layoutRect38Left << 48) | ((long)layoutRect38Top << 32) | (layoutRect38Width << 16) | layoutRect38Height;

    int rect68Offset = (layoutRect22Width - 16) * 200 / 400;
    layoutRect68Left = layoutRect22Left + rect68Offset;
    layoutRect68Width = 16;
    // 265 + 3 = 268.
    layoutRect68Top = layoutRect22Top + 3;
    layoutRect68Height = 8;
    layoutRect68 = ((long)layoutRect68Left << 48) | ((long)layoutRect68Top << 32) | (layoutRect68Width << 16) | layoutRect68Height;

    layoutRect75Left = layoutRect67Left + 0;
    layoutRect75Width = Math.max(0, layoutRect67Width - 0 - 0);
    // Top back at y 0; height 195 * 399 / 271 = 77805 / 271, truncated to 287.
    layoutRect75Top = layoutRect67Top - 47;
    layoutRect75Height = 195 * layoutRect67Height / 271;
    layoutRect75 = ((long)layoutRect75Left << 48) | ((long)layoutRect75Top << 32) | (layoutRect75Width << 16) | layoutRect75Height;

    // (320 - 160) * 232 / 256 = 145, so the column spans x 145 to 305.
    int rect80Offset = (layoutRect75Width - 160) * 232 / 256;
    layoutRect80Left = layoutRect75Left + rect80Offset;
    layoutRect80Width = 160;
    layoutRect80Top = layoutRect75Top + 0;
    layoutRect80Height = Math.max(0, layoutRect75Height - 0 - 0);
    layoutRect80 = ((long)layoutRect80Left << 48) | ((long)layoutRect80Top << 32) | (layoutRect80Width << 16) | layoutRect80Height;

    // (320 - 164) * 232 / 252 = 36192 / 252, truncated to 143.
    int rect71Offset = (layoutRect78Width - 164) * 232 / 252;
    layoutRect71Left = layoutRect78Left + rect71Offset;
    layoutRect71Width = 164;
    layoutRect71Top = layoutRect78Top + 12;
    layoutRect71Height = 110;
    layoutRect71 = ((long)layoutRect71Left << 48) | ((long)layoutRect71Top << 32) | (layoutRect71Width << 16) | layoutRect71Height;

    // (320 - 260) / 2 = 30, centring the 260 column in a 320 root.
    int rect79Offset = (layoutRect78Width - 260) * 78 / 156;
    layoutRect79Left = layoutRect78Left + rect79Offset;
    layoutRect79Width = 260;
    layoutRect79Top = layoutRect78Top + 0;
    layoutRect79Height = Math.max(0, layoutRect78Height - 0 - 0);
    layoutRect79 = ((long)layoutRect79Left << 48) | ((long)layoutRect79Top << 32) | (layoutRect79Width << 16) | layoutRect79Height;
  }

  /**
   * Switches orientation without recomputing: the screen's width and height are exchanged, then
   * each of the 40 rotated-tree groups trades all five fields with its screen-based partner. This
   * matches the new size only if computeLayout last ran for the size now being swapped, either
   * from the static initializer or setScreenSize; writing ScreenSize directly breaks that link.
   * Two calls in a row restore every field, and isLandscape is recomputed at the end.
   */
  public static final void swapLayouts() {
    // Swap screen width and height
    int oldWidth;
    // Temporary holds the old width so both values survive the exchange; for 320x480 the result is
    // width 480 and height 320.
    oldWidth = ScreenSize.width;
    ScreenSize.width = ScreenSize.height;
    ScreenSize.height = oldWidth;

    // Swap layouts between landscape and portrait
    { // rect02 <-> rect20
      // Every block uses the same five-field exchange through locals scoped to the block. The
      // blocks touch disjoint groups, so their order does not matter, but leaving out any one
      // field would let that group's long disagree with its ints.
      int left = layoutRect02Left;
      layoutRect02Left = layoutRect20Left;
      layoutRect20Left = left;
      int top = layoutRect02Top;
      layoutRect02Top = layoutRect20Top;
      layoutRect20Top = top;
      int width = layoutRect02Width;
      layoutRect02Width = layoutRect20Width;
      layoutRect20Width = width;
      int height = layoutRect02Height;
      layoutRect02Height = layoutRect20Height;
      layoutRect20Height = height;
      long packed = layoutRect02;
      layoutRect02 = layoutRect20;
      layoutRect20 = packed;
    }
    { // rect03 <-> rect76
      // Both strips sit 32 above their root's bottom; after this the y of 414 and 254 change
      // places.
      int left = layoutRect03Left;
      layoutRect03Left = layoutRect76Left;
      layoutRect76Left = left;
      int top = layoutRect03Top;
      layoutRect03Top = layoutRect76Top;
      layoutRect76Top = top;
      int width = layoutRect03Width;
      layoutRect03Width = layoutRect76Width;
      layoutRect76Width = width;
      int height = layoutRect03Height;
      layoutRect03Height = layoutRect76Height;
      layoutRect76Height = height;
      long packed = layoutRect03;
      layoutRect03 = layoutRect76;
      layoutRect76 = packed;
    }
    { // rect06 <-> rect69
      // Exchanges the band heights 396 and 236 in the example, so the band under rect06 again fits
      // the current root.
      int left = layoutRect06Left;
      layoutRect06Left = layoutRect69Left;
      layoutRect69Left = left;
      int top = layoutRect06Top;
      layoutRect06Top = layoutRect69Top;
      layoutRect69Top = top;
      int width = layoutRect06Width;
      layoutRect06Width = layoutRect69Width;
      layoutRect69Width = width;
      int height = layoutRect06Height;
      layoutRect06Height = layoutRect69Height;
      layoutRect69Height = height;
      long packed = layoutRect06;
      layoutRect06 = layoutRect69;
      layoutRect69 = packed;
    }
    { // rect07 <-> rect74
      int left = layoutRect07Left;
      layoutRect07Left = layoutRect74Left;
      layoutRect74Left = left;
      int top = layoutRect07Top;
      layoutRect07Top = layoutRect74Top;
      layoutRect74Top = top;
      int width = layoutRect07Width;
      layoutRect07Width = layoutRect74Width;
      layoutRect74Width = width;
      int height = layoutRect07Height;
      layoutRect07Height = layoutRect74Height;
      layoutRect74Height = height;
      long packed = layoutRect07;
      layoutRect07 = layoutRect74;
      layoutRect74 = packed;
    }
    { // rect09 <-> rect64
      int left = layoutRect09Left;
      layoutRect09Left = layoutRect64Left;
      layoutRect64Left = left;
      int top = layoutRect09Top;
      layoutRect09Top = layoutRect64Top;
      layoutRect64Top = top;
      int width = layoutRect09Width;
      layoutRect09Width = layoutRect64Width;
      layoutRect64Width = width;
      int height = layoutRect09Height;
      layoutRect09Height = layoutRect64Height;
      layoutRect64Height = height;
      long packed = layoutRect09;
      layoutRect09 = layoutRect64;
      layoutRect64 = packed;
    }
    { // rect11 <-> rect62
      // In the 320x480 example rect11 is 160 tall and rect62 is 0 tall, and after the swap these
      // change places to fit the 480x320 screen.
      int left = layoutRect11Left;
      layoutRect11Left = layoutRect62Left;
      layoutRect62Left = left;
      int top = layoutRect11Top;
      layoutRect11Top = layoutRect62Top;
      layoutRect62Top = top;
      int width = layoutRect11Width;
      layoutRect11Width = layoutRect62Width;
      layoutRect62Width = width;
      int height = layoutRect11Height;
      layoutRect11Height = layoutRect62Height;
      layoutRect62Height = height;
      long packed = layoutRect11;
      layoutRect11 = layoutRect62;
      layoutRect62 = packed;
    }
    { // rect12 <-> rect24
      int left = layoutRect12Left;
      layoutRect12Left = layoutRect24Left;
      layoutRect24Left = left;
      int top = layoutRect12Top;
      layoutRect12Top = layoutRect24Top;
      layoutRect24Top = top;
      int width = layoutRect12Width;
      layoutRect12Width = layoutRect24Width;
      layoutRect24Width = width;
      int height = layoutRect12Height;
      layoutRect12Height = layoutRect24Height;
      layoutRect24Height = height;
      long packed = layoutRect12;
      layoutRect12 = layoutRect24;
      layoutRect24 = packed;
    }
    { // rect13 <-> rect01
      // The bottom strips at y 446 and y 286 change places, so rect13 ends at the new screen's
      // bottom of 320.
      int left = layoutRect13Left;
      layoutRect13Left = layoutRect01Left;
      layoutRect01Left = left;
      int top = layoutRect13Top;
      layoutRect13Top = layoutRect01Top;
      layoutRect01Top = top;
      int width = layoutRect13Width;
      layoutRect13Width = layoutRect01Width;
      layoutRect01Width = width;
      int height = layoutRect13Height;
      layoutRect13Height = layoutRect01Height;
      layoutRect01Height = height;
      long packed = layoutRect13;
      layoutRect13 = layoutRect01;
      layoutRect01 = packed;
    }
    { // rect14 <-> rect15
      // Both bars are 162 wide, so only their lefts (74 and 148 in the example) and their packed
      // values differ.
      int left = layoutRect14Left;
      layoutRect14Left = layoutRect15Left;
      layoutRect15Left = left;
      int top = layoutRect14Top;
      layoutRect14Top = layoutRect15Top;
      layoutRect15Top = top;
      int width = layoutRect14Width;
      layoutRect14Width = layoutRect15Width;
      layoutRect15Width = width;
      int height = layoutRect14Height;
      layoutRect14Height = layoutRect15Height;
      layoutRect15Height = height;
      long packed = layoutRect14;
      layoutRect14 = layoutRect15;
      layoutRect15 = packed;
    }
    { // rect21 <-> rect04
      int left = layoutRect21Left;
      layoutRect21Left = layoutRect04Left;
      layoutRect04Left = left;
      int top = layoutRect21Top;
      layoutRect21Top = layoutRect04Top;
      layoutRect04Top = top;
      int width = layoutRect21Width;
      layoutRect21Width = layoutRect04Width;
      layoutRect04Width = width;
      int height = layoutRect21Height;
      layoutRect21Height = layoutRect04Height;
      layoutRect04Height = height;
      long packed = layoutRect21;
      layoutRect21 = layoutRect04;
      layoutRect04 = packed;
    }
    { // rect22 <-> rect53
      int left = layoutRect22Left;
      layoutRect22Left = layoutRect53Left;
      layoutRect53Left = left;
      int top = layoutRect22Top;
      layoutRect22Top = layoutRect53Top;
      layoutRect53Top = top;
      int width = layoutRect22Width;
      layoutRect22Width = layoutRect53Width;
      layoutRect53Width = width;
      int height = layoutRect22Height;
      layoutRect22Height = layoutRect53Height;
      layoutRect53Height = height;
      long packed = layoutRect22;
      layoutRect22 = layoutRect53;
      layoutRect53 = packed;
    }
    { // rect25 <-> rect10
      int left = layoutRect25Left;
      layoutRect25Left = layoutRect10Left;
      layoutRect10Left = left;
      int top = layoutRect25Top;
      layoutRect25Top = layoutRect10Top;
      layoutRect10Top = top;
      int width = layoutRect25Width;
      layoutRect25Width = layoutRect10Width;
      layoutRect10Width = width;
      int height = layoutRect25Height;
      layoutRect25Height = layoutRect10Height;
      layoutRect10Height = height;
      long packed = layoutRect25;
      layoutRect25 = layoutRect10;
      layoutRect10 = packed;
    }
    { // rect29 <-> rect27
      int left = layoutRect29Left;
      layoutRect29Left = layoutRect27Left;
      layoutRect27Left = left;
      int top = layoutRect29Top;
      layoutRect29Top = layoutRect27Top;
      layoutRect27Top = top;
      int width = layoutRect29Width;
      layoutRect29Width = layoutRect27Width;
      layoutRect27Width = width;
      int height = layoutRect29Height;
      layoutRect29Height = layoutRect27Height;
      layoutRect27Height = height;
      long packed = layoutRect29;
      layoutRect29 = layoutRect27;
      layoutRect27 = packed;
    }
    { // rect31 <-> rect08
      int left = layoutRect31Left;
      layoutRect31Left = layoutRect08Left;
      layoutRect08Left = left;
      int top = layoutRect31Top;
      layoutRect31Top = layoutRect08Top;
      layoutRect08Top = top;
      int width = layoutRect31Width;
      layoutRect31Width = layoutRect08Width;
      layoutRect08Width = width;
      int height = layoutRect31Height;
      layoutRect31Height = layoutRect08Height;
      layoutRect08Height = height;
      long packed = layoutRect31;
      layoutRect31 = layoutRect08;
      layoutRect08 = packed;
    }
    { // rect36 <-> rect17
      // After this rect17 holds the screen-based (-192, 256) and rect36 holds the rotated (128,
      // -64); each packed long moves with its ints, including rect17's masked top.
      int left = layoutRect36Left;
      layoutRect36Left = layoutRect17Left;
      layoutRect17Left = left;
      int top = layoutRect36Top;
      layoutRect36Top = layoutRect17Top;
      layoutRect17Top = top;
      int width = layoutRect36Width;
      layoutRect36Width = layoutRect17Width;
      layoutRect17Width = width;
      int height = layoutRect36Height;
      layoutRect36Height = layoutRect17Height;
      layoutRect17Height = height;
      long packed = layoutRect36;
      layoutRect36 = layoutRect17;
      layoutRect17 = packed;
    }
    { // rect37 <-> rect18
      int left = layoutRect37Left;
      layoutRect37Left = layoutRect18Left;
      layoutRect18Left = left;
      int top = layoutRect37Top;
      layoutRect37Top = layoutRect18Top;
      layoutRect18Top = top;
      int width = layoutRect37Width;
      layoutRect37Width = layoutRect18Width;
      layoutRect18Width = width;
      int height = layoutRect37Height;
      layoutRect37Height = layoutRect18Height;
      layoutRect18Height = height;
      long packed = layoutRect37;
      layoutRect37 = layoutRect18;
      layoutRect18 = packed;
    }
    { // rect38 <-> rect16
      // Exchanges the centred bottom markers of rect22 and rect53, which ride with the swap of
      // those two blocks below.
      int left = layoutRect38Left;
      layoutRect38Left = layoutRect16Left;
      layoutRect16Left = left;
      int top = layoutRect38Top;
      layoutRect38Top = layoutRect16Top;
      layoutRect16Top = top;
      int width = layoutRect38Width;
      layoutRect38Width = layoutRect16Width;
      layoutRect16Width = width;
      int height = layoutRect38Height;
      layoutRect38Height = layoutRect16Height;
      layoutRect16Height = height;
      long packed = layoutRect38;
      layoutRect38 = layoutRect16;
      layoutRect16 = packed;
    }
    { // rect40 <-> rect19
      int left = layoutRect40Left;
      layoutRect40Left = layoutRect19Left;
      layoutRect19Left = left;
      int top = layoutRect40Top;
      layoutRect40Top = layoutRect19Top;
      layoutRect19Top = top;
      int width = layoutRect40Width;
      layoutRect40Width = layoutRect19Width;
      layoutRect19Width = width;
      int height = layoutRect40Height;
      layoutRect40Height = layoutRect19Height;
      layoutRect19Height = height;
      long packed = layoutRect40;
      layoutRect40 = layoutRect19;
      layoutRect19 = packed;
    }
    { // rect41 <-> rect72
      int left = layoutRect41Left;
      layoutRect41Left = layoutRect72Left;
      layoutRect72Left = left;
      int top = layoutRect41Top;
      layoutRect41Top = layoutRect72Top;
      layoutRect72Top = top;
      int width = layoutRect41Width;
      layoutRect41Width = layoutRect72Width;
      layoutRect72Width = width;
      int height = layoutRect41Height;
      layoutRect41Height = layoutRect72Height;
      layoutRect72Height = height;
      long packed = layoutRect41;
      layoutRect41 = layoutRect72;
      layoutRect72 = packed;
    }
    { // rect43 <-> rect56
      int left = layoutRect43Left;
      layoutRect43Left = layoutRect56Left;
      layoutRect56Left = left;
      int top = layoutRect43Top;
      layoutRect43Top = layoutRect56Top;
      layoutRect56Top = top;
      int width = layoutRect43Width;
      layoutRect43Width = layoutRect56Width;
      layoutRect56Width = width;
      int height = layoutRect43Height;
      layoutRect43Height = layoutRect56Height;
      layoutRect56Height = height;
      long packed = layoutRect43;
      layoutRect43 = layoutRect56;
      layoutRect56 = packed;
    }
    { // rect46 <-> rect30
      int left = layoutRect46Left;
      layoutRect46Left = layoutRect30Left;
      layoutRect30Left = left;
      int top = layoutRect46Top;
      layoutRect46Top = layoutRect30Top;
      layoutRect30Top = top;
      int width = layoutRect46Width;
      layoutRect46Width = layoutRect30Width;
      layoutRect30Width = width;
      int height = layoutRect46Height;
      layoutRect46Height = layoutRect30Height;
      layoutRect30Height = height;
      long packed = layoutRect46;
      layoutRect46 = layoutRect30;
      layoutRect30 = packed;
    }
    { // rect47 <-> rect32
      int left = layoutRect47Left;
      layoutRect47Left = layoutRect32Left;
      layoutRect32Left = left;
      int top = layoutRect47Top;
      layoutRect47Top = layoutRect32Top;
      layoutRect32Top = top;
      int width = layoutRect47Width;
      layoutRect47Width = layoutRect32Width;
      layoutRect32Width = width;
      int height = layoutRect47Height;
      layoutRect47Height = layoutRect32Height;
      layoutRect32Height = height;
      long packed = layoutRect47;
      layoutRect47 = layoutRect32;
      layoutRect32 = packed;
    }
    { // rect48 <-> rect33
      int left = layoutRect48Left;
      layoutRect48Left = layoutRect33Left;
      layoutRect33Left = left;
      int top = layoutRect48Top;
      layoutRect48Top = layoutRect33Top;
      layoutRect33Top = top;
      int width = layoutRect48Width;
      layoutRect48Width = layoutRect33Width;
      layoutRect33Width = width;
      int height = layoutRect48Height;
      layoutRect48Height = layoutRect33Height;
      layoutRect33Height = height;
      long packed = layoutRect48;
      layoutRect48 = layoutRect33;
      layoutRect33 = packed;
    }
    { // rect49 <-> rect34
      int left = layoutRect49Left;
      layoutRect49Left = layoutRect34Left;
      layoutRect34Left = left;
      int top = layoutRect49Top;
      layoutRect49Top = layoutRect34Top;
      layoutRect34Top = top;
      int width = layoutRect49Width;
      layoutRect49Width = layoutRect34Width;
      layoutRect34Width = width;
      int height = layoutRect49Height;
      layoutRect49Height = layoutRect34Height;
      layoutRect34Height = height;
      long packed = layoutRect49;
      layoutRect49 = layoutRect34;
      layoutRect34 = packed;
    }
    { // rect50 <-> rect35
      int left = layoutRect50Left;
      layoutRect50Left = layoutRect35Left;
      layoutRect35Left = left;
      int top = layoutRect50Top;
      layoutRect50Top = layoutRect35Top;
      layoutRect35Top = top;
      int width = layoutRect50Width;
      layoutRect50Width = layoutRect35Width;
      layoutRect35Width = width;
      int height = layoutRect50Height;
      layoutRect50Height = layoutRect35Height;
      layoutRect35Height = height;
      long packed = layoutRect50;
      layoutRect50 = layoutRect35;
      layoutRect35 = packed;
    }
    { // rect52 <-> rect39
      int left = layoutRect52Left;
      layoutRect52Left = layoutRect39Left;
      layoutRect39Left = left;
      int top = layoutRect52Top;
      layoutRect52Top = layoutRect39Top;
      layoutRect39Top = top;
      int width = layoutRect52Width;
      layoutRect52Width = layoutRect39Width;
      layoutRect39Width = width;
      int height = layoutRect52Height;
      layoutRect52Height = layoutRect39Height;
      layoutRect39Height = height;
      long packed = layoutRect52;
      layoutRect52 = layoutRect39;
      layoutRect39 = packed;
    }
    { // rect54 <-> rect42
      int left = layoutRect54Left;
      layoutRect54Left = layoutRect42Left;
      layoutRect42Left = left;
      int top = layoutRect54Top;
      layoutRect54Top = layoutRect42Top;
      layoutRect42Top = top;
      int width = layoutRect54Width;
      layoutRect54Width = layoutRect42Width;
      layoutRect42Width = width;
      int height = layoutRect54Height;
      layoutRect54Height = layoutRect42Height;
      layoutRect42Height = height;
      long packed = layoutRect54;
      layoutRect54 = layoutRect42;
      layoutRect42 = packed;
    }
    { // rect57 <-> rect45
      // In the example rect57 is 0 wide and rect45 is 64 wide; the swap makes rect57 the 64-wide
      // strip of the now 480-wide screen.
      int left = layoutRect57Left;
      layoutRect57Left = layoutRect45Left;
      layoutRect45Left = left;
      int top = layoutRect57Top;
      layoutRect57Top = layoutRect45Top;
      layoutRect45Top = top;
      int width = layoutRect57Width;
      layoutRect57Width = layoutRect45Width;
      layoutRect45Width = width;
      int height = layoutRect57Height;
      layoutRect57Height = layoutRect45Height;
      layoutRect45Height = height;
      long packed = layoutRect57;
      layoutRect57 = layoutRect45;
      layoutRect45 = packed;
    }
    { // rect59 <-> rect51
      int left = layoutRect59Left;
      layoutRect59Left = layoutRect51Left;
      layoutRect51Left = left;
      int top = layoutRect59Top;
      layoutRect59Top = layoutRect51Top;
      layoutRect51Top = top;
      int width = layoutRect59Width;
      layoutRect59Width = layoutRect51Width;
      layoutRect51Width = width;
      int height = layoutRect59Height;
      layoutRect59Height = layoutRect51Height;
      layoutRect51Height = height;
      long packed = layoutRect59;
      layoutRect59 = layoutRect51;
      layoutRect51 = packed;
    }
    { // rect61 <-> rect23
      int left = layoutRect61Left;
      layoutRect61Left = layoutRect23Left;
      layoutRect23Left = left;
      int top = layoutRect61Top;
      layoutRect61Top = layoutRect23Top;
      layoutRect23Top = top;
      int width = layoutRect61Width;
      layoutRect61Width = layoutRect23Width;
      layoutRect23Width = width;
      int height = layoutRect61Height;
      layoutRect61Height = layoutRect23Height;
      layoutRect23Height = height;
      long packed = layoutRect61;
      layoutRect61 = layoutRect23;
      layoutRect23 = packed;
    }
    { // rect63 <-> rect60
      int left = layoutRect63Left;
      layoutRect63Left = layoutRect60Left;
      layoutRect60Left = left;
      int top = layoutRect63Top;
      layoutRect63Top = layoutRect60Top;
      layoutRect60Top = top;
      int width = layoutRect63Width;
      layoutRect63Width = layoutRect60Width;
      layoutRect60Width = width;
      int height = layoutRect63Height;
      layoutRect63Height = layoutRect60Height;
      layoutRect60Height = height;
      long packed = layoutRect63;
      layoutRect63 = layoutRect60;
      layoutRect60 = packed;
    }
    { // rect65 <-> rect28
      int left = layoutRect65Left;
      layoutRect65Left = layoutRect28Left;
      layoutRect28Left = left;
      int top = layoutRect65Top;
      layoutRect65Top = layoutRect28Top;
      layoutRect28Top = top;
      int width = layoutRect65Width;
      layoutRect65Width = layoutRect28Width;
      layoutRect28Width = width;
      int height = layoutRect65Height;
      layoutRect65Height = layoutRect28Height;
      layoutRect28Height = height;
      long packed = layoutRect65;
      layoutRect65 = layoutRect28;
      layoutRect28 = packed;
    }
    { // rect67 <-> rect66
      int left = layoutRect67Left;
      layoutRect67Left = layoutRect66Left;
      layoutRect66Left = left;
      int top = layoutRect67Top;
      layoutRect67Top = layoutRect66Top;
      layoutRect66Top = top;
      int width = layoutRect67Width;
      layoutRect67Width = layoutRect66Width;
      layoutRect66Width = width;
      int height = layoutRect67Height;
      layoutRect67Height = layoutRect66Height;
      layoutRect66Height = height;
      long packed = layoutRect67;
      layoutRect67 = layoutRect66;
      layoutRect66 = packed;
    }
    { // rect68 <-> rect44
      int left = layoutRect68Left;
      layoutRect68Left = layoutRect44Left;
      layoutRect44Left = left;
      int top = layoutRect68Top;
      layoutRect68Top = layoutRect44Top;
      layoutRect44Top = top;
      int width = layoutRect68Width;
      layoutRect68Width = layoutRect44Width;
      layoutRect44Width = width;
      int height = layoutRect68Height;
      layoutRect68Height = layoutRect44Height;
      layoutRect44Height = height;
      long packed = layoutRect68;
      layoutRect68 = layoutRect44;
      layoutRect44 = packed;
    }
    { // rect71 <-> rect55
      int left = layoutRect71Left;
      layoutRect71Left = layoutRect55Left;
      layoutRect55Left = left;
      int top = layoutRect71Top;
      layoutRect71Top = layoutRect55Top;
      layoutRect55Top = top;
      int width = layoutRect71Width;
      layoutRect71Width = layoutRect55Width;
      layoutRect55Width = width;
      int height = layoutRect71Height;
      layoutRect71Height = layoutRect55Height;
      layoutRect55Height = height;
      long packed = layoutRect71;
      layoutRect71 = layoutRect55;
      layoutRect55 = packed;
    }
    { // rect73 <-> rect77
      int left = layoutRect73Left;
      layoutRect73Left = layoutRect77Left;
      layoutRect77Left = left;
      int top = layoutRect73Top;
      layoutRect73Top = layoutRect77Top;
      layoutRect77Top = top;
      int width = layoutRect73Width;
      layoutRect73Width = layoutRect77Width;
      layoutRect77Width = width;
      int height = layoutRect73Height;
      layoutRect73Height = layoutRect77Height;
      layoutRect77Height = height;
      long packed = layoutRect73;
      layoutRect73 = layoutRect77;
      layoutRect77 = packed;
    }
    { // rect75 <-> rect26
      int left = layoutRect75Left;
      layoutRect75Left = layoutRect26Left;
      layoutRect26Left = left;
      int top = layoutRect75Top;
      layoutRect75Top = layoutRect26Top;
      layoutRect26Top = top;
      int width = layoutRect75Width;
      layoutRect75Width = layoutRect26Width;
      layoutRect26Width = width;
      int height = layoutRect75Height;
      layoutRect75Height = layoutRect26Height;
      layoutRect26Height = height;
      long packed = layoutRect75;
      layoutRect75 = layoutRect26;
      layoutRect26 = packed;
    }
    { // rect78 <-> rect58
      // The roots change places: rect78 becomes 480x320, which matches the width and height
      // written at the start of this method.
      int left = layoutRect78Left;
      layoutRect78Left = layoutRect58Left;
      layoutRect58Left = left;
      int top = layoutRect78Top;
      layoutRect78Top = layoutRect58Top;
      layoutRect58Top = top;
      int width = layoutRect78Width;
      layoutRect78Width = layoutRect58Width;
      layoutRect58Width = width;
      int height = layoutRect78Height;
      layoutRect78Height = layoutRect58Height;
      layoutRect58Height = height;
      long packed = layoutRect78;
      layoutRect78 = layoutRect58;
      layoutRect58 = packed;
    }
    { // rect05 <-> rect79
      int left = layoutRect05Left;
      layoutRect05Left = layoutRect79Left;
      layoutRect79Left = left;
      int top = layoutRect05Top;
      layoutRect05Top = layoutRect79Top;
      layoutRect79Top = top;
      int width = layoutRect05Width;
      layoutRect05Width = layoutRect79Width;
      layoutRect79Width = width;
      int height = layoutRect05Height;
      layoutRect05Height = layoutRect79Height;
      layoutRect79Height = height;
      long packed = layoutRect05;
      layoutRect05 = layoutRect79;
      layoutRect79 = packed;
    }
    { // rect70 <-> rect80
      int left = layoutRect70Left;
      layoutRect70Left = layoutRect80Left;
      layoutRect80Left = left;
      int top = layoutRect70Top;
      layoutRect70Top = layoutRect80Top;
      layoutRect80Top = top;
      int width = layoutRect70Width;
      layoutRect70Width = layoutRect80Width;
      layoutRect80Width = width;
      int height = layoutRect70Height;
      layoutRect70Height = layoutRect80Height;
      layoutRect80Height = height;
      long packed = layoutRect70;
      layoutRect70 = layoutRect80;
      layoutRect80 = packed;
    }
    // Derived from the new size, so a swap from 320x480 gives true; a square screen gives false.
    isLandscape = ScreenSize.width > ScreenSize.height;
  }

  /**
   * Stores a new size and rebuilds both trees from it; isLandscape is not updated here. Calling
   * this first initializes the class if needed, so the static initializer runs computeLayout once
   * on the old ScreenSize values before this call runs it again.
   */
  public static final void setScreenSize(int width, int height) {
    // Both dimensions are written before computeLayout runs, because it reads width and height
    // together to build both the current and the rotated trees.
    ScreenSize.width = width;
    ScreenSize.height = height;
    computeLayout();
  }

}
