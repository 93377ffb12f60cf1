/*
 * Holds int identifiers for three style resources, and its private constructor blocks
 * instantiation.
 */
package pdb.app.user;

public final class R$style {
    public static final int LetterText = 2132083051;
    public static final int LetterText_PadBottom3 = 2132083052;
    public static final int SettingOptionText = 2132083141;

    private R$style() {
    }
}
