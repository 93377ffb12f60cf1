/*
 * Flow that also exposes its elements directly as a list through getItems.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface ItemStream extends Flow {
  List getItems();

  @Override
  Object collect(FlowCollector collector, Continuation continuation);
}
