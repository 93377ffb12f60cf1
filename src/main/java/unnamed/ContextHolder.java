package unnamed;

import android.content.Context;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    public final ClientRegistry getClientInstance() {
        return ClientRegistry.getInstance(this.context);
    }
}
