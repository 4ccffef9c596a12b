/*
 * Names string resource ids as static int fields. Most carry their value inline and are
 * compile-time constants copied into callers. Three are blank finals given their values in the
 * static block, so they are read from this class at run time.
 */
package image.crop.res;

public final class StringRes {
    /**
     * Inline values are baked into dependent classes at compile time, so an edit to one here needs
     * those classes rebuilt to take effect.
     */
    public static final int abc_action_bar_home_description = 2131820555;
    public static final int abc_action_bar_up_description = 2131820556;
    public static final int abc_action_menu_overflow_description = 2131820557;
    public static final int abc_action_mode_done = 2131820558;
    public static final int abc_activity_chooser_view_see_all = 2131820559;
    public static final int abc_activitychooserview_choose_application = 2131820560;
    public static final int abc_capital_off = 2131820561;
    public static final int abc_capital_on = 2131820562;
    public static final int abc_menu_alt_shortcut_label = 2131820563;
    public static final int abc_menu_ctrl_shortcut_label = 2131820564;
    public static final int abc_menu_delete_shortcut_label = 2131820565;
    public static final int abc_menu_enter_shortcut_label = 2131820566;
    public static final int abc_menu_function_shortcut_label = 2131820567;
    public static final int abc_menu_meta_shortcut_label = 2131820568;
    public static final int abc_menu_shift_shortcut_label = 2131820569;
    public static final int abc_menu_space_shortcut_label = 2131820570;
    public static final int abc_menu_sym_shortcut_label = 2131820571;
    public static final int abc_prepend_shortcut_label = 2131820572;
    public static final int abc_search_hint = 2131820573;
    public static final int abc_searchview_description_clear = 2131820574;
    public static final int abc_searchview_description_query = 2131820575;
    public static final int abc_searchview_description_search = 2131820576;
    public static final int abc_searchview_description_submit = 2131820577;
    public static final int abc_searchview_description_voice = 2131820578;
    public static final int abc_shareactionprovider_share_with = 2131820579;
    public static final int abc_shareactionprovider_share_with_application = 2131820580;
    public static final int abc_toolbar_collapse_description = 2131820581;
    /**
     * Blank finals, like pick_image_intent_chooser_title below. They cannot be used as switch case
     * labels, and reading one initializes StringRes first.
     */
    public static final int crop_image_activity_no_permissions;
    public static final int crop_image_activity_title;
    /**
     * These share names with the IdRes crop_image_menu_* fields but hold different values. The
     * compiler cannot catch one passed where the other belongs, because both are int.
     */
    public static final int crop_image_menu_crop = 2131820669;
    public static final int crop_image_menu_flip = 2131820670;
    public static final int crop_image_menu_flip_horizontally = 2131820671;
    public static final int crop_image_menu_flip_vertically = 2131820672;
    public static final int crop_image_menu_rotate_left = 2131820673;
    public static final int crop_image_menu_rotate_right = 2131820674;
    public static final int pick_image_intent_chooser_title;
    public static final int search_menu_title = 2131820931;
    public static final int status_bar_notification_info_overflow = 2131820948;

    static {
        // Each blank final must be set exactly once here; a missing or repeated assignment fails
        // compilation.
        crop_image_activity_no_permissions = 2131820667;
        crop_image_activity_title = 2131820668;
        pick_image_intent_chooser_title = 2131820889;
    }
}
