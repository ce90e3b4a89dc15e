/*
 * Holds integer identifiers as public static final int fields of the nested class id, read by name
 * as ResourceIds.id.<name>. There are no methods, and the only logic is a static initializer that
 * gives two blank-final fields their values. Every value has 0x7f09 in its upper 16 bits, and the
 * values strictly increase in declaration order, so no two fields share an id. Most fields are
 * compile-time constants, which Java copies into the code that reads them. The two set in the
 * static block are instead read from this class at run time.
 */
package com.weltatix.ids;

/**
 * Declared final, so no class can extend it; apart from the implicit constructor, its only member
 * is the nested class id.
 */
public final class ResourceIds {

  /**
   * Static nested class, so its fields are reached through the type alone and need no ResourceIds
   * instance; the lowercase name is part of the access path, so renaming it changes every
   * reference of the form ResourceIds.id.x.
   */
  public static final class id {

    /**
     * Smallest value in the list: 0x7f090006 is 0x7f000000 (2130706432) plus 0x90000 (589824) plus
     * 6, which is 2131296262. The largest is also below Integer.MAX_VALUE (2147483647), so every
     * value here is a positive int.
     */
    public static final int action0 = 0x7f090006;

    public static final int action_bar = 0x7f090007;

    public static final int action_bar_activity_content = 0x7f090008;

    public static final int action_bar_container = 0x7f090009;

    public static final int action_bar_root = 0x7f09000b;

    public static final int action_bar_spinner = 0x7f09000c;

    public static final int action_bar_subtitle = 0x7f09000d;

    public static final int action_bar_title = 0x7f09000e;

    public static final int action_container = 0x7f09000f;

    public static final int action_context_bar = 0x7f090010;

    public static final int action_divider = 0x7f090011;

    public static final int action_image = 0x7f090012;

    public static final int action_menu_divider = 0x7f090013;

    public static final int action_menu_presenter = 0x7f090014;

    public static final int action_mode_bar = 0x7f090015;

    public static final int action_mode_bar_stub = 0x7f090016;

    public static final int action_mode_close_button = 0x7f090017;

    public static final int action_text = 0x7f090018;

    public static final int actions = 0x7f090019;

    public static final int activity_chooser_view_content = 0x7f09001a;

    /**
     * Values ascend but are not contiguous: activity_chooser_view_content is 0x7f09001a and add is
     * 0x7f09001c, so 0x7f09001b belongs to no field here, and an id cannot be found by adding one
     * to its neighbour.
     */
    public static final int add = 0x7f09001c;

    public static final int alertTitle = 0x7f09001d;

    public static final int all = 0x7f09001e;

    public static final int async = 0x7f090029;

    public static final int auto = 0x7f09002c;

    public static final int automatic = 0x7f09002e;

    public static final int blocking = 0x7f09003c;

    public static final int bottom = 0x7f09003f;

    public static final int buttonPanel = 0x7f09008e;

    public static final int cancel_action = 0x7f090090;

    public static final int center = 0x7f090099;

    public static final int checkbox = 0x7f0900a3;

    public static final int chronometer = 0x7f0900a5;

    public static final int container = 0x7f0900b2;

    public static final int content = 0x7f0900b3;

    public static final int contentPanel = 0x7f0900b5;

    public static final int coordinator = 0x7f0900b9;

    public static final int custom = 0x7f0900be;

    public static final int customPanel = 0x7f0900bf;

    public static final int decor_content_parent = 0x7f0900c6;

    public static final int defaultStrategy = 0x7f0900c7;

    public static final int default_activity_button = 0x7f0900c8;

    public static final int design_bottom_sheet = 0x7f0900c9;

    public static final int design_menu_item_action_area = 0x7f0900ca;

    public static final int design_menu_item_action_area_stub = 0x7f0900cb;

    public static final int design_menu_item_text = 0x7f0900cc;

    public static final int design_navigation_view = 0x7f0900cd;

    /**
     * Blank final: declared without a value and assigned exactly once in the static block below,
     * as Java requires for a static final field with no initializer. Because it is not a
     * compile-time constant, readers load it from this class at run time instead of copying its
     * number in, and it cannot serve as a switch case label or an annotation value.
     */
    public static final int dont_transition;

