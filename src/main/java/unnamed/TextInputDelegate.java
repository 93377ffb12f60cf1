/*
 * Text field delegate that hands its layout unchanged to TextFieldDelegateBase.
 */
package unnamed;

public class TextInputDelegate extends TextFieldDelegateBase {
    public TextInputDelegate(com.google.android.material.textfield.a_2 textInputLayout) {
        super(textInputLayout);
    }
}
