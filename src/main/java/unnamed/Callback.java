package unnamed;

public interface Callback extends Function0 {
}
