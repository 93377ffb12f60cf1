/*
 * Gives typed, final references to the views of the home user profile layout. inflate builds the
 * tree from R.layout.fragment_home_user_profile, optionally adds it to a parent, and hands the
 * root to bind. bind resolves each required child by id, stops with a NullPointerException naming
 * the first id it cannot find, and passes every view to the constructor. The root must be a
 * SwipeRefreshLayout, and it is stored twice, as rootView and as swipeRefresh. Every field is
 * final and set once, so a binding stays tied to the one view tree it was built from.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.DividerTabLayout;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.base.wigets.StateLayout;
import pdb.app.base.wigets.TouchNestedScrollView;
import pdb.app.base.wigets.post.UserAudioView;
import pdb.app.blur.view.BackdropVisualEffectImageView;
import pdb.app.blur.view.BackdropVisualEffectView;
import pdb.app.common.billing.UsernameView;
import pdb.app.user.InterestView;
import pdb.app.user.R;

/**
 * Implements ViewBinding so code that only knows that interface can still reach the root through
 * getRoot; every other view is reached through the public final fields.
 */
public final class FragmentHomeUserProfileBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind stores this same object in swipeRefresh as well, so the two
   * fields refer to one view.
   */
  @NonNull
  public final SwipeRefreshLayout rootView;

  @NonNull
  public final ConstraintLayout barContent;

  @NonNull
  public final BackdropVisualEffectView bioBlur;

  @NonNull
  public final BackdropVisualEffectView blurBack;

  @NonNull
  public final BackdropVisualEffectView blurMore;

  @NonNull
  public final BackdropVisualEffectView blurRelation;

  @NonNull
  public final BackdropVisualEffectView blurShare;

  /**
   * Barrier is a ConstraintLayout helper that takes its position from the views it references and
   * draws nothing itself.
   */
  @NonNull
  public final Barrier bottomBarrier;

  /**
   * ComposeView hosts Compose UI that is set through setContent rather than declared as children
   * in the layout.
   */
  @NonNull
  public final ComposeView hiAndFollow;

  /**
   * Space takes up room in the layout but draws nothing.
   */
  @NonNull
  public final Space interestSpace;

  @NonNull
  public final BackdropVisualEffectImageView ivAward;

  @NonNull
  public final PDBImageView ivBack;

  @NonNull
  public final PDBImageView ivBioQuote;

  @NonNull
  public final PDBImageView ivCover;

  @NonNull
  public final PDBImageView ivHeaderBg;

  @NonNull
  public final PDBImageView ivMore;

  @NonNull
  public final ImageButton ivNewPost;

  @NonNull
  public final TouchNestedScrollView mainContent;

  @NonNull
  public final View mask;

  @NonNull
  public final StateLayout pagerStateLayout;

  /**
   * Not a separate child: bind fills this by casting the root, so it is the same object as
   * rootView.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final InterestView rvHobbies;

  @NonNull
  public final LinearLayout scrollerLayout;

  @NonNull
  public final StateLayout stateLayout;

  @NonNull
  public final DividerTabLayout tabLayout;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final View topSpace;

  @NonNull
  public final PBDTextView tvBio;

  @NonNull
  public final PBDTextView tvDayLabels;

  @NonNull
  public final PBDTextView tvFollowState;

  @NonNull
  public final PBDTextView tvLabels;

  @NonNull
  public final UsernameView tvName;

  @NonNull
  public final PBDTextView tvOnline;

  @NonNull
  public final PBDTextView tvRelation;

  @NonNull
  public final BackdropVisualEffectView userAudioBlur;

  @NonNull
  public final UserAudioView userAudioView;

  @NonNull
  public final ViewPager2 userTabPager;

  /**
   * Stores each view as given and checks nothing; bind passes each argument only after its lookup
   * returned non-null, and passes the root for both rootView and swipeRefresh.
   */
  public FragmentHomeUserProfileBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ConstraintLayout barContent, @NonNull BackdropVisualEffectView bioBlur,
      @NonNull BackdropVisualEffectView blurBack, @NonNull BackdropVisualEffectView blurMore,
      @NonNull BackdropVisualEffectView blurRelation, @NonNull BackdropVisualEffectView blurShare,
      @NonNull Barrier bottomBarrier, @NonNull ComposeView hiAndFollow,
      @NonNull Space interestSpace, @NonNull BackdropVisualEffectImageView ivAward,
      @NonNull PDBImageView ivBack, @NonNull PDBImageView ivBioQuote,
      @NonNull PDBImageView ivCover, @NonNull PDBImageView ivHeaderBg,
      @NonNull PDBImageView ivMore, @NonNull ImageButton ivNewPost,
      @NonNull TouchNestedScrollView mainContent, @NonNull View mask,
      @NonNull StateLayout pagerStateLayout, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull InterestView rvHobbies, @NonNull LinearLayout scrollerLayout,
      @NonNull StateLayout stateLayout, @NonNull DividerTabLayout tabLayout,
      @NonNull ConstraintLayout topBar, @NonNull View topSpace, @NonNull PBDTextView tvBio,
      @NonNull PBDTextView tvDayLabels, @NonNull PBDTextView tvFollowState,
      @NonNull PBDTextView tvLabels, @NonNull UsernameView tvName, @NonNull PBDTextView tvOnline,
      @NonNull PBDTextView tvRelation, @NonNull BackdropVisualEffectView userAudioBlur,
      @NonNull UserAudioView userAudioView, @NonNull ViewPager2 userTabPager) {
    this.rootView = rootView;
    this.barContent = barContent;
    this.bioBlur = bioBlur;
    this.blurBack = blurBack;
    this.blurMore = blurMore;
    this.blurRelation = blurRelation;
    this.blurShare = blurShare;
    this.bottomBarrier = bottomBarrier;
    this.hiAndFollow = hiAndFollow;
    this.interestSpace = interestSpace;
    this.ivAward = ivAward;
    this.ivBack = ivBack;
    this.ivBioQuote = ivBioQuote;
    this.ivCover = ivCover;
    this.ivHeaderBg = ivHeaderBg;
    this.ivMore = ivMore;
    this.ivNewPost = ivNewPost;
    this.mainContent = mainContent;
    this.mask = mask;
    this.pagerStateLayout = pagerStateLayout;
    this.swipeRefresh = swipeRefresh;
    this.rvHobbies = rvHobbies;
    this.scrollerLayout = scrollerLayout;
    this.stateLayout = stateLayout;
    this.tabLayout = tabLayout;
    this.topBar = topBar;
    this.topSpace = topSpace;
    this.tvBio = tvBio;
    this.tvDayLabels = tvDayLabels;
    this.tvFollowState = tvFollowState;
    this.tvLabels = tvLabels;
    this.tvName = tvName;
    this.tvOnline = tvOnline;
    this.tvRelation = tvRelation;
    this.userAudioBlur = userAudioBlur;
    this.userAudioView = userAudioView;
    this.userTabPager = userTabPager;
  }

  /**
   * With no parent, the layout root's layout_* attributes produce no LayoutParams, and the view is
   * left unattached for the caller to add to a hierarchy.
   */
  @NonNull
  public static FragmentHomeUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater so it can turn the layout root's layout_* attributes into
   * LayoutParams for that container; attaching, if asked for, happens as a separate step.
   */
  @NonNull
  public static FragmentHomeUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root rather than parent, which
    // bind needs in order to cast it to SwipeRefreshLayout.
    View root = inflater.inflate(R.layout.fragment_home_user_profile, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws
    // NullPointerException; the view is added before bind runs, so it stays attached even if bind
    // then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on an already inflated tree and returns only when all 35 id lookups succeed and the root
   * casts to SwipeRefreshLayout; there is no partial binding.
   */
  @NonNull
  public static FragmentHomeUserProfileBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // The labeled block lets every failed lookup break out to the shared error code after it; the
    // only way to leave the block without throwing is the return at its end.
    missingId: {
      id = R.id.barContent;
      // findChildViewById yields null when no view with this id is found below rootView; its
      // result is cast to the declared type at this assignment, so a view of another class under
      // the same id throws ClassCastException instead.
      ConstraintLayout barContent = ViewBindings.findChildViewById(rootView, id);
      if (barContent == null) {
        break missingId;
      }

      id = R.id.bioBlur;
      BackdropVisualEffectView bioBlur = ViewBindings.findChildViewById(rootView, id);
      // Example: if barContent is found but bioBlur is not, id still holds R.id.bioBlur at the
      // break, so the message names bioBlur and not any later view that may also be missing.
      if (bioBlur == null) {
        break missingId;
      }

      id = R.id.blurBack;
      BackdropVisualEffectView blurBack = ViewBindings.findChildViewById(rootView, id);
      if (blurBack == null) {
        break missingId;
      }

      id = R.id.blurMore;
      BackdropVisualEffectView blurMore = ViewBindings.findChildViewById(rootView, id);
      if (blurMore == null) {
        break missingId;
      }

      id = R.id.blurRelation;
      BackdropVisualEffectView blurRelation = ViewBindings.findChildViewById(rootView, id);
      if (blurRelation == null) {
        break missingId;
      }

      id = R.id.blurShare;
      BackdropVisualEffectView blurShare = ViewBindings.findChildViewById(rootView, id);
      if (blurShare == null) {
        break missingId;
      }

      id = R.id.bottomBarrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.hiAndFollow;
      ComposeView hiAndFollow = ViewBindings.findChildViewById(rootView, id);
      if (hiAndFollow == null) {
        break missingId;
      }

      id = R.id.interestSpace;
      Space interestSpace = ViewBindings.findChildViewById(rootView, id);
      if (interestSpace == null) {
        break missingId;
      }

      id = R.id.ivAward;
      BackdropVisualEffectImageView ivAward = ViewBindings.findChildViewById(rootView, id);
      if (ivAward == null) {
        break missingId;
      }

      id = R.id.ivBack;
      PDBImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivBioQuote;
      PDBImageView ivBioQuote = ViewBindings.findChildViewById(rootView, id);
      if (ivBioQuote == null) {
        break missingId;
      }

      id = R.id.ivCover;
      PDBImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ivHeaderBg;
      PDBImageView ivHeaderBg = ViewBindings.findChildViewById(rootView, id);
      if (ivHeaderBg == null) {
        break missingId;
      }

      id = R.id.ivMore;
      PDBImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.ivNewPost;
      ImageButton ivNewPost = ViewBindings.findChildViewById(rootView, id);
      if (ivNewPost == null) {
        break missingId;
      }

      id = R.id.mainContent;
      TouchNestedScrollView mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.pagerStateLayout;
      StateLayout pagerStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (pagerStateLayout == null) {
        break missingId;
      }

      // The root itself becomes swipeRefresh instead of being looked up, so it needs no null
      // check; if rootView is not a SwipeRefreshLayout, this cast throws ClassCastException before
      // the remaining lookups run.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.rvHobbies;
      InterestView rvHobbies = ViewBindings.findChildViewById(rootView, id);
      if (rvHobbies == null) {
        break missingId;
      }

      id = R.id.scrollerLayout;
      LinearLayout scrollerLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollerLayout == null) {
        break missingId;
      }

      id = R.id.stateLayout;
      StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      DividerTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.topSpace;
      View topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      id = R.id.tvBio;
      PBDTextView tvBio = ViewBindings.findChildViewById(rootView, id);
      if (tvBio == null) {
        break missingId;
      }

      id = R.id.tvDayLabels;
      PBDTextView tvDayLabels = ViewBindings.findChildViewById(rootView, id);
      if (tvDayLabels == null) {
        break missingId;
      }

      id = R.id.tvFollowState;
      PBDTextView tvFollowState = ViewBindings.findChildViewById(rootView, id);
      if (tvFollowState == null) {
        break missingId;
      }

      id = R.id.tvLabels;
      PBDTextView tvLabels = ViewBindings.findChildViewById(rootView, id);
      if (tvLabels == null) {
        break missingId;
      }

      id = R.id.tvName;
      UsernameView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvOnline;
      PBDTextView tvOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvOnline == null) {
        break missingId;
      }

      id = R.id.tvRelation;
      PBDTextView tvRelation = ViewBindings.findChildViewById(rootView, id);
      if (tvRelation == null) {
        break missingId;
      }

      id = R.id.userAudioBlur;
      BackdropVisualEffectView userAudioBlur = ViewBindings.findChildViewById(rootView, id);
      if (userAudioBlur == null) {
        break missingId;
      }

      id = R.id.userAudioView;
      UserAudioView userAudioView = ViewBindings.findChildViewById(rootView, id);
      if (userAudioView == null) {
        break missingId;
      }

      id = R.id.userTabPager;
      ViewPager2 userTabPager = ViewBindings.findChildViewById(rootView, id);
      if (userTabPager == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view, so each constructor argument is
      // non-null as its @NonNull annotation states.
      return new FragmentHomeUserProfileBinding((SwipeRefreshLayout) rootView, barContent, bioBlur,
          blurBack, blurMore, blurRelation, blurShare, bottomBarrier, hiAndFollow, interestSpace,
          ivAward, ivBack, ivBioQuote, ivCover, ivHeaderBg, ivMore, ivNewPost, mainContent, mask,
          pagerStateLayout, swipeRefresh, rvHobbies, scrollerLayout, stateLayout, tabLayout, topBar,
          topSpace, tvBio, tvDayLabels, tvFollowState, tvLabels, tvName, tvOnline, tvRelation,
          userAudioBlur, userAudioView, userTabPager);
    }
    // getResourceName gives the full name in package:type/entry form, for example ending in
    // id/bioBlur, so the message is readable without the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps the @NonNull promise on bind's result for every
    // caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Narrows ViewBinding's View return type to SwipeRefreshLayout, so callers can use refresh
   * methods without a cast.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }
}
