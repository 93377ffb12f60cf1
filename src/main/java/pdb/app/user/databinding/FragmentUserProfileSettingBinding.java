/*
 * Holds typed references to the views of the fragment_user_profile_setting layout, so callers
 * reach them through fields instead of repeated id lookups. Both inflate methods build the view
 * tree from the layout resource and hand its root to bind. bind looks up every required child by
 * id, in field order, and creates the binding only when all of them are found. If any child is
 * absent, bind stops at the first one and throws with that view's resource name. A binding object
 * therefore always carries a full set of non-null views, and it keeps no other state.
 */
package pdb.app.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pdb.app.base.ui.PDBImageView;
import pdb.app.base.wigets.ActionCell;
import pdb.app.base.wigets.AppTopBar;
import pdb.app.base.wigets.BadgeView;
import pdb.app.base.wigets.DividerCellView;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.base.wigets.post.PostAudioView;
import pdb.app.user.R;

/**
 * Implements ViewBinding, whose contract is getRoot; every other member is a final view reference
 * set once by the constructor.
 */
public final class FragmentUserProfileSettingBinding implements ViewBinding {
  /**
   * The outermost view of the layout, cast to LinearLayout in bind, so the layout's root must be a
   * LinearLayout or that cast throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Each view field below is found by its own R.id in bind, and is non-null whenever the binding
   * comes from bind, because bind refuses to build the object while any lookup is missing.
   */
  @NonNull
  public final ActionCell actionSetCharacter;

  @NonNull
  public final AppTopBar appTopBar;

  @NonNull
  public final PostAudioView audioView;

  @NonNull
  public final DividerCellView avatarDivider;

  /**
   * Declared as plain View, so bind accepts any view class under this id, and callers see only the
   * View API unless they cast.
   */
  @NonNull
  public final View bgAvatarName;

  @NonNull
  public final View bgBackImg;

  @NonNull
  public final View bgFlairHobbies;

  @NonNull
  public final View bgIRL;

  /**
   * BadgeView fields such as this one and voiceBadge must have that type in the layout, since a
   * view of another class under this id would make the assignment in bind fail with
   * ClassCastException.
   */
  @NonNull
  public final BadgeView bgImageBadge;

  @NonNull
  public final View bgVoice;

  @NonNull
  public final ActionCell bioAction;

  @NonNull
  public final ActionCell degreeAction;

  @NonNull
  public final ActionCell flairsAction;

  @NonNull
  public final ActionCell irlMusicAction;

  @NonNull
  public final ActionCell irlMusicFalseAction;

  @NonNull
  public final ActionCell irlVerifyAction;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivAvatarArrow;

  @NonNull
  public final ImageView ivBgImg;

  @NonNull
  public final ImageView ivBgImgArrow;

  @NonNull
  public final ImageView ivNameArrow;

  @NonNull
  public final PDBImageView ivPreviewEye;

  @NonNull
  public final ImageView ivVoiceArrow;

  @NonNull
  public final ActionCell languagesAction;

  @NonNull
  public final DividerCellView nameDivider;

  @NonNull
  public final ActionCell professionAction;

  /**
   * Only the RecyclerView instance is bound here; no adapter or layout manager is set, so the
   * caller must attach those before it shows items.
   */
  @NonNull
  public final RecyclerView rvStories;

  @NonNull
  public final PBDTextView tvAddVoice;

  @NonNull
  public final PBDTextView tvAvatar;

  @NonNull
  public final PBDTextView tvBgImg;

  @NonNull
  public final PBDTextView tvBgImgHint;

  @NonNull
  public final PBDTextView tvIRLPreview;

  @NonNull
  public final PBDTextView tvName;

  @NonNull
  public final PBDTextView tvUsername;

  @NonNull
  public final PBDTextView tvVoiceCard;

  @NonNull
  public final View viewBioCharBg;

  @NonNull
  public final View viewBioDegreeBg;

  @NonNull
  public final BadgeView voiceBadge;

  @NonNull
  public final View voiceOverlay;