    public static final int edit_query = 0x7f0900db;

    public static final int end = 0x7f0900de;

    public static final int end_padder = 0x7f0900df;

    public static final int expand_activities_button = 0x7f090102;

    public static final int expanded_menu = 0x7f090104;

    public static final int fill = 0x7f09010a;

    public static final int filled = 0x7f09010d;

    public static final int fixed = 0x7f09010e;

    public static final int forever = 0x7f090117;

    public static final int ghost_view = 0x7f090119;

    public static final int glide_custom_view_target_tag = 0x7f09011d;

    public static final int gone = 0x7f09011e;

    public static final int group_divider = 0x7f090128;

    public static final int hardware = 0x7f09012e;

    public static final int hide_system_ui_options = 0x7f090130;

    public static final int home = 0x7f090131;

    public static final int icon = 0x7f090135;

    public static final int icon_group = 0x7f090136;

    public static final int image = 0x7f090138;

    public static final int info = 0x7f09013f;

    public static final int inputExtractAccessories = 0x7f090143;

    public static final int inputExtractAction = 0x7f090144;

    public static final int invisible = 0x7f090146;

    public static final int italic = 0x7f090148;

    public static final int item_touch_helper_previous_elevation = 0x7f090150;

    public static final int labeled = 0x7f09022a;

    public static final int largeLabel = 0x7f09022b;

    public static final int lay_list_load_more = 0x7f0902ed;

    public static final int left = 0x7f090389;

    /**
     * line1 (0x7f09038f) and line3 (0x7f090390) hold consecutive values even though the names skip
     * a number, so a field's value cannot be inferred from its name.
     */
    public static final int line1 = 0x7f09038f;

    public static final int line3 = 0x7f090390;

    public static final int listMode = 0x7f090392;

    public static final int list_item = 0x7f090394;

    public static final int loading_progress_bar = 0x7f090397;

    public static final int lottie_layer_name = 0x7f09039b;

    public static final int masked = 0x7f0903a2;

    public static final int media_actions = 0x7f0903a4;

    public static final int message = 0x7f0903ae;

    public static final int mini = 0x7f0903b0;

    public static final int mtrl_child_content_container = 0x7f0903b2;

    public static final int mtrl_internal_children_alpha_tag = 0x7f0903b3;

    public static final int multiply = 0x7f0903b4;

    public static final int navigation_header_container = 0x7f0903b7;

    public static final int nonExistent = 0x7f0903ba;

    public static final int none = 0x7f0903bb;

    public static final int normal = 0x7f0903bc;

    public static final int notification_background = 0x7f0903bd;

    public static final int notification_main_column = 0x7f0903be;

    public static final int notification_main_column_container = 0x7f0903bf;

    /**
     * Second blank final, assigned in the static block. Its value 0x7f0903c1 sits between
     * notification_main_column_container (0x7f0903bf) and outline (0x7f0903c3), so ascending order
     * and uniqueness hold across the whole list, static block included.
     */
    public static final int on_layout_change_listener;

    public static final int outline = 0x7f0903c3;

    public static final int packed = 0x7f0903c5;

    public static final int parallax = 0x7f0903c7;

    public static final int parent = 0x7f0903c8;

    public static final int parentPanel = 0x7f0903c9;

    public static final int parent_matrix = 0x7f0903ca;

    public static final int percent = 0x7f0903ce;

    public static final int pin = 0x7f0903d4;

    public static final int progress_circular = 0x7f0903de;

    public static final int progress_horizontal = 0x7f0903df;

    public static final int radio = 0x7f0903e9;

    public static final int restart = 0x7f0903f6;

    public static final int reverse = 0x7f0903f7;

    public static final int right = 0x7f0903fb;

    public static final int right_icon = 0x7f0903fd;

    public static final int right_side = 0x7f0903fe;

    public static final int save_image_matrix = 0x7f09040b;

    public static final int save_non_transition_alpha = 0x7f09040c;

    public static final int save_scale_type = 0x7f09040d;

