package unnamed;

public interface SetterProvider extends ReadableProperty, MutableProperty {

    public interface Setter extends MutableProperty.Setter, Function3 {
    }

    SetterProvider.Setter getSetter();
}
