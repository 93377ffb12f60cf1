/*
 * Observable that hands each subscriber its own SingleValueEmission of a fixed value, while call()
 * returns that value directly without any subscription.
 */
package unnamed;

public final class SingleValuePublisher extends ObservableBase implements ValueCallable {
    public final Object value;

    public SingleValuePublisher(Object value) {
        this.value = value;
    }

    @Override
    public void subscribeObserver(ValueObserver observer) {
        observer.onSubscribe(new SingleValueEmission(observer, this.value));
    }

    @Override
    public Object call() {
        return this.value;
    }
}