    public static final int screen = 0x7f090413;

    public static final int scrollIndicatorDown = 0x7f090415;

    public static final int scrollIndicatorUp = 0x7f090416;

    public static final int scrollView = 0x7f090417;

    public static final int scrollable = 0x7f090419;

    public static final int search_badge = 0x7f09041b;

    public static final int search_bar = 0x7f09041c;

    public static final int search_button = 0x7f09041d;

    public static final int search_close_btn = 0x7f09041e;

    public static final int search_edit_frame = 0x7f09041f;

    public static final int search_go_btn = 0x7f090420;

    public static final int search_mag_icon = 0x7f090421;

    public static final int search_plate = 0x7f090422;

    public static final int search_src_text = 0x7f090424;

    public static final int search_voice_btn = 0x7f090425;

    public static final int select_dialog_listview = 0x7f090427;

    public static final int selected = 0x7f090428;

    public static final int shortcut = 0x7f09042d;

    public static final int smallLabel = 0x7f090438;

    public static final int snackbar_action = 0x7f090439;

    public static final int snackbar_text = 0x7f09043a;

    public static final int software = 0x7f09043d;

    public static final int spacer = 0x7f090448;

    public static final int split_action_bar = 0x7f09044b;

    public static final int spread = 0x7f09044c;

    public static final int spread_inside = 0x7f09044d;

    public static final int src_atop = 0x7f09044e;

    public static final int src_in = 0x7f09044f;

    public static final int src_over = 0x7f090450;

    public static final int start = 0x7f090452;

    public static final int status_bar_latest_event_content = 0x7f090457;

    public static final int stretch = 0x7f09045b;

    public static final int submenuarrow = 0x7f090463;

    public static final int submit_area = 0x7f090464;

    public static final int tabMode = 0x7f09046b;

    public static final int tag_transition_group = 0x7f090472;

    public static final int tag_unhandled_key_event_manager = 0x7f090473;

    public static final int tag_unhandled_key_listeners = 0x7f090474;

    public static final int text = 0x7f090475;

    public static final int text2 = 0x7f090476;

    public static final int textSpacerNoButtons = 0x7f090477;

    public static final int textSpacerNoTitle = 0x7f090478;

    public static final int text_input_password_toggle = 0x7f09047b;

    public static final int textinput_counter = 0x7f090480;

    public static final int textinput_error = 0x7f090481;

    public static final int textinput_helper_text = 0x7f090482;

    public static final int time = 0x7f090485;

    public static final int title = 0x7f090486;

    public static final int titleDividerNoCustom = 0x7f090487;

    public static final int title_template = 0x7f090488;

    public static final int top = 0x7f09048c;

    public static final int topPanel = 0x7f09048d;

    public static final int touch_outside = 0x7f090491;

    public static final int transition_current_scene = 0x7f090492;

    public static final int transition_layout_save = 0x7f090493;

    public static final int transition_position = 0x7f090494;

    public static final int transition_scene_layoutid_cache = 0x7f090495;

    public static final int transition_transform = 0x7f090496;

    /**
     * Jumps to 0x7f0905ce from transition_transform at 0x7f090496, a difference of 0x138 (312) and
     * the widest gap in the list; no field here takes any value in between.
     */
    public static final int tv_toast = 0x7f0905ce;

    public static final int uniform = 0x7f0905f3;

    public static final int unlabeled = 0x7f0905f4;

    public static final int up = 0x7f0905f5;

    public static final int view_offset_helper = 0x7f09060a;

    public static final int visible = 0x7f090610;

    public static final int wrap = 0x7f090616;

    /**
     * Largest value: 0x7f090617 is 2131296256 plus 0x617 (1559), giving 2131297815.
     */
    public static final int wrap_content = 0x7f090617;

    static {
      // Runs once, when id is initialized; reading either of these two fields triggers that, while
      // reading only the inlined constants does not. Removing either assignment is a compile error
      // because each blank final must be definitely assigned here, and assigning one twice is also
      // rejected.
      dont_transition = 0x7f0900d8;
      on_layout_change_listener = 0x7f0903c1;
    }
  }
}
