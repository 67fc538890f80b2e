package app.fragment.tags;

// View tag resource ids used by the fragment machinery.
public abstract class FragmentViewTags {
    /**
     * Compile-time constants get inlined into callers, so changing these requires recompiling
     * them.
     */
    public static final int fragment_container_view_tag = 2131230962;
    public static final int special_effects_controller_view_tag = 2131231628;
    public static final int visible_removing_fragment_view_tag = 2131231808;
}
