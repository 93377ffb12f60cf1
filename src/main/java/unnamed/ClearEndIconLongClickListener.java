package unnamed;

/**
 * End icon handler that removes the end icon's long-click listener.
 */
public class ClearEndIconLongClickListener extends EndIconHandler {

  public ClearEndIconLongClickListener(com.google.android.material.textfield.a_2 textInputLayout) {
    super(textInputLayout);
  }

  @Override
  public void onDetach() {
    // Clearing on detach keeps the long-click action from outliving this handler.
    textInputLayout.setEndIconOnLongClickListener(null);
  }
}