  public FragmentUserProfileSettingBinding(@NonNull LinearLayout rootView,
      @NonNull ActionCell actionSetCharacter, @NonNull AppTopBar appTopBar,
      @NonNull PostAudioView audioView, @NonNull DividerCellView avatarDivider,
      @NonNull View bgAvatarName, @NonNull View bgBackImg, @NonNull View bgFlairHobbies,
      @NonNull View bgIRL, @NonNull BadgeView bgImageBadge, @NonNull View bgVoice,
      @NonNull ActionCell bioAction, @NonNull ActionCell degreeAction,
      @NonNull ActionCell flairsAction, @NonNull ActionCell irlMusicAction,
      @NonNull ActionCell irlMusicFalseAction, @NonNull ActionCell irlVerifyAction,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivAvatarArrow, @NonNull ImageView ivBgImg,
      @NonNull ImageView ivBgImgArrow, @NonNull ImageView ivNameArrow,
      @NonNull PDBImageView ivPreviewEye, @NonNull ImageView ivVoiceArrow,
      @NonNull ActionCell languagesAction, @NonNull DividerCellView nameDivider,
      @NonNull ActionCell professionAction, @NonNull RecyclerView rvStories,
      @NonNull PBDTextView tvAddVoice, @NonNull PBDTextView tvAvatar, @NonNull PBDTextView tvBgImg,
      @NonNull PBDTextView tvBgImgHint, @NonNull PBDTextView tvIRLPreview,
      @NonNull PBDTextView tvName, @NonNull PBDTextView tvUsername,
      @NonNull PBDTextView tvVoiceCard, @NonNull View viewBioCharBg,
      @NonNull View viewBioDegreeBg, @NonNull BadgeView voiceBadge, @NonNull View voiceOverlay) {
    this.rootView = rootView;
    this.actionSetCharacter = actionSetCharacter;
    this.appTopBar = appTopBar;
    this.audioView = audioView;
    this.avatarDivider = avatarDivider;
    this.bgAvatarName = bgAvatarName;
    this.bgBackImg = bgBackImg;
    this.bgFlairHobbies = bgFlairHobbies;
    this.bgIRL = bgIRL;
    this.bgImageBadge = bgImageBadge;
    this.bgVoice = bgVoice;
    this.bioAction = bioAction;
    this.degreeAction = degreeAction;
    this.flairsAction = flairsAction;
    this.irlMusicAction = irlMusicAction;
    this.irlMusicFalseAction = irlMusicFalseAction;
    this.irlVerifyAction = irlVerifyAction;
    this.ivAvatar = ivAvatar;
    this.ivAvatarArrow = ivAvatarArrow;
    this.ivBgImg = ivBgImg;
    this.ivBgImgArrow = ivBgImgArrow;
    this.ivNameArrow = ivNameArrow;
    this.ivPreviewEye = ivPreviewEye;
    this.ivVoiceArrow = ivVoiceArrow;
    this.languagesAction = languagesAction;
    this.nameDivider = nameDivider;
    this.professionAction = professionAction;
    this.rvStories = rvStories;
    this.tvAddVoice = tvAddVoice;
    this.tvAvatar = tvAvatar;
    this.tvBgImg = tvBgImg;
    this.tvBgImgHint = tvBgImgHint;
    this.tvIRLPreview = tvIRLPreview;
    this.tvName = tvName;
    this.tvUsername = tvUsername;
    this.tvVoiceCard = tvVoiceCard;
    this.viewBioCharBg = viewBioCharBg;
    this.viewBioDegreeBg = viewBioDegreeBg;
    this.voiceBadge = voiceBadge;
    this.voiceOverlay = voiceOverlay;
  }

