/*
 * Holds int resource identifiers as named static fields for lookup by name. Most fields are
 * initialized where they are declared, so they are compile-time constants that javac copies into
 * any class using them. Ten are left blank and filled in by the static block, so they are ordinary
 * static reads resolved at run time from this class. Both kinds are read the same way by callers;
 * only their compile-time behaviour differs.
 */
package image.crop.res;

/**
 * Has only static fields and no declared constructor, so it serves as a namespace; because it is
 * final, it cannot be subclassed to add or shadow ids.
 */
public final class IdRes {
    /**
     * Blank final: assigned in the static block, not here. Reading it forces IdRes to initialize
     * first, and the value cannot serve as a switch case label.
     */
    public static final int ImageView_image;
    /**
     * Fields with a literal initializer are constant variables. Code compiled against them holds
     * the number itself, so a change to a value here has no effect on other classes until they are
     * recompiled.
     */
    public static final int action_bar = 2131296325;
    public static final int action_bar_activity_content = 2131296326;
    public static final int action_bar_container = 2131296327;
    public static final int action_bar_root = 2131296328;
    public static final int action_bar_spinner = 2131296329;
    public static final int action_bar_subtitle = 2131296330;
    public static final int action_bar_title = 2131296331;
    public static final int action_container = 2131296336;
    public static final int action_context_bar = 2131296337;
    public static final int action_divider = 2131296338;
    public static final int action_image = 2131296340;
    public static final int action_menu_divider = 2131296346;
    public static final int action_menu_presenter = 2131296347;
    public static final int action_mode_bar = 2131296348;
    public static final int action_mode_bar_stub = 2131296349;
    public static final int action_mode_close_button = 2131296350;
    public static final int action_text = 2131296357;
    public static final int actions = 2131296358;
    public static final int activity_chooser_view_content = 2131296359;
    public static final int add = 2131296361;
    public static final int alertTitle = 2131296367;
    public static final int async = 2131296375;
    public static final int blocking = 2131296385;
    public static final int bottom = 2131296386;
    public static final int buttonPanel = 2131296406;
    public static final int center = 2131296420;
    public static final int centerCrop = 2131296421;
    public static final int centerInside = 2131296422;
    public static final int checkbox = 2131296428;
    public static final int chronometer = 2131296435;
    public static final int content = 2131296446;
    public static final int contentPanel = 2131296447;
    /**
     * These nine, like ImageView_image, are blank finals. Java requires each to be assigned
     * exactly once before the static block ends, or compilation fails.
     */
    public static final int CropOverlayView;
    public static final int CropProgressBar;
    public static final int cropImageView;
    /**
     * The crop_image_menu_* names also appear in StringRes with different values, so the class
     * qualifier decides which id is used. Mixing them up still compiles because both are plain
     * ints.
     */
    public static final int crop_image_menu_crop;
    public static final int crop_image_menu_flip;
    public static final int crop_image_menu_flip_horizontally;
    public static final int crop_image_menu_flip_vertically;
    public static final int crop_image_menu_rotate_left;
    public static final int crop_image_menu_rotate_right;
    /**
     * The initialized constants resume here. The blank finals above sit among them in name order
     * rather than at the end, so position does not show which kind a field is.
     */
    public static final int custom = 2131296457;
    public static final int customPanel = 2131296458;
    public static final int decor_content_parent = 2131296464;
    public static final int default_activity_button = 2131296466;
    public static final int edit_query = 2131296501;
    public static final int end = 2131296504;
    public static final int expand_activities_button = 2131296517;
    public static final int expanded_menu = 2131296518;
    public static final int fitCenter = 2131296526;
    public static final int forever = 2131296532;
    public static final int group_divider = 2131296548;
    public static final int home = 2131296555;
    public static final int icon = 2131296562;
    public static final int icon_group = 2131296563;
    public static final int image = 2131296588;
    public static final int info = 2131296591;
    public static final int italic = 2131296594;
    public static final int left = 2131296603;
    public static final int line1 = 2131296605;
    public static final int line3 = 2131296606;
    public static final int listMode = 2131296613;
    public static final int list_item = 2131296615;
    public static final int message = 2131296635;
    public static final int multiply = 2131296671;
    public static final int none = 2131296689;
    public static final int normal = 2131296690;
    public static final int notification_background = 2131296691;
    public static final int notification_main_column = 2131296692;
    public static final int notification_main_column_container = 2131296693;
    public static final int off = 2131296694;
    public static final int on = 2131296695;
    public static final int onTouch = 2131296696;
    public static final int oval = 2131296702;
    public static final int parentPanel = 2131296707;
    public static final int progress_circular = 2131296736;
    public static final int progress_horizontal = 2131296737;
    public static final int radio = 2131296740;
    public static final int rectangle = 2131296743;
    public static final int right = 2131296754;
    public static final int right_icon = 2131296755;
    public static final int right_side = 2131296756;
    public static final int screen = 2131296776;
    public static final int scrollIndicatorDown = 2131296778;
    public static final int scrollIndicatorUp = 2131296779;
    public static final int scrollView = 2131296780;
    public static final int search_badge = 2131296782;
    public static final int search_bar = 2131296783;
    public static final int search_button = 2131296784;
    public static final int search_close_btn = 2131296785;
    public static final int search_edit_frame = 2131296786;
    public static final int search_go_btn = 2131296787;
    public static final int search_mag_icon = 2131296788;
    public static final int search_plate = 2131296789;
    public static final int search_src_text = 2131296790;
    public static final int search_voice_btn = 2131296791;
    public static final int select_dialog_listview = 2131296792;
    public static final int shortcut = 2131296795;
    public static final int spacer = 2131296813;
    public static final int split_action_bar = 2131296816;
    public static final int src_atop = 2131296820;
    public static final int src_in = 2131296821;
    public static final int src_over = 2131296822;
    public static final int start = 2131296824;
    public static final int submenuarrow = 2131296832;
    public static final int submit_area = 2131296833;
    public static final int tabMode = 2131296836;
    public static final int tag_transition_group = 2131296842;
    public static final int tag_unhandled_key_event_manager = 2131296843;
    public static final int tag_unhandled_key_listeners = 2131296844;
    public static final int text = 2131296850;
    public static final int text2 = 2131296851;
    public static final int textSpacerNoButtons = 2131296853;
    public static final int textSpacerNoTitle = 2131296854;
    public static final int time = 2131296871;
    public static final int title = 2131296872;
    public static final int titleDividerNoCustom = 2131296873;
    public static final int title_template = 2131296874;
    public static final int top = 2131296878;
    public static final int topPanel = 2131296879;
    public static final int uniform = 2131296931;
    public static final int up = 2131296933;
    public static final int wrap_content = 2131296957;

    static {
        // Assignment order here does not matter, since nothing in the block reads these fields;
        // each of the ten blank finals gets exactly one value.
        CropOverlayView = 2131296265;
        CropProgressBar = 2131296266;
        ImageView_image = 2131296268;
        cropImageView = 2131296450;
        crop_image_menu_crop = 2131296451;
        crop_image_menu_flip = 2131296452;
        crop_image_menu_flip_horizontally = 2131296453;
        crop_image_menu_flip_vertically = 2131296454;
        crop_image_menu_rotate_left = 2131296455;
        // Adding another blank final above without a matching assignment here is a compile error,
        // which keeps the declarations and this block in step.
        crop_image_menu_rotate_right = 2131296456;
    }
}
