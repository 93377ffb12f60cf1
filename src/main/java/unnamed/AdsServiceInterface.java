/*
 * Declares a Binder-style interface, since it extends IInterface, so every method may throw
 * RemoteException when a call crosses processes. Most methods are plain getters for numbers,
 * texts, a Bundle, a list, flags, asset objects and RemoteObjectWrapper handles. The rest take
 * wrappers as arguments or trigger an action with no arguments.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzdq;

import java.util.List;

public interface AdsServiceInterface extends IInterface {

    double getDoubleValue() throws RemoteException;

    float getFirstFloat() throws RemoteException;

    float getSecondFloat() throws RemoteException;

    float getThirdFloat() throws RemoteException;

    Bundle getExtras() throws RemoteException;

    zzdq getClientObject() throws RemoteException;

    String getFirstText() throws RemoteException;

    String getSecondText() throws RemoteException;

    String getThirdText() throws RemoteException;

    String getFourthText() throws RemoteException;

    String getFifthText() throws RemoteException;

    String getSixthText() throws RemoteException;

    /**
     * Returns a raw List, so the element type is not checked at compile time and callers must cast
     * each item.
     */
    List getItems() throws RemoteException;

    void dispatchAction() throws RemoteException;

    void handleWrapper(RemoteObjectWrapper wrapper) throws RemoteException;

    void releaseWrapper(RemoteObjectWrapper wrapper) throws RemoteException;

    void bindWrappers(RemoteObjectWrapper first, RemoteObjectWrapper second, RemoteObjectWrapper third) throws RemoteException;

    RemoteObjectWrapper getFirstWrapper() throws RemoteException;

    AdAssetHandle getAssetHandle() throws RemoteException;

    AdAssetInfo getAssetInfo() throws RemoteException;

    RemoteObjectWrapper getSecondWrapper() throws RemoteException;

    RemoteObjectWrapper getThirdWrapper() throws RemoteException;

    boolean getFirstFlag() throws RemoteException;

    boolean getSecondFlag() throws RemoteException;
}