  /**
   * Returns the same LinearLayout passed to the constructor, typed narrower than View so callers
   * can use it as a LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes have no parent to build
   * layout params from, and the caller must supply params when adding the view.
   */
  @NonNull
  public static FragmentUserProfileSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserProfileSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent so the inflater can build layout params from it, but always passes false
    // for attaching, because inflate with attachToRoot true would return the parent rather than
    // the new root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.fragment_user_profile_setting, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching and on the inflated root, so with attachToParent true the root
    // is already in the parent when the lookups happen.
    return bind(root);
  }

  /**
   * Builds a binding from a view tree that is already inflated. Lookups go through
   * ViewBindings.findChildViewById, which searches the children of rootView. The method either
   * returns a complete binding or throws.
   */
  @NonNull
  public static FragmentUserProfileSettingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first view that was not found.
    int id;
    // The block ends either by the return at its bottom or by a break; it cannot fall through, so
    // the code after it runs only when a lookup failed.
    missingId: {
      // The id is assigned before each lookup rather than after it, so a break reports exactly the
      // id just searched for; for example, if bgIRL is absent, id equals R.id.bgIRL when control
      // reaches the error path.
      id = R.id.actionSetCharacter;
      ActionCell actionSetCharacter = ViewBindings.findChildViewById(rootView, id);
      if (actionSetCharacter == null) {
        break missingId;
      }

      id = R.id.appTopBar;
      AppTopBar appTopBar = ViewBindings.findChildViewById(rootView, id);
      if (appTopBar == null) {
        break missingId;
      }

      id = R.id.audioView;
      PostAudioView audioView = ViewBindings.findChildViewById(rootView, id);
      if (audioView == null) {
        break missingId;
      }

      id = R.id.avatarDivider;
      DividerCellView avatarDivider = ViewBindings.findChildViewById(rootView, id);
      if (avatarDivider == null) {
        break missingId;
      }

      id = R.id.bgAvatarName;
      View bgAvatarName = ViewBindings.findChildViewById(rootView, id);
      if (bgAvatarName == null) {
        break missingId;
      }

      id = R.id.bgBackImg;
      View bgBackImg = ViewBindings.findChildViewById(rootView, id);
      if (bgBackImg == null) {
        break missingId;
      }

      id = R.id.bgFlairHobbies;
      View bgFlairHobbies = ViewBindings.findChildViewById(rootView, id);
      if (bgFlairHobbies == null) {
        break missingId;
      }

      id = R.id.bgIRL;
      View bgIRL = ViewBindings.findChildViewById(rootView, id);
      if (bgIRL == null) {
        break missingId;
      }

      id = R.id.bgImageBadge;
      BadgeView bgImageBadge = ViewBindings.findChildViewById(rootView, id);
      if (bgImageBadge == null) {
        break missingId;
      }

      id = R.id.bgVoice;
      View bgVoice = ViewBindings.findChildViewById(rootView, id);
      if (bgVoice == null) {
        break missingId;
      }

      id = R.id.bioAction;
      ActionCell bioAction = ViewBindings.findChildViewById(rootView, id);
      if (bioAction == null) {
        break missingId;
      }

      id = R.id.degreeAction;
      ActionCell degreeAction = ViewBindings.findChildViewById(rootView, id);
      if (degreeAction == null) {
        break missingId;
      }

      id = R.id.flairsAction;
      ActionCell flairsAction = ViewBindings.findChildViewById(rootView, id);
      if (flairsAction == null) {
        break missingId;
      }

      id = R.id.irlMusicAction;
      ActionCell irlMusicAction = ViewBindings.findChildViewById(rootView, id);
      if (irlMusicAction == null) {
        break missingId;
      }

      id = R.id.irlMusicFalseAction;
      ActionCell irlMusicFalseAction = ViewBindings.findChildViewById(rootView, id);
      if (irlMusicFalseAction == null) {
        break missingId;
      }

      id = R.id.irlVerifyAction;
      ActionCell irlVerifyAction = ViewBindings.findChildViewById(rootView, id);
      if (irlVerifyAction == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivAvatarArrow;
      ImageView ivAvatarArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarArrow == null) {
        break missingId;
      }

      id = R.id.ivBgImg;
      ImageView ivBgImg = ViewBindings.findChildViewById(rootView, id);
      if (ivBgImg == null) {
        break missingId;
      }

      id = R.id.ivBgImgArrow;
      ImageView ivBgImgArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivBgImgArrow == null) {
        break missingId;
      }

      id = R.id.ivNameArrow;
      ImageView ivNameArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivNameArrow == null) {
        break missingId;
      }

      id = R.id.ivPreviewEye;
      PDBImageView ivPreviewEye = ViewBindings.findChildViewById(rootView, id);
      if (ivPreviewEye == null) {
        break missingId;
      }

      id = R.id.ivVoiceArrow;
      ImageView ivVoiceArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceArrow == null) {
        break missingId;
      }

      id = R.id.languagesAction;
      ActionCell languagesAction = ViewBindings.findChildViewById(rootView, id);
      if (languagesAction == null) {
        break missingId;
      }

      id = R.id.nameDivider;
      DividerCellView nameDivider = ViewBindings.findChildViewById(rootView, id);
      if (nameDivider == null) {
        break missingId;
      }

      id = R.id.professionAction;
      ActionCell professionAction = ViewBindings.findChildViewById(rootView, id);
      if (professionAction == null) {
        break missingId;
      }

      id = R.id.rvStories;
      RecyclerView rvStories = ViewBindings.findChildViewById(rootView, id);
      if (rvStories == null) {
        break missingId;
      }

      id = R.id.tvAddVoice;
      PBDTextView tvAddVoice = ViewBindings.findChildViewById(rootView, id);
      if (tvAddVoice == null) {
        break missingId;
      }

      id = R.id.tvAvatar;
      PBDTextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tvBgImg;
      PBDTextView tvBgImg = ViewBindings.findChildViewById(rootView, id);
      if (tvBgImg == null) {
        break missingId;
      }

      id = R.id.tvBgImgHint;
      PBDTextView tvBgImgHint = ViewBindings.findChildViewById(rootView, id);
      if (tvBgImgHint == null) {
        break missingId;
      }

      id = R.id.tvIRLPreview;
      PBDTextView tvIRLPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvIRLPreview == null) {
        break missingId;
      }

      id = R.id.tvName;
      PBDTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      PBDTextView tvUsername = ViewBindings.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.tvVoiceCard;
      PBDTextView tvVoiceCard = ViewBindings.findChildViewById(rootView, id);
      if (tvVoiceCard == null) {
        break missingId;
      }

      id = R.id.viewBioCharBg;
      View viewBioCharBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBioCharBg == null) {
        break missingId;
      }

      id = R.id.viewBioDegreeBg;
      View viewBioDegreeBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBioDegreeBg == null) {
        break missingId;
      }

      id = R.id.voiceBadge;
      BadgeView voiceBadge = ViewBindings.findChildViewById(rootView, id);
      if (voiceBadge == null) {
        break missingId;
      }

      // This is the last lookup; only when it succeeds does every local hold a non-null view, and
      // the constructor call follows.
      id = R.id.voiceOverlay;
      View voiceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (voiceOverlay == null) {
        break missingId;
      }

      // The root cast happens only after all lookups pass, so a missing child is reported before a
      // wrongly typed root would raise ClassCastException.
      return new FragmentUserProfileSettingBinding((LinearLayout) rootView, actionSetCharacter,
          appTopBar, audioView, avatarDivider, bgAvatarName, bgBackImg, bgFlairHobbies, bgIRL,
          bgImageBadge, bgVoice, bioAction, degreeAction, flairsAction, irlMusicAction,
          irlMusicFalseAction, irlVerifyAction, ivAvatar, ivAvatarArrow, ivBgImg, ivBgImgArrow,
          ivNameArrow, ivPreviewEye, ivVoiceArrow, languagesAction, nameDivider, professionAction,
          rvStories, tvAddVoice, tvAvatar, tvBgImg, tvBgImgHint, tvIRLPreview, tvName, tvUsername,
          tvVoiceCard, viewBioCharBg, viewBioDegreeBg, voiceBadge, voiceOverlay);
    }
    // Resources.getResourceName turns the numeric id into its full name, in package:type/entry
    // form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException with the resource name appended, so the failure names the
    // view that the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
